/*
 * Serializable map of average solve times keyed by family and level; setGlobalAverage stores one
 * pair and getGlobalAverage reads it back. UserData builds its instance through classToUse.
 */
package com.caltavex.android.apps.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Statistics from the server: the average solve time of all players per family and level.
 */
public class StatisticsData implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The class UserData creates, so an app can use its own subclass. */
	@SuppressWarnings("rawtypes")
	public static Class classToUse = StatisticsData.class;

	/**
	 * Both methods build the key as family + "|" + level, so family "X" with level "3" uses the
	 * key "X|3".
	 */
	private final HashMap<String, Long> globalAverages = new HashMap<String, Long>();

	/**
	 * A later call for the same family and level replaces the earlier average.
	 */
	public void setGlobalAverage(String family, String level, long averageTime) {
		globalAverages.put(family + "|" + level, averageTime);
	}

	/** The average solve time in ms, or 0 when the server knows none. */
	public long getGlobalAverage(String family, String level) {
		Long average = globalAverages.get(family + "|" + level);
		return average == null ? 0 : average;
	}
}
