/*
 * Checks the puzzle list, the statistics graph and the tutorial of MyPuzzlesActivity, with a shop
 * server and the home screen started before each test. finish saves a puzzle as finished with a
 * chosen play time, and the tests build both the list and the solve times the graph draws this
 * way. tap and text find shown text views and touch them through the root view at their window
 * position, so the view hierarchy itself decides which view gets the touch. Each test turns the
 * tutorial off before launching, unless the tutorial is what it checks.
 */
package com.caltavex.android.tectonic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.general.Helper;
import com.caltavex.android.apps.model.PuzzleHeader;
import com.caltavex.android.apps.view.mypuzzles.StatisticsGraph;
import com.caltavex.android.tectonic.R;
import com.caltavex.android.tectonic.TestHost;
import com.caltavex.android.tectonic.general.TectonicSettings;
import com.caltavex.android.tectonic.model.tectonic.Tectonic;
import com.caltavex.android.tectonic.model.tectonic.TectonicCell;
import com.caltavex.android.tectonic.view.mypuzzles.TectonicMyPuzzleItem;
import com.caltavex.android.tectonic.view.tutorial.MyPuzzleTutorialView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import server.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class MyPuzzlesActivityTest {
	private ShopServer server;
	private MainActivity home;

	@Before
	public void setUp() {
		server = TestHost.startServer();
		home = TestHost.startApp();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void listsThePuzzlesAndOpensTheSelectedOneWhereItWasLeft() throws Exception {
		// Four puzzles are made: this one stays in play, the next stays untouched, and the last
		// two are finished in 65 s and 130 s, a second of clock apart.
		int left = App.GetItemFromFreeStock(1, "", "");
		TestHost.idle(1000);
		App.GetItemFromFreeStock(10, "", "");
		TestHost.idle(1000);
		finish(App.GetItemFromFreeStock(2, "", ""), 65000);
		TestHost.idle(1000);
		int archived = App.GetItemFromFreeStock(3, "", "");
		finish(archived, 130000);
		// Nothing in the app archives a puzzle yet; an archived one is left out of the list.
		Field field = PuzzleHeader.class.getDeclaredField("archived");
		// setAccessible lets the test write the field whatever its access.
		field.setAccessible(true);
		field.set(App.getUserData().getFinishedPuzzle(archived), true);

		// Play one cell of the first puzzle and leave it: it becomes the last one played.
		App.setCurrentItemId(left);
		// setup runs the player through create, start and resume on the current item set just
		// before. Filling one open cell and tearing the player down must leave progress that the
		// list shows and that the player later resumes.
		ActivityController<PlayerActivity> played = Robolectric.buildActivity(PlayerActivity.class).setup();
		TestHost.idle(500);
		TectonicCell cell = firstOpenCell(played.get().puzzlePlayerView.controller.getTectonic());
		cell.filledValue = cell.value;
		played.pause().stop().destroy();
		TestHost.idle(1000);

		TectonicSettings.showMyPuzzleTutorial = false;
		MyPuzzlesActivity screen = TestHost.launch(new Intent(home, MyPuzzlesActivity.class));
		ArrayList<TectonicMyPuzzleItem> items = TestHost.findAll(screen.mainView, TectonicMyPuzzleItem.class);
		// The last played enlarged on top, the other one in play, one of the two finished.
		assertEquals(3, items.size());
		PuzzleHeader header = App.getUserData().getCurrentPuzzle(left);
		String enlarged = texts(items.get(0));
		assertTrue(enlarged, header.getFillPercentage() > 0 && enlarged.contains(header.getFillPercentage() + "%"));
		assertTrue(enlarged, enlarged.contains(Helper.GetTimespanString(header.getTimePlayed())));
		assertTrue(enlarged, enlarged.contains(DateFormat.getDateInstance().format(new Date(header.getLastPlayed()))));
		assertTrue(items.get(0).getHeight() > items.get(1).getHeight());
		assertTrue(texts(items.get(2)).contains("1:05"));

		// Clicking the second item enlarges it, showing the untouched puzzle's 0%, and shrinks the
		// first so it loses its percentage. The first item then needs one click to enlarge and a
		// second to open.
		items.get(1).performClick();
		TestHost.idle(100);
		assertTrue(texts(items.get(1)).contains("0%"));
		assertFalse(texts(items.get(0)).contains("%"));
		items.get(0).performClick();
		items.get(0).performClick();
		// follow waits up to 5 s for the player that the list starts, which must open the first
		// puzzle with its filled cell restored.
		PlayerActivity player = TestHost.follow(5000);
		TestHost.idle(500);
		assertTrue(screen.isFinishing());
		assertEquals(left, App.getCurrentItemId());
		Tectonic resumed = player.puzzlePlayerView.controller.getTectonic();
		assertEquals(cell.value, resumed.grid.cellAt(cell.x, cell.y).filledValue);
	}

	@Test
	public void theStatisticsDrawTheSolveTimesOfTheChosenLevelAndRangeWithTheGlobalAverage() {
		// The two arrays are paired by index: eleven finished puzzles, each with the given type
		// and play time in seconds.
		int[] types = {1, 1, 10, 2, 2, 3, 3, 11, 11, 12, 12};
		long[] seconds = {60, 120, 30, 100, 100, 100, 100, 100, 100, 100, 100};
		for (int i = 0; i < types.length; i++)
			finish(App.GetItemFromFreeStock(types[i], "", ""), seconds[i] * 1000);
		App.GetGlobalAverages();
		// The averages arrive from the server later, so the test waits up to 10 s for the large,
		// level 1 average to rise above 0.
		TestHost.idleUntil(() -> App.getUserData().getStatisticsData().getGlobalAverage("large", "1") > 0, 10000);

		TectonicSettings.showMyPuzzleTutorial = false;
		MyPuzzlesActivity screen = TestHost.launch(new Intent(home, MyPuzzlesActivity.class));
		TestHost.idle(100);
		tap(text(screen.mainView, screen.getString(R.string.button_title_statistics), 0));
		StatisticsGraph graph = TestHost.findAll(screen.mainView, StatisticsGraph.class).get(0);
		assertTrue(graph.isShown());
		// All levels over the last 10, then the last 25: a bar each, the line and its label at the
		// players' average over those puzzles, (2 * 90 + 30 + 8 * 100) / 11 s.
		assertEquals(10 + 2, graph.getChildCount());
		tap(text(screen.mainView, "Last 25", 0));
		assertEquals(11 + 2, graph.getChildCount());
		// 1010 / 11 is about 91.8 s and shows as 1:31, so the seconds are cut rather than rounded.
		assertTrue(texts(graph), texts(graph).contains("1:31"));

		tap(text(screen.mainView, "*", 0));
		tap(text(screen.mainView, "1", 0));
		// Small level 1: 120 s reaches 80% of the height, 60 s 40%, the average of 90 s 60%.
		assertEquals(2 + 2, graph.getChildCount());
		// Heights are read as fractions of the graph's height. 120 s at 0.8 puts the top of the
		// scale at 150 s, so 60 s gives 0.4 and the 90 s line sits 0.4 of the height down from the
		// top.
		float height = graph.getLayoutParams().height;
		float first = graph.getChildAt(0).getLayoutParams().height / height;
		float second = graph.getChildAt(1).getLayoutParams().height / height;
		assertEquals(0.4f, Math.min(first, second), 0.01f);
		assertEquals(0.8f, Math.max(first, second), 0.01f);
		assertEquals(0.4f, graph.getChildAt(2).getY() / height, 0.01f);
		assertTrue(texts(graph).contains("1:30"));

		// Tapping the shown "1" and then the third shown "1" leaves only the 30 s puzzle: one bar
		// plus the line and its label.
		tap(text(screen.mainView, "1", 0));
		tap(text(screen.mainView, "1", 2));
		assertEquals(1 + 2, graph.getChildCount());
		assertTrue(texts(graph).contains("0:30"));
	}

	@Test
	public void theCompletedScreensStatisticsButtonOpensThatLevelAndGridSize() {
		// Three puzzles are finished in 45, 50 and 55 s; the completed screen gets the extras of a
		// 45 s level "2" solve on the large grid with no hints.
		finish(App.GetItemFromFreeStock(11, "", ""), 45000);
		finish(App.GetItemFromFreeStock(2, "", ""), 50000);
		finish(App.GetItemFromFreeStock(12, "", ""), 55000);
		TectonicSettings.showMyPuzzleTutorial = false;
		Intent solved = new Intent(home, PuzzleCompletedActivity.class);
		solved.putExtra("timervalue", 45000L);
		solved.putExtra("difficulty", "2");
		solved.putExtra("hintsused", 0);
		solved.putExtra("largegrid", "large");
		PuzzleCompletedActivity completed = TestHost.launch(solved);
		TestHost.idle(500);
		// The statistics button is the image created from button_statistics; it gets a down and an
		// up at its own centre.
		for (ImageView button : TestHost.findAll(completed.mainView, ImageView.class))
			if (button.getDrawable() != null && shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.button_statistics)
				touch(button, button.getWidth() / 2f, button.getHeight() / 2f);
		MyPuzzlesActivity screen = TestHost.follow(5000);
		TestHost.idle(100);
		StatisticsGraph graph = TestHost.findAll(screen.mainView, StatisticsGraph.class).get(0);
		assertTrue(graph.isShown());
		// The statistics screen opens already on the graph, with one child, and shows a "2" text,
		// since text() throws when none is shown.
		assertEquals(1, graph.getChildCount());
		assertEquals("2", text(screen.mainView, "2", 0).getText().toString());
	}

	@Test
	public void theTutorialShowsOnTheFirstVisitOnly() {
		MyPuzzlesActivity screen = TestHost.launch(new Intent(home, MyPuzzlesActivity.class));
		TestHost.idle(500);
		MyPuzzleTutorialView tutorial = TestHost.findAll(screen.mainView, MyPuzzleTutorialView.class).get(0);
		// Touching the tutorial near its corner moves it on to the step about the list.
		touch(tutorial, 10, 10);
		assertEquals(screen.getString(R.string.tt_tutorial_mypuzzles_list), tutorial.getContentView().getText().toString());
		// Back skips the tutorial before it leaves the screen.
		screen.onBackPressed();
		assertFalse(screen.isFinishing());
		assertTrue(TestHost.findAll(screen.mainView, MyPuzzleTutorialView.class).isEmpty());
		// Reloading the settings proves the flag was stored, not only changed in memory.
		TectonicSettings.loadSettings();
		assertFalse(TectonicSettings.showMyPuzzleTutorial);
		screen.onBackPressed();
		assertTrue(screen.isFinishing());

		MyPuzzlesActivity again = TestHost.launch(new Intent(home, MyPuzzlesActivity.class));
		TestHost.idle(500);
		assertTrue(TestHost.findAll(again.mainView, MyPuzzleTutorialView.class).isEmpty());
	}

	/** The n-th shown text view with that text. */
	private static TextView text(View root, String text, int n) {
		// n counts down over the matches and is tested before it drops, so 0 gives the first match
		// and 2 the third; fewer matches end in an AssertionError.
		for (TextView view : TestHost.findAll(root, TextView.class))
			if (view.isShown() && view.getText().toString().equals(text) && n-- == 0)
				return view;
		throw new AssertionError("no " + text);
	}

	/** Touches the window at the centre of the view, as a finger would. */
	private static void tap(View view) {
		// getLocationInWindow gives the view's top-left corner in window pixels; adding half the
		// size aims at its centre.
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		touch(view.getRootView(), x, y);
	}

	private static void touch(View view, float x, float y) {
		// Down and up share one time stamp; the 100 ms idle lets work posted by the touch run
		// before the next step.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		TestHost.idle(100);
	}

	private static void finish(int puzzleId, long timePlayed) {
		// A new Tectonic carrying only the id and the play time is saved; the later list and graph
		// checks rely on it counting as finished with that time.
		Tectonic puzzle = new Tectonic();
		puzzle.setId(puzzleId);
		puzzle.setTimePlayed(timePlayed);
		App.saveProgress(puzzle, 100, true);
	}

	private static TectonicCell firstOpenCell(Tectonic tectonic) {
		// Scans row by row, left to right, for the first cell that isn't fixed; the row loop has
		// no bound, so the grid must hold an open cell.
		for (int y = 0; ; y++)
			for (int x = 0; x < tectonic.grid.width; x++)
				if (!tectonic.grid.cellAt(x, y).isFixed)
					return tectonic.grid.cellAt(x, y);
	}

	private static String texts(View root) {
		StringBuilder all = new StringBuilder();
		for (TextView text : TestHost.findAll(root, TextView.class))
			all.append(text.getText()).append('|');
		return all.toString();
	}
}
