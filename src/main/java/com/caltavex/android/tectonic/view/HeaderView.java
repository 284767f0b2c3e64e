/*
 * Builds the white top bar of a screen: a centered title, a menu button at the right and, on
 * request, a back button and a logo at the left. Every size is derived from the width passed in,
 * with the bar one eighth as tall as it is wide. Button taps play the button sound and are
 * forwarded to the single HeaderListener set through addListener. With no listener, a tap only
 * plays the sound.
 */
package com.caltavex.android.tectonic.view;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.general.Helper;
import com.caltavex.android.apps.general.CaltavexResourceManager;
import com.caltavex.android.apps.listener.HeaderListener;
import com.caltavex.android.tectonic.R;
import com.caltavex.android.tectonic.TectonicApp;

public class HeaderView extends RelativeLayout {
    protected int BACK_BUTTON_ID = 112;
    protected int MENU_BUTTON_ID = 111;

    protected int headerHeight;
    protected int parentWidth;

    private HeaderListener headerListener = null;

    private final boolean showLogo = false;

    public HeaderView(Activity activity, int width, int id, int title_stringID)
    {
        // The shortest form shows the back button and no logo.
        this(activity, width, id, title_stringID, true, false);
    }

    public HeaderView(Activity activity, int width, int id, int title_stringID, boolean showBackButton)
    {
        super(activity);
        // Goes straight to init with the logo turned off.
        init(width, id, title_stringID, showBackButton, false);
    }

    public HeaderView(Activity activity, int width, int id, int title_stringID, boolean showBackButton, boolean showLogo)
    {
        super(activity);
        init(width, id, title_stringID, showBackButton, showLogo);
    }

    public void addListener(HeaderListener newListener) {
        headerListener = newListener;
    }

    protected void init(int width, int id, int title_stringID, boolean showBackButton, boolean showLogo)
    {

        parentWidth = width;
        // For example, a width of 720 gives a 90 px bar; the title then gets about 41 px text and
        // 18 px of top padding.
        headerHeight = Math.round(parentWidth * 0.125f);
        RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(parentWidth, headerHeight);

        this.setLayoutParams(layoutparams);
        this.setBackgroundColor(Color.WHITE);
        this.setId(id);

        //TITLE
        RelativeLayout.LayoutParams textviewparams = new RelativeLayout.LayoutParams(parentWidth, headerHeight);
        TextView title = new TextView(getContext());
        title.setLayoutParams(textviewparams);
        // A negative id leaves the title empty, so a caller can pass -1 for a bar without a title.
        if(title_stringID >= 0)
            title.setText(title_stringID);
        float titletextsize = headerHeight * 0.46f;
        title.setTypeface(CaltavexResourceManager.getDefaultFont());
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titletextsize);
        title.setTextColor(TectonicApp.TextColor);
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        title.setPadding(0, (int)(headerHeight * .20f), 0, 0);
        title.setId(113);
        addView(title);

        // MENU
        RelativeLayout.LayoutParams buttonparams = new RelativeLayout.LayoutParams(headerHeight, headerHeight);

        ImageView menubutton = new ImageView(getContext());
        menubutton.setLayoutParams(buttonparams);
        menubutton.setImageResource(R.drawable.button_menu);
        menubutton.setId(MENU_BUTTON_ID);
        buttonparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
        addView(menubutton);
        // Platform click sounds are turned off so that only the app's own button sound plays.
        menubutton.setSoundEffectsEnabled(false);
        menubutton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                playButtonSound();

                if (headerListener != null)
                    headerListener.MenuButtonClick();
            }
        });

        if(showBackButton)
        {
            // BACK
            RelativeLayout.LayoutParams buttonparams2 = new RelativeLayout.LayoutParams(headerHeight, headerHeight);

            ImageView backbutton = new ImageView(getContext());
            backbutton.setLayoutParams(buttonparams2);

            backbutton.setImageResource(R.drawable.button_back);
            backbutton.setId(BACK_BUTTON_ID);
            buttonparams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
            this.addView(backbutton);
            backbutton.setSoundEffectsEnabled(false);
            backbutton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    playButtonSound();

                    if (headerListener != null)
                        headerListener.BackButtonClick();
                }
            });
        }

        if (showLogo) {
            // Worked through for a width of 720: the margin is round(14.688) = 15, the logo height
            // is 90 - 30 = 60 and the logo width is round(287.4) = 287, a fixed ratio of 4.79.
            int margin = Math.round(parentWidth * 0.0204f);
            int height = headerHeight - (margin * 2);
            int width2 = Math.round(height * 4.79f);

            RelativeLayout.LayoutParams imageparams2 = new RelativeLayout.LayoutParams(width2, height);
            imageparams2.setMargins(margin, margin, 0, 0);

            ImageView logoView = new ImageView(this.getContext());
            logoView.setLayoutParams(imageparams2);
            // Helper chooses the logo image by the current language.
            logoView.setImageResource(Helper.GetLogoImageIdByLanguage());
            addView(logoView);
        }
    }

    private void playButtonSound() {
        App.playSound(R.raw.button);
    }

    /**
     * Lets callers place content below the bar using the height derived from the width.
     */
    public int getHeaderHeight() {
        return headerHeight;
    }
}
