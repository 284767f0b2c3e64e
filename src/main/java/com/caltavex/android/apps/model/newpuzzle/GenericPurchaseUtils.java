/*
 * Store helpers used around a purchase. canPurchaseItem checks the stock count, the item's credit
 * price from App and the player's credits together. PlayParticleAnimation adds twelve coin views
 * to a layout and sends them outward in a circle while they fade. Sizes and distances come from
 * the layout's width and height, so the layout must already be measured for the coins to move.
 */
package com.caltavex.android.apps.model.newpuzzle;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.RelativeLayout;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.listener.AnimationEndListener;
import com.caltavex.android.apps.model.StockSet;

import java.util.Random;

/**
 * Checks and effects of buying a puzzle in the store.
 */
public class GenericPurchaseUtils {
	private static final int PARTICLE_COUNT = 12;
	private static final long PARTICLE_MILLIS = 800;

	/** True when the stock holds a puzzle of the item type and the credits cover its price. */
	public static boolean canPurchaseItem(StockSet stock, int itemTypeId) {
		int price = App.getCreditPrice(itemTypeId);
		// A negative price from App.getCreditPrice always fails the check. With stock 1, price 30
		// and credits 25, the result is false.
		return stock.getStockCountForItemType(itemTypeId) > 0 && price >= 0 && App.getUserData().getCredits() >= price;
	}

	/**
	 * Coins burst from the middle of the layout and fade out; each coin leaves the layout when
	 * its animation ends.
	 */
	public static void PlayParticleAnimation(final RelativeLayout layout) {
		Random random = new Random();
		// A coin's side is 4% of the layout width, at least 1 px: a 500 px layout gives 20 px, and
		// an unmeasured layout gives 1 px coins that travel 0.
		int size = Math.max(1, Math.round(layout.getWidth() * 0.04f));
		// The top-left corner that centres a coin in the layout.
		float startX = (layout.getWidth() - size) / 2f;
		float startY = (layout.getHeight() - size) / 2f;

		for (int i = 0; i < PARTICLE_COUNT; i++) {
			final View coin = new View(layout.getContext());
			GradientDrawable shape = new GradientDrawable();
			shape.setShape(GradientDrawable.OVAL);
			shape.setColor(Color.rgb(255, 196, 32));
			coin.setBackground(shape);
			coin.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
			layout.addView(coin);

			// Each coin gets its own slice of the circle, placed at random inside it. With 12
			// coins, coin 0 flies between 0 and 30 degrees and coin 1 between 30 and 60, so the
			// burst covers the whole circle.
			double angle = 2 * Math.PI * (i + random.nextFloat()) / PARTICLE_COUNT;
			// Travel is 20% to 40% of the layout width: 100 to 200 px on a 500 px layout.
			float distance = layout.getWidth() * (0.2f + 0.2f * random.nextFloat());
			AnimatorSet burst = new AnimatorSet();
			burst.playTogether(
					ObjectAnimator.ofFloat(coin, "x", startX, startX + (float) (Math.cos(angle) * distance)),
					ObjectAnimator.ofFloat(coin, "y", startY, startY + (float) (Math.sin(angle) * distance)),
					ObjectAnimator.ofFloat(coin, "alpha", 1f, 0f));
			burst.setDuration(PARTICLE_MILLIS);
			burst.addListener(new AnimationEndListener() {
				@Override
				public void onAnimationEnd(Animator animation) {
					// Removing each coin when its animation ends keeps spent coins from piling up
					// in the layout.
					layout.removeView(coin);
				}
			});
			burst.start();
		}
	}
}
