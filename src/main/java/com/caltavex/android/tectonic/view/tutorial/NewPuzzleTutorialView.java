/*
 * Builds the tutorial overlay for the new-puzzle screen: a white speech balloon across the top
 * holding a skip label, a next icon and the tutorial text, a pointer arrow, a mirrored mascot
 * image, free and paid example buttons, and small and large grid images. Every direct child starts
 * invisible, so a caller shows and moves them through the getters. All sizes are fixed once in
 * init() as fractions of the parent width, and the position getters return parent-relative points
 * for sliding views on or off screen. Several getters and setArrowToPosition read laid-out sizes
 * or bounds, so they give useful results only after the first layout pass.
 */
package com.caltavex.android.tectonic.view.tutorial;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.general.Helper;
import com.caltavex.android.apps.general.CaltavexResourceManager;
import com.caltavex.android.tectonic.R;
import com.caltavex.android.tectonic.TectonicApp;

/**
 * calculates and positions all of the views, animates the mascotte
 *
 */
public class NewPuzzleTutorialView extends RelativeLayout {
    /**
     * Id set on the balloon in init(); the skip label and next icon inside it get 11 and 155.
     */
    int balloonViewId = 151;
    int parentWidth;
    int parentHeight;
    int headerHeight;
    int creditFooterHeight;

    /**
     * One percent of the parent width in pixels; arrow sizes and the percentage passed to
     * setArrowToPosition are scaled by it, e.g. a 1000 px width gives 10.
     */
    float onePct;
    /**
     * Height of the white balloon rectangle: the header height minus the arrow height, so body and
     * arrow together span the header.
     */
    private int balloonBodyHeight;

    int puzzleSize;
    int padding;

    RelativeLayout balloonView;
    ImageView balloonArrowView;
    private int balloonArrowHeight;
    private int balloonArrowWidth;

    ImageView smallView;
    ImageView largeView;

    TextView contentView;
    TextView skipView;
    ImageView buyButton;
    ImageView freeButton;
    int buttonSize;

    ImageView mascotteView;
    int mascotteWidth;
    int mascotteHeight;

    /**
     * Stores the parent, header and footer sizes in pixels, from which every later size and
     * position is derived, then builds all children at once.
     */
    public NewPuzzleTutorialView(Activity activity, int parentWidth, int parentHeight, int headerHeight, int creditFooterHeight) {
        super(activity);

        this.parentWidth = parentWidth;
        this.parentHeight = parentHeight;
        this.headerHeight = headerHeight;
        this.creditFooterHeight = creditFooterHeight;
        onePct = parentWidth / 100.0f;

        init();
    }

    public RelativeLayout getBalloonView() {
        return balloonView;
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

    public ImageView getSmallView() {
        return smallView;
    }

    public ImageView getLargeView() {
        return largeView;
    }

    public TextView getSkipView() {
        return skipView;
    }

    public TextView getContentView() {
        return contentView;
    }

    private void init()
    {
        this.setLayoutParams(new RelativeLayout.LayoutParams(parentWidth, parentHeight));

        // Both grid images are squares a third of the parent width, e.g. 330 px for a 1000 px
        // parent.
        puzzleSize = Math.round(parentWidth * .33f);

        padding = Math.round(parentWidth * .035f);

        // The arrow scales with the width via onePct, not with the header, e.g. 1000 px wide gives
        // 52 px tall by 83 px wide.
        balloonArrowHeight = Math.round(5.19f * onePct);
        balloonArrowWidth = Math.round(8.33f * onePct);
        balloonBodyHeight = headerHeight - balloonArrowHeight;

        RelativeLayout.LayoutParams balloonBgParams = new RelativeLayout.LayoutParams(parentWidth, balloonBodyHeight);
        balloonView = new RelativeLayout(this.getContext());
        balloonView.setLayoutParams(balloonBgParams);
        balloonView.setBackgroundColor(Color.WHITE);
        // The balloon starts hidden; its skip label, next icon and text are visible children, so
        // showing the balloon shows them all.
        balloonView.setVisibility(View.INVISIBLE);
        balloonView.setId(balloonViewId);
        this.addView(balloonView);

        balloonArrowView = new ImageView(this.getContext());
        RelativeLayout.LayoutParams balloonArrowParams = new RelativeLayout.LayoutParams(balloonArrowWidth, balloonArrowHeight);
        balloonArrowView.setLayoutParams(balloonArrowParams);
        balloonArrowView.setScaleType(ScaleType.FIT_XY);
        balloonArrowView.setImageResource(R.drawable.hint_arrow);
        balloonArrowView.setVisibility(View.INVISIBLE);
        this.addView(balloonArrowView);

        // Must run after balloonView exists, because the skip label and next icon are added into
        // it; they are added before the text, so the text view is drawn above them where they
        // overlap.
        addTopBar();

        float balloonTxtSize = parentWidth * 0.0567f;

        int balloonTxtMarginTop = Math.round(headerHeight * 0.18f);
        int balloonTxtHeight = Math.round(headerHeight * 0.1f);
        // The text box is 70% of the header tall and starts 18% down, e.g. a 300 px header gives a
        // 210 px box 54 px from the top.
        balloonTxtHeight = Math.round(headerHeight * 0.7f);
        RelativeLayout.LayoutParams balloonTxtParams = new RelativeLayout.LayoutParams(parentWidth, balloonTxtHeight);
        balloonTxtParams.setMargins(0, balloonTxtMarginTop, 0, 0);
        contentView = new TextView(this.getContext());
        contentView.setLayoutParams(balloonTxtParams);
        contentView.setText(R.string.tt_tutorial_home_welcome);
        contentView.setTextColor(TectonicApp.TextColorTutorial);
        contentView.setTypeface(CaltavexResourceManager.getBoldFont());
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, balloonTxtSize);
        contentView.setPadding(padding, 0, padding, 0);
        balloonView.addView(contentView);

        // Mascot width is a fifth of the parent width and its height keeps a 458:496
        // width-to-height ratio, e.g. 1000 px wide gives 200 by 217 px.
        mascotteWidth = Math.round(parentWidth * 0.2f);
        mascotteHeight = Math.round(mascotteWidth / 458f * 496f);
        mascotteView = new ImageView(this.getContext());
        RelativeLayout.LayoutParams mascotteParams = new RelativeLayout.LayoutParams(mascotteWidth, mascotteHeight);
        mascotteView.setLayoutParams(mascotteParams);
        mascotteView.setImageResource((R.drawable.tectony_credits));
        // Mirrored at start, which SetMascotteFacingRight treats as facing right.
        mascotteView.setScaleX(-1);
        mascotteView.setVisibility(View.INVISIBLE);
        this.addView(mascotteView);

        // Example buttons are squares half the parent width; their drawables are looked up by name
        // with the country string appended, so each country can have its own image.
        buttonSize = Math.round(parentWidth * 0.5f);
        String dtFreeBtn = "new_puzzle_tutorial_examplefree" + Helper.getCountryString();
        String dtPaidBtn = "new_puzzle_tutorial_examplepaid" + Helper.getCountryString();

        freeButton = new ImageView(this.getContext());
        RelativeLayout.LayoutParams freeBtnParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        freeButton.setLayoutParams(freeBtnParams);
        // getIdentifier returns 0 when no drawable has that name.
        freeButton.setImageResource(App.context().getResources().getIdentifier(dtFreeBtn, "drawable", App.context().getPackageName()));
        freeButton.setVisibility(View.INVISIBLE);
        this.addView(freeButton);

        buyButton = new ImageView(this.getContext());
        RelativeLayout.LayoutParams buyBtnParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        buyButton.setLayoutParams(buyBtnParams);
        buyButton.setImageResource(getResources().getIdentifier(dtPaidBtn, "drawable", App.context().getPackageName()));
        buyButton.setVisibility(View.INVISIBLE);
        this.addView(buyButton);

        smallView = new ImageView(this.getContext());
        LayoutParams smallParams = new LayoutParams(puzzleSize, puzzleSize);
        smallView.setLayoutParams(smallParams);
        smallView.setImageResource(R.drawable.grid_small);
        smallView.setVisibility(View.INVISIBLE);
        this.addView(smallView);

        largeView = new ImageView(this.getContext());
        LayoutParams largeParams = new LayoutParams(puzzleSize, puzzleSize);
        largeView.setLayoutParams(largeParams);
        largeView.setImageResource(R.drawable.grid_large);
        largeView.setVisibility(View.INVISIBLE);
        this.addView(largeView);
    }

    /**
     * Fills the top of the balloon with a left-aligned skip label carrying an icon and a
     * right-aligned next arrow, all sized from the parent width: at 1000 px the label row is 60 px
     * plus a 30 px top margin and both icons are 60 px tall.
     */
    private void addTopBar()
    {
        int skipViewHeight = Math.round(parentWidth * 0.06f);
        int topBarMargin = Math.round(parentWidth * 0.03f);
        int topBarImageSize = Math.round(parentWidth * 0.06f);


        RelativeLayout.LayoutParams skipViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, skipViewHeight + topBarMargin);
        skipView = new TextView(App.context());
        skipView.setLayoutParams(skipViewParams);
        skipView.setText(R.string.skip_tutorial);
        skipView.setTypeface(CaltavexResourceManager.getDefaultFont());
        // Text size is 65% of the label row height so it fits beside the icon.
        skipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, skipViewHeight * 0.65f);
        skipView.setTextColor(Color.rgb(124, 122, 123));
        skipView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        skipView.setPadding(0, topBarMargin, 0, 0);
        skipViewParams.addRule(RelativeLayout.ALIGN_LEFT);
        skipView.setId(11);

        Drawable skipViewIcon =  App.context().getResources().getDrawable(R.drawable.icon_skip);
        // Bounds start at topBarMargin, which shifts the drawn icon right by that margin inside
        // the label.
        skipViewIcon.setBounds(topBarMargin, 0, topBarMargin + topBarImageSize, topBarImageSize);
        skipView.setCompoundDrawablePadding(topBarMargin * 2);
        skipView.setCompoundDrawables(skipViewIcon, null, null, null);
        balloonView.addView(skipView);

        ImageView btnView = new ImageView(App.context());
        btnView.setScaleType(ScaleType.FIT_XY);

        // The next icon is as tall as the skip icon and 63% as wide, stretched to fit by FIT_XY.
        int arrowHeight = Math.round(topBarImageSize * 1f);
        int arrowWidth = Math.round(topBarImageSize * 0.63f);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(arrowWidth, arrowHeight);
        imageParams.setMargins(0, topBarMargin, topBarMargin * 2, 0);
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        btnView.setLayoutParams(imageParams);
        btnView.setImageResource(R.drawable.icon_next);
        btnView.setId(155);
        balloonView.addView(btnView);
    }

    /**
     * The right edge sits flush with the parent's right side; y puts the mascot's top three
     * quarters up from the balloon's bottom edge, so its lower quarter hangs below the balloon.
     * Before layout getBottom and getHeight give 0, so y is 0.
     */
    public Point getMascotteRightInsidePos() {
        int mascotteRightX = Math.round(parentWidth - mascotteWidth);
        int mascotteY = Math.round(balloonView.getBottom() - mascotteView.getHeight() * 0.75f);

        return new Point(mascotteRightX, mascotteY);
    }

    /**
     * One mascot width further right than the inside point, putting the left edge at parentWidth,
     * just off screen, e.g. 800 becomes 1000 at 1000 px wide.
     */
    public Point getMascotteRightOutsidePos() {
        Point insidePos = getMascotteRightInsidePos();
        int outsideX = insidePos.x + mascotteWidth;

        return new Point(outsideX, insidePos.y);
    }

    /**
     * Starts one mascot width left of 0 so it is fully off screen, at the same height as the
     * right-hand points.
     */
    public Point getMascotteLeftOutsidePos() {
        int mascotteLeftX = Math.round(-mascotteWidth);
        int mascotteY = Math.round(balloonView.getBottom() - mascotteView.getHeight() * 0.75f);

        return new Point(mascotteLeftX, mascotteY);
    }

    /**
     * Shifting back by one mascot width gives x 0, flush with the left edge.
     */
    public Point getMascotteLeftInsidePos() {
        Point outsidePos = getMascotteLeftOutsidePos();
        int insideX = outsidePos.x + mascotteWidth;

        return new Point(insideX, outsidePos.y);
    }

    /**
     * Off-screen grid point at 1.5 parent widths, well past the right edge; y is half the height
     * with no half-puzzle offset, unlike the inside points.
     */
    public Point getRightOutsidePos() {
        int gridRightOutsideX = Math.round(parentWidth * 1.5f);
        int gridY = Math.round(parentHeight / 2);

        return new Point(gridRightOutsideX, gridY);
    }

    public Point getLeftOutsidePos() {
        int gridLeftOutsideX = Math.round(-parentWidth * 0.5f);
        int gridY = Math.round(parentHeight / 2);

        return new Point(gridLeftOutsideX, gridY);
    }

    /**
     * The two inside points place the grids side by side around the middle with a gap of 0.4
     * puzzle sizes: the right one spans mid + 0.2p to mid + 1.2p. At 1000 px wide with 330 px
     * grids the right x is 566 and the left x is 104; y is half the height plus 165.
     */
    public  Point getRightInsidePos() {
        int gridXMid = Math.round(parentWidth * 0.5f);
        int gridRightX = gridXMid + Math.round(puzzleSize * 0.2f);
        int gridY = Math.round(parentHeight / 2);
        int gridYMid = gridY + Math.round(puzzleSize * 0.5f);

        return new Point(gridRightX, gridYMid);
    }

    public  Point getLeftInsidePos() {
        int gridXMid = Math.round(parentWidth * 0.5f);
        int gridLeftX = gridXMid - Math.round(puzzleSize * 1.2f);
        int gridY = Math.round(parentHeight / 2);
        int gridYMid = gridY + Math.round(puzzleSize * 0.5f);

        return new Point(gridLeftX, gridYMid);
    }

    /**
     * Centres the button horizontally and within the area below the header; at 1000 by 1600 px
     * with a 300 px header and 500 px buttons, x is 250 and y is 300 + (1600 - 800) / 2 = 700.
     * Integer division drops an odd pixel before Math.round.
     */
    public Point getButtonCenterPos() {
        int xCrd = Math.round((parentWidth - buttonSize) / 2);
        int yCrd = Math.round((parentHeight - (headerHeight + buttonSize)) / 2);
        yCrd = Math.round(headerHeight + yCrd);

        return new Point(xCrd, yCrd);
    }

    /**
     * Same height as the centre point, one button width left of 0, so just off screen.
     */
    public Point getButtonLeftOutsidePos() {
        Point centerPos = getButtonCenterPos();
        int xCrd = -buttonSize;
        int yCrd = centerPos.y;

        return new Point(xCrd, yCrd);
    }
    /**
     * Left edge at parentWidth, just past the right side.
     */
    public Point getButtonRightOutsidePos() {
        Point centerPos = getButtonCenterPos();
        int xCrd = parentWidth;
        int yCrd = centerPos.y;

        return new Point(xCrd, yCrd);
    }

    /**
     * Measured from the top, this leaves room above the credit footer for the header plus three
     * quarters of the mascot, e.g. 1600 - (300 + 162.75 + 100) rounds to 1037.
     */
    public int getTutorialSlideDownY() {
        return Math.round(parentHeight - (headerHeight + mascotteHeight * 0.75f + creditFooterHeight));
    }

    /**
     * The percentage (0 to 100 of the width) is where the arrow's centre goes; halving the width
     * uses integer division, so 50% at 1000 px gives x 500 - 41 = 459. Upward, the arrow is
     * flipped vertically and sits on the balloon's top edge; otherwise it hangs from the balloon's
     * laid-out bottom, so call this after layout.
     */
    public void setArrowToPosition(float percentage, boolean setUpwards)
    {
        balloonArrowView.setX((percentage * onePct) - (balloonArrowWidth/2));
        if (setUpwards) {
            balloonArrowView.setY(balloonView.getY() - balloonArrowView.getHeight());
            balloonArrowView.setScaleY(-1);
        } else {
            balloonArrowView.setY(balloonView.getBottom());
            balloonArrowView.setScaleY(1);
        }
    }

    /**
     * Shows the mascot and animates x and y with two animators of equal duration started back to
     * back, so they run together and it moves in a straight line; seconds become milliseconds,
     * e.g. 0.5 gives 500.
     */
    public void MoveMascotteView(PointF start, PointF end, float seconds)
    {
        mascotteView.setVisibility(View.VISIBLE);

        ObjectAnimator animation = ObjectAnimator.ofFloat(mascotteView, "x", start.x, end.x);
        animation.setDuration(Math.round(seconds * 1000));
        animation.start();

        animation = ObjectAnimator.ofFloat(mascotteView, "y", start.y, end.y);
        animation.setDuration(Math.round(seconds * 1000));
        animation.start();
    }

    public int GetMascotteWidth() {
        return  mascotteWidth;
    }

    public int GetMascotteHeight() {
        return  mascotteHeight;
    }

    /**
     * Uses the balloon's current y, which includes any translation, plus its fixed body height, so
     * the result follows a balloon moved by setY, unlike getBottom.
     */
    public int GetBalloonBottom()
    {
        return Math.round(balloonView.getY() + balloonBodyHeight);
    }

    /**
     * Scale -1 mirrors the image; the unmirrored image is treated as facing left.
     */
    public void SetMascotteFacingRight(boolean facingRight)
    {
        if (facingRight) {
            mascotteView.setScaleX(-1);
        } else {
            mascotteView.setScaleX(1);
        }
    }
}
