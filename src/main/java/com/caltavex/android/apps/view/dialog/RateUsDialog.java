/*
 * Now records RATING_LIKE, saves it and opens the store page for this app. Later resets the state
 * to RATING_NONE and saves it.
 */
package com.caltavex.android.apps.view.dialog;

import android.content.Intent;
import android.net.Uri;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.general.Settings;

/**
 * Asks the player to rate the game in the app store; later means asking again another time.
 */
public class RateUsDialog extends BaseDialog {
	public RateUsDialog() {
		super(string("rate_title"), string("rate_text"));
		addButton("rate_now", new Runnable() {
			public void run() {
				Settings.ratingState = OpinionDialog.RATING_LIKE;
				Settings.saveSettings();
				// The store page is found through this app's own package name in a market URI.
				App.context().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + App.context().getPackageName())));
			}
		});
		addButton("rate_later", new Runnable() {
			public void run() {
				Settings.ratingState = OpinionDialog.RATING_NONE;
				Settings.saveSettings();
			}
		});
	}
}
