/*
 * Runs the app from its launcher screen to the home screen and saves a numbered PNG of each
 * screen. After StartActivity it follows every activity the app starts, with up to 30 s per step,
 * until a MainActivity is reached. It then captures the home tutorial and, after back, the plain
 * home screen. NATIVE graphics make draw produce real pixels, and the qualifiers fix a 360×640 dp
 * screen at xhdpi. The server is stopped in finally, even when a step fails.
 */
package com.caltavex.android.tectonic;

import android.app.Activity;

import com.caltavex.android.tectonic.activity.MainActivity;
import com.caltavex.android.tectonic.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.ShopServer;

/**
 * The start (not a test): runs the app under Robolectric as Android would, against the server
 * stand-in on loopback, and writes a PNG of each screen it shows to target/screens/.
 * Run with: mvn test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {
	@Test
	public void start() {
		ShopServer server = TestHost.startServer();
		try {
			Activity screen = TestHost.launch(StartActivity.class);
			// Gives the first screen 300 ms of clock to lay out and draw before its capture.
			TestHost.idle(300);
			int shown = 1;
			TestHost.screenshot(screen, shown + "-" + screen.getClass().getSimpleName());
			// The loop ends only at a MainActivity; if the app stops elsewhere, follow times out
			// with an AssertionError.
			while (!(screen instanceof MainActivity)) {
				screen = TestHost.follow(30000);
				shown++;
				System.out.println("screen " + shown + ": " + screen.getClass().getSimpleName());
				TestHost.screenshot(screen, shown + "-" + screen.getClass().getSimpleName());
			}
			// On a first start the home tutorial fades in over the home screen.
			TestHost.idle(2000);
			TestHost.screenshot(screen, (shown + 1) + "-" + screen.getClass().getSimpleName() + "-tutorial");
			// Back skips the tutorial, as a player may: the home screen as it shows from then on.
			screen.onBackPressed();
			TestHost.idle(500);
			TestHost.screenshot(screen, (shown + 2) + "-" + screen.getClass().getSimpleName() + "-home");
		} finally {
			server.stop();
		}
	}
}
