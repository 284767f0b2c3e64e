package com.caltavex.android.apps.model;

/**
 * Flags shared by the store tiles of the new puzzle screen.
 */
public class PuzzleStatics {
	/** A purchase is running; every store tile ignores touches until it is cleared. */
	public static boolean isBuying = false;
	/** A store tile is held down; the others ignore touches meanwhile. */
	public static boolean isButtonPressed = false;
}
