/*
 * Serializable grid cell at x and y with solution and entry text; isSelected is transient, so
 * selection is not stored and comes back false after deserialization.
 */
package com.caltavex.android.apps.model.player;

import java.io.Serializable;

/**
 * One cell of a puzzle grid.
 */
public class Cell implements Serializable {
	private static final long serialVersionUID = 1L;

	public int x, y;
	/** The solution digit. */
	public String value;
	/** What the player entered; null or "" when empty. */
	public String filledValue;
	/** A given cell, which the player can't change. */
	public boolean isFixed = false;
	public transient boolean isSelected = false;

	public Cell(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
