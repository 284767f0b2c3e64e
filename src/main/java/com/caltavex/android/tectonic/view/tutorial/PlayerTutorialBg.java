/*
 * Dims the player screen behind a tutorial with three stacked black layers at 80% opacity: one
 * over the header and puzzle down to the numpad, one over the numpad area and one over a
 * header-tall strip at the bottom. revealNumpad and revealHelpKeys make the middle or the bottom
 * layer transparent to uncover that area. Sizes come from PlayerActivity when it is the app
 * context; otherwise the top layer covers the full height and the other two have zero height.
 */
package com.caltavex.android.tectonic.view.tutorial;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

import com.caltavex.android.apps.App;
import com.caltavex.android.tectonic.activity.PlayerActivity;

public class PlayerTutorialBg extends RelativeLayout {
    int parentWidth;
    int parentHeight;

    View topBgLayer = null;
    View midBgLayer = null;
    View bottomBgLayer = null;
    int headerHeight;

    public PlayerTutorialBg(Activity activity, int parentWidth, int parentHeight, int headerHeight) {
        super(activity);

        this.parentWidth = parentWidth;
        this.parentHeight = parentHeight;
        this.headerHeight = headerHeight;

        init();
    }

    private void init()
    {
        int playerHeaderHeight = 0;
        float numpadBtnY = parentHeight;
        int topBgY = 0;
        int numAreaTopY = parentHeight;
        int numAreaHeight = 0;

        // The numpad area starts numpadBtnY below the player header and runs down to a header-tall
        // strip at the bottom, e.g. header 150, numpadBtnY 1000 and height 1600 give a top layer
        // 1150 tall, a middle from 1150 to 1450 and a bottom from 1450 to 1600.
        if (App.context() instanceof PlayerActivity) {
            playerHeaderHeight = Math.round(((PlayerActivity)App.context()).headerView.getHeaderHeight());
            numpadBtnY = ((PlayerActivity)App.context()).puzzlePlayerView.controller.numpadBtnY;
            topBgY = playerHeaderHeight;
            numAreaTopY = Math.round(((PlayerActivity)App.context()).puzzlePlayerView.controller.numpadBtnY) + topBgY;
            numAreaHeight = parentHeight - numAreaTopY - playerHeaderHeight;
        }

        // the top layer shares the layout params of this view
        RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(parentWidth, Math.round(numpadBtnY + playerHeaderHeight));
        this.setLayoutParams(parentParams);

        topBgLayer = new View(this.getContext());
        topBgLayer.setLayoutParams(parentParams);
        topBgLayer.setBackgroundColor(Color.BLACK);
        topBgLayer.setAlpha(0.8f);
        this.addView(topBgLayer);

        RelativeLayout.LayoutParams midBgParams = new RelativeLayout.LayoutParams(parentWidth, numAreaHeight);
        this.setLayoutParams(midBgParams);
        midBgLayer = new View(this.getContext());
        midBgLayer.setLayoutParams(midBgParams);
        midBgLayer.setBackgroundColor(Color.BLACK);
        midBgLayer.setY(numAreaTopY);
        midBgLayer.setAlpha(0.8f);
        this.addView(midBgLayer);

        RelativeLayout.LayoutParams bottomBgParams = new RelativeLayout.LayoutParams(parentWidth, playerHeaderHeight);
        this.setLayoutParams(bottomBgParams);
        bottomBgLayer = new View(this.getContext());
        bottomBgLayer.setLayoutParams(bottomBgParams);
        bottomBgLayer.setBackgroundColor(Color.BLACK);
        // Starts where the middle layer ends, parentHeight minus the header height, so it reaches
        // the bottom edge.
        bottomBgLayer.setY(numAreaTopY + numAreaHeight);
        bottomBgLayer.setAlpha(0.8f);
        this.addView(bottomBgLayer);
    }

    public void revealNumpad() {
        topBgLayer.setAlpha(0.8f);
        midBgLayer.setAlpha(0);
        bottomBgLayer.setAlpha(0.8f);
    }

    public void revealHelpKeys() {
        topBgLayer.setAlpha(0.8f);
        midBgLayer.setAlpha(0.8f);
        bottomBgLayer.setAlpha(0);
    }

    /**
     * Returns only the top layer.
     */
    public View getBgLayer() {
        return this.topBgLayer;
    }
}
