/*
 * Offers a button that opens a mail composer and one that only closes the dialog.
 */
package com.caltavex.android.apps.view.dialog;

import android.content.Intent;
import android.net.Uri;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.general.Helper;

/**
 * Offers to write to us about what the player doesn't like.
 */
public class ContactUsDialog extends BaseDialog {
	public ContactUsDialog() {
		super(string("contact_title"), string("contact_text"));
		addButton("contact_write", new Runnable() {
			public void run() {
				// ACTION_SENDTO with a bare mailto URI goes to mail apps; no recipient is set
				// here, and the subject is the app's name.
				Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
				mail.putExtra(Intent.EXTRA_SUBJECT, Helper.GetAppName());
				App.context().startActivity(mail);
			}
		});
		addButton("dialog_nothanks", null);
	}
}
