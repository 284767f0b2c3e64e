/*
 * Three buttons that each close the dialog and then call the controller to show, clear or solve.
 * There is no cancel button, so the dialog offers no way out except these choices.
 */
package com.caltavex.android.apps.view.dialog;

/**
 * Every cell is filled but some are wrong: show them, clear them or solve them.
 */
public class IncorrectValuesDialog extends BaseDialog {
	public IncorrectValuesDialog(final IIncorrectValuesDialogTarget controller) {
		super(string("incorrect_title"), string("incorrect_text"));
		addButton("incorrect_show", new Runnable() {
			public void run() {
				controller.ShowIncorrectFields();
			}
		});
		addButton("incorrect_clear", new Runnable() {
			public void run() {
				controller.clearIncorrectFields();
			}
		});
		addButton("hint_solve", new Runnable() {
			public void run() {
				controller.solvePuzzle();
			}
		});
	}
}
