/*
 * Supplies the main pager's pages, each a BatteryPageFragment made from its position;
 * PageSelectedListener treats page 0 as battery and page 1 as RAM.
 */
package com.zaldavo.batteryplus;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

class MainPagerAdapter extends FragmentPagerAdapter
{
  public MainPagerAdapter(Main main, FragmentManager manager)
  {
    super(manager);
    this.main=main;
  }
  
  final Main main;
  
  @Override
  public Fragment getItem(int position)
  {
    return BatteryPageFragment.newInstance(position);
  }
  
  @Override
  public int getCount()
  {
    // Fixed at 2, so getItem only receives positions 0 and 1.
    return 2;
  }
}
