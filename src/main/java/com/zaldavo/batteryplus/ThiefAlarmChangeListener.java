/*
 * Saves the thief-alarm switch into the thiefAlarm preference and, when the switch is turned off,
 * stops any alarm that is sounding.
 */
package com.zaldavo.batteryplus;

import android.preference.Preference;

class ThiefAlarmChangeListener implements Preference.OnPreferenceChangeListener{
	final AppPreferenceActivity activity;
	
	ThiefAlarmChangeListener(AppPreferenceActivity act){
		activity=act;
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		
		// code that is executed when the value changes
		Boolean isOn=(Boolean)newValue;
		
		if(!isOn)
		{
			// The off state is committed before the alarm is stopped.
			AppPreferenceActivity.prefs.prefsEditor.putBoolean("thiefAlarm", false).commit();
			ThiefAlarmService.stopAlarm();
		}
		else
		{
			AppPreferenceActivity.prefs.prefsEditor.putBoolean("thiefAlarm", true).commit();
		}
		// Returning true lets the switch keep the new value.
		return true;
	}

}
