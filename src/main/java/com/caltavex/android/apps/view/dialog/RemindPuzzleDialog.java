package com.caltavex.android.apps.view.dialog;

import android.content.Intent;

import com.caltavex.android.apps.App;

/**
 * A puzzle of the same level is in progress: continue it, or go on buying a new one.
 */
public class RemindPuzzleDialog extends BaseDialog {
	public RemindPuzzleDialog(final String itemLevel, final int oldPuzzleId, final int itemTypeId, final String className,
			final IBuyConfirmDialogTarget target, final Class<?> playerClass, String textName) {
		super(null, string(textName));
		target.setBuying(true);
		addButton("_continue", new Runnable() {
			public void run() {
				target.setBuying(false);
				App.setCurrentItemId(oldPuzzleId);
				App.context().startActivity(new Intent(App.context(), playerClass));
				App.context().finish();
			}
		});
		addButton("remind_buy_new", new Runnable() {
			public void run() {
				target.BuyStoreItem(itemTypeId, itemLevel, className);
			}
		});
		addButton("dialog_cancel", new Runnable() {
			public void run() {
				target.setBuying(false);
			}
		});
	}
}
