/*
 * Builds each row of a navigation list from NavigationListObject items, reusing recycled row views
 * and finding the layout, view ids and label strings by name at run time. Rows flagged with a
 * checkbox reserve right padding and show a checkbox whose state mirrors one of four app settings,
 * chosen by matching the row's label against a localized string; other rows hide the checkbox. All
 * sizes are given in dp and converted to whole pixels by one helper.
 */
package com.caltavex.android.apps.model;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.general.Settings;
import com.caltavex.android.apps.view.FontFitTextView;
import com.caltavex.android.tectonic.general.TectonicSettings;

import java.util.ArrayList;

public class NavigationArrayAdapter extends ArrayAdapter<NavigationListObject> {
	private Context myContext;

	public NavigationArrayAdapter(Context context, ArrayList<NavigationListObject> items) {
		super(context, 0, items);
		myContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Get the data item for this position
		NavigationListObject item = getItem(position);

		// A recycled row still carries what the previous item set on it, so the tag, visibility,
		// text and padding below are assigned on every call, not only when a row is inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(App.context().getResources().getIdentifier("item_list_row", "layout", App.context().getPackageName()),
					parent, false);
		}
		
		//Disable sounds for list item
		convertView.setSoundEffectsEnabled(false);
		
		// Custom checkbox
		CheckBox navCheckBox = (CheckBox) convertView.findViewById(App.context().getResources().getIdentifier("navCheckbox", "id", App.context().getPackageName()));
		
		//Set tag name for settings
		String checkboxTag = item.getLabel() + "_checkbox";
		navCheckBox.setTag(checkboxTag);
		
		//Find settings labels
		Resources r = myContext.getResources();
		// Stays 0 for rows without a checkbox, so their label runs to the right edge; checkbox
		// rows get 30dp so the text keeps clear of the box.
		int paddingRight = 0;
		
		// Display checkbox
		if (item.getHasCheckbox()) {
			paddingRight = getPixelsFromDP(30);
			navCheckBox.setVisibility(View.VISIBLE);
			//Set checkboxes based on content of label
			if (item.getLabel().equals(r.getString(App.context().getResources().getIdentifier("show_timer_during_puzzle", "string", App.context().getPackageName())))) {
				if(Settings.showTimer == true) {
					navCheckBox.setChecked(true);
				} else {
					navCheckBox.setChecked(false);
				}
			} else if (item.getLabel().equals(r.getString(App.context().getResources().getIdentifier("play_sounds", "string", App.context().getPackageName())))) {
				if(Settings.isSoundEnabled()) {
					navCheckBox.setChecked(true);
				} else {
					navCheckBox.setChecked(false);
				}				
			} else if (item.getLabel().equals(r.getString(App.context().getResources().getIdentifier("confirm_purchases", "string", App.context().getPackageName())))) {
				if(Settings.getConfirmPurchases()) {
					navCheckBox.setChecked(true);
				} else {
					navCheckBox.setChecked(false);
				}				
			} else if (item.getLabel().equals(r.getString(App.context().getResources().getIdentifier("use_alternative_input", "string", App.context().getPackageName())))) {
				// The box is checked when default input is off, the inverse of useDefaultInput.
				if(!TectonicSettings.useDefaultInput) {
					navCheckBox.setChecked(true);
				} else {
					navCheckBox.setChecked(false);
				}				
			}

		} else {
			// INVISIBLE rather than GONE keeps the checkbox's space in the row layout.
			navCheckBox.setVisibility(View.INVISIBLE);
		}

		// Label
		FontFitTextView navLabel = (FontFitTextView) convertView.findViewById(App.context().getResources().getIdentifier("navLabel", "id", App.context().getPackageName()));
		// Minimum label height

		navLabel.setMinHeight(getPixelsFromDP(50));
		// The size is passed in pixels after dp conversion, so 18dp becomes 27px at a display
		// density of 1.5.
		navLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelsFromDP(18));
		navLabel.setText(item.getLabel());
		navLabel.setPadding(getPixelsFromDP(16), getPixelsFromDP(16), paddingRight, getPixelsFromDP(16));
		navLabel.setGravity(Gravity.LEFT);

		// Return the completed view to render on screen
		return convertView;
	}
	
	/**
	 * Scales dp by display density and rounds half up by adding 0.5 before truncating; e.g. 50dp
	 * at density 0.75 gives 37.5, plus 0.5 is 38.0, so 38.
	 */
	private int getPixelsFromDP(float DP) {
		Resources r = getContext().getResources();
		float px = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 
				DP, 
				r.getDisplayMetrics());
		
		return (int)(px + 0.5f);
	}
}
