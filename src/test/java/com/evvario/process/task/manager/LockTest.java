/*
 * Robolectric tests of the app lock. They cover ScreenService following screen broadcasts, the
 * alarm that polls the foreground app, the PIN pad overlay added to the window manager, and the
 * boot receiver. phone() stores password 12 and marks locked.app protected. top() replaces the
 * process list that each poll reads, and tick() fires the next alarm and then runs the main
 * looper, so each poll sees the top app set just before it.
 */
package com.evvario.process.task.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.evvario.process.task.manager.protector.Boot;
import com.evvario.process.task.manager.protector.ScreenService;
import com.evvario.task.manager.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;
import java.util.List;

import phone.PhoneActivityManager;

/** The app lock: service, receivers, alarm, overlay and boot (shared/JOBS.md 9). */
@RunWith(RobolectricTestRunner.class)
public class LockTest {
	private ShadowAlarmManager alarms;

	@Before
	public void phone() {
		Phone.app().getSharedPreferences("prefs", 0).edit().putString("myPassword", "12")
				.putBoolean("locked.app" + CommandExecutor.PW, true).commit();
		alarms = shadowOf(Phone.app().getSystemService(AlarmManager.class));
	}

	private void top(String pkg) {
		// Only the process built for pkg has IMPORTANCE_FOREGROUND, so it is the app each poll
		// finds on top. The shared process lists two packages.
		ActivityManager.RunningAppProcessInfo shared = new ActivityManager.RunningAppProcessInfo("shared", 1, new String[] {"x", "y"});
		ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo("back.app", 3, new String[] {"back.app"});
		ActivityManager.RunningAppProcessInfo top = new ActivityManager.RunningAppProcessInfo(pkg, 2, new String[] {pkg});
		top.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		((PhoneActivityManager) Shadow.extract(Phone.app().getSystemService(ActivityManager.class)))
				.setProcesses(Arrays.asList(shared, background, top));
	}

	private void tick() {
		// Firing the next scheduled alarm runs one poll; idle lets the overlay or activity it
		// posts appear.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		Phone.idle();
	}

	private List<View> overlays() {
		return ((ShadowWindowManagerImpl) Shadow.extract(Phone.app().getSystemService(WindowManager.class))).getViews();
	}

	@Test
	public void serviceFollowsTheScreen() {
		// Starting the service registers for screen broadcasts. The screen-off broadcast makes
		// ScreenReceiver start the service again with screen_state true.
		ServiceController<ScreenService> service = Robolectric.buildService(ScreenService.class).create().startCommand(0, 1);
		Phone.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Phone.idle();
		Intent off = shadowOf(Phone.app()).getNextStartedService();
		assertTrue(off.getBooleanExtra("screen_state", false));
		// That intent leaves no alarm while the screen is off; the screen-on one schedules exactly
		// one.
		service.withIntent(off).startCommand(0, 2);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		Phone.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		Phone.idle();
		service.withIntent(shadowOf(Phone.app()).getNextStartedService()).startCommand(0, 3);
		assertEquals(1, alarms.getScheduledAlarms().size());
		// Destroying the service cancels the alarm and unregisters the screen receiver.
		service.destroy();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertFalse(shadowOf(Phone.app()).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_ON)));
	}

	@Test
	public void protectedAppOnTopShowsThePinPad() {
		Robolectric.buildService(ScreenService.class).create().startCommand(0, 1);
		top("locked.app");
		// The first poll shows no pad even with locked.app on top. The next alarm is exact (zero
		// window) and set about 1500 ms ahead, within 100 ms.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(overlays().isEmpty());
		assertEquals(System.currentTimeMillis() + 1500, alarms.peekNextScheduledAlarm().triggerAtTime, 100);
		assertEquals(0, alarms.peekNextScheduledAlarm().getWindowLengthMs());
		// The pad appears when locked.app is on top at a poll after one that saw another app.
		top("other.app");
		tick();
		top("locked.app");
		tick();
		View pad = overlays().get(0);
		EditText pw = (EditText) pad.findViewById(R.id.pw);
		// Digits append and bremove drops the last one: 1 and 3 give 13, remove gives 1. Then 2
		// makes 12, the stored password, and the pad closes.
		pad.findViewById(R.id.b1).performClick();
		pad.findViewById(R.id.b3).performClick();
		assertEquals("13", pw.getText().toString());
		pad.findViewById(R.id.bremove).performClick();
		assertEquals("1", pw.getText().toString());
		pad.findViewById(R.id.b2).performClick();
		assertTrue(overlays().isEmpty());

		top("other.app");
		tick();
		top("locked.app");
		tick();
		// bback closes the pad and starts an activity in the home category.
		overlays().get(0).findViewById(R.id.bback).performClick();
		assertTrue(overlays().isEmpty());
		assertTrue(shadowOf(Phone.app()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		// If another app takes the top while the pad is still open, the next poll removes the pad.
		top("other.app");
		tick();
		top("locked.app");
		tick();
		top("other.app");
		tick();
		assertTrue(overlays().isEmpty());
	}

	@Test
	public void bootStartsTheServiceOnlyIfItRan() {
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		// Boot must be the registered receiver for BOOT_COMPLETED.
		assertEquals(Boot.class.getName(), Phone.app().getPackageManager().queryBroadcastReceivers(boot, 0).get(0).activityInfo.name);
		ComponentName service = new ComponentName(Phone.app(), ScreenService.class);
		// Without app_running, Boot stops ScreenService. With app_running true, it starts it.
		new Boot().onReceive(Phone.app(), boot);
		assertEquals(service, shadowOf(Phone.app()).getNextStoppedService().getComponent());
		Phone.app().getSharedPreferences("prefs", 0).edit().putBoolean("app_running", true).commit();
		new Boot().onReceive(Phone.app(), boot);
		assertEquals(service, shadowOf(Phone.app()).getNextStartedService().getComponent());
	}
}
