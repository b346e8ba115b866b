/*
 * Builds its view in code: a MyTextView holding the guide string, padded 24 pixels on every side,
 * inside a ScrollView so text longer than the screen scrolls.
 */
package com.zaldavo.batteryplus;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Tells how to use the app.
 */
public class Guide extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView guide = new MyTextView(this);
		guide.setPadding(24, 24, 24, 24);
		guide.setText(R.string.guide_text);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(guide);
		setContentView(scroll);
	}
}
