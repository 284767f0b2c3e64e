/*
 * Builds the level picker for the Tectonic statistics screen. It is a hidden drop-down panel
 * holding a small-grid header with nine numbered buttons, a large-grid header with nine more, a
 * divider and an "all" button, plus the toolbar icon and label that show the current choice.
 * Choosing a button writes the shared puzzleLevel, puzzleFamily and puzzleRange fields, fetches
 * headers through GetStatistics, and redraws statisticsGraph. It then moves the highlight with
 * deSelect and hides the panel. The button and text lists are filled only by addLevelDropDown, so
 * it must run before SetBeginSettings or deSelect read them.
 */
package com.caltavex.android.tectonic.view.mypuzzles;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.general.Helper;
import com.caltavex.android.apps.model.PuzzleHeader;
import com.caltavex.android.apps.view.mypuzzles.MyStatisticsView;

import framework.androidonly.AndroidS;

import java.util.ArrayList;

public class TectonicMyStatisticsView extends MyStatisticsView 
{
    /**
     * Nothing in this class assigns this private field, so it keeps Java's default of 0 and the
     * "all" button is given id 1.
     */
    private int btnID;

    /**
     * These four lists are parallel: index i of each holds the button or number label for level
     * i+1. A button and its label are appended in the same call, so sizes and indexes stay paired.
     */
    protected ArrayList<ImageView> levelBtnsLarge;
    protected ArrayList<ImageView> levelBtnsSmall;
    protected ArrayList<TextView> levelTxtsLarge;
    protected ArrayList<TextView> levelTxtsSmall;

    public TectonicMyStatisticsView(FrameLayout.LayoutParams parms, int rangeIndex, ArrayList<Integer> ranges) 
    {
        super(parms, rangeIndex, ranges);
    }

    /**
     * applies the level and grid size passed in the launching intent, if any
     */
    @Override
    public void SetBeginSettings()
    {
        // Runs only when the launching intent carries "opentab". The level arrives as a string
        // extra and is parsed to an int.
        if (App.context().getIntent().hasExtra("opentab"))
        {
            Bundle b = App.context().getIntent().getExtras();
            // The level is used as index level-1 into nine-entry lists, so only 1 to 9 work. A
            // value of 0 or 10 throws IndexOutOfBoundsException.
            puzzleLevel = Integer.valueOf(b.getString("level"));

            // Bundle.getBoolean returns false when the key is absent, so a missing "largegrid"
            // extra selects the small-grid button.
            if (b.getBoolean("largegrid"))
            {
                ButtonActionLarge(levelBtnsLarge.get(puzzleLevel-1), levelTxtsLarge.get(puzzleLevel-1), puzzleLevel);
            }
            else
            {
                ButtonActionSmall(levelBtnsSmall.get(puzzleLevel-1), levelTxtsSmall.get(puzzleLevel-1), puzzleLevel);
            }
        }
    }

    /********************************************************************************************************/
    /*                                        LEVEL DROPDOMN METHODs                                        */
    /********************************************************************************************************/

    @Override
    protected void addLevelDropDown()
    {
        // Panel size scales with screen width. At a width of 1080 it is round(799.74)=800 wide and
        // round(1025.68)=1026 tall.
        int     w = Math.round(screenWidth * 0.7405f);
        int     h = Math.round(screenWidth * 0.9497f);
        RelativeLayout.LayoutParams lParms = new RelativeLayout.LayoutParams(w, h);
        levelPickView = new RelativeLayout(App.context());
        levelPickView.setLayoutParams(lParms);
        levelPickView.setBackgroundColor(Helper.getColor(greenColor));
        // Centres the panel horizontally, for example 1080/2 - 800/2 = 140, and places it directly
        // under the info header.
        levelPickView.setX(screenWidth / 2 - w / 2);
        levelPickView.setY(infoHeaderView.getY() + infoHeaderHeight);
        addView(levelPickView);
        // The panel starts hidden and is brought to the front so that, once shown, it draws over
        // the graph.
        levelPickView.setVisibility(View.INVISIBLE);
        Helper.bringViewToFront(levelPickView);
    
        // Children are added in order, headers first and then buttons, so views added later draw
        // above earlier ones.
        addLevelPickSmallHeader(w);
        addLevelPickLargeHeader(w);

        addBottomDivider(w);
        addLevelButtons();

        // The "all" button's width is 43.52 onePct. space is half the leftover panel width, which
        // centres the button.
        int          bdsize = Math.round(onePct * 43.52f);
        int           space = Math.round((w - bdsize) / 2);

        // the "all" button sits below both grid sections and the divider
        int               y = Math.round(screenWidth * 0.0833f) * 2 + Math.round(screenWidth * 0.1481f) * 4 + Math.round(screenWidth * 0.037f) * 2;
        // At a width of 1080 the y above is 90*2 + 160*4 + 40*2 = 900. That leaves a 40 px gap
        // under the divider, which spans 820 to 860.
        AddLevelDropDownButtonAll(bdsize, Math.round(onePct * 8.33f), space, y, levelPickView, btnID + 1, Helper.GetResourceString(App.context(), "statistics_pulldownmenu_all"));
    }

    private void addLevelPickSmallHeader(int w)
    {
        int     off = Math.round(screenWidth * 0.0083f);
        // The bar sits at the top of the panel, 88 px tall at a width of 1080. The grid icon below
        // it is inset by off from the top-left corner.
        int     headerBarHeight = Math.round(screenWidth * 0.0815f);
        RelativeLayout.LayoutParams lParms = new RelativeLayout.LayoutParams(w, headerBarHeight);
        TextView    txtView = new TextView(App.context());
        txtView.setLayoutParams(lParms);
        txtView.setGravity(Gravity.CENTER);
        txtView.setTextColor(Color.WHITE);
        txtView.setBackgroundColor(Helper.getColor("55910f"));
        txtView.setText(Helper.GetResourceString(App.context(), "tt_newpuzzle_label_small_grid_singular"));
        txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Helper.getFontSize(Helper.FontType.N5));
        levelPickView.addView(txtView);

        int iconSize = Math.round(screenWidth * 0.0667f);
  
        ImageView gridIcon = new ImageView(App.context());
        RelativeLayout.LayoutParams tParms = new RelativeLayout.LayoutParams(iconSize, iconSize);
        tParms.setMargins(off, off, 0, 0);
        gridIcon.setLayoutParams(tParms);
        gridIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        gridIcon.setImageResource(Helper.GetResourceDrawableID(App.context(), "statistics_tectonic_pulldownbar_small_grid_icon"));
        levelPickView.addView(gridIcon);
    }
    private void addLevelPickLargeHeader(int w)
    {
        int     headerBarHeight = Math.round(screenWidth * 0.0815f);
        // Places the large-grid header below the small header and its two button rows: 88 + 160*2
        // = 408 at a width of 1080.
        int     y = headerBarHeight + Math.round(screenWidth * 0.1481f) * 2;
        RelativeLayout.LayoutParams lParms = new RelativeLayout.LayoutParams(w, headerBarHeight);
        lParms.setMargins(0, y, 0, 0);

        TextView    txtView = new TextView(App.context());
        txtView.setLayoutParams(lParms);
        txtView.setGravity(Gravity.CENTER);
        txtView.setTextColor(Color.WHITE);
        txtView.setBackgroundColor(Helper.getColor("55910f"));
        txtView.setText(Helper.GetResourceString(App.context(), "tt_newpuzzle_label_large_grid_singular"));
        txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Helper.getFontSize(Helper.FontType.N5));
        levelPickView.addView(txtView);

        int off = Math.round(screenWidth * 0.0083f);
        int iconSize = Math.round(screenWidth * 0.0667f);
  
        ImageView gridIcon = new ImageView(App.context());
        RelativeLayout.LayoutParams tParms = new RelativeLayout.LayoutParams(iconSize, iconSize);
        // The icon gets the same inset as in the small header, shifted down by the header's y.
        tParms.setMargins(off, y + off, 0, 0);
        gridIcon.setLayoutParams(tParms);
        gridIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        gridIcon.setImageResource(Helper.GetResourceDrawableID(App.context(), "statistics_tectonic_pulldownbar_large_grid_icon"));
        levelPickView.addView(gridIcon);
    }
    private void addBottomDivider(int w)
    {
        int h = Math.round(screenWidth * 0.037f);
        // Starts below two 0.0833 bands and four button rows: 90*2 + 160*4 = 820 at a width of
        // 1080, just under the second large row.
        int y = Math.round(screenWidth * 0.0833f) * 2 + Math.round(screenWidth * 0.1481f) * 4;
        RelativeLayout.LayoutParams lParms = new RelativeLayout.LayoutParams(w, h);
        lParms.setMargins(0, y, 0, 0);
        ImageView iView = new ImageView(App.context());
        iView.setLayoutParams(lParms);
        iView.setBackgroundColor(Helper.getColor("55910f"));
        levelPickView.addView(iView);
    }
    private void addLevelButtons()
    {
        // The lists are created only once. A second call would append another eighteen buttons to
        // the existing lists.
        if (levelBtnsSmall == null)
        {
            levelBtnsLarge = new ArrayList<>();
            levelBtnsSmall = new ArrayList<>();
            levelTxtsSmall = new ArrayList<>();
            levelTxtsLarge = new ArrayList<>();
        }
    
        // Five buttons of 0.1481 screen width add up to 0.7405, the panel width w, so each
        // five-button row fills the panel exactly.
        int bdsize = Math.round(screenWidth * 0.1481f);
        // Small buttons are added first and the large ones second. Each loop fills its own lists,
        // so list index i always means level i+1.
        for (int i = 0; i < 9; i++)
        {
            AddLevelDropDownButtonSmall(bdsize, i, levelPickView);
        }
        for (int i = 0; i < 9; i++)
        {
            AddLevelDropDownButtonLarge(bdsize, i, levelPickView);
        }
    }

    @Override
    protected void AddLevelDropDownButtonAll (float width, float height, float x, float y, RelativeLayout layout, int id, String label)
    {
        // The button is built from three stacked views: a white base, a highlight inset over it,
        // and a label on top.
        levelBtnAll = new ImageView(App.context());
        RelativeLayout.LayoutParams lImgParams = new RelativeLayout.LayoutParams(Math.round(width), Math.round(height));
        levelBtnAll.setLayoutParams(lImgParams);
        levelBtnAll.setScaleType(ImageView.ScaleType.FIT_XY);
        levelBtnAll.setX(x);
        levelBtnAll.setY(y);
        levelBtnAll.setBackgroundColor(Color.WHITE);
        layout.addView(levelBtnAll);

        levelBtnAllHighlight = new ImageView(App.context());
        // The highlight is onePct smaller in each dimension and offset by half of onePct, which
        // leaves a thin border of the base showing around it.
        RelativeLayout.LayoutParams lHighlightParams = new RelativeLayout.LayoutParams(Math.round(width-onePct), Math.round(height-onePct));
        levelBtnAllHighlight.setLayoutParams(lHighlightParams);
        levelBtnAllHighlight.setScaleType(ImageView.ScaleType.FIT_XY);
        levelBtnAllHighlight.setX(x+onePct*0.5f);
        levelBtnAllHighlight.setY(y+onePct*0.5f);
        levelBtnAllHighlight.setBackgroundColor(Color.WHITE);
        layout.addView(levelBtnAllHighlight);

        levelTxtAll = new TextView(App.context());
        // The label reuses the base's layout params and position, so its text is centred over the
        // whole button box.
        levelTxtAll.setLayoutParams(lImgParams);
        levelTxtAll.setTextSize(TypedValue.COMPLEX_UNIT_PX, Helper.getFontSize(Helper.FontType.N4));
        levelTxtAll.setX(x);
        levelTxtAll.setY(y);
        levelTxtAll.setGravity(Gravity.CENTER);
        levelTxtAll.setTextColor(Helper.getColor("6cb615"));
        levelTxtAll.setText(label);
        layout.addView(levelTxtAll);

        levelBtnAll.setOnClickListener(new View.OnClickListener() 
            {
                public void onClick(View v) 
                {
                    // Level 0 together with the "all" family stands for every level and both grid
                    // sizes.
                    TectonicMyStatisticsView.this.puzzleLevel = 0;
                    // Restores the range configured for puzzleRangeIndex if an earlier choice had
                    // clamped it lower. Without this, one small result would shrink every later
                    // query.
                    if (TectonicMyStatisticsView.this.puzzleRange < TectonicMyStatisticsView.this.puzzleRanges.get(TectonicMyStatisticsView.this.puzzleRangeIndex))
                    {
                        TectonicMyStatisticsView.this.puzzleRange = TectonicMyStatisticsView.this.puzzleRanges.get(TectonicMyStatisticsView.this.puzzleRangeIndex);
                    }
                    TectonicMyStatisticsView.this.puzzleFamily = Helper.FamilyAllString;
                    // The first argument passed here is 0, while the level buttons pass
                    // puzzleRange.
                    ArrayList<PuzzleHeader> headers = TectonicMyStatisticsView.this.GetStatistics(0, TectonicMyStatisticsView.this.puzzleLevel, TectonicMyStatisticsView.this.puzzleFamily);
                    // Clamps the range to the data available. With a configured range of 25 and 12
                    // headers returned, the graph is given Point(1, 12).
                    if (headers.size() < TectonicMyStatisticsView.this.puzzleRange)
                    {
                        TectonicMyStatisticsView.this.puzzleRange = headers.size();
                    }
                    TectonicMyStatisticsView.this.statisticsGraph.SetGlobalAverage(TectonicMyStatisticsView.this.globalAverage);
                    TectonicMyStatisticsView.this.statisticsGraph.SetGraph(headers, new Point(1, TectonicMyStatisticsView.this.puzzleRange), TectonicMyStatisticsView.this.slowestGame, 80);
                    // deSelect clears every numbered button first, then this button is highlighted
                    // in green with white text.
                    TectonicMyStatisticsView.this.deSelect();
                    TectonicMyStatisticsView.this.levelBtnAllHighlight.setBackgroundColor(Helper.getColor("6cb615"));
                    TectonicMyStatisticsView.this.levelTxtAll.setTextColor(Color.WHITE);
                    // "*" is the same text addLevelButtonText starts with, marking the "all"
                    // selection in the toolbar.
                    TectonicMyStatisticsView.this.levelViewText.setText("*");
                    TectonicMyStatisticsView.this.showLevelView.setImageResource(Helper.GetResourceDrawableID(App.context(), "button_levels"));
                    TectonicMyStatisticsView.this.levelPickView.setVisibility(View.INVISIBLE);
                }
            });
    }
    protected void AddLevelDropDownButtonLarge (int bdsize, int i, RelativeLayout layout)
    {
        // Buttons 0 to 4 form the first row and 5 to 8 the second, which holds four. For i=7, x =
        // 2*bdsize and y moves down one bdsize.
        int x = bdsize * i;
        // At a width of 1080 the large rows start at 90*2 + 160*2 = 500, four px below the bottom
        // of the large header at 496, and the second row starts at 660.
        int y = Math.round(screenWidth * 0.0833f) * 2 + bdsize*2;
        if (i>4)
        {
            x = bdsize * (i-5);
            y += bdsize;
        }

        final ImageView btn = new ImageView(App.context());
        RelativeLayout.LayoutParams lImgParams = new RelativeLayout.LayoutParams(Math.round(bdsize), Math.round(bdsize));
        btn.setLayoutParams(lImgParams);
        btn.setScaleType(ImageView.ScaleType.FIT_XY);
        btn.setX(x);
        btn.setY(y);
        btn.setImageResource(Helper.GetResourceDrawableID(App.context(), "statistics_pulldown_levels_normal"));
        layout.addView(btn);
        // The number shown on the button and passed to ButtonActionLarge is the level, counted
        // from 1.
        int lID = i+1;

        final TextView btnTxt = new TextView(App.context());
        btnTxt.setLayoutParams(lImgParams);
        btnTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Helper.getFontSize(Helper.FontType.B7));
        btnTxt.setX(x);
        // The number label is shifted down by 0.005 of the screen width, 5 px at 1080.
        btnTxt.setY(y + Math.round(screenWidth * 0.005f));
        btnTxt.setGravity(Gravity.CENTER);
        btnTxt.setTextColor(Helper.getColor(greenColor));
        btnTxt.setText(Integer.toString(lID));
        layout.addView(btnTxt);
        levelTxtsLarge.add(btnTxt);

        btn.setOnClickListener(new View.OnClickListener() 
            {
                public void onClick(View v) 
                {
                    // btn, btnTxt and lID are captured by the listener, so each button re-selects
                    // itself with its own level.
                    ButtonActionLarge(btn, btnTxt, lID);
                }
            });

        levelBtnsLarge.add(btn);
    }
    private void ButtonActionLarge (ImageView btn, TextView btnTxt, int level)
    {
        // Selects a large-grid level. The steps match the "all" click except for the family, the
        // use of puzzleRange in GetStatistics, and the icon shown.
        puzzleLevel = level;
        puzzleFamily = Helper.FamilyLargeString;
        // Raises the range back to the configured value before the query, and afterwards clamps it
        // to the number of headers returned.
        if (puzzleRange < puzzleRanges.get(puzzleRangeIndex))
        {
            puzzleRange = puzzleRanges.get(puzzleRangeIndex);
        }
        ArrayList<PuzzleHeader> headers = GetStatistics(puzzleRange, puzzleLevel, puzzleFamily);
        if (headers.size() < puzzleRange)
        {
            puzzleRange = headers.size();
        }
        statisticsGraph.SetGlobalAverage(globalAverage);
        statisticsGraph.SetGraph(headers, new Point(1, puzzleRange), slowestGame, 80);
        deSelect();
        // Removes the green "all" highlight and restores its green text, since the "all" button is
        // not part of the lists that deSelect resets.
        levelBtnAll.setBackgroundColor(Color.WHITE);
        levelBtnAllHighlight.setBackgroundColor(Color.WHITE);
        levelTxtAll.setTextColor(Helper.getColor(greenColor));
        levelViewText.setText(Integer.toString(puzzleLevel));
        // The toolbar icon switches to the large-grid image, and levelViewText shows the level
        // number.
        showLevelView.setImageResource(Helper.GetResourceDrawableID(App.context(), "statistics_tectonic_button_large"));
        btn.setImageResource(Helper.GetResourceDrawableID(App.context(), "statistics_tectonic_pulldown_selected"));
        btnTxt.setTextColor(Color.WHITE);
        levelPickView.setVisibility(View.INVISIBLE);
    }
    protected void AddLevelDropDownButtonSmall (int bdsize, int i, RelativeLayout layout)
    {
        int x = bdsize * i;
        // The small rows start directly under the small header: y 88 and 248 at a width of 1080.
        int y = Math.round(screenWidth * 0.0815f);
        if (i>4)
        {
            x = bdsize * (i-5);
            y += bdsize;
        }

        final ImageView btn = new ImageView(App.context());
        RelativeLayout.LayoutParams lImgParams = new RelativeLayout.LayoutParams(Math.round(bdsize), Math.round(bdsize));
        btn.setLayoutParams(lImgParams);
        btn.setScaleType(ImageView.ScaleType.FIT_XY);
        btn.setX(x);
        btn.setY(y);
        btn.setImageResource(Helper.GetResourceDrawableID(App.context(), "statistics_pulldown_levels_normal"));
        layout.addView(btn);
        int lID = i+1;

        final TextView btnTxt = new TextView(App.context());
        btnTxt.setLayoutParams(lImgParams);
        btnTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Helper.getFontSize(Helper.FontType.B7));
        btnTxt.setX(x);
        btnTxt.setY(y + Math.round(screenWidth * 0.005f));
        btnTxt.setGravity(Gravity.CENTER);
        btnTxt.setTextColor(Helper.getColor(greenColor));
        btnTxt.setText(Integer.toString(lID));
        layout.addView(btnTxt);
        levelTxtsSmall.add(btnTxt);

        btn.setOnClickListener(new View.OnClickListener() 
            {
                public void onClick(View v) 
                {
                    ButtonActionSmall(btn, btnTxt, lID);
                }
            });

        levelBtnsSmall.add(btn);
    }
    /**
     * Works the same way as ButtonActionLarge, but with the small family and the small-grid
     * toolbar icon.
     */
    private void ButtonActionSmall (ImageView btn, TextView btnTxt, int level)
    {
        puzzleLevel = level;
        puzzleFamily = Helper.FamilySmallString;
        if (puzzleRange < puzzleRanges.get(puzzleRangeIndex))
        {
            puzzleRange = puzzleRanges.get(puzzleRangeIndex);
        }
        ArrayList<PuzzleHeader> headers = GetStatistics(puzzleRange, puzzleLevel, puzzleFamily);
        if (headers.size() < puzzleRange)
        {
            puzzleRange = headers.size();
        }
        statisticsGraph.SetGlobalAverage(globalAverage);
        statisticsGraph.SetGraph(headers, new Point(1, puzzleRange), slowestGame, 80);

        deSelect();
        levelBtnAll.setBackgroundColor(Color.WHITE);
        levelBtnAllHighlight.setBackgroundColor(Color.WHITE);
        levelTxtAll.setTextColor(Helper.getColor(greenColor));
        levelViewText.setText(Integer.toString(puzzleLevel));
        showLevelView.setImageResource(Helper.GetResourceDrawableID(App.context(), "statistics_tectonic_button_small"));
        btn.setImageResource(Helper.GetResourceDrawableID(App.context(), "statistics_tectonic_pulldown_selected"));
        btnTxt.setTextColor(Color.WHITE);
        levelPickView.setVisibility(View.INVISIBLE);
    }
    /**
     * Resets every numbered button in both sections to the normal image and green text.
     */
    protected void deSelect()
    {
        // Each loop reads the text list with the button list's index, which relies on the two
        // lists being kept parallel.
        for (int i = 0; i < levelBtnsSmall.size(); i++)
        {
            levelBtnsSmall.get(i).setImageResource(Helper.GetResourceDrawableID(App.context(), "statistics_pulldown_levels_normal"));
            levelTxtsSmall.get(i).setTextColor(Helper.getColor(greenColor));
        }
        for (int i = 0; i < levelBtnsLarge.size(); i++)
        {
            levelBtnsLarge.get(i).setImageResource(Helper.GetResourceDrawableID(App.context(), "statistics_pulldown_levels_normal"));
            levelTxtsLarge.get(i).setTextColor(Helper.getColor(greenColor));
        }
    }

    /********************************************************************************************************/
    /*                                        LEVEL BUTTON                                                  */
    /********************************************************************************************************/

    @Override
    protected void addLevelButtonImage()
    {
        RelativeLayout.LayoutParams lImgParams = new RelativeLayout.LayoutParams(iconWidth, iconHeight);
        showLevelView = new ImageView(AndroidS.context);
        showLevelView.setLayoutParams(lImgParams);
        showLevelView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Right-aligns the icon within the button bar slot: bar edge plus slot width minus icon
        // width.
        showLevelView.setX(buttonBarEdge + buttonBarButtonWidth - iconWidth);
        showLevelView.setY(iconOffset);
        showLevelView.setImageResource(Helper.GetResourceDrawableID(App.context(), "button_levels"));
        addView(showLevelView);
        showLevelView.setOnClickListener(new View.OnClickListener() 
            {
                public void onClick(View view)
                {
                    // Tapping the level icon calls ToggleLevelWindow.
                    ToggleLevelWindow();
                }
            });
    }
    @Override
    protected void addLevelButtonText()
    {
        RelativeLayout.LayoutParams lViewParams = new RelativeLayout.LayoutParams(iconWidth, iconHeight);
        levelViewText = new TextView(AndroidS.context);
        levelViewText.setLayoutParams(lViewParams);
        // The label uses the icon's box, shifted left by half of onePct. It starts as "*" and the
        // level buttons replace it with the chosen number.
        levelViewText.setX(buttonBarEdge + buttonBarButtonWidth - iconWidth-onePct/2f);
        levelViewText.setY(iconOffset);
        levelViewText.setGravity(Gravity.CENTER);
        levelViewText.setTextColor(Color.WHITE);
        levelViewText.setText("*");
        levelViewText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Helper.getFontSize(Helper.FontType.B5));
        addView(levelViewText);
    }
}
