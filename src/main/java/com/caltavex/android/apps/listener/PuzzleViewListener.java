/*
 * Callbacks for a puzzle view that was solved or finished loading.
 */
package com.caltavex.android.apps.listener;

public interface PuzzleViewListener {
	void PuzzleFinished();
	void PuzzleLoaded();
}
