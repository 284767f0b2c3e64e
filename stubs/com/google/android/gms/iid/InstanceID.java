// Stand-in for Google Play services' Instance ID, which can't be had here. The token is made from
// the sender id and a random id this app instance keeps in its preferences.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
	private static final String PREFERENCES = "instanceid";

	private final SharedPreferences preferences;

	private InstanceID(Context context) {
		preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public static InstanceID getInstance(Context context) {
		return new InstanceID(context);
	}

	public String getId() {
		String id = preferences.getString("id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			preferences.edit().putString("id", id).commit();
		}
		return id;
	}

	public String getToken(String authorizedEntity, String scope) throws IOException {
		if (authorizedEntity == null || authorizedEntity.length() == 0)
			throw new IOException("No sender id");
		// Built locally from the arguments, unlike Play services, whose getToken asks Google's
		// servers for a token.
		return authorizedEntity + ":" + scope + ":" + getId();
	}
}
