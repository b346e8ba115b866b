/*
 * The static instance marks a running copy: the first start registers a battery receiver and posts
 * the foreground notification, and each battery broadcast rebuilds that notification. shutdown,
 * callable from anywhere, undoes both and clears instance so a later start begins again.
 */
package com.zaldavo.batteryplus;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

/**
 * Keeps a notification with the battery level while the showPercentage setting is on.
 */
public class ShowPercentage extends Service {

	static ShowPercentage instance;

	private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showLevel(intent);
		}
	};

	/**
	 * onDestroy also calls this, but after a shutdown instance is already null, so the receiver is
	 * unregistered only once.
	 */
	static void shutdown() {
		if (instance != null) {
			instance.stopForeground(true);
			instance.stopSelf();
			instance.unregisterReceiver(instance.batteryReceiver);
			instance = null;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (instance == null) {
			instance = this;
			// The battery broadcast is sticky, so the current level comes back at once.
			Intent battery = registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			if (battery != null) {
				showLevel(battery);
			}
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		shutdown();
		super.onDestroy();
	}

	private void showLevel(Intent battery) {
		// Scaled to a percent with integer division: level 7 of scale 10 gives 70, and a missing
		// level gives 0.
		int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
				/ battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, Main.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setContentTitle("Battery " + level + "%")
				.setSmallIcon(R.drawable.ic_launcher).setContentIntent(contentIntent).setOngoing(true);
		// The same id every time, so each update replaces the one notification instead of adding
		// another.
		startForeground(5, mBuilder.build());
	}
}
