/*
 * Builds the panel that holds puzzle tiles: a light grey body under two header tabs for small and
 * large puzzles, each with a label and icon, plus a weekly alert badge. isSmallTab decides which
 * header shows the selected image, and only the other header can be clicked to call
 * NewPuzzleActivity.switchTabMode. addButton places tiles in a three-column grid based on how many
 * are already present. clearButtons removes them so the next tile starts at the first cell again.
 * Sizes scale from screen width, and the panel is centred vertically in part of the screen height.
 */
package com.caltavex.android.tectonic.view.newpuzzle;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.general.Helper;
import com.caltavex.android.apps.general.CaltavexResourceManager;
import com.caltavex.android.apps.model.StoreItem;
import com.caltavex.android.apps.view.FontFitTextView;
import com.caltavex.android.tectonic.activity.NewPuzzleActivity;

import java.util.ArrayList;

public class NewPuzzleTab extends RelativeLayout {

    protected boolean isSmallTab;
    protected int bodyWidth;
    protected int bodyHeight;
    protected int screenWidth;
    protected int headerBuffer;
    protected int headerHeight;
    protected int headerWidth;
    /**
     * Stays null until the first addButton call, and clearButtons leaves a null list alone.
     */
    private ArrayList<NewPuzzlePuzzleButton> buttonList;
    private float xPos;
    private float yPos;
    protected int iconWidth;
    protected int sideBuffer;
    /**
     * Kept as a field because both header click listeners change its visibility after
     * construction.
     */
    private ImageView weeklyAlert;

    /**
     * Order sets stacking: the body is added first, the headers and their texts next, and the
     * badge last so it draws above a header.
     */
    public NewPuzzleTab(Context context, boolean isSmallTab) {
        super(context);

        this.isSmallTab = isSmallTab;
        init();

        addBackground();
        addSmallModeHeaderBackground();
        addLargeModeHeaderBackground();
        addSmallModeHeaderText();
        addLargeModeHeaderText();
        addWeeklyAlert();
    }

    protected void init() {
        
        screenWidth = Helper.getScreenSize().x;
        // At 1080 px wide: body 1024 by 1028, header 113 high and 497 wide, headerBuffer 31.
        bodyWidth = Math.round(screenWidth * 0.9481f);
        bodyHeight = Math.round(screenWidth * 0.9519f);
        headerHeight = Math.round(screenWidth * 0.1046f);
        iconWidth = Math.round(screenWidth * 0.1843f);
        headerWidth = Math.round(screenWidth * 0.4602f);
        headerBuffer = Math.round(screenWidth * 0.0287f);
        sideBuffer = Math.round(screenWidth * 0.1046f);

        LayoutParams lp;
        lp = new LayoutParams(
                this.bodyWidth, this.bodyHeight + headerHeight);
        this.setLayoutParams(lp);

        // Left offset of 27 px at 1080. This is about half of the 56 px left over beside the body.
        xPos = Math.round(screenWidth * 0.02545f);
        yPos = screenWidth * 0.2500f;
        // Centres the panel in the screen height left after reserving a quarter of the width, then
        // moves it down by an eighth of the width. At 1080 by 1920 this gives
        // (1920-270-1028-113)=509. Integer division by 2 gives 254, and adding 135 gives 389.
        yPos = Math.round(Helper.getScreenSize().y - yPos - bodyHeight - headerHeight);
        yPos = Math.round(yPos) / 2;
        yPos = Math.round(screenWidth * 0.1250f + yPos);

        this.setX(xPos);
        this.setY(yPos);
    }

    /**
     * The left header uses the selected image when this is the small tab. It gets a click listener
     * only when it is not the selected one.
     */
    protected void addSmallModeHeaderBackground() {

        LayoutParams lp;
        lp = new LayoutParams(
                this.headerWidth, this.headerHeight);

        ImageView headerBackground = new ImageView(App.context());
        headerBackground.setLayoutParams(lp);
        headerBackground.setScaleType(ImageView.ScaleType.FIT_XY);

        if (isSmallTab) {
            headerBackground.setImageResource(Helper.GetResourceDrawableID(App.context(), "tab_mode_selected"));
        } else {
            headerBackground.setImageResource(Helper.GetResourceDrawableID(App.context(), "tab_mode_deselected"));
        }

        addView(headerBackground);
        
        if (!isSmallTab) {
            headerBackground.setOnClickListener(new OnClickListener() {
                @Override public void onClick(View v) {
                    ((NewPuzzleActivity)App.context()).switchTabMode();

                    // After the mode switch, the badge is shown when a newest weekly puzzle
                    // exists.
                    if(App.getUserData().getNewestWeeklyPuzzle() != null) {
                        weeklyAlert.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    private void addWeeklyAlert() {

        // Sizes come from one percent of screen width. At 1080 the badge is 72 px square at x 446.
        // Its negative y of about -10 lifts it above the panel's top edge.
        float screenBase = Helper.getScreenSize().x / 100.0f;

        int iconWithHeight = (int) ( screenBase * 6.67f );

        LayoutParams lp = new LayoutParams( iconWithHeight, iconWithHeight );

        weeklyAlert = new ImageView(App.context());
        weeklyAlert.setLayoutParams( lp );

        weeklyAlert.setScaleType(ImageView.ScaleType.FIT_XY);

        weeklyAlert.setImageResource(Helper.GetResourceDrawableID(App.context(), "weeklyalert"));
        weeklyAlert.setX(screenBase * 41.3f);
        weeklyAlert.setY(screenBase * (-0.93f));

        addView(weeklyAlert);

        // The badge starts visible only on the large tab, and only when a weekly puzzle exists.
        if(App.getUserData().getNewestWeeklyPuzzle() != null && !isSmallTab) {
            weeklyAlert.setVisibility(View.VISIBLE);
        }
        else
            weeklyAlert.setVisibility(View.INVISIBLE);
    }

    protected void addLargeModeHeaderBackground() {

        LayoutParams lp;
        lp = new LayoutParams(
                this.headerWidth, this.headerHeight);

        ImageView headerBackground = new ImageView(App.context());
        headerBackground.setLayoutParams(lp);
        headerBackground.setScaleType(ImageView.ScaleType.FIT_XY);

        if (isSmallTab) {
            headerBackground.setImageResource(Helper.GetResourceDrawableID(App.context(), "tab_mode_deselected"));
        } else {
            headerBackground.setImageResource(Helper.GetResourceDrawableID(App.context(), "tab_mode_selected"));
        }
        // Places the right header one header width plus the buffer from the left, which is x 528
        // at 1080.
        headerBackground.setX(headerBuffer + this.headerWidth);

        addView(headerBackground);

        if (isSmallTab) {
            headerBackground.setOnClickListener(new OnClickListener() {
                @Override public void onClick(View v) {
                    ((NewPuzzleActivity)App.context()).switchTabMode();

                    if(App.getUserData().getNewestWeeklyPuzzle() != null) {
                        weeklyAlert.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }
    
    protected void addSmallModeHeaderText() {

        String header;
        LayoutParams lp;
        lp = new LayoutParams(this.headerWidth, this.headerHeight);

        FontFitTextView headerText = new FontFitTextView(App.context());
        headerText.setLayoutParams(lp);
        header = Helper.GetResourceString(App.context(), "statistics_niveautab_smallpuzzles");
        headerText.setText(header);
        headerText.setTypeface(CaltavexResourceManager.getBoldFont());
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Helper.getFontSize(Helper.FontType.B6));
        headerText.setTextColor(Color.parseColor("#57a9ef")); headerText.setGravity(Gravity.CENTER);

        addView(headerText);

        float headerTextWidth = Helper.getTextWidth(CaltavexResourceManager.getBoldFont(), Helper.getFontSize(Helper.FontType.B6), header);
        float baseWidth = Helper.getScreenSize().x / 100f;

        LayoutParams iconLP = new LayoutParams( (int) (baseWidth * 3.24f), (int) (baseWidth * 3.24f ));
        ImageView tabIcon = new ImageView(App.context());
        tabIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        tabIcon.setLayoutParams(iconLP); tabIcon.setImageResource(Helper.GetResourceDrawableID(App.context(), "tab_icon_small"));
        tabIcon.setY(baseWidth * 3.52f);
        // Places the icon just right of the centred label: half the header width (integer
        // division), plus half the measured text width, plus a 2.22%-of-width gap. At 1080 with a
        // 200 px label: 248+100+24, or about 372.
        tabIcon.setX( ( this.headerWidth/2 ) + headerTextWidth/2 + (baseWidth * 2.22f ) );
        addView(tabIcon);

    }
    
    protected void addLargeModeHeaderText() {

        String header;
        LayoutParams lp;
        lp = new LayoutParams(this.headerWidth, this.headerHeight);

        FontFitTextView headerText = new FontFitTextView(App.context());
        headerText.setLayoutParams(lp);
        header = Helper.GetResourceString(App.context(), "statistics_niveautab_largepuzzles");
        headerText.setText(header);
        headerText.setTypeface(CaltavexResourceManager.getBoldFont());
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Helper.getFontSize(Helper.FontType.B6));
        headerText.setTextColor(Color.parseColor("#57a9ef")); headerText.setGravity(Gravity.CENTER);
        headerText.setX(headerBuffer + this.headerWidth);

        addView(headerText);

        float headerTextWidth = Helper.getTextWidth(CaltavexResourceManager.getBoldFont(), Helper.getFontSize(Helper.FontType.B6), header);
        float baseWidth = Helper.getScreenSize().x / 100f;

        LayoutParams iconLP = new LayoutParams( (int) (baseWidth * 3.24f), (int) (baseWidth * 3.24f ));
        ImageView tabIcon = new ImageView(App.context());
        tabIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        tabIcon.setLayoutParams(iconLP); tabIcon.setImageResource(Helper.GetResourceDrawableID(App.context(), "tab_icon_large"));
        tabIcon.setY(baseWidth * 3.52f);
        // This is the same sum as the small header icon, shifted by the right header's offset of
        // headerBuffer plus headerWidth.
        tabIcon.setX( headerBuffer + ( this.headerWidth ) + ( this.headerWidth/2 ) + headerTextWidth/2 + (baseWidth * 2.22f ) );
        addView(tabIcon);

    }

    protected void addBackground() {

        LayoutParams lp;
        lp = new LayoutParams(
                this.bodyWidth, this.bodyHeight);

        View background = new View(App.context());
        background.setLayoutParams(lp);
        background.setBackgroundColor(Color.parseColor("#efefef"));
        // The body starts below the header row, so the layout's height is bodyHeight plus
        // headerHeight.
        background.setY(headerHeight);
        addView(background);

    }

    public void clearButtons() {
        if(buttonList != null) {
            int i = 0; for(i = 0; i < buttonList.size(); i++) {
                this.removeView(buttonList.get(i));
            }
            buttonList = new ArrayList<>();
        }
    }

    public void addButton(boolean isFree, int freeRemaining, StoreItem storeItem, boolean isWeekly) {
        
        if(buttonList == null) {
            buttonList = new ArrayList<>();
        }
        
        int catalogSize = buttonList.size();
        
        // The grid cell comes from the current count: integer division by 3 gives the row and the
        // remainder gives the column, so the fifth tile (count 4) goes to row 1, column 1.
        int row = (int) Math.floor(catalogSize/3);
        int column = catalogSize % 3;
        
        // The tile takes this tab's isSmallTab as its size mode, so its image name matches the
        // tab.
        NewPuzzlePuzzleButton iconButton = new NewPuzzlePuzzleButton(isFree, freeRemaining, storeItem, isSmallTab, isWeekly);
        
        // The space left over after three tiles is split into four equal gaps, one at each edge
        // and one between tiles. At 1080: (1024-873)/4 = 37 across and (1028-870)/4 = 39 down,
        // using integer division.
        int wPad = Math.round((this.bodyWidth - (iconButton.buttonWidth * 3))/4);
        int hPad = Math.round((this.bodyHeight - (iconButton.buttonHeight * 3))/4);
        
        int xPos = wPad + (wPad + iconButton.buttonWidth)*column;
        // Tiles are offset by the header height so they sit in the body. At 1080, row 1, column 1
        // lands at x 365, y 481.
        int yPos = this.headerHeight + hPad + (hPad + iconButton.buttonHeight)*row;

        iconButton.setX(xPos);
        iconButton.setY(yPos);

        buttonList.add(iconButton);
        
        addView(iconButton);
    }
}
