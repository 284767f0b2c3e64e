/*
 * Snapshot of one cell for undo: its position, filled value and notes, defaulting to an empty
 * value at the origin.
 */
package com.caltavex.android.tectonic.model.undo;

import java.util.ArrayList;

public class UndoCellData {
    public ArrayList<Integer> notes;
    public int cellX = 0;
    public int cellY = 0;
    public String filledValue = "";
}
