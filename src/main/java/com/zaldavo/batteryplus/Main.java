/*
 * Hosts the main screen. On creation it turns alarm flags on in the shared preferences according
 * to the user's settings, starts the BatterySaver service, the optional ShowPercentage service and
 * the ActiveReceiver daemon, builds the pager, loads an ad when it can and asks for overlay
 * permission. Static fields expose the running activity, the stop button and the two toggles, so
 * services such as Media can update them. Button handlers write the batteryAlarm and thiefAlarm
 * flags and stop the matching alarm service. A receiver for the BATTERY_CHANGES action is
 * registered only between onResume and onPause.
 */
package com.zaldavo.batteryplus;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.lang.reflect.Field;

public class Main extends FragmentActivity {
	/**
	 * Static so other classes can reach them. Media checks them for null, but the handlers here
	 * use them directly, so they must be set before those handlers run.
	 */
	public static Button stopButton;
	public static ToggleButton batteryToggle;
	public static ToggleButton thiefToggle;

	static String screenName = "";

	private ViewPager pager;

	private IntentFilter batteryFilter;

	/**
	 * Created with the field, so the same receiver object is registered in onResume and
	 * unregistered in onPause.
	 */
	private BroadcastReceiver batteryReceiver = new BatteryChangeReceiver(this);
	private PagerAdapter pagerAdapter;

	AdView adView;

	static AppHelper settings;

	Context baseContext;

	/**
	 * Set in onCreate; setBatteryFonts reads assets through it, so that method must not run before
	 * an activity has been created.
	 */
	public static Main instance;

	static public void showAboutDialog(Context context) {

		// When a non-empty version name is found, the second setTitle and setMessage replace the
		// first message with one that includes the version.
		String versionName = null;
		PackageManager pm = context.getPackageManager();
		PackageInfo info = null;
		try {
			// Flags 0 ask only for the basic package info, which carries versionName.
			info = pm.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		versionName = info.versionName;

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The second setIcon overrides the first, so the dialog shows the launcher icon.
		builder.setTitle("About").setIcon(android.R.drawable.ic_dialog_alert).setIcon(R.drawable.ic_launcher)
				.setMessage(
						"Battery Plus\nAuthor: Jordan Miles\nEmail: jordan.miles@mail.example\n\nIf you like my application, "
								+ "please give me 5-stars and a review to support my work and to further improvement.\n\n"
								+ "You can contact me at my above email in any app related issue.")
				.setNeutralButton("Ok", null);

		if (versionName != null && !versionName.equalsIgnoreCase(""))

			builder.setTitle("About").setMessage(
					"Battery Plus" + "(" + versionName + ")"
							+ "\nAuthor: Jordan Miles\nEmail: jordan.miles@mail.example\n\nIf you like my application, "
							+ "please give me 5-stars and a review to support my work and to further improvement.\n\n"
							+ "You can contact me at my above email in any app related issues.").setNeutralButton("Ok",
					null);

		Dialog dialog = builder.create();
		// The animation style is set on the window attributes before show, so the dialog opens
		// with it.
		dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;
		dialog.show();
	}

	/**
	 * Uses reflection to set ViewConfiguration's private static sHasPermanentMenuKey to false. The
	 * framework then treats the device as having no hardware menu key and shows the overflow menu
	 * on screen. Any exception, such as the field being absent on a platform version, is printed
	 * and ignored.
	 */
	private void disablePermanentMenuKey() {
		// To hide hardware menu button
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Applies the bundled Sansation Bold font to the RAM screen's views; only total_memory gets
	 * the BOLD style. No lookup is null-checked, so it must run while a layout holding all these
	 * ids is shown.
	 */
	final void applyFonts() {
		TextView ramStatusHeader = (TextView) findViewById(R.id.ram_status_header);
		Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/Sansation_Bold.ttf");

		ramStatusHeader.setTypeface(myTypeface, android.graphics.Typeface.NORMAL);

		TextView ramStatusText = (TextView) findViewById(R.id.ram_status);
		ramStatusText.setTypeface(myTypeface, android.graphics.Typeface.NORMAL);

		TextView totalMemoryText = (TextView) findViewById(R.id.total_memory_text);
		totalMemoryText.setTypeface(myTypeface, android.graphics.Typeface.NORMAL);

		TextView freeMemoryText = (TextView) findViewById(R.id.used_memory_text);
		freeMemoryText.setTypeface(myTypeface, android.graphics.Typeface.NORMAL);

		// The variable is reused: the view above is used_memory_text and this one is
		// free_memory_text.
		freeMemoryText = (TextView) findViewById(R.id.free_memory_text);
		freeMemoryText.setTypeface(myTypeface, android.graphics.Typeface.NORMAL);

		TextView totalMemoryData = (TextView) findViewById(R.id.total_memory);
		totalMemoryData.setTypeface(myTypeface, android.graphics.Typeface.BOLD);

		TextView usedMemoryData = (TextView) findViewById(R.id.used_memory);
		usedMemoryData.setTypeface(myTypeface, android.graphics.Typeface.NORMAL);

		TextView freeMemoryData = (TextView) findViewById(R.id.free_memory);
		freeMemoryData.setTypeface(myTypeface, android.graphics.Typeface.NORMAL);

		Button boost = (Button) findViewById(R.id.btn_boost);
		boost.setTypeface(myTypeface, android.graphics.Typeface.NORMAL);

		Button exit = (Button) findViewById(R.id.btn_exit);
		exit.setTypeface(myTypeface, android.graphics.Typeface.NORMAL);

	}

	/**
	 * Static so callers can pass any root view. The font is loaded through Main.instance rather
	 * than the view's context.
	 */
	public static void setBatteryFonts(View rootView) {
		Button toggleBattery = (Button) rootView.findViewById(R.id.toggleBatteryAlarm);
		Typeface myTypeface = Typeface.createFromAsset(instance.getAssets(), "fonts/Sansation_Bold.ttf");
		toggleBattery.setTypeface(myTypeface, android.graphics.Typeface.NORMAL);

		Button stopButton = (Button) rootView.findViewById(R.id.stopBtn);
		stopButton.setTypeface(myTypeface, android.graphics.Typeface.NORMAL);

		Button thiefButton = (Button) rootView.findViewById(R.id.toggleThiefAlarm);
		thiefButton.setTypeface(myTypeface, android.graphics.Typeface.NORMAL);

		Button settingsButton = (Button) rootView.findViewById(R.id.btn_settings);
		settingsButton.setTypeface(myTypeface, android.graphics.Typeface.NORMAL);

		Button guideButton = (Button) rootView.findViewById(R.id.btn_guide);
		guideButton.setTypeface(myTypeface, android.graphics.Typeface.NORMAL);

		Button closeButton = (Button) rootView.findViewById(R.id.btn_close);
		closeButton.setTypeface(myTypeface, android.graphics.Typeface.NORMAL);

	}

	@Override
	public void finish() {

		super.finish();

	}

	/**
	 * From API 23 drawing overlays needs a runtime grant. If it is missing, the system settings
	 * page for this package opens with request code 2123, which onActivityResult checks.
	 */
	public void requestOverlayPermission() {
		if (Build.VERSION.SDK_INT >= 23) {
			if (!Settings.canDrawOverlays(this)) {
				Intent i = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
				startActivityForResult(i, 2123);
			}
		}
	}

	@SuppressLint("NewApi")
	public void loadBackground() {
		Drawable drawable = getResources().getDrawable(R.drawable.image1);
		ImageView imageView = (ImageView) findViewById(R.id.imageView);
		imageView.setImageDrawable(drawable);

		View view = getWindow().getDecorView();
		// A new task is created on each call, since an AsyncTask instance can only be executed
		// once.
		new BatteryStatusTask(baseContext, view).execute();
	}

	public void refreshMemoryStatus() {
		RamStatusUpdater updater = new RamStatusUpdater(this);
		// runOnUiThread runs the updater at once when called on the main thread and otherwise
		// posts it there, so this can be called from any thread.
		runOnUiThread(updater);
	}

	public void onAbout(View v) {
		showAboutDialog(this);
	}

	@TargetApi(23)
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the overlay request is handled; if permission is still refused, the user is warned
		// and the app carries on.
		if (requestCode == 2123 && !Settings.canDrawOverlays(this)) {
			Toast.makeText(this, "Some feature might not work", Toast.LENGTH_LONG).show();
			return;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public void onBoost(View v) {
		// The progress dialog appears before the work starts, and BoostTask runs on its own thread
		// so the main thread stays free.
		settings.showProgress(this, "please wait...");
		Thread thread = new Thread(new BoostTask(this));
		thread.start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {

			setContentView(R.layout.main);
			baseContext = getBaseContext();
			settings = new AppHelper(this);
			instance = this;

			boolean firstTime = settings.prefs.getBoolean("firstTime", true);
			boolean enableAlarm = settings.prefs.getBoolean("appAlarmEnable", true);
			boolean thiefAlarm = settings.prefs.getBoolean("autoThiefAlarm", false);

			// On a first launch the alarm is armed even if appAlarmEnable is false. Example with
			// defaults: batteryAlarm becomes true and firstTime becomes false, while thiefAlarm is
			// left alone because autoThiefAlarm is false.
			if (enableAlarm || firstTime) {
				settings.prefsEditor.putBoolean("batteryAlarm", true);
				if (thiefAlarm) {
					settings.prefsEditor.putBoolean("thiefAlarm", true);
				}
				if (firstTime) {
					settings.prefsEditor.putBoolean("firstTime", false);
				}
			}

			// lowBatteryAlarm mirrors lowBatteryAlarmEnable on every creation, which turns it back
			// on after LowBatteryAlarmService.stopAlarm saved false.
			boolean lowBatteryAlarm = settings.prefs.getBoolean("lowBatteryAlarmEnable", true);
			if (lowBatteryAlarm) {
				settings.prefsEditor.putBoolean("lowBatteryAlarm", true);
			} else {
				settings.prefsEditor.putBoolean("lowBatteryAlarm", false);
			}

			// A single commit writes all the flags set above together.
			settings.prefsEditor.commit();

			Intent intent = new Intent(this, BatterySaver.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startService(intent);

			ActiveReceiver.startDaemon(this);

			boolean showPercentage = settings.prefs.getBoolean("showPercentage", true);
			if (showPercentage) {
				Intent intent1 = new Intent(this, ShowPercentage.class);
				intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startService(intent1);
			}

			pager = (ViewPager) findViewById(R.id.pager);
			// The adapter and the page listener both get this activity; the pager opens on page 0,
			// matching the screenName set below.
			pagerAdapter = new MainPagerAdapter(this, getSupportFragmentManager());
			pager.setAdapter(pagerAdapter);
			pager.setOnPageChangeListener(new PageSelectedListener(this));
			pager.setCurrentItem(0);

			Drawable drawable = getResources().getDrawable(R.drawable.image1);
			ImageView imageView = (ImageView) findViewById(R.id.imageView);
			imageView.setImageDrawable(drawable);

			screenName = "battery";

			// Ads load only with a network connection and when the Play Services check returns 0;
			// otherwise adView stays null, which the lifecycle methods check.
			if (AppHelper.isNetworkConnected(this)
					&& GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == 0) {

				adView = (AdView) findViewById(R.id.adView);

				AdRequest adRequest = new AdRequest.Builder()
						.build();

				AdVisibilityListener listener = new AdVisibilityListener(this);
				adView.setAdListener(listener);
				adView.loadAd(adRequest);

			}

			disablePermanentMenuKey();

			if (Build.VERSION.SDK_INT >= 23) {
				requestOverlayPermission();
			}
		} catch (Exception ex) {
			// Any exception is printed and the remaining setup steps are skipped, so the activity
			// still opens with whatever was set up before it.
			ex.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	protected void onDestroy() {

		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * The flag is saved before Media.stopAlarm, which also hides the stop button and unchecks the
	 * toggle through the static fields. The toggle is then looked up again in this activity's
	 * layout.
	 */
	public void onDisableAlarm(View v) {
		settings.prefsEditor.putBoolean("batteryAlarm", false);
		settings.prefsEditor.commit();
		Media.stopAlarm();

		stopButton.setVisibility(Button.GONE);

		batteryToggle = (ToggleButton) findViewById(R.id.toggleBatteryAlarm);
		batteryToggle.setChecked(false);
	}

	public void onExit(View v) {
		finish();
	}

	public void onGuide(View v) {
		Intent intent = new Intent(this, Guide.class);
		startActivity(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// Handled items fall through to return true; any other id goes to the base class.
		case R.id.action_settings:
			Intent intent = new Intent(this, AppPreferenceActivity.class);
			startActivity(intent);
			break;

		case R.id.aboutMe:
			showAboutDialog(this);
			break;

		case R.id.exit:
			finish();
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}

		// Undoes the registration made in onResume, so the two calls stay paired across each pause
		// and resume.
		if (batteryReceiver != null) {
			unregisterReceiver(batteryReceiver);
		}
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();

		// A new filter is built on each resume; priority 999 only orders receivers of ordered
		// broadcasts for this action.
		batteryFilter = new IntentFilter("BATTERY_CHANGES");
		batteryFilter.setPriority(999);
		registerReceiver(batteryReceiver, batteryFilter);

		if (adView != null) {
			adView.resume();
		}
	}

	public void onSettingsBattreryAlarm(View v) {
		Intent intent = new Intent(this, AppPreferenceActivity.class);
		startActivity(intent);
	}

	@Override
	public void onStart() {

		super.onStart();
	}

	/**
	 * When autoThiefAlarm is on, the thief alarm flag and its toggle follow the battery toggle
	 * both on and off.
	 */
	public void onToggleDisableAlarm(View v) {

		boolean switchThiefAlarm = settings.prefs.getBoolean("autoThiefAlarm", false);

		if (batteryToggle.isChecked()) {
			settings.prefsEditor.putBoolean("batteryAlarm", true).commit();

			if (switchThiefAlarm) {
				settings.prefsEditor.putBoolean("thiefAlarm", true).commit();
				thiefToggle.setChecked(true);
			}

			stopButton.setVisibility(Button.GONE);
		} else {
			settings.prefsEditor.putBoolean("batteryAlarm", false).commit();
			settings.prefsEditor.commit();
			Media.stopAlarm();

			// Media.stopAlarm only detaches the overlay while a Media instance exists, so an
			// overlay left behind without one is detached here.
			if (Media.helper != null) {
				Media.helper.detachFromWindow();
				Media.helper = null;
			}

			if (switchThiefAlarm) {
				settings.prefsEditor.putBoolean("thiefAlarm", false).commit();
				thiefToggle.setChecked(false);
			}

			stopButton.setVisibility(Button.GONE);
		}
	}

	/**
	 * Turning the thief toggle off stops ThiefAlarmService's alarm; turning it on only saves the
	 * flag and hides the stop button.
	 */
	public void onToggleThiefAlarm(View v) {

		if (thiefToggle.isChecked()) {
			settings.prefsEditor.putBoolean("thiefAlarm", true).commit();

			stopButton.setVisibility(Button.GONE);
		} else {
			settings.prefsEditor.putBoolean("thiefAlarm", false).commit();
			ThiefAlarmService.stopAlarm();
		}
	}

}
