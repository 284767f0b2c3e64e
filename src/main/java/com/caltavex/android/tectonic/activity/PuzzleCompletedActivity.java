/*
 * Builds the end-of-puzzle screen. It reads the solve time, difficulty, hint count and grid size
 * from the launching intent, then waits until the root layout has been measured and creates every
 * view in code, with sizes scaled from the screen width. A white results panel sits above three
 * buttons that lead home, to statistics or to a new puzzle, and two share buttons at the bottom
 * post a templated message. An animated figure and optional vibration play on arrival, and
 * cancelThings stops both before the screen is left through its buttons or back. One second after
 * creation, checkRating may open an opinion or rating dialog depending on how many puzzles have
 * been finished.
 */
package com.caltavex.android.tectonic.activity;

import static android.util.TypedValue.COMPLEX_UNIT_PX;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.share.widget.ShareDialog;
import com.caltavex.android.apps.App;
import com.caltavex.android.apps.general.Helper;
import com.caltavex.android.apps.general.Settings;
import com.caltavex.android.apps.listener.HeaderListener;
import com.caltavex.android.apps.view.dialog.ContactUsDialog;
import com.caltavex.android.apps.view.dialog.ErrorInternetDialog;
import com.caltavex.android.apps.view.dialog.OpinionDialog;
import com.caltavex.android.apps.view.dialog.RateUsDialog;
import com.caltavex.android.tectonic.R;
import com.caltavex.android.tectonic.view.HeaderView;

import framework.androidonly.AndroidS;

/**
 * Every child view is added to mainView in code, and later additions draw over earlier ones, so
 * the order of the add calls is also the stacking order.
 */
public class PuzzleCompletedActivity extends DrawerActivity {

	/**
	 * Measured width and height of mainView, set only inside the Runnable posted in onCreate;
	 * every size and layout method reads them, so none of those methods may run before that
	 * Runnable.
	 */
	private int screenWidth;
	private int screenHeight;
	/**
	 * Starts as the full screen height and has the header height subtracted, leaving the height of
	 * the background area below the header.
	 */
	private int fillerHeight;
	private int panelWidth;
	private int panelHeight;
	private int panelTopMargin;
	/**
	 * Height of one panel row, used for the blue title strip, each label and value row, and for
	 * vertically centring the level icons.
	 */
	private int panelRowHeight;
	private int blueColor;
	private int buttonTopMargin;
	private int buttonLeftMargin;
	private int buttonBuffer;
	private int buttonWidth;
	private int buttonHeight;
	private int buttonTextTopMargin;
	private int buttonTextHeight;
	private int buttonFontSize;
	private int socialBtnSize;
	private int socialBtnTopMargin;
	/**
	 * Formatted solve time such as "2:05", set by addResultValues and later read by both share
	 * buttons, which are added after it.
	 */
	private String solveTimeString;
	/**
	 * Solve time in milliseconds, since addResultValues divides it by 1000 to get whole seconds.
	 */
	private long timePlayed = 0;
	private String difficulty = "";
	private int hintsUsed = 0;
	/**
	 * Stays false when the "largegrid" extra matches neither family string, and selects the grid
	 * icon in addSizeImage.
	 */
	private boolean largeGrid = false;

	/**
	 * Created in doSocialMediaAndAnalyticsStartup and fed by onActivityResult so the Facebook SDK
	 * can handle results from the share dialog.
	 */
	private CallbackManager callbackManager;
	private ShareDialog shareDialog;
	private Context context;

	private HeaderView headerView = null;
	private RelativeLayout headerLayout = null;

	/**
	 * Both stay null until ShowSumo runs, and vibrator stays null when sound is disabled, which is
	 * why cancelThings checks each one for null.
	 */
	Vibrator vibrator = null;
	AnimationDrawable sumoAnim;

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = AndroidS.context;
		App.setContext(context);

		// ------ START of Standard boiler plate code ---------
		if (!checkState()) return;
		// ------ END of Standard boiler plate code ---------

		doSocialMediaAndAnalyticsStartup();

		// ------ START of Standard boiler plate code ---------
		if (!checkState()) return;
		// ------ END of Standard boiler plate code ---------

		setContentView(R.layout.generic);
		checkLayout();

		// Extras are optional; without a bundle the defaults above remain (zero time, empty
		// difficulty, zero hints, small grid).
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			timePlayed = bundle.getLong("timervalue");
			difficulty = bundle.getString("difficulty");
			hintsUsed = bundle.getInt("hintsused");
			String familyString = bundle.getString("largegrid");
			// The comparison ignores case, and any other value leaves largeGrid at its previous
			// value.
			if (familyString.equalsIgnoreCase(Helper.FamilyLargeString)) {
				largeGrid = true;
			} else if (familyString.equalsIgnoreCase(Helper.FamilySmallString)) {
				largeGrid = false;
			}
		}

		mainView = (RelativeLayout) findViewById(R.id.generic_main);

		// ------ START of Standard boiler plate code ---------
		// Get correct sizes...
		mainView.post(new Runnable() {
			@Override
			public void run() {
				// Clears any children already in the generic layout so the screen is built only
				// from the views added below.
				mainView.removeAllViews();

				// Read inside a posted Runnable because a view's width and height are still 0
				// until it has been laid out.
				screenWidth = mainView.getWidth();
				screenHeight = mainView.getHeight();

				fillerHeight = screenHeight;

				calculateSizes();

				// Add header at top.
				headerView = new HeaderView(PuzzleCompletedActivity.this, screenWidth, 1, R.string.solved);
				mainView.addView(headerView);
				headerView.addListener(new HeaderListener() {
					public void MenuButtonClick() {
						openDrawer();

					}

					public void BackButtonClick() {
						cancelThings();
						finish();
					}
				});
				// For example, a 1800 px tall view with a 150 px header leaves a fillerHeight of
				// 1650.
				fillerHeight = fillerHeight - headerView.getHeaderHeight();

				// Set height of header layout...
				RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(screenWidth, 0);
				// The top margin equal to the header height places the background layout directly
				// under the header.
				headerParams.setMargins(0, headerView.getHeaderHeight(), 0, 0);

				headerLayout = new RelativeLayout(PuzzleCompletedActivity.this);
				headerLayout.setLayoutParams(headerParams);
				headerLayout.setBackgroundResource(R.drawable.tectonic_bg);

				// The layout is added with height 0, and the very next step sets the real height
				// on the same params object that headerLayout holds.
				mainView.addView(headerLayout);

				// Set correct sizes...
				headerParams.height = fillerHeight;
				// ------ END of Standard boiler plate code ---------

				// //////////////////////////////////////////////////////////////////////////////////
				addMainHeader();
				// The panel must be built after addMainHeader and before the buttons, and the
				// share buttons after addResultValues, because they read solveTimeString, which
				// that method sets.
				addResultsPanel();
				addHomeButton();
				addStatisticsButton();
				addNewPuzzleButton();
				addSumo();

				addFacebookButton();
				addTwitterButton();
				AddPageCurl(false, 0, 0, -1);
			}
		});

		// Runs one second after creation, so the rating dialog appears over the finished screen;
		// it is skipped entirely without an internet connection.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (Helper.internetConnectionActive()) {
					checkRating();
				}
			}
		}, 1000);
	}

	// ///////////////////////////////////////////////////////////////////////////////////
	private enum RatingState {
		/**
		 * Settings.ratingState stores the ordinal of these constants, so reordering or inserting
		 * constants changes which stored number means which state.
		 */
		none, start, contact, like
	}

	private final RatingState ratingState = RatingState.none;

	private final int maxPuzzlesToAskRating = 10;
	/**
	 * Puzzles are counted in steps of three; a prompt is considered only when the finished count
	 * is a multiple of this value.
	 */
	private final int puzzleIntervalToAskRating = 3;

	// ///////////////////////////////////////////////////////////////////////////////////
	private void checkRating() {

		// The number of entries in the user's finished-puzzle collection is the count that drives
		// the prompts.
		int playedPuzzles = App.getUserData().getFinishedPuzzles().size();

		if(!Settings.hasCrashedBefore){
			// Only the none and contact states are handled here; in any other state, such as
			// start, nothing happens.
			if (Settings.ratingState == RatingState.none.ordinal()) {

				// For example, counts of 3, 6 and 9 qualify, while 0, 4 or 5 do not.
				if (playedPuzzles % puzzleIntervalToAskRating == 0 && playedPuzzles > 0 && Helper.internetConnectionActive()) {

					// A count of exactly 3 opens the opinion dialog, and 6 or more (any later
					// multiple of three) opens the rate-us dialog directly.
					if(playedPuzzles > puzzleIntervalToAskRating){
						openRateUsDialog();
					}else{
						openOpinionDialog();
					}


					// Once a prompt has been shown, the state moves to start, so the none branch
					// will not fire again unless something resets the state.
					Settings.ratingState = RatingState.start.ordinal();
				}
			}else if (Settings.ratingState == RatingState.contact.ordinal()) {
				// From contact, the state drops back to none on the next count that is not a
				// multiple of three, for example at 7 after 6, so the prompt can return at 9.
				if ((playedPuzzles % puzzleIntervalToAskRating) != 0) {
					Settings.ratingState = RatingState.none.ordinal();
				}
			}
		}

	}

	// ///////////////////////////////////////////////////////////////////////////////////
	private void doSocialMediaAndAnalyticsStartup() {
		App.trackScreenName("game-end-screen");

		// The SDK is initialised before the CallbackManager and ShareDialog are created, and the
		// first checkState must have passed for this to run at all.
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
		shareDialog = new ShareDialog(this);
	}

	// //////////////////////////////////////////////////////////////////////////////////
	private void calculateSizes() {
		// Every size below is a fraction of screenWidth, so the layout scales with width; for a
		// 1080 px width the panel is 958 by 535 px at top 365, with 100 px rows.
		blueColor = Color.rgb(85, 178, 255);

		panelWidth = Math.round(screenWidth * .887f);
		panelHeight = Math.round(screenWidth * .4954f);
		panelTopMargin = Math.round(screenWidth * .338f);
		panelRowHeight = Math.round(screenWidth * .0926f);

		// Buttons start a small gap below the panel: 365 + 535 + 29 = 929 px on a 1080 px screen.
		buttonTopMargin = panelTopMargin + panelHeight + Math.round(screenWidth * .0269f);
		buttonLeftMargin = Math.round(screenWidth * .0565f);
		buttonBuffer = Math.round(screenWidth * .0269f);
		// With a 61 px left margin, three 300 px buttons and two 29 px gaps, the row ends at 1019,
		// leaving the same 61 px on the right for a 1080 px width.
		buttonWidth = Math.round(screenWidth * .2778f);
		buttonHeight = Math.round(screenWidth * .1852f);
		buttonTextTopMargin = buttonTopMargin + Math.round(screenWidth * .1315f);
		buttonTextHeight = Math.round(screenWidth * .0537f);
		buttonFontSize = Math.round(screenWidth * .03663f);

		socialBtnSize = Math.round(screenWidth * .0731f);
		// Only the social buttons are anchored to the bottom: with 1080 by 1800 px, the top is
		// 1800 - 79 - 211 = 1510.
		socialBtnTopMargin = screenHeight - socialBtnSize - Math.round(screenWidth * .1954f);
	}

	// //////////////////////////////////////////////////////////////////////////////////
	private void addResultsPanel() {
		int leftMargin = Math.round(screenWidth * .0565f);

		// Every shadow is the same size as its control, shifted right and down by this offset (5
		// px at 1080 wide), and added first so the control covers all of it except a thin edge.
		int offset = Math.round(screenWidth * .0046f);
		RelativeLayout.LayoutParams shadowParams = new RelativeLayout.LayoutParams(panelWidth, panelHeight);
		shadowParams.setMargins(leftMargin + offset, panelTopMargin + offset, 0, 0);
		ImageView shadowView = new ImageView(this);
		shadowView.setLayoutParams(shadowParams);
		shadowView.setBackgroundColor(Color.BLACK);
		// A black view at 20% opacity is what gives the shadow its grey look over the background.
		shadowView.setAlpha(0.2f);
		shadowView.setScaleType(ImageView.ScaleType.FIT_XY);
		mainView.addView(shadowView);

		RelativeLayout.LayoutParams largeParams = new RelativeLayout.LayoutParams(panelWidth, panelHeight);
		largeParams.setMargins(leftMargin, panelTopMargin, 0, 0);
		View largeView = new View(this);
		largeView.setLayoutParams(largeParams);
		largeView.setBackgroundColor(Color.WHITE);
		mainView.addView(largeView);

		// The blue strip has the same top-left as the white panel but only one row's height,
		// forming the panel's title bar.
		RelativeLayout.LayoutParams blueRowParams = new RelativeLayout.LayoutParams(panelWidth, panelRowHeight);
		blueRowParams.setMargins(leftMargin, panelTopMargin, 0, 0);
		View blueRowView = new View(this);
		blueRowView.setLayoutParams(blueRowParams);
		blueRowView.setBackgroundColor(blueColor);
		mainView.addView(blueRowView);

		// Text is added after the coloured views so it is drawn above them.
		addPanelHeaderText();
		addResultLabels();
		addResultValues();
	}

	// //////////////////////////////////////////////////////////////////////////////////
	private void addMainHeader() {
		// The congratulation title spans the full screen width, centred, and sits above the panel,
		// which starts at 365 px on a 1080 px screen.
		int height = Math.round(screenWidth * .213f);
		int fontSize = Math.round(screenWidth * .08667f);
		int topMargin = Math.round(screenWidth * .125f);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, height);
		params.setMargins(0, topMargin, 0, 0);

		TextView headerView = new TextView(this);
		headerView.setLayoutParams(params);
		headerView.setGravity(Gravity.CENTER);
		headerView.setTextSize(COMPLEX_UNIT_PX, fontSize);
		headerView.setTextColor(Color.WHITE);
		headerView.setTypeface(null, Typeface.BOLD);
		headerView.setText(R.string.endscreen_congratulations);

		mainView.addView(headerView);
	}

	// //////////////////////////////////////////////////////////////////////////////////
	private void addPanelHeaderText() {
		int leftMargin = Math.round(screenWidth * .0565f);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(panelWidth, panelRowHeight);
		params.setMargins(leftMargin, panelTopMargin, 0, 0);

		TextView headerView = new TextView(this);
		headerView.setLayoutParams(params);
		headerView.setText(R.string.You_solved_the_puzzle);
		headerView.setGravity(Gravity.CENTER);
		headerView.setTextSize(COMPLEX_UNIT_PX, Math.round(screenWidth * .05751f));
		headerView.setTextColor(Color.WHITE);
		headerView.setTypeface(null, Typeface.BOLD);

		mainView.addView(headerView);
	}

	// //////////////////////////////////////////////////////////////////////////////////
	private void addResultLabels() {
		// Labels are indented further than the panel edge (120 px against 61 px on a 1080 px
		// screen).
		int leftMargin = Math.round(screenWidth * .1111f);

		// Row tops for a 1080 px screen are 365 + 142 = 507, 365 + 241 = 606 and 365 + 339 = 704;
		// addResultValues uses the same offsets so each value lines up with its label.
		int topMargin1 = panelTopMargin + Math.round(screenWidth * .1315f);
		TextView levelText = getLabelText();
		levelText.setText(R.string.endscreen_level);
		((RelativeLayout.LayoutParams) levelText.getLayoutParams()).setMargins(leftMargin, topMargin1, 0, 0);
		mainView.addView(levelText);

		int topMargin2 = panelTopMargin + Math.round(screenWidth * .2231f);
		TextView timeText = getLabelText();
		timeText.setText(R.string.endscreen_time);
		((RelativeLayout.LayoutParams) timeText.getLayoutParams()).setMargins(leftMargin, topMargin2, 0, 0);
		mainView.addView(timeText);

		int topMargin3 = panelTopMargin + Math.round(screenWidth * .3139f);
		TextView usedText = getLabelText();
		usedText.setText(R.string.endscreen_hints_used);
		((RelativeLayout.LayoutParams) usedText.getLayoutParams()).setMargins(leftMargin, topMargin3, 0, 0);
		mainView.addView(usedText);
	}

	// //////////////////////////////////////////////////////////////////////////////////
	private void addResultValues() {
		int leftMargin = Math.round(screenWidth * .1111f);

		addLevelStar();
		addSizeImage();

		int topMargin2 = panelTopMargin + Math.round(screenWidth * .2231f);
		TextView timeText = getValueText();

		// Converts milliseconds to whole seconds first; for example 3,723,000 ms gives 3723 s,
		// which is 1 hour, 2 minutes and 3 seconds.
		int seconds = (int) (timePlayed / 1000) % 60;
		int minutes = (int) ((timePlayed / 1000) / 60) % 60;
		int hours = (int) (timePlayed / 1000) / 3600;

		// With hours, minutes and seconds are both padded, giving "1:02:03"; without hours, only
		// seconds are padded, so 125,000 ms gives "2:05".
		if (hours > 0) {
			solveTimeString = hours + ":" + getDatePart(minutes, true) + ":" + getDatePart(seconds, true);
		} else {
			solveTimeString = getDatePart(minutes, false) + ":" + getDatePart(seconds, true);
		}
		timeText.setText(solveTimeString);
		((RelativeLayout.LayoutParams) timeText.getLayoutParams()).setMargins(leftMargin, topMargin2, 0, 0);
		mainView.addView(timeText);

		int topMargin3 = panelTopMargin + Math.round(screenWidth * .3139f);
		TextView usedText = getValueText();
		// The level row has no text value; instead addLevelStar and addSizeImage place icons in
		// it.
		usedText.setText(Integer.toString(hintsUsed));
		((RelativeLayout.LayoutParams) usedText.getLayoutParams()).setMargins(leftMargin, topMargin3, 0, 0);
		mainView.addView(usedText);
	}

	// //////////////////////////////////////////////////////////////////////////////////
	private void addLevelStar() {
		// Both level icons are square, 84 px on a 1080 px screen.
		int imageSize = Math.round(screenWidth * .0778f);
		int leftMargin = Math.round(screenWidth * .1139f);
		// Centres the icon in the first label row: 365 + round(142.02 + 50 - 42) = 515, so the 84
		// px icon spans 515 to 599 inside the row 507 to 607.
		int topMargin = panelTopMargin
				+ Math.round(screenWidth * .1315f + panelRowHeight * 0.5f - imageSize * 0.5f);

		RelativeLayout.LayoutParams solvedImageParams = new RelativeLayout.LayoutParams(imageSize, imageSize);
		// The value passed as the right margin, with ALIGN_PARENT_RIGHT, is the gap from the
		// screen's right edge (123 px at 1080 wide).
		solvedImageParams.setMargins(0, topMargin, leftMargin, 0);
		solvedImageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		ImageView solvedImage = new ImageView(this);
		solvedImage.setLayoutParams(solvedImageParams);
		solvedImage.setImageResource(R.drawable.gameover_star_level);
		solvedImage.setScaleType(ImageView.ScaleType.FIT_XY);
		mainView.addView(solvedImage);

		int label2Height = Math.round(screenWidth * .0545f);
		int labelFontSize = Math.round(screenWidth * .0408f);
		// The difficulty text is drawn over the star icon: same width, starting 18 px lower and 59
		// px tall on a 1080 px screen.
		int topMargin2 = topMargin + Math.round(screenWidth * .0166f);

		RelativeLayout.LayoutParams levelParams = new RelativeLayout.LayoutParams(imageSize, label2Height);
		levelParams.setMargins(0, topMargin2, leftMargin, 0);
		levelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		TextView levelView = new TextView(this);
		levelView.setLayoutParams(levelParams);
		levelView.setGravity(Gravity.CENTER);
		levelView.setTextSize(COMPLEX_UNIT_PX, labelFontSize);
		levelView.setTextColor(Color.WHITE);
		levelView.setTypeface(null, Typeface.BOLD);
		levelView.setText(difficulty);

		mainView.addView(levelView);
	}

	// //////////////////////////////////////////////////////////////////////////////////
	private void addSizeImage() {
		int imageSize = Math.round(screenWidth * .0778f);
		// This right margin is set past the star: 171 + 84 = 255 px from the right edge, against
		// the star's 123 px, leaving a 48 px gap between the two icons.
		int leftMargin = Math.round(screenWidth * .1583f) + imageSize;
		int topMargin = panelTopMargin
				+ Math.round(screenWidth * .1315f + panelRowHeight * 0.5f - imageSize * 0.5f);

		RelativeLayout.LayoutParams sizeParams = new RelativeLayout.LayoutParams(imageSize, imageSize);
		sizeParams.setMargins(0, topMargin, leftMargin, 0);
		sizeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		ImageView sizeImage = new ImageView(this);
		sizeImage.setLayoutParams(sizeParams);
		// The icon reflects largeGrid, which is false unless the intent named the large family.
		if (largeGrid) {
			sizeImage.setImageResource(R.drawable.grid_large_icon_blue);
		} else {
			sizeImage.setImageResource(R.drawable.grid_small_icon_blue);
		}
		sizeImage.setScaleType(ImageView.ScaleType.FIT_XY);
		mainView.addView(sizeImage);
	}

	// //////////////////////////////////////////////////////////////////////////////////
	private TextView getLabelText() {
		// Callers set the margins after getting the label, because the row position differs per
		// label.
		int width = Math.round(screenWidth * .7778f);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, panelRowHeight);

		TextView labelView = new TextView(this);
		labelView.setLayoutParams(params);
		labelView.setGravity(Gravity.START);
		labelView.setTextSize(COMPLEX_UNIT_PX, Math.round(screenWidth * .05751f));
		labelView.setTextColor(Color.rgb(161, 161, 161));
		labelView.setTypeface(null, Typeface.BOLD);

		return labelView;
	}

	// //////////////////////////////////////////////////////////////////////////////////
	private TextView getValueText() {
		// Value views start with the same left indent and width as the labels but align their text
		// to the end, so the value appears at the right of the row; callers then replace the
		// margins to set the row's top.
		int leftMargin = Math.round(screenWidth * .1111f);
		int width = Math.round(screenWidth * .7778f);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, panelRowHeight);
		params.setMargins(leftMargin, 0, 0, 0);

		TextView valueView = new TextView(this);
		valueView.setLayoutParams(params);
		valueView.setGravity(Gravity.END);
		valueView.setTextSize(COMPLEX_UNIT_PX, Math.round(screenWidth * .05751f));
		valueView.setTextColor(Color.rgb(84, 178, 254));
		valueView.setTypeface(null, Typeface.NORMAL);
		return valueView;
	}

	// //////////////////////////////////////////////////////////////////////////////////
	private String getDatePart(int part, boolean pad) {
		// Pads only when asked and only for values 0 to 9: (5, true) gives "05", (5, false) gives
		// "5", and (12, true) gives "12".
		if (part < 10 && pad) {
			return "0" + part;
		} else {
			return "" + part;
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////
	// Add home button...
	// //////////////////////////////////////////////////////////////////////////////////
	private void addHomeButton() {

		// //////////////////////////////////////////////////////////////////////////////////
		int offset = Math.round(screenWidth * .0046f);
		RelativeLayout.LayoutParams shadowParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
		// The home button is the first of the three, at buttonLeftMargin.
		shadowParams.setMargins(buttonLeftMargin + offset, buttonTopMargin + offset, 0, 0);
		ImageView shadowView = new ImageView(this);
		shadowView.setLayoutParams(shadowParams);
		shadowView.setBackgroundColor(Color.BLACK);
		shadowView.setAlpha(0.2f);
		shadowView.setScaleType(ImageView.ScaleType.FIT_XY);
		mainView.addView(shadowView);

		// //////////////////////////////////////////////////////////////////////////////////
		RelativeLayout.LayoutParams outsideParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
		outsideParams.setMargins(buttonLeftMargin, buttonTopMargin, 0, 0);
		ImageView outsideView = new ImageView(this);
		outsideView.setLayoutParams(outsideParams);
		outsideView.setImageResource(R.drawable.button_home);
		outsideView.setScaleType(ImageView.ScaleType.FIT_XY);
		mainView.addView(outsideView);

		// //////////////////////////////////////////////////////////////////////////////////
		RelativeLayout.LayoutParams captionParams = new RelativeLayout.LayoutParams(buttonWidth, buttonTextHeight);
		captionParams.setMargins(buttonLeftMargin, buttonTextTopMargin, 0, 0);
		TextView captionView = new TextView(this);
		captionView.setLayoutParams(captionParams);
		captionView.setGravity(Gravity.CENTER);
		captionView.setTextSize(COMPLEX_UNIT_PX, buttonFontSize);
		captionView.setTextColor(Color.WHITE);
		captionView.setTypeface(null, Typeface.NORMAL);
		captionView.setText(R.string.home);
		mainView.addView(captionView);

		// //////////////////////////////////////////////////////////////////////////////////
		outsideView.setOnTouchListener(new OnTouchListener() {
			// Returning true for every event keeps the touch stream coming, so ACTION_UP is
			// delivered after ACTION_DOWN; the button acts on release, not on press.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The user performs an action on Button;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Dimming on press gives visual feedback, and unDimView restores it on release
					// before the action starts.
					dimView(v);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					unDimView(v, false);
					cancelThings();
					App.trackCategory("home-screen");
					// The home screen opens after the 300 ms delay in stopThreadsAndStartActivity,
					// with this screen finished.
					stopThreadsAndStartActivity(MainActivity.class);
				}
				return true;
			}
		});
	}

	// //////////////////////////////////////////////////////////////////////////////////
	private void addStatisticsButton() {

		// //////////////////////////////////////////////////////////////////////////////////
		int statLeftMargin = buttonLeftMargin + buttonBuffer + buttonWidth;
		// Second button: left edge = 61 + 29 + 300 = 390 px on a 1080 px screen.
		int offset = Math.round(screenWidth * .0046f);

		RelativeLayout.LayoutParams shadowParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
		shadowParams.setMargins(statLeftMargin + offset, buttonTopMargin + offset, 0, 0);
		ImageView shadowView = new ImageView(this);
		shadowView.setLayoutParams(shadowParams);
		 // Unlike the other buttons, this shadow uses a drop-shadow image instead of a translucent
		 // black view.
		 shadowView.setImageResource(R.drawable.drop_shadow_square);
		shadowView.setScaleType(ImageView.ScaleType.FIT_XY);
		mainView.addView(shadowView);

		// //////////////////////////////////////////////////////////////////////////////////
		RelativeLayout.LayoutParams outsideParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
		outsideParams.setMargins(statLeftMargin, buttonTopMargin, 0, 0);
		ImageView outsideView = new ImageView(this);
		outsideView.setLayoutParams(outsideParams);
		outsideView.setImageResource(R.drawable.button_statistics);
		outsideView.setScaleType(ImageView.ScaleType.FIT_XY);
		mainView.addView(outsideView);

		// //////////////////////////////////////////////////////////////////////////////////
		RelativeLayout.LayoutParams captionParams = new RelativeLayout.LayoutParams(buttonWidth, buttonTextHeight);
		captionParams.setMargins(statLeftMargin, buttonTextTopMargin, 0, 0);
		TextView captionView = new TextView(this);
		captionView.setLayoutParams(captionParams);
		captionView.setGravity(Gravity.CENTER);
		captionView.setTextSize(COMPLEX_UNIT_PX, buttonFontSize);
		captionView.setTextColor(Color.WHITE);
		captionView.setTypeface(null, Typeface.NORMAL);
		captionView.setText(R.string.button_title_statistics);
		mainView.addView(captionView);

		// //////////////////////////////////////////////////////////////////////////////////
		outsideView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The user performs an action on Button;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					dimView(v);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					unDimView(v, false);
					cancelThings();
					App.trackCategory("statistics");

					// The statistics tab is opened for the same grid size and level as the puzzle
					// just solved; "largegrid" is sent here as a boolean, while this screen
					// receives it as a string.
					Intent intent = new Intent(App.context(), MyPuzzlesActivity.class);
					intent.putExtra("opentab", "statistics");
					intent.putExtra("largegrid", largeGrid);
					intent.putExtra("level", difficulty);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					App.context().startActivity(intent);
					// This button navigates at once, without the delay used by the home and
					// new-puzzle buttons.
					App.context().finish();
				}
				return true;
			}
		});
	}

	// //////////////////////////////////////////////////////////////////////////////////
	private void addNewPuzzleButton() {

		// //////////////////////////////////////////////////////////////////////////////////
		int newLeftMargin = buttonLeftMargin + buttonBuffer * 2 + buttonWidth * 2;
		// Third button: left edge = 61 + 2 × 29 + 2 × 300 = 719 px, ending at 1019 on a 1080 px
		// screen.
		int offset = Math.round(screenWidth * .0046f);
		RelativeLayout.LayoutParams shadowParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
		shadowParams.setMargins(newLeftMargin + offset, buttonTopMargin + offset, 0, 0);
		ImageView shadowView = new ImageView(this);
		shadowView.setLayoutParams(shadowParams);
		shadowView.setBackgroundColor(Color.BLACK);
		shadowView.setAlpha(0.2f);
		shadowView.setScaleType(ImageView.ScaleType.FIT_XY);
		mainView.addView(shadowView);

		// //////////////////////////////////////////////////////////////////////////////////
		RelativeLayout.LayoutParams outsideParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
		outsideParams.setMargins(newLeftMargin, buttonTopMargin, 0, 0);
		ImageView outsideView = new ImageView(this);
		outsideView.setLayoutParams(outsideParams);
		outsideView.setImageResource(R.drawable.button_new_puzzle);
		outsideView.setScaleType(ImageView.ScaleType.FIT_XY);
		mainView.addView(outsideView);

		// //////////////////////////////////////////////////////////////////////////////////
		RelativeLayout.LayoutParams captionParams = new RelativeLayout.LayoutParams(buttonWidth, buttonTextHeight);
		captionParams.setMargins(newLeftMargin, buttonTextTopMargin, 0, 0);
		TextView captionView = new TextView(this);
		captionView.setLayoutParams(captionParams);
		captionView.setGravity(Gravity.CENTER);
		captionView.setTextSize(COMPLEX_UNIT_PX, buttonFontSize);
		captionView.setTextColor(Color.WHITE);
		captionView.setTypeface(null, Typeface.NORMAL);
		captionView.setText(R.string.new_puzzle);
		mainView.addView(captionView);

		// //////////////////////////////////////////////////////////////////////////////////
		outsideView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The user performs an action on Button;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					dimView(v);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					unDimView(v, false);
					cancelThings();
					App.trackCategory("new-puzzle-screen");
					// Navigation is the same as the home button except for the target activity and
					// the tracked category.
					stopThreadsAndStartActivity(NewPuzzleActivity.class);
				}
				return true;
			}
		});
	}

	// //////////////////////////////////////////////////////////////////////////////////
	// Facebook button...
	// //////////////////////////////////////////////////////////////////////////////////
	private void addFacebookButton() {
		int offset = Math.round(screenWidth * .0046f);
		RelativeLayout.LayoutParams shadowParams = new RelativeLayout.LayoutParams(socialBtnSize, socialBtnSize);
		// The Facebook button shares the left margin of the home button, so it lines up with the
		// left edge of the button row.
		shadowParams.setMargins(buttonLeftMargin + offset, socialBtnTopMargin + offset, 0, 0);
		ImageView shadowView = new ImageView(this);
		shadowView.setLayoutParams(shadowParams);
		shadowView.setBackgroundColor(Color.BLACK);
		shadowView.setAlpha(0.2f);
		shadowView.setScaleType(ImageView.ScaleType.FIT_XY);
		mainView.addView(shadowView);

		// //////////////////////////////////////////////////////////////////////////////////
		RelativeLayout.LayoutParams outsideParams = new RelativeLayout.LayoutParams(socialBtnSize, socialBtnSize);
		outsideParams.setMargins(buttonLeftMargin, socialBtnTopMargin, 0, 0);
		ImageView outsideView = new ImageView(this);
		outsideView.setLayoutParams(outsideParams);
		outsideView.setImageResource(R.drawable.button_facebook);
		outsideView.setScaleType(ImageView.ScaleType.FIT_XY);
		mainView.addView(outsideView);

		// //////////////////////////////////////////////////////////////////////////////////
		outsideView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The user performs an action on Button;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					dimView(v);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					unDimView(v, false);

					// Without a connection, an error dialog view is added over the screen and the
					// screen stays open.
					if (!Helper.internetConnectionActive()) {
						ErrorInternetDialog errorDlg = new ErrorInternetDialog();
						mainView.addView(errorDlg);
					} else {
						cancelThings();
						// The {difficulty} and {time} placeholders in the message template are
						// replaced with the level text and the formatted solve time.
						Helper.FacebookAction(
								getResources().getString(R.string.tt_share_facebook)
										.replace("{difficulty}", difficulty)
										.replace("{time}", solveTimeString),
								getResources().getString(R.string.tt_game_title),
                                "https://apps.publisher.example/get_tectonic.html",
								"https://apps.publisher.example/tt_icon.png");
						// The screen is finished once the share action has been started.
						finish();
					}
				}
				return true;
			}
		});
	}

	// //////////////////////////////////////////////////////////////////////////////////
	// Twitter button...
	// //////////////////////////////////////////////////////////////////////////////////
	private void addTwitterButton() {
		// The second social button is 161 px from the left on a 1080 px screen, that is 61 + 79 px
		// button + 21 px gap.
		int leftMargin = Math.round(screenWidth * .1491f);

		int offset = Math.round(screenWidth * .0046f);
		RelativeLayout.LayoutParams shadowParams = new RelativeLayout.LayoutParams(socialBtnSize, socialBtnSize);
		shadowParams.setMargins(leftMargin + offset, socialBtnTopMargin + offset, 0, 0);
		ImageView shadowView = new ImageView(this);
		shadowView.setLayoutParams(shadowParams);
		shadowView.setBackgroundColor(Color.BLACK);
		shadowView.setAlpha(0.2f);
		shadowView.setScaleType(ImageView.ScaleType.FIT_XY);
		mainView.addView(shadowView);

		// //////////////////////////////////////////////////////////////////////////////////
		RelativeLayout.LayoutParams outsideParams = new RelativeLayout.LayoutParams(socialBtnSize, socialBtnSize);
		outsideParams.setMargins(leftMargin, socialBtnTopMargin, 0, 0);
		ImageView outsideView = new ImageView(this);
		outsideView.setLayoutParams(outsideParams);
		outsideView.setImageResource(R.drawable.button_twitter);
		outsideView.setScaleType(ImageView.ScaleType.FIT_XY);
		mainView.addView(outsideView);

		// //////////////////////////////////////////////////////////////////////////////////
		outsideView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The user performs an action on Button;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					dimView(v);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					unDimView(v, false);

					if (!Helper.internetConnectionActive()) {
						ErrorInternetDialog errorDlg = new ErrorInternetDialog();
						mainView.addView(errorDlg);
					} else {
						cancelThings();
						finish();
						Helper.TwitterAction(
								getResources().getString(R.string.share_twitter)
										.replace("{difficulty}", difficulty)
										.replace("{time}", solveTimeString),
                                "https://apps.publisher.example/get_tectonic.html");
						// A successful share path through this button also marks the shared-result
						// achievement.
						App.getUserData().getAchievementData().setSharedResult(true);
					}
				}
				return true;
			}
		});
	}

	// //////////////////////////////////////////////////////////////////////////////////
	private void stopThreadsAndStartActivity(final Class<?> activity) {
		// Navigation waits 300 ms and then runs on the UI thread; it starts the target activity
		// and finishes this one.
		mainView.postDelayed(new Runnable() {
			public void run() {
				// Pass the actual work back onto the UI thread
				runOnUiThread(new Runnable() {
					public void run() {
						Intent intent = new Intent(PuzzleCompletedActivity.this, activity);
						// Clears the activities above the target from the back stack.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
				});
			}
		}, 300);
	}

	// //////////////////////////////////////////////////////////////////////////////////
	public void cancelThings() {
		// Safe to call at any time, since each part is stopped only if ShowSumo has created it.
		if (vibrator != null) {
			vibrator.cancel();
		}
		if (sumoAnim != null) {
			sumoAnim.stop();
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////
	// Add Sumo...
	// //////////////////////////////////////////////////////////////////////////////////
	private void addSumo() {

		// The figure is added from a Runnable handed back to the UI thread by a new thread, so
		// ShowSumo runs after the layout Runnable that called addSumo has finished.
		new Thread(new Runnable() {
			@Override
			public void run() {
				App.context().runOnUiThread(new Runnable() {
					public void run() {
						ShowSumo();
					}
				});
			}
		}).start();

	}

	// //////////////////////////////////////////////////////////////////////////////////
	// Add Sumo...
	// //////////////////////////////////////////////////////////////////////////////////
	private void ShowSumo() {
		// The figure fills the space between the button row and a bottom margin: with 1080 by 1800
		// px, top = 929 + 200 + 29 = 1158, bottom margin 152, height 1800 - 1158 - 152 = 490.
		int topMargin = buttonTopMargin + buttonHeight + Math.round(screenWidth * .0269f);
		int buttomMargin = Math.round(screenWidth * .1407f);
		int height = screenHeight - topMargin - buttomMargin;
		// Width is 0.81 of the height (397 px for 490), and the side margin centres it:
		// round((1080 - 397) / 2) = 342.
		int width = Math.round(height * .81f);
		int sideMargin = Math.round((screenWidth - width) * .5f);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.setMargins(sideMargin, topMargin, 0, buttomMargin);
		ImageView imageView = new ImageView(this);
		imageView.setLayoutParams(params);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setBackgroundResource(R.drawable.sumo);
		mainView.addView(imageView);

		// The cast requires R.drawable.sumo to be an animation-list drawable; any other drawable
		// type would throw a ClassCastException here.
		sumoAnim = (AnimationDrawable) imageView.getBackground();
		sumoAnim.start();

		if (Settings.isSoundEnabled()) {
			vibrator = (Vibrator) App.context().getSystemService(Context.VIBRATOR_SERVICE);
			// The pattern alternates off and on times in milliseconds, starting with an 850 ms
			// wait and then ten 80 ms pulses, each followed by 920 ms off, so about one pulse per
			// second.
			long[] pattern = new long[] { 850, 80, 920, 80, 920, 80, 920, 80, 920, 80, 920, 80, 920, 80, 920, 80, 920,
					80, 920, 80 };
			// A repeat index of -1 plays the pattern once without looping.
			vibrator.vibrate(pattern, -1);
		}
	}

	// /////////////////////////////////////////////////////////////////////////////////
	// Handle the back-button press...
	// /////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onBackPressed() {
		// Animation and vibration are stopped on every back press, even when the press only closes
		// a dialog or the drawer.
		cancelThings();

		if (isDialogOpen()) {
			// We have a dialog open. So just close it.
			closeNewestDialog();
		} else if (isDrawerOpen()) {
			// We have a Drawer open. So close it.
			closeDrawer();
		} else {
			System.gc();
			if (!isDialogOpen()) {
				finish();
			}
		}
	}

	// ///////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void openOpinionDialog() {
		// Each dialog is a view added last to mainView, so it is drawn above everything built
		// earlier.
		OpinionDialog opinionDlg = new OpinionDialog(ratingListener);
		mainView.addView(opinionDlg);
	}

	// ///////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void openContactDialog() {
		ContactUsDialog contactDialog = new ContactUsDialog();
		mainView.addView(contactDialog);
	}

	// ///////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void openRateUsDialog() {
		// Shown by checkRating instead of the opinion dialog once six or more puzzles have been
		// finished.
		RateUsDialog rateUsDialog = new RateUsDialog();
		mainView.addView(rateUsDialog);
	}

	// ///////////////////////////////////////////////////////////////////////////////////////
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to the Facebook SDK through the callbackManager created in
		// doSocialMediaAndAnalyticsStartup.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

}
