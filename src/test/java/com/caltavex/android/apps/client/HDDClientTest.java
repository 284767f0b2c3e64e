/*
 * Checks that settings and user data written to storage come back after TestHost.startApp starts
 * the app again. Each test runs against a ShopServer started before it and stopped after it. The
 * first test changes settings and saves them. The second saves user data, a puzzle and its
 * progress, then reads the puzzle back both through App and straight from HDDClient.
 */
package com.caltavex.android.apps.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.general.Settings;
import com.caltavex.android.apps.model.NotificationMessage;
import com.caltavex.android.apps.model.PuzzleHeader;
import com.caltavex.android.apps.model.UserData;
import com.caltavex.android.apps.model.player.GcmToken;
import com.caltavex.android.tectonic.TestHost;
import com.caltavex.android.tectonic.general.TectonicSettings;
import com.caltavex.android.tectonic.model.tectonic.Tectonic;
import com.caltavex.android.tectonic.model.tectonic.TectonicCell;
import com.caltavex.android.tectonic.model.tectonic.TectonicGrid;
import com.caltavex.android.tectonic.model.tectonic.TectonicRegion;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import server.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class HDDClientTest {
	private ShopServer server;

	@Before
	public void setUp() {
		server = TestHost.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void settingsChangedOnScreenStaySetAfterARestart() {
		TestHost.startApp();
		Settings.setSoundEnabled(false);
		Settings.setShowTimer(false);
		Settings.setConfirmPurchases(false);
		Settings.setShowLowCreditsWarning(false);
		Settings.ratingState = 2;
		TectonicSettings.showColor = false;
		TectonicSettings.useDefaultInput = false;
		TectonicSettings.selectedTabSmall = false;
		TectonicSettings.showPlayerTutorial = false;
		// Only what is set before this save is stored; the next line changes showColor in memory
		// only.
		TectonicSettings.saveSettings();
		TectonicSettings.showColor = true;

		TestHost.startApp();
		assertFalse(Settings.isSoundEnabled());
		assertFalse(Settings.getShowTimer());
		assertFalse(Settings.getConfirmPurchases());
		assertFalse(Settings.getShowLowCreditsWarning());
		assertEquals(2, Settings.ratingState);
		// showColor was changed after it was saved, so the saved value comes back.
		assertFalse(TectonicSettings.showColor);
		assertFalse(TectonicSettings.useDefaultInput);
		assertFalse(TectonicSettings.selectedTabSmall);
		assertFalse(TectonicSettings.showPlayerTutorial);
		// showMainTutorial is left untouched here and is expected true after the restart.
		assertTrue(TectonicSettings.showMainTutorial);
	}

	@Test
	public void userDataAndAHalfPlayedPuzzleSurviveARestart() {
		TestHost.startApp();
		UserData userData = App.getUserData();
		// The free-stock item's id is also the id the puzzle below is saved and looked up under.
		int id = App.GetItemFromFreeStock(1, "1", "");
		userData.setToken(new GcmToken("token-1"));
		userData.getUserMessages().add(new NotificationMessage("message_icon_default", "", "Hello", "OpenSideBar", "", 0, false));
		userData.getAchievementData().mainTutorialCompleted();
		App.saveUserData();

		Tectonic puzzle = new Tectonic();
		puzzle.setId(id);
		// A two-by-one grid with a single region, enough to hold the fields checked after loading.
		puzzle.grid = new TectonicGrid(2, 1);
		TectonicRegion region = new TectonicRegion();
		region.regionCells = new ArrayList<TectonicCell>();
		puzzle.regions = new ArrayList<TectonicRegion>();
		puzzle.regions.add(region);
		TectonicCell cell = puzzle.grid.cellAt(0, 0);
		cell.cellRegion = region;
		cell.value = "1";
		// filledValue differs from value, so the check after loading shows filledValue was
		// restored on its own.
		cell.filledValue = "2";
		// The note is given as the string "2" and is expected back as the Integer 2 in notes.
		puzzle.grid.cellAt(1, 0).toggleNote("2");
		puzzle.setTimePlayed(61000);
		puzzle.setHintsUsedCount(3);
		App.SavePuzzle(puzzle);
		// The progress of 50 is read back below as the header's fill percentage.
		App.saveProgress(puzzle, 50, false);

		TestHost.startApp();
		userData = App.getUserData();
		// The restart must keep the credit total at 100.
		assertEquals(100, userData.getCredits());
		PuzzleHeader header = userData.getCurrentPuzzle(id);
		assertEquals(50, header.getFillPercentage());
		assertEquals(61000, header.getTimePlayed());
		assertEquals("token-1", userData.getToken().getTokenString());
		// The message added above must be the last one in the list.
		assertEquals("Hello", userData.getUserMessages().get(userData.getUserMessages().size() - 1).body);
		assertTrue(userData.getAchievementData().hasCompletedHomeScreenTutorial());

		// Read straight from HDDClient, so the checks cover what was written to storage.
		Tectonic loaded = (Tectonic) new HDDClient(RuntimeEnvironment.getApplication()).loadPuzzle(id);
		assertEquals("2", loaded.grid.cellAt(0, 0).filledValue);
		assertEquals(Integer.valueOf(2), loaded.grid.cellAt(1, 0).notes.get(0));
		assertEquals(61000, loaded.getTimePlayed());
		assertEquals(3, loaded.getHintsUsedCount());
		// Checks reference identity: after loading, the cell must point at the very region object
		// in the puzzle's list, not an equal copy.
		assertTrue(loaded.grid.cellAt(0, 0).cellRegion == loaded.regions.get(0));
		// Transient input state is rebuilt by init() after loading.
		assertNull(loaded.selectedCells);
		loaded.init();
		// After init, the numpad holds 5 keys for this puzzle.
		assertEquals(5, loaded.numpad.getKeys().size());
	}
}
