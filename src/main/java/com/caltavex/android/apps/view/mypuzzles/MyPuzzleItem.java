package com.caltavex.android.apps.view.mypuzzles;

import android.graphics.Color;
import android.widget.RelativeLayout;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.general.Helper;
import com.caltavex.android.apps.model.PuzzleHeader;

import java.text.DateFormat;
import java.util.Date;

/**
 * One puzzle in the my-puzzles list; the enlarged item shows its date, progress and time.
 */
public class MyPuzzleItem extends RelativeLayout {
	protected boolean enlarge;
	protected boolean finished;
	protected PuzzleHeader header;
	protected int screenWidth;
	protected int itemHeight;
	protected float onePct;
	protected int activeTextColor = Color.rgb(47, 47, 47);
	@SuppressWarnings("rawtypes")
	protected Class playerClass;

	@SuppressWarnings("rawtypes")
	public MyPuzzleItem(boolean enlarged, boolean isFinished, PuzzleHeader header, int id, Class playerClass) {
		super(App.context());
		this.enlarge = enlarged;
		this.finished = isFinished;
		this.header = header;
		this.playerClass = playerClass;
		setId(id);
		screenWidth = Helper.getScreenSize().x;
		onePct = screenWidth / 100f;
		itemHeight = Math.round(screenWidth * (enlarged ? 0.3f : 0.15f));
		setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, itemHeight));
		addLevelSizeIcon();
		if (enlarged) {
			addEnlargedDateText();
			addEnlargedProgressText();
			addEnlargedTimeText();
		}
	}

	public void addLevelSizeIcon() {
	}

	protected void addEnlargedDateText() {
	}

	protected void addEnlargedProgressText() {
	}

	protected void addEnlargedTimeText() {
	}

	protected String getDateString() {
		return DateFormat.getDateInstance().format(new Date(header.getLastPlayed()));
	}
}
