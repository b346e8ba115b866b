/*
 * Starts the ShowPercentage service on any change to the linked preference, without reading the
 * new value, and accepts the change.
 */
package com.zaldavo.batteryplus;

import android.content.Intent;
import android.preference.Preference;

class StartShowPercentageChangeListener implements Preference.OnPreferenceChangeListener{

	final AppPreferenceActivity activity;
	
	StartShowPercentageChangeListener(AppPreferenceActivity act){
		 activity = act;
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		Intent battery_level = new Intent(activity.baseContext, ShowPercentage.class);
		// startService on a service that is already running delivers another start to it rather
		// than creating a second instance.
		activity.baseContext.startService(battery_level);
		return true;
	}

}
