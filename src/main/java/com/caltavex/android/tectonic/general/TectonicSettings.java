/*
 * Holds this app's flags in static fields, reads them from HDDClient's SharedPreferences with true
 * for every missing key, and writes them back. saveSettings puts the base settings and these flags
 * into one editor, applies it, then reloads everything so the statics reflect what was stored.
 * addTectonicSettings returns the editor it was given, so callers can chain it.
 */
package com.caltavex.android.tectonic.general;

import android.content.SharedPreferences;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.client.HDDClient;
import com.caltavex.android.apps.general.Settings;

public class TectonicSettings extends Settings {
	/**
	 * Each field starts as true, matching the default that loadSettings uses for a missing key.
	 */
	public static boolean showMainTutorial = true;
	private static final String SHOW_MAINTUTORIAL = "showmaintutorial";

	public static boolean showNewPuzzleTutorial = true;
	public static boolean showPlayerTutorial = true;
	public static boolean showCreditsTutorial = true;
	public static boolean showMyPuzzleTutorial = true;

	public static boolean selectedTabSmall = true;
	public static boolean useDefaultInput = true;
	public static boolean showColor = true;
	private static final String SHOW_NEWPUZZLETUTORIAL = "shownewpuzzletutorial";
	private static final String SHOW_PLAYERTUTORIAL = "showplayertutorial";
	private static final String SHOW_CREDITSTUTORIAL = "showcreditstutorial";
	private static final String SHOW_MYPUZZLETUTORIAL = "showmypuzzletutorial";
	private static final String SELECTEDTAB_SMALL = "selectedTabSmall";
	private static final String USE_DEFAULT_INPUT = "usedefaultinput";
	private static final String SHOW_COLORS = "showcolors";

	public static void loadSettings() {
		// The base settings are loaded before this app's flags.
		Settings.loadSettings();
		HDDClient hddClient = new HDDClient(App.context());
		SharedPreferences preferences = hddClient.getSharedPreferences();
		showMainTutorial = preferences.getBoolean(SHOW_MAINTUTORIAL, true);
		showNewPuzzleTutorial = preferences.getBoolean(SHOW_NEWPUZZLETUTORIAL, true);
		showPlayerTutorial = preferences.getBoolean(SHOW_PLAYERTUTORIAL, true);
		showCreditsTutorial = preferences.getBoolean(SHOW_CREDITSTUTORIAL, true);
		showMyPuzzleTutorial = preferences.getBoolean(SHOW_MYPUZZLETUTORIAL, true);
		selectedTabSmall = preferences.getBoolean(SELECTEDTAB_SMALL, true);
		useDefaultInput = preferences.getBoolean(USE_DEFAULT_INPUT, true);
		showColor = preferences.getBoolean(SHOW_COLORS, true);
	}

	public static void saveSettings() {
		HDDClient hddClient = new HDDClient(App.context());
		SharedPreferences.Editor editor = hddClient.getPreferencesEditor();
		addSettingsToPreferences(editor);
		addTectonicSettings(editor);

		editor.apply();
		// apply updates the preferences in memory at once and writes to disk in the background,
		// then loadSettings re-reads both the base and the app values.
		loadSettings();
	}

	/**
	 * Each key written here must match the key read in loadSettings, so a new flag needs an entry
	 * in both places.
	 */
	public static SharedPreferences.Editor addTectonicSettings(SharedPreferences.Editor editor) {
		editor.putBoolean(SHOW_MAINTUTORIAL, showMainTutorial);
		editor.putBoolean(SHOW_NEWPUZZLETUTORIAL, showNewPuzzleTutorial);
		editor.putBoolean(SHOW_PLAYERTUTORIAL, showPlayerTutorial);
		editor.putBoolean(SHOW_CREDITSTUTORIAL, showCreditsTutorial);
		editor.putBoolean(SHOW_MYPUZZLETUTORIAL, showMyPuzzleTutorial);
		editor.putBoolean(SELECTEDTAB_SMALL, selectedTabSmall);
		editor.putBoolean(USE_DEFAULT_INPUT, useDefaultInput);
		editor.putBoolean(SHOW_COLORS, showColor);

		return editor;
	}
}
