package com.evvario.process.task.manager.protector;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

/**
 * Keeps the repeating alarm running only while the screen is on.
 */
public class ScreenService extends Service {
	private BroadcastReceiver mReceiver = null;
	private Alarm alarm = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {

		// init classes
		super.onCreate();
		alarm = new Alarm();

		// listen for screen on/off
		mReceiver = new ScreenReceiver();
		// Registered here for both actions and unregistered in onDestroy.
		registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
		registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		boolean screenOff = false;
		// A null intent throws here and is then handled as screen on.
		try {
			screenOff = intent.getBooleanExtra("screen_state", false);
		} catch (Exception e) {
			screenOff = false;
		}

		if (screenOff) {
			Log.e("EVENT", "screen OFF, canceling\n");
			alarm.CancelAlarm(this);
		} else {
			Log.e("EVENT", "screen ON, starting\n");
			alarm.SetAlarm(this);
		}

		// If the system kills the service, it stays stopped until something starts it again.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		alarm.CancelAlarm(this);
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}

}
