/*
 * Draws a loading spinner as a 3x3 grid of white squares, with the outer corners of the grid
 * rounded. The eight outer squares are stored clockwise in views and the centre one never
 * animates. start launches a background thread that, about every 160 ms, moves to the next square
 * and posts a quick fade-out followed by a slower fade-in. That sweeps a dark gap around the ring.
 * init must run before start, and stop clears running so the thread ends.
 */
package com.caltavex.android.tectonic.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

public class SpinnerView extends RelativeLayout {

    /**
     * Ring order starting at the top-left and going clockwise: 0 top-left, 1 top-centre, 2
     * top-right, 3 middle-right, 4 bottom-right, 5 bottom-centre, 6 bottom-left, 7 middle-left.
     */
    private View[] views = null;
    /**
     * Index of the square animated last. The thread increments it before use, so the first square
     * animated is 1, the top centre.
     */
    private int currentView = 0;

    /**
     * Volatile so the background thread sees stop's write without locking.
     */
    private volatile boolean running = true;

    private float alpha = 0;
    private float alphaChange = 0.05f;

    private enum SpinnerState { Idle, FadingOut, FadingIn }

    public SpinnerView(Context context) {
        super(context);
    }

    public void init(float width) {

        this.views = new View[8];

        // Two 4% gaps, with three equal squares filling the rest. For width 300: margin 12,
        // squares of 92 px (276 / 3), corner radius 27.6, and 3 * 92 + 2 * 12 = 300.
        int margin = Math.round(width * 0.04f);
        int viewSize = Math.round((width - margin * 2) / 3f);
        float corner = viewSize * 0.3f;

        View view1 = new View(getContext());// top left, rounded corner
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(viewSize, viewSize);
        view1.setLayoutParams(layoutParams1);
        // Ids 100001 to 100009 number the grid row by row. Later RIGHT_OF and BELOW rules use them
        // to place each square.
        view1.setId(100001);

        GradientDrawable corderDrawable = new GradientDrawable();
        corderDrawable.setColor(Color.WHITE);

        // GradientDrawable takes x and y radii for the corners in this order: top-left, top-right,
        // bottom-right, bottom-left. Only top-left is rounded here.
        corderDrawable.setCornerRadii(new float[] {corner, corner, 0, 0, 0, 0, 0, 0});

        view1.setBackground(corderDrawable);

        this.addView(view1);
        this.views[0] = view1;

        View topCenter = new View(getContext());// half transparent top center
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(viewSize, viewSize);
        layoutParams2.addRule(RelativeLayout.RIGHT_OF, 100001);
        layoutParams2.setMargins(margin, 0, 0, 0);
        topCenter.setLayoutParams(layoutParams2);
        topCenter.setId(100002);
        topCenter.setBackgroundColor(Color.WHITE);
        this.addView(topCenter);
        this.views[1] = topCenter;
        // Starts half transparent. Its alpha is set back to 1 when its turn comes, so after the
        // first sweep it looks like the others.
        topCenter.setAlpha(0.5f);


        View topRight = new View(getContext());// top right, rounded corner
        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(viewSize, viewSize);
        layoutParams3.addRule(RelativeLayout.RIGHT_OF, 100002);
        layoutParams3.setMargins(margin, 0, 0, 0);
        topRight.setLayoutParams(layoutParams3);
        topRight.setId(100003);

        corderDrawable = new GradientDrawable();
        corderDrawable.setColor(Color.WHITE);
        // Only the top-right corner is rounded.
        corderDrawable.setCornerRadii(new float[] {0, 0, corner, corner, 0, 0, 0, 0});
        topRight.setBackground(corderDrawable);

        this.addView(topRight);
        this.views[2] = topRight;




        View view2 = new View(getContext());// middle left
        RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(viewSize, viewSize);
        layoutParams4.addRule(RelativeLayout.BELOW, 100001);
        layoutParams4.setMargins(0, margin, 0, 0);
        view2.setLayoutParams(layoutParams4);
        view2.setId(100004);
        view2.setBackgroundColor(Color.WHITE);
        this.addView(view2);
        // Stored at index 7 so the ring closes clockwise back to the top-left.
        this.views[7] = view2;

        View view3 = new View(getContext());// center, not animated
        RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(viewSize, viewSize);
        layoutParams5.addRule(RelativeLayout.BELOW, 100002);
        layoutParams5.addRule(RelativeLayout.RIGHT_OF, 100004);
        layoutParams5.setMargins(margin, margin, 0, 0);
        view3.setLayoutParams(layoutParams5);
        view3.setId(100005);
        view3.setBackgroundColor(Color.WHITE);
        // Not put in views, so the thread never reaches it.
        this.addView(view3);

        View view4 = new View(getContext());// middle right
        RelativeLayout.LayoutParams layoutParams6 = new RelativeLayout.LayoutParams(viewSize, viewSize);
        layoutParams6.addRule(RelativeLayout.BELOW, 100003);
        layoutParams6.addRule(RelativeLayout.RIGHT_OF, 100005);
        layoutParams6.setMargins(margin, margin, 0, 0);
        view4.setLayoutParams(layoutParams6);
        view4.setId(100006);
        view4.setBackgroundColor(Color.WHITE);
        this.addView(view4);
        this.views[3] = view4;


        View view6 = new View(getContext());// round corner bottom left
        RelativeLayout.LayoutParams layoutParams7 = new RelativeLayout.LayoutParams(viewSize, viewSize);
        layoutParams7.addRule(RelativeLayout.BELOW, 100004);
        layoutParams7.setMargins(0, margin, 0, 0);
        view6.setLayoutParams(layoutParams7);
        view6.setId(100007);

        corderDrawable = new GradientDrawable();
        corderDrawable.setColor(Color.WHITE);
        // Only the bottom-left corner is rounded.
        corderDrawable.setCornerRadii(new float[] {0, 0, 0, 0, 0, 0, corner, corner});

        view6.setBackground(corderDrawable);

        this.addView(view6);
        this.views[6] = view6;


        View view7 = new View(getContext());// bottom center
        RelativeLayout.LayoutParams layoutParams8 = new RelativeLayout.LayoutParams(viewSize, viewSize);
        layoutParams8.addRule(RelativeLayout.BELOW, 100005);
        layoutParams8.addRule(RelativeLayout.RIGHT_OF, 100007);
        layoutParams8.setMargins(margin, margin, 0, 0);
        view7.setLayoutParams(layoutParams8);
        view7.setId(100008);
        view7.setBackgroundColor(Color.WHITE);
        this.addView(view7);
        this.views[5] = view7;


        View view8 = new View(getContext());// round corner bottom right
        RelativeLayout.LayoutParams layoutParams9 = new RelativeLayout.LayoutParams(viewSize, viewSize);
        layoutParams9.addRule(RelativeLayout.BELOW, 100006);
        layoutParams9.addRule(RelativeLayout.RIGHT_OF, 100008);
        layoutParams9.setMargins(margin, margin, 0, 0);
        view8.setLayoutParams(layoutParams9);
        view8.setId(100009);

        corderDrawable = new GradientDrawable();
        corderDrawable.setColor(Color.WHITE);
        // Only the bottom-right corner is rounded.
        corderDrawable.setCornerRadii(new float[] {0, 0, 0, 0, corner, corner, 0, 0});

        view8.setBackground(corderDrawable);

        this.addView(view8);
        this.views[4] = view8;


    }

    public void start() {
        running = true;

        // Each call starts a new thread; the loop inside runs while running is true.
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {

                // Starts above the 150 threshold, so the first square animates at once instead of
                // after a wait.
                int waitTime = 201;

                while (running) {

                    // waitTime rises 10 per sleep from 0 and must pass 150. That takes 16 sleeps,
                    // so squares change about every 160 ms plus sleep drift.
                    if(waitTime > 150) {

                        currentView++;

                        if(currentView > 7) {
                            currentView = 0;
                        }

                        final View v = views[currentView];

                        // View and animation calls must run on the UI thread, so the work is
                        // posted to the square itself.
                        v.post(new Runnable() {

                            @Override
                            public void run() {
                                // Restores full alpha first. This also removes the top-centre
                                // square's starting half transparency before the animation
                                // multiplies it.
                                v.setAlpha(1f);

                                AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
                                fadeOut.setInterpolator(new LinearInterpolator());
                                fadeOut.setDuration(150);
                                // Fill-after holds the square fully faded until the fade-in starts
                                // from onAnimationEnd.
                                fadeOut.setFillAfter(true);

                                fadeOut.setAnimationListener(new Animation.AnimationListener() {

                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        // The 400 ms fade-in is longer than the 160 ms step, so
                                        // two or three squares behind the current one are still
                                        // brightening. This gives the sweep its tail.
                                        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
                                        fadeIn.setInterpolator(new LinearInterpolator());
                                        fadeIn.setDuration(400);
                                        fadeIn.setFillAfter(true);
                                        v.startAnimation(fadeIn);
                                    }

                                });

                                v.setVisibility(View.VISIBLE);
                                v.startAnimation(fadeOut);

                            }
                        });

                        waitTime = 0;
                    }

                    try {
                        Thread.sleep(10);
                        waitTime += 10;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
        });

        t.start();

    }

    public void stop() {
        // The thread notices this after its current 10 ms sleep. Animations already posted still
        // play out.
        running = false;
    }

}
