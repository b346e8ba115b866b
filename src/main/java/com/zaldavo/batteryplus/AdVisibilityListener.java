/*
 * Makes the main screen's ad view visible once an ad has finished loading, so the banner stays
 * hidden until then.
 */
package com.zaldavo.batteryplus;

import android.view.View;

import com.google.android.gms.ads.AdListener;

class AdVisibilityListener extends AdListener
{
	final Main main;
	
  AdVisibilityListener(Main main)
  {
	this.main=main;
  }
  
  @Override
  public void onAdLoaded()
  {
    this.main.adView.setVisibility(View.VISIBLE);
    super.onAdLoaded();
  }
}
