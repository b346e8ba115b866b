/*
 * A repeating wake-up alarm fires this receiver every fifteen minutes, and each firing starts
 * BatterySaver, which ignores starts while its loop runs.
 */
package com.zaldavo.batteryplus;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keep-alive: a repeating alarm broadcasts here, and each broadcast starts the battery monitor again
 * in case the system stopped it.
 */
public class ActiveReceiver extends BroadcastReceiver {

	static void startDaemon(Context context) {
		// The request code and the intent are the same on every call, so calling startDaemon again
		// replaces the earlier alarm instead of adding a second one.
		PendingIntent daemon = PendingIntent.getBroadcast(context, 0, new Intent(context, ActiveReceiver.class), 0);
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis(), AlarmManager.INTERVAL_FIFTEEN_MINUTES, daemon);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, BatterySaver.class));
	}
}
