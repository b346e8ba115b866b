/*
 * setProgress stores a percent and invalidates; onDraw then paints a grey full ring and a red arc
 * over it, both sized from the current bounds.
 */
package com.zaldavo.batteryplus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring filled clockwise from the top to the given percent.
 */
public class RoundProgress extends View {
	private int progress;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public RoundProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = Math.min(getWidth(), getHeight()) / 10f;
		paint.setStrokeWidth(stroke);
		// Inset by one stroke width: at 200 by 200 the stroke is 20, the path runs from 20 to 180,
		// and the ring covers 10 to 190.
		oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		paint.setColor(Color.DKGRAY);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(Color.RED);
		// Starts at -90, the top, and sweeps 3.6 degrees per percent: 75 gives 270.
		canvas.drawArc(oval, -90, progress * 360 / 100f, false, paint);
	}
}
