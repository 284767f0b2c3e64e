/*
 * Serializable region: its order number, a border flag and a list of its cells.
 */
package com.caltavex.android.apps.model.player;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A region of the grid: the cells that hold 1..n once each.
 */
public class Region implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Order of the region in the puzzle XML. */
	public int regionID;
	public boolean hasBorder;
	/**
	 * A raw list, so element types are not checked and readers must cast what they take out.
	 */
	@SuppressWarnings("rawtypes")
	public ArrayList regionCells;
}
