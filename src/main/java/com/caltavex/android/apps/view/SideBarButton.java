package com.caltavex.android.apps.view;

import android.widget.LinearLayout;

import com.caltavex.android.apps.listener.SideBarButtonListener;

/**
 * A button of the side bar that switches between two options.
 */
public class SideBarButton extends LinearLayout {
	public SideBarButton(BaseSideBar sideBar) {
		super(sideBar.getContext());
	}

	public void SetHeaderText(String text) {
	}

	public void SetOptions(SideBarButtonListener listener) {
	}

	public void SetImage(int drawableId) {
	}

	public void SetBottomText(String text) {
	}

	public void SetTextColor(int color) {
	}

	public void SetOption(int option) {
	}

	public void SetOptionCount(int count) {
	}
}
