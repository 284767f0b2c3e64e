package com.caltavex.android.apps.general;

import android.widget.RelativeLayout;

/**
 * The in-app message box.
 */
public class NotificationBox {
	public String iconName = "message_icon_";
	public String defaultName = "default";
	public String weeklyPuzzle = "weekly";
	public String numberPuzzleName = "levels";

	@SuppressWarnings("rawtypes")
	public NotificationBox(RelativeLayout parent, Class home, Class archive, Class newPuzzle, Class buyCredits) {
	}

	public void SetMessageHeaderButton(float x, float y, float width, float height) {
	}

	public void SetMessageView(float width, float height, float top) {
	}

	public void AddMessageItem(String icon, String title, String body, String action, String actionParam, int fontSize) {
	}

	public void DeleteAllMessagesByTitle(String title) {
	}

	public boolean MessageBoxOpen() {
		return false;
	}

	public void HideMessageBox() {
	}
}
