/*
 * Robolectric tests that drive PlayerActivity on a free 5x5 puzzle. Each test first calls open,
 * which takes an item from free stock and launches the activity. Launching records the puzzle
 * panel twice through Recorder, a Canvas that logs draw calls instead of reading pixels. The
 * helpers then find cells, keys and footer quarters in those logs and dispatch touches at their
 * centres, so every tap depends on the order in which the controller draws. Assertions read the
 * model (filled values, notes, selection, hint counts), the dialogs, saved user data or the next
 * started activity. A shop server runs around every test.
 */
package com.caltavex.android.tectonic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.model.PuzzleHeader;
import com.caltavex.android.apps.view.PuzzlePanel;
import com.caltavex.android.apps.view.dialog.ConfirmResetDialog;
import com.caltavex.android.apps.view.dialog.HintDialog;
import com.caltavex.android.apps.view.dialog.IncorrectValuesDialog;
import com.caltavex.android.tectonic.R;
import com.caltavex.android.tectonic.TestHost;
import com.caltavex.android.tectonic.controller.TectonicController;
import com.caltavex.android.tectonic.general.TectonicSettings;
import com.caltavex.android.tectonic.model.tectonic.Tectonic;
import com.caltavex.android.tectonic.model.tectonic.TectonicCell;
import com.caltavex.android.tectonic.view.AchievementView;
import com.caltavex.android.tectonic.view.tutorial.PlayerTutorialView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.ShopServer;

/** A small free puzzle in the player, touched where TectonicController draws its cells, keys and footer. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
	/**
	 * Started before and stopped after every test, so each test gets its own server.
	 */
	private ShopServer server;
	private ActivityController<PlayerActivity> screen;
	/**
	 * Set by launch and replaced on every relaunch, together with screen, opening and drawn.
	 */
	private PlayerActivity player;
	/**
	 * The free-stock item opened by open. App's current item keeps pointing at it, so a relaunch
	 * continues the same puzzle.
	 */
	private int id;
	/**
	 * opening is recorded as soon as the controller exists and drawn one second later. Tests
	 * record drawn again when they need the cells as they are now.
	 */
	private Recorder opening, drawn;

	@Before
	public void setUp() {
		server = TestHost.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Keeps each rect, text, line and bitmap drawn as {kind, RectF, text, colour, style, drawable id}. */
	static class Recorder extends Canvas {
		/**
		 * Field numbers for all(): 0 kind char, 1 bounds, 2 text, 3 colour int, 4 Paint.Style, 5
		 * drawable resource id (0 for non-bitmaps).
		 */
		final ArrayList<Object[]> ops = new ArrayList<Object[]>();

		Recorder(View view) {
			// The bitmap takes the view's size, so the view must already be laid out:
			// Bitmap.createBitmap rejects a zero width or height.
			super(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
			// All recording happens here, so each Recorder is a fixed snapshot of one draw pass.
			view.draw(this);
		}

		private void add(char kind, RectF rect, String text, Paint paint, int res) {
			ops.add(new Object[] {kind, rect, text, paint.getColor(), paint.getStyle(), res});
		}

		/**
		 * Copies the rect so that later changes to the caller's object cannot alter what was
		 * recorded.
		 */
		@Override public void drawRect(RectF r, Paint p) { add('r', new RectF(r), null, p, 0); }
		/**
		 * Text is stored as an empty rect at its draw origin; textsIn only tests whether that
		 * point lies inside a cell.
		 */
		@Override public void drawText(String t, float x, float y, Paint p) { add('t', new RectF(x, y, x, y), t, p, 0); }
		@Override public void drawLine(float x0, float y0, float x1, float y1, Paint p) { add('l', new RectF(x0, y0, x1, y1), null, p, 0); }
		/**
		 * Bitmaps keep no position, only the resource id the Robolectric shadow reports. Draw
		 * overloads that are not overridden here are not logged.
		 */
		@Override public void drawBitmap(Bitmap b, float x, float y, Paint p) { add('b', null, null, p, shadowOf(b).getCreatedFromResId()); }

		/**
		 * Returns the chosen field of every op of one kind, in draw order. For example, all('b',
		 * 5) lists the bitmap resource ids.
		 */
		ArrayList<Object> all(char kind, int field) {
			ArrayList<Object> found = new ArrayList<Object>();
			for (Object[] op : ops)
				if (op[0].equals(kind))
					found.add(op[field]);
			return found;
		}

		/** Index of each cell's grey outline, column by column. */
		ArrayList<Integer> cells() {
			// The indices point into ops. The op just before an outline is that cell's fill, which
			// the region-colour check reads at index - 1.
			ArrayList<Integer> found = new ArrayList<Integer>();
			for (int i = 0; i < ops.size(); i++)
				if (ops.get(i)[0].equals('r') && ops.get(i)[3].equals(Color.rgb(123, 123, 123)) && ops.get(i)[4] == Paint.Style.STROKE)
					found.add(i);
			return found;
		}

		ArrayList<String> textsIn(RectF rect) {
			ArrayList<String> found = new ArrayList<String>();
			for (Object[] op : ops)
				if (op[0].equals('t') && rect.contains(((RectF) op[1]).left, ((RectF) op[1]).top))
					found.add((String) op[2]);
			return found;
		}
	}

	private void open(boolean tutorial) {
		TestHost.startApp();
		// Item type 1 gives the small grid that the completed-screen intent later reports as
		// "small".
		id = App.GetItemFromFreeStock(1, "1", "");
		App.setCurrentItemId(id);
		// Set before launching, so the new activity decides from it whether to show the tutorial.
		TectonicSettings.showPlayerTutorial = tutorial;
		launch();
	}

	/** Starts the player on the current item as Android does, draws it, waits out the start-up animation (42 x 17 ms). */
	private void launch() {
		// setup() takes the activity through create, start, resume and visible.
		screen = Robolectric.buildActivity(PlayerActivity.class).setup();
		player = screen.get();
		// Polls for up to 5000 ms until both the view and its controller exist.
		TestHost.idleUntil(() -> player.puzzlePlayerView != null && player.puzzlePlayerView.controller != null, 5000);
		opening = new Recorder(panel());
		// Waits 1000 ms, which is longer than the 714 ms of the start-up animation.
		TestHost.idle(1000);
		drawn = new Recorder(panel());
	}

	private View panel() {
		return TestHost.findAll(player.puzzlePlayerView, PuzzlePanel.class).get(0);
	}

	private Tectonic puzzle() {
		return player.puzzlePlayerView.controller.getTectonic();
	}

	private TectonicCell cell(int x, int y) {
		return puzzle().grid.cellAt(x, y);
	}

	private ArrayList<TectonicCell> cells(boolean given) {
		ArrayList<TectonicCell> found = new ArrayList<TectonicCell>();
		// Runs x from 0 to 24 as column x / 5, row x % 5, giving the column-by-column order that
		// Recorder.cells uses. For example, x = 7 gives cell (1, 2).
		for (int x = 0; x < 25; x++)
			if (cell(x / 5, x % 5).isFixed == given)
				found.add(cell(x / 5, x % 5));
		return found;
	}

	private RectF rectOf(int x, int y) {
		// Assumes drawn holds all 25 outlines in column-major order, so cell (1, 2) is outline
		// 1*5+2 = 7.
		return (RectF) drawn.ops.get(drawn.cells().get(x * 5 + y))[1];
	}

	/** The key under a digit: the note row is drawn before the number row. */
	private RectF key(boolean note, String digit) {
		int seen = 0;
		RectF last = null;
		// Remembers the last rect drawn and counts every text equal to the digit. The first match
		// returns the note key and the second the number key, each as the rect drawn just before
		// its text.
		for (Object[] op : drawn.ops) {
			if (op[0].equals('r'))
				last = (RectF) op[1];
			else if (digit.equals(op[2]) && seen++ == (note ? 0 : 1))
				return last;
		}
		// Reached when the digit is drawn fewer times than the requested key needs.
		throw new AssertionError("no key " + digit);
	}

	private static void touch(View view, int action, float x, float y) {
		// The arguments are down time, event time, action, x, y and meta state. recycle hands the
		// event back to the pool after dispatch.
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private void tap(RectF r) {
		touch(panel(), MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
		touch(panel(), MotionEvent.ACTION_UP, r.centerX(), r.centerY());
		// Runs the tasks the touch posted, so the model is up to date before the caller asserts.
		TestHost.idle(0);
	}

	private void tap(TectonicCell cell) {
		tap(rectOf(cell.x, cell.y));
	}

	/** Touches a quarter of the footer drawn first: 0 undo, 1 reset, 2 hint, 3 erase. */
	private void footer(int button) {
		// ops[0] is the first rect drawn, the footer bar, cut into four equal quarters. For
		// example, a 400-wide bar and button 2 give x from 200 to 300, tapped at 250.
		RectF bar = (RectF) drawn.ops.get(0)[1];
		tap(new RectF(bar.width() * button / 4, bar.top, bar.width() * (button + 1) / 4, bar.bottom));
	}

	private void enter(TectonicCell cell, String digit) {
		tap(cell);
		tap(key(false, digit));
	}

	private static String wrong(TectonicCell cell) {
		// Drops the correct value and the current entry from "12345" and keeps the first digit
		// left. Value "1" with filled "3" leaves "245", so the result is "2". A null entry becomes
		// "-", which removes nothing, and at most two of the five digits are ever removed.
		return "12345".replace(cell.value, "").replace(cell.filledValue == null ? "-" : cell.filledValue, "").substring(0, 1);
	}

	private void choose(Class<?> dialog, int label) {
		// The newest dialog must be of the expected class. The test then clicks every button under
		// mainView whose text equals the label.
		assertTrue(dialog.isInstance(player.dialogs.get(player.dialogs.size() - 1)));
		for (Button button : TestHost.findAll(player.mainView, Button.class))
			if (button.getText().toString().equals(player.getString(label)))
				button.performClick();
		TestHost.idle(0);
	}

	private Intent completed() {
		// getNextStartedActivity takes the intent off Robolectric's queue, so a second call
		// returns a later start.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PuzzleCompletedActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void openingDrawsTheGridFromTheXmlAfterTheStartUpAnimation() {
		open(false);
		String xml = App.getPuzzleXml(id);
		// During the start-up animation not every outline is drawn yet.
		assertTrue(opening.cells().size() < 25);
		assertEquals(25, drawn.cells().size());
		// For each cell the XML gives x, y, a giveaway flag and its content. A giveaway of "1"
		// must show exactly that digit, and any other cell must show no text.
		Matcher cells = Pattern.compile("x=\"(\\d)\" y=\"(\\d)\" giveaway=\"(\\d)\" content=\"(\\d)\"").matcher(xml);
		while (cells.find()) {
			RectF rect = rectOf(Integer.parseInt(cells.group(1)), Integer.parseInt(cells.group(2)));
			assertEquals(cells.group(3).equals("1") ? Arrays.asList(cells.group(4)) : Arrays.asList(), drawn.textsIn(rect));
		}
		// Regions choose their colour by (colorid - 1) % 4. For example, colorid 6 gives index 1,
		// "#fbddb2".
		String[] palette = {"#d8edba", "#fbddb2", "#b3d4f7", "#edb2c0"};
		int[] regionOf = new int[25];
		// Regions are numbered from 1 in XML order; a regionOf entry left at 0 belongs to no
		// listed region.
		Matcher regions = Pattern.compile("colorid=\"(\\d)\"><cells>(.*?)</cells>").matcher(xml);
		for (int region = 1; regions.find(); region++) {
			Matcher members = Pattern.compile("x=\"(\\d)\" y=\"(\\d)\"").matcher(regions.group(2));
			while (members.find()) {
				int i = Integer.parseInt(members.group(1)) * 5 + Integer.parseInt(members.group(2));
				regionOf[i] = region;
				assertEquals(Color.parseColor(palette[(Integer.parseInt(regions.group(1)) - 1) % 4]), drawn.ops.get(drawn.cells().get(i) - 1)[3]);
			}
		}
		// Thick lines are compared by their rounded centre point, so their draw direction and
		// exact length do not matter.
		ArrayList<String> lines = new ArrayList<String>(); // the centres of the thick lines
		for (Object line : drawn.all('l', 1))
			lines.add(Math.round(((RectF) line).centerX()) + "," + Math.round(((RectF) line).centerY()));
		// Index i + 5 is the cell in the next column, because indices are x*5+y. The check i < 20
		// skips the last column and i % 5 < 4 skips the bottom row.
		for (int i = 0; i < 25; i++) { // a line between a cell and its right or lower neighbour when their regions differ
			RectF r = rectOf(i / 5, i % 5);
			if (i < 20)
				assertEquals(regionOf[i] != regionOf[i + 5], lines.contains(Math.round(r.right) + "," + Math.round(r.centerY())));
			if (i % 5 < 4)
				assertEquals(regionOf[i] != regionOf[i + 1], lines.contains(Math.round(r.centerX()) + "," + Math.round(r.bottom)));
		}
		// "12345".split("") yields the five single digits.
		for (String digit : "12345".split("")) // number row under the grid, then the note row, then the footer
			assertTrue(key(false, digit).top >= rectOf(0, 4).bottom && key(false, digit).bottom <= key(true, digit).top
					&& key(true, digit).bottom <= ((RectF) drawn.ops.get(0)[1]).top);
		// All five bitmaps in draw order: the four footer icons, then the notes button.
		assertEquals(Arrays.asList(R.drawable.icon_undo, R.drawable.icon_reset, R.drawable.icon_hint, R.drawable.icon_erase, R.drawable.button_notes),
				drawn.all('b', 5));
		assertTrue(xml.contains("difficulty=\"" + player.headerView.textView.getText() + "\""));
		assertEquals("0:00", player.headerView.timerView.getText().toString());
	}

	@Test
	public void defaultInputSelectsACellThenFillsAndTogglesIt() {
		open(false);
		// Free and given cells are told apart by isFixed.
		TectonicCell free = cells(false).get(0), given = cells(true).get(0);
		tap(free);
		assertTrue(free.isSelected);
		// In default input, a cell is selected first and the key then fills it. Pressing the same
		// digit again clears the cell, and a note key toggles that note.
		tap(key(false, "3"));
		assertEquals("3", free.filledValue);
		// Recorded again because drawn was taken before the digit was entered.
		drawn = new Recorder(panel());
		assertEquals(Arrays.asList("3"), drawn.textsIn(rectOf(free.x, free.y)));
		tap(key(false, "3"));
		assertNull(free.filledValue);
		tap(key(true, "2"));
		tap(key(true, "4"));
		tap(key(true, "2"));
		assertEquals(Arrays.asList(4), free.notes);
		String value = given.filledValue;
		// A given cell can be neither selected nor changed.
		enter(given, wrong(given));
		assertFalse(given.isSelected);
		assertEquals(value, given.filledValue);
	}

	@Test
	public void alternativeInputFillsEachTouchedCellWithTheChosenDigitOrNote() {
		open(false);
		// Switched after opening. In this mode a key is chosen first, and each touched cell then
		// receives it.
		TectonicSettings.useDefaultInput = false;
		TectonicCell a = cells(false).get(0), b = cells(false).get(1), c = cells(false).get(2);
		tap(key(false, "2"));
		tap(a);
		tap(b);
		tap(key(true, "5"));
		tap(c);
		assertEquals("2", a.filledValue);
		assertEquals("2", b.filledValue);
		assertEquals(Arrays.asList(5), c.notes);
		footer(0); // undo takes back the last touch: the note, then b's digit
		assertTrue(c.notes.isEmpty());
		footer(0);
		assertNull(b.filledValue);
		assertEquals("2", a.filledValue);
	}

	@Test
	public void undoRestoresTheLastChangeAndEraseClearsValuesThenNotes() {
		open(false);
		TectonicCell free = cells(false).get(0);
		tap(free);
		// A note is entered first, then 3, and then 4 overwrites 3. Undo steps back through 4 and
		// then 3, and the note survives.
		tap(key(true, "1"));
		tap(key(false, "3"));
		tap(key(false, "4"));
		footer(0);
		assertEquals("3", free.filledValue);
		footer(0);
		assertNull(free.filledValue);
		assertEquals(Arrays.asList(1), free.notes);
		tap(key(false, "2"));
		// Erase clears the value on the first press and the notes on the second.
		footer(3);
		assertNull(free.filledValue);
		assertEquals(Arrays.asList(1), free.notes);
		footer(3);
		assertTrue(free.notes.isEmpty());
	}

	@Test
	public void theHintDialogFillsSelectedCellsShowsWrongOnesOrSolvesThePuzzle() {
		open(false);
		TectonicCell first = cells(false).get(0), second = cells(false).get(1);
		tap(first);
		footer(2);
		choose(HintDialog.class, R.string.hint_fill_selected);
		assertEquals(first.value, first.filledValue);
		assertEquals(1, puzzle().getHintsUsedCount());
		// second gets a wrong digit. "Show wrong" then changes the selection from first to exactly
		// the wrong cells.
		enter(second, wrong(second));
		tap(first);
		footer(2);
		choose(HintDialog.class, R.string.hint_show_wrong);
		assertEquals(Arrays.asList(second), puzzle().selectedCells);
		footer(2);
		// "Solve" fills every cell with its value and finishes the puzzle, which starts the
		// completed screen.
		choose(HintDialog.class, R.string.hint_solve);
		for (int i = 0; i < 25; i++)
			assertEquals(cell(i / 5, i % 5).value, cell(i / 5, i % 5).filledValue);
		completed();
	}

	@Test
	public void resetAsksThenReloadsThePuzzleEmptyKeepingHintAndNoteCounts() {
		open(false);
		TectonicCell a = cells(false).get(0), b = cells(false).get(1), c = cells(false).get(2);
		enter(a, a.value);
		tap(b);
		tap(key(true, "1"));
		tap(c);
		footer(2);
		choose(HintDialog.class, R.string.hint_fill_selected);
		footer(1);
		// A reset replaces the controller, so the test waits until it differs from this instance.
		TectonicController before = player.puzzlePlayerView.controller;
		choose(ConfirmResetDialog.class, R.string.dialog_yes);
		TestHost.idleUntil(() -> player.puzzlePlayerView.controller != before, 5000);
		for (TectonicCell cell : cells(false))
			assertTrue(cell.filledValue == null && cell.notes.isEmpty());
		// The grid is empty again, but the one hint and the one note used before the reset still
		// count.
		assertEquals(1, puzzle().getHintsUsedCount());
		assertEquals(1, puzzle().getNotesUsedCount());
	}

	@Test
	public void aFullGridWithWrongCellsOpensTheIncorrectValuesDialog() {
		open(false);
		ArrayList<TectonicCell> free = cells(false);
		TectonicCell last = free.get(free.size() - 1);
		for (TectonicCell cell : free)
			enter(cell, cell == last ? wrong(cell) : cell.value);
		choose(IncorrectValuesDialog.class, R.string.incorrect_show);
		assertEquals(Arrays.asList(last), puzzle().selectedCells);
		// last is selected after "show", and wrong(last) now picks a different wrong digit. The
		// grid stays full and wrong, so the dialog opens again.
		tap(key(false, wrong(last)));
		choose(IncorrectValuesDialog.class, R.string.incorrect_clear);
		assertNull(last.filledValue);
		// "Clear" removes only the wrong entry and keeps the correct ones.
		assertEquals(free.get(0).value, free.get(0).filledValue);
		enter(last, wrong(last));
		choose(IncorrectValuesDialog.class, R.string.hint_solve);
		assertEquals(last.value, last.filledValue);
		completed();
	}

	@Test
	public void aCorrectGridPlaysTheSoundRecordsThePuzzleAndOpensTheCompletedScreen() {
		final ArrayList<ShadowMediaPlayer> sounds = new ArrayList<ShadowMediaPlayer>();
		// Every media source reports 100 ms of media info, so the shadow players can be prepared
		// and started. The create listener collects each player's shadow.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> sounds.add(shadow));
		open(false);
		// Starts the timer at 90000 ms (1:30), so the saved and passed play times must be at least
		// that.
		player.headerView.startTimer(90000);
		ArrayList<TectonicCell> free = cells(false);
		tap(free.get(0));
		tap(key(true, "1"));
		footer(2);
		choose(HintDialog.class, R.string.hint_fill_selected);
		// free[1] gets a wrong digit first and its correct value in the loop, which makes
		// hasCorrections true. free[0] was filled by the hint, and its note makes the notes count
		// 1.
		enter(free.get(1), wrong(free.get(1)));
		for (TectonicCell cell : free.subList(1, free.size()))
			enter(cell, cell.value);
		ShadowMediaPlayer solved = sounds.get(sounds.size() - 1);
		assertEquals(R.raw.solved_puzzle, solved.getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, solved.getState());
		// A finished puzzle leaves the current-puzzle store and is kept as a finished puzzle.
		assertNull(App.getUserData().getCurrentPuzzle(id));
		PuzzleHeader finished = App.getUserData().getFinishedPuzzle(id);
		assertTrue(finished.getTimePlayed() >= 90000);
		assertEquals(1, finished.getHintsUsed());
		assertEquals(1, finished.getNotesUsed());
		assertTrue(finished.hasCorrections());
		Intent next = completed();
		assertTrue(next.getLongExtra("timervalue", 0) >= finished.getTimePlayed());
		assertEquals(finished.getLevel(), next.getStringExtra("difficulty"));
		assertEquals(1, next.getIntExtra("hintsused", 0));
		assertEquals("small", next.getStringExtra("largegrid"));
	}

	@Test
	public void leavingSavesThePuzzleAndContinuingRestoresCellsNotesAndTimerWithNoCellSelected() {
		open(false);
		TectonicCell a = cells(false).get(0), b = cells(false).get(1);
		enter(a, "2");
		tap(b);
		tap(key(true, "3"));
		player.headerView.startTimer(90000);
		// Leaving saves the puzzle; the saved play time includes the 90000 ms start.
		screen.pause().stop().destroy();
		assertTrue(App.LoadPuzzle(id).getTimePlayed() >= 90000);
		launch();
		// A continued puzzle already shows all 25 outlines in the first recording.
		assertEquals(25, opening.cells().size());
		assertEquals(Arrays.asList("2"), drawn.textsIn(rectOf(a.x, a.y)));
		// After the relaunch the controller holds new cell objects, so cells are looked up by
		// coordinates rather than through b.
		assertEquals(Arrays.asList(3), cell(b.x, b.y).notes);
		assertTrue(player.headerView.timerView.getText().toString().startsWith("1:3"));
		for (int i = 0; i < 25; i++) // b was selected when the player left
			assertFalse(cell(i / 5, i % 5).isSelected);
	}

	@Test
	public void theFirstSolvedPuzzlesAchievementShowsOnceOnTheCompletedScreen() {
		open(false);
		footer(2);
		choose(HintDialog.class, R.string.hint_solve);
		// The puzzle is solved through the hint dialog without any input, and the intent is then
		// launched directly.
		PuzzleCompletedActivity done = TestHost.launch(completed());
		ArrayList<AchievementView> shown = TestHost.findAll(done.mainView, AchievementView.class);
		assertEquals(1, shown.size());
		assertEquals(player.getString(R.string.tt_achievement_solved_1_title), TestHost.findAll(shown.get(0), TextView.class).get(0).getText().toString());
		MainActivity home = TestHost.launch(MainActivity.class);
		// The home screen shows no achievement, so the completed screen shows it only once.
		assertTrue(TestHost.findAll(home.mainView, AchievementView.class).isEmpty());
	}

	@Test
	public void theTutorialShowsOnTheFirstPuzzleAndFromTheHelpIconWhileTheTimerWaits() {
		open(true);
		PlayerTutorialView tutorial = TestHost.findAll(player.mainView, PlayerTutorialView.class).get(0);
		// The timer shows nothing while the first-puzzle tutorial is open.
		assertEquals("", player.headerView.timerView.getText().toString());
		for (int step : new int[] {R.string.tt_tutorial_player_howto_1, R.string.tt_tutorial_player_howto_2,
				R.string.tt_tutorial_player_howto_3, R.string.tutorial_player_number_keys, R.string.tutorial_player_help_keys}) {
			assertEquals(player.getString(step), tutorial.getContentView().getText().toString());
			// Each ACTION_UP advances one step. After the fifth, the tutorial closes and clears
			// the setting.
			touch(tutorial, MotionEvent.ACTION_UP, 10, 10);
		}
		assertTrue(TestHost.findAll(player.mainView, PlayerTutorialView.class).isEmpty());
		assertFalse(TectonicSettings.showPlayerTutorial);
		assertEquals("0:00", player.headerView.timerView.getText().toString());

		player.headerView.startTimer(90000);
		// The help icon is found by the resource id its drawable was created from.
		for (ImageView icon : TestHost.findAll(player.headerView, ImageView.class))
			if (shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.help_icon)
				icon.performClick();
		// The play time is taken right after the tutorial reopens; half a second then passes
		// before the tutorial is skipped.
		final long paused = player.puzzlePlayerView.getTimePlayed(), since = System.currentTimeMillis();
		assertTrue(paused >= 90000);
		TestHost.idleUntil(() -> System.currentTimeMillis() > since + 500, 5000);
		touch(TestHost.findAll(player.mainView, PlayerTutorialView.class).get(0).getSkipView(), MotionEvent.ACTION_DOWN, 1, 1);
		assertTrue(TestHost.findAll(player.mainView, PlayerTutorialView.class).isEmpty());
		assertTrue(player.headerView.getTimePlayed() - paused < 500); // the half second in the tutorial did not count
	}
}
