/*
 * Static helpers that build the simulated phone and drive the app's screens for the tests. install
 * writes a temporary apk of the given size and registers the package with its label, system flag
 * and icon. run adds a process with an importance and PSS to the list that the extracted
 * PhoneActivityManager shadow returns. standard and rooted choose the root shell through the su
 * system property. click, tap and launch run the main looper for two seconds of simulated time
 * afterwards, so posted work finishes before a test asserts.
 */
package com.evvario.process.task.manager;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evvario.task.manager.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import phone.PhoneActivityManager;

/** The phone that a test fills: installed packages, running processes and the root shell. */
class Phone {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** An unrooted phone with two user apps and a system app installed. */
	static void standard() throws Exception {
		System.setProperty("su", "false");
		install("user.a", "Alpha", 3000000, false);
		install("user.b", "Beta", 5000000, false);
		install("sys.c", "Core", 1000000, true);
	}

	static void install(String pkg, String label, int apkBytes, boolean system) throws Exception {
		File apk = File.createTempFile(pkg, ".apk");
		apk.deleteOnExit();
		try (RandomAccessFile f = new RandomAccessFile(apk, "rw")) {
			// The file is sized to exactly apkBytes, so publicSourceDir points to a file of that
			// length.
			f.setLength(apkBytes);
		}
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
		info.applicationInfo.publicSourceDir = apk.getPath();
		shadowOf(app().getPackageManager()).installPackage(info);
		// The label's hash gives each app a different colour icon.
		shadowOf(app().getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(label.hashCode()));
	}

	static void run(String pkg, int pid, int importance, int pssKb) {
		ActivityManager am = app().getSystemService(ActivityManager.class);
		// The current list is copied and extended, so calls accumulate, and a package run twice
		// has two entries.
		List<ActivityManager.RunningAppProcessInfo> running = new ArrayList<>(am.getRunningAppProcesses());
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(pkg, pid, new String[] {pkg});
		process.importance = importance;
		running.add(process);
		((PhoneActivityManager) Shadow.extract(am)).setProcesses(running);
		// PSS is keyed by pid, not by package.
		PhoneActivityManager.setPss(pid, pssKb);
	}

	/** A root shell that answers uid 0 and logs every other command it is given. */
	static File rooted() throws Exception {
		File log = File.createTempFile("su-", ".log");
		File su = File.createTempFile("su-", ".sh");
		try (FileWriter w = new FileWriter(su)) {
			// The script checks its second argument: "id -u" is answered with 0, so the app sees
			// root. Any other command is appended to the log, one per line.
			w.write("#!/bin/sh\n[ \"$2\" = \"id -u\" ] && echo 0 && exit 0\necho \"$2\" >> " + log + "\n");
		}
		su.setExecutable(true);
		System.setProperty("su", su.getPath());
		return log;
	}

	static List<String> lines(File log) throws Exception {
		return Files.readAllLines(log.toPath());
	}

	/** Launches the app as StartTest does, in a new process, with its background loads run in place. */
	static MainActivity launch() throws Exception {
		// ads is cleared so each launch creates its own ad holder, or none. AsyncTasks run on the
		// calling thread.
		MainActivity.ads = null;
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		MainActivity activity = (MainActivity) StartTest.launch();
		idle();
		return activity;
	}

	static void idle() {
		// Two seconds of looper time also run posts delayed up to that long.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	static void settle(BooleanSupplier done) throws Exception {
		// Up to 500 polls 20 ms apart in real time, about 10 s in all. The final idle runs even if
		// done never became true.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle();
		}
		idle();
	}

	static void click(View view) {
		view.performClick();
		idle();
	}

	static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** The text's contrast with its own ground, 1 (none) to 21; 3 is the least that reads. */
	static double contrast(View view) {
		TextView text = (TextView) view;
		// Throws ClassCastException if the background is not a ColorDrawable.
		return ColorUtils.calculateContrast(text.getCurrentTextColor(), ((ColorDrawable) text.getBackground()).getColor());
	}

	static MaterialDialog dialog() {
		return (MaterialDialog) ShadowDialog.getLatestDialog();
	}

	static View row(ListArrayAdapter adapter, String name) {
		// Builds a fresh view for the first row whose app name matches exactly. A missing name
		// fails with that name.
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i).getAppName().equals(name))
				return adapter.getView(i, null, new FrameLayout(app()));
		throw new AssertionError(name);
	}

	/** Taps the button of the named row. */
	static void tap(ListArrayAdapter adapter, String name) {
		click(row(adapter, name).findViewById(R.id.button));
	}

	static String names(ListArrayAdapter adapter) {
		StringBuilder names = new StringBuilder();
		for (Appka a : adapter.getList())
			names.append(a.getAppName().replace("my_divider", "# ")).append(';');
		return names.toString();
	}

	static void pro() {
		// Sets the pro flag in the same prefs file the app's settings are read from in these
		// tests.
		app().getSharedPreferences("prefs", 0).edit().putBoolean("pro", true).commit();
	}
}
