/*
 * Yes calls the listener's ResetButtonClick and no only closes; both buttons close the dialog
 * first.
 */
package com.caltavex.android.apps.view.dialog;

import com.caltavex.android.apps.listener.PlayerHeaderListener;

/**
 * Asks before the puzzle starts over empty.
 */
public class ConfirmResetDialog extends BaseDialog {
	public ConfirmResetDialog(final PlayerHeaderListener listener) {
		super(string("reset_title"), string("reset_text"));
		addButton("dialog_yes", new Runnable() {
			public void run() {
				listener.ResetButtonClick();
			}
		});
		addButton("dialog_no", null);
	}
}
