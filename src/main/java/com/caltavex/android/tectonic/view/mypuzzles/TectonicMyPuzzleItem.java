/*
 * Builds one row of the puzzle list, drawing on fields inherited from MyPuzzleItem.
 * addLevelSizeIcon picks a status icon from the finished flag, the weekly flag and the puzzle
 * family. The three enlarged-text methods place date, fill percentage and play time. Sizes and
 * margins are worked out from screenWidth, itemHeight and onePct. Each view is added first, and
 * its margins are set afterwards on the same params object; this works because layout reads them
 * only on the next pass.
 */
package com.caltavex.android.tectonic.view.mypuzzles;

import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.general.Helper;
import com.caltavex.android.apps.general.Helper.FontType;
import com.caltavex.android.apps.general.CaltavexResourceManager;
import com.caltavex.android.apps.model.PuzzleHeader;
import com.caltavex.android.apps.view.FontFitTextView;
import com.caltavex.android.apps.view.mypuzzles.MyPuzzleItem;

public class TectonicMyPuzzleItem extends MyPuzzleItem
{
  public TectonicMyPuzzleItem(boolean enlarged, boolean isFinished, PuzzleHeader header, int id, Class playerClass)
  {
    super(enlarged, isFinished, header, id, playerClass);
  }

  @Override
  public void addLevelSizeIcon()
  {
  	// Icon sizes are a percentage of screen width. At 1080 px, onePercent is 10.8 and iconSize
  	// is round(54.0) = 54.
  	float onePercent = (float)Helper.getScreenSize().x / 100;
  	
    // In a collapsed row the icon is centred vertically. With itemHeight 150 and iconSize 54,
    // marginTop is (150 - 54) / 2 = 48.
    int iconSize = Math.round(5 * onePercent);
    int marginLeft = 0;	
    int marginTop = 0;
    
    if (!enlarge)
    {
      marginLeft = Math.round(screenWidth * 0.0194f);
      marginTop = Math.round((itemHeight - iconSize) / 2);
    }
    else
    {
    	// The enlarged icon is centred on 63.89% of screen width. At 1080 px this is 690 - 27 =
    	// 663 on the left, and 183 from the top.
    	marginLeft = Math.round(onePercent * 63.89f) - (iconSize / 2);	
      marginTop = Math.round(onePercent * 16.94f);
    }

    ImageView img = new ImageView(App.context());
    RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
    imgParams.setMargins(marginLeft, marginTop, 0, 0);
    
    img.setScaleType(ImageView.ScaleType.FIT_XY);
    img.setLayoutParams(imgParams);
    
    // An unfinished row gets an active icon for its family, small or large. A finished row gets a
    // finished icon, but weekly puzzles get none, and an unfinished weekly enlarged row also keeps
    // an empty image.
    if (!finished)
    {
      if (header.isWeekly())
      {      
        // A collapsed unfinished weekly row shows a square continue icon of itemHeight, and the
        // return keeps the sized icon from being added.
        if (!enlarge)
        {
          RelativeLayout.LayoutParams holderParams = new RelativeLayout.LayoutParams(itemHeight, itemHeight);
          ImageView continueImg = new ImageView(App.context());

          continueImg.setLayoutParams(holderParams);
          continueImg.setSoundEffectsEnabled(false);

          continueImg.setScaleType(ImageView.ScaleType.FIT_XY);
          continueImg.setImageResource(Helper.GetResourceDrawableID(App.context(), "listicons_status_continue"));
          addView(continueImg);
          return;
        }
      }
      else if (header.getFamily().equalsIgnoreCase(Helper.FamilySmallString))
        img.setImageResource(Helper.GetResourceDrawableID(App.context(), "grid_active_small"));
      else
        img.setImageResource(Helper.GetResourceDrawableID(App.context(), "grid_active_large"));
    }
    else
    {
      if (!header.isWeekly())
      {
        if (header.getFamily().equalsIgnoreCase(Helper.FamilySmallString))
          img.setImageResource(Helper.GetResourceDrawableID(App.context(), "grid_finished_small"));
        else
          img.setImageResource(Helper.GetResourceDrawableID(App.context(), "grid_finished_large"));
      }
    }

    addView(img);
  }

  @Override
  protected void addEnlargedDateText()
  {
    // The width is 65% of what is left after two itemHeight squares. With screenWidth 1080 and
    // itemHeight 150, this is (1080 - 300) * 0.65 = 507, and the height is 150 / 4 = 37 by integer
    // division.
    int dateTextWidth = Math.round((screenWidth - (2 * itemHeight)) * 0.65f);
    int dateTextHeight = Math.round(itemHeight / 4);

    RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(dateTextWidth, dateTextHeight);

    TextView tv = new TextView(App.context());
    tv.setLayoutParams(tvParams);
    tv.setText(getDateString());
    
    tv.setTypeface(CaltavexResourceManager.getDefaultFont());
    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Helper.getFontSize(FontType.N5));
    tv.setTextColor(activeTextColor);
    
    addView(tv);

    // Centres the text on one third of the row height. With itemHeight 150 this is 49.5 - 18 =
    // 31.5, which rounds to 32, before the extra four onePct.
    int dateTextMarginTop = Math.round((itemHeight * 0.33f) - (dateTextHeight / 2));

    tv.setGravity(Gravity.LEFT);
    tvParams.setMargins(Math.round(itemHeight + (onePct * 3)), Math.round(dateTextMarginTop + (onePct * 4)) , 0, 0);
  }
  
  
  @Override
  protected void addEnlargedProgressText()
  {
    final int TOPMARGIN = 4;
    
    // The left margin is itemHeight + marginLeft - width, and with this width the box's centre
    // always lands on round(63.89 onePct). That is the spot the enlarged icon is centred on, and
    // CENTER gravity centres the percentage there. With screenWidth 1080, itemHeight 150 and
    // onePct 10.8: marginLeft 638, width (788 - 690) * 2 = 196, left 592, centre 690.
    int pctTextMarginLeft = Math.round(screenWidth - itemHeight - (onePct * 27.04f));
    int pctTextWidth = (pctTextMarginLeft + itemHeight - Math.round(onePct * 63.89f)) * 2;
    int pctTextHeight = Math.round(itemHeight / 4);
    
    RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(pctTextWidth, pctTextHeight);

    TextView tv = new TextView(App.context());
    tv.setLayoutParams(tvParams);
    tv.setTypeface(CaltavexResourceManager.getBoldFont());
    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Helper.getFontSize(FontType.B5));

    // Weekly puzzles show their percentage in a different colour from other puzzles.
    if (header.isWeekly())
      tv.setTextColor(Helper.getColor("db6600"));
    else
      tv.setTextColor(Helper.getColor("6cb615"));

    tv.setGravity(Gravity.CENTER);
    tv.setPadding(0, 0, 0, 0);
    tv.setText(header.getFillPercentage() + "%");
    addView(tv);
    
    int pctTextMarginTop = Math.round((itemHeight * 0.33f) - (pctTextHeight / 2));

    tvParams.setMargins(pctTextMarginLeft + itemHeight - pctTextWidth, Math.round(pctTextMarginTop + (onePct * TOPMARGIN)), 0, 0);
  }
  
  
  @Override
  protected void addEnlargedTimeText()
  {
    int timeTextWidth = Math.round((screenWidth - (2 * itemHeight)) * 0.65f);
    int timeTextHeight = Math.round(itemHeight / 4);
    
    RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(timeTextWidth, timeTextHeight);

    FontFitTextView tv = new FontFitTextView(App.context());
    tv.setLayoutParams(tvParams);
    tv.setTypeface(CaltavexResourceManager.getDefaultFont());
    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Helper.getFontSize(FontType.N5));
    tv.setTextColor(activeTextColor);
    tv.setText(Helper.GetTimespanString(header.getTimePlayed()));

    addView(tv);

    // The time line is centred at two thirds of the row height, under the date line at one third,
    // and shares its width and left margin.
    int timeTextMarginTop = Math.round((itemHeight * 0.66f) - (timeTextHeight / 2));

    tv.setGravity(Gravity.LEFT);
    tvParams.setMargins(Math.round(itemHeight + (onePct * 3)), Math.round(timeTextMarginTop + (onePct * 3)), 0, 0); 
  }

  
}
