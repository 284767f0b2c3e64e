/*
 * Gives empty bodies to every Animator listener callback except onAnimationEnd, which subclasses
 * still have to write.
 */
package com.caltavex.android.apps.listener;

import android.animation.Animator;

/**
 * An animator listener for code that only cares about the end of an animation.
 */
public abstract class AnimationEndListener implements Animator.AnimatorListener {
	@Override
	public void onAnimationStart(Animator animation) {
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}
}
