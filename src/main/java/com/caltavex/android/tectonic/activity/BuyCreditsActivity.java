package com.caltavex.android.tectonic.activity;

/**
 * The buy-credits screen.
 */
public class BuyCreditsActivity extends DrawerActivity {
}
