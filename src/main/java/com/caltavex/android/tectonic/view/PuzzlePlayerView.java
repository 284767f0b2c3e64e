/*
 * Hosts the puzzle board: a RelativeLayout with a fixed background that builds a drawing panel the
 * size of itself and then a TectonicController bound to that panel. start and startController both
 * post their work to the view's queue, so the panel is added before the controller is created. The
 * reset flag carries a forced-reload request into that creation. Controller callbacks are passed
 * to the PuzzleViewListener, and save and time calls go to the controller only once one exists.
 */
package com.caltavex.android.tectonic.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.caltavex.android.apps.general.CaltavexResourceManager;
import com.caltavex.android.apps.listener.ControllerListener;
import com.caltavex.android.apps.listener.PuzzleViewListener;
import com.caltavex.android.apps.view.dialog.HintDialog;
import com.caltavex.android.tectonic.R;
import com.caltavex.android.tectonic.controller.TectonicController;
import com.caltavex.android.tectonic.model.tectonic.Tectonic;

public class PuzzlePlayerView extends RelativeLayout implements ControllerListener
{
	com.caltavex.android.apps.view.PuzzlePanel panel = null;
	public TectonicController controller;

	String puzzleId = null;
	
	/**
	 * Read once by the next start run and cleared right after, so each request forces a single
	 * reload.
	 */
	boolean reset = false;

	PuzzleViewListener listener = null;
	
	public PuzzlePlayerView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		Bitmap originalBackgroundImage = CaltavexResourceManager.getBitmapFromResource(R.drawable.tectonic_bg_bw);
		
		setBackgroundDrawable(new BitmapDrawable(getResources(), originalBackgroundImage));
	}

	public void setListener(PuzzleViewListener listener)
	{
		this.listener = listener;
	}
	
	public void savePuzzle()
	{
		if(controller != null)
		{
			controller.savePuzzle();
		}
	}
	
	public void resetPuzzle()
	{
		savePuzzle();
		reset = true;
		start(getContext());
	}


	public void hintButtonPressed() {
		reset = true;
		ViewGroup mainLayout = (ViewGroup) this.getParent();
		Tectonic t = this.controller.getTectonic();
		// True only when the selection list exists and is not empty; HintDialog gets this flag.
		// Needs a controller, so it must follow start.
		boolean isCellsSelected = t.selectedCells != null && t.selectedCells.size() != 0;
		HintDialog hd = new HintDialog(controller, isCellsSelected);
		mainLayout.addView(hd);
	}

	public void setTimePlayed(long timePlayed) {
		if( controller != null )
			controller.setTimePlayed(timePlayed);
	}
	
	public long getTimePlayed() {
		// Returns 0 until a controller has been created.
		long timePlayed = 0;
		if( controller != null )
			timePlayed = controller.getTimePlayed();
		
		return timePlayed;
	}


	public void start(final Context context)
	{
		// Runs later on the view's message queue instead of inline; width and height are read at
		// that point.
		this.post(new Runnable() { public void run() {
			
			int width = PuzzlePlayerView.this.getWidth();
			int height = PuzzlePlayerView.this.getHeight();

			// The panel is built only on the first start, after clearing any children, and takes
			// the size the view had then. Later starts reuse it.
			if(panel == null)
			{
				removeAllViews();

				panel = new com.caltavex.android.apps.view.PuzzlePanel(context, null);

				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
				lp.addRule(RelativeLayout.BELOW, 1);

				panel.setLayoutParams(lp);

				addView(panel);
			}
			
			// startController posts again, so the controller is created in a later message, after
			// the panel has been added. reset is cleared here so the next plain start does not
			// reload.
			startController(reset);
			reset = false;
			
		}});
	}

	@Override
	public void PuzzleFinished() 
	{
		listener.PuzzleFinished();
	}

	@Override
	public void HintButtonClicked()
	{
		hintButtonPressed();
	}


	private void startController(final boolean forceReload)
	{
		this.post(new Runnable() { public void run() {
			
			// Each start replaces the previous controller with a new one on the same panel.
			// resetPuzzle calls savePuzzle before this so the old state is stored first.
			controller = new TectonicController(panel, PuzzlePlayerView.this);
			controller.Init(forceReload);
			controller.Start();
			
			if(listener != null)
			{
				// The listener is told only after Init and Start have both returned.
				listener.PuzzleLoaded();
			}
		
		}});
	}
}
