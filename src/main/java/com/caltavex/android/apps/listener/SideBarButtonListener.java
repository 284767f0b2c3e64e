/*
 * Callback for a side-bar button that switches between two options.
 */
package com.caltavex.android.apps.listener;

public interface SideBarButtonListener {
	/** option is 1 or 2, the option the button switched to. */
	void OnToggleOption(int option);
}
