/*
 * States a puzzle header can be in; Playing is the only one and is PuzzleHeader's default.
 */
package com.caltavex.android.apps.model;

public enum PuzzleState {
	Playing
}
