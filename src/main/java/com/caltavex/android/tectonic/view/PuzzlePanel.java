/*
 * Draws whatever bitmap was last handed over through setBuffer at the panel's top-left corner.
 * Setting and drawing both lock the panel, so a draw never sees a half-finished swap, and a null
 * buffer draws nothing.
 */
package com.caltavex.android.tectonic.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PuzzlePanel extends View
{
	Bitmap buffer = null;
	Paint paint = new Paint();

	public PuzzlePanel(Context context, AttributeSet attrs) {
		super(context, attrs);
    }

	public synchronized void setBuffer(Bitmap buffer)
	{
		this.buffer = buffer;
	}

	private synchronized void drawBuffer(Canvas canvas)
	{
		if (buffer != null) canvas.drawBitmap(buffer, 0, 0, paint);
	}

	@Override
    protected void onDraw(Canvas canvas) {

		drawBuffer(canvas);
	}
}
