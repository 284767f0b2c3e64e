/*
 * A board region that keeps its display color across serialization; its startup animation delay
 * and scale progress are transient and are reset on load.
 */
package com.caltavex.android.tectonic.model.tectonic;

import com.caltavex.android.apps.model.player.Region;

import java.io.Serializable;

public class TectonicRegion extends Region implements Serializable {
    private static final long serialVersionUID = 1L;

    public int regionColor;

    public transient int startupAnimationStartDelay;
    public transient float startupAnimationScaleProgress;
}
