/*
 * Sets the bundled Sansation Bold typeface in each of its three constructors, so the font applies
 * whether the view is built in code or inflated from XML, with or without a default style.
 */
package com.zaldavo.batteryplus;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView extends TextView {
	private Context context;

	public MyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.context = context;

		// Each new view loads the font file from the assets again.
		Typeface myTypeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/Sansation_Bold.ttf");
		setTypeface(myTypeface);
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;

		Typeface myTypeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/Sansation_Bold.ttf");
		setTypeface(myTypeface);
	}

	public MyTextView(Context context) {
		super(context);

		this.context = context;

		Typeface myTypeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/Sansation_Bold.ttf");
		setTypeface(myTypeface);
	}
}
