/*
 * Builds an achievement panel sized from the parent's dimensions and parks it just below the
 * parent's bottom edge. It then slides the panel up, holds it, and slides it back down. The
 * constructor stores the achievement and parent size and builds all child views at once, and start
 * must be called afterwards to run the animation. Header and description text come from string
 * resources whose names are built from the achievement's description, and the body image comes
 * from a drawable named by its image type. When the exit slide finishes, the optional listener is
 * notified.
 */
package com.caltavex.android.tectonic.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltavex.android.apps.general.CaltavexResourceManager;
import com.caltavex.android.apps.listener.AnimationEndListener;
import com.caltavex.android.apps.model.Achievement;
import com.caltavex.android.apps.view.FontFitTextView;
import com.caltavex.android.tectonic.R;
import com.caltavex.android.tectonic.TectonicApp;

/**
 * The view is created only through the activity-taking constructor, so the standard view
 * constructors are not provided.
 */
@SuppressLint("ViewConstructor")
public class AchievementView extends RelativeLayout {

	int parentWidth = 0;
	int parentHeight = 0;
	/**
	 * Banner height plus body height in pixels, set at the end of init and used as the slide
	 * distance.
	 */
	int objectHeight;
	/**
	 * Receives the exit animator once the panel has slid back out; while null, nothing is
	 * notified.
	 */
	AnimationEndListener listener = null;
	Achievement achievement;
	
	/**
	 * The fields must be set before init runs, because every size there derives from parentWidth
	 * and the start position from parentHeight.
	 */
	public AchievementView(Activity activity, Achievement achievement, int parentWidth, int parentHeight){		
		super(activity);
		
		this.achievement = achievement;
		this.parentWidth = parentWidth;
		this.parentHeight = parentHeight;
	
		init();
	}
	
	public void setListener(AnimationEndListener listener){
		this.listener = listener;
	}
	
	@SuppressLint("RtlHardcoded")
	private void init(){
		
		// The top edge starts at the parent's bottom, so the panel stays off-screen until
		// showAchievement slides it up.
		setY(parentHeight);
				
		// Create top image
		int bannerHeight = Math.round(parentWidth / 1080f * 110f);
        ImageView imgView = new ImageView(getContext());
		// The banner spans the full width at 110/1080 of it in height, so a 1080 px parent gives
		// 110 px and a 540 px parent gives 55 px.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(parentWidth, bannerHeight);
        imgView.setLayoutParams(params);
        imgView.setImageResource(R.drawable.achievement_banner);
        // The body's BELOW rule refers to this id, so change both together.
        imgView.setId(20001); 
        addView(imgView);
        
        // Create header text view
        int headerTextViewWidth = Math.round(parentWidth * 0.43f);
        FontFitTextView textView = new FontFitTextView(getContext());
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(headerTextViewWidth, bannerHeight);
        // Centres the 43%-wide header, so a 1000 px parent gives a 430 px header with a 285 px
        // left margin; the top margin is 20% of the banner height.
        params1.setMargins(Math.round((parentWidth - headerTextViewWidth) / 2f), Math.round(bannerHeight * 0.2f), 0, 0);
        textView.setLayoutParams(params1);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, bannerHeight * 0.6f);
        // The header shows the string named tt_<description>_title, or stays empty if none is
        // found.
        String titleString = "tt_" + achievement.getDescription() + "_title";
        setTextResource(textView, titleString);       
        textView.setTypeface(CaltavexResourceManager.getBoldFont());
        textView.setTextColor(TectonicApp.TextColor);
        addView(textView);
        
        // Create body
        int bodyHeight = Math.round(parentWidth * 0.3f);
        RelativeLayout bodyView = new RelativeLayout(getContext());
        bodyView.setBackgroundColor(0xffffffff);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(parentWidth, bodyHeight);
		// Places the white body directly under the banner image.
		params2.addRule(RelativeLayout.BELOW, 20001);
        bodyView.setLayoutParams(params2);     
        addView(bodyView);
        
        // Create body image view
        int imageSize = Math.round(bodyHeight * 0.85f);
        // The image takes 85% of the body height and is centred vertically, so a 300 px body gives
        // a 255 px image with the 22.5 px gap rounded to 23 px margins.
        int imageMargin = Math.round((bodyHeight - imageSize) / 2f);
        ImageView imgView1 = new ImageView(getContext());
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(imageSize, imageSize);
        params3.setMargins(imageMargin, imageMargin, 0, 0);
        imgView1.setLayoutParams(params3);	     
	    // The drawable is resolved by name at run time from the achievement's image type.
	    imgView1.setImageResource(this.getResources().getIdentifier(achievement.getImageType(), "drawable", getContext().getPackageName()));
	    bodyView.addView(imgView1);
   
	    // Create body text view
	    int bodyTextViewWidth = parentWidth - (3 * imageMargin + imageSize);
	    // Text starts after the image and two margins and fills the rest minus one right margin,
	    // so with a 1000 px parent the left margin is 301 px and the width is 676 px.
	    int bodyTextmarginLeft =  (2 * imageMargin) + imageSize;
        TextView bodyTextView = new TextView(getContext());
        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(bodyTextViewWidth, bodyHeight);
        params4.setMargins(bodyTextmarginLeft, 0, 0, 0);
        bodyTextView.setLayoutParams(params4);
        bodyTextView.setGravity(Gravity.CENTER);
        bodyTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, bodyHeight * 0.17f);
        String descriptionString = "tt_" + achievement.getDescription() + "_desc";
        setTextResource(bodyTextView, descriptionString);       
        bodyTextView.setTypeface(CaltavexResourceManager.getBoldFont());
        bodyTextView.setTextColor(TectonicApp.TextColor);
        bodyView.addView(bodyTextView);
        
        // Get total object height for enter and exit animation
        this.objectHeight = bannerHeight + bodyHeight;
	}
	
	/**
	 * Waits 500 ms before sliding the panel in.
	 */
	public void start() {
		
		postDelayed(new Runnable() {
			public void run() {
				showAchievement();
			}
		}, 500);
	}
	
	private void showAchievement(){
		
		// Raises the panel above its siblings so it draws over them while visible.
		bringToFront();
		
		// Slides y up by objectHeight over 700 ms, so the panel's bottom edge ends at the parent's
		// bottom.
		ObjectAnimator transAnimation = ObjectAnimator.ofFloat(this, "y", new float[] {parentHeight, parentHeight - objectHeight });
		transAnimation.setDuration(700);
		transAnimation.addListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
            	// Holds the panel on screen for 2500 ms, then reverses the 700 ms slide.
            	postDelayed(new Runnable() {
        			public void run() { 
        				final ObjectAnimator endAnimation = ObjectAnimator.ofFloat(AchievementView.this, "y", new float[] {parentHeight - objectHeight, parentHeight });
        				endAnimation.setDuration(700);
       		     	
        				endAnimation.addListener(new AnimationEndListener() {
       		               @Override
       		                public void onAnimationEnd(Animator animation) {
       			    				// Hands the exit animator, not the entry one, to the listener.
       			    				if (listener != null)
       			    					listener.onAnimationEnd(endAnimation);
       		                	}
       		               });
        				endAnimation.start();
        			}
            	}, 2500);
            }
        });
		
		transAnimation.start();
	}
	
	/**
	 * Looks the string up by name, falling back to the same name prefixed with an underscore; if
	 * neither exists, the text view keeps its current text.
	 */
	private void setTextResource(TextView textView, String resourceName){
		int resourceId = getContext().getResources().getIdentifier(resourceName, "string", getContext().getPackageName());
		if (resourceId <= 0)
			resourceId = getContext().getResources().getIdentifier("_" + resourceName, "string", getContext().getPackageName());
		
		if(resourceId > 0)
			textView.setText(resourceId);
	}
}
