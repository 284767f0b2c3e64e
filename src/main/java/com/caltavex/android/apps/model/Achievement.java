/*
 * An immutable, serializable achievement record: an id, the description its texts are looked up
 * by, and an image name; AchievementData.setAchievementShown takes ids like this one.
 */
package com.caltavex.android.apps.model;

import java.io.Serializable;

/**
 * An achievement the server lists; its texts are the strings tt_[description]_title and _desc.
 */
public class Achievement implements Serializable {
	private static final long serialVersionUID = 1L;

	private final int id;
	private final String description;
	private final String imageType;

	public Achievement(int id, String description, String imageType) {
		this.id = id;
		this.description = description;
		this.imageType = imageType;
	}

	public int getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	/** Name of the drawable shown with the achievement. */
	public String getImageType() {
		return imageType;
	}
}
