package com.caltavex.android.apps.model.player;

import java.io.Serializable;

/**
 * Wrapper class for the GCM token
 */
public class GcmToken implements Serializable {
	/**
	 * Serializable ID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The accepted token.
	 */
	private String token = "";

	/**
	 * Token received from GCM that has not been accepted yet.
	 */
	private String preToken = "";

	public GcmToken(String tkn) {
		token = tkn;
	}

	/**
	 * Get the GCM token string
	 */
	public String getTokenString() {
		return token;
	}

	/**
	 * Set the accepted GCM token
	 */
	public void setTokenString(String tkn) {
		token = tkn;
	}

	/**
	 * Set the token received from GCM that is not yet accepted
	 */

	public void setPreValidatedToken(String token) {
		// This leaves the accepted token untouched. getTokenString returns the old value until
		// setTokenString is called.
		preToken = token;
	}

	/**
	 * Get the pre-valid GCM token
	 */
	public String getPreValidatedToken() {
		return preToken;
	}
}
