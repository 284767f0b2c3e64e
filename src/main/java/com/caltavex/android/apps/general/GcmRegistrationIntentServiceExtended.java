package com.caltavex.android.apps.general;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.model.UserData;

import framework.client.gcm.GCMRegistrationIntentService;

/**
 * Handles the received GCM token and registers it when it differs from the stored one.
 */
public class GcmRegistrationIntentServiceExtended extends GCMRegistrationIntentService {
	@Override
	protected void handleTokenResult(String token) {
		// Registers a new GCM token only when there is no stored token or the stored one differs.
		UserData userData = App.getUserData();
		{
			if (userData.getToken() == null || (!token.equals(userData.getToken().getTokenString()))) {
				if (userData.getToken() != null) {
					// The new token is kept as pre-validated, and the accepted token stays
					// unchanged until registration sets it.
					userData.getToken().setPreValidatedToken(token);
				}
				App.RegisterToken(token);
			}
		}
	}

	@Override
	protected String GetGCMTokenResourceID() {
		return App.GetGCMSenderId();
	}
}
