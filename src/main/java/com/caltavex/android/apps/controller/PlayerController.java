/*
 * Holds the panel and the listener that a concrete controller works with; the listener is told
 * when the puzzle is finished and when the hint button is tapped.
 */
package com.caltavex.android.apps.controller;

import com.caltavex.android.apps.listener.ControllerListener;
import com.caltavex.android.apps.view.PuzzlePanel;

/**
 * Plays a puzzle on a panel: draws it and handles the player's touches.
 */
public abstract class PlayerController {
	protected PuzzlePanel panel;
	protected ControllerListener listener;

	public PlayerController(PuzzlePanel panel, ControllerListener listener) {
		this.panel = panel;
		this.listener = listener;
	}

	/** Height of the row of buttons under the board. */
	public abstract int getFooterPanelHeight();
}
