/*
 * A fixed-text notice about the missing internet connection, closed by OK.
 */
package com.caltavex.android.apps.view.dialog;

/**
 * Tells the player the app needs an internet connection for this.
 */
public class ErrorInternetDialog extends BaseDialog {
	public ErrorInternetDialog() {
		super(string("error_internet_title"), string("error_internet_text"));
		addButton("dialog_ok", null);
	}
}
