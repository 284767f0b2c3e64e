/*
 * Shows a splash screen with a spinner, a mascot image, a progress bar and a percentage text while
 * a chain of startup loads runs, then opens MainActivity. onCreate sets up shared app state and
 * the layout, and posts a runnable that builds the views and calls CheckStatus once the layout has
 * a size. CheckStatus starts the first load that is still needed and returns. Each AppListener
 * callback for a finished load, or ActionFailed, calls CheckStatus again, so the steps advance one
 * per callback. When every step is done, it unregisters the listener and posts the switch to
 * MainActivity. isLoading blocks back until that switch and, once cleared, makes onResume finish
 * this activity.
 */
package com.caltavex.android.tectonic.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.caltavex.android.apps.App;
import com.caltavex.android.apps.activity.DrawerActivity;
import com.caltavex.android.apps.controller.ShopController;
import com.caltavex.android.apps.general.Helper;
import com.caltavex.android.apps.general.CaltavexResourceManager;
import com.caltavex.android.apps.listener.AppListener;
import com.caltavex.android.apps.model.AchievementData;
import com.caltavex.android.apps.model.CreditRewardItem;
import com.caltavex.android.apps.model.CreditStoreItem;
import com.caltavex.android.apps.model.StatisticsData;
import com.caltavex.android.apps.view.dialog.ErrorInternetDialog;
import com.caltavex.android.tectonic.R;
import com.caltavex.android.tectonic.general.TectonicSettings;

import framework.androidonly.AndroidS;
import framework.client.ShopClient;
import framework.util.UserLog;

import java.util.Date;
import java.util.Hashtable;

public class StartActivity extends DrawerActivity implements AppListener {
	@Override
	public void onBackPressed() {
		// Back is ignored until the delayed switch to MainActivity clears isLoading.
		if (!isLoading) {
			super.onBackPressed();
		}
	}

	private ImageView spinnerView;
	private int screenWidth, screenHeight;
	private ProgressBar progressbar;
	private TextView progressText;
	private AnimationDrawable spinAnim;
	/**
	 * The bar max is progressSteps - 2 = 6, so steps 6, 7 and 8 all show a full bar, because
	 * ProgressBar clamps progress to its max.
	 */
	private final int progressSteps = 8;
	private boolean isLoading = true;
	private Date startTime = null;
	public static ShopClient shop;

	public void Finish() {
		this.finish();
	}

	/**
	 * The first call stores the current R.string.isBeta under "isBeta" and returns true; later
	 * calls return whether the stored value still equals the current resource.
	 */
	private boolean checkBeta() {
		SharedPreferences preferences = this.getApplicationContext().getSharedPreferences("apppref", Context.MODE_PRIVATE);
		String betaset = preferences.getString("isBeta", null);
		if (betaset == null) {
			String beta = this.getString(R.string.isBeta);

			SharedPreferences.Editor pref = this.getApplicationContext().getSharedPreferences("apppref", Context.MODE_PRIVATE).edit();
			pref.putString("isBeta", beta);
			pref.apply();
			return true;
		} else
			return betaset.equals(this.getString(R.string.isBeta));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		new Hashtable<>();
		StatisticsData.classToUse = new StatisticsData().getClass();
		AchievementData.classToUse = new AchievementData().getClass();

		App.setContext(this);
		// Returning here skips the layout, and onResume then clears the flag and finishes the
		// activity.
		if (App.isAppClosing) {
			return;
		}

		AndroidS.context = this;
		ShopController.instantiate();

		startTime = new Date();
		isLoading = true;
		FacebookSdk.sdkInitialize(getApplicationContext());
		// The listener must be registered before CheckStatus starts any load, or the completion
		// callbacks would not re-enter CheckStatus.
		App.setAppListener(this);

		setContentView(R.layout.start);
		progressbar = (ProgressBar) findViewById(R.id.progressBar);
		progressbar.setMax(progressSteps - 2);

		progressbar.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
		progressbar.setId(123); // arbitrary id, the progress text is placed below it
		TectonicSettings.loadSettings();
		App.init(R.id.generic_main);

		mainView = (RelativeLayout) findViewById(R.id.generic_start);
		mainView.setBackgroundResource(R.drawable.tectonic_bg);

		// The views are sized from mainView's width and height, which are still zero before the
		// first layout pass. CheckStatus runs last because its delayed runnable uses spinnerView
		// and spinAnim.
		mainView.post(new Runnable() {

			@Override
			public void run() {
				// called right after activity is displayed
				screenWidth = mainView.getWidth();
				screenHeight = mainView.getHeight();
				Helper.setScreenSize(new Point(screenWidth, screenHeight));
				addSpinner();
				addMascotte();
				addProgressText(mainView);
				CheckStatus();
			}
		});

	}

	private void addProgressText(final RelativeLayout mainrel) {
		progressText = new TextView(this);

		// Text box height is 10% of the layout width; the text size is half of that, in pixels.
		final int progressheight = Math.round(mainrel.getWidth() * 0.1f);
		final int x = Math.round(progressbar.getHeight() * 3);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, progressheight);
		// The id 123 set in onCreate anchors this rule, so both must change together.
		lp.addRule(RelativeLayout.BELOW, 123);
		progressText.setTextColor(Color.WHITE);
		progressText.setText("0%");
		progressText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		progressText.setTypeface(CaltavexResourceManager.getDefaultFont());
		progressText.setTextSize(TypedValue.COMPLEX_UNIT_PX, progressheight * 0.5f);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.setMargins(0, 0, 0, 0);
		progressText.setLayoutParams(lp);
		mainrel.addView(progressText);
	}

	private void addSpinner() {
		// The spinner is a square a quarter of the width, centred by 37.5% margins on each side.
		// For example, at 1080x1920 it is 270 px with top 270, sides 405 and bottom 1920 - 270 -
		// 270 = 1380.
		final int spinnersize = Math.round(screenWidth * 0.25f);
		final int top = Math.round(screenWidth * 0.25f);
		final int bottom = Math.round(screenHeight - spinnersize - top);
		final int horizontal = Math.round(screenWidth * 0.375f);

		spinnerView = new ImageView(this);
		spinnerView.setMinimumWidth(spinnersize);
		spinnerView.setMinimumHeight(spinnersize);
		spinnerView.setAdjustViewBounds(true);
		spinnerView.setScaleType(ScaleType.FIT_START);
		spinnerView.setBackgroundResource(R.drawable.spinner);
		mainView.addView(spinnerView);

		// The cast holds because addView gave the view the parent RelativeLayout's default params.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) spinnerView.getLayoutParams();
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.setMargins(horizontal, top, horizontal, bottom);
		// The cast requires R.drawable.spinner to be an animation drawable.
		spinAnim = (AnimationDrawable) spinnerView.getBackground();
		spinAnim.start();
	}

	private void addMascotte() {
		// 400/622

		final int imghigh = Math.round(mainView.getWidth() * 0.6435f);
		// The image is square. For example, at width 1080 it is 695 px, and marleft = (1080 - 695)
		// / 2 = 192.
		final int imgwid = Math.round(mainView.getWidth() * 0.6435f);
		final int marleft = (mainView.getWidth() - imgwid) / 2;
		int image_id = R.drawable.mascotte_01;
		ImageView img;
		img = new ImageView(this);
		img.setImageResource(image_id);

		// image below the spinner
		final int topup = Math.round(screenWidth * 0.500f);
		// The image is vertically centred in the space below half the width. For example, at
		// 1080x1920, topup is 540, margin is (1920 - 695 - 540) / 2 = 342 and toppos is 882.
		final int margin = (mainView.getHeight() - imghigh - topup) / 2;
		final int toppos = Math.round(margin + topup);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(imgwid, imghigh);
		lp.setMargins(marleft, toppos, 0, 0);
		img.setLayoutParams(lp);
		mainView.addView(img);

		// progressbar
		final int progressunder = Math.round(mainView.getWidth() * 0.0917f);

		RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) progressbar.getLayoutParams();
		// Only the top margin changes; the bar keeps the other rules from its layout.
		lp2.setMargins(0, progressunder, 0, 0);
	}

	/**
	 * CheckStatus returns right after adding this dialog and starts no load.
	 */
	public void createErrorInternetPopup() {
		ErrorInternetDialog eid = new ErrorInternetDialog();
		this.mainView.addView(eid);

	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("startact", "resuming " + new Date().toString());
		// After the switch, isLoading is false, so coming back here finishes the splash instead of
		// showing it again.
		if (!isLoading || App.isAppClosing) {
			App.isAppClosing = false;
			finish();
		}
	}

	private void CheckStatus() {
		// Being offline stops startup only when the device is not yet registered.
		if (!Helper.internetConnectionActive() && !App.isDeviceRegistered()) {
			createErrorInternetPopup();
			return;
		}
		// The stock load is started without returning, and its StockReceived callback re-enters
		// CheckStatus.
		if (App.getStock() == null) {
			App.loadStock();
		}

		// Each block starts one load and returns. When its callback reruns CheckStatus, the
		// finished check passes and control falls through to the next step. ActionFailed reruns
		// the same step.
		if (!App.isDeviceRegistered()) {
			progressbar.setProgress(1);
			// Integer division gives 100 / 8 = 12, so the text reads 12%, 24%, and so on up to 96%
			// at step 8.
			setProgressText(Math.round((100 / progressSteps) * 1) + "%");
			App.registerDevice();
			return;
		}

		if (!App.hasUserData()) {
			progressbar.setProgress(2);
			setProgressText(Math.round((100 / progressSteps) * 2) + "%");
			App.loadUserData();
			return;
		}

		if (!App.isStoreLoaded()) {
			progressbar.setProgress(3);
			setProgressText(Math.round((100 / progressSteps) * 3) + "%");
			App.loadStoreItems();
			return;
		}

		if (!App.hasFreeStock()) {
			progressbar.setProgress(4);
			setProgressText(Math.round((100 / progressSteps) * 4) + "%");
			App.loadFreeStock();
			return;
		}

		if (!App.hasAchievements()) {
			progressbar.setProgress(5);
			setProgressText(Math.round((100 / progressSteps) * 5) + "%");
			App.loadAchievements();
			return;
		}

		if (App.shouldGetNextPuzzleDate()) {
			progressbar.setProgress(6);
			setProgressText(Math.round((100 / progressSteps) * 6) + "%");
			// The check is marked before the request is sent.
			App.SetWeeklyPuzzleDateChecked();
			App.CheckWeeklyPuzzleDate();
			return;
		}

		if (App.shouldGetNextWeeklyPuzzle()) {
			progressbar.setProgress(7);
			setProgressText(Math.round((100 / progressSteps) * 7) + "%");
			App.SetWeeklyPuzzleChecked();
			App.GetWeeklyPuzzle();
			return;
		}
		App.checkUserLogSync();

		progressbar.setProgress(8);
		setProgressText(Math.round((100 / progressSteps) * 8) + "%");

		// Unregistering stops later callbacks from re-entering CheckStatus and scheduling a second
		// switch.
		App.removeAppListener(this);
		App.getUserData().getAchievementData().appStarted();
		App.GetGlobalAverages();
		App.WriteLog("App started", UserLog.Catagory.SystemInfo);

		long extraDelay = 1500;
		Date now = new Date();
		long loadDuration = now.getTime() - startTime.getTime();

		// The splash shows for at least 1500 ms in total and waits at least 500 ms after loading.
		// For example, 400 ms of loading gives a 1100 ms delay, and 2000 ms gives -500, raised to
		// 500.
		long delay = extraDelay - loadDuration;

		if (delay < 500) {
			delay = 500;
		}
		mainView.postDelayed(new Runnable() {
			public void run() {
				Intent myIntent = new Intent(StartActivity.this, MainActivity.class);
				// An existing MainActivity is brought to the front rather than created again.
				myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				StartActivity.this.startActivity(myIntent);
				spinnerView.setVisibility(View.INVISIBLE);
				spinAnim.stop();
				// Clearing this enables back and makes onResume finish this activity.
				isLoading = false;

				App.ResetWeeklyPuzzleChecked();
			}
		}, delay);
	}

	private void setProgressText(final String str) {
		// The text is set on the UI thread because load callbacks may arrive on another thread; it
		// is skipped while the text view does not exist yet.
		runOnUiThread(new Runnable() {
			public void run() {
				if (progressText != null)
					progressText.setText(str);
			}
		});
	}

	@Override
	public void DeviceKeyReceived() {
		CheckStatus();
	}

	@Override
	public void UserDataReceived() {
		CheckStatus();
	}

	@Override
	public void AchievementsChanged() {
		// don't care about this
	}

	@Override
	public void AchievementsReceived() {
		CheckStatus();
	}

	@Override
	public void UserItemsChanged() {
	}

	@Override
	public void StoreItemsReceived() {
		CheckStatus();
	}

	@Override
	public void FreeStockReceived() {
		CheckStatus();
	}

	@Override
	public void StockReceived() {
		CheckStatus();
	}

	@Override
	public void ActionFailed() {
		CheckStatus();
	}

	@Override
	public void CreditRewardItemsReceived(CreditRewardItem[] rewards) {
	}

	@Override
	public void CreditStoreItemsReceived(CreditStoreItem[] stockItems) {
	}

	@Override
	public void NewStockItemTypeReceived()  {
	}

	@Override
	public void WeeklyPuzzleReceived() {
		CheckStatus();
	}
}
