/*
 * Builds the home-screen tutorial overlay: a white balloon strip as tall as the header, holding a
 * skip label, a next icon and the welcome text, plus a mascot image that is added beside the
 * balloon rather than inside it. Every size is derived from the width, height and header height
 * passed to the constructor. The constructor runs init once, and init must create the balloon
 * before addTopBar adds children to it. The balloon and mascot start invisible; callers reach the
 * parts through the getters to show, position or animate them.
 */
package com.caltavex.android.tectonic.view.tutorial;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.general.CaltavexResourceManager;
import com.caltavex.android.tectonic.R;
import com.caltavex.android.tectonic.TectonicApp;

public class HomeTutorialView extends RelativeLayout {
    RelativeLayout balloonView;
    ImageView mascotteView;
    TextView skipView;
    TextView contentView;
    int parentWidth;
    int parentHeight;
    int headerHeight;
    int mascotteWidth;
    int mascotteHeight;
    int mascotteSize ;

    /**
     * Stores the three sizes before calling init, because every layout value in init and addTopBar
     * is computed from these fields.
     */
    public HomeTutorialView(Activity activity, int width, int height,int headerHeight) {
        super(activity);
        this.parentWidth = width;
        this.parentHeight = height;
        this.headerHeight= headerHeight;
        init();
    }

    public RelativeLayout getBalloonView() {
        return balloonView;
    }

    public ImageView getMascotteView() {
        return mascotteView;
    }

    public TextView getSkipView() {
        return skipView;
    }

    public TextView getContentView() {
        return contentView;
    }

    private void init() {
        setLayoutParams(new RelativeLayout.LayoutParams(parentWidth, parentHeight));

        RelativeLayout.LayoutParams balloonViewLPs;
        // The balloon spans the full width and exactly the header height; the content view inside
        // it is offset and sized as fractions of that same height.
        balloonViewLPs = new RelativeLayout.LayoutParams(parentWidth,headerHeight);
        balloonView = new RelativeLayout(getContext());
        balloonView.setLayoutParams(balloonViewLPs);
        balloonView.setBackgroundColor(Color.WHITE);
        // Hidden until the caller shows it. Id 151 lets sibling views be laid out relative to the
        // balloon.
        balloonView.setVisibility(INVISIBLE);
        balloonView.setId(151);
        addView(balloonView);

        addTopBar();

        // Font size scales with screen width: 1080 px wide gives about 61.2 px.
        float textSize = parentWidth * 0.0567f;

        // With a 200 px header, the text starts 50 px down and is 140 px tall (70%), ending at 190
        // px inside the balloon.
        int marginTop = Math.round(headerHeight * 0.25f);
        int padding = Math.round(headerHeight * 0.1f);

        RelativeLayout.LayoutParams lps;
        lps = new RelativeLayout.LayoutParams(parentWidth, Math.round(headerHeight * 0.7f));
        lps.setMargins(0, marginTop, 0, 0);

        contentView = new TextView(getContext());
        contentView.setLayoutParams(lps);
        contentView.setText(R.string.tt_tutorial_home_welcome);
        contentView.setTextColor(TectonicApp.TextColorTutorial);
        contentView.setGravity(Gravity.LEFT);
        contentView.setTypeface(CaltavexResourceManager.getBoldFont());
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        contentView.setPadding(padding, 0, padding, 0);
        balloonView.addView(contentView);


        //---------------------------------------------------------------------------------MASCOTTE------------
        mascotteWidth = Math.round(parentWidth * 0.2f);
        // Height follows width at a fixed 458:496 ratio: width 1080 gives mascotteWidth 216 and
        // mascotteHeight round(233.9) = 234.
        mascotteHeight = Math.round(mascotteWidth / 458.0f * 496.0f);

        mascotteView = new ImageView(getContext());
        RelativeLayout.LayoutParams mascotteViewLPs;
        mascotteViewLPs = new RelativeLayout.LayoutParams(mascotteWidth, mascotteHeight);
        mascotteView.setLayoutParams(mascotteViewLPs);
        mascotteView.setImageResource(R.drawable.tectony_credits);
        // A negative X scale mirrors the image horizontally.
        mascotteView.setScaleX(-1);
        mascotteView.setVisibility(INVISIBLE);
        addView(mascotteView);
    }


    private void addTopBar() {
        // unit2 and unit4 are the same 6% of width. For 1080 px, unit2 = unit4 = 65 and unit = 32,
        // so the skip row is 97 px tall with 42.25 px text.
        int unit2 = Math.round(parentWidth * 0.06f); //to compute the text size, the text height
        int unit = Math.round(parentWidth * 0.03f); //to compute the padding
        int unit4 = Math.round(parentWidth * 0.06f); //to compute the the icon size

        RelativeLayout.LayoutParams lpsSkip = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, unit2 + unit);
        skipView = new TextView(App.context());
        skipView.setLayoutParams(lpsSkip);
        skipView.setText(R.string.skip_tutorial);
        skipView.setTypeface(CaltavexResourceManager.getDefaultFont());
        skipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, unit2 * 0.65f);
        skipView.setTextColor(Color.rgb(124, 122, 123));
        skipView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        skipView.setPadding(0, unit, 0, 0);
        lpsSkip.addRule(RelativeLayout.ALIGN_LEFT);
        skipView.setId(11);
        Drawable icon = App.context().getResources().getDrawable(R.drawable.icon_skip);
        // Bounds start at unit rather than 0, which shifts the 65 px square icon right by one
        // padding unit inside the drawable slot.
        icon.setBounds(unit, 0, unit4 + unit, unit4);
        skipView.setCompoundDrawablePadding(unit * 2);
        skipView.setCompoundDrawables(icon, null, null, null);
        balloonView.addView(skipView);

        ImageView nextButton;

        nextButton = new ImageView(App.context());
        nextButton.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
        // The next icon is about 63% as wide as it is tall (41 by 65 px at width 1080). FIT_XY
        // stretches the image into that box, and the right margin of two units keeps it off the
        // edge.
        RelativeLayout.LayoutParams lpsNext = new RelativeLayout.LayoutParams(Math.round(unit4 * 0.63f), Math.round(unit4));
        lpsNext.setMargins(0, unit, unit * 2, 0);
        lpsNext.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        nextButton.setLayoutParams(lpsNext);
        nextButton.setImageResource(R.drawable.icon_next);
        nextButton.setId(0x0000009B);
        balloonView.addView(nextButton);
    }
}
