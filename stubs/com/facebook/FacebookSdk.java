// Stand-in for the Facebook SDK, which can't be had here: only the members the app calls.
package com.facebook;

import android.content.Context;

/** Nothing to set up: the stand-in keeps no state. */
public final class FacebookSdk {
	/**
	 * Empty here, unlike the SDK, whose call initializes the SDK.
	 */
	public static void sdkInitialize(Context context) {
	}
}
