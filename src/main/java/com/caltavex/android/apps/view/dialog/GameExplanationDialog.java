/*
 * Shows the rules text under its title, closed by OK.
 */
package com.caltavex.android.apps.view.dialog;

/**
 * The game's rules, opened from the side bar.
 */
public class GameExplanationDialog extends BaseDialog {
	public GameExplanationDialog() {
		super(string("game_explanation_title"), string("game_explanation_text"));
		addButton("dialog_ok", null);
	}
}
