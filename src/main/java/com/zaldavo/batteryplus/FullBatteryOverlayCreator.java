/*
 * Builds the full-battery overlay from the full_battery layout and keeps it in the static
 * Media.helper. A failed construction is only logged and leaves Media.helper as it was.
 */
package com.zaldavo.batteryplus;

class FullBatteryOverlayCreator implements Runnable
{
	final Media media;
	
	FullBatteryOverlayCreator(Media media) {
	  this.media=media;
	}
  
  @Override
  public void run()
  {
    try
    {
      Media.helper = new FullBatteryOverlay(media.appContext, R.layout.full_battery, 1);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
