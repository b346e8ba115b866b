/*
 * Restyles the main screen for the newly selected page and records it in Main.screenName, which
 * BatteryChangeReceiver reads to decide what to refresh. Page 0 applies the battery fonts and
 * background and syncs the alarm toggle. Page 1 applies fonts, sets the image2 background and
 * refreshes the memory figures.
 */
package com.zaldavo.batteryplus;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ToggleButton;

class PageSelectedListener extends ViewPager.SimpleOnPageChangeListener{
	
	final Main main;
	

	PageSelectedListener(Main main) {
		 this.main=main;
	}

	@Override
	@SuppressLint("NewApi")
	public void onPageSelected(int page)
    {
      if (page == 0) 
      {
    	// Change fonts
		Main.setBatteryFonts(Main.instance.getWindow().getDecorView());
    	main.loadBackground();
    	Main.screenName="battery";
		Main.batteryToggle = (ToggleButton)main.findViewById(R.id.toggleBatteryAlarm);
		 // set toggle button caption
		   if(Main.settings.prefs.getBoolean("batteryAlarm", true))
			{
				Main.batteryToggle.setChecked(true);
			}
		   else
		   {
			   Main.batteryToggle.setChecked(false);
			   Main.stopButton.setVisibility(View.GONE);
		   }
		   // Returns early so the page-1 block is skipped.
		   return;
      }
      
      if(page==1)
      {
    	
    	//Change fonts
  		main.applyFonts();
    	  
    	Drawable backgroundDrawable = main.getResources().getDrawable(R.drawable.image2);
		ImageView imageView = (ImageView)(main.findViewById(R.id.imageView));
		imageView.setImageDrawable(backgroundDrawable);
    	Main.screenName="ramStatus";
    	main.refreshMemoryStatus();
      }
    }
}
