package com.evvario.process.task.manager.protector;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import com.evvario.process.task.manager.CommandExecutor;

import java.util.List;

/**
 * Runs on each alarm tick: compares the current top package with the one seen on the previous tick
 * and shows or hides the lock overlay when it changes.
 */
public class Alarm extends BroadcastReceiver {

	private static ActivityManager mActivityManager;
	/**
	 * Empty until the first tick has run, so the first tick only records the package and never
	 * shows the overlay.
	 */
	private static String latestPcg = "";
	private static Overlay overlay = null;
	public static boolean isShown = false;

	@Override
	public void onReceive(Context context, Intent intent) {

		String currentPcg = getTopPackageName(context);
		SharedPreferences sp = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);

		// debug
		Log.e("EVENT", "curr:" + currentPcg + "last:" + latestPcg + "\n");

		// if packetname is changed
		if (!getTopPackageName(context).equals(latestPcg) && !(latestPcg.equals(""))) {

			// debug
			Log.e("EVENT", "packageChanged:" + currentPcg + "\n");

			// protected app
			if (sp.getBoolean(currentPcg + CommandExecutor.PW, false)) {
				// Reached when the new top package has its key (package name followed by
				// CommandExecutor.PW) set true; a fresh Overlay is built for every lock, and one
				// still shown for the previous app is removed first.
				if (isShown && overlay != null) overlay.hideOverlay();
				overlay = new Overlay(context);
				overlay.showOverlay();
				isShown = true;
			}
			// if overlay is shown
			else if (isShown) {
				if (overlay != null) {
					overlay.hideOverlay();
					isShown = false;
				}
			}
		}

		// set global
		latestPcg = currentPcg;

		// Repeating alarms are inexact from SDK 19 on, so there each tick sets the next one while
		// the screen is on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isScreenOn())
			((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setExact(AlarmManager.RTC_WAKEUP,
					System.currentTimeMillis() + 1500, PendingIntent.getBroadcast(context, 0, new Intent(context, Alarm.class), 0));
	}

	public static String getTopPackageName(Context context) {
		mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		String topPckg = "";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			List<ActivityManager.RunningAppProcessInfo> pis = mActivityManager.getRunningAppProcesses();
			for (ActivityManager.RunningAppProcessInfo pi : pis) {
				// On SDK 21 and later, the first foreground process with exactly one package is
				// taken as the top one; if none matches, the empty string is returned.
				if (pi.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && pi.pkgList.length == 1) {
					topPckg = pi.pkgList[0];
					break;
				}

			}
		} else {
			topPckg = mActivityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
		}
		return topPckg;

	}

	public void SetAlarm(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(context, Alarm.class);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
		// Fires now and then every 1500 ms; RTC_WAKEUP also wakes the device for each tick. From
		// SDK 19 on, onReceive sets each following tick.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			am.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), pi);
		else
			am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 1500, pi); // Millisec
	}

	public void CancelAlarm(Context context) {
		Intent intent = new Intent(context, Alarm.class);
		// Same target class, request code 0 and flags as SetAlarm, so this matches that
		// PendingIntent and cancel removes that alarm.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(sender);
	}

}
