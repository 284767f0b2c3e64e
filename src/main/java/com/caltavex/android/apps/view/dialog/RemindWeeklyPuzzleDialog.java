/*
 * Shown when a weekly puzzle is already in progress. Continue makes the old puzzle current and
 * opens the player in place of the current activity. The start button hands the newest weekly
 * puzzle to the target, and cancel only closes. Closing in any way clears the static
 * PuzzleStatics.isBuying.
 */
package com.caltavex.android.apps.view.dialog;

import android.content.Intent;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.model.PuzzleStatics;

/**
 * Another weekly puzzle is in progress: continue it, or start the new weekly puzzle.
 */
public class RemindWeeklyPuzzleDialog extends BaseDialog {
	/**
	 * This constructor never sets a buying flag; it only clears PuzzleStatics.isBuying on close.
	 */
	public RemindWeeklyPuzzleDialog(final int oldPuzzleId, final int itemTypeId, int weeklyIssueNumber,
			final IBuyConfirmWeeklyDialogTarget target, final Class<?> playerClass, String textName) {
		// #currentweek# in the text becomes the issue number; e.g. with issue 12, "Week
		// #currentweek#" reads "Week 12".
		super(null, string(textName).replace("#currentweek#", String.valueOf(weeklyIssueNumber)));
		addButton("_continue", new Runnable() {
			public void run() {
				App.setCurrentItemId(oldPuzzleId);
				App.context().startActivity(new Intent(App.context(), playerClass));
				App.context().finish();
			}
		});
		addButton("remind_start_weekly", new Runnable() {
			public void run() {
				// The puzzle started is the newest weekly one from the user data, not one passed
				// to the dialog.
				target.startWeeklyPuzzle(App.getUserData().getNewestWeeklyPuzzle(), itemTypeId);
			}
		});
		addButton("dialog_cancel", null);
	}

	/** Closed by a button or by Back: the tiles, locked since the weekly tile was touched, take touches again. */
	@Override
	public void close() {
		super.close();
		PuzzleStatics.isBuying = false;
	}
}
