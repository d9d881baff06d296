package com.evvario.process.task.manager.protector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells ScreenService when the screen goes off or on; "screen_state" is true when it is off.
 */
public class ScreenReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean off = Intent.ACTION_SCREEN_OFF.equals(intent.getAction());
		context.startService(new Intent(context, ScreenService.class).putExtra("screen_state", off));
	}
}
