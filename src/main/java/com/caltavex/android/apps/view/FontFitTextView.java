/*
 * TextView that fits its text after each layout: each line is measured with a copy of the paint,
 * the size drops 1 px at a time until every line fits inside the padding, and the new size is
 * applied only when it is smaller than the current one.
 */
package com.caltavex.android.apps.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A text view that makes its text smaller until the longest line fits its width.
 */
public class FontFitTextView extends TextView {
	public FontFitTextView(Context context) {
		super(context);
	}

	public FontFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Width inside the padding; before the view has any width there is nothing to fit.
		int available = right - left - getPaddingLeft() - getPaddingRight();
		if (available <= 0)
			return;
		// Measures with a copy, so the view's own paint is untouched until setTextSize.
		Paint paint = new Paint(getPaint());
		float size = getTextSize();
		// The size carries over from line to line and only goes down, so the result fits the
		// widest line: lines that need 20 and 16 px end at 16.
		for (String line : getText().toString().split("\n")) {
			// Stops at 1 px even if the line still does not fit.
			while (size > 1 && paint.measureText(line) > available) {
				size -= 1;
				paint.setTextSize(size);
			}
		}
		// Applied only when smaller, so the relayout that setTextSize triggers finds nothing more
		// to change, and the loop ends.
		if (size < getTextSize())
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
}
