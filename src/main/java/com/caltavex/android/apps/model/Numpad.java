/*
 * Holds two ordered lists of keys, one for digits and one for notes; each Add call wraps a value
 * in a new key and appends it, so keys appear in call order.
 */
package com.caltavex.android.apps.model;

import java.util.ArrayList;

/**
 * The number keys and note keys under the board.
 */
public class Numpad {
	private final ArrayList<NumpadKey> keys = new ArrayList<NumpadKey>();
	private final ArrayList<NumpadKey> noteKeys = new ArrayList<NumpadKey>();

	public void AddKey(String value) {
		keys.add(new NumpadKey(value));
	}

	public void AddNoteKey(String value) {
		noteKeys.add(new NumpadKey(value));
	}

	/**
	 * Returns the live list, not a copy, so changes made by the caller change the pad.
	 */
	public ArrayList<NumpadKey> getKeys() {
		return keys;
	}

	public ArrayList<NumpadKey> getNoteKeys() {
		return noteKeys;
	}
}
