/*
 * Builds the puzzle-screen tutorial overlay and supplies the geometry used to animate it. It
 * consists of a white balloon with a skip and next top bar and an explanation text, an arrow
 * image, a mascot, and two example button images. Almost every size is a multiple of onePct, one
 * percent of the width passed to the constructor, so the layout scales with screen width. The
 * getters hand out the views, which all start invisible. The position methods compute on-screen
 * targets for the mascot and buttons, and the move methods place or animate the arrow, balloon and
 * mascot relative to the balloon's current location. Methods that read getBottom, getY or
 * getHeight depend on values that stay zero until the views have been laid out.
 */
package com.caltavex.android.tectonic.view.tutorial;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.general.Helper;
import com.caltavex.android.apps.general.CaltavexResourceManager;
import com.caltavex.android.tectonic.R;
import com.caltavex.android.tectonic.TectonicApp;

public class MyPuzzleTutorialView extends RelativeLayout {
    RelativeLayout balloonView;
    ImageView balloonArrowView;
    ImageView mascotteView;
    TextView skipView;
    TextView contentView;
    int parentWidth;
    int parentHeight;
    /**
     * One percent of parentWidth in pixels. Percentages passed to the positioning methods,
     * including vertical ones, are converted with this width-based unit.
     */
    float onePct;
    float padding;
    float headerHeight;
    float contentTextHeight;
    int mascotteWidth;
    int mascotteHeight;
    int creditFooterHeight;
    /**
     * Also the id of the balloon in the home tutorial, so both overlays identify their balloon the
     * same way.
     */
    int balloonViewId = 151;
    int buttonSize;
    ImageView freeButton;
    ImageView buyButton;

    /**
     * This are the values (height of the balloon arrow). It is set up when the onePct value is computed
     */
    private int balloonArrowHeight;

    /**
     * This are the values (width of the balloon arrow). It is set up when the onePct value is computed
     */
    private int balloonArrowWidth;

    public MyPuzzleTutorialView(Activity activity, int width, int height) {
        super(activity);
        this.parentWidth = width;
        this.parentHeight = height;
        // These must be set before init, which reads onePct, padding and headerHeight. For width
        // 1080: onePct 10.8, padding 24.84, headerHeight about 112.97.
        onePct = parentWidth / 100f;
        padding  = 2.30f * onePct;
        headerHeight = onePct * 10.46f;
        init();
    }

    public RelativeLayout getBalloonView() {
        return balloonView;
    }

    public ImageView getBalloonArrowView() {
        return balloonArrowView;
    }

    public ImageView getMascotteView() {
        return mascotteView;
    }

    public ImageView getFreeButton() {
        return freeButton;
    }

    public ImageView getBuyButton() {
        return buyButton;
    }

    public TextView getSkipView() {
        return skipView;
    }

    public TextView getContentView() {
        return contentView;
    }

    private void init() {
        setLayoutParams(new RelativeLayout.LayoutParams(parentWidth, parentHeight));

        balloonArrowHeight = Math.round(onePct * 5.19f);
        balloonArrowWidth = Math.round(onePct * 8.33f);

        // Balloon height is 75% of the width, not of the height: 810 px on a 1080 px wide screen.
        int balloonHeight = Math.round(onePct * 75f);
        RelativeLayout.LayoutParams balloonViewLPs;
        balloonViewLPs = new RelativeLayout.LayoutParams(parentWidth, balloonHeight);
        balloonView = new RelativeLayout(getContext());
        balloonView.setLayoutParams(balloonViewLPs);
        balloonView.setBackgroundColor(Color.WHITE);
        balloonView.setVisibility(INVISIBLE);
        balloonView.setId(balloonViewId);
        addView(balloonView);

        balloonArrowView = new ImageView(getContext());
        RelativeLayout.LayoutParams balloonArraowViewsLPs;
        balloonArraowViewsLPs = new RelativeLayout.LayoutParams(balloonArrowWidth, balloonArrowHeight);
        balloonArrowView.setLayoutParams(balloonArraowViewsLPs);
        balloonArrowView.setScaleType(ImageView.ScaleType.FIT_XY);
        balloonArrowView.setImageResource(R.drawable.hint_arrow);
        balloonArrowView.setVisibility(INVISIBLE);
        addView(balloonArrowView);

        addTopBar();

        // Text height in percent of width. The actual font size is 90% of it, 4.5% of width, which
        // getContentTextSize repeats.
        contentTextHeight = 5.0f;

        RelativeLayout.LayoutParams lpsContent;
        // The text fills the balloon below the top bar: its height is the balloon height minus the
        // header, and setY below moves it down by the header height so it starts under the skip
        // and next row.
        lpsContent = new RelativeLayout.LayoutParams(parentWidth, Math.round(balloonHeight - headerHeight));

        contentView = new TextView(getContext());
        contentView.setLayoutParams(lpsContent);
        contentView.setText(R.string.welcome_i_will_show_you_how_this_apps_works);
        contentView.setTextColor(TectonicApp.TextColorTutorial);
        contentView.setGravity(Gravity.LEFT);
        contentView.setTypeface(CaltavexResourceManager.getBoldFont());
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTextHeight * .9f * onePct);
        contentView.setPadding(Math.round(padding), 0, Math.round(padding), 0);
        contentView.setY(headerHeight);
        balloonView.addView(contentView);


        //---------------------------------------------------------------------------------MASCOTTE------------
        mascotteWidth = Math.round(onePct * 23.15f);
        // The mascot is square, 23.15% of width on each side (250 px at width 1080).
        mascotteHeight = Math.round(onePct * 23.15f);

        mascotteView = new ImageView(getContext());
        RelativeLayout.LayoutParams mascotteViewLPs;
        mascotteViewLPs = new RelativeLayout.LayoutParams(mascotteWidth, mascotteHeight);
        mascotteView.setLayoutParams(mascotteViewLPs);
        mascotteView.setImageResource(R.drawable.new_puzzle_tutorial_sumo_r);
        mascotteView.setVisibility(INVISIBLE);
        addView(mascotteView);

        buttonSize = Math.round(parentWidth * .5f);

        // The image names get a country suffix and are resolved by name at runtime with
        // getIdentifier, which returns 0 when no drawable of that name exists.
        String freeButtonName = "new_puzzle_tutorial_examplefree" + Helper.getCountryString();
        String buyButtonName = "new_puzzle_tutorial_examplepaid" + Helper.getCountryString();


        freeButton = new ImageView(getContext());
        RelativeLayout.LayoutParams freeButtonlps;
        freeButtonlps = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        freeButton.setLayoutParams(freeButtonlps);
        freeButton.setImageResource(App.context().getResources().getIdentifier(freeButtonName, "drawable", App.context().getPackageName()));
        freeButton.setVisibility(INVISIBLE);
        addView(freeButton);


        buyButton = new ImageView(getContext());
        RelativeLayout.LayoutParams buyButtonlps;
        buyButtonlps = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        buyButton.setLayoutParams(buyButtonlps);
        buyButton.setImageResource(this.getResources().getIdentifier(buyButtonName, "drawable", App.context().getPackageName()));
        buyButton.setVisibility(INVISIBLE);
        addView(buyButton);
    }

    private void addTopBar(){


     // skip view

     int unit2 = Math.round(parentWidth * 0.06f); //to compute the text size, the text height
     // Same proportions as the home tutorial top bar: unit2 and unit4 are both 6% of width and
     // unit is 3%, so both tutorials lay out the skip and next row the same way.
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
        skipView.setPadding(0,unit,0,0);
        lpsSkip.addRule(RelativeLayout.ALIGN_LEFT);
        skipView.setId(11);
        Drawable icon = App.context().getResources().getDrawable(R.drawable.icon_skip);
        icon.setBounds(unit, 0, unit4 + unit, unit4);
        skipView.setCompoundDrawablePadding(unit*2);
        skipView.setCompoundDrawables(icon, null, null, null);
        balloonView.addView(skipView);

     // next button

        ImageView nextButton;

        nextButton = new ImageView(App.context());
        nextButton.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams lpsNext = new RelativeLayout.LayoutParams(Math.round(unit4 * 0.63f), Math.round(unit4));
        lpsNext.setMargins(0,unit,unit*2,0);
        lpsNext.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        nextButton.setLayoutParams(lpsNext);
        nextButton.setImageResource(R.drawable.icon_next);
        nextButton.setId(0x0000009B);
        balloonView.addView(nextButton);
    }

    public Point getMascotteRightInsidePos() {
        // Right edge flush with the screen. y places the mascot so that three quarters of its
        // height sits above the balloon's bottom edge, as the balloon is laid out. getBottom
        // ignores any setY applied by setBalloonViewTop.
        int x = Math.round(parentWidth - mascotteWidth);
        int y = Math.round(balloonView.getBottom() - mascotteView.getHeight() * .75f);
        return new Point(x, y);
    }

    public Point getMascotteRightOutsidePos() {
        Point tmp = getMascotteRightInsidePos();
        // Shifted one mascot width to the right, so the mascot lies just past the right edge and
        // can slide in to the inside position.
        return new Point(tmp.x + mascotteWidth, tmp.y);
    }

    public Point getMascotteLeftOutsidePos() {
        int x = Math.round(0 - mascotteWidth);
        int y = Math.round(balloonView.getBottom() - mascotteView.getHeight() * .75f);
        return new Point(x, y);
    }

    /**
     * Exactly mascotteWidth to the right of the left outside position, which puts it at x = 0.
     */
    public Point getMascotteLeftInsidePos() {
        Point tmp = getMascotteLeftOutsidePos();
        return new Point(tmp.x + mascotteWidth, tmp.y);
    }

    public Point getButtonCenterPos() {
        // Centres the button horizontally, and vertically in the space below the header. For 1080
        // x 1920: x = 270, offsetY = round(633.5) = 634, y = round(112.97 + 634) = 747.
        int x = Math.round((parentWidth - buttonSize) / 2);
        int offsetY = Math.round((parentHeight - (headerHeight +  buttonSize)) / 2f);
        int y = Math.round(headerHeight + offsetY);
        return new Point(x, y);
    }

    public Point getButtonLeftOutsidePos() {
        Point tmp = getButtonCenterPos();
        // Same y as the centre, with x chosen so the whole button lies just off the left edge; the
        // right variant starts exactly at the right edge.
        return new Point(0 - buttonSize, tmp.y);
    }

    public Point getButtonRightOutsidePos() {
        Point tmp = getButtonCenterPos();
        return new Point(parentWidth, tmp.y);
    }

    public int getTutorialSlideDownY() {
        // Subtracts the header, three quarters of the mascot (the part that overlaps the balloon)
        // and creditFooterHeight from the screen height. With 1920 px height and width 1080, that
        // gives 1920 - (112.97 + 187.5 + creditFooterHeight).
        return Math.round(parentHeight - (headerHeight + mascotteHeight * 0.75f + creditFooterHeight));
    }

    /**
     * Moves the balloon arrow view to the position specified. Does not perform any bounds check (horizontal or vertical)
     * @param pos - the distance from the left hand side of the screen to place the arrow, as a percentage of the width
     * @param arrowAbove - if true then will point upwards, if false then will point downwards
     */
    public void setArrowToPosition(float pos, boolean arrowAbove) {
        // setting x position
        balloonArrowView.setX((pos * onePct) - (balloonArrowWidth / 2));

        // setting y position and rotation
        if (arrowAbove) {
            // The arrow sits directly above the balloon's top, flipped vertically to point up.
            // This uses the arrow's laid-out height, which is zero before layout.
            balloonArrowView.setY(balloonView.getY() - balloonArrowView.getHeight());
            balloonArrowView.setScaleY(-1);
        } else {
            // Below the balloon's bottom with normal scale, so the arrow points down.
            balloonArrowView.setY(balloonView.getY() + balloonView.getHeight());
            balloonArrowView.setScaleY(1);
        }
    }

    public void setBalloonViewTop(float pos) {
        // pos is a percentage of the width, not the height: pos 20 on a 1080 px wide screen places
        // the balloon top at 216 px.
        balloonView.setY(pos * onePct);
    }

    /**
     * Moves the mascotte along with the balloon. Because the mascotte sits on the bottom left or bottom right
     * hand corner we are able to pass a parameter to indicate which one.
     *
     * @param left - true if mascotte should move to the left (looking at the right), and false if it should move to the right (looking at the left)
     */
    public void moveMascotteWithBalloon(boolean left) {
        // working out the final x position
        float mascotteViewXFinalPosition;
        if (left) {
            setMascotteFacingRight(true);
            mascotteViewXFinalPosition = 0;
        } else {
            setMascotteFacingRight(false);
            // Right-aligns the mascot with the balloon's right edge, using laid-out widths.
            mascotteViewXFinalPosition = balloonView.getWidth() - mascotteView.getWidth();
        }


        // animating the x and y positions of the mascotte
        ObjectAnimator mascotteXAnimator = ObjectAnimator.ofFloat(
                mascotteView,
                "x",
                mascotteView.getX(),
                mascotteViewXFinalPosition
        );
        // The x and y animators run at the same time for 400 ms each, starting from the mascot's
        // current position, so it moves diagonally.
        mascotteXAnimator.setDuration(400);
        mascotteXAnimator.start();

        ObjectAnimator mascotteYAnimator = ObjectAnimator.ofFloat(
                mascotteView,
                "y",
                mascotteView.getY(),
                (balloonView.getY() + balloonView.getHeight()) - (mascotteView.getHeight() * 0.75f)
        );
        mascotteYAnimator.setDuration(400);
        mascotteYAnimator.start();
    }

    /**
     * Will set the mascotte to be facing either right, or left (depending on the "right" variable)
     */
    public void setMascotteFacingRight(boolean right) {
        // Scale X of 1 shows the image as drawn and -1 mirrors it; home tutorial and
        // moveMascotteWithBalloon both rely on this to choose a direction.
        if (right) {
            mascotteView.setScaleX(1);
        } else {
            mascotteView.setScaleX(-1);
        }
    }

    public float getContentTextSize() {
        // Recomputes the font size set on contentView in init, 4.5% of the width (48.6 px at width
        // 1080), from the same fields.
        return contentTextHeight * .9f * onePct;
    }
}
