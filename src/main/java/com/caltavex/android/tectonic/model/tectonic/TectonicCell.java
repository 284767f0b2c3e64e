/*
 * A grid cell that adds a list of candidate notes, its region, and transient animation and display
 * state; toggleNote flips one note in or out of the list.
 */
package com.caltavex.android.tectonic.model.tectonic;

import com.caltavex.android.apps.model.player.Cell;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;

public class TectonicCell extends Cell {

    static final long serialVersionUID = 7906765168511529024L;

    public ArrayList<Integer> notes = new ArrayList<Integer>();

    public TectonicRegion cellRegion;

    public transient boolean hideValue = false;
    public transient boolean isAnimated;
    public transient boolean isNumCompleteAnimating = false;
    public transient float animationAlpha = 100;
    public int animationColor;

    public int animationTextColor;

    public TectonicCell(int x, int y) {
        super(x, y);
        init();
    }

    /**
     * Restores the serialized fields, then runs init so that any setup of transient state is
     * redone after loading.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        init();
    }

    public void init() {
    }


    public boolean toggleNote(String noteStr) {

        // A non-numeric string throws NumberFormatException before the list is touched.
        int note = Integer.parseInt(noteStr);
        if (notes.contains(note)) {
            // Integer.valueOf makes this remove by value; passing the int directly would remove by
            // index instead.
            notes.remove(Integer.valueOf(note));
            return false;
        }
        else {
            notes.add(note);
            return true;
        }

    }

}
