/*
 * Starts or stops the ShowPercentage service as the show-percentage switch changes.
 */
package com.zaldavo.batteryplus;

import android.content.Intent;
import android.preference.Preference;

class ShowPercentageChangeListener implements Preference.OnPreferenceChangeListener{

	final AppPreferenceActivity activity;
	
	ShowPercentageChangeListener(AppPreferenceActivity act){
		 activity = act;
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		
		// code that is executed when the value changes
		Boolean isOn=(Boolean)newValue;
		
		// Off shuts the service down through its static shutdown method. On starts the service
		// only when ShowPercentage.instance is null.
		if(!isOn)
		{
			ShowPercentage.shutdown();
		}
		else
		{
			// start service
			if(ShowPercentage.instance==null){
				Intent battery_level = new Intent(activity.baseContext, ShowPercentage.class);
				battery_level.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.baseContext.startService(battery_level);
			}
		}
		// Returning true lets the switch keep the new value.
		return true;
	}

}
