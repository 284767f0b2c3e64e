/*
 * Drives the home screen under Robolectric against a local shop server that setUp starts and
 * tearDown stops for every test. TestHost.startApp supplies the running MainActivity. The helpers
 * work together: touch sends centred touch events, started pops the class name of the next
 * launched activity, and caption reads a button's first text. The tests cover the four buttons and
 * how Play switches to continuing the latest puzzle, stepping through and skipping the home
 * tutorial, and the order in which back closes the open layers before it finishes the app.
 */
package com.caltavex.android.tectonic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.general.NotificationBoxTest;
import com.caltavex.android.apps.view.SideBarButton;
import com.caltavex.android.tectonic.R;
import com.caltavex.android.tectonic.TestHost;
import com.caltavex.android.tectonic.general.TectonicSettings;
import com.caltavex.android.tectonic.view.AchievementView;
import com.caltavex.android.tectonic.view.HeaderView;
import com.caltavex.android.tectonic.view.tutorial.HomeTutorialView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import server.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * A fresh server per test, so credits and purchases never carry over from one test to the
	 * next.
	 */
	private ShopServer server;

	@Before
	public void setUp() {
		server = TestHost.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Touches the middle of the view: pressed and released, or the actions given. */
	public static void touch(View view, int... actions) {
		// With no actions given it sends down then up, the pair a click needs; the point is half
		// the width and half the height, so the event falls inside the view's own bounds.
		for (int action : actions.length == 0 ? new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP } : actions)
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, view.getWidth() / 2f, view.getHeight() / 2f, 0));
	}

	public static String started() {
		// Robolectric hands out each started intent once, so every call reports only what was
		// launched since the previous call, and null when nothing was.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	private static String caption(View button) {
		return TestHost.findAll(button, TextView.class).get(0).getText().toString();
	}

	private static ArrayList<HomeTutorialView> tutorial(MainActivity home) {
		return TestHost.findAll(home.mainView, HomeTutorialView.class);
	}

	@Test
	public void theFourButtonsOpenTheirScreensAndPlayContinuesTheMostRecentPuzzle() {
		MainActivity home = TestHost.startApp();
		// Back first removes the home tutorial, as the last test shows, so the buttons below it
		// take touches.
		home.onBackPressed();
		assertTrue(home.findViewById(1) instanceof HeaderView);
		assertTrue(home.findViewById(12).getHeight() > 0);
		ArrayList<Integer> images = new ArrayList<Integer>();
		// Hidden images record 0, so only a logo that is actually shown passes the check below, in
		// either of its two drawables.
		for (ImageView image : TestHost.findAll(home.mainView, ImageView.class))
			images.add(image.isShown() ? shadowOf(image.getDrawable()).getCreatedFromResId() : 0);
		assertTrue(images.contains(R.drawable.logo_tectonic) || images.contains(R.drawable.logo_tectonic_iphone4));

		touch(home.findViewById(home.newpuzzleBtnID));
		assertEquals(NewPuzzleActivity.class.getName(), started());
		// With no puzzle in play yet, Play carries the plain play caption and opens the store just
		// as New puzzle does.
		assertEquals(home.getString(R.string.tt_button_play), caption(home.findViewById(home.playBtnID)));
		touch(home.findViewById(home.playBtnID));
		assertEquals(NewPuzzleActivity.class.getName(), started());
		touch(home.findViewById(home.mypuzzlesBtnID));
		assertEquals(MyPuzzlesActivity.class.getName(), started());
		touch(home.findViewById(home.creditsBtnID));
		assertEquals(BuyCreditsActivity.class.getName(), started());

		int played = App.GetItemFromFreeStock(1, "1", "");
		assertTrue(App.GetItemFromFreeStock(10, "1", "") > 0);
		// Setting the last played time a minute ahead makes this puzzle the most recent one;
		// re-running onResume makes the screen read the puzzles again, which turns the caption to
		// continue and sends Play to the player with this puzzle current.
		App.getUserData().getCurrentPuzzle(played).setLastPlayed(System.currentTimeMillis() + 60000);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
		assertEquals(home.getString(R.string._continue), caption(home.findViewById(home.playBtnID)));
		touch(home.findViewById(home.playBtnID));
		assertEquals(PlayerActivity.class.getName(), started());
		assertEquals(played, App.getCurrentItemId());
	}

	@Test
	public void eachTapMovesTheHomeTutorialOnAndFinishingItEarnsAnAchievement() {
		MainActivity home = TestHost.startApp();
		TestHost.idle(2000); // the tutorial fades in
		HomeTutorialView view = tutorial(home).get(0);
		// Each touch shows the next text in this order; the fifth touch closes the tutorial.
		int[] steps = { R.string.tt_tutorial_home_buycredit, R.string.tt_tutorial_home_continue, R.string.tt_tutorial_home_mypuzzles, R.string.tt_tutorial_home_newpuzzle };
		for (int step : steps) {
			touch(view);
			assertEquals(home.getString(step), view.getContentView().getText().toString());
		}
		touch(view);
		assertTrue(tutorial(home).isEmpty());
		assertFalse(TectonicSettings.showMainTutorial);
		assertFalse(App.getUserData().getAchievementData().setAchievementShown(36));

		// After 1.5 s, one achievement banner carries the home tutorial title; 5 s later it has
		// left the screen.
		TestHost.idle(1500);
		ArrayList<AchievementView> shown = TestHost.findAll(home.mainView, AchievementView.class);
		assertEquals(1, shown.size());
		assertEquals(home.getString(R.string.tt_achievement_home_tutorial_title), TestHost.findAll(shown.get(0), TextView.class).get(0).getText().toString());
		TestHost.idle(5000);
		assertTrue(TestHost.findAll(home.mainView, AchievementView.class).isEmpty());
	}

	@Test
	public void skipEndsTheHomeTutorialForGood() {
		MainActivity home = TestHost.startApp();
		TestHost.idle(2000);
		touch(tutorial(home).get(0));
		touch(home.findViewById(home.creditsBtnID)); // ignored under the tutorial
		assertEquals(null, started());
		// The skip control acts on the press alone, so no release is sent.
		touch(tutorial(home).get(0).getSkipView(), MotionEvent.ACTION_DOWN);
		assertTrue(tutorial(home).isEmpty());
		// Skipping ends the tutorial without counting it as completed, yet the next start shows no
		// tutorial, as the last line checks.
		assertFalse(App.getUserData().getAchievementData().hasCompletedHomeScreenTutorial());
		touch(home.findViewById(home.creditsBtnID));
		assertEquals(BuyCreditsActivity.class.getName(), started());

		assertTrue(tutorial(TestHost.startApp()).isEmpty());
	}

	@Test
	public void backClosesTheBoxTheDialogTheDrawerTheTutorialThenTheApp() {
		MainActivity home = TestHost.startApp();
		NotificationBoxTest.headerButton(home).performClick();
		home.findViewById(111).performClick();
		ArrayList<SideBarButton> buttons = TestHost.findAll(home.getWindow().getDecorView(), SideBarButton.class);
		buttons.get(buttons.size() - 1).performClick();
		// The header button, view 111 and the last side bar button leave the message box, a dialog
		// and the drawer open at the same time.
		assertTrue(App.NotificationCenter().MessageBoxOpen() && home.isDialogOpen() && home.isDrawerOpen());

		// Each back closes only the topmost layer: the box, the dialog, the drawer, then the
		// tutorial. Only the fifth back finishes the activity and raises App.isAppClosing.
		home.onBackPressed();
		assertFalse(App.NotificationCenter().MessageBoxOpen());
		assertTrue(home.isDialogOpen());
		home.onBackPressed();
		assertFalse(home.isDialogOpen());
		assertTrue(home.isDrawerOpen());
		home.onBackPressed();
		assertFalse(home.isDrawerOpen());
		assertFalse(tutorial(home).isEmpty());
		home.onBackPressed();
		assertTrue(tutorial(home).isEmpty());
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(App.isAppClosing);
		assertTrue(home.isFinishing());
	}
}
