package com.caltavex.android.apps.view.mypuzzles;

import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.general.Helper;
import com.caltavex.android.apps.model.PuzzleHeader;

import java.util.ArrayList;

/**
 * The statistics tab: the solve times of the finished puzzles of one family and level.
 */
public class MyStatisticsView extends RelativeLayout {
	protected int puzzleLevel = 0;
	protected String puzzleFamily = Helper.FamilyAllString;
	protected int puzzleRange;
	protected ArrayList<Integer> puzzleRanges;
	protected int puzzleRangeIndex = 0;
	protected int screenWidth;
	protected float onePct;
	protected String greenColor = "6cb615";
	protected RelativeLayout levelPickView;
	protected View infoHeaderView;
	protected int infoHeaderHeight;
	protected ImageView levelBtnAll, levelBtnAllHighlight, showLevelView;
	protected TextView levelTxtAll, levelViewText;
	protected int iconWidth, iconHeight, buttonBarEdge, buttonBarButtonWidth, iconOffset;
	protected long globalAverage;
	protected long slowestGame;
	protected StatisticsGraph statisticsGraph;

	public MyStatisticsView(FrameLayout.LayoutParams layoutParams, int mode, ArrayList<Integer> days) {
		super(App.context());
		setLayoutParams(layoutParams);
		puzzleRanges = days;
		puzzleRange = days.get(0);
		screenWidth = Helper.getScreenSize().x;
		onePct = screenWidth / 100f;
		infoHeaderView = new View(getContext());
		statisticsGraph = new StatisticsGraph();
		addLevelDropDown();
		SetBeginSettings();
	}

	public void SetBeginSettings() {
	}

	protected void addLevelDropDown() {
	}

	protected void AddLevelDropDownButtonAll(float width, float height, float x, float y, RelativeLayout layout, int id, String label) {
	}

	protected void addLevelButtonImage() {
	}

	protected void addLevelButtonText() {
	}

	protected ArrayList<PuzzleHeader> GetStatistics(int range, int level, String family) {
		return new ArrayList<PuzzleHeader>();
	}

	protected void ToggleLevelWindow() {
	}

	/** The graph of solve times. */
	public static class StatisticsGraph {
		public void SetGlobalAverage(long average) {
		}

		public void SetGraph(ArrayList<PuzzleHeader> headers, Point range, long slowest, int maxBars) {
		}
	}
}
