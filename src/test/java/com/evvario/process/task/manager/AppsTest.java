/*
 * Robolectric tests of the installed-apps list, the settings panel's disabled and protected lists,
 * protecting apps with the password setup that follows, and the like and dislike buttons. Each
 * test starts from the phone that phone() fills through Phone, sets any root shell or pro flag,
 * then launches MainActivity with Phone.launch. It then drives rows, buttons and dialogs. Results
 * are checked as Phone.names strings, shared preferences and the services started or stopped.
 * Packages, enabled states and preferences are all set before the launch, which runs the app's
 * background loads in place.
 */
package com.evvario.process.task.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evvario.process.task.manager.protector.ScreenService;
import com.evvario.task.manager.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** App list, protection and the settings panel (shared/JOBS.md 3, 7, 8). */
@RunWith(RobolectricTestRunner.class)
public class AppsTest {
	private MainActivity activity;
	private SharedPreferences prefs;
	private ShadowApplication shadowApp;

	@Before
	public void phone() throws Exception {
		Phone.standard();
		Phone.install("dis.d", "Dis", 1000000, false);
		Phone.install("prot.e", "Prot", 1000000, false);
		// A disabled dis.d appears under DISABLED APPS in the settings list and not in the
		// installed list.
		Phone.app().getPackageManager().setApplicationEnabledSetting("dis.d", PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
		prefs = Phone.app().getSharedPreferences("prefs", 0);
		// A true flag under the package name plus CommandExecutor.PW marks prot.e protected, which
		// moves Prot from the installed list to PROTECTED APPS.
		prefs.edit().putBoolean("prot.e" + CommandExecutor.PW, true).commit();
		shadowApp = shadowOf(Phone.app());
	}

	private ComponentName service() {
		return new ComponentName(Phone.app(), ScreenService.class);
	}

	@Test
	public void appListAndSettingsList() throws Exception {
		activity = Phone.launch();
		// User apps come before system apps, and here in apk size order: Beta (5 MB) before Alpha
		// (3 MB). Divider rows read as "# " headings through Phone.names.
		assertEquals("# INSTALLED APPS;Beta;Alpha;# SYSTEM APPS;Core;", Phone.names(FragmentApps.listAdapter));
		// 5000000 bytes reads 5.00 MB, so the size is shown in units of 1,000,000 bytes with two
		// decimals.
		assertEquals("5.00 MB", Phone.text(Phone.row(FragmentApps.listAdapter, "Beta").findViewById(R.id.mem_text)));
		assertEquals("# DISABLED APPS;Dis;# PROTECTED APPS;Prot;", Phone.names(ViewSettings.listAdapter));
		// With a protected app present, the launch starts ScreenService and stores app_running as
		// true.
		assertEquals(service(), shadowApp.getNextStartedService().getComponent());
		assertTrue(prefs.getBoolean("app_running", false));

		Phone.click(FragmentMain.settingsButton);
		assertEquals(View.VISIBLE, FragmentMain.settingsLayout.getVisibility());
		// Confirming removal puts Prot back in the installed list after Alpha (1 MB after 3 MB).
		// With no protected app left, the service is stopped and app_running cleared.
		Phone.tap(ViewSettings.listAdapter, "Prot");
		assertEquals("Remove protection?", Phone.text(Phone.dialog().getTitleView()));
		Phone.click(Phone.dialog().getActionButton(DialogAction.POSITIVE));
		assertEquals("# DISABLED APPS;Dis;", Phone.names(ViewSettings.listAdapter));
		assertEquals("# INSTALLED APPS;Beta;Alpha;Prot;# SYSTEM APPS;Core;", Phone.names(FragmentApps.listAdapter));
		assertEquals(service(), shadowApp.getNextStoppedService().getComponent());
		assertFalse(prefs.getBoolean("app_running", true));
		Phone.click(FragmentMain.settingsBack);
		assertEquals(View.GONE, FragmentMain.settingsLayout.getVisibility());
	}

	@Test
	public void enableRunsPmEnableAsRoot() throws Exception {
		// The returned log receives every command the app sends through su except the uid check.
		File su = Phone.rooted();
		activity = Phone.launch();
		Phone.tap(ViewSettings.listAdapter, "Dis");
		assertEquals("Enable?", Phone.text(Phone.dialog().getTitleView()));
		// The enabled state is set here because the shell from rooted() only logs pm enable and
		// changes nothing. The app's reload then finds dis.d enabled.
		Phone.app().getPackageManager().setApplicationEnabledSetting("dis.d", PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
		Phone.click(Phone.dialog().getActionButton(DialogAction.POSITIVE));
		// settle polls every 20 ms, up to 500 times, until Dis has left the settings list.
		Phone.settle(() -> !Phone.names(ViewSettings.listAdapter).contains("Dis"));
		assertEquals("[pm enable dis.d]", Phone.lines(su).toString());
		assertEquals("# INSTALLED APPS;Beta;Alpha;Dis;# SYSTEM APPS;Core;", Phone.names(FragmentApps.listAdapter));
	}

	@Test
	public void protectAsksForAPasswordAndMovesTheApp() throws Exception {
		Phone.pro();
		// A running Beta process makes Beta appear in the task list for the second half of the
		// test.
		Phone.run("user.b", 12, 400, 1024);
		activity = Phone.launch();
		// Selecting Alpha and confirming button2 protects it. Because no myPassword is stored, the
		// setup dialog opens with the current-password field hidden.
		Phone.tap(FragmentApps.listAdapter, "Alpha");
		Phone.click(MainActivity.button2);
		Phone.click(MainActivity.yesButton);
		MaterialDialog setup = Phone.dialog();
		assertEquals("Password setup", Phone.text(setup.getTitleView()));
		assertEquals(View.GONE, setup.getCustomView().findViewById(R.id.password0).getVisibility());
		assertTrue(Phone.text(activity.findViewById(R.id.terminalText)).contains("command: protect\n\nAlpha, result: success"));
		// Alpha joins the protected list ahead of Prot and leaves the installed list.
		assertEquals("# DISABLED APPS;Dis;# PROTECTED APPS;Alpha;Prot;", Phone.names(ViewSettings.listAdapter));
		assertEquals("# INSTALLED APPS;Beta;# SYSTEM APPS;Core;", Phone.names(FragmentApps.listAdapter));

		// Tapping the terminal closes it. Beta is then protected from the task list through the
		// More panel's btnProtect.
		Phone.click(activity.findViewById(R.id.terminalLayout));
		Phone.tap(FragmentTasksUser.listAdapter, "Beta");
		Phone.click(MainActivity.button4);
		Phone.click(MainActivity.btnProtect);
		Phone.click(MainActivity.yesButton);
		assertEquals("# DISABLED APPS;Dis;# PROTECTED APPS;Beta;Alpha;Prot;", Phone.names(ViewSettings.listAdapter));
	}

	@Test
	public void passwordSetupChecksTheFields() throws Exception {
		// A stored password makes the setup dialog ask for the current one first.
		prefs.edit().putString("myPassword", "12").commit();
		activity = Phone.launch();
		Phone.click(activity.findViewById(R.id.pwSetup));
		MaterialDialog setup = Phone.dialog();
		View ok = setup.getActionButton(DialogAction.POSITIVE);
		EditText current = (EditText) setup.getCustomView().findViewById(R.id.password0);
		EditText first = (EditText) setup.getCustomView().findViewById(R.id.password1);
		EditText second = (EditText) setup.getCustomView().findViewById(R.id.password2);
		// Each setText validates at once: a wrong current password and differing new ones show
		// their messages.
		current.setText("13");
		assertEquals("Wrong current password", Phone.text(setup.getCustomView().findViewById(R.id.pwInfo0)));
		first.setText("55");
		second.setText("56");
		assertEquals("Password does not match", Phone.text(setup.getCustomView().findViewById(R.id.pwInfo)));
		second.setText("55");
		// OK stays disabled while the current password is wrong, even when both new fields agree.
		assertFalse(ok.isEnabled());
		current.setText("12");
		assertTrue(ok.isEnabled());
		// New passwords made only of a space disable OK again.
		first.setText(" ");
		second.setText(" ");
		assertFalse(ok.isEnabled());
		first.setText("55");
		second.setText("55");
		Phone.click(ok);
		assertEquals("55", prefs.getString("myPassword", ""));
		assertEquals("Password successfully created", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void likeAndDislike() throws Exception {
		activity = Phone.launch();
		Phone.click(activity.findViewById(R.id.dislike));
		// Dislike opens a chooser wrapping a mail intent, whose recipient and subject are checked.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("support@mail.example", mail.getData().getSchemeSpecificPart());
		assertEquals("Root Task Manager PROBLEM (ENGLISH)", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		// With checkActivities on, starting an activity that nothing resolves throws. That makes
		// the like target depend on which intents the package manager can resolve.
		shadowApp.checkActivities(true);
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.evvario.task.manager"));
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.evvario.task.manager"));
		// With only the web page resolvable, like opens it. Once the market intent also resolves,
		// like opens that instead.
		shadowOf(Phone.app().getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
		Phone.click(activity.findViewById(R.id.like));
		assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
		shadowOf(Phone.app().getPackageManager()).addResolveInfoForIntent(market, new ResolveInfo());
		Phone.click(activity.findViewById(R.id.like));
		assertEquals(market.getData(), shadowOf(activity).getNextStartedActivity().getData());
	}
}
