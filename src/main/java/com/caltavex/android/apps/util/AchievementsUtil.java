/*
 * Base for an app's achievement rules. Subclasses supply each achievement's progress text, name
 * and description, and can build progress from the capped counters here. getCompletedAchievements
 * walks App.getAchievements and asks the subclass's getAchievementProgress for each one.
 */
package com.caltavex.android.apps.util;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.model.Achievement;
import com.caltavex.android.apps.model.AchievementData;

/**
 * Works out how far the player is with each achievement; an app says which goal each id has.
 */
public abstract class AchievementsUtil {
	/**
	 * Set while getCompletedAchievements runs; the guard against re-entry.
	 */
	private boolean countingCompleted = false;

	/** "progress/total", e.g. "3/10". */
	public abstract String getAchievementProgress(int achievementId, boolean highestScoreInsteadOfProgress);

	public abstract String getAchievementName(Achievement achievement);

	public abstract String getAchievementDescription(Achievement achievement);

	protected int getPuzzlesSolvedProgress(AchievementData data, int target) {
		// Capped at the target so progress never passes the total: 12 solved with a target of 10
		// gives 10.
		return Math.min(data.getPuzzlesSolved(), target);
	}

	protected int getPuzzlesSolvedInOneDay(int target) {
		return Math.min(App.getUserData().getAchievementData().getMostPuzzlesSolvedInOneDay(), target);
	}

	protected int getAppStartedCount(AchievementData data, int target) {
		return Math.min(data.getAppStartedCount(), target);
	}

	protected int getTotalMinutesPlayed(AchievementData data, int target) {
		// Divides by 60000, turning milliseconds into whole minutes before capping: 150000 ms
		// gives 2.
		return (int) Math.min(data.getTimePlayed() / 60000, target);
	}

	/**
	 * The number of complete achievements. An achievement counting this itself counts as not
	 * complete while it is being counted.
	 */
	protected int getCompletedAchievements() {
		// Guards against re-entry: an achievement whose progress calls this method gets 0 during
		// the count instead of recursing without end.
		if (countingCompleted)
			return 0;
		countingCompleted = true;
		int completed = 0;
		for (Achievement achievement : App.getAchievements()) {
			String[] progress = getAchievementProgress(achievement.getId(), false).split("/");
			// Complete when both sides of the "/" match as text: "10/10" counts, "3/10" does not.
			if (progress[0].equals(progress[1]))
				completed++;
		}
		countingCompleted = false;
		return completed;
	}
}
