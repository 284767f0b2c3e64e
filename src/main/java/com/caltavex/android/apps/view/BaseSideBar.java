/*
 * Vertical side bar of SideBarButtons. The constructor styles the bar and calls init, whose
 * default adds the sound, timer and confirm-purchases toggles. The tutorial and game explanation
 * buttons are only added when a subclass calls their methods. Each toggle works the same way:
 * option 1 means on and 2 means off, a listener writes the choice to Settings and redraws the
 * button through showOnOff, and the starting option is read from Settings. Texts and icons are
 * resources looked up by name through Helper.
 */
package com.caltavex.android.apps.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.caltavex.android.apps.activity.DrawerActivity;
import com.caltavex.android.apps.general.Helper;
import com.caltavex.android.apps.general.Settings;
import com.caltavex.android.apps.listener.SideBarButtonListener;
import com.caltavex.android.apps.view.dialog.GameExplanationDialog;

import java.util.ArrayList;

/**
 * The drawer's side bar: a list of buttons on a plain background. The base adds the buttons of
 * the shared settings (sound, timer, confirm purchases); an app adds its own after them.
 */
public class BaseSideBar extends LinearLayout {
	/**
	 * Buttons are added in the order they are made, so the base's buttons come before any a
	 * subclass adds in init.
	 */
	protected ArrayList<SideBarButton> sideBarButtons = new ArrayList<SideBarButton>();

	public BaseSideBar(Activity activity) {
		super(activity);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		// Touches on the bar stay on the bar.
		setClickable(true);
		// init runs inside the constructor, before a subclass's own field initializers, so an
		// override must not rely on those fields.
		init();
	}

	/**
	 * Override to add more buttons; calling super.init() first keeps the shared toggles on top.
	 */
	protected void init() {
		AddSoundButton();
		AddTimerButton();
		AddConfirmPurchasesButton();
	}

	/** The string resource of that name. */
	protected String string(String name) {
		return Helper.GetResourceString(getContext(), name);
	}

	/** Shows an on/off setting: the image iconName_on or iconName_off, "on" or "off" in its colour. */
	protected void showOnOff(SideBarButton button, String iconName, boolean on) {
		// Builds the image name from iconName: "icon_sound" with on gives "icon_sound_on".
		button.SetImage(Helper.GetResourceDrawableID(getContext(), iconName + (on ? "_on" : "_off")));
		button.SetBottomText(string(on ? "on" : "off"));
		button.SetTextColor(on ? Color.rgb(84, 178, 254) : Color.rgb(161, 161, 161));
	}

	protected void AddSoundButton() {
		final SideBarButton soundButton = new SideBarButton(this);
		soundButton.SetHeaderText(string("play_sounds"));
		sideBarButtons.add(soundButton);
		// Option 1 is on, 2 is off, as for the app's own switches.
		soundButton.SetOptions(new SideBarButtonListener() {
			@Override
			public void OnToggleOption(int option) {
				Settings.setSoundEnabled(option == 1);
				showOnOff(soundButton, "icon_sound", option == 1);
			}
		});
		// Maps the stored setting to an option: enabled gives 1, disabled gives 2.
		soundButton.SetOption(Settings.isSoundEnabled() ? 1 : 2);
		soundButton.SetOptionCount(2);
	}

	protected void AddTimerButton() {
		final SideBarButton timerButton = new SideBarButton(this);
		timerButton.SetHeaderText(string("show_timer_during_puzzle"));
		sideBarButtons.add(timerButton);
		timerButton.SetOptions(new SideBarButtonListener() {
			@Override
			public void OnToggleOption(int option) {
				Settings.setShowTimer(option == 1);
				showOnOff(timerButton, "icon_timer", option == 1);
			}
		});
		timerButton.SetOption(Settings.getShowTimer() ? 1 : 2);
		timerButton.SetOptionCount(2);
	}

	protected void AddConfirmPurchasesButton() {
		final SideBarButton confirmButton = new SideBarButton(this);
		confirmButton.SetHeaderText(string("confirm_purchases"));
		sideBarButtons.add(confirmButton);
		confirmButton.SetOptions(new SideBarButtonListener() {
			@Override
			public void OnToggleOption(int option) {
				Settings.setConfirmPurchases(option == 1);
				showOnOff(confirmButton, "icon_confirm", option == 1);
			}
		});
		confirmButton.SetOption(Settings.getConfirmPurchases() ? 1 : 2);
		confirmButton.SetOptionCount(2);
	}

	/** Turns every tutorial back on; each shows again the next time its screen opens. */
	protected void AddTutorialButton() {
		// Not added by the base init; a subclass calls this method to show it.
		SideBarButton tutorialButton = new SideBarButton(this);
		tutorialButton.SetHeaderText(string("sidebar_tutorials"));
		tutorialButton.SetImage(Helper.GetResourceDrawableID(getContext(), "icon_tutorial"));
		tutorialButton.SetBottomText(string("sidebar_tutorials_show_again"));
		sideBarButtons.add(tutorialButton);
		tutorialButton.SetOptions(new SideBarButtonListener() {
			@Override
			public void OnToggleOption(int option) {
				// The context must be a DrawerActivity; any other activity throws
				// ClassCastException when the button is tapped.
				DrawerActivity activity = (DrawerActivity) getContext();
				activity.resetTutorials();
				activity.closeDrawer();
			}
		});
		// A single option: each tap does the same.
		tutorialButton.SetOptionCount(1);
	}

	/** Shows the game's rules in a dialog over the side bar. */
	protected void AddGameExplanationButton() {
		SideBarButton explanationButton = new SideBarButton(this);
		explanationButton.SetHeaderText(string("sidebar_game_explanation"));
		explanationButton.SetImage(Helper.GetResourceDrawableID(getContext(), "icon_rules"));
		explanationButton.SetBottomText(string("sidebar_game_explanation_rules"));
		sideBarButtons.add(explanationButton);
		// The dialog goes into the bar's parent, not the bar, so it lies over the bar; the parent
		// must be a ViewGroup at tap time.
		explanationButton.SetOptions(new SideBarButtonListener() {
			@Override
			public void OnToggleOption(int option) {
				((ViewGroup) getParent()).addView(new GameExplanationDialog());
			}
		});
		explanationButton.SetOptionCount(1);
	}
}
