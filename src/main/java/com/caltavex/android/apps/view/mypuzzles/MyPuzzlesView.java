package com.caltavex.android.apps.view.mypuzzles;

import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.view.dialog.IConfirmDeleteDialogTarget;

import java.util.ArrayList;

/**
 * The list of the player's puzzles: the ones in play, then the finished ones.
 */
public class MyPuzzlesView extends ScrollView {
	protected ArrayList<MyPuzzleItem> itemViews = new ArrayList<MyPuzzleItem>();
	protected LinearLayout playingLayout;
	protected LinearLayout completedLayout;
	@SuppressWarnings("rawtypes")
	protected Class playerClass;
	protected MyPuzzleItem selectedItem;

	@SuppressWarnings("rawtypes")
	public MyPuzzlesView(FrameLayout.LayoutParams layoutParams, Class playerClass, IConfirmDeleteDialogTarget dialogTarget) {
		super(App.context());
		this.playerClass = playerClass;
		setLayoutParams(layoutParams);
		LinearLayout list = new LinearLayout(getContext());
		list.setOrientation(LinearLayout.VERTICAL);
		playingLayout = new LinearLayout(getContext());
		playingLayout.setOrientation(LinearLayout.VERTICAL);
		completedLayout = new LinearLayout(getContext());
		completedLayout.setOrientation(LinearLayout.VERTICAL);
		list.addView(playingLayout);
		list.addView(completedLayout);
		addView(list);
		addActiveItems();
		addFinishedItems();
	}

	protected int addActiveItems() {
		return 0;
	}

	protected int addFinishedItems() {
		return 0;
	}

	protected void changeItem(MyPuzzleItem item) {
		selectedItem = item;
	}
}
