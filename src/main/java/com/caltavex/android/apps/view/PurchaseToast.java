/*
 * Full-size overlay holding one centred, rounded dark label, whose text is the purchase_toast
 * resource with the level filled in. The constructor builds it invisible. start plays fade in,
 * hold and fade out in sequence, then removes the toast from its parent and passes the end on to
 * the optional listener. The caller adds the toast to a layout and then calls start.
 */
package com.caltavex.android.apps.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltavex.android.apps.general.CaltavexResourceManager;
import com.caltavex.android.apps.general.Helper;
import com.caltavex.android.apps.listener.AnimationEndListener;

/**
 * Announces a bought puzzle: its level fades in over the screen, stays a moment and fades out.
 * At the end the toast leaves its layout and tells its listener.
 */
public class PurchaseToast extends RelativeLayout {
	private static final long FADE_MILLIS = 300;
	private static final long SHOW_MILLIS = 1200;

	private AnimationEndListener listener;

	public PurchaseToast(Activity activity, String level) {
		super(activity);
		// Sizes follow the screen width: text is 5% and padding 4%, so a 1080 px screen gives 54
		// px text and 43 px padding.
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		// Fills its parent so that CENTER_IN_PARENT centres the label in the parent's whole area.
		setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		TextView text = new TextView(activity);
		// Each "{X}" in the resource text becomes the level.
		text.setText(Helper.GetResourceString(activity, "purchase_toast").replace("{X}", level));
		text.setTextColor(Color.WHITE);
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 0.05f);
		text.setTypeface(CaltavexResourceManager.getBoldFont());
		text.setGravity(Gravity.CENTER);
		int padding = Math.round(width * 0.04f);
		text.setPadding(padding, padding, padding, padding);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.argb(220, 40, 40, 40));
		// The corner radius equals the padding, so the rounding grows with the screen.
		background.setCornerRadius(padding);
		text.setBackground(background);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(text, params);

		// Hidden until start().
		setAlpha(0f);
	}

	/**
	 * Read only when the animation ends, so it can be set any time before then.
	 */
	public void setListener(AnimationEndListener listener) {
		this.listener = listener;
	}

	public void start() {
		ObjectAnimator fadeIn = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
		fadeIn.setDuration(FADE_MILLIS);
		ObjectAnimator fadeOut = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
		fadeOut.setDuration(FADE_MILLIS);
		// In the sequence the delay starts after the fade in, so the toast is fully visible for
		// 1200 ms: 300 + 1200 + 300 = 1800 ms in all.
		fadeOut.setStartDelay(SHOW_MILLIS);

		AnimatorSet animation = new AnimatorSet();
		animation.playSequentially(fadeIn, fadeOut);
		animation.addListener(new AnimationEndListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Removes itself only if still attached, so a toast that was taken off earlier
				// does not fail here.
				if (getParent() != null)
					((ViewGroup) getParent()).removeView(PurchaseToast.this);
				// The listener is optional and receives the whole set's end, after the toast has
				// left its layout.
				if (listener != null)
					listener.onAnimationEnd(animation);
			}
		});
		animation.start();
	}
}
