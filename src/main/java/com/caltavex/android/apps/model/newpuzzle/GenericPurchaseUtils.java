package com.caltavex.android.apps.model.newpuzzle;

import android.widget.RelativeLayout;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.model.StockSet;

/**
 * Checks and effects of buying a puzzle in the store.
 */
public class GenericPurchaseUtils {
	/** True when the stock holds a puzzle of the item type and the credits cover its price. */
	public static boolean canPurchaseItem(StockSet stock, int itemTypeId) {
		int price = App.getCreditPrice(itemTypeId);
		return stock.getStockCountForItemType(itemTypeId) > 0 && price >= 0 && App.getUserData().getCredits() >= price;
	}

	public static void PlayParticleAnimation(RelativeLayout layout) {
	}
}
