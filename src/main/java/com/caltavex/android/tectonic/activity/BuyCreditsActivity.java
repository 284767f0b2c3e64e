/*
 * Builds the buy-credits screen once mainView has its size, then asks App for the credit packs and
 * reward items. The two lists are filled when the answers come back through the AppListener
 * callbacks. A pack button hands the purchase to ShopController, with this activity as its
 * PurchaseListener, and failures show an ErrorDialog on mainView. UserItemsChanged moves the
 * footer's credit count and checks achievements. The activity registers with App.setAppListener
 * after its views exist and unregisters in onDestroy.
 */
package com.caltavex.android.tectonic.activity;

import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.controller.ShopController;
import com.caltavex.android.apps.general.CaltavexResourceManager;
import com.caltavex.android.apps.general.Helper;
import com.caltavex.android.apps.general.Helper.FontType;
import com.caltavex.android.apps.listener.AppListener;
import com.caltavex.android.apps.listener.HeaderListener;
import com.caltavex.android.apps.listener.PurchaseListener;
import com.caltavex.android.apps.model.CreditRewardItem;
import com.caltavex.android.apps.model.CreditStoreItem;
import com.caltavex.android.apps.view.dialog.ErrorDialog;
import com.caltavex.android.apps.view.dialog.OpenVoucherDialog;
import com.caltavex.android.tectonic.R;
import com.caltavex.android.tectonic.TectonicApp;
import com.caltavex.android.tectonic.view.CreditFooterView;
import com.caltavex.android.tectonic.view.HeaderView;

import framework.androidonly.AndroidS;

/**
 * The buy-credits screen: the credit packs the app store sells, the credits the server rewards
 * for actions, and a voucher entry, with the player's credits in the footer.
 */
public class BuyCreditsActivity extends DrawerActivity implements AppListener, PurchaseListener {
	private CreditFooterView footerView;
	/**
	 * packList and rewardList are created in addList before App.setAppListener runs, so the
	 * callbacks that fill them never find them null.
	 */
	private LinearLayout packList;
	private LinearLayout rewardList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set context for static member functions within the App class
		super.onCreate(savedInstanceState);
		App.setContext(AndroidS.context);

		// When checkState returns false the method stops here: no views are built, mainView stays
		// unset and no listener is registered.
		if (!checkState())
			return;

		App.trackScreenName("buy-credits-screen");
		setContentView(R.layout.generic);
		checkLayout();

		mainView = (RelativeLayout) findViewById(R.id.generic_main);

		// The views need the size of mainView, which it only has once it has been laid out. The
		// server's answers fill them in, so they are asked for when the views exist.
		mainView.post(new Runnable() {
			@Override
			public void run() {
				// Clears what the generic layout put inside generic_main, so the screen holds only
				// the views added below.
				mainView.removeAllViews();

				screenWidth = mainView.getWidth();
				screenHeight = mainView.getHeight();

				Helper.setScreenSize(new Point(screenWidth, screenHeight));
				InitScreenSize();

				addHeader();
				addFooter();
				// addFooter must run before addList, because addList reads footerView and the
				// fillerHeight that addFooter shrinks.
				addList();

				// The listener is set before the two requests, so their answers reach
				// CreditStoreItemsReceived and CreditRewardItemsReceived.
				App.setAppListener(BuyCreditsActivity.this);
				App.GetCreditStoreItems();
				App.GetCreditRewardItems();
			}
		});
	}

	private void addHeader() {
		HeaderView headerView = new HeaderView(this, screenWidth, 1, R.string.buy_credits, true, false);
		mainView.addView(headerView);

		headerView.addListener(new HeaderListener() {
			@Override
			public void MenuButtonClick() {
				App.trackCategory("menu-click");
				openDrawer();
			}

			@Override
			public void BackButtonClick() {
				finish();
			}
		});
	}

	private void addFooter() {
		footerView = new CreditFooterView(this, screenWidth, 2, 0);
		mainView.addView(footerView);

		//Shrink the filler by the footer height
		fillerHeight -= footerView.getFooterHeight();

		//Place the footer at the bottom of the screen
		footerView.setY(screenHeight - footerView.getFooterHeight());
	}

	/**
	 * The space between header and footer scrolls: the credit packs, the reward items and the
	 * voucher entry.
	 */
	private void addList() {
		LinearLayout list = new LinearLayout(this);
		list.setOrientation(LinearLayout.VERTICAL);
		// Example: a width of 720 gives 36 pixels of padding on every side.
		int padding = Math.round(screenWidth * 0.05f);
		list.setPadding(padding, padding, padding, padding);

		list.addView(createText(getString(R.string.credit_packs_title), FontType.B6, CaltavexResourceManager.getBoldFont()));
		packList = new LinearLayout(this);
		packList.setOrientation(LinearLayout.VERTICAL);
		list.addView(packList);

		list.addView(createText(getString(R.string.credit_rewards_title), FontType.B6, CaltavexResourceManager.getBoldFont()));
		rewardList = new LinearLayout(this);
		rewardList.setOrientation(LinearLayout.VERTICAL);
		list.addView(rewardList);

		Button voucherButton = createButton(getString(R.string.voucher_enter));
		voucherButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				App.playSound(R.raw.button);
				// The dialog goes on mainView, where onBackPressed can close it as the newest
				// dialog.
				mainView.addView(new OpenVoucherDialog());
			}
		});
		list.addView(voucherButton);

		ScrollView scroller = new ScrollView(this);
		scroller.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, fillerHeight));
		// The scroller ends where the footer begins. A height of 1000, a footer of 100 and a
		// filler of 700 put it at 200, covering 200 to 900.
		scroller.setY(screenHeight - footerView.getFooterHeight() - fillerHeight);
		scroller.addView(list);
		mainView.addView(scroller);
	}

	private TextView createText(String text, FontType size, Typeface font) {
		TextView view = new TextView(this);
		view.setText(text);
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, Helper.getFontSize(size));
		view.setTextColor(TectonicApp.TextColor);
		view.setTypeface(font);
		return view;
	}

	private Button createButton(String text) {
		Button button = new Button(this);
		button.setText(text);
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, Helper.getFontSize(FontType.B5));
		button.setTypeface(CaltavexResourceManager.getBoldFont());
		return button;
	}

	@Override
	public void CreditStoreItemsReceived(CreditStoreItem[] stockItems) {
		// Cleared first, so a repeated answer replaces the buttons instead of adding a second set.
		packList.removeAllViews();
		for (final CreditStoreItem pack : stockItems) {
			// Both placeholders of the credit_pack string are replaced: {X} by the credit count,
			// e.g. 50, and {P} by pack.price as it stands.
			Button button = createButton(getString(R.string.credit_pack).replace("{X}", "" + pack.credits).replace("{P}", pack.price));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					App.playSound(R.raw.button);
					// Each button captures its own pack through the final loop variable, so it
					// buys that pack. The outcome returns through this activity's PurchaseListener
					// methods.
					ShopController.getInstance().BuyCredits(pack, BuyCreditsActivity.this);
				}
			});
			packList.addView(button);
		}
	}

	@Override
	public void CreditRewardItemsReceived(CreditRewardItem[] rewards) {
		rewardList.removeAllViews();
		for (CreditRewardItem reward : rewards) {
			// The string's name is built from the server's action, so an action "share" reads the
			// string "credit_reward_share". {X} becomes the reward's credits.
			String text = Helper.GetResourceString(this, "credit_reward_" + reward.action).replace("{X}", "" + reward.credits);
			rewardList.addView(createText(text, FontType.N5, CaltavexResourceManager.getDefaultFont()));
		}
	}

	/**
	 * The credits changed (a voucher or a pack): the footer counts from what it shows to the new
	 * total, and an achievement this completed is shown.
	 */
	@Override
	public void UserItemsChanged() {
		int shown = footerView.getDisplayedCredits();
		int credits = App.getUserData().getCredits();
		// The footer changes only when the numbers differ: setAmount gives the count to start from
		// and the one to reach, and UpdateCredits runs it.
		if (shown != credits) {
			footerView.setAmount(shown, credits);
			footerView.UpdateCredits();
		}
		// Runs on every call, whether or not the count changed.
		checkAchievements();
	}

	/** The server refused (an unknown or used voucher) or could not be reached. */
	@Override
	public void ActionFailed() {
		ErrorDialog dialog = new ErrorDialog("buy_credits_action_failed", 1, getString(R.string.buy_credits_error_title));
		mainView.addView(dialog);
	}

	@Override
	public void PurchaseNotCompleted() {
		ErrorDialog dialog = new ErrorDialog("purchase_not_completed", 3, getString(R.string.purchase_not_completed_title));
		mainView.addView(dialog);
	}

	@Override
	public void DeviceKeyReceived() {
		// don't care about this
	}

	@Override
	public void UserDataReceived() {
		// UserItemsChanged follows with the credits
	}

	@Override
	public void AchievementsChanged() {
		// don't care about this
	}

	@Override
	public void AchievementsReceived() {
		// don't care about this
	}

	@Override
	public void StoreItemsReceived() {
		// this screen shows no puzzles
	}

	@Override
	public void FreeStockReceived() {
		// this screen shows no puzzles
	}

	@Override
	public void StockReceived() {
		// this screen shows no puzzles
	}

	@Override
	public void WeeklyPuzzleReceived() {
		// this screen shows no puzzles
	}

	@Override
	public void onBackPressed() {
		// Back closes the newest dialog first, then the drawer, and only then leaves the screen.
		if (isDialogOpen()) {
			closeNewestDialog();
		} else if (isDrawerOpen()) {
			closeDrawer();
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Undoes App.setAppListener from the posted setup, so App stops calling back into this
		// finished activity.
		App.removeAppListener(this);
		super.onDestroy();
	}
}
