/*
 * Static fields let stopAlarm reach the running service. onStartCommand sets instance, posts
 * notification 9 and starts a looping player if none exists; stopAlarm releases the player,
 * cancels that notification, stops the service and clears instance. BatterySaver reads instance so
 * that it does not start a second alarm.
 */
package com.zaldavo.batteryplus;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.IOException;

/**
 * Rings the bundled alarm on a loop after the charger was pulled, until stopAlarm() is called.
 */
public class ThiefAlarmService extends Service {

	private static MediaPlayer player = null;

	static NotificationManager notificationManager;

	static ThiefAlarmService instance;

	/**
	 * Does nothing unless the service is running.
	 */
	public static void stopAlarm() {
		if (instance != null) {
			// Released and nulled so the next start builds a new player.
			if (player != null) {
				player.release();
				player = null;
			}
			notificationManager.cancel(9);
			instance.stopSelf();
			instance = null;
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// Set on every start; while it is non-null BatterySaver starts no further thief alarm.
		instance = this;

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, Main.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setContentTitle("Smart Thief Alarm")
				.setSmallIcon(R.drawable.ic_launcher).setContentText("The charger was pulled, click me to open the app")
				.setContentIntent(contentIntent).setAutoCancel(true);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Id 9 keeps this notification apart from the full-battery (8) and low-battery (10) ones.
		notificationManager.notify(9, mBuilder.build());

		// Only the first start of a ringing alarm creates a player, so repeated starts do not
		// stack sounds.
		if (player == null) {
			player = new MediaPlayer();
			try {
				AssetFileDescriptor descriptor = getAssets().openFd("mp3/alarm.mp3");
				player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
				// The player keeps what it needs once setDataSource returns, so the descriptor can
				// be closed before prepare.
				descriptor.close();
				player.prepare();
				player.setLooping(true);
				player.start();
			} catch (IOException e) {
				Log.e("SmartBattery", "prepare() failed");
			}
		}
		return START_STICKY;
	}
}
