/*
 * Colours shared by the Tectonic screens as public static fields; they are not final, so any code
 * may change them and every later reader sees the new value.
 */
package com.caltavex.android.tectonic;

import android.graphics.Color;

/**
 * The colours of the Tectonic screens.
 */
public class TectonicApp {
	/** Text on white and light backgrounds: headers, footers, banners. */
	public static int TextColor = Color.rgb(47, 47, 47);
	/** Text in the tutorials' balloons. */
	public static int TextColorTutorial = Color.rgb(47, 47, 47);
	/** Captions on the home screen's coloured buttons. */
	public static int ButtonTextColor = Color.WHITE;
	public static int FooterBGColor = Color.WHITE;
}
