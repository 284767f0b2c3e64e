// Stand-in for Google Play services' GCM receiver, which can't be had here. The real one hands
// each push message on to the app's listener service; the app's own subclass handles the message.
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GcmReceiver extends BroadcastReceiver {
	/**
	 * Drops every intent, unlike the real receiver, which forwards it.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
