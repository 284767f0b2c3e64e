/*
 * Holds one Tectonic puzzle's state: the grid, its regions, title and variation data, solved flags
 * and the input state of the current session. The constructor calls init. If a grid is present,
 * init re-inits its cells, and it always rebuilds the transient numpad and selection lists. Those
 * transient fields come back null after deserialization, so init has to run again before selection
 * or input is used. GetFilledPercentage walks the grid to report progress over the cells the
 * player can edit.
 */
package com.caltavex.android.tectonic.model.tectonic;

import com.caltavex.android.apps.model.Numpad;
import com.caltavex.android.apps.model.Puzzle;

import java.io.Serializable;
import java.util.ArrayList;

public class Tectonic extends Puzzle implements Serializable {
    private static final long serialVersionUID = 1L;

    public String puzzleType;
    public TectonicGrid grid;
    public ArrayList<TectonicRegion> regions;
    public transient Numpad numpad;

    public transient ArrayList<TectonicCell> selectedCells;
    public transient ArrayList<TectonicCell> highlightedCells;

    public String variationCode;
    public String variation;
    public String title;
    public boolean isFreePuzzle = false;
    public boolean showResetButton = true;
    public boolean isSolved = false;

    public ArrayList<Integer> completeValues = new ArrayList<Integer>();

    public Tectonic() {
        init();
    }

    public void init() {

        if (grid != null)
            grid.init();

        String[] keys = {"1", "2",
                "3", "4",
                "5"};


        // Keys 1 to 5 are each added as a value key and as a note key, so notes are entered with
        // the same digits as values.
        numpad = new Numpad();

        for(int i = 0; i < 5; i++) {
            String key = keys[i];
            numpad.AddKey(key);
            numpad.AddNoteKey(key);
        }

        selectedCells = new ArrayList<TectonicCell>();
        highlightedCells = new ArrayList<TectonicCell>();
    }

    public boolean isCellSelected(TectonicCell cell) {
        return selectedCells.indexOf(cell) != -1;
    }

    public void addCellToSelection(TectonicCell cell) {
        // The null check lets a selection be added before init has rebuilt the list; such a cell
        // is simply not recorded.
        if(selectedCells != null)
            selectedCells.add(cell);
    }

    public int GetFilledPercentage() {
        int filledCells = 0;
        int totalCells = 0;
        for (int y = 0; y < grid.height; y++) {
            for (int x = 0; x < grid.width; x++) {
                TectonicCell cell = grid.cellAt(x, y);
                // Fixed cells are left out of both counts. A cell counts as filled when its value
                // is non-null and not empty.
                if (!cell.isFixed) {
                    totalCells++;
                    if (cell.filledValue != null && !cell.filledValue.equals(""))
                        filledCells++;
                }
            }
        }

        // Example: 12 filled out of 30 editable cells gives 40. With no editable cells, 0/0 is NaN
        // and Math.round returns 0.
        return Math.round(((float)filledCells / (float)totalCells) * 100);
    }

}
