/*
 * Robolectric tests that drive the Main activity end to end. Each test sets a simulated battery
 * with Device.battery(level, plugged), and sometimes memory or a process list. It then launches
 * Main and checks views, shared preferences, started services, scheduled alarms, dialogs and
 * toasts. Battery changes reach the screen either through BatterySaver.readBatteryState or a
 * "BATTERY_CHANGES" broadcast, each followed by idle() before any view is read. Preferences and
 * static fields such as Main.batteryToggle outlive a single activity, so tearDown calls Device's
 * stopAll after every test.
 */
package com.zaldavo.batteryplus;

import static com.zaldavo.batteryplus.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@After
	public void tearDown() {
		// JUnit runs this after every test, failing ones included.
		stopAll();
	}

	/**
	 * Reads the current text of the view with this id; a missing id or a view that is not a
	 * TextView fails the test with an exception.
	 */
	private static String text(Main main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/**
	 * Gives the drawable resource id that Robolectric recorded for the battery icon's current
	 * image, so it can be compared with R.drawable constants.
	 */
	private static int icon(Main main) {
		return shadowOf(((ImageView) main.findViewById(R.id.batteryIcon)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void launchArmsAlarmsStartsServicesShowsAdAndAsksForOverlay() {
		// The battery is set before launch because Main shows it at launch: the battery page test
		// reads "45%" right after launching.
		battery(45, 0);
		Main main = launch();

		AppHelper settings = new AppHelper(main);
		// An empty preference store counts as a first run: Main switches on batteryAlarm and
		// lowBatteryAlarm, clears firstTime and never writes thiefAlarm.
		assertTrue(settings.prefs.getBoolean("batteryAlarm", false));
		assertFalse(settings.prefs.getBoolean("firstTime", true));
		assertFalse(settings.prefs.contains("thiefAlarm"));
		assertTrue(settings.prefs.getBoolean("lowBatteryAlarm", false));
		assertNotNull(runService(BatterySaver.class));
		assertNotNull(runService(ShowPercentage.class));
		// The next scheduled alarm's PendingIntent must target ActiveReceiver; the class name is
		// read back from its saved intent.
		ShadowAlarmManager alarms = shadowOf(main.getSystemService(android.app.AlarmManager.class));
		assertEquals(ActiveReceiver.class.getName(),
				shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());

		assertEquals(0, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
		assertEquals(View.VISIBLE, main.findViewById(R.id.adView).getVisibility());

		// Main asks for the overlay permission with startActivityForResult; replaying request code
		// 2123 with result code 0 (RESULT_CANCELED) must show the warning toast.
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
		shadowOf(main).callOnActivityResult(2123, 0, null);
		assertEquals("Some feature might not work", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void launchFollowsTheSettings() {
		// With firstTime already false, Main takes every switch from these values instead of the
		// first-run defaults.
		new AppHelper(app()).prefsEditor.putBoolean("firstTime", false).putBoolean("appAlarmEnable", false)
				.putBoolean("batteryAlarm", false).putBoolean("autoThiefAlarm", true)
				.putBoolean("lowBatteryAlarmEnable", false).putBoolean("showPercentage", false).commit();
		battery(45, 0);
		Main main = launch();

		AppHelper settings = new AppHelper(main);
		assertFalse(settings.prefs.getBoolean("batteryAlarm", true));
		assertFalse(settings.prefs.contains("thiefAlarm"));
		assertFalse(settings.prefs.getBoolean("lowBatteryAlarm", true));
		assertFalse(Main.batteryToggle.isChecked());
		// getNextStartedService removes each intent it returns, so the null that follows proves
		// BatterySaver was the only service started; ShowPercentage stays off because
		// showPercentage is false.
		assertEquals(BatterySaver.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		assertNull(shadowOf(app()).getNextStartedService());

		// Relaunching with appAlarmEnable on sets batteryAlarm, and thiefAlarm too, since
		// autoThiefAlarm is still true from the first commit.
		settings.prefsEditor.putBoolean("appAlarmEnable", true).commit();
		launch();
		assertTrue(settings.prefs.getBoolean("batteryAlarm", false));
		assertTrue(settings.prefs.getBoolean("thiefAlarm", false));
	}

	@Test
	public void batteryPageShowsTheBatteryAndRefreshesOnChange() {
		battery(45, 0);
		Main main = launch();
		assertEquals("45%", text(main, R.id.batteryLevel));
		assertEquals("Discharging", text(main, R.id.batteryCharging));
		assertEquals(View.GONE, main.findViewById(R.id.rowPluggedType).getVisibility());
		assertEquals("Good", text(main, R.id.batteryHealth));
		assertEquals("Li-ion", text(main, R.id.batteryTechnology));
		assertEquals("281", text(main, R.id.batteryTemprature));
		assertEquals("3900", text(main, R.id.batteryVoltage));
		// Level 45 while discharging gives the 060 image. Together with the cases below, the
		// expected images match rounding the level up to a multiple of 20: 70 charging gives 080,
		// 50 gives 060.
		assertEquals(R.drawable.battery_discharging_060, icon(main));

		battery(70, BatteryManager.BATTERY_PLUGGED_AC);
		// The refresh here goes through the running BatterySaver rather than a broadcast.
		runService(BatterySaver.class).readBatteryState();
		idle();
		assertEquals("70%", text(main, R.id.batteryLevel));
		assertEquals("Charging", text(main, R.id.batteryCharging));
		// The plugged-type row is hidden while discharging and shown once a plug type is set.
		assertEquals(View.VISIBLE, main.findViewById(R.id.rowPluggedType).getVisibility());
		assertEquals("AC", text(main, R.id.batteryPluggedType));
		assertEquals(R.drawable.battery_charging_080, icon(main));
	}

	@Test
	public void batteryIconFollowsLevelAndCharging() {
		battery(45, 0);
		Main main = launch();
		int[][] cases = { { 0, 0, R.drawable.battery_discharging_000 }, { 20, 0, R.drawable.battery_discharging_020 },
				{ 80, 0, R.drawable.battery_discharging_080 }, { 100, 0, R.drawable.battery_discharging_100 },
				{ 20, BatteryManager.BATTERY_PLUGGED_USB, R.drawable.battery_charging_020 },
				{ 50, BatteryManager.BATTERY_PLUGGED_WIRELESS, R.drawable.battery_charging_060 } };
		for (int[] c : cases) {
			battery(c[0], c[1]);
			// The custom BATTERY_CHANGES broadcast makes Main reread the simulated battery set
			// just above.
			main.sendBroadcast(new Intent("BATTERY_CHANGES"));
			idle();
			// The message names the level so a failing case can be told apart.
			assertEquals("level " + c[0], c[2], icon(main));
		}
		// After the loop the last case, 50% on wireless, is the one on screen.
		assertEquals("Wireless", text(main, R.id.batteryPluggedType));
	}

	private static void memory(Context context, long totalMb, long freeMb) {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		// Megabytes become bytes by multiplying by 1048576 (1024 × 1024) in long arithmetic, so
		// 2000 MB is 2,097,152,000 bytes.
		info.totalMem = totalMb * 1048576;
		info.availMem = freeMb * 1048576;
		shadowOf(context.getSystemService(ActivityManager.class)).setMemoryInfo(info);
	}

	@Test
	public void ramPageShowsMemoryAfterSwipeAndRefreshes() {
		battery(45, 0);
		Main main = launch();
		// Memory is set before the swipe to page 1, where the RAM figures are read.
		memory(main, 2000, 500);
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
		idle();
		assertEquals("2000.0 MB", text(main, R.id.total_memory));
		// 2000 MB total with 500 free gives 1500 used and 1500 / 2000 = 75% in use; total and free
		// keep one decimal while used does not.
		assertEquals("1500 MB", text(main, R.id.used_memory));
		assertEquals("500.0 MB", text(main, R.id.free_memory));
		assertEquals("Ram in use : 75%", text(main, R.id.ram_status));
		assertEquals(R.drawable.image2, shadowOf(((ImageView) main.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId());

		RoundProgress ring = (RoundProgress) main.findViewById(R.id.red_progress_bar);
		Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		ring.draw(canvas);
		// The second arc the ring draws (index 1) sweeps 75% of 360 degrees, which is 270.
		assertEquals(270f, shadowOf(canvas).getDrawnArc(1).sweepAngle, 0.01);

		memory(main, 2000, 1000);
		// The same BatterySaver refresh that updates the battery page also updates the RAM
		// figures: 1000 free of 2000 is 50%.
		runService(BatterySaver.class).readBatteryState();
		idle();
		assertEquals("Ram in use : 50%", text(main, R.id.ram_status));
	}

	@Test
	public void boostKillsBackgroundAppsAndRefreshes() throws Exception {
		battery(45, 0);
		Main main = launch();
		// The three-argument RunningAppProcessInfo constructor takes process name, pid and package
		// list; one process is this app, the other a foreign package.
		ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo("com.other", 2, new String[] { "com.other" });
		ActivityManager.RunningAppProcessInfo self = new ActivityManager.RunningAppProcessInfo(main.getPackageName(), 1,
				new String[] { main.getPackageName() });
		shadowOf(main.getSystemService(ActivityManager.class)).setProcesses(Arrays.asList(self, other));
		memory(main, 2000, 500);
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
		idle();
		// Free memory is raised before the click, so the refresh after boosting reads 500 used of
		// 2000, or 25%.
		memory(main, 2000, 1500);

		main.findViewById(R.id.btn_boost).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// The boost does not finish within the click. The test therefore polls up to 50 times, 100
		// ms apart (about 5 seconds), running posted work each time until the "Boosted" toast
		// appears.
		for (int i = 0; i < 50 && !ShadowToast.showedToast("Boosted"); i++) {
			Thread.sleep(100);
			idle();
		}
		assertEquals("Boosted", ShadowToast.getTextOfLatestToast());
		assertFalse(progress.isShowing());
		// Robolectric records the last package passed to killBackgroundProcesses, here com.other.
		assertEquals("com.other", shadowOf(main.getSystemService(ActivityManager.class)).getBackgroundPackage());
		assertEquals("Ram in use : 25%", text(main, R.id.ram_status));
	}

	@Test
	public void aboutShowsTheVersionFromMenuAndButton() {
		battery(45, 0);
		Main main = launch();
		shadowOf(main).clickMenuItem(R.id.aboutMe);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		// The message starts with the app name and version.
		assertTrue(shadowOf(about).getMessage().toString().startsWith("Battery Plus(1.0)"));
		about.dismiss();

		main.findViewById(R.id.btn_about).performClick();
		// The button builds a new dialog rather than reshowing the dismissed one.
		assertNotSame(about, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void exitFromMenuAndButtons() {
		battery(45, 0);
		Main main = launch();
		shadowOf(main).clickMenuItem(R.id.exit);
		assertTrue(main.isFinishing());

		// Each exit path gets a fresh launch, since the previous Main is already finishing.
		main = launch();
		main.findViewById(R.id.btn_close).performClick();
		assertTrue(main.isFinishing());

		// The third exit button is on page 1, so the new Main is swiped there and idled before the
		// click.
		main = launch();
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
		idle();
		main.findViewById(R.id.btn_exit).performClick();
		assertTrue(main.isFinishing());
	}
}
