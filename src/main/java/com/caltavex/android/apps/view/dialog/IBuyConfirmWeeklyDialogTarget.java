/*
 * Screens that start a weekly puzzle from a header RemindWeeklyPuzzleDialog passes.
 */
package com.caltavex.android.apps.view.dialog;

import com.caltavex.android.apps.model.PuzzleHeader;

public interface IBuyConfirmWeeklyDialogTarget {
	void startWeeklyPuzzle(PuzzleHeader weeklyPuzzleHeader, int itemTypeId);
}
