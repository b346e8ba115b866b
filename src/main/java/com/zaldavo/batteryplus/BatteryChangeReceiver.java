/*
 * Each broadcast refreshes whichever page is showing. The battery page gets a fresh
 * BatteryStatusTask over the window's views, and any other screen name triggers a memory refresh
 * instead.
 */
package com.zaldavo.batteryplus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

class BatteryChangeReceiver extends BroadcastReceiver
{
  BatteryChangeReceiver(Main main)
  {
	super();
    this.main=main;
  }
  
  final Main main;
  
@Override
  public void onReceive(Context context, Intent intent)
  {
	  // screenName is static and set by PageSelectedListener, so this branch follows the selected
	  // page; the comparison ignores case.
	  if (Main.screenName.equalsIgnoreCase("battery")) {
			// The Main this receiver was made for, whatever context the broadcast comes with.
			View widget=main.getWindow().getDecorView();
			BatteryStatusTask battery=new BatteryStatusTask(main.baseContext, widget);
			battery.execute();
		}else {
			main.refreshMemoryStatus();
		}
  }
}
