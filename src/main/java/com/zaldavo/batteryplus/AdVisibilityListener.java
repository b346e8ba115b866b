package com.zaldavo.batteryplus;

import android.view.View;

import com.google.android.gms.ads.a_2;

class AdVisibilityListener extends a_2
{
	final Main main;
	
  AdVisibilityListener(Main main)
  {
	this.main=main;
  }
  
  @Override
  public void a()
  {
    // Shows the ad view before passing the callback on to the parent.
    this.main.adView.setVisibility(View.VISIBLE);
    super.a();
  }
}
