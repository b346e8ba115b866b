/*
 * Builds the settings screen from the preferences resource and attaches one listener for each key
 * that needs an immediate action; each listener receives this activity, and the static prefs field
 * is set before any listener is attached.
 */
package com.zaldavo.batteryplus;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen, from res/xml/preferences.xml, with the listeners that act on a change.
 */
public class AppPreferenceActivity extends PreferenceActivity {

	static AppHelper prefs;

	Context baseContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		prefs = new AppHelper(this);
		baseContext = getBaseContext();

		// Each key must match one in the resource, since findPreference returns null for an
		// unknown key and the chained call would then throw.
		findPreference("autoThiefAlarm").setOnPreferenceChangeListener(new ThiefAlarmChangeListener(this));
		findPreference("lowBatteryAlarmEnable").setOnPreferenceChangeListener(new LowBatteryAlarmChangeListener(this));
		findPreference("showPercentage").setOnPreferenceChangeListener(new ShowPercentageChangeListener(this));
		findPreference("notificationStyle").setOnPreferenceChangeListener(new StartShowPercentageChangeListener(this));
		findPreference("addRemoveNumber").setOnPreferenceClickListener(new AddRemoveNumberClickListener(this));
		findPreference("about").setOnPreferenceClickListener(new OpenMainClickListener(this));
	}
}
