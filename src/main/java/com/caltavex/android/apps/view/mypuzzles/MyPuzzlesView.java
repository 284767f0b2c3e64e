/*
 * A scrolling list with two stacked sections, puzzles in play above the finished ones, which the
 * subclass fills from the constructor. Touches go through changeItem. It keeps at most one item
 * enlarged, and it opens the player when the enlarged item is touched again.
 */
package com.caltavex.android.apps.view.mypuzzles;

import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.general.Helper;
import com.caltavex.android.apps.view.dialog.IConfirmDeleteDialogTarget;

import java.util.ArrayList;

/**
 * The list of the player's puzzles: the ones in play, then the finished ones. The app's subclass
 * fills both lists.
 */
public abstract class MyPuzzlesView extends ScrollView {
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
		setBackgroundColor(Helper.getColor("dddddd"));
		LinearLayout list = new LinearLayout(getContext());
		list.setOrientation(LinearLayout.VERTICAL);
		playingLayout = new LinearLayout(getContext());
		playingLayout.setOrientation(LinearLayout.VERTICAL);
		completedLayout = new LinearLayout(getContext());
		completedLayout.setOrientation(LinearLayout.VERTICAL);
		list.addView(playingLayout);
		list.addView(completedLayout);
		// A ScrollView holds a single direct child, so both sections sit in one vertical layout.
		addView(list);
		// These run from the constructor, before the subclass's field initializers; their returned
		// counts are not used here.
		addActiveItems();
		addFinishedItems();
	}

	protected abstract int addActiveItems();

	protected abstract int addFinishedItems();

	/**
	 * A touched item becomes the selected one, shown enlarged; touching the selected puzzle in
	 * play again opens it in the player where it was left.
	 */
	protected void changeItem(MyPuzzleItem item) {
		if (item == selectedItem) {
			// The puzzle becomes the current item before the player starts. The current activity,
			// App.context(), is then finished so Back does not return to this list.
			App.setCurrentItemId(item.header.getPuzzleId());
			App.context().startActivity(new Intent(App.context(), playerClass));
			App.context().finish();
			return;
		}
		// selectedItem is null before the first touch; otherwise the old item shrinks so that only
		// one stays enlarged.
		if (selectedItem != null)
			selectedItem.setEnlarged(false);
		item.setEnlarged(true);
		selectedItem = item;
	}
}
