/*
 * Serializable value holder for one message: icon, title, body, an action with its parameter and a
 * font size are fixed at construction, and only the read flag can change later.
 */
package com.caltavex.android.apps.model;

import java.io.Serializable;

/**
 * A message of the message box, kept in the user data while no message box is live.
 */
public class NotificationMessage implements Serializable {
	/**
	 * A fixed serialVersionUID keeps stored messages readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	public final String icon;
	public final String title;
	public final String body;
	public final String action;
	public final String actionParam;
	public final int fontSize;
	/**
	 * The only non-final field, so a message can be marked read in place after it is created.
	 */
	public boolean isRead;

	public NotificationMessage(String icon, String title, String body, String action, String actionParam, int fontSize, boolean isRead) {
		this.icon = icon;
		this.title = title;
		this.body = body;
		this.action = action;
		this.actionParam = actionParam;
		this.fontSize = fontSize;
		this.isRead = isRead;
	}
}
