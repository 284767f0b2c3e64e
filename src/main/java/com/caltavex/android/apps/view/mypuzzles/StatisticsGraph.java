/*
 * Draws a bar chart out of plain child views. SetGraph clears the layout, then adds one bar for
 * each puzzle in a numbered range. When SetGlobalAverage has stored a value above zero, it also
 * adds a horizontal line with a label just above it. Bars and line share one scale, so
 * SetGlobalAverage must be called before SetGraph for the line to appear. All positions are pixels
 * within the width and height given to the constructor.
 */
package com.caltavex.android.apps.view.mypuzzles;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltavex.android.apps.general.Helper;
import com.caltavex.android.apps.model.PuzzleHeader;

import java.util.ArrayList;

/**
 * The solve times of finished puzzles as bars, the first of the list at the left, with the
 * global average of all players as a line across.
 */
public class StatisticsGraph extends RelativeLayout {
	private final int graphWidth;
	private final int graphHeight;
	/**
	 * Zero until SetGlobalAverage is called; a value of zero or less draws no line.
	 */
	private long globalAverage;

	public StatisticsGraph(Context context, int width, int height) {
		super(context);
		graphWidth = width;
		graphHeight = height;
		setLayoutParams(new RelativeLayout.LayoutParams(width, height));
		setBackgroundColor(Color.WHITE);
	}

	public void SetGlobalAverage(long average) {
		globalAverage = average;
	}

	/**
	 * Draws the puzzles numbered range.x to range.y (1 is the first in the list); the time of the
	 * slowest one reaches topPct percent of the height.
	 */
	public void SetGraph(ArrayList<PuzzleHeader> headers, Point range, long slowest, int topPct) {
		removeAllViews();
		// The range must lie within 1..headers.size(), because headers.get(i - 1) reads each
		// puzzle. An empty range, or a slowest time of zero or less, leaves the graph empty.
		int count = range.y - range.x + 1;
		if (count <= 0 || slowest <= 0)
			return;
		float slot = graphWidth / (float) count;
		// Example: height 400, topPct 80 and slowest 200000 give a scale of 0.0016, so a time of
		// 100000 draws a bar 160 high.
		float scale = graphHeight * topPct / 100f / slowest;
		for (int i = range.x; i <= range.y; i++) {
			int height = Math.max(1, Math.round(headers.get(i - 1).getTimePlayed() * scale));
			View bar = new View(getContext());
			bar.setLayoutParams(new RelativeLayout.LayoutParams(Math.max(1, Math.round(slot * 0.8f)), height));
			// Each bar takes 80% of its slot, with 10% spare on each side. A width of 600 and 5
			// puzzles give slots of 120, and bars 96 wide starting at 12, 132, 252 and so on.
			bar.setX((i - range.x) * slot + slot * 0.1f);
			// Bars grow upward from the bottom edge.
			bar.setY(graphHeight - height);
			bar.setBackgroundColor(Helper.getColor("6cb615"));
			addView(bar);
		}
		if (globalAverage > 0) {
			float y = graphHeight - globalAverage * scale;
			View line = new View(getContext());
			line.setLayoutParams(new RelativeLayout.LayoutParams(graphWidth, Math.max(2, Math.round(graphHeight * 0.01f))));
			line.setY(y);
			line.setBackgroundColor(Helper.getColor("db6600"));
			addView(line);

			int labelHeight = Math.round(graphHeight * 0.05f);
			TextView label = new TextView(getContext());
			label.setLayoutParams(new RelativeLayout.LayoutParams(graphWidth, labelHeight));
			// The label sits directly above the line.
			label.setY(y - labelHeight);
			label.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelHeight * 0.7f);
			label.setTextColor(Helper.getColor("db6600"));
			label.setText(Helper.GetResourceString(getContext(), "statistics_global_average").replace("{X}", Helper.GetTimespanString(globalAverage)));
			addView(label);
		}
	}
}
