/*
 * Counters and flags of the player's play, updated when the app starts, a tutorial ends, credits
 * are bought, a result is shared or a puzzle is solved, and read by the achievement checks through
 * the getters. Most flags only ever turn on: puzzleSolved ORs each "without" flag in and keeps the
 * minimum time, so one qualifying solve is enough. Instances are saved by Java serialization as
 * part of the user data, so changing the fields changes the stored form that serialVersionUID 1
 * stands for.
 */
package com.caltavex.android.apps.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

/**
 * What the player did that achievements are counted from.
 */
public class AchievementData implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The class UserData creates, so an app can use its own subclass. */
	@SuppressWarnings("rawtypes")
	public static Class classToUse = AchievementData.class;

	private int appStartedCount = 0;
	private int puzzlesSolved = 0;
	private long timePlayed = 0;
	/**
	 * Puzzles solved per day, keyed by the day formatted as yyyyMMdd in the device's time zone.
	 */
	private final HashMap<String, Integer> solvedPerDay = new HashMap<String, Integer>();
	private final HashSet<Integer> smallLevelsSolved = new HashSet<Integer>();
	private final HashSet<Integer> largeLevelsSolved = new HashSet<Integer>();
	private final HashSet<Integer> shownAchievements = new HashSet<Integer>();
	private boolean homeScreenTutorialCompleted = false;
	private boolean solvedWithoutHints = false;
	private boolean solvedWithoutNotes = false;
	private boolean solvedWithoutCorrections = false;
	private boolean purchasedCredits = false;
	private boolean sharedResult = false;
	/**
	 * Starts at Long.MAX_VALUE so that, before any solve, every within-time check is false.
	 */
	private long fastestSolve = Long.MAX_VALUE;
	private boolean fourStarHardWay = false;

	public void appStarted() {
		appStartedCount++;
	}

	public int getAppStartedCount() {
		return appStartedCount;
	}

	public void mainTutorialCompleted() {
		homeScreenTutorialCompleted = true;
	}

	public boolean hasCompletedHomeScreenTutorial() {
		return homeScreenTutorialCompleted;
	}

	public void setSharedResult(boolean shared) {
		sharedResult = shared;
	}

	public boolean hasSharedResult() {
		return sharedResult;
	}

	public void setPurchasedCredits() {
		purchasedCredits = true;
	}

	public boolean hasPurchasedCredits() {
		return purchasedCredits;
	}

	public void addTimePlayed(long ms) {
		timePlayed += ms;
	}

	public long getTimePlayed() {
		return timePlayed;
	}

	/**
	 * Records a solved puzzle of the given family and level (1..9).
	 */
	public void puzzleSolved(boolean small, int level, long time, boolean usedHints, boolean usedNotes, boolean usedCorrections) {
		puzzlesSolved++;
		// The day key is built with the same format as the one getPuzzlesSolvedToday reads, so
		// today's count goes up by one per solve.
		String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
		// getPuzzlesSolvedToday reads the count before it is replaced, so 2 becomes 3.
		solvedPerDay.put(day, getPuzzlesSolvedToday() + 1);
		(small ? smallLevelsSolved : largeLevelsSolved).add(level);
		solvedWithoutHints |= !usedHints;
		solvedWithoutNotes |= !usedNotes;
		solvedWithoutCorrections |= !usedCorrections;
		// Times are in milliseconds, the unit the within-time checks compare against; for example,
		// a solve of 25,000 ms makes every within-time check true.
		fastestSolve = Math.min(fastestSolve, time);
		// For example, a level 5 puzzle solved with corrections but without hints or notes sets
		// this flag; a level 3 solve never does.
		fourStarHardWay |= level >= 4 && !usedHints && !usedNotes;
	}

	public int getPuzzlesSolved() {
		return puzzlesSolved;
	}

	private int getPuzzlesSolvedToday() {
		Integer count = solvedPerDay.get(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()));
		return count == null ? 0 : count;
	}

	/** The most puzzles solved on one day. */
	public int getMostPuzzlesSolvedInOneDay() {
		int most = 0;
		// Gives zero when nothing has ever been solved.
		for (int count : solvedPerDay.values())
			most = Math.max(most, count);
		return most;
	}

	/**
	 * Returns the stored set itself, so changes made through it change the saved data.
	 */
	public HashSet<Integer> getSmallLevelsSolved() {
		return smallLevelsSolved;
	}

	public HashSet<Integer> getLargeLevelsSolved() {
		return largeLevelsSolved;
	}

	public boolean hasSolvedPuzzleWithoutHints() {
		return solvedWithoutHints;
	}

	public boolean hasSolvedPuzzleWithoutNotes() {
		return solvedWithoutNotes;
	}

	public boolean hasSolvedWithoutCorrections() {
		return solvedWithoutCorrections;
	}

	public boolean hasSolvedWithin30Seconds() {
		return fastestSolve <= 30 * 1000L;
	}

	public boolean hasSolvedWithin2Minutes() {
		return fastestSolve <= 2 * 60 * 1000L;
	}

	public boolean hasSolvedWithin3Minutes() {
		return fastestSolve <= 3 * 60 * 1000L;
	}

	public boolean hasSolvedWithin555Minutes() {
		return fastestSolve <= 555 * 60 * 1000L;
	}

	public boolean hasFourStarPuzzleCompletedHardWay() {
		return fourStarHardWay;
	}

	/** Marks an achievement as shown complete; false when it was shown before. */
	public boolean setAchievementShown(int achievementId) {
		// HashSet.add gives false for an id already in the set, so each achievement is reported as
		// newly shown only once.
		return shownAchievements.add(achievementId);
	}
}
