/*
 * Serializable root of the player's stored data: credits, email, a GcmToken, the message box list,
 * current and finished puzzle headers keyed by id, the newest weekly puzzle, achievement and
 * statistics objects, and a few one-time flags. Puzzles move from current to finished only through
 * finishPuzzle. The puzzle list getters return copies, while the messages getter returns the
 * stored list. The achievement and statistics objects are made once in the constructor and are
 * never replaced.
 */
package com.caltavex.android.apps.model;

import com.caltavex.android.apps.model.player.GcmToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Everything the device keeps about its player: credits, puzzles, messages and achievements.
 */
public class UserData implements Serializable {
	private static final long serialVersionUID = 1L;

	private int credits = 0;
	private String email = null;
	private GcmToken token = null;
	private ArrayList<NotificationMessage> userMessages = new ArrayList<NotificationMessage>();
	/**
	 * LinkedHashMaps keep puzzles in insertion order, so the list getters return them in the order
	 * they were first added; putting an existing id again keeps its place.
	 */
	private final LinkedHashMap<Integer, PuzzleHeader> currentPuzzles = new LinkedHashMap<Integer, PuzzleHeader>();
	private final LinkedHashMap<Integer, PuzzleHeader> finishedPuzzles = new LinkedHashMap<Integer, PuzzleHeader>();
	private PuzzleHeader newestWeeklyPuzzle = null;
	private final AchievementData achievementData;
	private final StatisticsData statisticsData;
	private boolean hasShownDefaultMessages = false;
	private boolean nextWeeklyPuzzleNotificationShown = false;
	private int hasAddedUpdateMessage = 0;

	/**
	 * Both objects come from classToUse so that an app's subclass is used. newInstance needs an
	 * accessible no-argument constructor, and any failure becomes an IllegalStateException, so
	 * UserData never exists without both objects.
	 */
	public UserData() {
		try {
			achievementData = (AchievementData) AchievementData.classToUse.newInstance();
			statisticsData = (StatisticsData) StatisticsData.classToUse.newInstance();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public int getCredits() {
		return credits;
	}

	public void setCredits(int credits) {
		this.credits = credits;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public GcmToken getToken() {
		return token;
	}

	public void setToken(GcmToken token) {
		this.token = token;
	}

	/**
	 * Returns the stored list itself, so changes made by the caller are kept.
	 */
	public ArrayList<NotificationMessage> getUserMessages() {
		return userMessages;
	}

	/**
	 * Stores the caller's list by reference, with no copy.
	 */
	public void setUserMessages(ArrayList<NotificationMessage> messages) {
		userMessages = messages;
	}

	public AchievementData getAchievementData() {
		return achievementData;
	}

	public StatisticsData getStatisticsData() {
		return statisticsData;
	}

	public PuzzleHeader getNewestWeeklyPuzzle() {
		return newestWeeklyPuzzle;
	}

	public void setNewestWeeklyPuzzle(PuzzleHeader header) {
		newestWeeklyPuzzle = header;
	}

	public int getCurrentPuzzlesSize() {
		return currentPuzzles.size();
	}

	/**
	 * Returns a new list, so adding or removing items does not touch the map; the headers in it
	 * are the same objects.
	 */
	public ArrayList<PuzzleHeader> getCurrentPuzzles() {
		return new ArrayList<PuzzleHeader>(currentPuzzles.values());
	}

	public PuzzleHeader getCurrentPuzzle(int id) {
		return currentPuzzles.get(id);
	}

	/**
	 * Putting an id that is already current replaces its header.
	 */
	public void addCurrentPuzzle(int id, PuzzleHeader header) {
		currentPuzzles.put(id, header);
	}

	public PuzzleHeader getFinishedPuzzle(int id) {
		return finishedPuzzles.get(id);
	}

	public ArrayList<PuzzleHeader> getFinishedPuzzles() {
		return new ArrayList<PuzzleHeader>(finishedPuzzles.values());
	}

	/**
	 * Moves a current puzzle to the finished ones; returns its header, or null when it isn't current.
	 */
	public PuzzleHeader finishPuzzle(int id) {
		// Removing first means this method never leaves an id in both maps. A second
		// finishPuzzle(5) returns null because 5 is no longer current, and finishing an id that is
		// already finished replaces the old header.
		PuzzleHeader header = currentPuzzles.remove(id);
		if (header != null)
			finishedPuzzles.put(id, header);
		return header;
	}

	public boolean HasShownDefaultMessages() {
		return hasShownDefaultMessages;
	}

	public void setHasShownDefaultMessages(boolean shown) {
		hasShownDefaultMessages = shown;
	}

	public boolean IsNextWeeklyPuzzleNotificationShown() {
		return nextWeeklyPuzzleNotificationShown;
	}

	public void setNextWeeklyPuzzleNotificationShown(boolean shown) {
		nextWeeklyPuzzleNotificationShown = shown;
	}

	public int getHasAddedUpdateMessage() {
		return hasAddedUpdateMessage;
	}

	public void setHasAddedUpdateMessage(int added) {
		hasAddedUpdateMessage = added;
	}
}
