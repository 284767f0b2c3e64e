/*
 * Serializable stock of puzzle headers grouped by item type: add appends, take removes the oldest,
 * and the count feeds canPurchaseItem in GenericPurchaseUtils.
 */
package com.caltavex.android.apps.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Puzzles held on the device for the store, per item type. Their XML is kept by HDDClient.
 */
public class StockSet implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Each list keeps insertion order, and take removes from the front, so puzzles leave in the
	 * order they were added.
	 */
	private final HashMap<Integer, ArrayList<PuzzleHeader>> puzzles = new HashMap<Integer, ArrayList<PuzzleHeader>>();

	/**
	 * An item type that was never added counts as 0.
	 */
	public int getStockCountForItemType(int itemTypeId) {
		ArrayList<PuzzleHeader> list = puzzles.get(itemTypeId);
		return list == null ? 0 : list.size();
	}

	/**
	 * Creates the list the first time an item type is added; no check on puzzle ids, so the same
	 * header can be added twice.
	 */
	public void add(PuzzleHeader header) {
		if (!puzzles.containsKey(header.getItemTypeId()))
			puzzles.put(header.getItemTypeId(), new ArrayList<PuzzleHeader>());
		puzzles.get(header.getItemTypeId()).add(header);
	}

	/**
	 * Takes the first puzzle of the item type out of the set, or returns null when none is left.
	 */
	public PuzzleHeader take(int itemTypeId) {
		ArrayList<PuzzleHeader> list = puzzles.get(itemTypeId);
		if (list == null || list.isEmpty())
			return null;
		return list.remove(0);
	}
}
