/*
 * Shows the about dialog from the settings screen when the linked preference is clicked.
 */
package com.zaldavo.batteryplus;

import android.preference.Preference;

class OpenMainClickListener implements Preference.OnPreferenceClickListener {
	final AppPreferenceActivity activity;
	
	OpenMainClickListener(AppPreferenceActivity act) {
		activity=act;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		Main.showAboutDialog(activity);
		// Returns false, reporting the click as not handled, so the preference's default click
		// handling can still run.
		return false;
	}
}
