/*
 * Base of the in-layout dialogs. The constructor builds a full-screen translucent shade with a
 * centred white panel and the optional title and text, and subclasses then add their buttons with
 * addButton. Every button closes the dialog before running its action. close removes the dialog
 * from its parent. The attach and detach hooks add it to and remove it from the DrawerActivity's
 * dialogs list, so when the context is a DrawerActivity that list follows what is on screen.
 */
package com.caltavex.android.apps.view.dialog;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.activity.DrawerActivity;
import com.caltavex.android.apps.general.CaltavexResourceManager;
import com.caltavex.android.apps.general.Helper;

/**
 * A dialog inside the screen's layout: a white panel over a shade that takes every touch. Texts
 * are string resources named by the dialog. The screen keeps it in its dialog list while it shows.
 */
public class BaseDialog extends RelativeLayout {
	protected final LinearLayout panel;
	private final int width;

	/** A dialog with a title and a text, either null for none. */
	public BaseDialog(String title, String text) {
		// Built on App.context(), which is also the context the attach and detach hooks test for
		// DrawerActivity.
		super(App.context());
		width = getResources().getDisplayMetrics().widthPixels;
		setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setBackgroundColor(Color.argb(150, 0, 0, 0));
		// A clickable shade consumes every touch, so views beneath the dialog get none while it
		// shows.
		setClickable(true);

		panel = new LinearLayout(getContext());
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackgroundColor(Color.WHITE);
		int padding = Math.round(width * 0.04f);
		panel.setPadding(padding, padding, padding, padding);
		// The panel is 85% of the screen width, e.g. 918 pixels on a 1080-pixel screen, and as
		// tall as its content.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Math.round(width * 0.85f), LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(panel, params);

		if (title != null)
			addText(title, 0.06f).setTypeface(CaltavexResourceManager.getBoldFont());
		if (text != null)
			addText(text, 0.045f);
	}

	/** The string resource of that name. */
	protected static String string(String name) {
		return Helper.GetResourceString(App.context(), name);
	}

	/** Adds a line of text; the size is a share of the screen width. */
	protected TextView addText(String text, float size) {
		TextView view = new TextView(getContext());
		view.setText(text);
		view.setTextColor(Color.rgb(47, 47, 47));
		// Text size is a share of the width in pixels, e.g. a title at 0.06 on a 1080-pixel screen
		// is about 65 pixels.
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * size);
		view.setTypeface(CaltavexResourceManager.getDefaultFont());
		view.setGravity(Gravity.CENTER_HORIZONTAL);
		view.setPadding(0, 0, 0, Math.round(width * 0.03f));
		panel.addView(view);
		return view;
	}

	/** Adds a button with the string of that name; a click closes the dialog, then runs the action. */
	protected Button addButton(String labelName, final Runnable action) {
		Button button = new Button(getContext());
		button.setText(string(labelName));
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 0.045f);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Closing first means an action that opens another dialog or screen does so with
				// this one already gone. Subclasses that override close depend on this order.
				close();
				if (action != null)
					action.run();
			}
		});
		panel.addView(button);
		return button;
	}

	public void close() {
		// Does nothing when the dialog is in no layout, so a second call removes nothing.
		if (getParent() != null)
			((android.view.ViewGroup) getParent()).removeView(this);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Only a DrawerActivity context tracks dialogs; with any other context the list is
		// skipped.
		if (getContext() instanceof DrawerActivity)
			((DrawerActivity) getContext()).dialogs.add(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (getContext() instanceof DrawerActivity)
			((DrawerActivity) getContext()).dialogs.remove(this);
	}
}
