/*
 * Robolectric tests that drive the alarms end to end. Each test sets the battery's sticky
 * broadcast, launches Main, runs the requested BatterySaver, and calls readBatteryState by hand
 * instead of waiting for the loop. It then runs whichever alarm service that reading asked for and
 * checks shadows of the player, notifications, windows, toasts and SMS.
 */
package com.zaldavo.batteryplus;

import static com.zaldavo.batteryplus.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

	private static final int AC = BatteryManager.BATTERY_PLUGGED_AC;

	@After
	public void tearDown() {
		// Runs after every test, even a failing one, so the next test starts with no alarm playing
		// and no service left alive.
		stopAll();
	}

	private static AppHelper settings() {
		// A fresh helper over the same default preferences, so reads see what the app committed
		// and the test's commits reach the app.
		return new AppHelper(app());
	}

	private static void touch(View view) {
		// One ACTION_DOWN at 0,0 with no move or up after it; the overlays must react to the down
		// alone.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	private static void assertNothingStarted() {
		// Callers clear or drain the started-service queue first, so null here means the last step
		// asked for no service.
		assertNull(shadowOf(app()).getNextStartedService());
	}

	/** A chosen sound that the player cannot open, as one deleted since. */
	private static String missingSound() {
		Uri sound = Uri.parse("content://media/internal/audio/media/9");
		// ShadowMediaPlayer throws this exception when a player is handed exactly this source, and
		// the alarms must survive it.
		ShadowMediaPlayer.addException(DataSource.toDataSource(app(), sound), new IOException("gone"));
		return sound.toString();
	}

	/** The player is gone and the screen may sleep again, so the next start tries anew. */
	private static void assertNothingHeld(Class<?> alarm) throws Exception {
		assertNull(player(alarm));
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	/** Main launched on a full battery on AC, and the alarm that the monitor then starts. */
	private static BatterySaver fullBatteryAlarm() {
		battery(100, AC);
		launch();
		BatterySaver saver = runService(BatterySaver.class);
		// Reading by hand replaces the loop's timing; runService has already consumed the queue up
		// to BatterySaver, so the next queued start is the alarm's.
		saver.readBatteryState();
		runService(Media.class);
		return saver;
	}

	@Test
	public void fullBatteryRingsWithOverlayAndTouchStopsIt() throws Exception {
		BatterySaver saver = fullBatteryAlarm();
		Main main = Main.instance;

		assertTrue(Media.isPlaying);
		assertTrue(player(Media.class).isPlaying());
		assertNull(shadowOf(player(Media.class)).getSourceUri());
		assertTrue(player(Media.class).isLooping());
		assertEquals(View.VISIBLE, main.findViewById(R.id.stopBtn).getVisibility());
		assertTrue(overlays().get(0) instanceof FullBatteryOverlay);

		touch(overlays().get(0));
		assertFalse(Media.isPlaying);
		assertTrue(overlays().isEmpty());
		// Touching the overlay also turns batteryAlarm off, which is why the reading below starts
		// nothing.
		assertFalse(settings().prefs.getBoolean("batteryAlarm", true));
		assertEquals(View.GONE, main.findViewById(R.id.stopBtn).getVisibility());
		shadowOf(app()).clearStartedServices();
		saver.readBatteryState();
		assertNothingStarted();
	}

	@Test
	public void fullBatteryAlarmFollowsItsSettings() throws Exception {
		battery(100, AC);
		launch();
		BatterySaver saver = runService(BatterySaver.class);
		// A task whose top activity belongs to another app, as if the user had left this one.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName("com.other", "com.other.Home");
		shadowOf(app().getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
		// Drains the activities queued by the launch, so the next one read belongs to the alarm.
		while (shadowOf(app()).getNextStartedActivity() != null) {
		}

		// The asserts below expect Main to open instead of an overlay, the chosen sound to play
		// once, and the phone to vibrate.
		settings().prefsEditor.putBoolean("backgroundEnable", false).putBoolean("defaultBatteryAlarmSound", false)
				.putString("fullBatteryAlarmSound", "content://media/internal/audio/media/7")
				.putBoolean("repeating", false).putBoolean("vibration", true).commit();
		saver.readBatteryState();
		runService(Media.class);
		assertEquals(Main.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(overlays().isEmpty());
		assertEquals(Uri.parse("content://media/internal/audio/media/7"), shadowOf(player(Media.class)).getSourceUri());
		assertFalse(player(Media.class).isLooping());
		assertTrue(shadowOf(app().getSystemService(Vibrator.class)).isVibrating());
		// Stops this ring so the next reading can start a new one; BatterySaver starts Media only
		// while none is playing.
		Media.stopAlarm();

		shadowOf(app().getSystemService(ActivityManager.class)).setTasks(Collections.emptyList());
		// With a sound that fails to open, Main is still opened, and the alarm must leave no
		// player or wake lock behind.
		settings().prefsEditor.putString("fullBatteryAlarmSound", missingSound()).commit();
		saver.readBatteryState();
		runService(Media.class);
		nextActivity(Main.class);
		assertNothingHeld(Media.class);

		// With this notification style the alarm posts notification 8 instead of opening Main.
		settings().prefsEditor.putString("notificationStyle", "enableNotificationBarIcon")
				.putString("fullBatteryAlarmSound", "content://media/internal/audio/media/7").commit();
		saver.readBatteryState();
		runService(Media.class);
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertNotNull(shadowOf(app().getSystemService(NotificationManager.class)).getNotification(8));
		assertTrue(player(Media.class).isPlaying());
	}

	@Test
	public void stopButtonAndBatteryToggleStopTheAlarm() throws Exception {
		BatterySaver saver = fullBatteryAlarm();
		Main main = Main.instance;
		main.findViewById(R.id.stopBtn).performClick();
		assertFalse(Media.isPlaying);
		assertNull(player(Media.class));
		assertTrue(overlays().isEmpty());
		assertEquals(View.GONE, main.findViewById(R.id.stopBtn).getVisibility());
		assertFalse(Main.batteryToggle.isChecked());

		// Clicking the toggle back on re-enables batteryAlarm, so the still-full battery rings
		// again; clicking it off stops that ring.
		Main.batteryToggle.performClick();
		assertTrue(settings().prefs.getBoolean("batteryAlarm", false));
		saver.readBatteryState();
		runService(Media.class);
		assertTrue(Media.isPlaying);
		Main.batteryToggle.performClick();
		assertFalse(Media.isPlaying);
		assertTrue(overlays().isEmpty());
		saver.readBatteryState();
		assertNothingStarted();
	}

	@Test
	public void lowBatteryRingsUntilTheOverlayIsTouched() throws Exception {
		// 15% on battery: 1500 <= 2000 passes BatterySaver's low check.
		battery(15, 0);
		launch();
		BatterySaver saver = runService(BatterySaver.class);
		saver.readBatteryState();
		runService(LowBatteryAlarmService.class);

		assertTrue(LowBatteryAlarmService.isAlarmActive);
		assertNotNull(shadowOf(app().getSystemService(NotificationManager.class)).getNotification(10));
		assertTrue(player(LowBatteryAlarmService.class).isLooping());
		assertTrue(overlays().get(0) instanceof LowBatteryOverlay);

		// After the touch the next reading starts nothing, and only a new launch of Main sets
		// lowBatteryAlarm back to true.
		touch(overlays().get(0));
		assertFalse(LowBatteryAlarmService.isAlarmActive);
		assertNull(player(LowBatteryAlarmService.class));
		assertTrue(overlays().isEmpty());
		saver.readBatteryState();
		assertNothingStarted();

		launch();
		assertTrue(settings().prefs.getBoolean("lowBatteryAlarm", false));

		settings().prefsEditor.putBoolean("defaultLowBatteryAlarmSound", false)
				.putString("lowBatteryAlarmSound", missingSound()).commit();
		saver.readBatteryState();
		runService(LowBatteryAlarmService.class);
		// A failing chosen sound must leave no player or wake lock; switching back to the default
		// sound rings again.
		assertNothingHeld(LowBatteryAlarmService.class);
		settings().prefsEditor.putBoolean("defaultLowBatteryAlarmSound", true).commit();
		saver.readBatteryState();
		runService(LowBatteryAlarmService.class);
		assertTrue(player(LowBatteryAlarmService.class).isPlaying());
	}

	private static void waitForToasts(int count) throws InterruptedException {
		// SmsSender toasts from its own thread through the main looper, so this polls up to 50
		// times at 100 ms, idling the main looper between checks.
		for (int i = 0; i < 50 && ShadowToast.shownToastCount() < count; i++) {
			Thread.sleep(100);
			idle();
		}
	}

	@Test
	public void thiefAlarmRingsAndTextsWhenTheChargerIsPulled() throws Exception {
		// Stored as a set; SmsSender sorts the numbers, so 5550101 is texted first and 5550102
		// last, which is why the last toast and the last text name 5550102.
		settings().prefsEditor.putStringSet("phoneNumbers", new HashSet<String>(Arrays.asList("5550102", "5550101"))).commit();
		battery(50, AC);
		launch();
		Main.thiefToggle.performClick();
		BatterySaver saver = runService(BatterySaver.class);
		// The first reading, on AC, records the plugged type, and the unplugged second reading is
		// the change that triggers.
		saver.readBatteryState();
		battery(50, 0);
		saver.readBatteryState();
		runService(ThiefAlarmService.class);

		assertTrue(player(ThiefAlarmService.class).isLooping());
		assertNotNull(shadowOf(app().getSystemService(NotificationManager.class)).getNotification(9));
		waitForToasts(2);
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Message send to : 5550102"));
		ShadowSmsManager sms = shadowOf(android.telephony.SmsManager.getDefault());
		assertEquals("5550102", sms.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals(2, ShadowToast.shownToastCount());

		Main.thiefToggle.performClick();
		assertFalse(settings().prefs.getBoolean("thiefAlarm", true));
		assertNull(ThiefAlarmService.instance);
		assertNull(player(ThiefAlarmService.class));
	}

	@Test
	public void thiefAlarmFollowsTheBatteryToggleAndTextsNobodyWithoutNumbers() throws Exception {
		// Cleared so that a text from an earlier test cannot be mistaken for one sent here.
		shadowOf(android.telephony.SmsManager.getDefault()).clearLastSentTextMessageParams();
		settings().prefsEditor.putBoolean("autoThiefAlarm", true).commit();
		battery(50, AC);
		launch();
		// With autoThiefAlarm on, the thief toggle follows the battery toggle off and on, and the
		// saved setting follows with it.
		assertTrue(Main.thiefToggle.isChecked());
		Main.batteryToggle.performClick();
		assertFalse(Main.thiefToggle.isChecked());
		assertFalse(settings().prefs.getBoolean("thiefAlarm", true));
		Main.batteryToggle.performClick();
		assertTrue(settings().prefs.getBoolean("thiefAlarm", false));

		BatterySaver saver = runService(BatterySaver.class);
		saver.readBatteryState();
		battery(50, 0);
		saver.readBatteryState();
		assertNotNull(runService(ThiefAlarmService.class));
		// Gives SmsSender's thread time to run; with no saved numbers it must send nothing.
		Thread.sleep(300);
		idle();
		assertNull(shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams());
	}

	@Test
	public void keepAliveAlarmRestartsTheMonitor() {
		battery(50, 0);
		launch();
		// Clears the services started by the launch, so only the alarm's start can satisfy the
		// assert.
		shadowOf(app()).clearStartedServices();
		AlarmManager alarms = app().getSystemService(AlarmManager.class);
		// Fires the next scheduled alarm, the keep-alive set during launch; its broadcast reaches
		// ActiveReceiver when the looper idles.
		shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
		idle();
		assertEquals(BatterySaver.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
	}
}
