/*
 * Fills the RAM page from AppHelper.getMemoryInfo: total, used and free megabytes go into text
 * views, and the used percentage goes into a label and the round progress bar.
 */
package com.zaldavo.batteryplus;

import android.widget.TextView;

import java.util.List;

class RamStatusUpdater implements Runnable {
	
	final Main main;
	
	RamStatusUpdater(Main main) {
		this.main=main;
	} 

	@Override
	public void run()
	{
		try {
			TextView textView = (TextView)main.findViewById(R.id.ram_status);
			RoundProgress pgBar =(RoundProgress)main.findViewById(R.id.red_progress_bar);
			TextView totalMemory = (TextView)main.findViewById(R.id.total_memory);
			TextView usedMemory = (TextView)main.findViewById(R.id.used_memory);
			TextView freeMemory = (TextView)main.findViewById(R.id.free_memory);
			
			try {
				// Entries are read by index with fixed types: 0 is used MB as a String, 1 is the
				// used percent as an Integer, and 2 and 3 are free and total MB as Doubles. A
				// mismatch throws and is only logged.
				List memList = AppHelper.getMemoryInfo(main);
				
				totalMemory.setText((Double)memList.get(3) + " MB");
				usedMemory.setText((String)memList.get(0) + " MB");
				freeMemory.setText((Double)memList.get(2) + " MB");
				
				int memUsed = (Integer)memList.get(1);
				textView.setText("Ram in use : "+memUsed+ "%");
				pgBar.setProgress(memUsed);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
		}
	}
}
