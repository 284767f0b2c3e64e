package com.caltavex.android.apps.view;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.caltavex.android.apps.listener.AnimationEndListener;

/**
 * Announces a bought puzzle.
 */
public class PurchaseToast extends RelativeLayout {
	private AnimationEndListener listener;

	public PurchaseToast(Activity activity, String level) {
		super(activity);
	}

	public void setListener(AnimationEndListener listener) {
		this.listener = listener;
	}

	public void start() {
		if (listener != null)
			listener.onAnimationEnd(null);
	}
}
