/*
 * Leaves all painting to a DrawListener: onDraw hands the canvas to the listener set through
 * setDrawListener, and draws nothing while none is set. The two-argument constructor takes layout
 * attributes, so the panel is built from a layout.
 */
package com.caltavex.android.apps.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.caltavex.android.apps.listener.DrawListener;

/**
 * The view a puzzle is drawn on; its DrawListener does the drawing.
 */
public class PuzzlePanel extends View {
	private DrawListener drawListener;

	public PuzzlePanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Setting the listener does not invalidate the view, so the new listener draws from the next
	 * redraw on.
	 */
	public void setDrawListener(DrawListener listener) {
		drawListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (drawListener != null)
			drawListener.OnDraw(canvas);
	}
}
