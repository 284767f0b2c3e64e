/*
 * Keeps the player's settings in static fields: loadSettings reads them from the shared
 * preferences through HDDClient, each setter changes one and then writes all of them back, and
 * saveSettings also saves the user data when there is some. The first load also installs a default
 * uncaught-exception handler that records a crash in the preferences. loadSettings must run once
 * App.context() is available and before the fields are relied on; until then they hold the
 * defaults written here.
 */
package com.caltavex.android.apps.general;

import android.content.SharedPreferences;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.client.HDDClient;

import java.util.Locale;

/**
 * The player's settings, kept in the shared preferences.
 */
public class Settings {
	private static final String SOUND = "sound";
	private static final String SHOW_TIMER = "showtimer";
	private static final String CONFIRM_PURCHASES = "confirmpurchases";
	private static final String LOW_CREDITS_WARNING = "lowcreditswarning";
	private static final String CRASHED_BEFORE = "crashedbefore";
	private static final String RATING_STATE = "ratingstate";

	/**
	 * Public fields changed directly are written only at the next saveSettings.
	 */
	public static boolean showTimer = true;
	private static boolean soundEnabled = true;
	private static boolean confirmPurchases = true;
	private static boolean showLowCreditsWarning = true;
	public static boolean hasCrashedBefore = false;
	/** Ordinal of the rating dialogs' state (none, start, contact, like). */
	public static int ratingState = 0;
	private static boolean recordingCrashes = false;

	public static void loadSettings() {
		SharedPreferences preferences = new HDDClient(App.context()).getSharedPreferences();
		soundEnabled = preferences.getBoolean(SOUND, true);
		showTimer = preferences.getBoolean(SHOW_TIMER, true);
		confirmPurchases = preferences.getBoolean(CONFIRM_PURCHASES, true);
		showLowCreditsWarning = preferences.getBoolean(LOW_CREDITS_WARNING, true);
		hasCrashedBefore = preferences.getBoolean(CRASHED_BEFORE, false);
		// Missing keys give the same defaults as the fields, so a first start keeps them.
		ratingState = preferences.getInt(RATING_STATE, 0);
		recordCrashes();
	}

	/** From the first load on, a crash of the app is remembered in hasCrashedBefore before it takes its course. */
	private static void recordCrashes() {
		// The flag stops a second load from wrapping the handler again, which would chain the new
		// handler to its own earlier copy.
		if (recordingCrashes)
			return;
		recordingCrashes = true;
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable error) {
				hasCrashedBefore = true;
				// commit writes before it returns, whereas apply might not finish before the
				// process ends.
				new HDDClient(App.context()).getPreferencesEditor().putBoolean(CRASHED_BEFORE, true).commit();
				// Without an earlier handler, the stack trace is only printed.
				if (previous != null)
					previous.uncaughtException(thread, error);
				else
					error.printStackTrace();
			}
		});
	}

	public static void saveSettings() {
		SharedPreferences.Editor editor = new HDDClient(App.context()).getPreferencesEditor();
		addSettingsToPreferences(editor);
		// apply writes in the background without blocking the caller.
		editor.apply();
		// The flags kept in the user data are saved with the settings.
		if (App.hasUserData())
			App.saveUserData();
	}

	/**
	 * Puts every setting into the editor and returns it, so a caller can add its own keys before
	 * the editor is committed or applied.
	 */
	public static SharedPreferences.Editor addSettingsToPreferences(SharedPreferences.Editor editor) {
		editor.putBoolean(SOUND, soundEnabled);
		editor.putBoolean(SHOW_TIMER, showTimer);
		editor.putBoolean(CONFIRM_PURCHASES, confirmPurchases);
		editor.putBoolean(LOW_CREDITS_WARNING, showLowCreditsWarning);
		editor.putBoolean(CRASHED_BEFORE, hasCrashedBefore);
		editor.putInt(RATING_STATE, ratingState);
		return editor;
	}

	public static boolean isSoundEnabled() {
		return soundEnabled;
	}

	public static void setSoundEnabled(boolean enabled) {
		soundEnabled = enabled;
		saveSettings();
	}

	public static boolean getShowTimer() {
		return showTimer;
	}

	public static void setShowTimer(boolean show) {
		showTimer = show;
		saveSettings();
	}

	public static boolean getConfirmPurchases() {
		return confirmPurchases;
	}

	public static void setConfirmPurchases(boolean confirm) {
		confirmPurchases = confirm;
		saveSettings();
	}

	public static boolean getShowLowCreditsWarning() {
		return showLowCreditsWarning;
	}

	public static void setShowLowCreditsWarning(boolean show) {
		showLowCreditsWarning = show;
		saveSettings();
	}

	public static Locale getLocale() {
		return App.context().getResources().getConfiguration().locale;
	}
}
