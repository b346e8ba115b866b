/*
 * Runs the Screen test under JUnit with the battery given on the command line, prints every
 * failure's trace, and exits with 0 on success or 1 otherwise. Screen.show parses the property,
 * sets the simulated battery, launches Main, and walks its decor view depth-first, printing each
 * non-empty text.
 */
package com.zaldavo.batteryplus;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Starts the app under Robolectric for the battery given as LEVEL [ac|usb|wireless] (no plug: on
 * battery) and prints each text its screen then shows.
 */
public class Start {
	public static void main(String[] args) {
		// Robolectric loads the test class again in its own class loader: the battery goes by a property.
		System.setProperty("battery", args.length == 0 ? "45" : String.join(" ", args));
		Result result = JUnitCore.runClasses(Screen.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Screen {
		@Test
		public void show() {
			String[] battery = System.getProperty("battery").split(" ");
			// The BatteryManager.BATTERY_PLUGGED_* values: 1 AC, 2 USB, 4 wireless.
			int plugged = battery.length < 2 ? 0 : Arrays.asList("", "ac", "usb", "", "wireless").indexOf(battery[1]);
			Device.battery(Integer.parseInt(battery[0]), plugged);
			print(Device.launch().getWindow().getDecorView());
		}

		private static void print(View view) {
			// A view that is hidden, or has no visible part on screen, is skipped along with all
			// its children.
			if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
				return;
			}
			if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				System.out.println(((TextView) view).getText());
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					print(((ViewGroup) view).getChildAt(i));
				}
			}
		}
	}
}
