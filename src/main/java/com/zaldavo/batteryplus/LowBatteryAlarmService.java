/*
 * Runs the low-battery alarm as a started service. Each start posts a fixed notification and,
 * unless a player already exists, wakes and unlocks the screen, shows the overlay on the main
 * thread and loops the chosen sound. The player, overlay, locks, notification manager and running
 * instance are kept in static fields, so the static stopAlarm can undo all of them from another
 * class without a reference to the service. onCreate sets instance and onStartCommand sets
 * settings, and stopAlarm does nothing until instance is set.
 */
package com.zaldavo.batteryplus;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.IOException;

public class LowBatteryAlarmService extends Service {

	/**
	 * Assigned in onStartCommand; stopAlarm writes through it, so it relies on a start having
	 * happened.
	 */
	private static AppHelper settings;

	/**
	 * Holds startPlayback's result; true makes later starts skip playback, and stopPlayer clears
	 * it.
	 */
	public static boolean isAlarmActive = false;

	private static MediaPlayer player = null;

	/**
	 * Created on the main thread by LowBatteryOverlayCreator, which startPlayback posts; stopAlarm
	 * detaches it and drops the reference.
	 */
	public static LowBatteryOverlay overlayHelper;

	static NotificationManager notificationManager;

	static KeyguardManager keyguardManager;
	static KeyguardManager.KeyguardLock keyguardLock;
	static PowerManager.WakeLock wakeLock;

	private String soundAsset = "mp3/low.mp3";

	static Context appContext;

	/**
	 * Set in onCreate and cleared by stopAlarm; while it is null, stopAlarm leaves preferences,
	 * locks and notifications untouched.
	 */
	static LowBatteryAlarmService instance;

	/**
	 * Releases the player and clears the active flag; with no player it changes nothing, and it
	 * returns true in both cases.
	 */
	public static boolean stopPlayer() {
		if (player != null) {
			player.release();
			player = null;
			isAlarmActive = false;
		}
		return true;
	}

	public static void stopAlarm() {
		if (instance != null) {

			// lowBatteryAlarm is saved as false before the teardown.
			settings.prefsEditor.putBoolean("lowBatteryAlarm", false);
			settings.prefsEditor.commit();

			if (overlayHelper != null) {
				overlayHelper.detachFromWindow();
				overlayHelper = null;
			}
			stopPlayer();

			if (notificationManager != null) {
				// cancelAll removes every notification this app posted through the manager, not
				// only id 10.
				notificationManager.cancelAll();
			}

			if (keyguardLock != null) {
				keyguardLock.reenableKeyguard();
				keyguardLock = null;
			}
			if (wakeLock != null) {
				wakeLock.release();
				wakeLock = null;
			}

			// stopSelf ends the started service, and instance is then cleared so a second
			// stopAlarm call does nothing.
			instance.stopSelf();
			instance = null;

		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * Returns false if the sound cannot be prepared. It returns true if the alarm is already marked
	 * active, a player already exists or playback started.
	 */
	@SuppressLint("NewApi")
	private boolean startPlayback() {

		if (isAlarmActive)
			return true;

		if (player != null) {

			return true;
		} else {
			// The player is assigned before any step that can throw, so the catch block's
			// stopPlayer can release it.
			player = new MediaPlayer();
			try {

				keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
				// The keyguard is only disabled while it is showing; otherwise keyguardLock stays
				// null, which the null checks during teardown rely on.
				if (keyguardManager.inKeyguardRestrictedInputMode()) {
					keyguardLock = keyguardManager.newKeyguardLock("name");
					keyguardLock.disableKeyguard();
				}

				wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
						PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
								| PowerManager.ON_AFTER_RELEASE, "INFO");
				// These flags turn the screen on at acquire and keep it fully on. ON_AFTER_RELEASE
				// keeps it lit a little longer after release.
				wakeLock.acquire();

				// Despite its name, custom being true selects the bundled asset; only false with a
				// non-empty lowBatteryAlarmSound plays that URI.
				boolean custom = settings.prefs.getBoolean("defaultLowBatteryAlarmSound", true);
				String customSound = settings.prefs.getString("lowBatteryAlarmSound", "");
				int seekBarPosition = settings.prefs.getInt("seekBar", 100);

				// Maps the 0..100 seek bar to a volume on a log curve. Position 0 gives 1 - 1 = 0,
				// position 90 gives 1 - log(10)/log(100) = 0.5, and positions 99 and 100 give 1 - 0 = 1.
				double attenuation = Math.log(Math.max(1, 100 - seekBarPosition)) / Math.log(100);
				float volume = (float) (1 - attenuation);

				if (overlayHelper == null) {
					// Posting to the main looper defers creating the overlay to a later pass of
					// the main thread's message loop.
					Handler uiHandler = new Handler(Looper.getMainLooper());
					uiHandler.post(new LowBatteryOverlayCreator(this));
				}

				Uri media = null;
				AssetFileDescriptor descriptor = null;

				if (custom) {
					descriptor = getAssets().openFd(soundAsset);
				} else {
					if (customSound.equalsIgnoreCase("")) {
						descriptor = getAssets().openFd(soundAsset);
					} else {
						media = Uri.parse(customSound);
					}
				}

				// An asset is read by file descriptor, start offset and length, because assets are
				// packed inside the application package.
				if (media == null) {
					player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
							descriptor.getLength());
					descriptor.close();
				} else {
					player.setDataSource(this, media);
				}

				player.prepare();
				player.setVolume(volume, volume);
				// Looping is always on here, so the sound plays until stopAlarm or stopPlayer
				// releases it.
				player.setLooping(true);
				player.start();
			} catch (IOException e) {
				Log.e("SmartBattery", "prepare() failed");
				// The keyguard lock and wake lock taken above are undone, so a failed start leaves
				// the screen and keyguard as they were.
				stopPlayer();
				if (keyguardLock != null) {
					keyguardLock.reenableKeyguard();
					keyguardLock = null;
				}
				wakeLock.release();
				wakeLock = null;
				return false;
			}
		}
		return true;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		appContext = getBaseContext();
	}

	@Override
	public void onDestroy() {

		super.onDestroy();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		settings = new AppHelper(this);

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, Main.class),
				PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setContentTitle("Smart Low Battery Alarm")
				.setSmallIcon(R.drawable.ic_launcher).setContentText("Battery is low, please recharge your phone")
				.setContentIntent(contentIntent).setAutoCancel(true);

		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 10 is posted on every start, before playback is tried, so it shows even
		// when the sound fails to prepare.
		notificationManager.notify(10, mBuilder.build());

		// False means the sound could not be prepared, which lets the next start try again.
		isAlarmActive = startPlayback();

		// START_STICKY asks the system to restart the service after it is killed. onStartCommand
		// never reads the intent, so a restart with no intent behaves like any other start.
		return START_STICKY;
	}

}
