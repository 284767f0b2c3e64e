/*
 * Offers the hint actions, each a button that closes the dialog and then calls the controller;
 * cancel only closes.
 */
package com.caltavex.android.apps.view.dialog;

/**
 * The hint choices: fill the selected cells (when cells are selected), show the wrong cells, or
 * solve the whole puzzle.
 */
public class HintDialog extends BaseDialog {
	public HintDialog(final IIncorrectValuesDialogTarget controller, boolean cellsSelected) {
		super(string("hint_title"), null);
		// Without a selection the fill choice is left out, leaving show, solve and cancel.
		if (cellsSelected) {
			addButton("hint_fill_selected", new Runnable() {
				public void run() {
					controller.solveCell();
				}
			});
		}
		addButton("hint_show_wrong", new Runnable() {
			public void run() {
				controller.ShowIncorrectFields();
			}
		});
		addButton("hint_solve", new Runnable() {
			public void run() {
				controller.solvePuzzle();
			}
		});
		addButton("dialog_cancel", null);
	}
}
