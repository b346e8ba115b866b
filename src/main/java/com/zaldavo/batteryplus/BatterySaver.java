/*
 * A sticky-started service whose one loop thread calls readBatteryState. Each reading broadcasts
 * BATTERY_CHANGES, then checks the battery and the settings against the alarm services' static
 * state, so an alarm that is already ringing is not started again. onCreate sets the static prefs
 * and appContext that SmsSender reads.
 */
package com.zaldavo.batteryplus;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;

/**
 * Battery monitor: its BatterySaverLoop reads the battery every 10 seconds, tells Main's screens,
 * and starts the full-battery, low-battery and thief alarms when their conditions are met.
 */
public class BatterySaver extends Service {

	static AppHelper prefs;

	static Context appContext;

	boolean running = false;

	private Thread loop;

	// Plugged type of the last reading, -1 before the first one.
	private int lastPlugged = -1;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		prefs = new AppHelper(this);
		appContext = getBaseContext();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Every start after the first one finds the loop running already.
		if (!running) {
			running = true;
			loop = new Thread(new BatterySaverLoop(this));
			loop.start();
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// The interrupt cuts the loop's sleep short, and the cleared flag then ends it.
		running = false;
		if (loop != null) {
			loop.interrupt();
		}
		super.onDestroy();
	}

	void readBatteryState() {
		// A null receiver registers nothing and just returns the last sticky battery intent.
		Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (battery == null) {
			return;
		}
		sendBroadcast(new Intent("BATTERY_CHANGES"));

		int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		int plugged = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
		// Full if the status says so or the level reaches the scale, e.g. 100 of 100 while
		// charging on AC.
		boolean full = status == BatteryManager.BATTERY_STATUS_FULL || level == scale;

		if (plugged != 0 && full && prefs.prefs.getBoolean("batteryAlarm", true) && !Media.isPlaying) {
			startService(new Intent(this, Media.class));
		}

		// Compared without division: level 20 of scale 100 gives 2000 <= 2000, so exactly 20%
		// counts as low, and 21 does not.
		if (plugged == 0 && level * 100 <= 20 * scale && prefs.prefs.getBoolean("lowBatteryAlarm", true)
				&& !LowBatteryAlarmService.isAlarmActive) {
			startService(new Intent(this, LowBatteryAlarmService.class));
		}

		// Only the change from plugged to unplugged counts; the first reading has lastPlugged -1
		// and cannot trigger. The texts go out on their own thread so this reading does not wait
		// for them.
		if (lastPlugged > 0 && plugged == 0 && prefs.prefs.getBoolean("thiefAlarm", false)
				&& ThiefAlarmService.instance == null) {
			startService(new Intent(this, ThiefAlarmService.class));
			new Thread(new SmsSender(this, "Battery Plus: the charger was pulled from your phone.")).start();
		}
		lastPlugged = plugged;
	}
}
