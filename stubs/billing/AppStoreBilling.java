/*
 * Stand-in for the app store's billing (buying credit packs), which can't be had here. It takes no
 * money and always answers "not paid". Only a test's own call to setAnswerPaidForTest may make it
 * answer paid; nothing in the app calls that.
 */
package billing;

import android.os.Handler;
import android.os.Looper;

public class AppStoreBilling {
	/** Gets the store's answer to a purchase, on the main thread. */
	public interface PurchaseListener {
		void PurchaseFinished(String productId, boolean paid);
	}

	private static boolean answerPaid = false;

	/** For tests only: makes the purchases asked for from now on answer paid or not paid. */
	public static void setAnswerPaidForTest(boolean paid) {
		answerPaid = paid;
	}

	/** Asks the store to sell the product; the answer comes later, as the store's would. */
	public void purchase(final String productId, final PurchaseListener listener) {
		final boolean paid = answerPaid;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.PurchaseFinished(productId, paid);
			}
		});
	}
}
