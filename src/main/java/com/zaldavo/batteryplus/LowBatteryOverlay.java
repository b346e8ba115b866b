/*
 * A system-alert window that shows a pulsing low-battery message over other apps. Setup runs in
 * the same order as the full-battery overlay: inflate into itself, size to the lowBatteryStatus
 * text, add to the window manager, then show. A touch only stops the low-battery alarm sound; the
 * window stays until detachFromWindow is called.
 */
package com.zaldavo.batteryplus;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

@SuppressWarnings("deprecation")
public class LowBatteryOverlay extends RelativeLayout
{
  protected WindowManager.LayoutParams layoutParams;
  String statusText = "";
  int displayCount = 0;
  private int layoutResId;
  
  /**
   * initialize runs in the constructor, so the window is added as soon as the object exists. The
   * context must be allowed to add system-alert windows.
   */
  public LowBatteryOverlay(Context context, int layoutResId, int overlayType)
  {
    super(context);
    this.layoutResId = layoutResId;
    initialize();
  }
  
  private void configureLayoutParams()
  {
    // measure(0, 0) leaves both axes unspecified, so the window matches the text's natural size.
    // This only works after inflation.
    TextView textView = (TextView)findViewById(R.id.lowBatteryStatus);
    textView.measure(0, 0);
    
    // Not focusable and not touch-modal, so input outside the window still goes to the app below;
    // outside touches are also reported here.
    this.layoutParams = new WindowManager.LayoutParams(  
      textView.getMeasuredWidth(),  
      textView.getMeasuredHeight(), 
      WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,  
      WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
      PixelFormat.TRANSLUCENT);

    this.layoutParams.gravity = getLayoutGravity();
    
    startFadeAnimation();
    
    onPrepared();
  }
  
  private void startFadeAnimation(){
	  TextView textView = (TextView)findViewById(R.id.lowBatteryStatus);
	  // Fades in over one second, reverses and repeats forever, giving a two-second pulse until
	  // the view is removed.
	  Animation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
	  fadeInAnimation.setDuration(1000);
	  fadeInAnimation.setStartOffset(20);
	  fadeInAnimation.setRepeatMode(Animation.REVERSE);
	  fadeInAnimation.setRepeatCount(Animation.INFINITE);
	  textView.startAnimation(fadeInAnimation);
  }
  
  /**
   * Inflates with this as the root, so the layout's views become this view's children before any
   * lookup.
   */
  private void inflateLayout()
  {
    ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(this.layoutResId, this);
    onInflated();
  }
  
  protected void onPrepared()
  {
  }
  
  protected void onInflated()
  {
  }
  
  public boolean shouldShow()
  {
    return true;
  }
  
  protected void attachToWindow()
  {
    configureLayoutParams();
    ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).addView(this, this.layoutParams);
    // Starts hidden through the base class; refreshVisibility then sets the visibility that is
    // shown.
    super.setVisibility(View.GONE);
  }
  
  protected void initialize()
  {
    inflateLayout();
    attachToWindow();
    refreshVisibility();
  }
  
  /**
   * Reverses attachToWindow; the window manager expects the view to still be added when removeView
   * is called.
   */
  protected void detachFromWindow()
  {
    ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).removeView(this);
    removeAllViews();
  }
  
  public void refreshVisibility()
  {
    // shouldShow returns true here, so the view always becomes visible and onShown runs.
    if (!shouldShow())
    {
      setVisibility(View.GONE);
    }
    else
    {
      setVisibility(View.VISIBLE);
      onShown();
    }
  }
  
  public int getLayoutGravity()
  {
    return Gravity.CENTER;
  }
  
  public Context getService()
  {
    return getContext();
  }
  
  protected void onShown()
  {
  }
  
  /**
   * Stops the alarm sound only, then passes the event on to RelativeLayout.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
	  LowBatteryAlarmService.stopAlarm();
	  return super.onTouchEvent(event);
  }
}
