/*
 * An IntentService whose worker thread asks InstanceID for a token for the subclass's sender id
 * and passes the token to handleTokenResult.
 */
package framework.client.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;

/**
 * Gets the push-message token for the app's sender id and hands it to the app.
 */
public abstract class GCMRegistrationIntentService extends IntentService {
	private static final String TAG = "GCMRegIntentService";

	public GCMRegistrationIntentService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			// A blocking call; onHandleIntent runs on the IntentService worker thread.
			String token = InstanceID.getInstance(this).getToken(GetGCMTokenResourceID(), "GCM");
			handleTokenResult(token);
		} catch (Exception e) {
			// Any failure is only logged, and handleTokenResult is then not called.
			Log.w(TAG, "No token: " + e);
		}
	}

	/** Handles the token received for the sender id. */
	protected abstract void handleTokenResult(String token);

	/** The sender id the token is asked for. */
	protected abstract String GetGCMTokenResourceID();
}
