package com.caltavex.android.tectonic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltavex.android.tectonic.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import server.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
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
	public void theAppStartsAtTheHomeScreenWithItsFourButtons() {
		MainActivity home = TestHost.startApp();
		ArrayList<String> captions = new ArrayList<String>();
		for (int id = 2; id <= 5; id++) {
			RelativeLayout button = home.findViewById(id);
			captions.add(TestHost.findAll(button, TextView.class).get(0).getText().toString());
		}
		assertEquals(4, captions.size());
		assertTrue(captions.toString(), captions.contains(home.getString(R.string.tt_button_new_puzzle)));
		assertTrue(captions.toString(), captions.contains(home.getString(R.string.tt_button_play)));
		assertTrue(captions.toString(), captions.contains(home.getString(R.string.my_apptitle)));
		assertTrue(captions.toString(), captions.contains(home.getString(R.string.credits)));
	}
}
