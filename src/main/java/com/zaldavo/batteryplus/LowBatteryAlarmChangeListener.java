/*
 * Copies the low-battery alarm switch into the lowBatteryAlarm preference and commits each change
 * immediately.
 */
package com.zaldavo.batteryplus;

import android.preference.Preference;

class LowBatteryAlarmChangeListener implements Preference.OnPreferenceChangeListener{
	final AppPreferenceActivity activity;
	
	LowBatteryAlarmChangeListener(AppPreferenceActivity act){
		activity=act;
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		
		// code that is executed when the value changes
		Boolean isOn=(Boolean)newValue;
		
		// newValue is cast to Boolean, so this listener suits only a two-state preference. Either
		// way, the stored value equals the new switch state.
		if(!isOn)
		{
			AppPreferenceActivity.prefs.prefsEditor.putBoolean("lowBatteryAlarm", false);
		}
		else
		{
			AppPreferenceActivity.prefs.prefsEditor.putBoolean("lowBatteryAlarm", true);
		}
		AppPreferenceActivity.prefs.prefsEditor.commit();
		// Returning true lets the preference keep the new value too.
		return true;
	}
}
