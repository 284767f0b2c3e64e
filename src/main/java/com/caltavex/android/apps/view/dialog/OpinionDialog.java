/*
 * Records the player's answer in Settings.ratingState, saves it, and opens the follow-up dialog
 * through the DrawerActivity. A yes leads to the rate-us dialog and a no to the contact dialog.
 * The constants are shared with RateUsDialog.
 */
package com.caltavex.android.apps.view.dialog;

import com.caltavex.android.apps.activity.DrawerActivity;
import com.caltavex.android.apps.general.Settings;

/**
 * Asks whether the player likes the game: yes leads to rating it, no to contacting us.
 */
public class OpinionDialog extends BaseDialog {
	/** Ordinals of the completed screen's rating states. */
	static final int RATING_NONE = 0, RATING_CONTACT = 2, RATING_LIKE = 3;

	public OpinionDialog(final DrawerActivity ratingListener) {
		super(string("opinion_title"), string("opinion_text"));
		addButton("opinion_like", new Runnable() {
			public void run() {
				// The state is saved before the next dialog opens, and this dialog is already
				// closed by then, because addButton closes it first.
				Settings.ratingState = RATING_LIKE;
				Settings.saveSettings();
				ratingListener.openRateUsDialog();
			}
		});
		addButton("opinion_dislike", new Runnable() {
			public void run() {
				Settings.ratingState = RATING_CONTACT;
				Settings.saveSettings();
				ratingListener.openContactDialog();
			}
		});
	}
}
