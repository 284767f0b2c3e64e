/*
 * Tectonic base for the drawer screens: it supplies the TectonicSideBar and shows achievement
 * pop-ups. On every resume it checks the achievements after the screen's posted setup and marks
 * each newly complete one as shown. It then saves the user data and plays the AchievementViews one
 * after another on mainView. Each view removes itself and starts the next when its animation ends.
 */
package com.caltavex.android.tectonic.activity;

import android.animation.Animator;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.listener.AnimationEndListener;
import com.caltavex.android.apps.model.Achievement;
import com.caltavex.android.apps.model.AchievementData;
import com.caltavex.android.apps.view.BaseSideBar;
import com.caltavex.android.tectonic.general.TectonicSettings;
import com.caltavex.android.tectonic.util.TectonicAchievementsUtil;
import com.caltavex.android.tectonic.view.AchievementView;
import com.caltavex.android.tectonic.view.TectonicSideBar;

import java.util.ArrayList;

/**
 * The Tectonic screens' base: their side bar and achievement pop-ups.
 */
public class DrawerActivity extends com.caltavex.android.apps.activity.DrawerActivity {
	@Override
	protected BaseSideBar createSideBar() {
		return new TectonicSideBar(this);
	}

	/** Each achievement that became complete shows once, on the screen that comes to the front. */
	@Override
	protected void onResume() {
		super.onResume();
		// mainView is null when a subclass's onCreate stopped before setting it, e.g. after
		// checkState returned false.
		if (mainView != null) {
			// Posted to the same view as the subclass's setup, so it runs after that setup has
			// filled mainView.
			mainView.post(new Runnable() {
				public void run() {
					checkAchievements();
				}
			});
		}
	}

	/** Each tutorial shows again the next time its screen opens. */
	@Override
	public void resetTutorials() {
		TectonicSettings.showMainTutorial = true;
		TectonicSettings.showNewPuzzleTutorial = true;
		TectonicSettings.showPlayerTutorial = true;
		TectonicSettings.showCreditsTutorial = true;
		TectonicSettings.showMyPuzzleTutorial = true;
		// Saved, so the reset also holds after a restart.
		TectonicSettings.saveSettings();
	}

	/**
	 * Shows an AchievementView, one after the other, for each achievement that is complete and
	 * was not shown before.
	 */
	public void checkAchievements() {
		if (App.getAchievements() == null || !App.hasUserData())
			return;
		TectonicAchievementsUtil util = new TectonicAchievementsUtil();
		AchievementData data = App.getUserData().getAchievementData();
		ArrayList<Achievement> completed = new ArrayList<Achievement>();
		for (Achievement achievement : App.getAchievements()) {
			// The progress reads as two numbers split at "/", and it is complete when both parts
			// are equal: "3/3" counts, "2/3" does not.
			String[] progress = util.getAchievementProgress(achievement.getId(), false).split("/");
			// setAchievementShown is reached only for complete achievements, and only those for
			// which it returns true are queued.
			if (progress[0].equals(progress[1]) && data.setAchievementShown(achievement.getId()))
				completed.add(achievement);
		}
		// Saves only when at least one achievement was queued, so the marks set by
		// setAchievementShown are written.
		if (!completed.isEmpty())
			App.saveUserData();
		showAchievements(completed);
	}

	private void showAchievements(final ArrayList<Achievement> achievements) {
		if (achievements.isEmpty())
			return;
		// The list is consumed from the front, one view at a time, each sized to mainView.
		final AchievementView view = new AchievementView(this, achievements.remove(0), mainView.getWidth(), mainView.getHeight());
		view.setListener(new AnimationEndListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				mainView.removeView(view);
				showAchievements(achievements);
			}
		});
		mainView.addView(view);
		view.start();
	}
}
