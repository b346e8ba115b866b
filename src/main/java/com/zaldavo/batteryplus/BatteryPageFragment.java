/*
 * Picks its layout from the position stored in its arguments; the battery page publishes its
 * buttons into Main's static fields, sets them from saved settings and alarm state, and starts a
 * BatteryStatusTask to fill the page.
 */
package com.zaldavo.batteryplus;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ToggleButton;

/**
 * One page of Main's pager: page 0 is the battery screen, page 1 the RAM screen.
 */
public class BatteryPageFragment extends Fragment {

	/**
	 * The position goes in the arguments, not a field, because Android recreates fragments through
	 * the no-argument constructor and restores only the arguments.
	 */
	static BatteryPageFragment newInstance(int position) {
		BatteryPageFragment fragment = new BatteryPageFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only 1 gives the RAM page; any other position, including 0, gives the battery page.
		if (getArguments().getInt("position") == 1) {
			return inflater.inflate(R.layout.ram_page, container, false);
		}
		View rootView = inflater.inflate(R.layout.battery_page, container, false);
		Main.stopButton = (Button) rootView.findViewById(R.id.stopBtn);
		Main.batteryToggle = (ToggleButton) rootView.findViewById(R.id.toggleBatteryAlarm);
		Main.thiefToggle = (ToggleButton) rootView.findViewById(R.id.toggleThiefAlarm);

		Main.batteryToggle.setChecked(Main.settings.prefs.getBoolean("batteryAlarm", true));
		Main.thiefToggle.setChecked(Main.settings.prefs.getBoolean("thiefAlarm", false));
		Main.stopButton.setVisibility(Media.isPlaying ? View.VISIBLE : View.GONE);

		Main.setBatteryFonts(rootView);
		new BatteryStatusTask(getActivity(), rootView).execute();
		return rootView;
	}
}
