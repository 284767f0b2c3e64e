/*
 * Captures one undo step by copying, for each given cell in order, its filled value, its
 * coordinates and a fresh copy of its notes.
 */
package com.caltavex.android.tectonic.model.undo;

import com.caltavex.android.tectonic.model.tectonic.TectonicCell;

import java.util.ArrayList;

public class UndoStepData {

    public UndoStepData(ArrayList<TectonicCell> cells) {
        for(TectonicCell c : cells)
        {
            UndoCellData cd = new UndoCellData();
            cd.filledValue = c.filledValue;
            // Copying the list keeps later note toggles on the live cell from changing the saved
            // step.
            cd.notes = new ArrayList<Integer>(c.notes);
            cd.cellX = c.x;
            cd.cellY = c.y;
            stepCells.add(cd);
        }
    }

    /**
     * Instance initializers run before the constructor body, so this list already exists when the
     * loop adds to it.
     */
    public ArrayList<UndoCellData> stepCells = new ArrayList<UndoCellData>();
}
