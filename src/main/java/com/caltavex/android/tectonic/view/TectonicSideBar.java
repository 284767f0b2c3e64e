/*
 * Extends the base side bar with two two-state toggles, input mode and colour mode, followed by
 * the tutorial and game-explanation buttons. Each toggle's listener handles option 1 or 2: it
 * records a tracking action, writes a static TectonicSettings field, updates the button's icon,
 * text and colour, and saves the settings. Each toggle's starting option is picked from the stored
 * setting before SetOptionCount(2) is called. The colour toggle also asks the running puzzle to
 * redraw.
 */
package com.caltavex.android.tectonic.view;

import android.app.Activity;
import android.graphics.Color;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.general.Helper;
import com.caltavex.android.apps.listener.SideBarButtonListener;
import com.caltavex.android.apps.view.BaseSideBar;
import com.caltavex.android.apps.view.SideBarButton;
import com.caltavex.android.tectonic.activity.PlayerActivity;
import com.caltavex.android.tectonic.general.TectonicSettings;

public class TectonicSideBar extends BaseSideBar {

	protected SideBarButton inputModeButton;
	protected SideBarButton colormodeButton;

	
	public TectonicSideBar(Activity activity) {
		super(activity);
	}

	@Override
	protected void init(){
		super.init();
		// The call order here is the order in which the buttons join sideBarButtons.
		AddInputModeButton();
		AddColorModeButton();
		AddTutorialButton();
		AddGameExplanationButton();
	}


	protected void AddColorModeButton(){


		
		colormodeButton = new SideBarButton(this);
		colormodeButton.SetHeaderText(Helper.GetResourceString(App.context(), "sidebar_settings_colorswitch"));
		sideBarButtons.add(colormodeButton);
		
		colormodeButton.SetOptions(new SideBarButtonListener() {
			
			@Override
			public void OnToggleOption(int option) {
				
				// Option 1 turns colour on and option 2 turns it off. Any other value changes
				// nothing here but still saves and requests the redraw below.
				switch (option) {
				
				case 1:
					App.trackAction("toggle-color-mode", "on");
					TectonicSettings.showColor = true;
					colormodeButton.SetImage(Helper.GetResourceDrawableID(App.context(), "icon_grid_color_on"));
					colormodeButton.SetBottomText(Helper.GetResourceString(App.context(), "on"));
					colormodeButton.SetTextColor(Color.rgb(84, 178, 254));
					break;
					
				case 2:
					App.trackAction("toggle-color-mode", "off");
					TectonicSettings.showColor = false;
					colormodeButton.SetImage(Helper.GetResourceDrawableID(App.context(), "icon_grid_color_off"));
					colormodeButton.SetBottomText(Helper.GetResourceString(App.context(), "off"));
					colormodeButton.SetTextColor(Color.rgb(161, 161, 161));
					break;
				}
				
				// Saved on every toggle, so the choice is stored right away.
				TectonicSettings.saveSettings();

				// Redraws only when the current context is the player activity and it already has
				// a puzzle view and controller. Elsewhere the new setting is simply stored.
				if(App.context() instanceof PlayerActivity && ((PlayerActivity)App.context()).puzzlePlayerView != null && ((PlayerActivity)App.context()).puzzlePlayerView.controller != null)
					((PlayerActivity)App.context()).puzzlePlayerView.controller.Draw(true);
			}
		});
		
		// The stored setting picks the starting option: colour on gives 1, off gives 2.
		if (TectonicSettings.showColor) {
			colormodeButton.SetOption(1);
		} else {
			colormodeButton.SetOption(2);
		}
		
		colormodeButton.SetOptionCount(2);
	}

	protected void AddInputModeButton(){
		inputModeButton = new SideBarButton(this);
		inputModeButton.SetHeaderText(Helper.GetResourceString(App.context(), "sidebar_input_mode"));
		sideBarButtons.add(inputModeButton);
		
		inputModeButton.SetOptions(new SideBarButtonListener() {
			
			@Override
			public void OnToggleOption(int option) {
				
				// Option 1 is cell-first entry (useDefaultInput false) and option 2 is
				// number-first (useDefaultInput true). Both use the same grey text.
				switch (option) {
				
				case 1:
					// The label "on" is tracked for cell-first even though it sets useDefaultInput
					// to false.
					App.trackAction("toggle-input-mode", "on");
					TectonicSettings.useDefaultInput = false;
					inputModeButton.SetImage(Helper.GetResourceDrawableID(App.context(), "icon_input_cell_first"));
					inputModeButton.SetBottomText(Helper.GetResourceString(App.context(), "sidebar_input_cell_first"));
					inputModeButton.SetTextColor(Color.rgb(161, 161, 161));
					break;
					
				case 2:
					App.trackAction("toggle-input-mode", "off");
					TectonicSettings.useDefaultInput = true;
					inputModeButton.SetImage(Helper.GetResourceDrawableID(App.context(), "icon_input_number_first"));
					inputModeButton.SetBottomText(Helper.GetResourceString(App.context(), "sidebar_input_number_first"));
					inputModeButton.SetTextColor(Color.rgb(161, 161, 161));
					break;
				}
				
				TectonicSettings.saveSettings();
			}
		});
		
		// The mapping is inverted relative to the field: useDefaultInput false gives option 1.
		if (!TectonicSettings.useDefaultInput) {
			inputModeButton.SetOption(1);
		} else {
			inputModeButton.SetOption(2);
		}
		
		inputModeButton.SetOptionCount(2);

	}
	
	
}
