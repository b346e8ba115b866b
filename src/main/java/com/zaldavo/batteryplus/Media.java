/*
 * Runs the full-battery alarm as a started service. Each start reads backgroundEnable and
 * notificationStyle; with background off it may post notification 8 or bring Main to the front,
 * and with it on it shows the overlay. It then wakes and unlocks the screen, may vibrate once and
 * plays the chosen sound, looping according to the repeating preference. As in the low-battery
 * service, the player, overlay, locks and instance are static, so the static stopAlarm, called
 * from Main, can tear them down. It also updates Main's static stop button and toggle.
 */
package com.zaldavo.batteryplus;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Button;

import java.io.IOException;
import java.util.List;

public class Media extends Service {

	private static AppHelper settings;
	/**
	 * Holds startPlayback's result and is cleared by stopPlayer; true makes later starts skip
	 * playback.
	 */
	public static boolean isPlaying = false;

	private static MediaPlayer player = null;

	public static FullBatteryOverlay helper;

	static NotificationManager notificationManager;

	private String soundAsset = "mp3/alarm.mp3";

	static KeyguardManager keyguardManager;
	static KeyguardManager.KeyguardLock keyguardLock;
	static PowerManager.WakeLock wakeLock;

	Context appContext;

	/**
	 * Both keep these defaults until onStartCommand reads the preferences, where backgroundEnable
	 * defaults to true.
	 */
	private boolean backgroundEnabled = false;
	private String notificationStyle = "autoOpenApplication";

	static Media instance;

	/**
	 * The sound source chosen in startPlayback: soundUri for a custom sound, otherwise the asset
	 * descriptor.
	 */
	AssetFileDescriptor assetDescriptor = null;
	Uri soundUri = null;

	public static boolean stopPlayer() {
		if (player != null) {
			player.release();
			player = null;
			isPlaying = false;
		}
		return true;
	}

	/**
	 * Main's views are reset even when no service is running; the rest only runs with a live
	 * instance. Unlike the low-battery version it writes no preference, so callers save
	 * batteryAlarm themselves.
	 */
	public static void stopAlarm() {

		if (Main.stopButton != null) {
			Main.stopButton.setVisibility(Button.GONE);
		}
		if (Main.batteryToggle != null) {
			Main.batteryToggle.setChecked(false);
		}
		if (instance != null) {
			if (helper != null) {
				helper.detachFromWindow();
				helper = null;
			}
			stopPlayer();

			if (notificationManager != null) {
				// cancelAll also removes the low-battery notification if one is posted.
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

			instance.stopSelf();
			instance = null;
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@SuppressLint("NewApi")
	private boolean startPlayback() {
		if (isPlaying)
			return true;

		if (player != null) {
			return true;
		} else {
			player = new MediaPlayer();
			try {

				keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
				if (keyguardManager.inKeyguardRestrictedInputMode()) {
					keyguardLock = keyguardManager.newKeyguardLock("name");
					keyguardLock.disableKeyguard();
				}

				wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
						PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
								| PowerManager.ON_AFTER_RELEASE, "INFO");
				wakeLock.acquire();

				if (!backgroundEnabled) {
					if (notificationStyle.equalsIgnoreCase("autoOpenApplication")) {
						ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
						// Only the top task is fetched. Main is started unless this app is already
						// in front, and NEW_TASK is required when a service starts an activity.
						List<ActivityManager.RunningTaskInfo> taskInfo = manager.getRunningTasks(1);
						ComponentName topActivity = taskInfo.isEmpty() ? null : taskInfo.get(0).topActivity;

						if (topActivity == null || !topActivity.getPackageName().equalsIgnoreCase(AppHelper.packageName)) {
							Intent i = new Intent(this, Main.class);
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(i);
						}

					}
				}

				// The overlay is shown only in background mode, and only once while helper is set.
				if (backgroundEnabled && helper == null) {
					Handler uiHandler = new Handler(Looper.getMainLooper());
					uiHandler.post(new FullBatteryOverlayCreator(this));
				}

				// Vibration timings in milliseconds: wait 0, vibrate 300, pause 200, vibrate 300,
				// pause 500. Repeat index -1 plays the pattern once.
				long pattern[] = { 0, 300, 200, 300, 500 };

				boolean custom = settings.prefs.getBoolean("defaultBatteryAlarmSound", true);
				String customSound = settings.prefs.getString("fullBatteryAlarmSound", "");
				int seekBarPosition = settings.prefs.getInt("seekBar", 100);
				boolean repeat = settings.prefs.getBoolean("repeating", true);

				// Same log volume curve as the low-battery alarm: position 90 gives 0.5, and 99
				// or 100 gives 1.
				double attenuation = Math.log(Math.max(1, 100 - seekBarPosition)) / Math.log(100);
				// For example, position 50 gives 1 - log(50)/log(100), about 1 - 0.85 = 0.15.
				float volume = (float) (1 - attenuation);

				boolean vibrateOnAlarm = settings.prefs.getBoolean("vibration", false);
				if (vibrateOnAlarm) {
					Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
					vibrator.vibrate(pattern, -1);
				}

				// Despite its name, custom being true selects the bundled asset; only false with a
				// non-empty fullBatteryAlarmSound plays that URI.
				if (custom) {
					assetDescriptor = getAssets().openFd(soundAsset);
				} else {
					if (customSound.equalsIgnoreCase("")) {
						assetDescriptor = getAssets().openFd(soundAsset);
					} else {
						soundUri = Uri.parse(customSound);
					}
				}

				if (soundUri == null) {
					player.setDataSource(assetDescriptor.getFileDescriptor(), assetDescriptor.getStartOffset(),
							assetDescriptor.getLength());
					assetDescriptor.close();
				} else {
					player.setDataSource(this, soundUri);
				}

				player.prepare();
				player.setVolume(volume, volume);
				// With repeating false the sound plays once, but the player stays allocated until
				// stopPlayer, so isPlaying remains true.
				player.setLooping(repeat);
				player.start();

				// The stop button is shown only after playback has started, and only if Main has
				// set it.
				if (Main.stopButton != null) {
					Main.stopButton.setVisibility(Button.VISIBLE);
				}

			} catch (IOException e) {
				Log.e("SmartBattery", "prepare() failed");
				// The keyguard lock and wake lock taken above are undone, so a failed start leaves
				// the screen as it was, and isPlaying becomes false.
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

		// Read on each start, so a change in the settings takes effect on the next alarm.
		backgroundEnabled = settings.prefs.getBoolean("backgroundEnable", true);
		this.notificationStyle = settings.prefs.getString("notificationStyle", "autoOpenApplication");

		if (!backgroundEnabled) {
			// The notification is posted only when background mode is off and this style is
			// chosen.
			if (notificationStyle.equalsIgnoreCase("enableNotificationBarIcon")) {
				PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, Main.class),
						PendingIntent.FLAG_UPDATE_CURRENT);

				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
						.setContentTitle("Smart Battery").setSmallIcon(R.drawable.ic_launcher)
						.setContentText("Battery is full, please unplug or click me to disable")
						.setContentIntent(contentIntent).setLights(Color.YELLOW, 5 * 1000, 5 * 1000)
						.setPriority(NotificationCompat.PRIORITY_MAX).setAutoCancel(true);

				Notification notification = mBuilder.build();

				// These fields are set after build and replace the values given to setLights, so
				// the LED ends up green, 300 ms on and 1000 ms off.
				notification.ledARGB = Color.GREEN;
				notification.ledOnMS = 300;
				notification.ledOffMS = 1000;
				notification.flags |= Notification.FLAG_SHOW_LIGHTS;

				notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.notify(8, notification);
			}
		}
		// False means the sound could not be prepared, which lets the next start try again.
		isPlaying = startPlayback();

		return START_STICKY;
	}

}
