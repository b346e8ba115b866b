/*
 * Reads the sticky battery-changed broadcast off the UI thread, turns its extras into display
 * strings and shows them in the battery page's views. onPreExecute finds and shows the progress
 * bar. doInBackground fills statusValues and returns a charge percentage. onPostExecute writes the
 * list into the views, picks an icon from that percentage and hides the bar. statusValues passes
 * from the worker thread to the UI thread by fixed index, so the order it is filled in must match
 * the indexes that updateViews reads.
 */
package com.zaldavo.batteryplus;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class BatteryStatusTask extends AsyncTask<Void, Void, Float>
{
	Context context;
	View rootView;
	/**
	 * Holds eight entries in fixed order: level with a percent sign, small icon id, status, plug
	 * type, health, technology, temperature and voltage.
	 */
	List statusValues = new ArrayList();
	/**
	 * Set in onPreExecute and hidden at the end of updateViews, so updateViews depends on
	 * onPreExecute having run first.
	 */
	private ProgressBar progressBar;
	
	public BatteryStatusTask(Context context, View rootView){
		this.context = context;
		this.rootView=rootView;
	}
	
	/**
	 * Registering a null receiver returns the last sticky battery broadcast without subscribing to
	 * later ones, so this is a one-off read. Each int extra defaults to -1 when it is absent.
	 */
	public float collectBatteryStatus(Context context)
	{
		// check battery
		Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		// level and scale are both needed for the percentage computed at the end.
		int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		
		// battery health
		int health = batteryIntent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);

		// Battery pluged
		int plugged= batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

		// Battery icon resource
		int icon_small= batteryIntent.getIntExtra(BatteryManager.EXTRA_ICON_SMALL, -1);

		// Battery status
		int status=batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

		// Battery technology used
		String technology = batteryIntent.getExtras().getString(BatteryManager.EXTRA_TECHNOLOGY);

		// Battery temprature
		int tempratureValue= batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);

		// Battery voltage
		int voltage=batteryIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
		// Each label stays empty when its code matches no case below, for example a plugged value
		// of 0 or the -1 default.
		String healthString="";
		String pluggedString="";
		String statusString="";

		// Get battery Health value
		switch (health)
		{
			case BatteryManager.BATTERY_HEALTH_COLD:
			{
				healthString = "Cold";
				break;
			}
			case BatteryManager.BATTERY_HEALTH_DEAD:
			{
				healthString = "Dead";
				break;
			}
			case BatteryManager.BATTERY_HEALTH_GOOD:
			{
				healthString = "Good";
				break;
			}
			case BatteryManager.BATTERY_HEALTH_OVERHEAT:
			{
				healthString = "Over heated";
				break;
			}
			case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
			{
				healthString = "Over voltage";
				break;
			}
			case BatteryManager.BATTERY_HEALTH_UNKNOWN:
			{
				healthString = "Unknown";
				break;
			}
			case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
			{
				healthString = "Unspecified";
				break;
			}
		}


		// is the phone being charged
		switch(plugged){
			case BatteryManager.BATTERY_PLUGGED_AC:
				pluggedString="AC";
				break;
			case BatteryManager.BATTERY_PLUGGED_USB:
				pluggedString="USB";
				break;
			case BatteryManager.BATTERY_PLUGGED_WIRELESS:
				pluggedString="Wireless";
				break;
		}

		// Get battery status
		switch(status){
			case BatteryManager.BATTERY_STATUS_CHARGING:
				statusString="Charging";
				break;
			case BatteryManager.BATTERY_STATUS_DISCHARGING:
				statusString="Discharging";
				break;
			case BatteryManager.BATTERY_STATUS_FULL:
				statusString="Full";
				break;
			case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
				statusString="Not charging";
				break;
			case BatteryManager.BATTERY_STATUS_UNKNOWN:
				statusString="Unknown";
				break;
		}

		// This order fixes the indexes read in updateViews. Temperature and voltage are stored as
		// the raw integers turned into strings, with no unit conversion.
		statusValues.add(level+"%");
		statusValues.add(icon_small+"");
		statusValues.add(statusString);
		statusValues.add(pluggedString);
		statusValues.add(healthString);
		statusValues.add(technology);
		statusValues.add(tempratureValue+"");
		statusValues.add(voltage+"");

		// Falls back to 50 when either extra is missing.
		float batteryPct = 50.0f;
		if (level == -1 || scale == -1) {
			batteryPct = 50.0f;
		}
		else
		{
			// The cast comes before the division because integer division would give 0 for any
			// level below scale. For example, level 45 and scale 50 give 0.9 * 100 = 90.0.
			batteryPct = ((float)level / scale) * 100.0f;
		}
		
		return batteryPct;
	}
	
	//Process the battery status
	protected Float runInBackground(Void... values)
	{	
		// Called from doInBackground on the worker thread, using the context given to the
		// constructor.
		return collectBatteryStatus(this.context);
	}
	
	//Update the views
	protected void updateViews(Float battery)
	{
		// Runs on the UI thread through onPostExecute. Any exception here, such as a view missing
		// from rootView, is caught and shown as a long toast with its message.
		try {
			TextView batteryValue = (TextView)rootView.findViewById(R.id.batteryLevel);
			TextView batteryHealth = (TextView)rootView.findViewById(R.id.batteryHealth);
			TextView batteryCharging = (TextView)rootView.findViewById(R.id.batteryCharging);
			TextView batteryPluggedType = (TextView)rootView.findViewById(R.id.batteryPluggedType);
			TextView batteryTechnology = (TextView)rootView.findViewById(R.id.batteryTechnology);
			TextView batteryTemprature = (TextView)rootView.findViewById(R.id.batteryTemprature);
			TextView batteryVoltage = (TextView)rootView.findViewById(R.id.batteryVoltage);
			ImageView battery_icon = (ImageView)rootView.findViewById(R.id.batteryIcon); 
			TableRow rowPluggedType = (TableRow)rootView.findViewById(R.id.rowPluggedType);

			// Change battery percentage
			batteryValue.setText(statusValues.get(0)+"");

			// Change phone status
			if(((String)statusValues.get(2)).equalsIgnoreCase("charging"))
			{
				rowPluggedType.setVisibility(View.VISIBLE);
				batteryPluggedType.setText(statusValues.get(3)+"");
				
				// Charging
				 if(battery<=20)
			    {
		    		battery_icon.setImageResource(R.drawable.battery_charging_020);
			    }
			    else if(battery<=60)
			    {
		    		battery_icon.setImageResource(R.drawable.battery_charging_060);
			    }
			    else if(battery<=80)
			    {
		    		battery_icon.setImageResource(R.drawable.battery_charging_080);
			    }
			    else if(battery<=100)
			    {
		    		battery_icon.setImageResource(R.drawable.battery_charging_100);
			    }
			 }
			 else
			 {
				 rowPluggedType.setVisibility(View.GONE);
				 
				 // Dis charging
				 if(battery==0.0f)
				 {
					 battery_icon.setImageResource(R.drawable.battery_discharging_000);
				 }
				    else if(battery<=20)
				    {
				    	battery_icon.setImageResource(R.drawable.battery_discharging_020);
				    }
				    else if(battery<=60)
				    {
				    	battery_icon.setImageResource(R.drawable.battery_discharging_060);
				    }
				    else if(battery<=80)
				    {
				    	battery_icon.setImageResource(R.drawable.battery_discharging_080);
				    }
				    else if(battery<=100)
				    {
				    	battery_icon.setImageResource(R.drawable.battery_discharging_100);
				    }
			 }
			batteryCharging.setText(statusValues.get(2)+"");
			
			// Change phone health
			batteryHealth.setText(statusValues.get(4)+"");

			// Change phone technology
			batteryTechnology.setText((CharSequence)statusValues.get(5));
			
			// Change tempratrure
			
			batteryTemprature.setText(statusValues.get(6)+"");

			// Change voltage
			batteryVoltage.setText(statusValues.get(7)+"");
			
			// The bar is hidden only when every step above succeeds; after a caught exception it
			// stays visible.
			progressBar.setVisibility(View.GONE);
		} catch (Exception e) {
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * These overrides only delegate, so AsyncTask's threading applies: doInBackground runs on a
	 * worker thread, and onPreExecute and onPostExecute run on the UI thread.
	 */
	@Override
	protected Float doInBackground(Void... params) {
		return runInBackground(params);
	}	
	
	@Override
	protected void onPostExecute(Float result) {
		updateViews(result);
	}
	
	/**
	 * Runs on the UI thread before doInBackground, which is why the progress bar is looked up
	 * here.
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		// show progress bar
		progressBar=(ProgressBar)rootView.findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);
	}
	
}
