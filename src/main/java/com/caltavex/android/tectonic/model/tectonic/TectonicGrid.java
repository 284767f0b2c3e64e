/*
 * Stores a width-by-height board of Tectonic cells in nested maps, keyed first by column x and
 * then by row y. The constructor builds every cell through the createCell factory. cellAt is the
 * bounds-checked lookup that init and callers use to reach a cell.
 */
package com.caltavex.android.tectonic.model.tectonic;

import android.graphics.RectF;

import com.caltavex.android.apps.model.player.Grid;

import java.util.HashMap;

public class TectonicGrid extends Grid {

    static final long serialVersionUID = 8923141655741989988L;

    protected HashMap<Integer, 	HashMap<Integer, TectonicCell>> cells = new HashMap<Integer, HashMap<Integer, TectonicCell>>();

    protected transient float cellSize;


    public transient RectF drawRect;

    public TectonicGrid(int width, int height)
    {
        super(width, height);

        for(int x = 0; x < width; x++) {
            cells.put(x, new HashMap<Integer, TectonicCell>());
            for(int y = 0; y < height; y++) {
                TectonicCell newCell = createCell(x, y);
                cells.get(x).put(y, newCell);
            }
        }
    }

    public void init() {
        for(int x = 0; x < width; x++)
            for(int y = 0; y < height; y++) {
                TectonicCell cell = cellAt(x, y);
                cell.init();
            }
    }

    public TectonicCell cellAt(int x, int y) {
        // Out-of-range coordinates give null rather than an exception, e.g. cellAt(width, 0) or
        // cellAt(-1, 0).
        if (x < 0 || x >= width || y < 0 || y >= height)
            return null;

        return cells.get(x).get(y);
    }

    public void setCellSize(RectF drawArea) {
        // Only the width sets the size, e.g. a 900 px wide area over 9 columns gives 100 per cell.
        cellSize = (drawArea.width() / width);
    }

    /**
     * Called from the constructor, so a subclass override runs before that subclass's own fields
     * are initialized.
     */
    protected TectonicCell createCell(int x, int y) {
        return new TectonicCell(x, y);
    }
}
