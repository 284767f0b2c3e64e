/*
 * Immutable reward record: an id, the action's name and the credits it gives, all fixed in the
 * constructor.
 */
package com.caltavex.android.apps.model;

/**
 * Credits the server rewards for an action of the player.
 */
public class CreditRewardItem {
	public final int id;
	public final String action;
	public final int credits;

	public CreditRewardItem(int id, String action, int credits) {
		this.id = id;
		this.action = action;
		this.credits = credits;
	}
}
