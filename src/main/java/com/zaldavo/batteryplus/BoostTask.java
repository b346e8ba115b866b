/*
 * Kills background apps at urgent-display thread priority, then after a half-second pause
 * dismisses the progress dialog, refreshes the memory view and shows "Boosted".
 */
package com.zaldavo.batteryplus;

import android.os.Process;

class BoostTask implements Runnable {
	
	final Main main;
	
	BoostTask(Main main) {
	  this.main=main;
	}
	
	@Override
	public void run() {
	  try
	  {
	    Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);
	    Main.settings.killBackgroundApps(this.main);
	    
	    // sleep for sometime
	    Thread.sleep(500);
	    
	    // dismiss progress dialog
	    Main.settings.dismissDialog();
	    main.refreshMemoryStatus();
	    AppHelper.showToast(main, "Boosted");
	  }
	  catch (Exception e)
	  {
	    // A failure skips the later steps, dismissing the dialog included, and shows the exception
	    // message instead.
	    AppHelper.showToast(this.main, e.getMessage());
	  }
	}
}
