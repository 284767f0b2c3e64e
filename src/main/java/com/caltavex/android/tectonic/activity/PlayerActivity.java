/*
 * Runs the puzzle-playing screen. Once the root layout has its size, it builds a timer header and
 * a puzzle view below it, and wires the header buttons to the drawer, to closing the screen, and
 * to reset and hint on the puzzle. Pausing the activity stops the timer, copies the elapsed time
 * into the puzzle view and saves the puzzle; the next onStart restarts the timer from that time.
 * On first use a tutorial overlay pauses the timer. Taps step it through the fields of
 * tutorialState, and it restarts the timer when it ends. The back key closes a dialog, then the
 * drawer, then the tutorial, before it exits.
 */
package com.caltavex.android.tectonic.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.listener.HeaderListener;
import com.caltavex.android.apps.listener.PlayerHeaderListener;
import com.caltavex.android.apps.listener.PuzzleViewListener;
import com.caltavex.android.apps.model.Puzzle;
import com.caltavex.android.apps.model.PuzzleHeader;
import com.caltavex.android.apps.view.dialog.ContactUsDialog;
import com.caltavex.android.apps.view.dialog.IncorrectValuesDialog;
import com.caltavex.android.apps.view.dialog.OpinionDialog;
import com.caltavex.android.apps.view.dialog.RateUsDialog;
import com.caltavex.android.tectonic.R;
import com.caltavex.android.tectonic.general.TectonicSettings;
import com.caltavex.android.tectonic.view.PlayerHeaderView;
import com.caltavex.android.tectonic.view.PuzzlePlayerView;
import com.caltavex.android.tectonic.view.tutorial.PlayerTutorialBg;
import com.caltavex.android.tectonic.view.tutorial.PlayerTutorialView;

public class PlayerActivity extends DrawerActivity {

	public PuzzlePlayerView puzzlePlayerView;
	
	public PlayerHeaderView headerView = null;
		
    //Private values
	private final String name = "player_activity";
    /**
     * Set only by savePuzzle. It tells onStart to restart the header timer from the time the
     * puzzle view kept.
     */
    private boolean isPaused = false;

    /**
     * Set to half the layout width in initiateTutorial and passed to both tutorial views.
     * nextTutorialStep also uses it to offset the panel from the numpad position.
     */
    private int tutorialHeight = 0;
    private enum TutorialState { None, Animating, Numpad, ExtendPanel, Puzzle1, Puzzle2, Puzzle3, Buttons, Finished };
    /**
     * Drives the tutorial. None means no tutorial has started, and Animating blocks taps from
     * advancing a step. Finished stays set after endTutorial, so onBackPressed also checks whether
     * the overlay is still attached.
     */
    private TutorialState tutorialState = TutorialState.None;
    private PlayerTutorialBg tutorialBg;
    private PlayerTutorialView tutorialView;

	
    public PlayerActivity() {
    }
    
	@Override
	public void onBackPressed()
	{
		// If a dialog is open
		if (isDialogOpen())
		{
			closeNewestDialog();
			return;
		}
		else if (isDrawerOpen()) 
		{
			closeDrawer();
			return;
		}
		
		// Skip tutorial by tapping back; the last step is Finished while its overlays still show
		if (tutorialState != TutorialState.None && (tutorialState != TutorialState.Finished || tutorialView.getParent() != null)) {
			skipTutorial();
			return;
		}
		
		// Request garbage collection
		System.gc();
		// Mark the app as closing
        App.isAppClosing = true;
        
        //Only finish when no dialog is open
        if(!isDialogOpen())
        {
        	finish();
        }
	}	

	@Override
	protected void onResume()
	{		
		super.onResume();	
		
		View decorView = getWindow().getDecorView();
		// Low-profile mode dims the system bars. It is set again on every resume.
		decorView.setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LOW_PROFILE);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		savePuzzle();
	}
	
	/**
	 * Does nothing until the posted setup in onCreate has created the views. headerView is created
	 * before puzzlePlayerView there, so it is non-null here.
	 */
	private void savePuzzle(){
        // This data will be saved by puzzleview
        if(puzzlePlayerView != null)
        {
	        isPaused = true;        
	        // The timer is paused first so the time read next is final. That time is copied into
	        // the puzzle view before savePuzzle, so it is saved with the grid.
	        headerView.pauseTimer();
	        puzzlePlayerView.setTimePlayed(headerView.getTimePlayed());
	                       
	        puzzlePlayerView.savePuzzle();	        
        }
	}
	
	public void puzzleCompleted(Puzzle puzzle)
	{
		// finish() only marks the activity to close; the code below still runs and can start the
		// completion screen.
		finish();
		
		PuzzleHeader puzzleHeader = App.getUserData().getFinishedPuzzle(puzzle.getId());

		// The completion screen opens only when user data holds a finished header for this puzzle
		// id; otherwise the player just closes.
		if(puzzleHeader != null){						
			Intent completedActivity = new Intent(this, PuzzleCompletedActivity.class);
			completedActivity.putExtra("timervalue", headerView.getTimePlayed());
			completedActivity.putExtra("difficulty", puzzle.level);
			completedActivity.putExtra("hintsused", puzzle.getHintsUsedCount());			
			completedActivity.putExtra("largegrid", puzzleHeader.getFamily());			
			startActivity(completedActivity);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	}
			
	@Override
	public void onStart() {		
		super.onStart();
		
		// isPaused is false on the first start, so this only restarts a timer that savePuzzle
		// stopped.
		if(isPaused)
		{
			headerView.startTimer(puzzlePlayerView.getTimePlayed());
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{			
		super.onCreate(savedInstanceState);		
		
		App.setContext(this);
		// If checkState fails, setup stops here, no layout is set, and the puzzle views stay null.
		if(!checkState())
		{
			return;
		}
						
		App.trackScreenName("gameboard-screen");
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);					
		
		// Request garbage collection
		System.gc();
		
		// Set our custom layout
		setContentView(R.layout.generic);
		
		checkLayout();		

		mainView = (RelativeLayout) findViewById(R.id.generic_main);
		
		// Make sure the screen will stay on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Posting delays the work until the root layout has been measured. Without it, getWidth
		// and getHeight could still be 0.
		mainView.post(new Runnable() {			
			public void run() 
			{				
				mainView.removeAllViews();
				
		        final int width = mainView.getWidth();		        
		        final int height = mainView.getHeight();
		        
		        // Removing all children first means the header and puzzle view are the only
		        // children of mainView.
		        headerView = new PlayerHeaderView(PlayerActivity.this, width, 1, -1);
		        mainView.addView(headerView);		
		        
		        // The puzzle gets the space left under the header, for example 1280 - 120 = 1160
		        // pixels for a 120-pixel header.
		        int puzzleHeight = height - headerView.getHeaderHeight();
		        
				headerView.addListener(new HeaderListener(){

					public void MenuButtonClick() {
						openDrawer();
					}

					public void BackButtonClick() {
						finish();
					}
				});
				
				headerView.addPlayerHeaderListener(new PlayerHeaderListener(){
					public void ResetButtonClick() 
					{
						puzzlePlayerView.resetPuzzle();
					}

					public void HintButtonClick() 
					{
						puzzlePlayerView.hintButtonPressed();
					}
				});
								
				puzzlePlayerView = new PuzzlePlayerView(PlayerActivity.this, null);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, puzzleHeight);
				// Places the puzzle view under the sibling whose view id is 1 in the
				// RelativeLayout.
				params.addRule(RelativeLayout.BELOW, 1);

				puzzlePlayerView.setLayoutParams(params);
				
				mainView.addView(puzzlePlayerView); 
				
				puzzlePlayerView.setListener(new PuzzleViewListener(){

					public void PuzzleFinished() {
						// Stops the clock as soon as the last value is placed. savePuzzle then
						// stores the final time with the solved grid.
						headerView.pauseTimer();
						savePuzzle();
					}

					public void PuzzleLoaded() {
					}
				});
				
				// Start a PuzzlePlayer
				puzzlePlayerView.start(PlayerActivity.this);	

				if (TectonicSettings.showPlayerTutorial) {
					// The post queues the tutorial to run after this setup runnable returns, once
					// the header and puzzle view are in the hierarchy. runOnUiThread then runs it
					// right away, because the post already runs on the UI thread.
					mainView.post(new Runnable() {	
						@Override
						public void run() {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									initiateTutorial();
								}
							});				
						}
					});
				}
		    }			
		});					
	}

	/**
	 * Must run after onCreate's setup, because it uses puzzlePlayerView and headerView.
	 */
	public void initiateTutorial() {
		final RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.generic_main);
		final int width = mainLayout.getWidth();
		final int height = mainLayout.getHeight();		
		
		// width / 2 is integer division before rounding, so a 1081-pixel width gives 540.
		tutorialHeight = Math.round(width / 2);
		
		/*
		 * Pause the timer during the tutorial
		 */
        puzzlePlayerView.setTimePlayed(headerView.getTimePlayed());
        // The time is stored before the pause so that endTutorial can resume the timer from
        // puzzlePlayerView.getTimePlayed().
        headerView.pauseTimer();
		
		startTutorial(width, height);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	public void showFilledButWrongDialog() {
		// The dialog is added as a child view on top of the board. It gets the puzzle view's
		// controller.
		IncorrectValuesDialog dialog = new IncorrectValuesDialog(puzzlePlayerView.controller);
		mainView.addView(dialog);
	}
	
    public void startTutorial(final int width, final int height)
    {
		// Animating is set before anything is shown, so no tap can advance the tutorial until the
		// delayed runnable sets Puzzle1.
		tutorialState = TutorialState.Animating;
		 
       final RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.generic_main);
		 
       mainLayout.post(new Runnable() {	
      	public void run() 
      	{			
      		// Setup main background
      		tutorialBg = new PlayerTutorialBg(PlayerActivity.this, width, height, tutorialHeight);
      		
      		// Setup main view
      		tutorialView = new PlayerTutorialView(PlayerActivity.this, width, height, tutorialHeight);

      		// Both overlays share one match-parent params object. tutorialView is added after
      		// tutorialBg so it draws and gets touches on top.
      		RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);		    	            
      		tutorialBg.setLayoutParams(mParams);		
      		mainLayout.addView(tutorialBg);
      		
      		tutorialView.setLayoutParams(mParams);			    		
      		mainLayout.addView(tutorialView);
      		      		
			// Animate in the tutorial view
			tutorialView.postDelayed(new Runnable() {	
				@Override
				public void run() {
					final ImageView mascotteView = tutorialView.getMascotteView();

					final Point mascotteRightOutsidePos = tutorialView.getMascotteRightOutsidePos();
					mascotteView.setX(mascotteRightOutsidePos.x);
					mascotteView.setY(mascotteRightOutsidePos.y);
					mascotteView.setVisibility(View.VISIBLE);											
					tutorialView.getContentView().setText(R.string.tt_tutorial_player_howto_1);
					
					final Point mascotteRightInsidePos = tutorialView.getMascotteRightInsidePos();

					final ImageView exampleView = tutorialView.getExampleView();
					
					// Slides the panel from the top of the layout to its resting y over 400 ms.
					// Meanwhile the mascot comes in from off-screen right and the example grid
					// comes in from just past the left edge, which is minus its own width.
					final ObjectAnimator showTutorialAnimator = ObjectAnimator.ofFloat(tutorialView, "y", 0, tutorialView.getTutorialViewPosY());
					showTutorialAnimator.setDuration(400);
					showTutorialAnimator.start();

					final ObjectAnimator inMascotteAnimator = ObjectAnimator.ofFloat(mascotteView, "x", mascotteRightOutsidePos.x, mascotteRightInsidePos.x);			
					inMascotteAnimator.setDuration(400);
					inMascotteAnimator.start();
					
					ObjectAnimator inExampleAnimator = ObjectAnimator.ofFloat(exampleView, "x", -tutorialView.getExampleView().getWidth(), tutorialView.getExampleTargetPosition().x);			
					inExampleAnimator.setDuration(400);
					inExampleAnimator.start();
					
					tutorialView.getBalloonView().setVisibility(View.VISIBLE);
					tutorialView.getBalloonArrowView().setVisibility(View.VISIBLE);
					tutorialView.getExampleView().setVisibility(View.VISIBLE);

					// Setting Puzzle1 and calling nextTutorialStep right away makes the first step
					// and moves the state to Puzzle2. From then on, taps are accepted while the
					// 400 ms slides still run.
					tutorialState = TutorialState.Puzzle1;	
					nextTutorialStep();
				}
			}, 300);

      		// Advance the tutorial on tap
      		tutorialView.setOnTouchListener(new OnTouchListener() {    			
    			@Override
    			public boolean onTouch(View v, MotionEvent event) {
    				// Only finger-up advances a step, so one tap counts once. Returning true
    				// consumes every event, so touches never reach the puzzle underneath.
    				if (event.getAction() == MotionEvent.ACTION_UP) {
    					if (tutorialState == TutorialState.Finished) {
    						endTutorial();
    					} else if (tutorialState != TutorialState.Animating) {
    						nextTutorialStep();
    					}
    				}				
    				return true;
    			}
    		});
      		
      		// For tapping on background
      		tutorialBg.setOnTouchListener(new OnTouchListener() {    			
    			@Override
    			public boolean onTouch(View v, MotionEvent event) {
    				if (event.getAction() == MotionEvent.ACTION_UP) {
    					if (tutorialState == TutorialState.Finished) {
    						endTutorial();
    					} else if (tutorialState != TutorialState.Animating) {
    						nextTutorialStep();
    					}
    				}				
    				return true;
    			}
    		});
      		
			tutorialView.getSkipView().setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// The skip button acts on finger-down and consumes it. Other actions return
					// false.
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

	/**
	 * Each tap moves Puzzle1 → Puzzle2 → Puzzle3 → Numpad → Buttons → Finished. Each branch sets
	 * Animating, changes the text and visuals, then stores the next state. Any other state except
	 * Animating ends the tutorial.
	 */
	private void nextTutorialStep() {
		
		if (tutorialState == TutorialState.Puzzle1) {
			tutorialState = TutorialState.Animating;
			tutorialView.getContentView().setText(R.string.tt_tutorial_player_howto_1);
			tutorialView.getExampleView().setImageResource(R.drawable.grid_empty);

			// The mascot's y is the balloon's bottom minus 68% of its own height. For a 500 bottom
			// and a 200-pixel mascot, that is 364. Start and end values are equal, so the animator
			// just places the mascot there.
			ObjectAnimator outMascotteAnimator = ObjectAnimator.ofFloat(tutorialView.getMascotteView(), "y", tutorialView.getBalloonView().getBottom() - tutorialView.getMascotteView().getHeight() * 0.68f, tutorialView.getBalloonView().getBottom() - tutorialView.getMascotteView().getHeight() * 0.68f);			
			outMascotteAnimator.setDuration(400);
			outMascotteAnimator.start();
			
			tutorialState = TutorialState.Puzzle2;
		} else if (tutorialState == TutorialState.Puzzle2) {
			tutorialState = TutorialState.Animating;
			tutorialView.getContentView().setText(R.string.tt_tutorial_player_howto_2);
			tutorialView.getExampleView().setImageResource(R.drawable.grid_full_right);
			
			tutorialState = TutorialState.Puzzle3;
		} else if (tutorialState == TutorialState.Puzzle3) {
			tutorialState = TutorialState.Animating;
			tutorialView.getContentView().setText(R.string.tt_tutorial_player_howto_3);
			tutorialView.getExampleView().setImageResource(R.drawable.grid_full_wrong);
			tutorialState = TutorialState.Numpad;
		} else if (tutorialState == TutorialState.Numpad) {
			tutorialState = TutorialState.Animating;
			tutorialView.getExampleView().setVisibility(View.INVISIBLE);
			tutorialView.getContentView().setText(R.string.tutorial_player_number_keys);
			// The background opens a window over the numpad. The panel then slides from its
			// resting y to the numpad y minus tutorialHeight.
			tutorialBg.revealNumpad();			
			tutorialView.getHeaderHeight();
			
			ObjectAnimator outMascotteAnimator = ObjectAnimator.ofFloat(tutorialView.getMascotteView(), "y", tutorialView.getBalloonView().getBottom() - tutorialView.getMascotteView().getHeight() * 0.68f, tutorialView.getBalloonView().getBottom() - tutorialView.getMascotteView().getHeight() * 0.68f);			
			outMascotteAnimator.setDuration(400);
			outMascotteAnimator.start();
						
			ObjectAnimator downPanelAnimator = ObjectAnimator.ofFloat(tutorialView, "y", tutorialView.getTutorialViewPosY(), tutorialView.getTutorialNumpadPosY() - tutorialHeight);
			downPanelAnimator.setDuration(400);
			downPanelAnimator.start();
			
			tutorialState = TutorialState.Buttons;
		} else if (tutorialState == TutorialState.Buttons) {
			tutorialState = TutorialState.Animating;
			tutorialBg.revealHelpKeys();
			final float headerHeight = tutorialView.getHeaderHeight();
			
			// The balloon grows by three header heights to fit the help keys, and the mascot moves
			// down by the same amount. With a 100-pixel header, that is 300 pixels.
			tutorialView.setBalloonBodyHeight(Math.round(tutorialView.getBalloonBodyHeight() + headerHeight * 3));
			tutorialView.addHelpKeysToBalloon();
			tutorialView.getContentView().setText(R.string.tutorial_player_help_keys);
			tutorialView.showHelpKeys();
			
			ObjectAnimator extendBalloonAnimator = ObjectAnimator.ofFloat(tutorialView.getMascotteView(), "y", tutorialView.getBalloonView().getBottom() - tutorialView.getMascotteView().getHeight() * 0.68f + headerHeight * 3, tutorialView.getBalloonView().getBottom() - tutorialView.getMascotteView().getHeight() * 0.68f + headerHeight * 3);
			extendBalloonAnimator.setDuration(400);
			extendBalloonAnimator.start();
			
			// The panel moves up by one more header height, from the numpad y minus
			// tutorialHeight.
			ObjectAnimator downPanelAreaVisAnimator = ObjectAnimator.ofFloat(tutorialView, "y", tutorialView.getTutorialNumpadPosY() - tutorialHeight, tutorialView.getTutorialNumpadPosY() - tutorialHeight - headerHeight);
			downPanelAreaVisAnimator.setDuration(400);
			downPanelAreaVisAnimator.start();
			
			tutorialState = TutorialState.Finished;			
		} else if(tutorialState != TutorialState.Animating) {
			endTutorial();
		}
	}
	
	@Override
	protected void endTutorial() {
		final RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.generic_main);
		
		// Update settings so we don't show it again
		TectonicSettings.showPlayerTutorial = false;
		TectonicSettings.saveSettings();
					
		// Remove the tutorial view
		mainLayout.removeView(tutorialBg);
		mainLayout.removeView(tutorialView);    		
		
		// Finished, together with the removed views, makes onBackPressed treat the tutorial as
		// over.
		tutorialState = TutorialState.Finished;

        //Resume timer
        headerView.startTimer(puzzlePlayerView.getTimePlayed());
	}
				
	private void bringViewToFront(View view)
	{
		view.bringToFront();
		// bringToFront moves the view to the end of its parent's children. The parent then lays
		// out again so the new order is shown.
		view.getParent().requestLayout();
	}	
	
	@Override
	public void updateTimer() {
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items.
		return true;
	}
	
	@Override
	public void openOpinionDialog()
    {
    	// Each dialog is added as a child of mainView rather than as a window. The opinion dialog
    	// receives ratingListener.
    	OpinionDialog newDialog = new OpinionDialog(ratingListener);
		mainView.addView(newDialog);
    }
    
	
	@Override
	public void openContactDialog()
    {
		ContactUsDialog newDialog = new ContactUsDialog();			
		mainView.addView(newDialog);		
    }
    
	
	@Override
	public void openRateUsDialog()
    {
		RateUsDialog newDialog = new RateUsDialog();			
		mainView.addView(newDialog);		
    }
}
