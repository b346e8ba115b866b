/*
 * Wraps the default shared preferences with one shared editor and adds helpers for network state,
 * toasts from any thread, killing other apps' background processes and a RAM snapshot;
 * getPhoneNumbers reads the set that AddRemoveNumber writes.
 */
package com.zaldavo.batteryplus;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The app's settings (the default SharedPreferences), its saved phone numbers, and the helpers the
 * screens and services share.
 */
public class AppHelper {
	public SharedPreferences prefs;
	public SharedPreferences.Editor prefsEditor;

	/**
	 * Static and overwritten by every construction, so killBackgroundApps compares against the
	 * package of the most recent context given.
	 */
	static String packageName;

	private ProgressDialog progressDialog;

	public AppHelper(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefsEditor = prefs.edit();
		packageName = context.getPackageName();
	}

	static boolean isNetworkConnected(Context context) {
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// No active network gives null, which counts as not connected.
		return network != null && network.isConnected();
	}

	void showProgress(Context context, String message) {
		progressDialog = ProgressDialog.show(context, "", message);
	}

	// Dialog.dismiss() posts itself to the dialog's thread, so a worker thread may call this.
	void dismissDialog() {
		progressDialog.dismiss();
	}

	void killBackgroundApps(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
			for (String app : process.pkgList) {
				// Skips only this app; every other package in a running process gets one kill
				// call.
				if (!app.equals(packageName)) {
					manager.killBackgroundProcesses(app);
				}
			}
		}
	}

	// Worker threads call this, so the toast is shown from the main looper.
	static void showToast(final Context context, final String text) {
		new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, text, Toast.LENGTH_LONG).show());
	}

	/**
	 * Returns used MB as a String, percent used as an Integer, then free MB and total MB as Doubles.
	 */
	static List getMemoryInfo(Context context) {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
		// Long division by 1048576 gives whole megabytes, truncated before widening: 3,000,000,000
		// bytes gives 2861.0.
		double total = info.totalMem / 1048576;
		double free = info.availMem / 1048576;
		List memList = new ArrayList();
		memList.add(String.valueOf((long) (total - free)));
		// With total 2861 and free 1000, used is 1861 and the percent is (int)(186100 / 2861.0) =
		// 65, truncated toward zero.
		memList.add((int) ((total - free) * 100 / total));
		memList.add(free);
		memList.add(total);
		return memList;
	}

	ArrayList<String> getPhoneNumbers() {
		// A copy, so callers may sort or edit it without touching the stored set.
		return new ArrayList<String>(prefs.getStringSet("phoneNumbers", new HashSet<String>()));
	}
}
