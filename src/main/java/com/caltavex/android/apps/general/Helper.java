/*
 * Static helpers shared by the screens, most of them reaching the app through App.context():
 * resource lookup by name, the screen size that setScreenSize stores and the sizes derived from
 * it, the mapping between item type ids and puzzle families and levels, time formatting, and share
 * intents. The screen size starts at 0 by 0, so font sizes derived from it are 0 until
 * setScreenSize has been called.
 */
package com.caltavex.android.apps.general;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;

import com.caltavex.android.apps.App;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Shared helpers: resources by name, screen and font sizes, item types, sharing.
 */
public class Helper {
	public static final String FamilySmallString = "small";
	public static final String FamilyLargeString = "large";
	public static final String FamilyAllString = "all";

	/** Item types 1..9 are the small levels 1..9, item types 10..18 the large levels 1..9. */
	private static final int LEVELS_PER_FAMILY = 9;

	/** Languages with their own tutorial examples and header logo. */
	private static final List<String> LANGUAGES = Arrays.asList("en", "nl", "de", "fr", "es", "it", "sv", "da");

	/** N is a normal font and B a bold one; the number is the size step. */
	public enum FontType {
		N4(4), N5(5), B4(4), B5(5), B6(6), B7(7), B8(8);

		private final int step;

		FontType(int step) {
			this.step = step;
		}
	}

	private static Point screenSize = new Point(0, 0);

	/**
	 * getIdentifier gives 0 when no resource of that name and type exists, and callers test for 0
	 * to mean "not found".
	 */
	public static int GetResourceDrawableID(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	public static int GetResourceStringID(Context context, String name) {
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}

	/** The string of that name, or "" when there is none. */
	public static String GetResourceString(Context context, String name) {
		int id = GetResourceStringID(context, name);
		return id == 0 ? "" : context.getString(id);
	}

	public static int GetLogoImageIdByLanguage() {
		// Needs one drawable per supported language, e.g. "logo_header_de"; other languages fall
		// back to the English logo through getCountryString.
		return GetResourceDrawableID(App.context(), "logo_header" + getCountryString());
	}

	public static String GetAppName() {
		Context context = App.context();
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	/** The suffix of the images made per language, e.g. "_nl"; "_en" for other languages. */
	public static String getCountryString() {
		String language = Settings.getLocale().getLanguage();
		// For example, a Portuguese locale gives "_en" and a German one gives "_de".
		return "_" + (LANGUAGES.contains(language) ? language : "en");
	}

	public static Point getScreenSize() {
		return screenSize;
	}

	public static void setScreenSize(Point size) {
		screenSize = size;
	}

	/** Height over width of the screen. */
	public static float getAspectRatio() {
		// For example, 1080 by 1920 gives 1.78; the cast stops the division from truncating to 1.
		return screenSize.y / (float) screenSize.x;
	}

	/** The size in pixels of a font type: 4% of the screen width for step 4, half a percent more per step. */
	public static float getFontSize(FontType type) {
		// For example, on a screen 1080 pixels wide, B6 gives 1080 × (0.02 + 0.03) = 54 pixels.
		return screenSize.x * (0.02f + 0.005f * type.step);
	}

	/**
	 * Measures with a new Paint set to that typeface and size, so the width matches text drawn
	 * with the same settings.
	 */
	public static float getTextWidth(Typeface typeface, float size, String text) {
		Paint paint = new Paint();
		paint.setTypeface(typeface);
		paint.setTextSize(size);
		return paint.measureText(text);
	}

	/** A colour from hex digits without "#", e.g. "55910f". */
	public static int getColor(String hex) {
		return Color.parseColor("#" + hex);
	}

	/** m:ss, or h:mm:ss from an hour on. */
	public static String GetTimespanString(long ms) {
		// For example, 3,725,000 ms is 3725 s: 1 hour, (3725 % 3600) / 60 = 2 minutes and 5
		// seconds, which gives "1:02:05"; 65,000 ms gives "1:05". Leftover milliseconds are
		// dropped.
		long seconds = ms / 1000;
		long hours = seconds / 3600;
		long minutes = (seconds % 3600) / 60;
		if (hours > 0)
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60);
		return String.format(Locale.US, "%d:%02d", minutes, seconds % 60);
	}

	/** The level (1..9) of an item type. */
	public static int TypeToDifficulty(int itemTypeId) {
		// For example, item type 12, a large level, gives (11 % 9) + 1 = 3.
		return (itemTypeId - 1) % LEVELS_PER_FAMILY + 1;
	}

	public static boolean isTectonicSmall(int itemTypeId) {
		return itemTypeId >= 1 && itemTypeId <= LEVELS_PER_FAMILY;
	}

	public static boolean isTectonicLarge(int itemTypeId) {
		return itemTypeId > LEVELS_PER_FAMILY && itemTypeId <= 2 * LEVELS_PER_FAMILY;
	}

	public static String GetFamilyFromItemTypeId(int itemTypeId) {
		// Any id outside 10..18 is reported as small, including ids that belong to neither family.
		return isTectonicLarge(itemTypeId) ? FamilyLargeString : FamilySmallString;
	}

	public static int getTotalLevelTypes(String family) {
		// The family name is matched ignoring case; anything other than "all" counts as a single
		// family of 9 levels.
		return FamilyAllString.equalsIgnoreCase(family) ? 2 * LEVELS_PER_FAMILY : LEVELS_PER_FAMILY;
	}

	public static boolean internetConnectionActive() {
		ConnectivityManager manager = (ConnectivityManager) App.context().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		// No active network, or one that is not yet connected, counts as offline.
		return network != null && network.isConnected();
	}

	public static void bringViewToFront(View view) {
		view.bringToFront();
		// bringToFront changes the drawing order, and the parent is asked to lay out again so the
		// new order takes effect.
		if (view.getParent() != null)
			view.getParent().requestLayout();
	}

	/** Shares a text with a link through the apps that take a shared text. */
	public static void FacebookAction(String text, String title, String url, String imageUrl) {
		// The link is appended to the text, and the system chooser is titled with the title.
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_SUBJECT, title);
		share.putExtra(Intent.EXTRA_TEXT, text + " " + url);
		App.context().startActivity(Intent.createChooser(share, title));
	}

	/** Opens a tweet with the text and link. */
	public static void TwitterAction(String text, String url) {
		// The text and the link are both URL-encoded, so spaces and ampersands in them don't break
		// the query.
		Uri tweet = Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(text) + "&url=" + Uri.encode(url));
		App.context().startActivity(new Intent(Intent.ACTION_VIEW, tweet));
	}
}
