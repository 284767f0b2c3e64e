// Stand-in for the Facebook SDK, which can't be had here: only the members the app calls.
package com.facebook.share.widget;

import android.app.Activity;

public class ShareDialog {
	public ShareDialog(Activity activity) {
	}
}
