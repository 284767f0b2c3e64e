/*
 * One static context for all code; the last assignment wins.
 */
package framework.androidonly;

import android.content.Context;

/**
 * Holds the Android context of the activity in front, for code that has no context of its own.
 */
public class AndroidS {
	public static Context context;
}
