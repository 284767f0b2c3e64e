/*
 * Base screen with a side bar that slides in from the right, a shade (the page curl) over the rest
 * of the screen, and a stack of in-layout dialogs. On create and resume it makes itself the
 * current context of both App and AndroidS, so App's device access, notices and
 * NewStockItemTypeReceived reach the screen in front. Subclasses set mainView and call checkLayout
 * and AddPageCurl to build the side bar and shade. They override the empty hooks for tutorials,
 * dialogs, the timer and store updates.
 */
package com.caltavex.android.apps.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.general.Helper;
import com.caltavex.android.apps.general.NotificationBox;
import com.caltavex.android.apps.view.BaseSideBar;
import com.caltavex.android.apps.view.dialog.BaseDialog;

import framework.androidonly.AndroidS;

import java.util.ArrayList;

/**
 * A screen with a side bar (the drawer) and in-layout dialogs. The activity in front is the app's
 * current context.
 */
public class DrawerActivity extends Activity {
	/** Share of the screen width the side bar takes. */
	private static final float SIDEBAR_WIDTH = 0.8f;

	public RelativeLayout mainView;
	protected NotificationBox notificationCenter;
	/** The dialogs on screen, newest last. */
	public final ArrayList<BaseDialog> dialogs = new ArrayList<BaseDialog>();
	protected int screenWidth, screenHeight, fillerHeight;
	/** Receives the answers of the rating dialogs. */
	protected DrawerActivity ratingListener = this;

	private BaseSideBar sideBar;
	private View pageCurl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		makeCurrent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On resume as well as on create, so going back to an earlier screen makes it current
		// again.
		makeCurrent();
	}

	private void makeCurrent() {
		AndroidS.context = this;
		App.setContext(this);
	}

	/** This screen's message box, or else the one the home screen made. */
	public NotificationBox GetNotificationCenter() {
		return notificationCenter != null ? notificationCenter : App.NotificationCenter();
	}

	/**
	 * False when the app lost its loaded data, e.g. after Android ended the process: the app
	 * then starts over at its launcher screen and this screen closes.
	 */
	protected boolean checkState() {
		if (App.getUserData() != null)
			return true;
		// The launch intent with CLEAR_TOP and NEW_TASK brings the launcher screen up afresh, and
		// finish closes this one.
		Intent restart = getPackageManager().getLaunchIntentForPackage(getPackageName());
		restart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(restart);
		finish();
		return false;
	}

	/** The side bar of this app. */
	protected BaseSideBar createSideBar() {
		return new BaseSideBar(this);
	}

	/**
	 * Puts the side bar, hidden, into the layout beside the main view, so clearing the main view
	 * leaves it.
	 */
	protected void checkLayout() {
		// Must run after the content view holding the main view id is set; the side bar is added
		// to that view's parent with FrameLayout parameters and right gravity.
		ViewGroup root = (ViewGroup) findViewById(App.getMainViewId()).getParent();
		sideBar = createSideBar();
		// Example: on a 1080 px wide screen the side bar is 864 px wide.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Math.round(root.getResources().getDisplayMetrics().widthPixels * SIDEBAR_WIDTH), ViewGroup.LayoutParams.MATCH_PARENT);
		params.gravity = android.view.Gravity.RIGHT;
		sideBar.setLayoutParams(params);
		sideBar.setVisibility(View.GONE);
		root.addView(sideBar);
	}

	/**
	 * Adds the page curl: the shade over the screen beside the open side bar, from the given
	 * position down; touching it closes the side bar. With belowHeader the header stays uncovered.
	 */
	public void AddPageCurl(boolean belowHeader, int left, int top, int id) {
		pageCurl = new View(this);
		// Black at alpha 120 of 255, a bit under half opaque.
		pageCurl.setBackgroundColor(Color.argb(120, 0, 0, 0));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The left margin always applies; the top margin only with belowHeader, so the header
		// stays uncovered.
		params.setMargins(left, belowHeader ? top : 0, 0, 0);
		pageCurl.setLayoutParams(params);
		// -1 means the shade gets no id.
		if (id != -1)
			pageCurl.setId(id);
		pageCurl.setVisibility(View.GONE);
		pageCurl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeDrawer();
			}
		});
		// mainView must be set before this is called.
		mainView.addView(pageCurl);
	}

	public boolean isDrawerOpen() {
		return sideBar != null && sideBar.getVisibility() == View.VISIBLE;
	}

	public void openDrawer() {
		if (sideBar == null)
			return;
		if (pageCurl != null) {
			pageCurl.setVisibility(View.VISIBLE);
			pageCurl.bringToFront();
		}
		sideBar.setVisibility(View.VISIBLE);
		sideBar.bringToFront();
		// Slides from its own width off to the right back to 0 over 250 ms; the width is the pixel
		// width checkLayout set.
		ObjectAnimator.ofFloat(sideBar, "translationX", sideBar.getLayoutParams().width, 0).setDuration(250).start();
	}

	public void closeDrawer() {
		if (sideBar == null)
			return;
		// Closing hides both at once, with no animation.
		sideBar.setVisibility(View.GONE);
		if (pageCurl != null)
			pageCurl.setVisibility(View.GONE);
	}

	public boolean isDialogOpen() {
		return !dialogs.isEmpty();
	}

	public void closeNewestDialog() {
		if (!dialogs.isEmpty())
			dialogs.get(dialogs.size() - 1).close();
	}

	/** Ends a running tutorial at once. */
	public void skipTutorial() {
		endTutorial();
	}

	/** Removes the tutorial and remembers it was shown; each screen with a tutorial overrides it. */
	protected void endTutorial() {
	}

	/** Turns the app's tutorials back on (the side bar's tutorial button); the app overrides it. */
	public void resetTutorials() {
	}

	/** Darkens a button while it is held. */
	public void dimView(View view) {
		view.setAlpha(0.6f);
	}

	public void unDimView(View view, boolean withAnim) {
		if (withAnim)
			ObjectAnimator.ofFloat(view, "alpha", view.getAlpha(), 1f).setDuration(200).start();
		else
			view.setAlpha(1f);
	}

	/** Takes the screen size Helper holds; the filler is what is left below the header. */
	public void InitScreenSize() {
		screenWidth = Helper.getScreenSize().x;
		screenHeight = Helper.getScreenSize().y;
		// The header is taken as an eighth of the width: 1080 by 1920 gives a header of 135 and a
		// filler of 1785.
		fillerHeight = screenHeight - Math.round(screenWidth * 0.125f);
	}

	public void openContactDialog() {
	}

	public void openOpinionDialog() {
	}

	public void openRateUsDialog() {
	}

	/** Called every second while a puzzle's timer runs. */
	public void updateTimer() {
	}

	/** The store's puzzles changed; a screen showing them rebuilds them. */
	public void NewStockItemTypeReceived() {
	}
}
