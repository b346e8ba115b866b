/*
 * Starts ShowPercentage from the given context when the showPercentage preference is on; a
 * preference that was never stored counts as on.
 */
package com.zaldavo.batteryplus;

import android.content.Context;
import android.content.Intent;

class ShowPercentageStarter implements Runnable {
	final BatteryLevelReceiver receiver;
	final Context context;
	
	ShowPercentageStarter(BatteryLevelReceiver receiver, Context context) {
	  this.receiver = receiver;
	  this.context = context;
	}
	
	@Override
	public void run() {
		// Reads the receiver's static prefs, which must be set before this runs.
		if (BatteryLevelReceiver.prefs.prefs.getBoolean("showPercentage", true)) {
			Intent intent = new Intent(this.context, ShowPercentage.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.context.startService(intent);
		}
	}
}
