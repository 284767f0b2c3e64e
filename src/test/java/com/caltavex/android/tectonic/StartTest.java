/*
 * Tests the launch path against a ShopServer: splash, device registration and loading, then the
 * home screen. It also checks what a later start keeps, the splash's error when there is no
 * network, and the register dialog's effect on the server and on an achievement. Each test gets
 * its own server.
 */
package com.caltavex.android.tectonic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.client.HDDClient;
import com.caltavex.android.apps.view.dialog.ErrorInternetDialog;
import com.caltavex.android.tectonic.activity.MainActivity;
import com.caltavex.android.tectonic.activity.StartActivity;
import com.caltavex.android.tectonic.util.TectonicAchievementsUtil;
import com.caltavex.android.tectonic.view.RegisterDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
		// Views 2 to 5 are the home buttons; their order is not assumed, only that the four
		// captions are present.
		for (int id = 2; id <= 5; id++) {
			RelativeLayout button = home.findViewById(id);
			captions.add(TestHost.findAll(button, TextView.class).get(0).getText().toString());
		}
		assertTrue(captions.toString(), captions.contains(home.getString(R.string.tt_button_new_puzzle)));
		assertTrue(captions.toString(), captions.contains(home.getString(R.string.tt_button_play)));
		assertTrue(captions.toString(), captions.contains(home.getString(R.string.my_apptitle)));
		assertTrue(captions.toString(), captions.contains(home.getString(R.string.credits)));
	}

	@Test
	public void aFirstStartRegistersLoadsEverythingAndKeepsItOnTheDevice() {
		StartActivity splash = TestHost.launch(StartActivity.class);
		ImageView spinner = TestHost.findAll(splash.mainView, ImageView.class).get(0);
		// While loading, the splash's spinner animation is running and a ProgressBar with id 123
		// is present.
		assertTrue(((AnimationDrawable) spinner.getBackground()).isRunning());
		assertNotNull(splash.findViewById(123));
		assertTrue(splash.findViewById(123) instanceof ProgressBar);

		// The next screen appears only after loading, so by then the key, credits, store, stock
		// and achievements can be checked.
		TestHost.follow(20000);
		String key = TestHost.deviceKey();
		assertNotNull(key);
		// A new device starts with 100 credits on the server and in the app.
		assertEquals(Integer.valueOf(100), server.getCredits(key));
		assertEquals(100, App.getUserData().getCredits());
		// A second HDDClient reads the device storage, which shows the user data was written there
		// and not only held in memory.
		assertTrue(new HDDClient(RuntimeEnvironment.getApplication()).hasUserData());
		assertTrue(App.isStoreLoaded());
		// 18 store items, one for each item type of the two families.
		assertEquals(18, App.getStoreItems().size());
		assertTrue(App.getFreeStock().getStockCountForItemType(1) > 0);
		assertTrue(App.getStock().getStockCountForItemType(18) > 0);
		assertEquals(24, App.getAchievements().size());
		assertNotNull(App.getUserData().getNewestWeeklyPuzzle());
		// The app-start counter is 1 after the first start.
		assertEquals(1, App.getUserData().getAchievementData().getAppStartedCount());
	}

	@Test
	public void aLaterStartKeepsTheDeviceKeyAndCredits() {
		TestHost.startApp();
		String key = TestHost.deviceKey();
		// Taking an item of type 9 costs 50 credits here: 100 − 50 = 50, awaited on the server.
		App.GetItemFromStock(9, "9", "");
		TestHost.idleUntil(() -> server.getCredits(key) == 50, 10000);

		TestHost.startApp();
		assertEquals(key, TestHost.deviceKey());
		assertEquals(50, App.getUserData().getCredits());
		// The second start raises the counter to 2 and keeps the key and the 50 credits.
		assertEquals(2, App.getUserData().getAchievementData().getAppStartedCount());
	}

	@Test
	public void withoutAConnectionOrDeviceKeyTheSplashShowsTheInternetError() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the splash must show the internet error instead of moving on.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		StartActivity splash = TestHost.launch(StartActivity.class);
		TestHost.idle(3000);
		assertEquals(1, TestHost.findAll(splash.mainView, ErrorInternetDialog.class).size());
		// No next activity was started and no device key was stored.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertNull(TestHost.deviceKey());
	}

	@Test
	public void registeringAUserKeepsTheEmailForTheAchievement() {
		MainActivity home = TestHost.startApp();
		new RegisterDialog().show(home.getFragmentManager(), "register");
		// idle(0) runs the fragment transaction so the dialog exists before it is looked up.
		TestHost.idle(0);
		AlertDialog dialog = (AlertDialog) ((RegisterDialog) home.getFragmentManager().findFragmentByTag("register")).getDialog();
		((EditText) dialog.findViewById(R.id.username)).setText("player@example.com");
		// Clicking the newsletter view makes the server record the newsletter flag as true.
		dialog.findViewById(R.id.newsletter).performClick();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		String key = TestHost.deviceKey();
		TestHost.idleUntil(() -> "player@example.com".equals(App.getUserData().getEmail()), 10000);
		assertEquals("player@example.com", server.getEmail(key));
		assertTrue(server.getNewsletter(key));
		// Achievement 40 is complete, "1/1", once the email is stored.
		assertEquals("1/1", new TectonicAchievementsUtil().getAchievementProgress(40, false));
	}
}
