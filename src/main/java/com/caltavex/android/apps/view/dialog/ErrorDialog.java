/*
 * Shows the named string under the caller's title with an OK button, and logs the error code and
 * string name as a warning.
 */
package com.caltavex.android.apps.view.dialog;

import android.util.Log;

/**
 * Tells the player what went wrong: the string of that name under the given title.
 */
public class ErrorDialog extends BaseDialog {
	public ErrorDialog(String textName, int errorCode, String title) {
		super(title, string(textName));
		Log.w("ErrorDialog", errorCode + ": " + textName);
		addButton("dialog_ok", null);
	}
}
