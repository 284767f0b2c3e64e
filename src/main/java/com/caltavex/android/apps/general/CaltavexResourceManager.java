/*
 * Gives the views sans-serif typefaces in normal, bold and bold italic, and decodes drawable
 * resources to bitmaps through the app's context.
 */
package com.caltavex.android.apps.general;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;

import com.caltavex.android.apps.App;

/**
 * The fonts and images the views share.
 */
public class CaltavexResourceManager {
	public static Typeface getDefaultFont() {
		return Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
	}

	public static Typeface getBoldFont() {
		return Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
	}

	public static Typeface getBoldItalicFont() {
		return Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC);
	}

	/**
	 * Each call decodes a new bitmap from the resource.
	 */
	public static Bitmap getBitmapFromResource(int drawableId) {
		return BitmapFactory.decodeResource(App.context().getResources(), drawableId);
	}
}
