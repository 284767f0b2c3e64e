/*
 * Shown before buying when a puzzle of that level is already in progress. It keeps the target's
 * buying flag on while open and clears it on close. Continue makes the old puzzle current and
 * replaces the current activity with the player. Buy new resumes the purchase through the target,
 * and cancel only closes.
 */
package com.caltavex.android.apps.view.dialog;

import android.content.Intent;

import com.caltavex.android.apps.App;

/**
 * A puzzle of the same level is in progress: continue it, or go on buying a new one.
 */
public class RemindPuzzleDialog extends BaseDialog {
	private final IBuyConfirmDialogTarget target;

	public RemindPuzzleDialog(final String itemLevel, final int oldPuzzleId, final int itemTypeId, final String className,
			final IBuyConfirmDialogTarget target, final Class<?> playerClass, String textName) {
		super(null, string(textName));
		this.target = target;
		target.setBuying(true);
		addButton("_continue", new Runnable() {
			public void run() {
				// App.context() is the current activity here, as finish() shows. Finishing it
				// after starting the player keeps Back from returning to this screen.
				App.setCurrentItemId(oldPuzzleId);
				App.context().startActivity(new Intent(App.context(), playerClass));
				App.context().finish();
			}
		});
		addButton("remind_buy_new", new Runnable() {
			public void run() {
				// close has already cleared the flag by the time this runs, so the flag is set
				// again before buying.
				target.setBuying(true);
				target.BuyStoreItem(itemTypeId, itemLevel, className);
			}
		});
		addButton("dialog_cancel", null);
	}

	/** Closed by a button or by Back: the tiles take touches again unless the purchase goes on. */
	@Override
	public void close() {
		super.close();
		target.setBuying(false);
	}
}
