package com.caltavex.android.tectonic.activity;

/**
 * The my-puzzles screen with the statistics tab.
 */
public class MyPuzzlesActivity extends DrawerActivity {
}
