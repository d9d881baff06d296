package com.evvario.process.task.manager.protector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class Boot extends BroadcastReceiver {
	SharedPreferences sp;

	@Override
	public void onReceive(Context context, Intent intent) {

		// set sp
		sp = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);

		// After boot, starts the screen service only if the "app_running" pref is true; otherwise
		// makes sure it is stopped.
		if (sp.getBoolean("app_running", false)) {
			context.startService(new Intent(context, ScreenService.class));
		} else {
			context.stopService(new Intent(context, ScreenService.class));
		}
	}
}
