/*
 * Builds the low-battery overlay from the low_battery layout using the service's static context
 * and keeps it in the static overlayHelper. A failed construction is logged and leaves
 * overlayHelper as it was.
 */
package com.zaldavo.batteryplus;

class LowBatteryOverlayCreator implements Runnable
{
  final LowBatteryAlarmService service;
	
  LowBatteryOverlayCreator(LowBatteryAlarmService service)
  {
    this.service = service;
  }
  
  @Override
  public void run()
  {
    try
    {
      LowBatteryAlarmService.overlayHelper = new LowBatteryOverlay(LowBatteryAlarmService.appContext, R.layout.low_battery, 1);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
