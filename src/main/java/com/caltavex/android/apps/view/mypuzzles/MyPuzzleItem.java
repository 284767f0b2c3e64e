/*
 * A list row for one finished or in-play puzzle. setEnlarged rebuilds it from scratch whenever it
 * switches between the small and the enlarged layout. The base class places the level square, the
 * play square and the small text line. The subclass supplies the grid icon for both layouts and
 * the date, progress and time texts for the enlarged one. All sizes come from the screen width
 * through itemHeight and onePct.
 */
package com.caltavex.android.apps.view.mypuzzles;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.general.Helper;
import com.caltavex.android.apps.model.PuzzleHeader;

import java.text.DateFormat;
import java.util.Date;

/**
 * One puzzle in the my-puzzles list. A small item shows its level and date; the enlarged item
 * shows the level large, its date, progress and time, and for a puzzle in play a play square.
 * The app's subclass adds the grid icon and the enlarged texts.
 */
public abstract class MyPuzzleItem extends RelativeLayout {
	protected boolean enlarge;
	protected boolean finished;
	protected PuzzleHeader header;
	protected int screenWidth;
	/**
	 * Row height in pixels: 30% of the screen width when enlarged and 15% when small, e.g. 324 or
	 * 162 on a 1080-pixel screen.
	 */
	protected int itemHeight;
	/**
	 * One percent of the screen width in pixels, used for margins.
	 */
	protected float onePct;
	protected int activeTextColor = Color.rgb(47, 47, 47);
	@SuppressWarnings("rawtypes")
	protected Class playerClass;

	@SuppressWarnings("rawtypes")
	public MyPuzzleItem(boolean enlarged, boolean isFinished, PuzzleHeader header, int id, Class playerClass) {
		super(App.context());
		this.finished = isFinished;
		this.header = header;
		this.playerClass = playerClass;
		setId(id);
		screenWidth = Helper.getScreenSize().x;
		onePct = screenWidth / 100f;
		// The row is laid out from this constructor, so the subclass's abstract methods run before
		// the subclass's own field initializers and constructor body.
		setEnlarged(enlarged);
	}

	/** Lays the item out again, enlarged or small. */
	public void setEnlarged(boolean enlarged) {
		enlarge = enlarged;
		// Clearing first keeps repeated calls from stacking views.
		removeAllViews();
		itemHeight = Math.round(screenWidth * (enlarged ? 0.3f : 0.15f));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, itemHeight);
		// The 1-pixel bottom margin leaves a line of the list's background between rows.
		params.setMargins(0, 0, 0, 1);
		setLayoutParams(params);
		setBackgroundColor(Color.WHITE);
		if (enlarged) {
			addLevelSquare();
			if (!finished)
				addPlaySquare();
		} else {
			addSmallText();
		}
		// The icon is the only part both layouts share, so it is added in either branch.
		addLevelSizeIcon();
		if (enlarged) {
			addEnlargedDateText();
			addEnlargedProgressText();
			addEnlargedTimeText();
		}
	}

	public abstract void addLevelSizeIcon();

	protected abstract void addEnlargedDateText();

	protected abstract void addEnlargedProgressText();

	protected abstract void addEnlargedTimeText();

	/** The day the puzzle was finished, or for a puzzle in play the day it was last played. */
	protected String getDateString() {
		// Both header times are read by Date as milliseconds since the epoch and formatted in the
		// device's default date style.
		return DateFormat.getDateInstance().format(new Date(finished ? header.getDateFinished() : header.getLastPlayed()));
	}

	private String getLevelString() {
		return Helper.GetResourceString(getContext(), "mypuzzles_level").replace("{X}", header.getLevel());
	}

	/** The level, large, in a square at the left. */
	private void addLevelSquare() {
		TextView level = new TextView(getContext());
		level.setLayoutParams(new RelativeLayout.LayoutParams(itemHeight, itemHeight));
		level.setGravity(Gravity.CENTER);
		// A finished puzzle gets the colour 55910f and one in play gets 6cb615.
		level.setBackgroundColor(Helper.getColor(finished ? "55910f" : "6cb615"));
		level.setTextColor(Color.WHITE);
		// The text is half the square's height, e.g. 162 pixels in a 324-pixel square.
		level.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemHeight * 0.5f);
		level.setText(header.getLevel());
		addView(level);
	}

	/** The play square at the right; touching the selected item opens its puzzle. */
	private void addPlaySquare() {
		ImageView play = new ImageView(getContext());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemHeight, itemHeight);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		play.setLayoutParams(params);
		// FIT_XY stretches the drawable to fill the itemHeight square at the right edge.
		play.setScaleType(ImageView.ScaleType.FIT_XY);
		play.setImageResource(Helper.GetResourceDrawableID(getContext(), "listicons_status_continue"));
		addView(play);
	}

	/** Level and date beside the icon of a small item; a finished one also shows its time. */
	private void addSmallText() {
		TextView text = new TextView(getContext());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, itemHeight);
		// The left margin is 10% of the width, e.g. 108 pixels on a 1080-pixel screen, which keeps
		// the text off the row's left part.
		params.setMargins(Math.round(onePct * 10), 0, 0, 0);
		text.setLayoutParams(params);
		text.setGravity(Gravity.CENTER_VERTICAL);
		text.setTextColor(activeTextColor);
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, Helper.getFontSize(Helper.FontType.N4));
		// Parts are joined with three spaces: the level line, the date, and for a finished puzzle
		// the time played as formatted by GetTimespanString.
		String line = getLevelString() + "   " + getDateString();
		if (finished)
			line += "   " + Helper.GetTimespanString(header.getTimePlayed());
		text.setText(line);
		addView(text);
	}
}
