/*
 * Robolectric tests for PuzzleCompletedActivity. solve marks a free puzzle finished and builds the
 * same extras the player sends, and open launches the screen and waits for its sumo animation. The
 * tests check shown texts, images and vibration, and check which activity each button starts.
 * Sharing must either produce intents or show a no-connection dialog. The rating prompt is
 * followed through Settings.ratingState. Solved puzzles add up within a test, so the order of
 * solve calls decides which completion is "the third" or "the sixth".
 */
package com.caltavex.android.tectonic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.general.Settings;
import com.caltavex.android.apps.model.Puzzle;
import com.caltavex.android.apps.view.dialog.BaseDialog;
import com.caltavex.android.apps.view.dialog.ContactUsDialog;
import com.caltavex.android.apps.view.dialog.ErrorInternetDialog;
import com.caltavex.android.apps.view.dialog.OpinionDialog;
import com.caltavex.android.apps.view.dialog.RateUsDialog;
import com.caltavex.android.tectonic.R;
import com.caltavex.android.tectonic.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import server.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class PuzzleCompletedActivityTest {
	/** Ordinals of PuzzleCompletedActivity.RatingState. */
	private static final int NONE = 0, START = 1, CONTACT = 2, LIKE = 3;

	private ShopServer server;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		server = TestHost.startServer();
		TestHost.startApp();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Solves a free puzzle of the item type and gives the intent PlayerActivity.puzzleCompleted builds. */
	private Intent solve(int itemTypeId, long time, int hints) {
		// In these tests item types 10 and 11 give large grids and types 1 to 3 small ones, as the
		// grid icon and the statistics extra show.
		int id = App.GetItemFromFreeStock(itemTypeId, "", "");
		Puzzle puzzle = new Puzzle();
		puzzle.setId(id);
		// The level is read before saveProgress, because a finished puzzle is no longer a current
		// one.
		puzzle.level = App.getUserData().getCurrentPuzzle(id).getLevel();
		puzzle.setTimePlayed(time);
		puzzle.setHintsUsedCount(hints);
		// After this call, getFinishedPuzzle(id) returns the record that supplies the family
		// below.
		App.saveProgress(puzzle, 100, true);
		Intent intent = new Intent(app, PuzzleCompletedActivity.class);
		intent.putExtra("timervalue", time);
		intent.putExtra("difficulty", puzzle.level);
		intent.putExtra("hintsused", puzzle.getHintsUsedCount());
		intent.putExtra("largegrid", App.getUserData().getFinishedPuzzle(id).getFamily());
		return intent;
	}

	private Intent solve(int itemTypeId) {
		// 125000 ms is shown as "2:05".
		return solve(itemTypeId, 125000, 0);
	}

	/** Starts the screen and waits until it is built, sumo included. */
	private PuzzleCompletedActivity open(Intent intent) {
		final PuzzleCompletedActivity screen = TestHost.launch(intent);
		// Waits up to 5000 ms for sumoAnim, which is set once the screen is built.
		TestHost.idleUntil(() -> screen.sumoAnim != null, 5000);
		return screen;
	}

	private static ImageView image(PuzzleCompletedActivity screen, int drawableId) {
		// Returns the first image whose drawable was created from the given resource, or null.
		for (ImageView view : TestHost.findAll(screen.mainView, ImageView.class))
			if (view.getDrawable() != null && shadowOf(view.getDrawable()).getCreatedFromResId() == drawableId)
				return view;
		return null;
	}

	private static void touch(View view) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	private static ArrayList<String> texts(View root) {
		ArrayList<String> texts = new ArrayList<String>();
		for (TextView view : TestHost.findAll(root, TextView.class))
			texts.add(view.getText().toString());
		return texts;
	}

	private static BaseDialog dialog(PuzzleCompletedActivity screen) {
		ArrayList<BaseDialog> dialogs = TestHost.findAll(screen.mainView, BaseDialog.class);
		// The dialog found last in the view tree is the newest one; the method returns null when
		// there is none.
		return dialogs.isEmpty() ? null : dialogs.get(dialogs.size() - 1);
	}

	private static void click(BaseDialog dialog, int labelId) {
		// Clicks only the first button whose text matches the label and fails the test if no
		// button does.
		for (Button button : TestHost.findAll(dialog, Button.class))
			if (button.getText().toString().equals(dialog.getContext().getString(labelId))) {
				button.performClick();
				return;
			}
		throw new AssertionError("no button " + labelId);
	}

	private NetworkInfo network;

	private void setOnline(boolean online) {
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The real network info is kept from the first call, so going online again restores it.
		if (network == null)
			network = manager.getActiveNetworkInfo();
		// A null active network reads as offline.
		shadowOf(manager).setActiveNetworkInfo(online ? network : null);
	}

	@Test
	public void theScreenShowsLevelTimeHintsAndGridWithSumoAndVibration() {
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		Settings.setSoundEnabled(false);
		// 3725000 ms is 1 h 2 min 5 s, shown as "1:02:05". With sound off, the screen does not
		// vibrate.
		PuzzleCompletedActivity large = open(solve(10, 3725000, 0));
		assertTrue(texts(large.mainView).toString(), texts(large.mainView).contains("1:02:05"));
		assertTrue(image(large, R.drawable.grid_large_icon_blue) != null);
		assertFalse(shadowOf(vibrator).isVibrating());
		large.finish();

		Settings.setSoundEnabled(true);
		PuzzleCompletedActivity small = open(solve(2, 125000, 3));
		ArrayList<String> texts = texts(small.mainView);
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("2", "2:05", "3")));
		assertTrue(image(small, R.drawable.gameover_star_level) != null);
		assertTrue(image(small, R.drawable.grid_small_icon_blue) != null);
		assertNull(image(small, R.drawable.grid_large_icon_blue));
		assertTrue(small.sumoAnim.isRunning());
		assertTrue(shadowOf(vibrator).isVibrating());
		// With sound on, the vibration pattern has 20 entries and starts at 850.
		assertEquals(850, shadowOf(vibrator).getPattern()[0]);
		assertEquals(20, shadowOf(vibrator).getPattern().length);
	}

	@Test
	public void homeStatisticsAndNewPuzzleOpenTheirScreens() {
		Intent solved = solve(11, 60000, 0);

		touch(image(open(solved), R.drawable.button_home));
		// Home and new-puzzle start their activity only after a delay, hence the 400 ms idle.
		TestHost.idle(400);
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		PuzzleCompletedActivity screen = open(solved);
		touch(image(screen, R.drawable.button_statistics));
		Intent statistics = shadowOf(app).getNextStartedActivity();
		assertEquals(MyPuzzlesActivity.class.getName(), statistics.getComponent().getClassName());
		assertEquals("statistics", statistics.getStringExtra("opentab"));
		assertTrue(statistics.getBooleanExtra("largegrid", false));
		assertEquals("2", statistics.getStringExtra("level"));
		// Statistics opens its tab with the grid size and level and finishes this screen at once.
		assertTrue(screen.isFinishing());

		touch(image(open(solved), R.drawable.button_new_puzzle));
		TestHost.idle(400);
		assertEquals(NewPuzzleActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void facebookAndTwitterShareTheResultOrSayThereIsNoConnection() {
		// 754000 ms is "12:34".
		Intent solved = solve(3, 754000, 0);
		PuzzleCompletedActivity screen = open(solved);
		setOnline(false);
		touch(image(screen, R.drawable.button_facebook));
		assertTrue(dialog(screen) instanceof ErrorInternetDialog);
		dialog(screen).close();
		touch(image(screen, R.drawable.button_twitter));
		assertTrue(dialog(screen) instanceof ErrorInternetDialog);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(screen.isFinishing());
		// When offline, sharing starts no activity and records no achievement.
		assertFalse(App.getUserData().getAchievementData().hasSharedResult());

		setOnline(true);
		touch(image(open(solved), R.drawable.button_facebook));
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).startsWith("I solved a level 3 Tectonic puzzle in 12:34!"));
		// Sharing through the chooser does not set the shared-result achievement; the Twitter link
		// does.
		assertFalse(App.getUserData().getAchievementData().hasSharedResult());

		touch(image(open(solved), R.drawable.button_twitter));
		Intent tweet = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, tweet.getAction());
		// The tweet text is passed as the "text" query parameter of a VIEW intent.
		assertEquals("I solved a level 3 #Tectonic puzzle in 12:34!", tweet.getData().getQueryParameter("text"));
		assertTrue(App.getUserData().getAchievementData().hasSharedResult());
	}

	@Test
	public void everyThirdPuzzleAsksOnceOpinionFirstThenRateUs() {
		// The first solve is never shown but still counts toward the three that trigger the
		// question.
		solve(1);
		PuzzleCompletedActivity second = open(solve(2));
		TestHost.idle(1100);
		assertNull(dialog(second));

		PuzzleCompletedActivity third = open(solve(3));
		TestHost.idle(1100);
		assertTrue(dialog(third) instanceof OpinionDialog);
		assertEquals(START, Settings.ratingState);
		// "Dislike" moves the state from START to CONTACT and opens the contact dialog.
		click(dialog(third), R.string.opinion_dislike);
		assertTrue(dialog(third) instanceof ContactUsDialog);
		assertEquals(CONTACT, Settings.ratingState);

		// The next puzzle clears "contact", so the sixth asks again, now for a rating.
		PuzzleCompletedActivity fourth = open(solve(10));
		TestHost.idle(1100);
		assertNull(dialog(fourth));
		assertEquals(NONE, Settings.ratingState);
		// The fifth solve is counted without being shown.
		solve(11);
		PuzzleCompletedActivity sixth = open(solve(12));
		TestHost.idle(1100);
		assertTrue(dialog(sixth) instanceof RateUsDialog);
		click(dialog(sixth), R.string.rate_now);
		assertEquals(LIKE, Settings.ratingState);
		assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
	}

	@Test
	public void aLikeLeadsToRatingWhileACrashOrNoConnectionAsksNothing() throws Exception {
		solve(1);
		solve(2);
		Intent third = solve(3);

		setOnline(false);
		// Offline, even the third completion asks nothing.
		PuzzleCompletedActivity screen = open(third);
		TestHost.idle(1100);
		assertNull(dialog(screen));
		setOnline(true);

		// An uncaught exception on another thread is recorded. The flag is cleared before
		// loadSettings, so the passing assertion shows that the value was loaded.
		Thread crash = new Thread(new Runnable() {
			public void run() {
				throw new IllegalStateException("a crash on purpose");
			}
		});
		crash.start();
		crash.join();
		Settings.hasCrashedBefore = false;
		Settings.loadSettings();
		assertTrue(Settings.hasCrashedBefore);
		screen = open(third);
		TestHost.idle(1100);
		assertNull(dialog(screen));
		assertEquals(NONE, Settings.ratingState);

		// With the crash flag cleared, the same third completion asks again. "Like" leads to
		// RateUsDialog, and "later" returns the state to NONE.
		Settings.hasCrashedBefore = false;
		screen = open(third);
		TestHost.idle(1100);
		click(dialog(screen), R.string.opinion_like);
		assertTrue(dialog(screen) instanceof RateUsDialog);
		assertEquals(LIKE, Settings.ratingState);
		click(dialog(screen), R.string.rate_later);
		assertEquals(NONE, Settings.ratingState);
		assertNull(dialog(screen));
	}
}
