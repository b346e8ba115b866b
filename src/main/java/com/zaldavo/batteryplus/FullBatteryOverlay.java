/*
 * A system-alert window that shows a pulsing full-battery message over other apps and removes
 * itself when touched. The constructor inflates the layout into this view, sizes a window to the
 * status text, adds itself to the window manager and then makes itself visible, in that order.
 * onInflated, onPrepared and onShown are empty hooks that subclasses can fill. A touch turns off
 * the stored batteryAlarm flag, stops the alarm sound and detaches the overlay held in the static
 * Media.helper.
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
public class FullBatteryOverlay extends RelativeLayout
{
  /**
   * Built in configureLayoutParams; it must exist before attachToWindow calls addView.
   */
  protected WindowManager.LayoutParams layoutParams;
  String statusText = "";
  private AppHelper settings;
  int displayCount = 0;
  private int layoutResId;
  
  /**
   * initialize runs from the constructor, so the overlay is on screen as soon as it is built. The
   * context must be allowed to add system-alert windows.
   */
  public FullBatteryOverlay(Context context, int layoutResId, int overlayType)
  {
    super(context);
    // Gives onTouchEvent a preference editor for clearing the alarm flag.
    this.settings = new AppHelper(context);
    this.layoutResId = layoutResId;
    initialize();
  }
  
  private void configureLayoutParams()
  {
    // The layout must already be inflated, or this lookup finds nothing. measure(0, 0) passes an
    // unspecified size for both axes, so the window takes the text's natural size and a longer
    // message gives a wider window.
    TextView textView = (TextView)findViewById(R.id.fullBatteryStatus);
    textView.measure(0, 0);
    
    // Not focusable and not touch-modal, so keys and touches outside the window still reach the
    // app below; watch-outside-touch also reports those outside touches to this view.
    this.layoutParams = new WindowManager.LayoutParams(  
      textView.getMeasuredWidth(),  
      textView.getMeasuredHeight(), 
      WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,  
      WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
      PixelFormat.TRANSLUCENT);

    // set layout
    this.layoutParams.gravity = getLayoutGravity();
    
    // fade animation
    startFadeAnimation();
    onPrepared();
  }
  
  private void startFadeAnimation(){
	  TextView textView = (TextView)findViewById(R.id.fullBatteryStatus);
	  // Alpha runs from 0 to 1 over a second, then reverses and repeats forever, so the text
	  // pulses on a two-second cycle until the view is removed.
	  Animation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
	  fadeInAnimation.setDuration(1000);
	  fadeInAnimation.setStartOffset(20);
	  fadeInAnimation.setRepeatMode(Animation.REVERSE);
	  fadeInAnimation.setRepeatCount(Animation.INFINITE);
	  textView.startAnimation(fadeInAnimation);
  }
  
  /**
   * Inflating with this as the root attaches the layout's views as children of this
   * RelativeLayout.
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
    // Calls the base class directly to start hidden; refreshVisibility in initialize then decides
    // the visibility that is actually shown.
    super.setVisibility(View.GONE);
  }
  
  /**
   * The order matters: the child views must exist before sizing, and the view must be added to the
   * window before its visibility is changed.
   */
  protected void initialize()
  {
    inflateLayout();
    attachToWindow();
    refreshVisibility();
  }
  
  /**
   * Removes the overlay window from the window manager, then clears its children.
   */
  protected void detachFromWindow()
  {
    ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).removeView(this);
    removeAllViews();
  }
  
  public void refreshVisibility()
  {
    // shouldShow returns true here, so the view always becomes visible and onShown runs;
    // subclasses can override either.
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
  
  protected int getLeftOnScreen()
  {
    // getLocationOnScreen fills index 0 with x and index 1 with y; this method returns x and
    // getTopOnScreen returns y.
    int[] location = new int[2];
    getLocationOnScreen(location);
    return location[0];
  }
  
  public Context getService()
  {
    return getContext();
  }
  
  protected int getTopOnScreen()
  {
    int[] location = new int[2];
    getLocationOnScreen(location);
    return location[1];
  }
  
  protected void onShown()
  {
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent event) {

		// Clears and commits the batteryAlarm flag before the sound is stopped.
		this.settings.prefsEditor.putBoolean("batteryAlarm", false);
		this.settings.prefsEditor.commit();
                 Media.stopAlarm();

		// The null check and reset stop a second touch from detaching an overlay that has already
		// been removed.
		if (Media.helper != null) {
			Media.helper.detachFromWindow();
			Media.helper = null;
		}
		return super.onTouchEvent(event);
	}
}
