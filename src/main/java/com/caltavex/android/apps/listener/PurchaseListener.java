/*
 * Tells a buyer that a store purchase was not completed.
 */
package com.caltavex.android.apps.listener;

public interface PurchaseListener {
	void PurchaseNotCompleted();
}
