/*
 * Full-size overlay containing one black view whose alpha starts at 0, so it is invisible until a
 * caller gets it through getBgLayer and animates its alpha to darken the screen behind the
 * tutorial.
 */
package com.caltavex.android.tectonic.view.tutorial;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

public class TutorialBg extends RelativeLayout {

    int parentWidth;
    int parentHeight;
    int headerHeight;

    View bgLayer = null;

    public TutorialBg(Activity parentActivity, int width, int height, int topHeight) {
        super(parentActivity);
        parentWidth = width;
        parentHeight = height;
        headerHeight = topHeight;

        init();
    }

    private void init() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(parentWidth, parentHeight);
        setLayoutParams(params);

        // BG LAYER FOR FADING
        bgLayer = new View(getContext());
        params = new RelativeLayout.LayoutParams(parentWidth, parentHeight);
        bgLayer.setLayoutParams(params);
        bgLayer.setBackgroundColor(Color.BLACK);
        // Fully transparent at first; only later alpha changes make the black layer visible.
        bgLayer.setAlpha(0);
        addView(bgLayer);
    }

    public View getBgLayer() {
        return bgLayer;
    }
}
