/*
 * Wraps one AppStoreBilling in a single shared controller; instantiate must run before
 * getInstance, which gives null until then.
 */
package com.caltavex.android.apps.controller;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.listener.PurchaseListener;
import com.caltavex.android.apps.model.CreditStoreItem;

import billing.AppStoreBilling;

/**
 * Buys credit packs through the app store. A pack the store reports paid is credited by the
 * server; otherwise the buyer hears that the purchase was not completed.
 */
public class ShopController {
	private static ShopController instance;

	private final AppStoreBilling billing = new AppStoreBilling();

	/**
	 * A second call keeps the existing controller and its billing object.
	 */
	public static void instantiate() {
		if (instance == null)
			instance = new ShopController();
	}

	public static ShopController getInstance() {
		return instance;
	}

	/**
	 * The listener hears only about a purchase that was not paid; for a paid pack, the product id
	 * the store reports back is passed to App.PurchaseCredits.
	 */
	public void BuyCredits(CreditStoreItem pack, final PurchaseListener listener) {
		billing.purchase(pack.productId, new AppStoreBilling.PurchaseListener() {
			public void PurchaseFinished(String productId, boolean paid) {
				if (paid)
					App.PurchaseCredits(productId);
				else
					listener.PurchaseNotCompleted();
			}
		});
	}
}
