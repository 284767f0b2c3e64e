package com.caltavex.android.apps.view.dialog;

/**
 * Asks before credits are spent on a puzzle.
 */
public class BuyConfirmDialog extends BaseDialog {
	public BuyConfirmDialog(int price, final int itemTypeId, final String itemFamily, final String itemLevel, final IBuyConfirmDialogTarget target) {
		super(string("buy_confirm_title"), string("buy_confirm_text").replace("{X}", String.valueOf(price)));
		target.setBuying(true);
		addButton("dialog_yes", new Runnable() {
			public void run() {
				target.BuyStoreItem(itemTypeId, itemFamily, itemLevel);
			}
		});
		addButton("dialog_no", new Runnable() {
			public void run() {
				target.setBuying(false);
			}
		});
	}
}
