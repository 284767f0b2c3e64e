/*
 * Does the host's work for the tests and RunApp: it starts the ShopServer, turns recorded activity
 * starts into launched activities, and advances the main looper. App's server URL is static, so
 * startServer must run before the app makes any call. Robolectric only records startActivity, so
 * follow takes the recorded intent and launch builds the activity through the full lifecycle.
 * idleUntil alternates looper time with short real sleeps so that both main-thread work and the
 * app's worker thread can progress.
 */
package com.caltavex.android.tectonic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.client.HDDClient;
import com.caltavex.android.tectonic.activity.MainActivity;
import com.caltavex.android.tectonic.activity.StartActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import server.ShopServer;

/**
 * Does the host's part for the tests and the start: runs the server stand-in on loopback, starts
 * activities the way Android does and lets the main looper and the app's worker thread run.
 */
public final class TestHost {
	private TestHost() {
	}

	/** Starts the server stand-in on a free loopback port and points the app at it. */
	public static ShopServer startServer() {
		// Port 0 lets the system choose a free port, so servers in separate tests don't collide.
		ShopServer server = ShopServer.start(0);
		App.setServerUrl(server.getBaseUrl());
		// App.isAppClosing is static; clearing it here makes each run begin with it false.
		App.isAppClosing = false;
		return server;
	}

	/** The key the app keeps once the server registered the device; null before. */
	public static String deviceKey() {
		return new HDDClient(RuntimeEnvironment.getApplication()).getSharedPreferences().getString("devicekey", null);
	}

	/** Runs the main looper, 50 ms of clock at a time, until the condition holds. */
	public static void idleUntil(BooleanSupplier condition, long timeoutMs) {
		// The deadline is wall-clock time, while each pass advances the looper by 50 ms, so the
		// looper clock runs ahead of the timeout.
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out after " + timeoutMs + " ms");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				// The real 5 ms sleep gives the worker thread time to post its results before the
				// next pass.
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets posted work and a little clock run. */
	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Creates, starts and resumes an activity for the intent, as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent) {
		try {
			// The intent names only a class, so the activity class is loaded by that name.
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup() takes the activity through create, start, post-create, resume and visible,
			// as a real launch does.
			T activity = Robolectric.buildActivity(type, intent).setup().get();
			// idle(0) runs work posted during setup without advancing the clock.
			idle(0);
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	public static <T extends Activity> T launch(Class<T> type) {
		return launch(new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** Waits for the next activity the app starts and launches it. */
	public static <T extends Activity> T follow(long timeoutMs) {
		final Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so each recorded start is launched
		// only once; the lambda stores it in the array.
		idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, timeoutMs);
		return launch(next[0]);
	}

	/** Starts the app at its launcher screen and follows it to the home screen. */
	public static MainActivity startApp() {
		launch(StartActivity.class);
		Activity next = follow(20000);
		// Any other screen, such as an error on the splash, fails the caller at once.
		if (!(next instanceof MainActivity))
			throw new AssertionError("expected the home screen, got " + next);
		idle(100);
		return (MainActivity) next;
	}

	/** Every view under the root of the given type, in drawing order. */
	public static <T extends View> ArrayList<T> findAll(View root, Class<T> type) {
		ArrayList<T> found = new ArrayList<T>();
		// Depth-first and parent before children, so an earlier element is drawn before the ones
		// after it.
		if (type.isInstance(root))
			found.add(type.cast(root));
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++)
				found.addAll(findAll(group.getChildAt(i), type));
		}
		return found;
	}

	/** Draws the activity's window into a PNG under target/screens. */
	public static File screenshot(Activity activity, String name) {
		View root = activity.getWindow().getDecorView();
		// Bitmap.createBitmap throws for a zero width or height, so the window must be laid out
		// first.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		// Creates target/screens if it does not exist yet.
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return file;
	}
}
