/*
 * Tests push handling under Robolectric against a ShopServer on loopback. It covers three paths:
 * token registration through GcmRegistrationIntentServiceExtended, in-app messages that
 * GcmReceiverExtended adds to the user's messages and the home screen, and plain pushes that
 * become system notifications. setUp gives each test a fresh server and tearDown stops it. Each
 * test first runs TestHost.startApp to reach the home screen, because the receiver and service
 * work on App's static user data, listeners and message box. runStartedService turns a
 * startService call, which Robolectric only records, into a real run of the service.
 */
package com.caltavex.android.apps.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.listener.AppListener;
import com.caltavex.android.apps.model.CreditRewardItem;
import com.caltavex.android.apps.model.CreditStoreItem;
import com.caltavex.android.apps.model.NotificationMessage;
import com.caltavex.android.tectonic.R;
import com.caltavex.android.tectonic.TestHost;
import com.caltavex.android.tectonic.activity.MainActivity;
import com.caltavex.android.tectonic.activity.PlayerActivity;
import com.caltavex.android.tectonic.activity.StartActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import framework.client.gcm.GCMInstanceIDListenerService;
import server.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class GcmTest {
	/**
	 * A new server for each test, started in setUp and stopped in tearDown.
	 */
	private ShopServer server;
	private Application app;

	@Before
	public void setUp() {
		server = TestHost.startServer();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Runs the service the app started last, as Android would. */
	private void runStartedService() {
		// getNextStartedService removes the recorded intent, so each call handles exactly one
		// start; the class check fails if the app started some other service first.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GcmRegistrationIntentServiceExtended.class.getName(), started.getComponent().getClassName());
		// startCommand with flags 0 and start id 1 runs the intent service's work for the recorded
		// intent.
		Robolectric.buildIntentService(GcmRegistrationIntentServiceExtended.class, started).create().startCommand(0, 1);
	}

	@Test
	public void theRegisteredDeviceSendsItsTokenOnceAndAgainWhenItChanges() {
		TestHost.startApp();
		String key = TestHost.deviceKey();
		runStartedService();
		// Registration finishes asynchronously, so the looper runs until App holds a token,
		// failing after 10 s.
		TestHost.idleUntil(() -> App.getUserData().getToken() != null, 10000);
		// The token the server recorded for this device key must be the one the app keeps.
		String token = server.getToken(key);
		assertEquals(token, App.getUserData().getToken().getTokenString());

		// A refreshed token that differs is kept as pre-validated and registered again.
		app.getSharedPreferences("instanceid", Context.MODE_PRIVATE).edit().clear().commit();
		// The preferences are cleared first, and the test then expects the refresh to start the
		// registration service again with a token unlike the stored one.
		Robolectric.buildService(GCMInstanceIDListenerService.class).create().get().onTokenRefresh();
		runStartedService();
		// Waits until the app's token string no longer equals the first token.
		TestHost.idleUntil(() -> !token.equals(App.getUserData().getToken().getTokenString()), 10000);
		String newToken = server.getToken(key);
		assertNotEquals(token, newToken);
		// After registering, the new token is both the pre-validated one and the current one.
		assertEquals(newToken, App.getUserData().getToken().getPreValidatedToken());
		assertEquals(newToken, App.getUserData().getToken().getTokenString());

		// The same token is not sent again: with the server gone, a call would fail.
		server.stop();
		// A one-element array lets the anonymous listener set the flag, since a captured local
		// must be effectively final.
		final boolean[] failed = new boolean[1];
		AppListener listener = new RecordingListener() {
			@Override
			public void ActionFailed() {
				failed[0] = true;
			}
		};
		// The listener is removed again before asserting, so it doesn't stay on App after this
		// test.
		App.setAppListener(listener);
		// No intent and start id 3: the token is unchanged, so no server call should be made and
		// ActionFailed must not fire.
		Robolectric.buildIntentService(GcmRegistrationIntentServiceExtended.class).create().startCommand(0, 3);
		// Gives any failing call 2 s of looper time to report before the flag is checked.
		TestHost.idle(2000);
		App.removeAppListener(listener);
		assertFalse(failed[0]);
	}

	/**
	 * Builds an in-app message. The "inapp" extra marks it as shown inside the app, and fontsize
	 * arrives as a string that the test expects as the int 18.
	 */
	private void sendInAppMessage(String body) {
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
		message.putExtra("inapp", "true");
		message.putExtra("icon", "message_icon_weekly");
		message.putExtra("gcm.notification.body", body);
		message.putExtra("action", "OpenNewPuzzleScreen");
		message.putExtra("actionparam", "");
		message.putExtra("fontsize", "18");
		// onReceive is called directly on a new receiver instead of through a broadcast.
		new GcmReceiverExtended().onReceive(app, message);
	}

	/**
	 * The last stored message is the newest; an empty list throws IndexOutOfBoundsException.
	 */
	private static NotificationMessage newest() {
		ArrayList<NotificationMessage> messages = App.getUserData().getUserMessages();
		return messages.get(messages.size() - 1);
	}

	@Test
	public void anInAppMessageGoesIntoTheOpenMessageBoxAtOnce() {
		MainActivity home = TestHost.startApp();
		// The static MessageBox is cleared before sending; the test still expects the message in
		// the open home screen's views.
		GcmReceiverExtended.MessageBox = null;
		sendInAppMessage("Double credits this weekend");
		NotificationMessage message = newest();
		assertEquals("Double credits this weekend", message.body);
		assertEquals("message_icon_weekly", message.icon);
		assertEquals("OpenNewPuzzleScreen", message.action);
		assertEquals(18, message.fontSize);
		assertFalse(message.isRead);
		// Exactly one TextView may show the body, so the message is neither missing nor added
		// twice.
		assertEquals(1, TestHost.findAll(home.mainView, TextView.class).stream().filter(t -> t.getText().toString().equals("Double credits this weekend")).count());
	}

	@Test
	public void anInAppMessageWhileThePlayerIsOpenShowsOnTheNextHomeScreen() {
		TestHost.startApp();
		// Picks an item of type 1 from the free stock so the player screen has something to open.
		App.setCurrentItemId(App.GetItemFromFreeStock(1, "1", ""));
		TestHost.launch(PlayerActivity.class);
		GcmReceiverExtended.MessageBox = null;
		sendInAppMessage("New levels are waiting");

		// A new start reaches a new home screen, which must show the message that arrived while
		// the player was in front.
		MainActivity home = TestHost.startApp();
		assertEquals("New levels are waiting", newest().body);
		assertEquals(1, TestHost.findAll(home.mainView, TextView.class).stream().filter(t -> t.getText().toString().equals("New levels are waiting")).count());
	}

	@Test
	public void aPushMessageBecomesANotificationThatOpensTheApp() {
		TestHost.startApp();
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
		message.putExtra("gcm.notification.title", "Tectonic");
		message.putExtra("gcm.notification.body", "A new weekly puzzle is waiting");
		new GcmReceiverExtended().onReceive(app, message);

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Index 0 is the first notification the app posted in this test.
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Tectonic", shadowOf(notification).getContentTitle());
		assertEquals("A new weekly puzzle is waiting", shadowOf(notification).getContentText());
		assertEquals(R.drawable.android_notification_icon_tectonic, notification.getSmallIcon().getResId());
		// contentIntent is a PendingIntent; its shadow gives back the saved intent, which must
		// target StartActivity.
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(StartActivity.class.getName(), opens.getComponent().getClassName());
		assertTrue(shadowOf(notification.contentIntent).isActivityIntent());

		// A message without a title is shown under the app's name.
		message.removeExtra("gcm.notification.title");
		new GcmReceiverExtended().onReceive(app, message);
		// The second notification is at index 1, with the first still present; without a title it
		// must carry the same title as the first.
		notification = shadowOf(manager).getAllNotifications().get(1);
		assertEquals("Tectonic", shadowOf(notification).getContentTitle());
		assertEquals(R.drawable.android_notification_icon_tectonic, notification.getSmallIcon().getResId());
	}

	/** A listener that ignores everything; tests override what they record. */
	static class RecordingListener implements AppListener {
		public void DeviceKeyReceived() {
		}

		public void UserDataReceived() {
		}

		public void AchievementsChanged() {
		}

		public void AchievementsReceived() {
		}

		public void UserItemsChanged() {
		}

		public void StoreItemsReceived() {
		}

		public void FreeStockReceived() {
		}

		public void StockReceived() {
		}

		public void ActionFailed() {
		}

		public void NewStockItemTypeReceived() {
		}

		public void WeeklyPuzzleReceived() {
		}

		public void CreditRewardItemsReceived(CreditRewardItem[] rewards) {
		}

		public void CreditStoreItemsReceived(CreditStoreItem[] stockItems) {
		}
	}
}
