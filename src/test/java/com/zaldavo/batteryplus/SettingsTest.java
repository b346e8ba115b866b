/*
 * Robolectric tests for the settings screen and what its preferences control: the ShowPercentage
 * notification, boot handling, the thief and low-battery alarms, the number list and the guide.
 * openSettings clicks Main's settings button and builds AppPreferenceActivity from the intent Main
 * started. click finds a preference row by key and clicks it, and percentage reads the title of
 * ShowPercentage's last foreground notification. Preferences and service instances are shared
 * through AppHelper and static fields, so tearDown calls Device's stopAll after each test.
 */
package com.zaldavo.batteryplus;

import static com.zaldavo.batteryplus.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@After
	public void tearDown() {
		stopAll();
	}

	/**
	 * Robolectric only records the started intent, so the activity is built and set up here from
	 * that intent; a button click is needed before each call.
	 */
	private static AppPreferenceActivity openSettings(Main main) {
		main.findViewById(R.id.btn_settings).performClick();
		return Robolectric.buildActivity(AppPreferenceActivity.class, nextActivity(AppPreferenceActivity.class)).setup().get();
	}

	/**
	 * Searches the preference list adapter by key; a key not on the screen fails with an
	 * AssertionError naming it.
	 */
	private static int position(PreferenceActivity settings, String key) {
		ListAdapter items = settings.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			// Rows without a key give null from getKey, which equals never matches.
			if (key.equals(((Preference) items.getItem(i)).getKey())) {
				return i;
			}
		}
		throw new AssertionError(key);
	}

	private static void click(PreferenceActivity settings, String key) {
		// performItemClick goes through the list's item click handling, so the preference reacts
		// as if tapped; idle() then runs posted work.
		shadowOf(settings.getListView()).performItemClick(position(settings, key));
		idle();
	}

	private static String percentage(ShowPercentage service) {
		return shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE);
	}

	@Test
	public void percentageFollowsTheBatteryAndTheSettings() {
		battery(45, 0);
		Main main = launch();
		ShowPercentage service = runService(ShowPercentage.class);
		assertEquals("Battery 45%", percentage(service));
		// Only battery() and idle() come between these two checks: the running service picks up
		// the change without an explicit refresh.
		battery(50, 0);
		idle();
		assertEquals("Battery 50%", percentage(service));

		AppPreferenceActivity settings = openSettings(main);
		// The first click turns showPercentage off, clearing the service instance and stopping its
		// foreground notification. The second click starts a fresh service showing the current
		// 50%.
		click(settings, "showPercentage");
		assertNull(ShowPercentage.instance);
		assertTrue(shadowOf(service).isForegroundStopped());
		click(settings, "showPercentage");
		assertEquals("Battery 50%", percentage(runService(ShowPercentage.class)));

		click(settings, "notificationStyle");
		// Item 1 of the style dialog stores "enableNotificationBarIcon", and the percentage
		// service keeps running.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		assertEquals("enableNotificationBarIcon", new AppHelper(app()).prefs.getString("notificationStyle", ""));
		assertNotNull(runService(ShowPercentage.class));
	}

	@Test
	public void bootStartsPercentageOnlyWhenAllowedAndTheKeepAlive() {
		battery(45, 0);
		// With showPercentage off, boot starts no service but still schedules an alarm; with it
		// on, boot starts ShowPercentage.
		new AppHelper(app()).prefsEditor.putBoolean("showPercentage", false).commit();
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertNull(shadowOf(app()).getNextStartedService());
		assertNotNull(shadowOf(app().getSystemService(AlarmManager.class)).peekNextScheduledAlarm());

		new AppHelper(app()).prefsEditor.putBoolean("showPercentage", true).commit();
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertEquals("Battery 45%", percentage(runService(ShowPercentage.class)));
	}

	@Test
	public void settingsOpenFromMenuAndButtonAndTheirListenersWork() {
		battery(45, 0);
		Main main = launch();
		shadowOf(main).clickMenuItem(R.id.action_settings);
		// The menu item also starts AppPreferenceActivity; openSettings below reaches it again
		// through the button.
		assertNotNull(nextActivity(AppPreferenceActivity.class));
		AppPreferenceActivity settings = openSettings(main);
		AppHelper prefs = new AppHelper(app());

		// autoThiefAlarm starts off, so one click sets thiefAlarm. The service is then started by
		// hand so the second click can be seen stopping it.
		click(settings, "autoThiefAlarm");
		assertTrue(prefs.prefs.getBoolean("thiefAlarm", false));
		app().startService(new Intent(app(), ThiefAlarmService.class));
		runService(ThiefAlarmService.class);
		click(settings, "autoThiefAlarm");
		assertFalse(prefs.prefs.getBoolean("thiefAlarm", true));
		assertNull(ThiefAlarmService.instance);

		// lowBatteryAlarm is on from the first-run defaults, so one click turns it off.
		click(settings, "lowBatteryAlarmEnable");
		assertFalse(prefs.prefs.getBoolean("lowBatteryAlarm", true));

		click(settings, "about");
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Battery Plus(1.0)"));

		ListView list = settings.getListView();
		for (String key : Arrays.asList("notificationStyle", "fullBatteryAlarmSound", "lowBatteryAlarmSound")) {
			// getView with a null convertView builds a fresh row, whose icon view must hold a
			// drawable for each of these keys.
			View item = list.getAdapter().getView(position(settings, key), null, list);
			assertNotNull(key, ((ImageView) item.findViewById(R.id.icon)).getDrawable());
		}
	}

	@Test
	public void numbersAreAddedListedAndRemoved() {
		battery(45, 0);
		click(openSettings(launch()), "addRemoveNumber");
		AddRemoveNumber numbers = Robolectric.buildActivity(AddRemoveNumber.class, nextActivity(AddRemoveNumber.class)).setup().get();
		EditText field = (EditText) numbers.findViewById(R.id.number);
		// The add button is reached as the second child of the field's parent.
		View add = ((ViewGroup) field.getParent()).getChildAt(1);
		ListView list = (ListView) numbers.findViewById(R.id.numberList);

		// An empty field is refused with a toast; two numbers are then added, and both show in the
		// list and in storage.
		add.performClick();
		assertEquals("Please enter a number", ShadowToast.getTextOfLatestToast());
		field.setText("5550101");
		add.performClick();
		field.setText("5550102");
		add.performClick();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(2, new AppHelper(app()).getPhoneNumbers().size());

		// Clicking a row removes it; the one left on screen must be the only stored number.
		shadowOf(list).performItemClick(0);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(Arrays.asList(list.getAdapter().getItem(0)), new AppHelper(app()).getPhoneNumbers());
	}

	@Test
	public void guideOpensFromItsButton() {
		battery(45, 0);
		Main main = launch();
		main.findViewById(R.id.btn_guide).performClick();
		Guide guide = Robolectric.buildActivity(Guide.class, nextActivity(Guide.class)).setup().get();
		// The guide text is the first child of the first view inside the content frame.
		ViewGroup scroll = (ViewGroup) ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(guide.getString(R.string.guide_text), ((TextView) scroll.getChildAt(0)).getText().toString());
	}
}
