/*
 * Serializable summary of one puzzle kept in the user data. It holds identity (puzzle id, item
 * type, level, family), weekly and archive flags with an issue number, and progress (fill
 * percentage, time played, hints and notes used, corrections, state, and last played and finished
 * times). The constructor fixes identity except family, and every progress field has a plain
 * setter and starts at zero, false or Playing. UserData keys these headers by id in its current
 * and finished maps, and StockSet groups them by item type.
 */
package com.caltavex.android.apps.model;

import java.io.Serializable;

/**
 * Summary of one puzzle in the user data: what it is and how far the player got.
 */
public class PuzzleHeader implements Serializable {
	private static final long serialVersionUID = 1L;

	private int puzzleId;
	/**
	 * The key StockSet groups headers under, and the count that canPurchaseItem checks.
	 */
	private int itemTypeId;
	private String level;
	private String family;
	private boolean weekly = false;
	private boolean archived = false;
	/**
	 * Starts at 0 until setIssueNumber is called.
	 */
	private int issueNumber = 0;
	private int fillPercentage = 0;
	private long timePlayed = 0;
	private int hintsUsed = 0;
	private int notesUsed = 0;
	private boolean corrections = false;
	/**
	 * Starts as Playing, the only state the enum has.
	 */
	private PuzzleState puzzleState = PuzzleState.Playing;
	/** When the puzzle was last played and finished (epoch millis; 0 = not yet). */
	private long lastPlayed = 0;
	private long dateFinished = 0;

	/**
	 * Id, item type and level cannot change after this; family alone has a setter, and every
	 * progress field starts at its default.
	 */
	public PuzzleHeader(int puzzleId, int itemTypeId, String level, String family) {
		this.puzzleId = puzzleId;
		this.itemTypeId = itemTypeId;
		this.level = level;
		this.family = family;
	}

	public int getPuzzleId() {
		return puzzleId;
	}

	public int getItemTypeId() {
		return itemTypeId;
	}

	public String getLevel() {
		return level;
	}

	public String getFamily() {
		return family;
	}

	public void setFamily(String family) {
		this.family = family;
	}

	public boolean isWeekly() {
		return weekly;
	}

	public void setWeekly(boolean weekly) {
		this.weekly = weekly;
	}

	public boolean isArchived() {
		return archived;
	}

	public int getIssueNumber() {
		return issueNumber;
	}

	public void setIssueNumber(int issueNumber) {
		this.issueNumber = issueNumber;
	}

	public int getFillPercentage() {
		return fillPercentage;
	}

	public void setFillPercentage(int fillPercentage) {
		this.fillPercentage = fillPercentage;
	}

	public long getTimePlayed() {
		return timePlayed;
	}

	public void setTimePlayed(long timePlayed) {
		this.timePlayed = timePlayed;
	}

	public int getHintsUsed() {
		return hintsUsed;
	}

	public void setHintsUsed(int hintsUsed) {
		this.hintsUsed = hintsUsed;
	}

	public int getNotesUsed() {
		return notesUsed;
	}

	public void setNotesUsed(int notesUsed) {
		this.notesUsed = notesUsed;
	}

	public boolean hasCorrections() {
		return corrections;
	}

	public void setCorrections(boolean corrections) {
		this.corrections = corrections;
	}

	public void setPuzzleState(PuzzleState puzzleState) {
		this.puzzleState = puzzleState;
	}

	public long getLastPlayed() {
		return lastPlayed;
	}

	public void setLastPlayed(long lastPlayed) {
		this.lastPlayed = lastPlayed;
	}

	public long getDateFinished() {
		return dateFinished;
	}

	public void setDateFinished(long dateFinished) {
		this.dateFinished = dateFinished;
	}
}
