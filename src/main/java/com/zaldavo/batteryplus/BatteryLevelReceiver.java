/*
 * On its broadcast, refreshes the static prefs, runs ShowPercentageStarter inline on the
 * receiver's thread, then schedules the keep-alive alarm through ActiveReceiver.
 */
package com.zaldavo.batteryplus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * At boot, brings back the percentage notification (when the setting allows) and the keep-alive
 * daemon.
 */
public class BatteryLevelReceiver extends BroadcastReceiver {

	static AppHelper prefs;

	@Override
	public void onReceive(Context context, Intent intent) {
		prefs = new AppHelper(context);
		new ShowPercentageStarter(this, context).run();
		ActiveReceiver.startDaemon(context);
	}
}
