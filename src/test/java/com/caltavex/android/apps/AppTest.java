/*
 * Runs the app against a ShopServer that is started fresh before each test and stopped after it.
 * The test checks that late answers to a data refresh do not undo purchases made in the meantime.
 */
package com.caltavex.android.apps;

import static org.junit.Assert.assertEquals;

import com.caltavex.android.tectonic.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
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
	public void answersFromBeforeAPurchaseDoNotUndoIt() throws Exception {
		TestHost.startApp();
		App.processQueuesAndRefreshData();
		// The refresh's answers arrive, but wait on the main looper until after the purchases.
		Thread.sleep(2000);
		App.GetItemFromFreeStock(1, "1", "");
		App.GetItemFromStock(18, "9", "");
		TestHost.idle(2000);
		// Waits, for up to 10000, until the server itself records 40 credits, before checking the
		// app's own state.
		TestHost.idleUntil(() -> server.getCredits(TestHost.deviceKey()) == 40, 10000);
		TestHost.idle(2000);
		// The app must hold the results of the purchases, not those of the refresh sent before
		// them.
		assertEquals(1, App.getFreeStock().getStockCountForItemType(1));
		assertEquals(40, App.getUserData().getCredits());
	}
}
