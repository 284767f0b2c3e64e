// Stand-in for the Facebook SDK, which can't be had here: only the members the app calls.
package com.facebook;

import android.content.Intent;

/** Takes the activity results meant for the Facebook SDK; this stand-in has no callbacks. */
public interface CallbackManager {
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return new CallbackManager() {
				public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
					return false;
				}
			};
		}
	}
}
