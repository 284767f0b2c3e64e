/*
 * Callbacks a screen implements to hear that data the app asked for has arrived or changed, or
 * that an action failed; only the credit callbacks bring the received items with them.
 */
package com.caltavex.android.apps.listener;

import com.caltavex.android.apps.model.CreditRewardItem;
import com.caltavex.android.apps.model.CreditStoreItem;

public interface AppListener {
	void DeviceKeyReceived();
	void UserDataReceived();
	void AchievementsChanged();
	void AchievementsReceived();
	void UserItemsChanged();
	void StoreItemsReceived();
	void FreeStockReceived();
	void StockReceived();
	void ActionFailed();
	void NewStockItemTypeReceived();
	void WeeklyPuzzleReceived();
	void CreditRewardItemsReceived(CreditRewardItem[] rewards);
	void CreditStoreItemsReceived(CreditStoreItem[] creditStoreItems);
}
