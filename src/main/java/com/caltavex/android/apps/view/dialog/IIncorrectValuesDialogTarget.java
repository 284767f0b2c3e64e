/*
 * The actions HintDialog and IncorrectValuesDialog run on the puzzle in play, each after its
 * dialog has closed.
 */
package com.caltavex.android.apps.view.dialog;

/**
 * What the hint and incorrect-values dialogs do to the puzzle in play.
 */
public interface IIncorrectValuesDialogTarget {
	/** Fills the selected cells with their answers. */
	void solveCell();

	/** Fills every cell with its answer. */
	void solvePuzzle();

	/**
	 * Run by the incorrect-values dialog's clear button.
	 */
	void clearIncorrectFields();

	/** Selects the cells that hold a wrong digit. */
	void ShowIncorrectFields();
}
