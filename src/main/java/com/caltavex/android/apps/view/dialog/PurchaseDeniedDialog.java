/*
 * Shows why a purchase was refused, as the named string under a fixed title, closed by OK.
 */
package com.caltavex.android.apps.view.dialog;

/**
 * Tells the player why a purchase can't be made: the string of that name.
 */
public class PurchaseDeniedDialog extends BaseDialog {
	public PurchaseDeniedDialog(String textName) {
		super(string("purchase_denied_title"), string(textName));
		addButton("dialog_ok", null);
	}
}
