/*
 * Builds and drives the home screen. Once the root layout has been measured, it lays out a header,
 * a banner with a centred logo, and a two-by-two grid of square buttons that open the new-puzzle,
 * play/continue, my-puzzles and buy-credits screens, followed by a notification box and an
 * optional guided tutorial. Sizes come from the measured width, and the shared bannerHeight field
 * shrinks once per button row so the banner gets the remaining height. The tutorialState field
 * links the tutorial to the buttons: while it is neither None nor Finished, button touches are
 * refused, and taps on the overlay step through Start, Credits, Continue, MyPuzzle and NewPuzzle
 * until endTutorial saves the seen flag. Back presses close open layers in a fixed order before
 * the activity itself closes.
 */
package com.caltavex.android.tectonic.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.caltavex.android.apps.App;
import com.caltavex.android.apps.general.Config;
import com.caltavex.android.apps.general.Helper;
import com.caltavex.android.apps.general.CaltavexResourceManager;
import com.caltavex.android.apps.general.NotificationBox;
import com.caltavex.android.apps.general.Settings;
import com.caltavex.android.apps.listener.HeaderListener;
import com.caltavex.android.apps.model.PuzzleHeader;
import com.caltavex.android.apps.view.FontFitTextView;
import com.caltavex.android.tectonic.R;
import com.caltavex.android.tectonic.TectonicApp;
import com.caltavex.android.tectonic.general.TectonicSettings;
import com.caltavex.android.tectonic.view.HeaderView;
import com.caltavex.android.tectonic.view.tutorial.HomeTutorialView;
import com.caltavex.android.tectonic.view.tutorial.TutorialBg;

import framework.androidonly.AndroidS;

import java.util.ArrayList;

/**
 * Extends DrawerActivity and uses its drawer, its dialog list, and the notificationCenter and
 * mainView fields that it assigns without declaring them here; endTutorial overrides a hook of the
 * base class.
 */
public class MainActivity extends DrawerActivity {
    /**
     * Kept so onResume can relabel it and the tutorial can raise it above the overlay. It stays
     * null until the posted layout runnable has run, which is why onResume checks it first.
     */
    private RelativeLayout playOrContinueButton = null;
    /**
     * Raised between the tutorial layers during the Credits step, so only this button shows above
     * the dimmed background.
     */
    private RelativeLayout creditsButton = null;
    /**
     * Highlighted during the NewPuzzle step, where touching it ends the tutorial instead of being
     * refused.
     */
    private RelativeLayout newPuzzleButton = null;
    /**
     * Highlighted during the MyPuzzle step of the tutorial.
     */
    private RelativeLayout myPuzzlesButton = null;

    /**
     * These ids are RelativeLayout anchors and must stay distinct. The top buttons sit below the
     * banner.
     */
    public int bannerID = 12;
    /**
     * These ids are targets of the BELOW and RIGHT_OF rules in the button factories. The banner's
     * BELOW rule targets the literal id 1, so none of these values should be 1.
     */
    public int playBtnID = 2;
    public int creditsBtnID = 3;
    public int newpuzzleBtnID = 4;
    public int mypuzzlesBtnID = 5;
    /**
     * Starts as the full measured height. It is then reduced by the header height and by
     * buttonSize once for each button row, so it ends as the banner's height. For example, a
     * 1080x1920 view with a 150px header gives 1920 - 150 - 540 - 540 = 690.
     */
    public int bannerHeight = 0;
    private RelativeLayout homeView;
    private RelativeLayout bannerLayout;
    private HomeTutorialView tutorialView;
    private TutorialBg tutorialBg;
    /**
     * None before any tutorial runs. Animating while a step is being set up, when taps are
     * ignored. A step name while the tutorial waits for a tap. Finished after endTutorial.
     */
    private TutorialState tutorialState = TutorialState.None;
    private ImageView mascotteImgView;
    /**
     * Taken from AndroidS.context in onCreate rather than from this activity, and used for
     * resource lookups and for the logo ImageView.
     */
    private Context context;
    private HeaderView headerView;
    /**
     * Measured size of the root layout, not of the display, so it already excludes anything
     * outside generic_main.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Half of screenWidth, rounded, so two square buttons fill one row. For example, a width of
     * 1080 gives 540.
     */
    public int buttonSize;
    /**
     * One percent of the published screen width, set in the layout runnable.
     */
    public float onePct;
    private final String name = "main_activity";

    /**
     * Created in onCreate and given every activity result in onActivityResult, so it must exist
     * before any result comes back.
     */
    private CallbackManager callbackManager;

    /**
     * Animating is used as a temporary lock between steps; None and Finished are the only states
     * in which the home buttons react normally.
     */
    private enum TutorialState {
        None, Animating, Start, Credits, Continue, MyPuzzle, NewPuzzle, Finished
    }

    @Override
    public void onBackPressed() {
        // Check if popup is visible
        if (notificationCenter != null && notificationCenter.MessageBoxOpen()) {
            notificationCenter.HideMessageBox();
            return;
        }

        if (isDialogOpen()) {
            closeNewestDialog();
            return;
        }

        // Check if drawer is open
        if (isDrawerOpen()) {
            closeDrawer();
            return;
        }

        // Check if we are in the middle of a tutorial
        if (tutorialState != TutorialState.None && tutorialState != TutorialState.Finished) {
            // Skipping counts as the whole back action, so the activity stays open.
            skipTutorial();
            return;
        }

        System.gc();


        if (!isDialogOpen()) {
            // App.isAppClosing is set only on this path, not when the header's back button calls
            // finish.
            App.isAppClosing = true;
            this.finish();
        }


    }

    /*
    Popup menu for the device menu
     */
    public void showDeviceMenu(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        popup.inflate(R.menu.menu);

        invalidateOptionsMenu();

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                item.getItemId();
                return false;
            }
        });

        popup.show();
    }

    @Override
    public void openContactDialog() {

    }

    @Override
    public void openOpinionDialog() {

    }

    @Override
    public void openRateUsDialog() {

    }


    @Override
    protected void onResume() {
        super.onResume();
        App.processQueuesAndRefreshData();

        if (playOrContinueButton != null) {
            // Walks the children that createButton built, an image and a caption, and updates each
            // one by its type.
            for (int i = 0; i < playOrContinueButton.getChildCount(); i++) {
                View v = playOrContinueButton.getChildAt(i);

                if (v instanceof TextView) {
                    if (App.getUserData().getCurrentPuzzlesSize() > 0) {
                        ((TextView) v).setText(R.string._continue);
                    } else {
                        ((TextView) v).setText(R.string.tt_button_play);
                    }
                } else if (v instanceof ImageView) {
                    if (App.getUserData().getCurrentPuzzlesSize() > 0) {
                        ((ImageView) v).setImageResource(R.drawable.button_continue);
                    } else {
                        ((ImageView) v).setImageResource(R.drawable.button_play);
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.context = AndroidS.context;
        // The context is registered with App before checkState, so it is set even when onCreate
        // returns early.
        App.setContext(this.context);

        // Check state of this activity. Return if needed
        if (!checkState()) return;

        App.trackScreenName("home-screen");

        // FB
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();


        Log.w("dialogcountmain", "cnt" + dialogs.size());

        // Hardware volume keys adjust STREAM_MUSIC while this activity is in the foreground.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        App.refreshStoreItems();

        // Sets fullscreen before setContentView, so the layout is measured without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.generic);

        checkLayout();

        homeView = (RelativeLayout) findViewById(R.id.generic_main);
        // The same root is also stored in the inherited mainView field.
        this.mainView = homeView;

        // Use post to do calculations once the view has been measured
        homeView.post(new Runnable() {
            @Override
            public void run() {
                // Clears the generic layout's children so the home screen is built from nothing on
                // this pass.
                homeView.removeAllViews();

                // Global screen/component size variables
                screenWidth = homeView.getWidth();
                screenHeight = homeView.getHeight();
                // Publishes the measured size globally; AddNotificationCenter reads it back later
                // through Helper.getScreenSize.
                Helper.setScreenSize(new Point(screenWidth, screenHeight));
                onePct = (Helper.getScreenSize().x / 100f);
                // bannerHeight starts at the full height and is reduced below. The banner's own
                // height is assigned only after both button rows have subtracted their share.
                bannerHeight = screenHeight;

                // Add header view
                addHeaderView();
                // Uses the header's reported height, so the header must already have been added at
                // this point.
                bannerHeight = bannerHeight - headerView.getHeaderHeight();

                /****** Add banner layout for background image ******/
                // Add banner layout
                LayoutParams bannerLayoutParam = new LayoutParams(screenWidth, 0);
                bannerLayout = new RelativeLayout(MainActivity.this);
                bannerLayout.setLayoutParams(bannerLayoutParam);
                bannerLayout.setBackground(getResources().getDrawable(R.drawable.tectonic_banner_bg));
                bannerLayout.setId(bannerID);
                // Places the banner below the view whose id is 1.
                bannerLayoutParam.addRule(RelativeLayout.BELOW, 1);
                homeView.addView(bannerLayout);

                /****** Add Buttons ******/
                buttonSize = Math.round(screenWidth / 2f);


                // The new-puzzle and my-puzzles factories each subtract buttonSize from
                // bannerHeight, once per row, so the banner height must be assigned after all four
                // calls. Grid positions come from id rules: new-puzzle is top left, play is top
                // right, my-puzzles is bottom left and credits is bottom right.
                View newpuzzle = createNewPuzzleButton(homeView);
                View play = createPlayButton(homeView);
                View mypuzzles = createMyPuzzleButton(homeView);
                View credits = createCreditsButton(homeView);


                // Changes params that are already attached. This takes effect on the next layout
                // pass, which the requestLayout calls in bringViewToFront trigger.
                bannerLayoutParam.height = bannerHeight;


                // Moves each button above the banner in the parent's drawing order.
                bringViewToFront(newpuzzle);
                bringViewToFront(play);
                bringViewToFront(mypuzzles);
                bringViewToFront(credits);

                // Add mascotte
                addMascotte();

                // Add notification box
                AddNotificationCenter();

                // Show side page curl when opening the drawer
                AddPageCurl(true, 0, headerView.getHeaderHeight(), -1);


                // Show tutorial if the user has not seen it yet
                if (TectonicSettings.showMainTutorial) {
                    // The tutorial area covers the header plus the banner, which is everything
                    // above the button grid.
                    int tutorialHeight = bannerHeight + headerView.getHeaderHeight();
                    startTutorial(screenWidth, screenHeight, tutorialHeight);
                }
            }
        });
    }

    // FB Login
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result on to the Facebook callback manager, so login flows started from
        // this screen can finish.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Adds a header as wide as the measured screen. Its menu button opens the drawer, and its back
     * button finishes the activity without setting App.isAppClosing.
     */
    private void addHeaderView() {

        headerView = new HeaderView(MainActivity.this, screenWidth, 1, -1, false, true);
        homeView.addView(headerView);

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

    /**
     * Uses one logo when Helper.getAspectRatio is above 1.5 and the other asset otherwise, then
     * sizes it to the banner. The height is bannerHeight, and the width keeps the drawable's
     * intrinsic ratio. For example, a 400x300 drawable with bannerHeight 690 gives a width of
     * round(690 * 1.333) = 920. The top margin pushes it below the header, and setX centres it:
     * (1080 - 920) / 2 = 80.
     */
    private void addMascotte() {
        // Add mascotte to view
        mascotteImgView = new ImageView(context);

        int resId;
        if (Helper.getAspectRatio() > 1.5f) {
            resId = Helper.GetResourceDrawableID(context, "logo_tectonic");
        } else {
            resId = Helper.GetResourceDrawableID(context, "logo_tectonic_iphone4");
        }

        mascotteImgView.setImageResource(resId);
        Drawable drawable = App.context().getResources().getDrawable(resId);
        // Reads the intrinsic size from a separately loaded drawable of the same resource, because
        // the ImageView has not been measured yet.
        float aspectRatio = (float) drawable.getIntrinsicWidth() / (float) drawable.getIntrinsicHeight();
        int width = (Math.round(bannerHeight * aspectRatio));

        LayoutParams mascotteParam = new LayoutParams(width, bannerHeight);
        mascotteParam.setMargins(0, headerView.getHeaderHeight(), 0, 0);


        mascotteImgView.setLayoutParams(mascotteParam);
        mascotteImgView.setX((screenWidth - width) / 2);
        mascotteImgView.setScaleType(ImageView.ScaleType.FIT_XY);
        homeView.addView(mascotteImgView);
    }

    /**
     * Top-left cell, below the banner, and the first button row, so it subtracts buttonSize from
     * bannerHeight. It also reassigns the buttonSize field. On touch: ACTION_DOWN dims the button;
     * ACTION_UP undims it, plays the click sound, tracks the click and opens NewPuzzleActivity.
     */
    private View createNewPuzzleButton(final RelativeLayout parent) {
        RelativeLayout newpuzzlebtn = null;
        buttonSize = Math.round(screenWidth / 2f);
        newpuzzlebtn = createButton(buttonSize, R.string.tt_button_new_puzzle, R.drawable.button_newpuzzle, newpuzzleBtnID);
        LayoutParams newpuzzleButtonparams = (LayoutParams) newpuzzlebtn.getLayoutParams();
        newpuzzleButtonparams.addRule(RelativeLayout.BELOW, bannerID);

        parent.addView(newpuzzlebtn);
        newPuzzleButton = newpuzzlebtn;

        bannerHeight = bannerHeight - buttonSize;

        // Button click
        newpuzzlebtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only allow switch to new puzzle screen, if we are not in a tutorial or if we are in
                // the tutorial for the new puzzle button
                if (tutorialState == TutorialState.NewPuzzle) {
                    endTutorial();
                } else if (tutorialState != TutorialState.None && tutorialState != TutorialState.Finished) {
                    // During any other active step the touch is not consumed, so the button does
                    // not react.
                    return false;
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    dimView(v);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    unDimView(v, false);
                    playButtonSound();
                    App.trackCategory("new-puzzle-click");
                    final Intent newPuzzleActivityIntent = new Intent(MainActivity.this, NewPuzzleActivity.class);
                    startActivity(newPuzzleActivityIntent);
                }
                return true;
            }
        });

        return newpuzzlebtn;
    }


    /**
     * Top-right cell, right of new-puzzle and in the same row, so it does not change bannerHeight.
     * Its local buttonSize hides the field. The caption and image are chosen here from the current
     * puzzle count, and onResume refreshes them.
     */
    private View createPlayButton(final RelativeLayout parent) {
        int buttonSize = Math.round(screenWidth / 2f);
        RelativeLayout playbtn = null;
        if (App.getUserData().getCurrentPuzzlesSize() > 0) {
            playbtn = createButton(buttonSize, R.string._continue, R.drawable.button_continue, playBtnID);
        } else {
            playbtn = createButton(buttonSize, R.string.tt_button_play, R.drawable.button_play, playBtnID);
        }

        LayoutParams playButtonparams = (LayoutParams) playbtn.getLayoutParams();
        playButtonparams.addRule(RelativeLayout.BELOW, bannerID);
        playButtonparams.addRule(RelativeLayout.RIGHT_OF, newpuzzleBtnID);

        parent.addView(playbtn);
        playOrContinueButton = playbtn;


        playbtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Check if we are in the middle of a tutorial. If the answer is yes - ignore the event
                if (tutorialState != TutorialState.None && tutorialState != TutorialState.Finished) {
                    return false;
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    dimView(v);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    unDimView(v, false);
                    playButtonSound();

                    // The target is decided again on each release rather than from the caption:
                    // with at least one current puzzle it resumes, otherwise it opens the
                    // new-puzzle screen.
                    ArrayList<PuzzleHeader> headerList = App.getCurrentPuzzlesByRecency();
                    if (headerList.size() > 0) {
                        App.trackCategory("continue-play");
                        // Takes the first entry of that list as the puzzle to resume and stores
                        // its id as the current item before PlayerActivity starts.
                        App.setCurrentItemId(headerList.get(0).getPuzzleId());
                        Intent intent = new Intent(MainActivity.this, PlayerActivity.class);
                        startActivity(intent);
                    } else {
                        App.trackCategory("play-click");
                        Intent newPuzzleActivityIntent = new Intent(MainActivity.this, NewPuzzleActivity.class);
                        startActivity(newPuzzleActivityIntent);
                    }
                }

                return true;
            }
        });

        return playbtn;
    }


    /**
     * Bottom-left cell, below new-puzzle. As the start of the second row, it subtracts buttonSize
     * from bannerHeight a second time. Release opens MyPuzzlesActivity, and the button is locked
     * during tutorial steps like the others.
     */
    private View createMyPuzzleButton(final RelativeLayout parent) {
        int buttonSize = Math.round(screenWidth / 2f);
        RelativeLayout mypuzzlebtn = createButton(buttonSize, R.string.my_apptitle, R.drawable.button_puzzles, mypuzzlesBtnID);
        LayoutParams myPuzzleButtonparams = (LayoutParams) mypuzzlebtn.getLayoutParams();
        myPuzzleButtonparams.addRule(RelativeLayout.BELOW, newpuzzleBtnID);

        parent.addView(mypuzzlebtn);
        myPuzzlesButton = mypuzzlebtn;

        bannerHeight = bannerHeight - buttonSize;

        mypuzzlebtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Check if we are in the middle of a tutorial. If the answer is yes - ignore the event
                if (tutorialState != TutorialState.None && tutorialState != TutorialState.Finished) {
                    return false;
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    dimView(v);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    unDimView(v, false);
                    playButtonSound();
                    App.trackCategory("my-sudoku-click");
                    Intent archiveActivityIntent = new Intent(MainActivity.this, MyPuzzlesActivity.class);
                    startActivity(archiveActivityIntent);
                }
                return true;
            }
        });

        return mypuzzlebtn;
    }

    /**
     * Bottom-right cell. It shares the second row with my-puzzles, so it does not change
     * bannerHeight. Release opens BuyCreditsActivity.
     */
    private View createCreditsButton(final RelativeLayout parent) {
        int buttonSize = Math.round(screenWidth / 2f);
        RelativeLayout creditsbtn = createButton(buttonSize, R.string.credits, R.drawable.button_credits, creditsBtnID);
        LayoutParams creditsButtonparams = (LayoutParams) creditsbtn.getLayoutParams();
        // Placing it BELOW play and RIGHT_OF my-puzzles puts it in the lower-right cell.
        creditsButtonparams.addRule(RelativeLayout.BELOW, playBtnID);
        creditsButtonparams.addRule(RelativeLayout.RIGHT_OF, mypuzzlesBtnID);

        parent.addView(creditsbtn);
        creditsButton = creditsbtn;

        creditsbtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Check if we are in the middle of a tutorial. If the answer is yes - ignore the event
                if (tutorialState != TutorialState.None && tutorialState != TutorialState.Finished) {
                    return false;
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    dimView(v);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    unDimView(v, false);
                    playButtonSound();
                    App.trackCategory("credits-click");
                    Intent i = new Intent(MainActivity.this, BuyCreditsActivity.class);
                    startActivity(i);
                }

                return true;
            }
        });

        return creditsbtn;
    }

    /**
     * Returns false for every event, so it never consumes a touch.
     */
    View.OnTouchListener mDelayHideTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return false;
        }
    };

    /**
     * The one place where the home buttons play their click sound.
     */
    private void playButtonSound() {
        App.playSound(R.raw.button);
    }


    // Tutorial
    public void startTutorial(final int width, final int height, final int tutorialHeight) {
        tutorialState = TutorialState.Animating;

        // Looks the view up again by id; this local hides the field but refers to the same
        // generic_main view that onCreate stored.
        final RelativeLayout homeView = (RelativeLayout) findViewById(R.id.generic_main);

        // get width/height of main view after it has been drawn. This is necessary, as the width/height
        // is not available at creation time
        homeView.post(new Runnable() {
            @Override
            public void run() {

                // Fade in animation for home tutorial screen
                tutorialBg = new TutorialBg(MainActivity.this, width, height, tutorialHeight);
                tutorialView = new HomeTutorialView(MainActivity.this, width, height, tutorialHeight);


                RelativeLayout.LayoutParams bgParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                tutorialBg.setLayoutParams(bgParam);
                // The background is added before the tutorial view, so the tutorial view draws
                // above it; both use the same MATCH_PARENT params.
                homeView.addView(tutorialBg);

                tutorialView.setLayoutParams(bgParam);
                homeView.addView(tutorialView);

                // Both ends use the same formula, which puts the mascot's top 71% of its height
                // above the balloon's bottom. For example, a balloon bottom of 800 and a mascot
                // height of 200 give y = 800 - 142 = 658.
                float from = tutorialView.getBalloonView().getBottom() - (tutorialView.getMascotteView().getHeight() * 0.71f);
                float to = tutorialView.getBalloonView().getBottom() - (tutorialView.getMascotteView().getHeight() * 0.71f);

                ObjectAnimator slideUp1 = ObjectAnimator.ofFloat(tutorialView.getMascotteView(), "y", from, to);
                slideUp1.setDuration(400);
                slideUp1.start();

                float mascotteStartY = mascotteImgView.getY();

                tutorialView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A tutorial skipped within these 300 ms is already gone.
                        if (tutorialState == TutorialState.Finished)
                            return;
                        // Fades only the background layer, from transparent to 80% opacity.
                        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(tutorialBg.getBgLayer(), "alpha", 0, 0.8f);
                        fadeIn.setDuration(1500);
                        fadeIn.start();

                        // Hides the home logo while the tutorial's own mascot is visible;
                        // endTutorial makes it visible again.
                        mascotteImgView.setVisibility(View.INVISIBLE);
                        tutorialView.getBalloonView().setVisibility(View.VISIBLE);
                        tutorialView.getMascotteView().setVisibility(View.VISIBLE);

                        // From here on, overlay taps advance the tutorial through
                        // nextTutorialStep.
                        tutorialState = TutorialState.Start;

                        float from = tutorialView.getBalloonView().getBottom() - (tutorialView.getMascotteView().getHeight() * 0.71f);
                        float to = tutorialView.getBalloonView().getBottom() - (tutorialView.getMascotteView().getHeight() * 0.71f);

                        ObjectAnimator slideUp = ObjectAnimator.ofFloat(tutorialView.getMascotteView(), "y", from, to);
                        slideUp.setDuration(400);
                        slideUp.start();
                    }
                }, 300);

                tutorialView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            // Taps while Animating are dropped, so a step cannot be advanced while
                            // it is being set up.
                            if (tutorialState != TutorialState.Animating) {
                                nextTutorialStep();
                            }
                        }
                        return true;
                    }
                });

                tutorialBg.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            // The background layer behaves like the tutorial view, so a tap
                            // anywhere on the overlay advances the same way.
                            if (tutorialState != TutorialState.Animating) {
                                nextTutorialStep();
                            }
                        }
                        return true;
                    }
                });

                tutorialView.getSkipView().setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Skip fires on ACTION_DOWN, while the overlay advances on ACTION_UP.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            skipTutorial();
                            return true;
                        }
                        return false;
                    }
                });
            }
        });
    }

    // Remove the tutorial views and disable the tutorial instructions
    @Override
    protected void endTutorial() {
        RelativeLayout homeView = (RelativeLayout) findViewById(R.id.generic_main);

        TectonicSettings.showMainTutorial = false;
        TectonicSettings.saveSettings();
        mascotteImgView.setVisibility(View.VISIBLE);
        homeView.removeView(tutorialBg);
        homeView.removeView(tutorialView);

        tutorialState = TutorialState.Finished;
    }

    /**
     * bringToFront only reorders the child within its parent; requestLayout on the parent makes it
     * lay out and draw again in the new order. Any exception, for example from a null view, is
     * caught and ignored.
     */
    private void bringViewToFront(View view) {
        try {
            view.bringToFront();
            view.getParent().requestLayout();
        } catch (Exception e) {
        }
    }

    /**
     * Moves one step per tap. Start highlights credits, Credits highlights play/continue, Continue
     * highlights my-puzzles, and MyPuzzle highlights new-puzzle. Any other state that is not
     * Animating, such as NewPuzzle, ends the tutorial and records the home-tutorial achievement
     * the first time. Each step sets Animating first and its target state last.
     */
    private void nextTutorialStep() {
        if (tutorialState == TutorialState.Start) {
            tutorialState = TutorialState.Animating;

            tutorialView.getContentView().setText(R.string.tt_tutorial_home_buycredit);

            // Raising in this order stacks the layers as background, then the highlighted button,
            // then the tutorial view, so only that button is lifted above the dimmed layer.
            bringViewToFront(tutorialBg);
            bringViewToFront(creditsButton);
            bringViewToFront(tutorialView);

            float from = tutorialView.getBalloonView().getBottom() - (tutorialView.getMascotteView().getHeight() * 0.71f);
            float to = tutorialView.getBalloonView().getBottom() - (tutorialView.getMascotteView().getHeight() * 0.71f);

            ObjectAnimator slideUp = ObjectAnimator.ofFloat(tutorialView.getMascotteView(), "y", from, to);
            slideUp.setDuration(400);
            slideUp.start();

            tutorialState = TutorialState.Credits;
        } else if (tutorialState == TutorialState.Credits) {
            tutorialState = TutorialState.Animating;

            tutorialView.getContentView().setText(R.string.tt_tutorial_home_continue);

            bringViewToFront(tutorialBg);
            // Uses whichever caption onResume or createPlayButton last gave this button.
            bringViewToFront(playOrContinueButton);
            bringViewToFront(tutorialView);

            float from = tutorialView.getBalloonView().getBottom() - (tutorialView.getMascotteView().getHeight() * 0.71f);
            float to = tutorialView.getBalloonView().getBottom() - (tutorialView.getMascotteView().getHeight() * 0.71f);

            ObjectAnimator slideUp1 = ObjectAnimator.ofFloat(tutorialView.getMascotteView(), "y", from, to);
            slideUp1.setDuration(400);
            slideUp1.start();

            RelativeLayout homeView = (RelativeLayout) findViewById(R.id.generic_main);
            homeView.invalidate();

            tutorialState = TutorialState.Continue;
        } else if (tutorialState == TutorialState.Continue) {
            tutorialView.getContentView().setText("");
            if (tutorialState != TutorialState.Finished) {

                tutorialState = TutorialState.Animating;

                // This step replaces the text without a mascot animation.
                tutorialView.getContentView().setText(R.string.tt_tutorial_home_mypuzzles);

                bringViewToFront(tutorialBg);
                bringViewToFront(myPuzzlesButton);
                bringViewToFront(tutorialView);

                tutorialState = TutorialState.MyPuzzle;
            }
        } else if (tutorialState == TutorialState.MyPuzzle) {
            tutorialState = TutorialState.Animating;

            tutorialView.getContentView().setText(R.string.tt_tutorial_home_newpuzzle);

            bringViewToFront(tutorialBg);
            bringViewToFront(newPuzzleButton);
            bringViewToFront(tutorialView);

            tutorialState = TutorialState.NewPuzzle;
        } else if (tutorialState != TutorialState.Animating) {
            endTutorial();

            // Mark main tutorial as completed
            if (!App.getUserData().getAchievementData().hasCompletedHomeScreenTutorial()) {
                App.getUserData().getAchievementData().mainTutorialCompleted();

                checkAchievements();
            }
        }

    }


    /**
     * Builds a square container of size pixels with the given view id. It holds a full-size icon
     * image and a caption of the same size, whose text is pushed to the bottom by top padding of
     * 81% and sized at 11.5% of size in pixels. For example, size 540 gives 62.1px text, 437 top
     * padding and 11 side padding.
     */
    private RelativeLayout createButton(int size, int captionRes
            , int iconRes, int buttonId) {
        // Setup main container
        LayoutParams params = new LayoutParams(size, size);
        RelativeLayout buttonLayout = new RelativeLayout(this);
        buttonLayout.setLayoutParams(params);
        // The id is what the RelativeLayout rules of the other buttons refer to.
        buttonLayout.setId(buttonId);

        // Add background image
        ImageView imageView = new ImageView(this);
        imageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        imageView.setImageResource(iconRes);
        buttonLayout.addView(imageView);

        // Add button text
        FontFitTextView buttonText = new FontFitTextView(this);
        buttonText.setLayoutParams(new LayoutParams(size, size));
        buttonText.setText(captionRes);
        buttonText.setTypeface(CaltavexResourceManager.getDefaultFont());
        buttonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * 0.115f);
        buttonText.setTextColor(TectonicApp.ButtonTextColor);
        buttonText.setGravity(Gravity.CENTER_HORIZONTAL);
        buttonText.setPadding(Math.round(size * .02f), (int) (size * .81f), Math.round(size * .02f), 0);

        buttonLayout.addView(buttonText);
        return buttonLayout;
    }

    /**
     * Creates the notification box over homeView with four activity classes, sizes its header
     * button and message view in units of one percent of the screen width, and registers it with
     * App. It then adds up to three messages, each guarded by a stored flag so it is added only
     * once.
     */
    private void AddNotificationCenter() {
        float onePercentage = (Helper.getScreenSize().x / 100f);

        notificationCenter = new NotificationBox(homeView
                , MainActivity.class // 1 Home screen name
                , MyPuzzlesActivity.class // 2 Archive screen name
                , NewPuzzleActivity.class // 3 New Puzzle
                , BuyCreditsActivity.class
        );

        notificationCenter.SetMessageHeaderButton(72.04f
                , 0f
                , 12.5f
                , 12.5f);

        // Uses the size published in the layout runnable. For a 1080x1920 screen the three
        // arguments come to 962.1, 1667.1 and 135.
        notificationCenter.SetMessageView(Helper.getScreenSize().x - (onePercentage * 10.92f)
                , Helper.getScreenSize().y - (onePercentage * 12.5f) - (onePercentage * 10.92f)
                , onePercentage * 12.5f);


        App.setNotificationCenter(notificationCenter);

        if (!App.getUserData().HasShownDefaultMessages()) {
            // The flag is set first, so the default message is added at most once.
            App.getUserData().setHasShownDefaultMessages(true);
            String messageText = Helper.GetResourceString(context, "tt_notificationscreen_popup_updatenotification");
            notificationCenter.AddMessageItem(notificationCenter.iconName + notificationCenter.defaultName
                    ,
                    "",
                    messageText, "OpenSideBar",
                    "", 0);
        }

        // Before the weekly message is added, older messages with the same title are deleted so
        // only one is listed. The #currentweek# token is replaced with the newest weekly puzzle's
        // issue number, so issue 12 puts 12 in its place.
        if (App.hasNewWeeklyPuzzleReceived() == true && App.getUserData().IsNextWeeklyPuzzleNotificationShown() == false) {
            notificationCenter.DeleteAllMessagesByTitle(Config.weeklyPuzzleMessageTitle);
            String messageText = Helper.GetResourceString(context, "shared_weeklypuzzle_messagecenter_new_available");
            messageText = messageText.replace("#currentweek#", String.valueOf(App.getUserData().getNewestWeeklyPuzzle().getIssueNumber()));


            notificationCenter.AddMessageItem(notificationCenter.iconName + notificationCenter.weeklyPuzzle
                    , Config.weeklyPuzzleMessageTitle
                    , messageText, "OpenNewPuzzleScreen"
                    , "", 0);


            // Marks the weekly notice as shown, so a later visit adds it again only after this
            // flag is reset.
            App.getUserData().setNextWeeklyPuzzleNotificationShown(true);
        }

        // A value of 0 means the levels update message has not been added yet. It is then set to 1
        // and the settings are saved, so this block runs once.
        if (App.getUserData().getHasAddedUpdateMessage() == 0) {


            String messageText = Helper.GetResourceString(context, "tt_notificationscreen_popup_updatenotification_levels");

            notificationCenter.AddMessageItem(notificationCenter.iconName + notificationCenter.numberPuzzleName
                    , "",
                    messageText, "OpenNewPuzzleScreen",
                    "", 0);

            App.getUserData().setHasAddedUpdateMessage(1);

            Settings.saveSettings();

        }

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }
}
