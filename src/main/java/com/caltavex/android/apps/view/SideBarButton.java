/*
 * Builds a tappable side-bar row sized from the screen width, with an image square at the left and
 * a column of header and bottom text beside it. The constructor adds the row to the given bar
 * itself, so rows appear in the order they are made. Each tap moves an option number from 1 up to
 * optionCount and back to 1. The new option is passed to the listener set through SetOptions,
 * which updates the row.
 */
package com.caltavex.android.apps.view;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltavex.android.apps.general.CaltavexResourceManager;
import com.caltavex.android.apps.listener.SideBarButtonListener;

/**
 * A button of the side bar, below the ones made before it: an image beside a header text and a
 * bottom text. A tap switches to
 * the next of its options (1, 2, ... back to 1) and tells the listener, which shows that option.
 */
public class SideBarButton extends LinearLayout {
	private final ImageView image;
	private final TextView headerText;
	private final TextView bottomText;
	private SideBarButtonListener listener;
	/**
	 * The current option, counted from 1. SetOption stores any value without checking it against
	 * optionCount.
	 */
	private int option = 1;
	private int optionCount = 2;

	public SideBarButton(BaseSideBar sideBar) {
		super(sideBar.getContext());
		int width = getResources().getDisplayMetrics().widthPixels;
		// Sizes follow the screen width: on a 1080-pixel screen the image is 135 pixels square and
		// the padding is 27.
		int size = Math.round(width * 0.125f);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		int padding = Math.round(width * 0.025f);
		setPadding(padding, padding, padding, padding);
		setSoundEffectsEnabled(false);
		// Each button takes the next place in its bar.
		sideBar.addView(this, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		image = new ImageView(getContext());
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(size, size);
		imageParams.setMargins(0, 0, padding, 0);
		addView(image, imageParams);

		LinearLayout texts = new LinearLayout(getContext());
		texts.setOrientation(VERTICAL);
		// Width 0 with weight 1 lets the text column take all the width left after the image and
		// its margin.
		addView(texts, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		headerText = new TextView(getContext());
		headerText.setTypeface(CaltavexResourceManager.getBoldFont());
		headerText.setTextColor(Color.rgb(47, 47, 47));
		headerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 0.045f);
		texts.addView(headerText);

		bottomText = new TextView(getContext());
		bottomText.setTypeface(CaltavexResourceManager.getDefaultFont());
		bottomText.setTextColor(Color.rgb(161, 161, 161));
		bottomText.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 0.04f);
		texts.addView(bottomText);

		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The next option wraps round. With 2 options, 1 gives 1 % 2 + 1 = 2 and 2 gives 0
				// + 1 = 1; with 3 options, 3 goes back to 1.
				SetOption(option % optionCount + 1);
			}
		});
	}

	public void SetHeaderText(String text) {
		headerText.setText(text);
	}

	/** The listener shows and applies each option the button switches to. */
	public void SetOptions(SideBarButtonListener listener) {
		this.listener = listener;
	}

	public void SetImage(int drawableId) {
		image.setImageResource(drawableId);
	}

	public void SetBottomText(String text) {
		bottomText.setText(text);
	}

	/** The colour of the bottom text, which tells the option. */
	public void SetTextColor(int color) {
		bottomText.setTextColor(color);
	}

	/** Switches to the option (1 or 2 for a two-option button) and lets the listener show it. */
	public void SetOption(int option) {
		this.option = option;
		// Without a listener the option is still stored, so the next tap carries on from it, but
		// nothing shows the change.
		if (listener != null)
			listener.OnToggleOption(option);
	}

	/** The number of options a tap goes round; with 1, each tap repeats option 1. */
	public void SetOptionCount(int count) {
		optionCount = count;
	}
}
