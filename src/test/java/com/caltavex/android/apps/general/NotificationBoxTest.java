/*
 * Tests the home screen's message box: the default messages a first start creates, the unread
 * count on the header button, opening and closing the box, and the action each message runs when
 * tapped. headerButton and message find views by their drawable resource or their shown text.
 * icons() lists the stored messages' icons in order, so comparing its string checks both content
 * and order. Each test runs against its own ShopServer.
 */
package com.caltavex.android.apps.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.model.NotificationMessage;
import com.caltavex.android.tectonic.R;
import com.caltavex.android.tectonic.TestHost;
import com.caltavex.android.tectonic.activity.BuyCreditsActivity;
import com.caltavex.android.tectonic.activity.MainActivity;
import com.caltavex.android.tectonic.activity.MainActivityTest;
import com.caltavex.android.tectonic.activity.NewPuzzleActivity;
import com.caltavex.android.tectonic.activity.StartActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import server.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationBoxTest {
	private ShopServer server;

	@Before
	public void setUp() {
		server = TestHost.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The message box's button in the home screen's header. */
	public static View headerButton(MainActivity home) {
		// The button is found through its image, whose drawable Robolectric records as created
		// from button_messages; the image's parent is the view that takes the click.
		for (ImageView image : TestHost.findAll(home.mainView, ImageView.class)) {
			if (shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.button_messages)
				return (View) image.getParent();
		}
		throw new AssertionError("no message box button");
	}

	/** The message in the open box that shows this body. */
	private static View message(MainActivity home, String body) {
		// isShown skips copies of the text that are hidden. The grandparent of the text is the
		// message row that the test clicks.
		for (TextView text : TestHost.findAll(home.mainView, TextView.class)) {
			if (text.isShown() && text.getText().toString().equals(body))
				return (View) text.getParent().getParent();
		}
		throw new AssertionError("no message " + body);
	}

	private static ArrayList<String> icons() {
		ArrayList<String> icons = new ArrayList<String>();
		for (NotificationMessage message : App.getUserData().getUserMessages())
			icons.add(message.icon);
		return icons;
	}

	@Test
	public void aFirstStartBringsTheDefaultWeeklyAndLevelsMessagesOnce() {
		// The home screen's refreshes fail, so no later save keeps the messages' flags for them.
		TestHost.launch(StartActivity.class);
		// Peeks rather than pops, so the waiting intent remains for follow; the URL is changed
		// before the home screen is launched.
		TestHost.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 20000);
		App.setServerUrl(server.getBaseUrl() + "/unreachable");
		// The intent is already waiting, so follow's condition holds at once and the 0 ms timeout
		// is never reached.
		TestHost.follow(0);
		assertTrue(App.hasNewWeeklyPuzzleReceived());
		// A first start stores three messages in this order, and the weekly one, at index 1, takes
		// its title from Config.
		assertEquals("[message_icon_default, message_icon_weekly, message_icon_levels]", icons().toString());
		assertEquals(Config.weeklyPuzzleMessageTitle, App.getUserData().getUserMessages().get(1).title);

		TestHost.launch(MainActivity.class);
		// Launching the home screen again must not add the messages a second time.
		assertEquals(3, icons().size());
		// The restart, online again, loads the stored messages; the weekly puzzle is the same one.
		App.setServerUrl(server.getBaseUrl());
		TestHost.startApp();
		// A full start with the server reachable still gives the same three messages.
		assertEquals("[message_icon_default, message_icon_weekly, message_icon_levels]", icons().toString());
	}

	@Test
	public void theBoxOpensClosesAndRunsTheTappedMessagesAction() {
		MainActivity home = TestHost.startApp();
		// Back skips the home tutorial so the header button can be used.
		home.onBackPressed();
		NotificationBox box = App.NotificationCenter();
		View button = headerButton(home);
		TextView unread = TestHost.findAll(button, TextView.class).get(0);
		// All three default messages start unread.
		assertEquals("3", unread.getText().toString());
		button.performClick();
		assertTrue(box.MessageBoxOpen());
		// Opening the box hides the unread count.
		assertFalse(unread.isShown());
		button.performClick();
		assertFalse(box.MessageBoxOpen());

		button.performClick();
		// The update message closes the box and opens the drawer, which is closed again before the
		// box is reopened.
		message(home, home.getString(R.string.tt_notificationscreen_popup_updatenotification)).performClick();
		assertFalse(box.MessageBoxOpen());
		assertTrue(home.isDrawerOpen());
		home.closeDrawer();
		button.performClick();
		message(home, home.getString(R.string.tt_notificationscreen_popup_updatenotification_levels)).performClick();
		// MainActivityTest.started gives the class name of the activity the tap started.
		assertEquals(NewPuzzleActivity.class.getName(), MainActivityTest.started());

		// A message pushed while the app runs goes into the live box.
		Bundle push = new Bundle();
		push.putString("fontsize", "14");
		push.putString("icon", "message_icon_default");
		push.putString("gcm.notification.body", "More credits");
		push.putString("action", "OpenBuyCreditsScreen");
		// InAppNotification is fed a Bundle directly, without going through onReceive.
		new GcmReceiverExtended().InAppNotification(push);
		assertEquals(4, App.getUserData().getUserMessages().size());
		// The count shows 1: the earlier messages were marked read when the box was opened.
		assertEquals("1", unread.getText().toString());
		button.performClick();
		message(home, "More credits").performClick();
		assertEquals(BuyCreditsActivity.class.getName(), MainActivityTest.started());
	}
}
