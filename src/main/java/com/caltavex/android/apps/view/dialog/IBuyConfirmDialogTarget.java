/*
 * Screens that buy store items; purchase dialogs set their buying flag and call BuyStoreItem.
 */
package com.caltavex.android.apps.view.dialog;

public interface IBuyConfirmDialogTarget {
	void BuyStoreItem(int itemTypeId, String itemFamily, String itemLevel);

	/** A purchase started (true) or was given up (false). */
	void setBuying(boolean isBuying);
}
