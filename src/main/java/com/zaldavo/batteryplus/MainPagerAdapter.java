package com.zaldavo.batteryplus;

import android.support.v4.app.Fragment;
import android.support.v4.app.ak;

class MainPagerAdapter extends ak
{
  public MainPagerAdapter(Main main, android.support.v4.app.y manager)
  {
    super(manager);
    this.main=main;
  }
  
  final Main main;
  
  @Override
  public Fragment a(int position)
  {
    return BatteryPageFragment.newInstance(position);
  }
  
  @Override
  public int b()
  {
    // Returns 2. PageSelectedListener handles only pages 0 and 1.
    return 2;
  }
}
