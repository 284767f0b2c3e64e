package com.caltavex.android.apps.view.dialog;

/**
 * A screen that lists puzzles the player may remove.
 */
public interface IConfirmDeleteDialogTarget {
}
