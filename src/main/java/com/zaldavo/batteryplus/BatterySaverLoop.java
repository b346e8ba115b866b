/*
 * Polls the battery state every ten seconds on its own thread for as long as the parent's running
 * flag stays true.
 */
package com.zaldavo.batteryplus;

class BatterySaverLoop implements Runnable {

	final BatterySaver parent;
	
	BatterySaverLoop(BatterySaver batterySaver) {
		 parent=batterySaver;
	}
	
	@Override
	public void run() {
		while(parent.running){
			try {
				if(parent.running)
				{
					// The sleep comes before the read, so the first reading is taken ten seconds
					// after the loop starts.
					Thread.sleep(10000);
					parent.readBatteryState();
				}
				else
				{
					// stop the service or alarm
					parent.stopSelf();
				}
				
			} catch (InterruptedException e) {
				// An interrupt is only logged, and the loop goes on while running is still true.
				e.printStackTrace();
			}
		}

	}

}
