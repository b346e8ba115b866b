/*
 * Opens the AddRemoveNumber screen when the linked preference is clicked, starting it through the
 * settings activity's stored base context.
 */
package com.zaldavo.batteryplus;

import android.content.Intent;
import android.preference.Preference;

class AddRemoveNumberClickListener implements Preference.OnPreferenceClickListener{

	final AppPreferenceActivity activity;
	
	AddRemoveNumberClickListener(AppPreferenceActivity act){
		 activity = act;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		Intent addRemoveNumber = new Intent(activity.baseContext, AddRemoveNumber.class);
		// A context that is not an Activity can start an activity only with the new-task flag, so
		// the flag lets this work whatever baseContext holds.
		addRemoveNumber.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.baseContext.startActivity(addRemoveNumber);
		
		// Returning true reports the click as handled.
		return true;
	}

}
