package com.caltavex.android.apps.view;

import android.app.Activity;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * The drawer's side bar with the settings buttons.
 */
public class BaseSideBar extends LinearLayout {
	protected ArrayList<SideBarButton> sideBarButtons = new ArrayList<SideBarButton>();

	public BaseSideBar(Activity activity) {
		super(activity);
		init();
	}

	protected void init() {
	}

	protected void AddTutorialButton() {
	}

	protected void AddGameExplanationButton() {
	}
}
