/*
 * Immutable value holder whose id, store product id, credit count and price are fixed at
 * construction; the price is kept as text, not as a number.
 */
package com.caltavex.android.apps.model;

/**
 * A pack of credits for sale through the app store.
 */
public class CreditStoreItem {
	public final int id;
	public final String productId;
	public final int credits;
	public final String price;

	public CreditStoreItem(int id, String productId, int credits, String price) {
		this.id = id;
		this.productId = productId;
		this.credits = credits;
		this.price = price;
	}
}
