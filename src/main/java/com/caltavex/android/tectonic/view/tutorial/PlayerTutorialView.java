/*
 * Builds the tutorial overlay for the puzzle player: a white balloon strip holding the message
 * text, a skip label and a next icon, plus a pointer arrow, a mascot image, an example grid image
 * and, on request, four help-key icons with labels. The constructor stores the parent size and
 * header height, then init derives every size from them and from one percent of screen width,
 * creating the views hidden. Callers fetch the views through the getters, move them using the
 * position helpers, and show them. Most position helpers read header height and numpad position
 * from the PlayerActivity returned by App.context(), and two of them cap the result at maxY.
 */
package com.caltavex.android.tectonic.view.tutorial;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.general.Helper;
import com.caltavex.android.apps.general.CaltavexResourceManager;
import com.caltavex.android.tectonic.R;
import com.caltavex.android.tectonic.TectonicApp;
import com.caltavex.android.tectonic.activity.PlayerActivity;

import java.util.ArrayList;

public class PlayerTutorialView extends RelativeLayout {

    int parentWidth;
    int parentHeight;
    int headerHeight;
    /**
     * Lowest Y that getTutorialExtendFooterY and getTutorialHelpKeysY may return, computed at the
     * end of init.
     */
    int maxY = 0;

    RelativeLayout balloonView;
    ImageView balloonArrowView;
    TextView contentView;
    TextView skipView;
    ImageView mascotteView;
    int balloonViewId = 151;
    int balloonBodyHeight;
    int balloonArrowWidth;
    int balloonArrowHeight;
    int mascotteWidth;
    int mascotteHeight;
    int spacing;
    int padding;
    int btnSize;
    int buttonSize;
    ImageView exampleView;
    int exampleWidth;
    int exampleHeight;

    ImageView undoBtn;
    ImageView resetBtn;
    ImageView hintBtn;
    ImageView eraseBtn;
    /**
     * Receives the four icons and four labels on each addHelpKeysToBalloon call, so a second call
     * appends eight more views; show, hide and height summing all walk this list.
     */
    ArrayList<View> keyButtons = new ArrayList<View>();
    private float onePct;

    /**
     * The three sizes must be stored before init runs, because every child size is derived from
     * them.
     */
    public PlayerTutorialView(Activity parentActivity, int width, int height, int topHeight) {
        super(parentActivity);
        parentWidth = width;
        parentHeight = height;
        headerHeight = topHeight;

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

    public ImageView getExampleView() {
        return exampleView;
    }

    public TextView getSkipView() {
        return skipView;
    }

    public TextView getContentView() {
        return contentView;
    }

    /**
     * The balloon must be created before addTopBar and the content text, since both add their
     * views into balloonView.
     */
    private void init() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(parentWidth, parentHeight);
        setLayoutParams(params);

        // SIZES/POSES
        onePct = Helper.getScreenSize().x / 100f;
        // For example, a header height of 200 gives a balloon 290 tall.
        balloonBodyHeight = Math.round(headerHeight * 1.45f);
        // onePct is one percent of screen width, not parent width; on a 1080-wide screen the arrow
        // is round(89.96)=90 high and round(56.05)=56 wide.
        balloonArrowHeight = Math.round(onePct * 8.33f);
        balloonArrowWidth = Math.round(onePct * 5.19f);
        // For a parent width of 1080, btnSize is 108 and spacing and padding are both 108/4=27 by
        // integer division.
        btnSize = Math.round(parentWidth * 0.1f);
        spacing = btnSize / 4;
        padding = btnSize / 4;

        //BALLOON BG
        if (balloonView != null) {
            removeView(balloonView);
            balloonView = null;
        }
        params = new RelativeLayout.LayoutParams(parentWidth, balloonBodyHeight);
        balloonView = new RelativeLayout(getContext());
        balloonView.setLayoutParams(params);
        balloonView.setBackgroundColor(Color.WHITE);
        balloonView.setVisibility(View.INVISIBLE);
        balloonView.setId(balloonViewId);
        addView(balloonView);

        // TOP BAR
        addTopBar();
        // EXAMPLE VIEW
        addExampleView();

        //ARROW
        balloonArrowView = new ImageView(getContext());
        params = new RelativeLayout.LayoutParams(balloonArrowWidth, balloonArrowHeight);
        balloonArrowView.setLayoutParams(params);
        balloonArrowView.setScaleType(ImageView.ScaleType.FIT_XY);
        balloonArrowView.setImageResource(R.drawable.hint_arrow);
        balloonArrowView.setVisibility(View.INVISIBLE);
        addView(balloonArrowView);

        // CONTENT
        float textSize = parentWidth * 0.0567f;
        // The top margin pushes the message below the skip/next row at the top of the balloon.
        int topMargin = Math.round(headerHeight * 0.27f);
        int leftMargin = Math.round(headerHeight * 0.03f);
        params = new RelativeLayout.LayoutParams(parentWidth, Math.round(headerHeight * 0.95f));
        params.setMargins(leftMargin, topMargin,0,0);
        contentView = new TextView(getContext());
        contentView.setLayoutParams(params);
        contentView.setText(R.string.tt_tutorial_home_welcome);
        contentView.setTextColor(TectonicApp.TextColorTutorial);
        contentView.setTypeface(CaltavexResourceManager.getBoldFont());
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        contentView.setPadding(padding, 0, padding, 0);
        balloonView.addView(contentView);

        // MASCOTTE
        mascotteWidth = Math.round(parentWidth * 0.2f);    // source is 458*496
        // Keeps the image's 458:496 aspect ratio, e.g. width 216 gives 216/458*496≈233.9, rounded
        // to 234.
        mascotteHeight = Math.round((mascotteWidth / 458f) * 496f);
        mascotteView = new ImageView(getContext());
        params = new RelativeLayout.LayoutParams(mascotteWidth, mascotteHeight);
        mascotteView.setLayoutParams(params);
        mascotteView.setImageResource(R.drawable.tectony_credits);
        mascotteView.setScaleX(1);
        mascotteView.setVisibility(View.INVISIBLE);
        addView(mascotteView);

        buttonSize = Math.round(parentWidth * 0.5f);
        // For a 1920-tall parent, a header of 200 and a mascot of 234: 1920-(200+175.5)=1544.5,
        // which Math.round turns into 1545.
        maxY = Math.round(parentHeight - (headerHeight + mascotteHeight * 0.75f));
    }

    private void addTopBar() {
        int textHeight = Math.round(parentWidth * 0.06f);
        // This local spacing shadows the field and is 3% of parent width instead of btnSize/4.
        int spacing = Math.round(parentWidth * 0.03f);
        int skipBtnWidth = Math.round(parentWidth * 0.06f);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, textHeight + spacing);
        skipView = new TextView(App.context());
        skipView.setLayoutParams(params);
        skipView.setText(R.string.skip_tutorial);
        skipView.setTypeface(CaltavexResourceManager.getDefaultFont());
        skipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight * 0.65f);
        skipView.setTextColor(Color.rgb(124, 122, 123));
        skipView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        skipView.setPadding(0, spacing, 0, 0);
        params.addRule(RelativeLayout.ALIGN_LEFT);
        skipView.setId(11);

        Drawable skipIcon = App.context().getResources().getDrawable(R.drawable.icon_skip);
        // The icon is offset right by spacing and drawn as a skipBtnWidth square;
        // setCompoundDrawables uses these bounds as given rather than the drawable's intrinsic
        // size.
        skipIcon.setBounds(spacing, 0, skipBtnWidth+spacing, skipBtnWidth);
        skipView.setCompoundDrawablePadding(spacing*2);
        skipView.setCompoundDrawables(skipIcon, null, null, null);
        balloonView.addView(skipView);

        ImageView nextBtn = new ImageView(App.context());
        nextBtn.setScaleType(ImageView.ScaleType.FIT_XY);
        int btnHeight = skipBtnWidth;
        // The next icon keeps a 0.63 width-to-height ratio: a parent width of 1080 gives 65 tall
        // and 41 wide.
        int btnWidth = Math.round(skipBtnWidth * 0.63f);
        params = new RelativeLayout.LayoutParams(btnWidth, btnHeight);
        params.setMargins(0, spacing, spacing*2, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        nextBtn.setLayoutParams(params);
        nextBtn.setImageResource(R.drawable.icon_next);
        nextBtn.setId(155);
        balloonView.addView(nextBtn);
    }

    /**
     * Places a square half the parent width so that its left edge sits a quarter of the width in,
     * centring it horizontally, with its top at half the parent height; for 1080x1920 that is
     * 540x540 at (270, 960).
     */
    private void addExampleView() {
        int posY = Math.round(parentHeight / 2);
        int width = Math.round(parentWidth / 2);
        exampleView = new ImageView(getContext());
        exampleView.setY(posY);
        exampleView.setX(width/2);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
        exampleView.setLayoutParams(params);
        exampleView.setImageResource(R.drawable.grid_empty);
        exampleView.setVisibility(View.INVISIBLE);
        addView(exampleView);
    }

    /**
     * Returns the same X and Y that addExampleView assigned, so the example can be moved back to
     * its starting spot.
     */
    public Point getExampleTargetPosition() {
        return new Point(Math.round(parentWidth / 4), Math.round(parentHeight / 2));
    }

    /**
     * Stacks the rows upward from the bottom of the balloon: erase sits at
     * balloonBodyHeight-(btnSize+4*spacing), and each earlier row is one btnSize+spacing higher.
     * With height 290, btnSize 108 and spacing 27 the offsets are erase 74, hint -61, reset -196
     * and undo -331, so the balloon height in effect beforehand decides whether the rows fit.
     */
    public void addHelpKeysToBalloon() {
        int btnsTopMargin = Math.round(balloonBodyHeight - (btnSize + (spacing*4f)));
        int undoMargin = btnsTopMargin - ((btnSize + spacing)*3);
        int resetMargin = btnsTopMargin - ((btnSize + spacing)*2);
        int hintMargin = btnsTopMargin - (btnSize + spacing);
        // The icons are added to this view and placed with setY, while the labels go inside
        // balloonView with top margins, so the same offsets are measured from different origins.
        addBtnImages(btnSize, padding, undoMargin, resetMargin, hintMargin, btnsTopMargin);
        addBtnTexts(padding, btnSize, undoMargin, resetMargin, hintMargin, btnsTopMargin);
        // The new keys stay invisible until showHelpKeys is called.
        hideHelpKeys();
    }

    private void addBtnImages(int btnSize, float padding, int undoMargin, int resetMargin, int hintMargin, int eraseMargin)
    {
        // A single LayoutParams instance is shared by all four icons, and each icon is placed at X
        // = padding.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(btnSize, btnSize);

        undoBtn = new ImageView(getContext());
        undoBtn.setLayoutParams(params);
        undoBtn.setImageResource(R.drawable.icon_undo);
        addView(undoBtn);
        undoBtn.setX(padding);
        undoBtn.setY(undoMargin);
        keyButtons.add(undoBtn);

        resetBtn = new ImageView(getContext());
        resetBtn.setLayoutParams(params);
        resetBtn.setImageResource(R.drawable.icon_reset);
        addView(resetBtn);
        resetBtn.setX(padding);
        resetBtn.setY(resetMargin);
        keyButtons.add(resetBtn);

        hintBtn = new ImageView(getContext());
        hintBtn.setLayoutParams(params);
        hintBtn.setImageResource(R.drawable.icon_hint);
        addView(hintBtn);
        hintBtn.setX(padding);
        hintBtn.setY(hintMargin);
        keyButtons.add(hintBtn);

        eraseBtn = new ImageView(getContext());
        eraseBtn.setLayoutParams(params);
        eraseBtn.setImageResource(R.drawable.icon_erase);
        addView(eraseBtn);
        eraseBtn.setX(padding);
        eraseBtn.setY(eraseMargin);
        keyButtons.add(eraseBtn);
    }

    private void addBtnTexts(int extraSpacing, int btnSize, int undoMargin, int resetMargin, int hintMargin, int eraseMargin)
    {
        // Integer division before the float conversion: btnSize 108 gives a text size of 54 px.
        float textSize = btnSize / 2;
        // Left padding clears the icon column: 2*27+108=162 px for btnSize 108.
        int leftMargin = extraSpacing*2 + btnSize;

        // Only the undo label is 1.2 times btnSize tall; the other three labels are exactly
        // btnSize tall.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(parentWidth, Math.round(btnSize * 1.2f));
        params.setMargins(0, undoMargin, 0, 0);
        TextView labelTxtView = new TextView(getContext());
        labelTxtView.setLayoutParams(params);
        labelTxtView.setText(R.string.tutorial_player_undo);
        labelTxtView.setTextColor(TectonicApp.TextColorTutorial);
        labelTxtView.setGravity(Gravity.CENTER_VERTICAL);
        labelTxtView.setTypeface(CaltavexResourceManager.getDefaultFont());
        labelTxtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        labelTxtView.setPadding(leftMargin, 0, extraSpacing, 0);
        balloonView.addView(labelTxtView);
        keyButtons.add(labelTxtView);

        params = new RelativeLayout.LayoutParams(parentWidth, btnSize);
        params.setMargins(0, resetMargin, 0, 0);
        labelTxtView = new TextView(getContext());
        labelTxtView.setLayoutParams(params);
        labelTxtView.setText(R.string.tutorial_player_reset);
        labelTxtView.setTextColor(TectonicApp.TextColorTutorial);
        labelTxtView.setGravity(Gravity.CENTER_VERTICAL);
        labelTxtView.setTypeface(CaltavexResourceManager.getDefaultFont());
        labelTxtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        labelTxtView.setPadding(leftMargin, 0, extraSpacing, 0);
        balloonView.addView(labelTxtView);
        keyButtons.add(labelTxtView);

        params = new RelativeLayout.LayoutParams(parentWidth, btnSize);
        params.setMargins(0, hintMargin, 0, 0);
        labelTxtView = new TextView(getContext());
        labelTxtView.setLayoutParams(params);
        labelTxtView.setText(R.string.tutorial_player_hint);
        labelTxtView.setTextColor(TectonicApp.TextColorTutorial);
        labelTxtView.setGravity(Gravity.CENTER_VERTICAL);
        labelTxtView.setTypeface(CaltavexResourceManager.getDefaultFont());
        labelTxtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        labelTxtView.setPadding(leftMargin, 0, extraSpacing, 0);
        balloonView.addView(labelTxtView);
        keyButtons.add(labelTxtView);

        params = new RelativeLayout.LayoutParams(parentWidth, btnSize);
        params.setMargins(0, eraseMargin, 0, 0);
        labelTxtView = new TextView(getContext());
        labelTxtView.setLayoutParams(params);
        labelTxtView.setText(R.string.tutorial_player_clear);
        labelTxtView.setTextColor(TectonicApp.TextColorTutorial);
        labelTxtView.setGravity(Gravity.CENTER_VERTICAL);
        labelTxtView.setTypeface(CaltavexResourceManager.getDefaultFont());
        labelTxtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        labelTxtView.setPadding(leftMargin, 0, extraSpacing, 0);
        balloonView.addView(labelTxtView);
        keyButtons.add(labelTxtView);
    }

    public void hideHelpKeys() {
        for(int i = 0; i < keyButtons.size(); i++) {
            keyButtons.get(i).setVisibility(View.INVISIBLE);
        }
    }

    public void showHelpKeys() {
        for(int i = 0; i < keyButtons.size(); i++) {
            keyButtons.get(i).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the balloon's layout params entirely, keeping the width at parentWidth and dropping
     * any margins or rules set earlier.
     */
    public void setBalloonBodyHeight(int amount) {
        balloonBodyHeight = amount;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(parentWidth, balloonBodyHeight);
        balloonView.setLayoutParams(params);
    }

    public int getBalloonBodyHeight() {
        return balloonBodyHeight;
    }

    /**
     * Leaves 90% of the mascot inside the right edge and raises it by 10% of its height above the
     * header line; for 1080 wide, header 200 and mascot 216x234 this gives (886, 177).
     */
    public Point getMascotteRightInsidePos() {
        int fromX = Math.round(parentWidth - (mascotteWidth * 0.9f));
        int fromY = Math.round(headerHeight - (mascotteHeight * 0.1f));
        return new Point(fromX, fromY);
    }

    /**
     * Same Y, moved one mascot width further right so that it sits mostly past the right edge.
     */
    public Point getMascotteRightOutsidePos() {
        Point startPoint = getMascotteRightInsidePos();
        int fromX = startPoint.x + mascotteWidth;
        int fromY = startPoint.y;
        return new Point(fromX, fromY);
    }

    /**
     * Centres a buttonSize square horizontally and within the area below the header; for 1080x1920
     * with a header of 200 this gives buttonSize 540, X 270 and Y (1920-740)/2+200=790.
     */
    public Point getButtonCenterPos() {
        int posX = Math.round((parentWidth - buttonSize) / 2);
        int posY = Math.round((parentHeight - (headerHeight + buttonSize)) / 2);
        posY = Math.round((float)headerHeight + posY);
        return new Point(posX, posY);
    }

    /**
     * Keeps the centre Y but places the square entirely beyond the left edge.
     */
    public Point getButtonLeftOutsidePos() {
        Point startPoint = getButtonCenterPos();
        int fromX = -buttonSize;
        int fromY = startPoint.y;
        return new Point(fromX, fromY);
    }

    public int getTutorialViewPosY() {
        int posY = 0;
        if (App.context() instanceof PlayerActivity) {
            // Returns 0 whenever the app context is not a PlayerActivity.
            posY = Math.round(((PlayerActivity)App.context()).headerView.getHeaderHeight());
        }
        return posY;
    }

    public int getTutorialExtendFooterY() {
        int posY = 0;
        if (App.context() instanceof PlayerActivity) {
            float numpadBtnY = ((PlayerActivity)App.context()).puzzlePlayerView.controller.numpadBtnY;
            // For example, parent 1920, numpad at 1200 and header 200 give 520; the cap below
            // limits only large values, and negative results pass through unchanged.
            posY = Math.round(parentHeight - (numpadBtnY + headerHeight));
        }
        if (posY > maxY) {
            posY = maxY;
        }
        return posY;
    }

    public int getTutorialHelpKeysY() {
        int posY = 0;
        if (App.context() instanceof PlayerActivity) {
            float numpadBtnY = ((PlayerActivity)App.context()).puzzlePlayerView.controller.numpadBtnY;
            // The same calculation as the footer offset but with two header heights subtracted:
            // 1920-(1200+400)=320.
            posY = Math.round(parentHeight - (numpadBtnY + (headerHeight*2f)));
        }
        if (posY > maxY) {
            posY = maxY;
        }
        return posY;
    }

    /**
     * This method has no instanceof check, so the cast throws if App.context() is not a
     * PlayerActivity; the same holds for getTutorialNumpadPosY and getHeaderHeight.
     */
    public int getMascotteBottomRightY() {
        int topY = Math.round(((PlayerActivity)App.context()).puzzlePlayerView.controller.numpadBtnY);
        topY += headerHeight;
        return topY;
    }

    public int getTutorialNumpadPosY() {
        int topY = Math.round(((PlayerActivity)App.context()).headerView.getHeaderHeight());
        // Gives the numpad's Y measured from the bottom of the activity header.
        topY = Math.round(((PlayerActivity)App.context()).puzzlePlayerView.controller.numpadBtnY) - topY;
        return topY;
    }

    public int getTutorialHalfHeight() {
        return Math.round(parentHeight / 2);
    }

    public int getHeaderHeight() {
        return Math.round(((PlayerActivity)App.context()).headerView.getHeaderHeight());
    }

    /**
     * Sums the measured heights, so the result is 0 until the views have been laid out.
     */
    public int getHelpKeysHeight() {
        int height = 0;
        for(int i = 0; i < keyButtons.size(); i++) {
            height += keyButtons.get(i).getHeight();
        }
        return height;
    }

    /**
     * pos is a percentage of screen width, and the arrow's right edge lands on it; for pos 50 on a
     * 1080 screen with a 56-wide arrow, X becomes 540-56=484. The arrow reads the balloon's
     * current Y and height, so the balloon must be positioned and measured first.
     */
    public void setArrowToPosition(float pos, boolean above) {
        float onePct = Helper.getScreenSize().x / 100f;
        balloonArrowView.setX((onePct * pos) - balloonArrowView.getWidth());

        if(above) {
            balloonArrowView.setY(balloonView.getY() - balloonArrowView.getHeight());
            // When the arrow sits above the balloon, a Y scale of -1 flips it to point upward; the
            // else branch restores the normal orientation.
            balloonArrowView.setScaleY(-1);
        } else {
            balloonArrowView.setY(balloonView.getY() + balloonView.getHeight());
            balloonArrowView.setScaleY(1);
        }
    }

}
