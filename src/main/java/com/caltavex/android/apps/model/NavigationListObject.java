/*
 * Holds one navigation row's label and whether it shows a checkbox; both values can be changed
 * later and are read by the list adapter whenever it builds that row.
 */
package com.caltavex.android.apps.model;

public class NavigationListObject {
	
	private String label = "";
	private Boolean hasCheckbox = false;
	
	public NavigationListObject(String _label, Boolean _checkbox) {
		this.label = _label;
		this.hasCheckbox = _checkbox;
	}
	
	public void setLabel(String newLabel) {
		this.label = newLabel;
	}
	
	public String getLabel() {
		return this.label;
	}
	
	public void setHasCheckbox(Boolean newCheckBox) {
		this.hasCheckbox = newCheckBox;
	}
	
	public Boolean getHasCheckbox() {
		return this.hasCheckbox;
	}
}
