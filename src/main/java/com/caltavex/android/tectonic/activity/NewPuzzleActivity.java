/*
 * Activity that lets the user start a new puzzle. Once the root layout has been measured, it
 * builds the whole screen in code: background, header, a title bar, a credit footer and two tabs
 * (small and large). checkStock fills the tabs with store-item buttons based on free stock, paid
 * stock, credits and the newest weekly puzzle. A chosen item goes through reminder or confirm
 * dialogs, then to a free-stock puzzle, a credit purchase or the weekly puzzle, and the successful
 * paths launch PlayerActivity. The tmp fields carry callback data for the dialogs, and
 * PuzzleStatics.isBuying is cleared as purchase paths end and in onStop. A first-run tutorial
 * overlay runs as a small state machine on top of the screen.
 */
package com.caltavex.android.tectonic.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.general.Config;
import com.caltavex.android.apps.general.Helper;
import com.caltavex.android.apps.general.Helper.FontType;
import com.caltavex.android.apps.general.CaltavexResourceManager;
import com.caltavex.android.apps.general.Settings;
import com.caltavex.android.apps.listener.AnimationEndListener;
import com.caltavex.android.apps.listener.HeaderListener;
import com.caltavex.android.apps.model.PuzzleHeader;
import com.caltavex.android.apps.model.PuzzleState;
import com.caltavex.android.apps.model.PuzzleStatics;
import com.caltavex.android.apps.model.StockSet;
import com.caltavex.android.apps.model.StoreItem;
import com.caltavex.android.apps.model.newpuzzle.GenericPurchaseUtils;
import com.caltavex.android.apps.view.PurchaseToast;
import com.caltavex.android.apps.view.dialog.BuyConfirmDialog;
import com.caltavex.android.apps.view.dialog.ContactUsDialog;
import com.caltavex.android.apps.view.dialog.ErrorWeeklyPuzzleDialog;
import com.caltavex.android.apps.view.dialog.IBuyConfirmDialogTarget;
import com.caltavex.android.apps.view.dialog.IBuyConfirmWeeklyDialogTarget;
import com.caltavex.android.apps.view.dialog.OpinionDialog;
import com.caltavex.android.apps.view.dialog.PurchaseDeniedDialog;
import com.caltavex.android.apps.view.dialog.RateUsDialog;
import com.caltavex.android.apps.view.dialog.RemindCreditsDialog;
import com.caltavex.android.apps.view.dialog.RemindPuzzleDialog;
import com.caltavex.android.apps.view.dialog.RemindWeeklyPuzzleDialog;
import com.caltavex.android.tectonic.R;
import com.caltavex.android.tectonic.general.TectonicSettings;
import com.caltavex.android.tectonic.view.CreditFooterView;
import com.caltavex.android.tectonic.view.HeaderView;
import com.caltavex.android.tectonic.view.newpuzzle.NewPuzzleTab;
import com.caltavex.android.tectonic.view.tutorial.NewPuzzleTutorialView;
import com.caltavex.android.tectonic.view.tutorial.TutorialBg;

import framework.androidonly.AndroidS;

import java.util.ArrayList;

/**
 * Implements both dialog-target interfaces so the confirm and reminder dialogs can be handed this
 * activity, through buyConfirmListener and buyConfirmWeeklyListener, as their callback target.
 */
public class NewPuzzleActivity extends DrawerActivity implements IBuyConfirmDialogTarget, IBuyConfirmWeeklyDialogTarget {

    /**
     * Only one tab is visible at a time. TectonicSettings.selectedTabSmall decides which one, both
     * when the tabs are created and in switchTabMode.
     */
    private NewPuzzleTab smallTab;
    private NewPuzzleTab largeTab;
    private CreditFooterView footerView;
    /**
     * Set only after the posted layout runnable has created both tabs. checkStock is a no-op until
     * then, because smallTab and largeTab are still null.
     */
    private boolean isLoaded = false;
    /**
     * Callback data captured just before a confirm or reminder dialog is shown, and passed into
     * that dialog's constructor.
     */
    private String tmpItemLevel = "";
    private final String tmpItemFamily = "";
    private int tmpItemTypeId = 0;
    private int tmpOldPuzzleId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set context for static member functions within the App class
        super.onCreate(savedInstanceState);
        // The App context is set before checkState and init, which call App helpers such as
        // trackScreenName.
        App.setContext(AndroidS.context);

        // When checkState fails, onCreate returns without setting up any layout, so none of the
        // posted building below runs.
        if (!checkState())
            return;

        init();

        mainView = (RelativeLayout) findViewById(R.id.generic_main);

        // Posting defers building until after the first layout pass, so getWidth and getHeight
        // return measured sizes instead of 0.
        mainView.post(new Runnable() {
            @Override
            public void run() {
                // The whole screen is built in code, so any children inflated from
                // R.layout.generic are discarded first.
                mainView.removeAllViews();

                screenWidth = mainView.getWidth();
                screenHeight = mainView.getHeight();

                // The size is stored in Helper before the add methods run, because addHeader reads
                // it back through Helper.getScreenSize().
                Helper.setScreenSize(new Point(screenWidth, screenHeight));
                InitScreenSize();

                // The order of addView calls sets the drawing order: the background goes first so
                // it stays behind everything. addFooter must run before the tabs and the tutorial,
                // which read the footer or sit above it.
                addBackground();
                addHeader();
                addFooter();
                addSmallTab();
                addLargeTab();

                // Set before checkStock so the first fill of the tabs is not skipped.
                isLoaded = true;

                checkStock();

                // The reminder shows only for balances from 1 to 120 inclusive. With 0 or 121
                // credits nothing is shown. showLowCreditsReminder clears the setting, so the
                // reminder appears at most once.
                if (Settings.getShowLowCreditsWarning() && App.getUserData().getCredits() >= 1 && App.getUserData().getCredits() <= 120) {
                    showLowCreditsReminder();
                }

                // Started last so its overlay views are added above everything built before.
                if (TectonicSettings.showNewPuzzleTutorial)
                    initiateTutorial();
            }
        });
    }

    private void init() {
        App.trackScreenName("new-puzzle-screen");
        setContentView(R.layout.generic);
        // checkLayout runs after setContentView, so the generic layout is already attached when it
        // runs.
        checkLayout();
    }

    private void addBackground() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, screenHeight);

        ImageView background = new ImageView(this);
        // FIT_XY stretches the drawable to exactly screenWidth by screenHeight, ignoring its
        // aspect ratio.
        background.setScaleType(ScaleType.FIT_XY);
        background.setLayoutParams(params);

        int bgResId = Helper.GetResourceDrawableID(App.context(), "tectonic_bg_bw");
        background.setImageResource(bgResId);

        mainView.addView(background);
    }

    private void addHeader() {
        // HeaderView
        HeaderView headerView = new HeaderView(this, screenWidth, 1, Helper.GetResourceStringID(App.context(), "start_new_puzzle"), true, false);
        mainView.addView(headerView);

        // The menu button opens the drawer from DrawerActivity. The back button simply finishes
        // this screen.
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

        // Sizes are percentages of screen width. With a width of 1080, onePct is 10.8, so the bar
        // is 81 px tall and sits at y ≈ 135.
        float onePct = Helper.getScreenSize().x / 100f;
        // TITLE BAR
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, (int) (onePct * 7.5f));

        ImageView imageTitleBg = new ImageView(App.context());
        imageTitleBg.setScaleType(ScaleType.FIT_XY);
        imageTitleBg.setLayoutParams(params);
        imageTitleBg.setBackgroundColor(Helper.getColor("54b2fe"));
        imageTitleBg.setY(onePct * 12.5f);

        mainView.addView(imageTitleBg);

        TextView text = new TextView(App.context());
        // The text view reuses the bar's params and the same y offset, so it covers the bar
        // exactly and Gravity.CENTER centres the label within it.
        text.setLayoutParams(params);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, Helper.getFontSize(FontType.B5));
        text.setTextColor(Color.WHITE);
        Typeface fontBold = CaltavexResourceManager.getBoldFont();
        text.setTypeface(fontBold);
        text.setText(Helper.GetResourceString(App.context(), "tt_choose_size_and_difficulty"));
        text.setY(onePct * 12.5f);
        mainView.addView(text);
    }

    /**
     * The footer height is subtracted from fillerHeight, which is inherited state, so space left
     * for other content excludes the footer.
     */
    private void addFooter() {
        //Footer
        footerView = new CreditFooterView(this, screenWidth, 2, 0);

        //Add the footer
        mainView.addView(footerView);

        //Shrink the filler by the footer height
        fillerHeight -= footerView.getFooterHeight();

        //Place the footer at the bottom of the screen
        footerView.setY(screenHeight - footerView.getFooterHeight());
    }

    private void addSmallTab() {
        smallTab = new NewPuzzleTab(App.context(), true);
        // Turning off clipping on mainView lets the tab's children draw beyond the tab's own
        // bounds.
        mainView.setClipChildren(false);
        mainView.addView(smallTab);

        // Both tabs are always created and added, so switchTabMode only needs to toggle their
        // visibility.
        if (!TectonicSettings.selectedTabSmall)
            smallTab.setVisibility(View.INVISIBLE);
    }

    private void addLargeTab() {
        largeTab = new NewPuzzleTab(App.context(), false);
        mainView.addView(largeTab);

        if (TectonicSettings.selectedTabSmall)
            largeTab.setVisibility(View.INVISIBLE);
    }

    /**
     * Swaps the visible tab, records the choice ("countdown" for large, "normal" for small) and
     * persists it, so the same tab opens next time.
     */
    public void switchTabMode() {
        if (TectonicSettings.selectedTabSmall) {
            App.trackAction("select-mode", "countdown");
            smallTab.setVisibility(View.INVISIBLE);
            largeTab.setVisibility(View.VISIBLE);

            TectonicSettings.selectedTabSmall = false;
        } else {
            App.trackAction("select-mode", "normal");
            smallTab.setVisibility(View.VISIBLE);
            largeTab.setVisibility(View.INVISIBLE);

            TectonicSettings.selectedTabSmall = true;
        }

        TectonicSettings.saveSettings();
    }

    /**
     * Rebuilds every button from scratch. Both tabs are cleared first, so repeated calls, for
     * example from NewStockItemTypeReceived, do not duplicate buttons.
     */
    public void checkStock() {
        if (isLoaded) {
            // The error dialog does not stop the rebuild; the buttons are still filled in.
            if(App.hasWeeklyPuzzleFailedLoading()) {
                openErrorWeeklyPuzzleDialog();
            }
            PuzzleHeader weeklyPuzzle = App.getUserData().getNewestWeeklyPuzzle();

            ArrayList<StoreItem> storeItems = App.getStoreItems();
            StockSet stock = App.getStock();

            smallTab.clearButtons();
            largeTab.clearButtons();

            for (StoreItem item : storeItems) {
                // stockCount is free stock only. Paid stock is checked separately below.
                int stockCount = App.getFreeStock().getStockCountForItemType(item.getItemTypeId());

                // Paid stock is only used when no free stock is left for this item type
                boolean usingActualStock = stockCount == 0 &&
                        stock != null &&
                        stock.getStockCountForItemType(item.getItemTypeId()) > 0;

                // Traced cases: free stock 2 gives affordable whatever the credits. Free 0, no
                // paid stock, 150 credits and price 100 gives affordable. Free 0 with paid stock
                // above 0 gives not affordable whatever the credits.
                boolean isAffordable = stockCount > 0 || (!usingActualStock && App.getUserData().getCredits() >= item.getCreditPrice());

                // An item whose family and display value match the newest weekly puzzle's family
                // and level, ignoring case, is shown as that weekly puzzle.
                if (weeklyPuzzle != null &&
                        item.getItemFamily().equalsIgnoreCase(weeklyPuzzle.getFamily()) &&
                        item.getDisplayValue().equalsIgnoreCase(weeklyPuzzle.getLevel())) {

                    // A new StoreItem is built with price 0, so the object in App.getStoreItems()
                    // keeps its real price.
                    StoreItem weeklyPuzzleItem = new StoreItem();

                    weeklyPuzzleItem.setId(item.getId());
                    weeklyPuzzleItem.setItemTypeId(item.getItemTypeId());
                    weeklyPuzzleItem.setCreditPrice(0);
                    weeklyPuzzleItem.setDisplayOrder(item.getDisplayOrder());
                    weeklyPuzzleItem.setDisplayValue(item.getDisplayValue());
                    weeklyPuzzleItem.setItemFamily(item.getItemFamily());
                    weeklyPuzzleItem.setCultureCode(item.getCultureCode());

                    // The weekly button always goes to the small tab, with affordable true and a
                    // stock count of 1, whatever its family.
                    smallTab.addButton(true, 1, weeklyPuzzleItem, true);
                } else if (!item.getItemFamily().contentEquals("large"))
                    smallTab.addButton(isAffordable, stockCount, item, false);
                else
                    largeTab.addButton(isAffordable, stockCount, item, false);
            }
        }
    }

    /**
     * Like the other purchase entry points, it is synchronized on the activity. When paid stock
     * can be used, a confirm dialog is shown; otherwise it goes straight to BuyStoreItem.
     */
    public synchronized void BuyStoreItemConfirmCheck(int itemTypeId, String itemFamily, String itemLevel, int stockCount) {
        StockSet stock = App.getStock();

        if (stock != null && GenericPurchaseUtils.canPurchaseItem(stock, itemTypeId)) {
            // Store this information... needed as callback info for the dialog.
            this.tmpItemLevel = itemFamily;
            this.tmpItemTypeId = itemTypeId;
            BuyConfirmDialog dialog = new BuyConfirmDialog(stockCount, itemTypeId, itemFamily, itemLevel, buyConfirmListener);
            mainView.addView(dialog);
        } else {
            BuyStoreItem(itemTypeId, itemFamily, itemLevel);
        }
    }

    /**
     * Warns before starting a second non-weekly puzzle of the same level and size. The search
     * stops at the first match in recency order, so the most recent matching puzzle is the one
     * offered.
     */
    public synchronized void BuyStoreItemOpenPuzzleCheck(int itemTypeId, String itemFamily, String itemLevel) {
        Boolean reminderCheck = false;
        Boolean showSmall = Helper.isTectonicSmall(itemTypeId);
        Boolean showLarge = Helper.isTectonicLarge(itemTypeId);
        // The itemFamily argument is parsed as the level number, so a non-numeric value throws
        // NumberFormatException here.
        int newPuzzleLevel = Integer.parseInt(itemFamily);

        if (App.getUserData().getCurrentPuzzlesSize() > 0) {
            for (PuzzleHeader currentPuzzle : App.getCurrentPuzzlesByRecency()) {
                // && binds tighter than ||, so the size test means (small and a small item type)
                // or (large and a large item type). Example: a current small level-3 puzzle blocks
                // a new small level-3 item.
                if (Integer.parseInt(currentPuzzle.getLevel()) == newPuzzleLevel && !currentPuzzle.isWeekly() &&
                        (currentPuzzle.getFamily().equalsIgnoreCase("small") && showSmall ||
                                currentPuzzle.getFamily().equalsIgnoreCase("large") && showLarge)) {
                    reminderCheck = true;
                    tmpOldPuzzleId = currentPuzzle.getPuzzleId();
                    break;
                }
            }
        }

        if (reminderCheck) {
            // Store this information... needed as callback info for the dialog.
            tmpItemLevel = itemFamily;
            tmpItemTypeId = itemTypeId;
            // The dialog reads tmpItemLevel, tmpOldPuzzleId and tmpItemTypeId, so they must be set
            // before this call.
            showOpenPuzzleReminderDialog();
        } else {
            BuyStoreItem(itemTypeId, itemFamily, itemLevel);
        }
    }

    @Override
    public synchronized void BuyStoreItem(int itemTypeId, String itemFamily, String itemLevel) {
        // Check if we have a free puzzle, if so, use it to start (no credits deduction)
        if (App.getFreeStock().getStockCountForItemType(itemTypeId) > 0) {
            openFreePuzzle(itemTypeId, itemFamily);
        } else {
            buyPuzzle(itemTypeId, itemFamily);
        }
    }

    /**
     * Any weekly puzzle already in progress triggers the reminder, whatever its issue. The first
     * one in recency order becomes tmpOldPuzzleId.
     */
    public void openWeeklyPuzzle(int itemTypeId) {
        PuzzleHeader currentWeeklyPuzzle = App.getUserData().getNewestWeeklyPuzzle();
        Boolean reminderCheck = false;
        PuzzleHeader activeWeeklyPuzzle = null;
        if (App.getUserData().getCurrentPuzzlesSize() > 0) {
            for (PuzzleHeader currentPuzzle : App.getCurrentPuzzlesByRecency()) {
                if (currentPuzzle.isWeekly()) {
                    reminderCheck = true;
                    tmpOldPuzzleId = currentPuzzle.getPuzzleId();
                    activeWeeklyPuzzle = currentPuzzle;
                    break;
                }
            }
        }

        if (reminderCheck) {
            // Store this information... needed as callback info for the dialog.
            tmpItemLevel = currentWeeklyPuzzle.getLevel();
            tmpItemTypeId = itemTypeId;
            showOpenWeeklyPuzzleReminderDialog(activeWeeklyPuzzle);
        } else {
            startWeeklyPuzzle(currentWeeklyPuzzle, itemTypeId);
        }
    }

    @Override
    public void startWeeklyPuzzle(PuzzleHeader weeklyPuzzleHeader, int itemTypeId) {
        if (weeklyPuzzleHeader != null) {

            int puzzleId = weeklyPuzzleHeader.getPuzzleId();

            App.setCurrentItemId(puzzleId);
            App.BuyItem(puzzleId);

            weeklyPuzzleHeader.setPuzzleState(PuzzleState.Playing);
            weeklyPuzzleHeader.setFamily(Helper.GetFamilyFromItemTypeId(itemTypeId));

            App.NotificationCenter().DeleteAllMessagesByTitle(Config.weeklyPuzzleMessageTitle);

            App.getUserData().addCurrentPuzzle(puzzleId, weeklyPuzzleHeader);

            App.saveUserData();
            Intent intent = new Intent(this, PlayerActivity.class);
            startActivity(intent);
        }
        // Finish this activity
        finish();
        PuzzleStatics.isBuying = false;
    }

    /**
     * A puzzle id above 0 means a free puzzle was taken. The player opens only if a current-puzzle
     * header exists for that id. With an id of 0 or less, the screen stays open and only the
     * buying flag is cleared.
     */
    public void openFreePuzzle(int itemTypeId, String itemFamily) {
        // Get a free puzzle
        int puzzleId = App.GetItemFromFreeStock(itemTypeId, itemFamily, "");

        // Check if we actually got a valid puzzle
        if (puzzleId > 0) {
            // Select the puzzle as the current item
            App.setCurrentItemId(puzzleId);

            PuzzleHeader puzzleHeader = App.getUserData().getCurrentPuzzle(puzzleId);

            if (puzzleHeader != null) {
                puzzleHeader.setFamily(Helper.GetFamilyFromItemTypeId(itemTypeId));

                Intent intent = new Intent(this, PlayerActivity.class);
                startActivity(intent);
            }

            // Finish this activity
            finish();
        }

        PuzzleStatics.isBuying = false;
    }

    /**
     * A denied purchase shows a dialog and clears the buying flag. On success, the item is taken
     * from stock and a posted runnable updates the footer, plays the particle effect and coin
     * sound, and shows a toast whose animation end opens the player.
     */
    private void buyPuzzle(final int itemTypeId, String itemFamily) {
        StockSet currentStock = App.getStock();

        // Check if the user can buy this item
        if (currentStock == null || !GenericPurchaseUtils.canPurchaseItem(currentStock, itemTypeId)) {
            App.trackAction("start-purchased-puzzle", "error");
            showPurchaseDeniedDialog();
            PuzzleStatics.isBuying = false;
            return;
        }

        // An id of 0 or less means no item was obtained; the else branch below only clears the
        // buying flag.
        final int itemId = App.GetItemFromStock(itemTypeId, itemFamily, "");

        if (itemId > 0) {
            // The visual steps run as a posted runnable on the main thread's message queue, after
            // the stock call has returned.
            mainView.post(new Runnable() {
                @Override
                public void run() {
                    PuzzleHeader puzzleheader = App.getUserData().getCurrentPuzzle(itemId);
                    puzzleheader.setFamily(Helper.GetFamilyFromItemTypeId(itemTypeId));

                    footerView.setAmount(App.getUserData().getCredits(), App.getUserData().getCredits());
                    footerView.UpdateCredits();

                    GenericPurchaseUtils.PlayParticleAnimation(mainView);

                    String currentLevel = puzzleheader.getLevel();
                    final PurchaseToast purchaseToast = new PurchaseToast(NewPuzzleActivity.this, currentLevel);

                    mainView.addView(purchaseToast);

                    playCoinSound();

                    purchaseToast.setListener(new AnimationEndListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            App.trackCategory("start-purchased-puzzle");
                            App.setCurrentItemId(itemId);

                            // The footer's animation thread is stopped before this activity
                            // finishes.
                            footerView.stopAnimationThread();

                            Intent intent = new Intent(NewPuzzleActivity.this, PlayerActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });

                    // The Handler is created inside the posted runnable, so it uses the main
                    // looper. The toast starts animating 2000 ms after it is added.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            purchaseToast.start();
                        }
                    }, 2000);
                }
            });
        } else {
            PuzzleStatics.isBuying = false;
        }
    }

    public void showPurchaseDeniedDialog() {
        // The argument is a string resource key, not display text.
        PurchaseDeniedDialog dialog = new PurchaseDeniedDialog("you_dont_have_enough_credits_to_buy_this_item_you_can_buy_new_credits_in_the_buy_credits_screen");
        mainView.addView(dialog);
    }

    private void showOpenPuzzleReminderDialog() {
        String className = "";
        // Relies on tmpItemLevel, tmpOldPuzzleId and tmpItemTypeId having been set by
        // BuyStoreItemOpenPuzzleCheck just before.
        RemindPuzzleDialog dialog = new RemindPuzzleDialog(tmpItemLevel, tmpOldPuzzleId, tmpItemTypeId, className, buyConfirmListener, PlayerActivity.class, "already_started_puzzle_continue_first");
        mainView.addView(dialog);
    }

    private void showOpenWeeklyPuzzleReminderDialog(PuzzleHeader currentPuzzle) {
        // Only the issue number of the weekly puzzle in progress is passed on, alongside the
        // stored id and item type.
        int weeklyIssueNumber = currentPuzzle.getIssueNumber();

        RemindWeeklyPuzzleDialog dialog = new RemindWeeklyPuzzleDialog(tmpOldPuzzleId, tmpItemTypeId, weeklyIssueNumber, buyConfirmWeeklyListener, PlayerActivity.class, "shared_weeklypuzzle_startnew");
        mainView.addView(dialog);
    }

    private void showLowCreditsReminder() {
        // The setting is cleared before the dialog is shown, so the reminder is not offered again
        // on the next onCreate.
        Settings.setShowLowCreditsWarning(false);
        // The activity's own class is passed to the dialog.
        RemindCreditsDialog dialog = new RemindCreditsDialog(getClass());
        mainView.addView(dialog);
    }

    @Override
    public void openOpinionDialog() {
        OpinionDialog dialog = new OpinionDialog(ratingListener);
        mainView.addView(dialog);
    }

    @Override
    public void openContactDialog() {
        ContactUsDialog dialog = new ContactUsDialog();
        mainView.addView(dialog);
    }

    @Override
    public void openRateUsDialog() {
        RateUsDialog dialog = new RateUsDialog();
        mainView.addView(dialog);
    }

    /**
     * checkStock calls this on every rebuild while App reports a weekly puzzle load failure, so
     * each rebuild adds another dialog.
     */
    public void openErrorWeeklyPuzzleDialog() {
        ErrorWeeklyPuzzleDialog dialog = new ErrorWeeklyPuzzleDialog();
        mainView.addView(dialog);
        Helper.bringViewToFront(dialog);
    }

    @Override
    public void setBuying(boolean isBuying) {
        PuzzleStatics.isBuying = isBuying;
    }

    @Override
    public void onBackPressed() {
        // Back closes the newest dialog first, then the drawer, and leaves the screen only when
        // neither is open.
        if (isDialogOpen()) {
            closeNewestDialog();
        } else if (isDrawerOpen()) {
            closeDrawer();
        } else {
            System.gc();
            //When pressing the back button, just call finish to get back to the previous activity
            if (!isDialogOpen())
                finish();
        }
    }

    @Override
    public void NewStockItemTypeReceived() {
        // The callback may arrive off the UI thread, so the rebuild is moved to it. Before loading
        // finishes, checkStock ignores it.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                checkStock();
            }
        });
    }

    @Override
    public void onStop() {
        // Clearing the flag here means an interrupted purchase does not leave buying marked as in
        // progress after the screen is left.
        PuzzleStatics.isBuying = false;
        super.onStop();
    }

    /**
     * Both fields are assigned during construction, before onCreate, so every dialog created later
     * receives this activity.
     */
    IBuyConfirmDialogTarget buyConfirmListener = this;
    IBuyConfirmWeeklyDialogTarget buyConfirmWeeklyListener = this;

    //Tutorial code begin
    private NewPuzzleTutorialView tutorialView;
    private TutorialBg tutorialBg;

    /**
     * Introduction, FreePuzzles, CreditsNeeded and CreditsRemaining are advanced by touches. At
     * Finished, the next touch ends the tutorial. Animating makes the touch listeners ignore taps.
     */
    private enum TutorialState {
        None,
        Animating,
        Introduction,
        FreePuzzles,
        CreditsNeeded,
        CreditsRemaining,
        Finished
    }

    /**
     * Stays None until startTutorial runs; nextTutorialStep takes no action in None.
     */
    private TutorialState tutorialState = TutorialState.None;
    private final Boolean tutorialStopper = false; // When true, the tutorial does not advance automatically after the introduction animation.

    public void initiateTutorial() {
        final RelativeLayout homeView = (RelativeLayout) findViewById(R.id.generic_main);
        final int screenWidth = homeView.getWidth();
        final int screenHeight = homeView.getHeight();
        // The tutorial height is 67% of the width, rounded. A width of 1080 gives 723.6, which
        // rounds to 724.
        final int tutorialHeight = Math.round(screenWidth * 0.67F);
        startTutorial(screenWidth, screenHeight, tutorialHeight);
    }

    @Override
    protected void endTutorial() {
        final RelativeLayout homeView = (RelativeLayout) findViewById(R.id.generic_main);
        TectonicSettings.showNewPuzzleTutorial = false;
        TectonicSettings.saveSettings();
        homeView.removeView(tutorialBg);
        homeView.removeView(tutorialView);
        tutorialState = TutorialState.Finished;
    }

    public void startTutorial(final int screenWidth, final int screenHeight, final int tutorialHeight) {
        // Set right away so touches are ignored until the background fade finishes and moves the
        // state to Introduction.
        tutorialState = TutorialState.Animating;

        final RelativeLayout homeView = (RelativeLayout) findViewById(R.id.generic_main);

        homeView.post(new Runnable() {
            @Override
            public void run() {
                // Create the tutorial background and the tutorial view
                tutorialBg = new TutorialBg(NewPuzzleActivity.this, screenWidth, screenHeight, tutorialHeight);
                tutorialView = new NewPuzzleTutorialView(NewPuzzleActivity.this, screenWidth, screenHeight, tutorialHeight, footerView.getFooterHeight());

                // Add the views to the tutorial container
                RelativeLayout.LayoutParams initParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

                tutorialBg.setLayoutParams(initParams);
                homeView.addView(tutorialBg);

                tutorialView.setLayoutParams(initParams);
                homeView.addView(tutorialView);

                // Positioning and the fade start 300 ms after the overlay views are added.
                tutorialView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Get refs to view instances contained by both the Tutorial Bg and Tutorial Views
                        final ImageView mascotteView = tutorialView.getMascotteView();
                        final Point mascotteRightOutsidePos = tutorialView.getMascotteRightOutsidePos();

                        // Set initial positions for mascotte view, which will be animated in
                        mascotteView.setX(mascotteRightOutsidePos.x);
                        mascotteView.setY(mascotteRightOutsidePos.y);
                        mascotteView.setVisibility(View.VISIBLE);

                        // Set initial positions for two buttons, which will be animated in
                        final Point buttonLeftOutsidePos = tutorialView.getButtonLeftOutsidePos();

                        ImageView freeButton = tutorialView.getFreeButton();
                        freeButton.setX(buttonLeftOutsidePos.x);
                        freeButton.setY(buttonLeftOutsidePos.y);
                        freeButton.setVisibility(View.VISIBLE);

                        ImageView buyButton = tutorialView.getBuyButton();
                        buyButton.setX(buttonLeftOutsidePos.x);
                        buyButton.setY(buttonLeftOutsidePos.y);
                        buyButton.setVisibility(View.VISIBLE);

                        tutorialView.getContentView().setText(R.string.tt_tutorial_new_screen);

                        // Fade in background
                        ObjectAnimator fadeInBgAnimator = ObjectAnimator.ofFloat(tutorialBg.getBgLayer(), "alpha", 0f, 0.8f);
                        fadeInBgAnimator.setDuration((long) (750 * 2f));
                        fadeInBgAnimator.addListener(new AnimationEndListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Animate mascotte in
                                final Point mascotteRightOutsidePos = tutorialView.getMascotteRightOutsidePos();
                                final Point mascotteRightInsidePos = tutorialView.getMascotteRightInsidePos();

                                final Point buttonLeftOutsidePos = tutorialView.getLeftOutsidePos();
                                final Point buttonRightOutsidePos = tutorialView.getRightOutsidePos();

                                final Point buttonLeftInsidePos = tutorialView.getLeftInsidePos();
                                final Point buttonRightInsidePos = tutorialView.getRightInsidePos();

                                final ImageView mascotteView = tutorialView.getMascotteView();

                                final ImageView smallView = tutorialView.getSmallView();
                                final ImageView largeView = tutorialView.getLargeView();

                                // The tab images start off-screen horizontally but already at
                                // their final y, so only x is animated.
                                smallView.setX(buttonLeftOutsidePos.x);
                                smallView.setY(buttonLeftInsidePos.y);
                                smallView.setVisibility(View.VISIBLE);

                                largeView.setX(buttonRightOutsidePos.x);
                                largeView.setY(buttonRightInsidePos.y);
                                largeView.setVisibility(View.VISIBLE);

                                final float TRANSITION_DURATION = 400f;


                                ObjectAnimator moveInMascotteAnimator = ObjectAnimator.ofFloat(mascotteView, "x", mascotteRightOutsidePos.x, mascotteRightInsidePos.x);
                                moveInMascotteAnimator.setDuration((long) TRANSITION_DURATION);
                                moveInMascotteAnimator.start();

                                ObjectAnimator smallViewAnimator = ObjectAnimator.ofFloat(smallView, "x", buttonLeftOutsidePos.x, buttonLeftInsidePos.x);
                                smallViewAnimator.setDuration((long) TRANSITION_DURATION);
                                smallViewAnimator.start();

                                ObjectAnimator largeViewAnimator = ObjectAnimator.ofFloat(largeView, "x", buttonRightOutsidePos.x, buttonRightInsidePos.x);
                                largeViewAnimator.setDuration((long) TRANSITION_DURATION);
                                largeViewAnimator.start();

                                tutorialView.getBalloonView().setVisibility(View.VISIBLE);
                                // Because tutorialStopper is false, nextTutorialStep runs at once.
                                // It replays the introduction slide-ins and moves to FreePuzzles,
                                // so the first tap shows the free-puzzles step.
                                tutorialState = TutorialState.Introduction;

                                if (!tutorialStopper)
                                    nextTutorialStep();
                            }
                        });
                        fadeInBgAnimator.start();
                    }
                }, 300);

                tutorialView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Only ACTION_UP advances the tutorial. Returning true consumes every
                        // event, so nothing beneath the overlay receives touches.
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_UP:
                                if (tutorialState == TutorialState.Finished)
                                    endTutorial();
                                else if (tutorialState != TutorialState.Animating)
                                    nextTutorialStep();
                                break;
                        }
                        return true;
                    }
                });

                // The dimmed background handles taps exactly like the tutorial view, so tapping
                // anywhere advances.
                tutorialBg.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_UP:
                                if (tutorialState == TutorialState.Finished)
                                    endTutorial();
                                else if (tutorialState != TutorialState.Animating)
                                    nextTutorialStep();
                                break;
                        }
                        return true;
                    }
                });

                // Skip reacts on ACTION_DOWN and consumes it. Other actions return false and are
                // not handled here.
                tutorialView.getSkipView().setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                skipTutorial();
                                return true;
                            default:
                                return false;
                        }
                    }
                });
            }
        });
    }

    // Animate to the next tutorial step.
    private void nextTutorialStep() {
        // The mascot is placed so its bottom sits 25% of its height below the balloon's bottom.
        // With a height of 200 and balloonBottom 500: padding is 50 and y is 350, so the bottom is
        // at 550.
        int mascotteWidth = tutorialView.GetMascotteWidth();
        int mascotteHeight = tutorialView.GetMascotteHeight();

        int balloonBottom = tutorialView.GetBalloonBottom();

        int mascottePadding = Math.round(mascotteHeight * 0.25f);
        int mascotteY = balloonBottom + mascottePadding - mascotteHeight;

        // Uses the activity's measured width, not the parameter passed to startTutorial.
        int screenWidth = this.screenWidth;

        // Raised again so overlays stay above views added since, such as dialogs.
        bringViewToFront(tutorialBg);
        bringViewToFront(tutorialView);

        tutorialView.getBalloonView().setVisibility(View.VISIBLE);

        ImageView smallView = tutorialView.getSmallView();
        ImageView largeView = tutorialView.getLargeView();

        final Point buttonLeftOutsidePos = tutorialView.getLeftOutsidePos();
        final Point buttonRightOutsidePos = tutorialView.getRightOutsidePos();
        final Point buttonLeftInsidePos = tutorialView.getLeftInsidePos();
        final Point buttonRightInsidePos = tutorialView.getRightInsidePos();

        final Point freeButtonLeftOutsidePosition = tutorialView.getButtonLeftOutsidePos();
        final Point freeButtonPosition = tutorialView.getButtonCenterPos();
        ImageView freeButton = tutorialView.getFreeButton();

        final Point buyButtonLeftOutsidePosition = tutorialView.getButtonLeftOutsidePos();
        final Point buyButtonPosition = tutorialView.getButtonCenterPos();
        ImageView buyButton = tutorialView.getBuyButton();

        if (tutorialState == TutorialState.Introduction) { // Tutorial step one: Introduction
            tutorialState = TutorialState.Animating;
            tutorialView.getContentView().setText(R.string.tt_tutorial_new_screen);

            // The mascot slides from just off the right edge to flush right. With width 1080 and
            // mascot width 200, it moves from x 1280 to 880.
            final PointF rightTarget = new PointF(screenWidth - mascotteWidth, mascotteY);
            final PointF rightOutsidePos = new PointF(screenWidth + mascotteWidth, mascotteY);
            tutorialView.MoveMascotteView(rightOutsidePos, rightTarget, 0.5f);
            tutorialView.SetMascotteFacingRight(false);

            ObjectAnimator smallViewAnimator = ObjectAnimator.ofFloat(smallView, "x", buttonLeftOutsidePos.x, buttonLeftInsidePos.x);
            smallViewAnimator.setDuration(400);
            smallViewAnimator.start();

            ObjectAnimator largeViewAnimator = ObjectAnimator.ofFloat(largeView, "x", buttonRightOutsidePos.x, buttonRightInsidePos.x);
            largeViewAnimator.setDuration(400);
            largeViewAnimator.start();

            // Each branch sets Animating and then its next state within the same call, so a tap
            // never finds Animating here.
            tutorialState = TutorialState.FreePuzzles;
        } else if (tutorialState == TutorialState.FreePuzzles) { // Tutorial step two: Free Puzzles
            tutorialState = TutorialState.Animating;
            tutorialView.getContentView().setText(R.string.tt_tutorial_new_credits);

            ObjectAnimator smallViewAnimator = ObjectAnimator.ofFloat(smallView, "x", buttonLeftInsidePos.x, buttonLeftOutsidePos.x);
            smallViewAnimator.setDuration(400);
            smallViewAnimator.start();

            ObjectAnimator largeViewAnimator = ObjectAnimator.ofFloat(largeView, "x", buttonRightInsidePos.x, buttonRightOutsidePos.x);
            largeViewAnimator.setDuration(400);
            largeViewAnimator.start();

            // The free-puzzle button slides in from off the left to its centred position as the
            // tab images slide out.
            ObjectAnimator moveInFreeButtonAnimator = ObjectAnimator.ofFloat(freeButton, "x", freeButtonLeftOutsidePosition.x, freeButtonPosition.x);
            moveInFreeButtonAnimator.setDuration(400);
            moveInFreeButtonAnimator.start();

            tutorialState = TutorialState.CreditsNeeded;
        } else if (tutorialState == TutorialState.CreditsNeeded) { // Tutorial step three: Credits required
            tutorialState = TutorialState.Animating;
            tutorialView.getContentView().setText(R.string.tt_tutorial_new_cost);

            // The free button leaves and the buy button enters along the same
            // left-outside-to-centre path.
            ObjectAnimator moveOutFreeButtonAnimator = ObjectAnimator.ofFloat(freeButton, "x", freeButtonPosition.x, freeButtonLeftOutsidePosition.x);
            moveOutFreeButtonAnimator.setDuration(400);
            moveOutFreeButtonAnimator.start();

            ObjectAnimator moveInBuyButtonAnimator = ObjectAnimator.ofFloat(buyButton, "x", buyButtonLeftOutsidePosition.x, buyButtonPosition.x);
            moveInBuyButtonAnimator.setDuration(400);
            moveInBuyButtonAnimator.start();

            tutorialState = TutorialState.CreditsRemaining;
        } else if (tutorialState == TutorialState.CreditsRemaining) { // Tutorial step four: Credits remaining
            tutorialState = TutorialState.Animating;
            tutorialView.getContentView().setText(R.string.tt_tutorial_new_remaining);

            ObjectAnimator moveOutBuyCreditsButtonAnimator = ObjectAnimator.ofFloat(buyButton, "x", buyButtonPosition.x, buyButtonLeftOutsidePosition.x);
            moveOutBuyCreditsButtonAnimator.setDuration(400);
            moveOutBuyCreditsButtonAnimator.start();

            // The credit footer is raised above the overlay, so the balance is visible during the
            // last step.
            bringViewToFront(footerView);

            tutorialState = TutorialState.Finished;
        } else {
            // In the Finished state, this ends the tutorial. In None or Animating, nothing
            // happens.
            if (tutorialState != TutorialState.Animating) {
                endTutorial();
            }

        }
    }

    /**
     * Views that are null or not attached are skipped. bringToFront reorders the parent's
     * children, and requestLayout makes the parent apply the new order.
     */
    private void bringViewToFront(View view) {
        if (view != null) {
            if (view.getParent() != null) {
                view.bringToFront();
                view.getParent().requestLayout();
            }
        }
    }
    //Tutorial code end

    private void playCoinSound() {
        // Played when a credit purchase succeeds, alongside the particle effect and the toast.
        App.playSound(R.raw.buy_credits1);
    }
}
