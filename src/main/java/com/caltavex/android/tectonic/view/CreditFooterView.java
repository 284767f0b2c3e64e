/*
 * Builds the footer bar that shows the player's credits: a label on the left, a credit button on
 * the right and the amount just left of that button. Tapping the button plays a sound, notifies
 * any listener, and opens the credit purchase screen unless that screen is already showing. To
 * animate a change, callers set the start and end amounts with setAmount and then call
 * UpdateCredits. That counts the label from one amount to the other on a background thread,
 * posting each text change to the UI thread, and stopAnimationThread ends the count.
 */
package com.caltavex.android.tectonic.view;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.general.CaltavexResourceManager;
import com.caltavex.android.apps.listener.CreditFooterListener;
import com.caltavex.android.tectonic.R;
import com.caltavex.android.tectonic.TectonicApp;
import com.caltavex.android.tectonic.activity.BuyCreditsActivity;

public class CreditFooterView extends RelativeLayout {
    private TextView creditstext;

    private int footerHeight;

    private CreditFooterListener footerListener = null;

    private Thread updateThread;
    /**
     * These are the start and end of the count animation, read by doUpdate on the worker thread,
     * so set them with setAmount before calling UpdateCredits.
     */
    private int newAmount = 0;
    private int oldAmount = 0;

    private final double deltaTime = 0.0025;

    // Set this to false to abort credit animation.
    private boolean animateCredits = true;


    public CreditFooterView(Activity activity, int width, int id, int textSize) {
        super(activity);
        init(width, id, textSize);
    }


    public void addListener(CreditFooterListener newListener) {
        // Only one listener is kept; a later call replaces the earlier one.
        footerListener = newListener;
    }

    private void init(int width, int id, int textSize) {

        // The height is one eighth of the width, e.g. 720 px wide gives 90 px. Text size and
        // paddings are fractions of it, so 90 gives 45 px text.
        footerHeight = Math.round(width * 0.125f);
        RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(width, footerHeight);

        this.setLayoutParams(layoutparams);
        this.setBackgroundColor(TectonicApp.FooterBGColor);
        this.setId(id);

        //LEFT
        RelativeLayout.LayoutParams textviewparams = new RelativeLayout.LayoutParams(width, footerHeight);
        TextView credits = new TextView(getContext());
        credits.setLayoutParams(textviewparams);
        credits.setText(R.string.credits);
        float credittextsize = footerHeight * 0.5f;
        credits.setTypeface(CaltavexResourceManager.getDefaultFont());
        credits.setTextSize(TypedValue.COMPLEX_UNIT_PX, credittextsize);
        credits.setTextColor(TectonicApp.TextColor);
        credits.setGravity(Gravity.LEFT);
        credits.setPadding((int) (footerHeight * .20f), (int) (footerHeight * .15f), 0, 0);
        credits.setId(23);
        addView(credits);

        // RIGHT
        RelativeLayout.LayoutParams imageparams = new RelativeLayout.LayoutParams(footerHeight, footerHeight);
        ImageView dollarsign = new ImageView(getContext());
        dollarsign.setLayoutParams(imageparams);
        dollarsign.setImageResource(R.drawable.button_credits);
        dollarsign.setSoundEffectsEnabled(false);
        dollarsign.setId(21); // Dummy id
        // Pinned to the right edge; the amount label is laid out to its left through id 21.
        imageparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
        this.addView(dollarsign);

        RelativeLayout.LayoutParams textviewparams2 = new RelativeLayout.LayoutParams(width, footerHeight);
        creditstext = new TextView(getContext());
        creditstext.setLayoutParams(textviewparams2);
        creditstext.setText("" + App.getUserData().getCredits());
        creditstext.setTypeface(CaltavexResourceManager.getDefaultFont());
        creditstext.setTextSize(TypedValue.COMPLEX_UNIT_PX, credittextsize);
        creditstext.setTextColor(TectonicApp.TextColor);
        creditstext.setGravity(Gravity.RIGHT);
        creditstext.setPadding(0, (int) (footerHeight * .15f), (int) (footerHeight * .15f), 0);
        // Places the amount left of the button with id 21, and right gravity keeps the number
        // against the button.
        textviewparams2.addRule(RelativeLayout.LEFT_OF, 21);

        creditstext.setId(23);
        addView(creditstext);


        dollarsign.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                playButtonSound();

                if (footerListener != null)
                    footerListener.OnClick();

                // Inside the purchase screen a click only plays the sound and notifies the
                // listener. Anywhere else it is tracked and the purchase screen is opened.
                if (getContext() instanceof BuyCreditsActivity)
                    return;
                else
                    App.trackCategory("credits-click");

                Intent i = new Intent(getContext(), BuyCreditsActivity.class);
                getContext().startActivity(i);
            }
        });


    }

    private void playButtonSound() {
        App.playSound(R.raw.button);
    }

    public void setAmount(int oldAmount, int newAmount) {
        this.newAmount = newAmount;
        this.oldAmount = oldAmount;
    }

    public void UpdateCredits() {
        // Reset first, since an earlier count leaves the flag false and the loop would otherwise
        // exit at once.
        animateCredits = true;

        updateThread = new Thread(new Runnable() {
            public void run() {
                doUpdate();
            }
        });


        updateThread.start();
    }

    public int getFooterHeight() {
        return footerHeight;
    }

    public int getDisplayedCredits() {
        // Reads the shown text back as a number and throws NumberFormatException if the label does
        // not hold a plain integer.
        return Integer.parseInt(creditstext.getText().toString());
    }

    public void doUpdate() {

        try {

            int diff = Math.abs(oldAmount - newAmount);
            // Integer division makes addAmount a tenth of the gap rounded down, e.g. 10 for a
            // change from 100 to 200. A gap under 10 gives 0, so it counts only in minimum steps
            // of 1.1.
            float addAmount = diff / 10;
            float delta = 0;

            while (animateCredits) {

                if (delta < diff) {
                    // Step shrinks each frame but never drops below the minimum step
                    float step = 1.1f;
                    if (!(addAmount < 1.1f))
                        step = 0.99f * addAmount;
                    delta += step;

                    if (oldAmount > newAmount)
                        UpdateCreditsLabel("" + (oldAmount - Math.round(delta)));
                    else
                        UpdateCreditsLabel("" + (oldAmount + Math.round(delta)));

                    // Each frame's step becomes the next base. With a gap of 100 the steps run
                    // 9.9, 9.8, 9.7 and so on until they bottom out at 1.1, and the label moves
                    // the rounded running total from oldAmount toward newAmount.
                    addAmount = step;
                }
                else
                    stopAnimationThread();

                // Frames are 25 ms apart. Once delta reaches the gap, stopAnimationThread clears
                // the flag and interrupts this same thread, so this sleep throws and the catch
                // ends the loop.
                Thread.sleep(25);
            }
        }
        catch (Exception ex) {
        }
        // However the loop ends, the label is finally set to the stored credit count, not to
        // newAmount.
        UpdateCreditsLabel("" + App.getUserData().getCredits());
        updateThread = null;
    }

    private void UpdateCreditsLabel(final String val) {

        // doUpdate runs off the UI thread, so the text change is posted to the label's queue and
        // runs on the UI thread.
        creditstext.post(new Runnable() {

            @Override
            public void run() {
                creditstext.setText(val);
            }
        });
    }

    /**
     * Ends the count; the next UpdateCredits call animates again.
     */
    public void stopAnimationThread() {
        animateCredits = false;
        // Called from another thread, the interrupt wakes the worker from its sleep so it ends
        // without waiting for the next frame.
        if (updateThread != null)
            updateThread.interrupt();
        updateThread = null;
    }
}
