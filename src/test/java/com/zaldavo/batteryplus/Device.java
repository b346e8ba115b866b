/*
 * Gives the tests control of the device and framework. battery posts a sticky battery broadcast,
 * and launch starts Main with AsyncTasks run inline and every media source playable. runService
 * and nextActivity pull the app's queued start requests, while stopAll, overlays and player let
 * tests reset and inspect the alarms. Each built service controller is kept until stopAll destroys
 * it.
 */
package com.zaldavo.batteryplus;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's part in the tests: the battery it reports, its media, and starting the app and its
 * services as Android does.
 */
class Device {

	private static final List<ServiceController<?>> services = new ArrayList<ServiceController<?>>();

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** plugged: 0 on battery, else a BatteryManager.BATTERY_PLUGGED_* type. */
	static void battery(int level, int plugged) {
		// Unplugged is discharging, and plugged at 100 is full, otherwise charging; battery(100,
		// AC) gives full, which BatterySaver's full check also accepts.
		int status = plugged == 0 ? BatteryManager.BATTERY_STATUS_DISCHARGING
				: level == 100 ? BatteryManager.BATTERY_STATUS_FULL : BatteryManager.BATTERY_STATUS_CHARGING;
		// Sticky, so BatterySaver's registerReceiver(null, ...) and ShowPercentage's registration
		// both receive this intent later.
		app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status)
				.putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
				.putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
				.putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion").putExtra(BatteryManager.EXTRA_TEMPERATURE, 281)
				.putExtra(BatteryManager.EXTRA_VOLTAGE, 3900));
	}

	/** Starts Main from the launcher, with background tasks run at once and media that plays. */
	static Main launch() {
		// AsyncTasks such as BatteryStatusTask run on the calling thread when executed.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Every source reports 1000 ms and no preparation delay, so prepare succeeds except for
		// sources given an exception.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		Main main = Robolectric.buildActivity(Main.class, launcher).setup().get();
		idle();
		return main;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the next service of this type that the app asked to start. */
	static <T extends Service> T runService(Class<T> type) {
		Intent intent;
		do {
			// Intents for other services are consumed and skipped; running out fails the test with
			// the type's name.
			intent = shadowOf(app()).getNextStartedService();
			assertNotNull(type.getSimpleName() + " was not started", intent);
		} while (!intent.getComponent().getClassName().equals(type.getName()));
		// create() runs onCreate, then startCommand(0, 1) runs onStartCommand on the app's intent
		// with flags 0 and start id 1.
		ServiceController<T> service = Robolectric.buildService(type, intent).create().startCommand(0, 1);
		services.add(service);
		idle();
		return service.get();
	}

	/** The next activity of this type that the app asked to start. */
	static Intent nextActivity(Class<?> type) {
		Intent intent;
		do {
			intent = shadowOf(app()).getNextStartedActivity();
			assertNotNull(type.getSimpleName() + " was not started", intent);
		} while (intent.getComponent() == null || !intent.getComponent().getClassName().equals(type.getName()));
		return intent;
	}

	/** Stops what a test left ringing: the alarms keep their state in static fields. */
	static void stopAll() {
		// The static stops come first, since they clear the fields the services share; then every
		// controller is destroyed.
		Media.stopAlarm();
		LowBatteryAlarmService.stopAlarm();
		ThiefAlarmService.stopAlarm();
		for (ServiceController<?> service : services) {
			service.destroy();
		}
		services.clear();
	}

	/** The floating windows shown over other apps. */
	static List<View> overlays() {
		List<View> overlays = new ArrayList<View>();
		for (View view : ((ShadowWindowManagerImpl) shadowOf(app().getSystemService(WindowManager.class))).getViews()) {
			if (view instanceof FullBatteryOverlay || view instanceof LowBatteryOverlay) {
				overlays.add(view);
			}
		}
		return overlays;
	}

	/** The player an alarm service keeps in its private static field. */
	static MediaPlayer player(Class<?> service) throws Exception {
		Field field = service.getDeclaredField("player");
		field.setAccessible(true);
		// The receiver is null because the field is static; the class must declare a field named
		// exactly player.
		return (MediaPlayer) field.get(null);
	}
}
