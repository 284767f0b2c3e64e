/*
 * Puts the price into the confirm text in place of {X} and sets the target's buying flag while the
 * dialog is open. Yes buys the item through the target; no only closes.
 */
package com.caltavex.android.apps.view.dialog;

/**
 * Asks before credits are spent on a puzzle.
 */
public class BuyConfirmDialog extends BaseDialog {
	private final IBuyConfirmDialogTarget target;

	public BuyConfirmDialog(int price, final int itemTypeId, final String itemFamily, final String itemLevel, final IBuyConfirmDialogTarget target) {
		super(string("buy_confirm_title"), string("buy_confirm_text").replace("{X}", String.valueOf(price)));
		this.target = target;
		target.setBuying(true);
		addButton("dialog_yes", new Runnable() {
			public void run() {
				// The click has already run close, which cleared the flag, so the flag is set
				// again before the purchase goes on.
				target.setBuying(true);
				target.BuyStoreItem(itemTypeId, itemFamily, itemLevel);
			}
		});
		addButton("dialog_no", null);
	}

	/** Closed by a button or by Back: the tiles take touches again unless the purchase goes on. */
	@Override
	public void close() {
		super.close();
		target.setBuying(false);
	}
}
