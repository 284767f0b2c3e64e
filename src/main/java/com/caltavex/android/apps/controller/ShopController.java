package com.caltavex.android.apps.controller;

/**
 * Buys credit packs through the app store.
 */
public class ShopController {
	public static void instantiate() {
	}
}
