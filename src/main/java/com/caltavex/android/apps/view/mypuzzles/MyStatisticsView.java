/*
 * A statistics tab laid out with absolute positions: a white header bar holding the level button
 * and one button per range, with a graph below it. SetRange is the central step. It filters the
 * finished puzzles through GetStatistics, which also sets globalAverage and slowestGame, hands the
 * results to the graph and recolours the range buttons. puzzleLevel and puzzleFamily, read on
 * every SetRange, start as every level and every size. The constructor calls the subclass hooks,
 * so they run before the subclass's field initializers.
 */
package com.caltavex.android.apps.view.mypuzzles;

import android.graphics.Color;
import android.graphics.Point;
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
import com.caltavex.android.apps.model.StatisticsData;

import java.util.ArrayList;

/**
 * The statistics tab: the solve times of the finished puzzles of one grid size and level (or of
 * all) over one of the ranges, with the global average. A bar at the top holds the level button,
 * which opens the level drop-down, and one button per range: the last so many puzzles. The app's
 * subclass makes the level button and the drop-down.
 */
public abstract class MyStatisticsView extends RelativeLayout {
	/**
	 * 0 means every level; any other value is compared with the header's level parsed as an
	 * integer.
	 */
	protected int puzzleLevel = 0;
	protected String puzzleFamily = Helper.FamilyAllString;
	/**
	 * The number of puzzles the graph shows: the chosen range, cut down to how many puzzles were
	 * found.
	 */
	protected int puzzleRange;
	protected ArrayList<Integer> puzzleRanges;
	protected int puzzleRangeIndex;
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
	/**
	 * The longest time among the shown puzzles, or the global average if that is longer. Only
	 * GetStatistics sets it, together with globalAverage.
	 */
	protected long slowestGame;
	protected StatisticsGraph statisticsGraph;
	private final ArrayList<TextView> rangeButtons = new ArrayList<TextView>();

	/**
	 * @param rangeIndex the index of the range shown first
	 * @param ranges how many of the last finished puzzles each range shows
	 */
	public MyStatisticsView(FrameLayout.LayoutParams layoutParams, int rangeIndex, ArrayList<Integer> ranges) {
		super(App.context());
		setLayoutParams(layoutParams);
		setBackgroundColor(Helper.getColor("dddddd"));
		puzzleRanges = ranges;
		puzzleRangeIndex = rangeIndex;
		screenWidth = Helper.getScreenSize().x;
		onePct = screenWidth / 100f;

		// On a 1080-pixel screen: header 135, edge 22, button slot 259, icon 108 square and offset
		// 14, which centres the icons vertically in the header.
		infoHeaderHeight = Math.round(screenWidth * 0.125f);
		infoHeaderView = new View(getContext());
		infoHeaderView.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, infoHeaderHeight));
		infoHeaderView.setBackgroundColor(Color.WHITE);
		addView(infoHeaderView);

		buttonBarEdge = Math.round(onePct * 2);
		buttonBarButtonWidth = Math.round(onePct * 24);
		iconHeight = Math.round(infoHeaderHeight * 0.8f);
		iconWidth = iconHeight;
		iconOffset = Math.round((infoHeaderHeight - iconHeight) / 2f);
		// The range buttons need iconHeight and iconOffset, so they come after those are set.
		addRangeButtons();

		int margin = Math.round(onePct * 4);
		// layoutParams.height is taken as the tab's height in pixels. The graph fills the space
		// below the header, less a 4% margin above and below, e.g. 43 pixels each at 1080.
		statisticsGraph = new StatisticsGraph(getContext(), screenWidth - 2 * buttonBarEdge, layoutParams.height - infoHeaderHeight - 2 * margin);
		statisticsGraph.setX(buttonBarEdge);
		statisticsGraph.setY(infoHeaderHeight + margin);
		addView(statisticsGraph);

		// The level controls are added after the graph, so RelativeLayout draws them over it.
		addLevelButtonImage();
		addLevelButtonText();
		addLevelDropDown();
		// The graph and the range buttons both exist by now, so SetRange can draw into the graph
		// and colour the chosen button.
		SetRange(puzzleRangeIndex);
		SetBeginSettings();
	}

	public abstract void SetBeginSettings();

	protected abstract void addLevelDropDown();

	protected abstract void AddLevelDropDownButtonAll(float width, float height, float x, float y, RelativeLayout layout, int id, String label);

	protected abstract void addLevelButtonImage();

	protected abstract void addLevelButtonText();

	/** One button per range, right of the level button. */
	private void addRangeButtons() {
		for (int i = 0; i < puzzleRanges.size(); i++) {
			final int index = i;
			TextView button = new TextView(getContext());
			// Each button is one onePct narrower than its slot, leaving a gap between buttons.
			button.setLayoutParams(new RelativeLayout.LayoutParams(buttonBarButtonWidth - Math.round(onePct), iconHeight));
			// Slot 0 is left for the level button. With the 1080-pixel numbers, button 0 starts at
			// 22 + 259 = 281 and button 2 at 22 + 777 = 799.
			button.setX(buttonBarEdge + buttonBarButtonWidth * (i + 1));
			button.setY(iconOffset);
			button.setGravity(Gravity.CENTER);
			button.setTextSize(TypedValue.COMPLEX_UNIT_PX, Helper.getFontSize(Helper.FontType.N4));
			button.setText(Helper.GetResourceString(getContext(), "statistics_range_last").replace("{X}", Integer.toString(puzzleRanges.get(i))));
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					SetRange(index);
				}
			});
			addView(button);
			rangeButtons.add(button);
		}
	}

	/** Shows the chosen level over the range of that index, at most as many puzzles as there are. */
	protected void SetRange(int index) {
		puzzleRangeIndex = index;
		// An index outside puzzleRanges throws here, before the graph or the buttons change.
		puzzleRange = puzzleRanges.get(index);
		ArrayList<PuzzleHeader> headers = GetStatistics(puzzleRange, puzzleLevel, puzzleFamily);
		// E.g. a range of 20 with only 7 matching puzzles shows 7.
		if (headers.size() < puzzleRange)
			puzzleRange = headers.size();
		// This reads the fields GetStatistics has just set, so it must come after that call.
		statisticsGraph.SetGlobalAverage(globalAverage);
		statisticsGraph.SetGraph(headers, new Point(1, puzzleRange), slowestGame, 80);
		for (int i = 0; i < rangeButtons.size(); i++) {
			rangeButtons.get(i).setBackgroundColor(i == index ? Helper.getColor(greenColor) : Color.WHITE);
			rangeButtons.get(i).setTextColor(i == index ? Color.WHITE : Helper.getColor(greenColor));
		}
	}

	/**
	 * The finished puzzles of the level and grid size, most recent first, at most range of them
	 * (0: all); level 0 with FamilyAllString takes every puzzle. Sets globalAverage (the players'
	 * average over the puzzles taken) and slowestGame (the longest of their times and that average).
	 */
	protected ArrayList<PuzzleHeader> GetStatistics(int range, int level, String family) {
		ArrayList<PuzzleHeader> headers = new ArrayList<PuzzleHeader>();
		StatisticsData data = App.getUserData().getStatisticsData();
		long averages = 0;
		int known = 0;
		slowestGame = 0;
		for (PuzzleHeader header : App.getFinishedPuzzlesByRecency()) {
			// Stops once range puzzles are taken; with range 0 it runs through the whole list.
			if (range > 0 && headers.size() == range)
				break;
			// Integer.parseInt throws NumberFormatException for a non-numeric level, but only when
			// a level is chosen.
			if (level != 0 && Integer.parseInt(header.getLevel()) != level)
				continue;
			// Sizes match ignoring case, but FamilyAllString has to match exactly to mean every
			// size.
			if (!family.equals(Helper.FamilyAllString) && !family.equalsIgnoreCase(header.getFamily()))
				continue;
			headers.add(header);
			slowestGame = Math.max(slowestGame, header.getTimePlayed());
			long average = data.getGlobalAverage(header.getFamily(), header.getLevel());
			// Only averages above 0 count; e.g. 300000, 0 and 500000 give (300000 + 500000) / 2 =
			// 400000.
			if (average > 0) {
				averages += average;
				known++;
			}
		}
		// With no known average the result is 0; long division drops any remainder.
		globalAverage = known == 0 ? 0 : averages / known;
		// Raising slowestGame to the average keeps it at least as large as the average handed to
		// the graph. An empty result leaves both at 0.
		slowestGame = Math.max(slowestGame, globalAverage);
		return headers;
	}

	/** Opens or closes the level drop-down. */
	protected void ToggleLevelWindow() {
		// levelPickView must already be set by addLevelDropDown. Closing only makes it INVISIBLE,
		// so it keeps its place, and opening also brings it in front through
		// Helper.bringViewToFront.
		if (levelPickView.getVisibility() == View.VISIBLE) {
			levelPickView.setVisibility(View.INVISIBLE);
		} else {
			levelPickView.setVisibility(View.VISIBLE);
			Helper.bringViewToFront(levelPickView);
		}
	}
}
