/*
 * A RadioButton that can draw a small dot bitmap over its label. Each constructor calls init,
 * which reads a dimension into radius and a colour into badgeColor from the Radius styleable.
 * onDraw paints the button normally, then decodes dot_badge and draws it along the top edge only
 * while showBadge is set. setShowBadge stores the flag and requests a redraw.
 */
package com.android.gift.ebooking.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.android.gift.ebooking.R;

public class MyRadioButton extends RadioButton {

	private boolean showBadge;

	private Context context;

	private int badgeColor;

	private float radius;

	public MyRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public MyRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public MyRadioButton(Context context) {
		super(context);
		init(context, null);
	}

	private void init(Context context, AttributeSet attrs) {
		this.context = context;
		// The one-argument constructor passes null attrs, so in that case the default values below
		// apply.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Radius);
		// Indexes 0 and 1 follow the attribute order of R.styleable.Radius: 0 is the radius, with
		// a default of 10, and 1 is the badge colour, with a default of black.
		radius = typedArray.getDimension(0, 10);
		badgeColor = typedArray.getColor(1, getResources().getColor(android.R.color.black));
		// Returns the TypedArray for reuse, so it must come after both reads.
		typedArray.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (showBadge) {
			Paint paint = new Paint();
			paint.setColor(badgeColor);
			paint.setAntiAlias(true);

			final int width = getWidth();
			String labelText = getText().toString();
			float textWidth = getPaint().measureText(labelText);

			// Draw the badge at the top, just right of the label's centre.
			Bitmap badge = BitmapFactory.decodeResource(getResources(), R.drawable.dot_badge);
			// For example, a width of 200 and a text width of 80 give x = 100 + 20 = 120, with y
			// at 0.
			canvas.drawBitmap(badge, width * 1.0f / 2 + textWidth * 1.0f / 4, 0, paint);
		}
	}

	@Override
	public void toggle() {
		super.toggle();

	}

	public void setShowBadge(boolean showBadge) {
		this.showBadge = showBadge;
		// Schedules a redraw so onDraw reads the new flag.
		invalidate();
	}
}
