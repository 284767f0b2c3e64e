/*
 * A fixed-text notice that the weekly puzzle failed to load, closed by OK.
 */
package com.caltavex.android.apps.view.dialog;

/**
 * Tells the player the weekly puzzle could not be loaded.
 */
public class ErrorWeeklyPuzzleDialog extends BaseDialog {
	public ErrorWeeklyPuzzleDialog() {
		super(string("error_weekly_title"), string("error_weekly_text"));
		addButton("dialog_ok", null);
	}
}
