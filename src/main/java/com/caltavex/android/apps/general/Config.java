package com.caltavex.android.apps.general;

/**
 * Fixed values of the app.
 */
public class Config {
	/** Title of the weekly-puzzle messages in the message box. */
	public static String weeklyPuzzleMessageTitle = "Weekly puzzle";
}
