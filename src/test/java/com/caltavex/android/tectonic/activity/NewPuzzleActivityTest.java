/*
 * Exercises the store screen NewPuzzleActivity against the local shop server: its two tabs of
 * level tiles, free and paid purchases, the reminder dialogs for puzzles in progress and for the
 * weekly puzzle, and the first-visit reminder and tutorial. start launches the app with the
 * reminder and tutorial turned off, and settle waits out the home screen's own server calls. open
 * then launches a new store screen each time, so a test reopens it to see changed tiles. The
 * helpers read a tile's price text and level number, find dialogs in screen.dialogs and click
 * buttons by their label.
 */
package com.caltavex.android.tectonic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.client.HDDClient;
import com.caltavex.android.apps.general.Config;
import com.caltavex.android.apps.general.Settings;
import com.caltavex.android.apps.model.PuzzleHeader;
import com.caltavex.android.apps.model.PuzzleStatics;
import com.caltavex.android.apps.view.PurchaseToast;
import com.caltavex.android.apps.view.dialog.BuyConfirmDialog;
import com.caltavex.android.apps.view.dialog.ErrorWeeklyPuzzleDialog;
import com.caltavex.android.apps.view.dialog.PurchaseDeniedDialog;
import com.caltavex.android.apps.view.dialog.RemindCreditsDialog;
import com.caltavex.android.apps.view.dialog.RemindPuzzleDialog;
import com.caltavex.android.apps.view.dialog.RemindWeeklyPuzzleDialog;
import com.caltavex.android.tectonic.R;
import com.caltavex.android.tectonic.TestHost;
import com.caltavex.android.tectonic.general.TectonicSettings;
import com.caltavex.android.tectonic.view.CreditFooterView;
import com.caltavex.android.tectonic.view.newpuzzle.NewPuzzlePuzzleButton;
import com.caltavex.android.tectonic.view.newpuzzle.NewPuzzleTab;
import com.caltavex.android.tectonic.view.tutorial.NewPuzzleTutorialView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;

import server.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class NewPuzzleActivityTest {
	private ShopServer server;

	@Before
	public void setUp() {
		server = TestHost.startServer();
		// The static flags are cleared so that none left set by an earlier test carries over.
		PuzzleStatics.isBuying = false;
		PuzzleStatics.isButtonPressed = false;
	}

	@After
	public void tearDown() {
		// The weekly test stops the server itself and nulls the field.
		if (server != null)
			server.stop();
	}

	@Test
	public void showsBothTabsWithATilePerStoreItemAndTheCreditsAndKeepsTheChosenTab() {
		start();
		NewPuzzleActivity screen = open();
		ArrayList<NewPuzzleTab> tabs = TestHost.findAll(screen.mainView, NewPuzzleTab.class);
		// The small tab shows first.
		assertEquals(View.VISIBLE, tabs.get(0).getVisibility());
		assertEquals(View.INVISIBLE, tabs.get(1).getVisibility());
		int tiles = 0;
		for (int tab = 0; tab < 2; tab++) {
			for (NewPuzzlePuzzleButton tile : TestHost.findAll(tabs.get(tab), NewPuzzlePuzzleButton.class)) {
				tiles++;
				int level = level(tile);
				// Levels 1 to 3 read "2 left". From level 4 on, the price is 10 on the small tab
				// or 20 on the large, plus 5 for each level above 1, so level 4 costs 25 or 35
				// credits.
				if (value(tile).startsWith("Week"))
					assertEquals("Week " + App.getUserData().getNewestWeeklyPuzzle().getIssueNumber(), value(tile));
				else
					assertEquals(level <= 3 ? "2 left" : (tab == 0 ? 10 : 20) + 5 * (level - 1) + " credits", value(tile));
			}
		}
		// There are 18 tiles over both tabs, exactly one of them the weekly puzzle, and the footer
		// shows the 100 starting credits.
		assertEquals(18, tiles);
		assertEquals(1, TestHost.findAll(screen.mainView, NewPuzzlePuzzleButton.class).stream().filter(t -> value(t).startsWith("Week")).count());
		assertTrue(texts(TestHost.findAll(screen.mainView, CreditFooterView.class).get(0)).contains("100"));

		// The small tab's one clickable view is the header of the large tab.
		for (View header : TestHost.findAll(tabs.get(0), View.class))
			if (header.hasOnClickListeners())
				header.performClick();
		assertEquals(View.VISIBLE, tabs.get(1).getVisibility());
		assertEquals(View.INVISIBLE, tabs.get(0).getVisibility());

		// A new process starts with the defaults and reads the choice back.
		TectonicSettings.selectedTabSmall = true;
		// With the flag just put back to true, the large tab can only show after this start() if
		// the choice was stored and is read again.
		start();
		tabs = TestHost.findAll(open().mainView, NewPuzzleTab.class);
		assertEquals(View.INVISIBLE, tabs.get(0).getVisibility());
		assertEquals(View.VISIBLE, tabs.get(1).getVisibility());
	}

	@Test
	public void aFreeTileOpensAFreePuzzleWithoutCreditsAndCountsDown() {
		start();
		NewPuzzleActivity screen = open();
		NewPuzzlePuzzleButton tile = tile(screen, " left");
		int level = level(tile);
		// A press that a scrolling parent takes over leaves its tile clear; the next press dims its own.
		NewPuzzlePuzzleButton paid = tile(screen, " credits");
		paid.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN));
		paid.dispatchTouchEvent(event(MotionEvent.ACTION_CANCEL));
		assertNull(TestHost.findAll(paid, ImageView.class).get(0).getColorFilter());
		tile.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN));
		assertNotNull(TestHost.findAll(tile, ImageView.class).get(0).getColorFilter());
		touch(tile);
		// A free tile costs no credits and opens the player at once, with no confirmation. The
		// bought puzzle has the tile's level on the small grid, and the reopened screen counts
		// down to "1 left".
		assertTrue(TestHost.follow(5000) instanceof PlayerActivity);
		PuzzleHeader puzzle = App.getUserData().getCurrentPuzzle(App.getCurrentItemId());
		assertEquals(String.valueOf(level), puzzle.getLevel());
		assertEquals("small", puzzle.getFamily());
		assertEquals(100, App.getUserData().getCredits());
		assertEquals("1 left", value(tileOfLevel(open(), level)));
	}

	@Test
	public void anAffordablePaidTileIsConfirmedChargedCelebratedAndOpened() {
		// Every sound reports 1000 ms so the media players can prepare, and each player's shadow
		// is kept for the check on the buy sound.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		final ArrayList<ShadowMediaPlayer> sounds = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
		start();
		NewPuzzleActivity screen = open();
		NewPuzzlePuzzleButton tile = tile(screen, " credits");
		int level = level(tile);
		// The small tab is showing, so its price rule applies: level 4 gives 25 credits and leaves
		// 75.
		int price = 10 + 5 * (level - 1);
		// From here animations follow the clock, so the coins can be seen while they fly.
		ShadowChoreographer.setPaused(true);
		touch(tile);
		// Back closes the question and buys nothing; the tiles take touches again.
		screen.onBackPressed();
		assertNull(dialog(screen, BuyConfirmDialog.class));
		assertEquals(100, App.getUserData().getCredits());
		touch(tile);
		// A second touch brings the question back, which proves the first back released the tiles.
		BuyConfirmDialog confirm = dialog(screen, BuyConfirmDialog.class);
		assertTrue(texts(confirm).contains(price + " credits"));
		click(confirm, "Yes");
		// Yes charges the credits locally at once; the coins, the buy sound and the toast naming
		// the level follow within 100 ms.
		assertEquals(100 - price, App.getUserData().getCredits());
		TestHost.idle(100);
		assertTrue(coins(screen) > 0);
		assertTrue(sounds.stream().anyMatch(s -> s.getSourceResId() == R.raw.buy_credits1 && s.getState() == ShadowMediaPlayer.State.STARTED));
		PurchaseToast toast = TestHost.findAll(screen.mainView, PurchaseToast.class).get(0);
		assertTrue(texts(toast).contains("Level " + level));

		// By the time the player opens, the coins are gone and the toast is detached. The server
		// records the purchase and the same balance later, so the test waits up to 5 s for it.
		assertTrue(TestHost.follow(6000) instanceof PlayerActivity);
		assertEquals(0, coins(screen));
		assertNull(toast.getParent());
		int bought = App.getCurrentItemId();
		assertEquals(String.valueOf(level), App.getUserData().getCurrentPuzzle(bought).getLevel());
		TestHost.idleUntil(() -> server.getBoughtPuzzles(TestHost.deviceKey()).contains(bought), 5000);
		assertEquals(100 - price, (int) server.getCredits(TestHost.deviceKey()));
	}

	@Test
	public void aPaidTileTheUserCantAffordIsDeniedAndSpendsNothing() {
		start();
		// The test waits until the server and the app both hold 40 credits and the stock has two
		// items of type 18, so the store opens on a known balance.
		App.GetItemFromStock(18, "9", "");
		TestHost.idleUntil(() -> server.getCredits(TestHost.deviceKey()) == 40 && App.getUserData().getCredits() == 40
				&& App.getStock().getStockCountForItemType(18) == 2, 5000);
		NewPuzzleActivity screen = open();
		ArrayList<NewPuzzlePuzzleButton> paid = tiles(screen, " credits");
		// The last paid tile on the visible tab is the dearest, and it costs more than 40.
		NewPuzzlePuzzleButton dearest = paid.get(paid.size() - 1);
		assertTrue(Integer.parseInt(value(dearest).split(" ")[0]) > 40);
		touch(dearest);
		// A price above the balance goes straight to the denied dialog without asking and clears
		// isBuying. The counts stay at one puzzle and one server purchase, and the balance stays
		// at 40 on both sides.
		assertNull(dialog(screen, BuyConfirmDialog.class));
		assertNotNull(dialog(screen, PurchaseDeniedDialog.class));
		assertFalse(PuzzleStatics.isBuying);
		assertEquals(40, App.getUserData().getCredits());
		assertEquals(1, App.getUserData().getCurrentPuzzlesSize());
		TestHost.idle(500);
		assertEquals(1, server.getBoughtPuzzles(TestHost.deviceKey()).size());
		assertEquals(40, (int) server.getCredits(TestHost.deviceKey()));
	}

	@Test
	public void aLevelInProgressAsksToContinueItOrBuyANewOne() {
		start();
		NewPuzzlePuzzleButton tile = tile(open(), " left");
		int level = level(tile);
		touch(tile);
		TestHost.follow(5000);
		// The first free puzzle of this level is now in progress, so touching the same level again
		// asks what to do.
		int first = App.getCurrentItemId();

		NewPuzzleActivity screen = open();
		touch(tileOfLevel(screen, level));
		click(dialog(screen, RemindPuzzleDialog.class), "Continue");
		assertTrue(TestHost.follow(5000) instanceof PlayerActivity);
		assertEquals(first, App.getCurrentItemId());

		screen = open();
		touch(tileOfLevel(screen, level));
		// Buying a new one adds a second puzzle of the same level instead of replacing the first.
		click(dialog(screen, RemindPuzzleDialog.class), "Buy a new one");
		assertTrue(TestHost.follow(5000) instanceof PlayerActivity);
		assertNotEquals(first, App.getCurrentItemId());
		assertEquals(String.valueOf(level), App.getUserData().getCurrentPuzzle(App.getCurrentItemId()).getLevel());
		assertEquals(2, App.getUserData().getCurrentPuzzlesSize());
	}

	@Test
	public void theWeeklyTileStartsTheWeeklyPuzzleFreeAsksWhileOneIsInProgressAndReportsAFailedLoad() {
		start();
		PuzzleHeader weekly = App.getUserData().getNewestWeeklyPuzzle();
		// Before the weekly puzzle is opened, one user message carries the weekly title; opening
		// the puzzle, free of credits, removes that message.
		assertEquals(1, weeklyMessages());
		touch(tile(open(), "Week"));
		assertTrue(TestHost.follow(5000) instanceof PlayerActivity);
		assertEquals(weekly.getPuzzleId(), App.getCurrentItemId());
		assertTrue(App.getUserData().getCurrentPuzzle(weekly.getPuzzleId()).isWeekly());
		assertEquals(100, App.getUserData().getCredits());
		assertEquals(0, weeklyMessages());

		NewPuzzleActivity screen = open();
		touch(tile(screen, "Week"));
		// Cancel must clear isBuying so that the same tile can be touched again.
		click(dialog(screen, RemindWeeklyPuzzleDialog.class), "Cancel");
		assertFalse(PuzzleStatics.isBuying);
		touch(tile(screen, "Week"));
		click(dialog(screen, RemindWeeklyPuzzleDialog.class), "Continue");
		assertTrue(TestHost.follow(5000) instanceof PlayerActivity);
		assertEquals(weekly.getPuzzleId(), App.getCurrentItemId());

		// Without a server, the reload of the weekly puzzle fails; once the failure flag is up, a
		// newly opened store shows the error dialog. Nulling the field keeps tearDown from
		// stopping the server a second time.
		server.stop();
		server = null;
		App.GetWeeklyPuzzle();
		TestHost.idleUntil(App::hasWeeklyPuzzleFailedLoading, 5000);
		assertNotNull(dialog(open(), ErrorWeeklyPuzzleDialog.class));
	}

	@Test
	public void theLowCreditReminderAndTheTutorialShowOnlyOnTheFirstVisit() {
		// Unlike start(), this keeps the reminder and the tutorial on, and 100 credits lie inside
		// the reminder's range.
		TestHost.startApp();
		settle();
		NewPuzzleActivity first = open();
		assertNotNull(dialog(first, RemindCreditsDialog.class));
		TestHost.idleUntil(() -> !TestHost.findAll(first.mainView, NewPuzzleTutorialView.class).isEmpty(), 3000);
		NewPuzzleTutorialView tutorial = TestHost.findAll(first.mainView, NewPuzzleTutorialView.class).get(0);
		TestHost.idle(2000);
		// Up to ten releases, 500 ms apart, step through the tutorial until it leaves the screen.
		for (int step = 0; step < 10 && tutorial.getParent() != null; step++) {
			tutorial.dispatchTouchEvent(event(MotionEvent.ACTION_UP));
			TestHost.idle(500);
		}
		assertNull(tutorial.getParent());
		// The tutorial flag must be stored in shared preferences and is read back through
		// HDDClient, with true as the default when it is missing.
		assertFalse(new HDDClient(App.context()).getSharedPreferences().getBoolean("shownewpuzzletutorial", true));

		NewPuzzleActivity screen = open();
		TestHost.idle(2000);
		assertNull(dialog(screen, RemindCreditsDialog.class));
		assertTrue(TestHost.findAll(screen.mainView, NewPuzzleTutorialView.class).isEmpty());

		// Outside 1..120 credits no reminder shows.
		for (int credits : new int[] { 0, 121 }) {
			// The warning is turned back on each time, so only the credit count keeps the reminder
			// away.
			Settings.setShowLowCreditsWarning(true);
			App.getUserData().setCredits(credits);
			assertNull(dialog(open(), RemindCreditsDialog.class));
		}
	}

	/** Starts the app; the first-visit reminder and tutorial are left to their own test. */
	private void start() {
		TestHost.startApp();
		// The flags are set after startApp, so the settings it loads don't turn the tutorial and
		// the reminder back on.
		TectonicSettings.showNewPuzzleTutorial = false;
		Settings.setShowLowCreditsWarning(false);
		settle();
	}

	/**
	 * The home screen refreshes the credits and the stock; the answer to a call made now comes
	 * after that refresh's answers, so none of them overwrites what the test does next.
	 */
	private static void settle() {
		// The wait ends when the achievements object is replaced, judged by reference, or after 5
		// s.
		final Object before = App.getAchievements();
		App.loadAchievements();
		TestHost.idleUntil(() -> App.getAchievements() != before, 5000);
	}

	private static NewPuzzleActivity open() {
		return TestHost.launch(NewPuzzleActivity.class);
	}

	private static long weeklyMessages() {
		// Counts the user messages whose title is the weekly puzzle message title.
		return App.getUserData().getUserMessages().stream().filter(m -> Config.weeklyPuzzleMessageTitle.equals(m.title)).count();
	}

	private static String texts(View root) {
		StringBuilder text = new StringBuilder();
		for (TextView view : TestHost.findAll(root, TextView.class))
			text.append(view.getText()).append('\n');
		return text.toString();
	}

	private static String value(NewPuzzlePuzzleButton tile) {
		// The first text of a tile is its value, such as "2 left", "25 credits" or "Week" with a
		// number; the second text is its level.
		return TestHost.findAll(tile, TextView.class).get(0).getText().toString();
	}

	private static int level(NewPuzzlePuzzleButton tile) {
		// A level text that isn't a number throws NumberFormatException here.
		return Integer.parseInt(TestHost.findAll(tile, TextView.class).get(1).getText().toString());
	}

	/** The tiles on the visible tab whose value text has the given part, in their order. */
	private static ArrayList<NewPuzzlePuzzleButton> tiles(NewPuzzleActivity screen, String part) {
		ArrayList<NewPuzzlePuzzleButton> tiles = new ArrayList<NewPuzzlePuzzleButton>();
		for (NewPuzzleTab tab : TestHost.findAll(screen.mainView, NewPuzzleTab.class))
			if (tab.getVisibility() == View.VISIBLE)
				for (NewPuzzlePuzzleButton tile : TestHost.findAll(tab, NewPuzzlePuzzleButton.class))
					if (value(tile).contains(part))
						tiles.add(tile);
		return tiles;
	}

	private static NewPuzzlePuzzleButton tile(NewPuzzleActivity screen, String part) {
		// Throws when no tile on the visible tab matches.
		return tiles(screen, part).get(0);
	}

	private static NewPuzzlePuzzleButton tileOfLevel(NewPuzzleActivity screen, int level) {
		// An empty part matches every tile; the weekly tile is passed over because it also shows a
		// level.
		for (NewPuzzlePuzzleButton tile : tiles(screen, ""))
			if (level(tile) == level && !value(tile).startsWith("Week"))
				return tile;
		throw new AssertionError("no tile of level " + level);
	}

	private static MotionEvent event(int action) {
		long now = SystemClock.uptimeMillis();
		// (1, 1) is in the view's own coordinates, just inside its top-left corner, and both times
		// are now.
		return MotionEvent.obtain(now, now, action, 1, 1, 0);
	}

	private static void touch(View view) {
		view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN));
		view.dispatchTouchEvent(event(MotionEvent.ACTION_UP));
		// Idling for 0 ms lets the work posted by the touch run before the test goes on.
		TestHost.idle(0);
	}

	private static <T> T dialog(NewPuzzleActivity screen, Class<T> type) {
		for (Object dialog : screen.dialogs)
			if (type.isInstance(dialog))
				return type.cast(dialog);
		// Returning null lets the tests assert that a dialog is absent.
		return null;
	}

	private static void click(View dialog, String label) {
		for (Button button : TestHost.findAll(dialog, Button.class))
			if (button.getText().toString().equals(label)) {
				button.performClick();
				TestHost.idle(0);
				return;
			}
		// Reached only when no button carries exactly that label.
		throw new AssertionError("no button " + label);
	}

	/** The coins of the purchase animation: plain views on the screen. */
	private static int coins(NewPuzzleActivity screen) {
		int coins = 0;
		// Only views whose class is exactly View count, so tiles, texts and images, all of them
		// subclasses, are left out.
		for (int i = 0; i < screen.mainView.getChildCount(); i++)
			if (screen.mainView.getChildAt(i).getClass() == View.class)
				coins++;
		return coins;
	}
}
