/*
 * Robolectric tests of the side bar, run against a ShopServer that setUp starts and tearDown stops
 * for every test. The first test clicks each of the five toggles once and checks both their state
 * texts and the stored settings. It then uses the tutorials button, starts the app again and
 * checks that the settings and the labels came back. The second test opens a free puzzle in
 * PlayerActivity and checks that the colours toggle turns showColor off and invalidates the
 * board's PuzzlePanel.
 */
package com.caltavex.android.tectonic.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.general.Settings;
import com.caltavex.android.apps.view.PuzzlePanel;
import com.caltavex.android.apps.view.SideBarButton;
import com.caltavex.android.tectonic.TestHost;
import com.caltavex.android.tectonic.activity.MainActivity;
import com.caltavex.android.tectonic.activity.PlayerActivity;
import com.caltavex.android.tectonic.general.TectonicSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import server.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class TectonicSideBarTest {
	private ShopServer server;

	@Before
	public void setUp() {
		server = TestHost.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Opens the side bar with the header's menu button; its buttons top to bottom. */
	private static ArrayList<SideBarButton> openSideBar(Activity screen) {
		screen.findViewById(111).performClick();
		return TestHost.findAll(screen.getWindow().getDecorView(), SideBarButton.class);
	}

	/** The bottom texts of sound, timer, confirm purchases, input mode and colours. */
	private static String states(ArrayList<SideBarButton> buttons) {
		ArrayList<String> states = new ArrayList<String>();
		// Index 1 is the second TextView that TestHost.findAll returns inside a button; with fewer
		// than five buttons or two texts, the get calls throw IndexOutOfBoundsException.
		for (int i = 0; i < 5; i++)
			states.add(TestHost.findAll(buttons.get(i), TextView.class).get(1).getText().toString());
		// ArrayList.toString joins the texts with ", " inside brackets, which is the exact form
		// the assertions compare, e.g. "[On, On, On, Number first, On]".
		return states.toString();
	}

	@Test
	public void eachToggleShowsChangesAndKeepsItsSetting() {
		MainActivity home = TestHost.startApp();
		// Leaving the home tutorial here is what makes showMainTutorial false before the tutorials
		// button is clicked further down.
		home.onBackPressed();
		ArrayList<SideBarButton> buttons = openSideBar(home);
		assertTrue(home.isDrawerOpen());
		assertEquals(7, buttons.size());
		assertEquals("[On, On, On, Number first, On]", states(buttons));
		// One click each flips every toggle once: input mode goes from Number first to Cell first,
		// and the other four go from On to Off.
		for (int i = 0; i < 5; i++)
			buttons.get(i).performClick();
		assertEquals("[Off, Off, Off, Cell first, Off]", states(buttons));
		// Labels and stored flags are checked separately, so a button that relabels without
		// writing its setting fails here.
		assertFalse(Settings.isSoundEnabled() || Settings.getShowTimer() || Settings.getConfirmPurchases());
		assertFalse(TectonicSettings.useDefaultInput || TectonicSettings.showColor);

		// The tutorials button turns the home tutorial, seen and skipped above, back on.
		assertFalse(TectonicSettings.showMainTutorial);
		buttons.get(5).performClick();
		assertFalse(home.isDrawerOpen());

		// A restart reads the saved settings.
		MainActivity again = TestHost.startApp();
		// True only because button 5 set it before the restart, while the five toggles keep their
		// clicked values.
		assertTrue(TectonicSettings.showMainTutorial);
		assertFalse(Settings.isSoundEnabled() || Settings.getShowTimer() || Settings.getConfirmPurchases());
		assertFalse(TectonicSettings.useDefaultInput || TectonicSettings.showColor);
		assertEquals("[Off, Off, Off, Cell first, Off]", states(openSideBar(again)));
	}

	@Test
	public void theColourSwitchRedrawsAnOpenBoard() {
		TestHost.startApp();
		App.setCurrentItemId(App.GetItemFromFreeStock(1, "1", ""));
		final PlayerActivity player = TestHost.launch(PlayerActivity.class);
		// Right after launch the board is not ready; the test idles until the player view and its
		// controller are set, with 10000 as the limit passed to idleUntil.
		TestHost.idleUntil(() -> player.puzzlePlayerView != null && player.puzzlePlayerView.controller != null, 10000);
		ArrayList<SideBarButton> buttons = openSideBar(player);
		PuzzlePanel panel = TestHost.findAll(player.mainView, PuzzlePanel.class).get(0);
		// Clearing first means only an invalidate caused by the click below can make
		// wasInvalidated true.
		shadowOf(panel).clearWasInvalidated();
		buttons.get(4).performClick();
		assertFalse(TectonicSettings.showColor);
		assertTrue(shadowOf(panel).wasInvalidated());
	}
}
