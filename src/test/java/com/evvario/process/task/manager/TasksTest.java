/*
 * Robolectric tests of the running-task list, the main page's single command button, row selection
 * with the control bar and info panel, and the commands run with and without root. phone()
 * installs Fore and starts five processes. Alpha and Beta run in the background (importance 400),
 * Core as a service (300) and Fore in the foreground (100). gone.d has no installed package and is
 * never listed. Tests launch, select rows with Phone.tap, confirm a mode, then read the terminal
 * text, the list strings and, when rooted, the su log.
 */
package com.evvario.process.task.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.evvario.task.manager.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

/** Task list, main page, selection and the commands (shared/JOBS.md 1, 2, 4, 5, 6). */
@RunWith(RobolectricTestRunner.class)
public class TasksTest {
	private MainActivity activity;

	@Before
	public void phone() throws Exception {
		Phone.standard();
		Phone.install("fg.e", "Fore", 2000000, false);
		Phone.run("user.a", 11, 400, 12646);
		Phone.run("user.b", 12, 400, 51200);
		Phone.run("sys.c", 13, 300, 2048);
		Phone.run("fg.e", 14, 100, 1024);
		Phone.run("gone.d", 15, 400, 1024);
	}

	/** Starts n more user tasks in the background, 1 MB each. */
	private void runMore(int n) throws Exception {
		for (int i = 0; i < n; i++) {
			Phone.install("more." + i, "More" + i, 1000, false);
			// Pids start at 20, clear of the fixture's 11 to 15.
			Phone.run("more." + i, 20 + i, 400, 1024);
		}
	}

	private String terminal() {
		return Phone.text(activity.findViewById(R.id.terminalText));
	}

	/**
	 * Presses a mode button, then the yes button, idling after each.
	 */
	private void confirm(View modeButton) {
		Phone.click(modeButton);
		Phone.click(MainActivity.yesButton);
	}

	@Test
	public void taskListGroupsSortsAndLabels() throws Exception {
		// Keys are package plus pid. Alpha was boosted an hour ago and Beta 25 hours ago.
		Phone.app().getSharedPreferences("prefs", 0).edit().putLong("user.a11", System.currentTimeMillis() - 3600000)
				.putLong("user.b12", System.currentTimeMillis() - 25 * 3600000L).commit();
		activity = Phone.launch();
		assertFalse(FragmentTasksUser.swipeLayout.isRefreshing());
		// Background tasks come first, larger first (Beta before Alpha), then services, then
		// foreground.
		assertEquals("# IN BACKGROUND;Beta;Alpha;# SERVICES;Core;# IN FOREGROUND;Fore;", Phone.names(FragmentTasksUser.listAdapter));
		View alpha = Phone.row(FragmentTasksUser.listAdapter, "Alpha");
		// 12646 KB / 1024 = 12.35 MB. Alpha's one-hour-old boost is shown, while Beta's
		// 25-hour-old one is not.
		assertEquals("BOOSTED: 12.35 MB", Phone.text(alpha.findViewById(R.id.mem_text)));
		assertTrue(Phone.contrast(alpha.findViewById(R.id.mem_text)) >= 3);
		assertEquals("USER ", Phone.text(alpha.findViewById(R.id.sys_text)));
		View beta = Phone.row(FragmentTasksUser.listAdapter, "Beta");
		assertEquals("50.00 MB", Phone.text(beta.findViewById(R.id.mem_text)));
		assertTrue(Phone.contrast(beta.findViewById(R.id.mem_text)) >= 3);
		assertEquals("SYSTEM ", Phone.text(Phone.row(FragmentTasksUser.listAdapter, "Core").findViewById(R.id.sys_text)));

		// A second Fore process with importance 300 also lists Fore under SERVICES, before Core
		// (4096 KB over 2048 KB).
		Phone.run("fg.e", 16, 300, 4096);
		// The refresh listener is a private field, so reflection calls it as a pull-down would.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(FragmentTasksUser.swipeLayout)).onRefresh();
		Phone.idle();
		assertEquals("# IN BACKGROUND;Beta;Alpha;# SERVICES;Fore;Core;# IN FOREGROUND;Fore;", Phone.names(FragmentTasksUser.listAdapter));
		assertFalse(FragmentTasksUser.swipeLayout.isRefreshing());
	}

	@Test
	public void mainPageRunsTheCommandOnAllUserTasks() throws Exception {
		activity = Phone.launch();
		// Only background user tasks are counted: 50 + 12.35 = 62.35 MB shows as 62. Core
		// (system), Fore (foreground) and gone.d are left out.
		assertEquals("Boost\n All 2 user tasks, 62 MB", Phone.text(FragmentMain.mainText));
		assertEquals(View.VISIBLE, FragmentMain.prgLay2.getVisibility());
		assertEquals(View.GONE, FragmentMain.prgLay3.getVisibility());

		// Without pro, hibernate shows UNLOCK and opens the Unlock PRO dialog without showing the
		// terminal.
		Phone.click(FragmentMain.btnHiber);
		assertEquals("Hibernate\n All 2 user tasks, 62 MB", Phone.text(FragmentMain.mainText));
		assertEquals("UNLOCK", Phone.text(FragmentMain.mainButton));
		Phone.click(FragmentMain.mainButton);
		assertEquals("Unlock PRO", Phone.text(Phone.dialog().getTitleView()));
		assertEquals(View.GONE, activity.findViewById(R.id.terminalLayout).getVisibility());

		// Kill runs without root, Beta then Alpha, and both succeed. With no user tasks left, the
		// main button only shows a toast.
		Phone.click(FragmentMain.btnKill);
		assertEquals("CONFIRM", Phone.text(FragmentMain.mainButton));
		Phone.click(FragmentMain.mainButton);
		assertTrue(terminal(), terminal().contains("command: kill\n\nBeta, result: success\nAlpha, result: success\n\nTouch screen to continue"));
		assertEquals("100% optimized\nNo user tasks running...", Phone.text(FragmentMain.mainText));
		Phone.click(FragmentMain.mainButton);
		assertEquals("No user tasks running...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mainPageIconsAndToasts() throws Exception {
		// With five background user tasks, the third icon slot reads +3.
		runMore(3);
		activity = Phone.launch();
		assertEquals("+3", Phone.text(FragmentMain.prgText3));
		assertEquals(View.VISIBLE, FragmentMain.prgText3.getVisibility());
		// While loading, the main button only shows a Loading... toast.
		FragmentMain.startLoading();
		Phone.click(FragmentMain.mainButton);
		assertEquals("Loading...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void selectingRowsDrivesTheControlBarAndInfoPanel() throws Exception {
		runMore(2);
		activity = Phone.launch();
		Phone.tap(FragmentTasksUser.listAdapter, "Alpha");
		assertEquals(View.VISIBLE, MainActivity.controlLayout.getVisibility());
		// In the selection text, 12.35 MB is shown as whole megabytes.
		assertEquals("1 Task selected, 12 MB", Phone.text(MainActivity.selectText));
		assertEquals("Hibernate;Boost;Kill;More", labels());

		Phone.click(MainActivity.button1);
		assertEquals(View.VISIBLE, MainActivity.infoLayout.getVisibility());
		// Boost's info panel uses the second boost string and the best_blue title colour.
		assertEquals("Boost 1 task, 12 MB", Phone.text(MainActivity.mainText));
		assertEquals(activity.getResources().getStringArray(R.array.boost)[1], Phone.text(MainActivity.text2));
		assertEquals(activity.getResources().getColor(R.color.best_blue), MainActivity.text1title.getCurrentTextColor());
		Phone.click(MainActivity.button2);
		assertEquals("Hibernate 1 task, 12 MB", Phone.text(MainActivity.mainText));
		assertEquals("UNLOCK", Phone.text(MainActivity.yesButton));
		Phone.click(MainActivity.yesButton);
		assertEquals("Unlock PRO", Phone.text(Phone.dialog().getTitleView()));

		// Four tasks: 12.35 + 50 + 1 + 1 = 64.35 MB, shown as 64.
		for (String name : new String[] {"Beta", "More0", "More1"})
			Phone.tap(FragmentTasksUser.listAdapter, name);
		assertEquals("4 Tasks selected, 64 MB", Phone.text(MainActivity.selectText));
		assertEquals(View.GONE, MainActivity.infoLayout.getVisibility());
		assertEquals("+2", Phone.text(MainActivity.prgText3));
		// Selecting and then unselecting Alpha in the apps list leaves the task selection
		// unchanged.
		Phone.tap(FragmentApps.listAdapter, "Alpha");
		Phone.tap(FragmentApps.listAdapter, "Alpha");
		// Selecting the foreground Fore shows the third icon; tapping again returns to four tasks.
		Phone.tap(FragmentTasksUser.listAdapter, "Fore");
		assertEquals(View.VISIBLE, MainActivity.prgLay3.getVisibility());
		Phone.tap(FragmentTasksUser.listAdapter, "Fore");
		Phone.click(MainActivity.button4);
		assertEquals(View.VISIBLE, MainActivity.moreLay.getVisibility());
		// For tasks, the More panel offers RESTART and hides uninstall.
		assertEquals("RESTART", Phone.text(MainActivity.btnClear));
		assertEquals(View.GONE, MainActivity.btnUninstall.getVisibility());
		Phone.click(MainActivity.btnClear);
		assertEquals("Restart 4 tasks, 64 MB", Phone.text(MainActivity.mainText));
		assertEquals("", Phone.text(MainActivity.text3title));
		// noButton closes the info panel but keeps the selection.
		Phone.click(MainActivity.noButton);
		assertEquals(View.GONE, MainActivity.infoLayout.getVisibility());

		for (String name : new String[] {"Alpha", "Beta", "More0", "More1"})
			Phone.tap(FragmentTasksUser.listAdapter, name);
		assertEquals(View.GONE, MainActivity.controlLayout.getVisibility());

		// An app selection counts apps, 5000000 bytes as 5 MB, and offers Protect and Restart.
		Phone.tap(FragmentApps.listAdapter, "Beta");
		assertEquals("1 App selected, 5 MB", Phone.text(MainActivity.selectText));
		assertEquals("Protect;Restart", labels());
	}

	/**
	 * Joins the visible control labels with ";", skipping hidden ones.
	 */
	private String labels() {
		StringBuilder labels = new StringBuilder();
		for (View label : new View[] {MainActivity.cText1, MainActivity.cText2, MainActivity.cText3, MainActivity.cText4})
			if (label.getVisibility() == View.VISIBLE)
				labels.append(labels.length() > 0 ? ";" : "").append(Phone.text(label));
		return labels.toString();
	}

	@Test
	public void confirmKillsSelectedTasksAndReportsSurvivors() throws Exception {
		activity = Phone.launch();
		Phone.tap(FragmentTasksUser.listAdapter, "Beta");
		Phone.tap(FragmentTasksUser.listAdapter, "Fore");
		// Killing the foreground Fore fails while Beta succeeds. Fore stays listed and Beta is
		// gone.
		confirm(MainActivity.button3);
		View terminal = activity.findViewById(R.id.terminalLayout);
		assertEquals(View.VISIBLE, terminal.getVisibility());
		assertTrue(terminal(), terminal().endsWith("command: kill\n\nBeta, result: success\nFore, result: failed\n\nTouch screen to continue"));
		assertEquals("# IN BACKGROUND;Alpha;# SERVICES;Core;# IN FOREGROUND;Fore;", Phone.names(FragmentTasksUser.listAdapter));
		Phone.click(terminal);
		assertEquals(View.GONE, terminal.getVisibility());
	}

	@Test
	public void boostRecordsTimestampsAndRaisesPriorityAsRoot() throws Exception {
		File su = Phone.rooted();
		activity = Phone.launch();
		Phone.tap(FragmentTasksUser.listAdapter, "Alpha");
		Phone.tap(FragmentTasksUser.listAdapter, "Beta");
		Phone.click(MainActivity.button1);
		// A tap on the terminal before the command finishes leaves it visible.
		MainActivity.yesButton.performClick();
		View terminal = activity.findViewById(R.id.terminalLayout);
		terminal.performClick();
		assertEquals(View.VISIBLE, terminal.getVisibility());
		Phone.settle(() -> terminal().contains("Touch screen"));
		assertTrue(terminal(), terminal().endsWith("command: boost\n\nBeta, result: success\nAlpha, result: success\n\nTouch screen to continue"));
		// As root, boost writes -17 to each task's oom_adj, Beta before Alpha.
		assertEquals("[echo -17 > /proc/`pidof user.b`/oom_adj, echo -17 > /proc/`pidof user.a`/oom_adj]", Phone.lines(su).toString());
		assertEquals("BOOSTED: 50.00 MB", Phone.text(Phone.row(FragmentTasksUser.listAdapter, "Beta").findViewById(R.id.mem_text)));
	}

	@Test
	public void rootCommandsOnApps() throws Exception {
		File su = Phone.rooted();
		Phone.pro();
		activity = Phone.launch();
		Phone.tap(FragmentTasksUser.listAdapter, "Alpha");
		// Hibernate as root sends am force-stop for Alpha, and the terminal reports failed.
		confirm(MainActivity.button2);
		Phone.settle(() -> terminal().contains("Touch screen"));
		assertTrue(terminal(), terminal().contains("command: hibernate\n\nAlpha, result: failed"));

		// Each row holds a mode, the su command it sends and the result shown. The buttons pair by
		// index: button4 clear, button3 uninstall, button1 disable.
		String[][] modes = {{"clear", "pm clear user.b", "success"}, {"uninstall", "pm uninstall -k user.b", "failed"}, {"disable", "pm disable user.b", "success"}};
		View[] buttons = {MainActivity.button4, MainActivity.button3, MainActivity.button1};
		for (int i = 0; i < modes.length; i++) {
			Phone.click(activity.findViewById(R.id.terminalLayout));
			// Beta is tapped again only when the previous command left nothing selected.
			if (FragmentApps.listAdapter.getSelectedAmount() == 0)
				Phone.tap(FragmentApps.listAdapter, "Beta");
			confirm(buttons[i]);
			Phone.settle(() -> terminal().contains("Touch screen"));
			assertTrue(terminal(), terminal().contains("command: " + modes[i][0] + "\n\nBeta, result: " + modes[i][2]));
		}
		assertEquals("[am force-stop user.a, pm clear user.b, pm uninstall -k user.b, pm disable user.b]", Phone.lines(su).toString());

		Phone.click(activity.findViewById(R.id.terminalLayout));
		Phone.tap(FragmentApps.listAdapter, "Alpha");
		// Setting su to false removes root, and uninstalling Alpha then reports failed.
		System.setProperty("su", "false");
		confirm(MainActivity.button3);
		assertTrue(terminal(), terminal().endsWith("command: uninstall\n\nAlpha, result: failed\n\nTouch screen to continue"));
	}

	@Test
	public void restartRelaunchesAppsWithoutRoot() throws Exception {
		// Only Alpha gets a launcher activity, so restart relaunches Alpha and reports Beta
		// failed. Exactly one activity is started.
		ComponentName main = new ComponentName("user.a", "user.a.Main");
		shadowOf(Phone.app().getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(Phone.app().getPackageManager()).addIntentFilterForActivity(main, launcher);
		activity = Phone.launch();
		Phone.tap(FragmentApps.listAdapter, "Alpha");
		Phone.tap(FragmentApps.listAdapter, "Beta");
		confirm(MainActivity.button4);
		assertTrue(terminal(), terminal().contains("command: restart\n\nBeta, result: failed\nAlpha, result: success"));
		assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
