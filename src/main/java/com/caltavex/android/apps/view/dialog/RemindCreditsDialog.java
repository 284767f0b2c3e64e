/*
 * Puts the current credit count into the text in place of {X}. It records a remind-credits action
 * tagged with the calling screen's simple class name and offers OK.
 */
package com.caltavex.android.apps.view.dialog;

import com.caltavex.android.apps.App;

/**
 * Reminds the player that few credits are left.
 */
public class RemindCreditsDialog extends BaseDialog {
	public RemindCreditsDialog(Class<?> screen) {
		super(string("remind_credits_title"), string("remind_credits_text").replace("{X}", String.valueOf(App.getUserData().getCredits())));
		App.trackAction("remind-credits", screen.getSimpleName());
		addButton("dialog_ok", null);
	}
}
