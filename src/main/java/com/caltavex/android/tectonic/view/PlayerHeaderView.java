/*
 * Builds the header bar of the player screen on top of HeaderView: a difficulty star with a label
 * drawn over it, a centred elapsed-time label and a help button near the right edge. The
 * overridden init passes false for showLogo and then adds the three parts in that order. All
 * timing hangs on the shared startTime field. startTimer back-dates startTime by the time already
 * played and starts a loop in updateTimer that reposts itself every second on timerView.
 * pauseTimer sets stopTimer, which ends that loop at its next tick, and getTimePlayed measures
 * from the same startTime.
 */
package com.caltavex.android.tectonic.view;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.general.Helper;
import com.caltavex.android.apps.general.CaltavexResourceManager;
import com.caltavex.android.apps.general.Settings;
import com.caltavex.android.apps.listener.PlayerHeaderListener;
import com.caltavex.android.apps.view.dialog.ConfirmResetDialog;
import com.caltavex.android.tectonic.R;
import com.caltavex.android.tectonic.activity.PlayerActivity;

import java.util.Date;

public class PlayerHeaderView extends HeaderView {

    /**
     * Stays false until startTimer runs; while false, a tick of updateTimer reposts itself without
     * touching the label.
     */
    boolean isTimeSet = false;
    /**
     * First set when the timer label is built, then moved back by startTimer so that now minus
     * startTime includes time played earlier.
     */
    Date startTime;
    public TextView timerView;
    public TextView textView;
    public ImageView starImg;
    /**
     * Fixed view ids for the star image and the difficulty label over it.
     */
    private static final int difficultyID = 130;
    private static final int difficultyTextID = 131;

    /**
     * Read on every tick; once true, updateTimer neither writes nor reposts, so the one-second
     * chain stops. startTimer clears it again.
     */
    private boolean stopTimer = false;

    PlayerHeaderListener playerHeaderListener;

    public PlayerHeaderView(Activity context, int width, int id, int title_stringID) {
        super(context, width, id, title_stringID, true);
    }

    public void addPlayerHeaderListener(PlayerHeaderListener listener) {
        this.playerHeaderListener = listener;
    }

    @Override
    protected void init(int width, int id, int title_stringID, boolean showBackButton, boolean showLogo){
        // The caller's showLogo is ignored and false is passed, so this header never asks the base
        // class for a logo.
        super.init(width, id, title_stringID, showBackButton, false);

        addDifficultyStar();
        addTimerText();
        addHintButton();
    }

    private void addDifficultyStar(){

        // The star is 60% of the header height with a 20% top margin, which leaves 20% below and
        // centres it vertically. For headerHeight 100 and parentWidth 1000, it is 60 px square at
        // x 107 (106.5 rounded) and y 20.
        int starSize = (Math.round(headerHeight * 0.6f));

        int startX = Math.round(parentWidth * 0.1065f );
        int startY = Math.round((headerHeight * 0.2f));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(starSize, starSize);
        starImg  = new ImageView(getContext());
        starImg.setLayoutParams(layoutParams);
        starImg.setImageResource(R.drawable.star_level_player);
        starImg.setId(difficultyID);
        starImg.setAdjustViewBounds(true);
        starImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
        layoutParams.setMargins(startX, startY, 0, 0);
        this.addView(starImg);

        starImg.setSoundEffectsEnabled(false);

        textView = new TextView(this.getContext());

        // The label box shares the star's x and width but starts lower, at 32% of the header, and
        // is 31% high. Its text size in pixels equals that height, so headerHeight 100 gives a 31
        // px box at y 32 with 31 px text.
        startY = Math.round(headerHeight * 0.32f);
        int difficultyTextY = Math.round(headerHeight * 0.31f);


        layoutParams = new RelativeLayout.LayoutParams(starSize, difficultyTextY);
        layoutParams.setMargins(startX, startY, 0, 0);
        textView.setId(difficultyTextID);
        textView.setLayoutParams(layoutParams);
        textView.setText("");
        textView.setTypeface(CaltavexResourceManager.getBoldFont());
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, difficultyTextY);
        textView.setTextColor(Color.WHITE);
        this.addView(textView);
    }

    private void addTimerText(){
        timerView = new TextView(this.getContext());
        startTime = new Date();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                headerHeight);
        timerView.setTextColor(Color.rgb(124, 124, 124));
        timerView.setText("");
        timerView.setGravity(Gravity.CENTER);
        timerView.setTypeface(CaltavexResourceManager.getDefaultFont());
        // Text is 40% of the header height in pixels. With the label as tall as the header and
        // CENTER gravity, the time sits in the vertical middle.
        timerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (headerHeight * 0.4f));
        layoutParams.addRule(CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParams.setMargins(Math.round(headerHeight * 0.05f), 0, 0, 0);
        timerView.setPadding(0, 0, 0, 0);
        timerView.setLayoutParams(layoutParams);
        this.addView(timerView);
    }

    private void addHintButton () {
        // Padding of 27.55% above and below sets the icon height, and the width is 0.7272 of that
        // height. For headerHeight 100: padding 28, height 44, width 32. With parentWidth 1000 the
        // left margin is 1000 - 32 - 160 = 808.
        int buttonPadding = Math.round(headerHeight * 0.2755f);
        int buttonHeight = Math.round(headerHeight - 2*buttonPadding);
        int buttonWidth = Math.round(buttonHeight * 0.7272f);
        int hintButtonLeft = parentWidth - buttonWidth - Math.round(parentWidth * 0.16f);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
        layoutParams.setMargins(hintButtonLeft, buttonPadding, 0, 0);
        ImageView b = new ImageView(this.getContext());
        b.setLayoutParams(layoutParams);
        b.setImageResource(R.drawable.help_icon);
        this.addView(b);

        b.setSoundEffectsEnabled(false);

        b.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Casts App.context() to PlayerActivity, so a click expects the player activity to
                // be current.
                playButtonSound();
                ((PlayerActivity)App.context()).initiateTutorial();
            }
        });
    }

    /**
     * Does nothing if the difficulty label has not been created yet.
     */
    public void setDifficulty(String difficultyText) {
        if(textView != null) { 
            textView.setText(difficultyText);
        }
    }

    private void playButtonSound() {
        App.playSound(R.raw.button);
    }

    /**
     * The dialog is added to this header's parent. It receives whatever listener
     * addPlayerHeaderListener last stored, which is null if none was set.
     */
    public void showConfirmResetDialog() {
        ViewGroup mainLayout = (ViewGroup) getParent();
        ConfirmResetDialog d = new ConfirmResetDialog(playerHeaderListener);
        mainLayout.addView(d);
    }

    /**
     * Example: timeplayed 90000 ms gives a startTime 90 s before now, so the first tick already
     * shows 90 seconds.
     */
    public void startTimer(long timeplayed) {
        stopTimer = false;

        Date now = new Date();
        startTime = new Date(now.getTime() - timeplayed);
        isTimeSet = true;
        updateTimer();
    }

    public void pauseTimer() {
        stopTimer = true;
    }

    private void updateTimer() {
        // Ticks continue only while the current app context is a PlayerActivity and no pause is
        // pending. If either fails, nothing is reposted and the loop ends.
        if((App.context() instanceof PlayerActivity) && !stopTimer) {
            if(isTimeSet) {
                // With the timer hidden in settings, the label is blanked each second while the
                // loop keeps running, so switching the setting back shows the time within a
                // second.
                if(Settings.getShowTimer()) {
                    Date now = new Date();
                    long diff = now.getTime() - startTime.getTime();

                    timerView.setText(Helper.GetTimespanString(diff));
                } else {
                    timerView.setText("");
                }
            }

            // Schedule a repetitive task to be run once every second
            timerView.postDelayed(new Runnable() {
                @Override public void run() {
                    updateTimer();
                }
            }, 1000);
        }
    }

    /**
     * Uses wall-clock time against startTime and ignores stopTimer, so after pauseTimer the
     * returned value keeps growing.
     */
    public long getTimePlayed() {
        Date now = new Date();
        return now.getTime() - startTime.getTime();
    }
}
