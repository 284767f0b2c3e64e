/*
 * Builds the my-puzzles screen once mainView has its size: a header, two half-width tabs below it,
 * and a content frame holding the puzzles view and the statistics view on top of each other.
 * showTab flips which of the two is visible and recolours the tabs, and the "opentab" extra picks
 * the first one shown. On first use a three-step overlay tutorial is laid over everything.
 * tutorialState drives both its taps and the Back key, and endTutorial saves a flag so the
 * tutorial does not return.
 */
package com.caltavex.android.tectonic.activity;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.general.Helper;
import com.caltavex.android.apps.general.Helper.FontType;
import com.caltavex.android.apps.listener.HeaderListener;
import com.caltavex.android.apps.view.dialog.IConfirmDeleteDialogTarget;
import com.caltavex.android.tectonic.R;
import com.caltavex.android.tectonic.general.TectonicSettings;
import com.caltavex.android.tectonic.view.HeaderView;
import com.caltavex.android.tectonic.view.mypuzzles.TectonicMyPuzzlesView;
import com.caltavex.android.tectonic.view.mypuzzles.TectonicMyStatisticsView;
import com.caltavex.android.tectonic.view.tutorial.MyPuzzleTutorialView;
import com.caltavex.android.tectonic.view.tutorial.TutorialBg;

import framework.androidonly.AndroidS;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The my-puzzles screen: a tab with the puzzles in play and the finished ones, and a tab with the
 * statistics. Opened with the extra "opentab" = "statistics" it shows the statistics tab, at the
 * level and grid size of the extras "level" and "largegrid".
 */
public class MyPuzzlesActivity extends DrawerActivity implements IConfirmDeleteDialogTarget {

	private TectonicMyPuzzlesView myPuzzlesView;
	private TectonicMyStatisticsView statisticsView;
	private TextView puzzlesTab;
	private TextView statisticsTab;
	/**
	 * Set by addHeader and addTabs. addContent and the tutorial place their views below these two
	 * heights, so both methods must run first.
	 */
	private int headerHeight;
	private int tabHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.setContext(AndroidS.context);

		// When checkState returns false nothing is built and mainView stays unset.
		if (!checkState())
			return;

		App.trackScreenName("my-puzzles-screen");
		setContentView(R.layout.generic);
		checkLayout();

		mainView = (RelativeLayout) findViewById(R.id.generic_main);

		// Sizes are known only once mainView has been laid out.
		mainView.post(new Runnable() {
			@Override
			public void run() {
				mainView.removeAllViews();

				screenWidth = mainView.getWidth();
				screenHeight = mainView.getHeight();

				Helper.setScreenSize(new Point(screenWidth, screenHeight));
				InitScreenSize();

				addHeader();
				addTabs();
				addContent();
				AddPageCurl(true, 0, headerHeight, -1);

				// "statistics".equals tolerates a missing extra, which opens the puzzles tab.
				showTab("statistics".equals(getIntent().getStringExtra("opentab")));

				// Added last, so the tutorial overlay covers every view added above.
				if (TectonicSettings.showMyPuzzleTutorial)
					initiateTutorial();
			}
		});
	}

	private void addHeader() {
		HeaderView headerView = new HeaderView(this, screenWidth, 1, R.string.my_apptitle, true, false);
		mainView.addView(headerView);
		headerHeight = headerView.getHeaderHeight();

		headerView.addListener(new HeaderListener() {
			@Override
			public void MenuButtonClick() {
				App.trackCategory("menu-click");
				openDrawer();
			}

			@Override
			public void BackButtonClick() {
				finish();
			}
		});
	}

	private void addTabs() {
		// Example: a width of 720 gives tabs 72 high and 360 wide, with the statistics tab at x
		// 360.
		tabHeight = Math.round(screenWidth * 0.1f);
		puzzlesTab = addTab(R.string.my_apptitle, 0, false);
		statisticsTab = addTab(R.string.button_title_statistics, screenWidth / 2, true);
	}

	private TextView addTab(int titleId, int x, final boolean statistics) {
		TextView tab = new TextView(this);
		tab.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth / 2, tabHeight));
		tab.setX(x);
		tab.setY(headerHeight);
		tab.setGravity(Gravity.CENTER);
		tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, Helper.getFontSize(FontType.B5));
		tab.setText(titleId);
		tab.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each tab captures its own statistics flag, so each tab shows its own view.
				showTab(statistics);
			}
		});
		mainView.addView(tab);
		return tab;
	}

	private void addContent() {
		// Example: a height of 1280, a header of 120 and tabs of 72 leave 1088 for the content,
		// starting at 192.
		int contentHeight = screenHeight - headerHeight - tabHeight;
		FrameLayout content = new FrameLayout(this);
		content.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, contentHeight));
		content.setY(headerHeight + tabHeight);
		mainView.addView(content);

		myPuzzlesView = new TectonicMyPuzzlesView(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), PlayerActivity.class, this);
		content.addView(myPuzzlesView);

		statisticsView = new TectonicMyStatisticsView(new FrameLayout.LayoutParams(screenWidth, contentHeight), 0, new ArrayList<Integer>(Arrays.asList(10, 25, 50)));
		// Both views fill the same frame. showTab hides one with INVISIBLE, which keeps it laid
		// out and holding its space.
		content.addView(statisticsView);
	}

	private void showTab(boolean statistics) {
		myPuzzlesView.setVisibility(statistics ? View.INVISIBLE : View.VISIBLE);
		statisticsView.setVisibility(statistics ? View.VISIBLE : View.INVISIBLE);
		markTab(puzzlesTab, !statistics);
		markTab(statisticsTab, statistics);
	}

	private void markTab(TextView tab, boolean selected) {
		// The selected tab is filled with the colour and lettered in white; the other tab is the
		// reverse.
		tab.setBackgroundColor(selected ? Helper.getColor("6cb615") : Color.WHITE);
		tab.setTextColor(selected ? Color.WHITE : Helper.getColor("6cb615"));
	}

	@Override
	public void onBackPressed() {
		// Back closes the newest dialog first, then the drawer, then the tutorial, and only then
		// leaves the screen.
		if (isDialogOpen()) {
			closeNewestDialog();
		} else if (isDrawerOpen()) {
			closeDrawer();
		} else if (tutorialState != TutorialState.None && tutorialState != TutorialState.Finished) {
			skipTutorial();
		} else {
			finish();
		}
	}

	//Tutorial code begin
	private MyPuzzleTutorialView tutorialView;
	private TutorialBg tutorialBg;

	/**
	 * The step on screen; Animating until the first one is shown, when taps are ignored.
	 */
	private enum TutorialState {
		None,
		Animating,
		Introduction,
		Puzzles,
		Statistics,
		Finished
	}

	/**
	 * None until initiateTutorial runs, and Finished after endTutorial; after that, Back no longer
	 * goes to skipTutorial.
	 */
	private TutorialState tutorialState = TutorialState.None;

	public void initiateTutorial() {
		// Taps are ignored until the delayed step below moves the state to Introduction.
		tutorialState = TutorialState.Animating;

		tutorialBg = new TutorialBg(this, screenWidth, screenHeight, 0);
		tutorialView = new MyPuzzleTutorialView(this, screenWidth, screenHeight);
		mainView.addView(tutorialBg);
		mainView.addView(tutorialView);

		// Positions are read once the overlay has been laid out.
		tutorialView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Skipped before it showed.
				if (tutorialState != TutorialState.Animating)
					return;

				ObjectAnimator fadeInBgAnimator = ObjectAnimator.ofFloat(tutorialBg.getBgLayer(), "alpha", 0f, 0.8f);
				// Fades the background layer from clear to 0.8 alpha over 400.
				fadeInBgAnimator.setDuration(400);
				fadeInBgAnimator.start();

				// The balloon sits just below the tabs, its arrow pointing up at them.
				tutorialView.setBalloonViewTop((headerHeight + tabHeight) / (screenWidth / 100f) + 6);
				tutorialView.getBalloonView().setVisibility(View.VISIBLE);

				// The mascot starts at its outside-right position before
				// moveMascotteWithBalloon(false) moves it.
				tutorialView.getMascotteView().setX(tutorialView.getMascotteRightOutsidePos().x);
				tutorialView.getMascotteView().setVisibility(View.VISIBLE);
				tutorialView.moveMascotteWithBalloon(false);

				tutorialState = TutorialState.Introduction;
			}
		}, 300);

		tutorialView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every touch is taken, so nothing reaches the screen below the overlay.
				if (event.getAction() == MotionEvent.ACTION_UP && tutorialState != TutorialState.Animating)
					nextTutorialStep();
				// Returning true takes every touch, also those ignored while Animating.
				return true;
			}
		});

		tutorialView.getSkipView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Acts on touch down; other actions return false and are left unhandled.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					skipTutorial();
					return true;
				}
				return false;
			}
		});
	}

	private void nextTutorialStep() {
		// Each tap moves Introduction to Puzzles, then Puzzles to Statistics; a tap in Statistics
		// ends the tutorial.
		if (tutorialState == TutorialState.Introduction) {
			tutorialView.getContentView().setText(R.string.tt_tutorial_mypuzzles_list);
			tutorialView.setArrowToPosition(25, true);
			tutorialView.getBalloonArrowView().setVisibility(View.VISIBLE);
			tutorialState = TutorialState.Puzzles;
		} else if (tutorialState == TutorialState.Puzzles) {
			tutorialView.getContentView().setText(R.string.tt_tutorial_mypuzzles_statistics);
			tutorialView.setArrowToPosition(75, true);
			// The arrow made visible in the Puzzles step stays on; only its position changes.
			tutorialView.moveMascotteWithBalloon(true);
			tutorialState = TutorialState.Statistics;
		} else {
			endTutorial();
		}
	}

	@Override
	protected void endTutorial() {
		// The flag is saved, so the tutorial is not shown again once ended or skipped.
		TectonicSettings.showMyPuzzleTutorial = false;
		TectonicSettings.saveSettings();
		// Removes both overlay views from mainView.
		mainView.removeView(tutorialBg);
		mainView.removeView(tutorialView);
		// With Finished set, onBackPressed leaves the screen instead of skipping the tutorial.
		tutorialState = TutorialState.Finished;
	}
	//Tutorial code end
}
