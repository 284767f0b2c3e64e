/*
 * Tests the buy-credits screen against a ShopServer: the packs and rewards it lists, a store
 * purchase the store reports as unpaid or paid, voucher codes, and the credit count in the footer.
 * openScreen reaches the screen the way a player does and fills the screen and footer fields that
 * every helper and assertion uses. AppStoreBilling.setAnswerPaidForTest decides what the store
 * answers; it is static, so tearDown sets it back to false. Views are found by the text they show,
 * built from the same string resources with {X} and {P} replaced, so a change of wording in the
 * resources does not break the tests.
 */
package com.caltavex.android.tectonic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.view.dialog.ErrorDialog;
import com.caltavex.android.apps.view.dialog.OpenVoucherDialog;
import com.caltavex.android.tectonic.R;
import com.caltavex.android.tectonic.TestHost;
import com.caltavex.android.tectonic.view.AchievementView;
import com.caltavex.android.tectonic.view.CreditFooterView;
import com.caltavex.android.tectonic.view.tutorial.HomeTutorialView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import billing.AppStoreBilling;
import server.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class BuyCreditsActivityTest {
	private ShopServer server;
	private BuyCreditsActivity screen;
	private CreditFooterView footer;

	@Before
	public void setUp() {
		server = TestHost.startServer();
	}

	@After
	public void tearDown() {
		// The sandbox keeps App's listeners but never destroys the screen, which would remove it.
		App.removeAppListener(screen);
		// The store's answer is static, so it goes back to unpaid for the next test.
		AppStoreBilling.setAnswerPaidForTest(false);
		server.stop();
	}

	@Test
	public void theScreenListsTheServersPacksAndRewardsWithTheCreditsInTheFooter() {
		openScreen();
		ArrayList<String> texts = texts(screen.mainView);
		// Each expected line is built from the pack and reward templates; the prices and credits
		// are the server's.
		String[] packs = { pack(100, "0.99"), pack(250, "1.99"), pack(600, "3.99"), pack(1500, "7.99"),
				reward(R.string.credit_reward_register, 25), reward(R.string.credit_reward_share, 10), reward(R.string.credit_reward_rate, 15) };
		for (String text : packs)
			assertTrue(text + " in " + texts, texts.contains(text));
		// Before any purchase the footer shows the server's starting credits.
		assertEquals(ShopServer.STARTING_CREDITS, footer.getDisplayedCredits());
	}

	@Test
	public void aPackTheStoreWasNotPaidForAddsNoCredits() {
		openScreen();
		// The 250-credit pack, with the store's default unpaid answer.
		view(screen.mainView, pack(250, "1.99")).performClick();
		TestHost.idleUntil(() -> !TestHost.findAll(screen.mainView, ErrorDialog.class).isEmpty(), 5000);
		assertTrue(texts(screen.mainView).contains(screen.getString(R.string.purchase_not_completed)));
		// Half a second more, so a late credit update would show up in the checks that follow.
		TestHost.idle(500);
		assertEquals(ShopServer.STARTING_CREDITS, App.getUserData().getCredits());
		assertEquals(ShopServer.STARTING_CREDITS, footer.getDisplayedCredits());
		// The server's balance is also unchanged.
		assertEquals(Integer.valueOf(ShopServer.STARTING_CREDITS), server.getCredits(TestHost.deviceKey()));
		assertFalse(App.getUserData().getAchievementData().hasPurchasedCredits());
	}

	@Test
	public void aPackTheStoreWasPaidForIsCreditedByTheServerAndCountsForTheAchievement() {
		openScreen();
		AppStoreBilling.setAnswerPaidForTest(true);
		view(screen.mainView, pack(250, "1.99")).performClick();
		// 100 starting credits + 250 from the pack = 350.
		TestHost.idleUntil(() -> App.getUserData().getCredits() == 350, 5000);
		assertTrue(App.getUserData().getAchievementData().hasPurchasedCredits());
		// The first purchase shows one AchievementView.
		assertEquals(1, TestHost.findAll(screen.mainView, AchievementView.class).size());
		assertEquals(Integer.valueOf(350), server.getCredits(TestHost.deviceKey()));
		// The footer reaches 350 later than the stored credits, so it is awaited on its own.
		TestHost.idleUntil(() -> footer.getDisplayedCredits() == 350, 5000);
	}

	@Test
	public void aVoucherCodeGetsItsDashesAndAddsItsCreditsOnceWhileOthersShowTheError() {
		openScreen();
		OpenVoucherDialog dialog = openVoucherDialog();
		View validate = view(dialog, screen.getString(R.string.validate_code));
		// Validating the empty field shows an ErrorDialog inside the voucher dialog.
		validate.performClick();
		assertEquals(1, TestHost.findAll(dialog, ErrorDialog.class).size());
		// OK removes the error again.
		view(dialog, screen.getString(R.string.dialog_ok)).performClick();
		assertTrue(TestHost.findAll(dialog, ErrorDialog.class).isEmpty());

		// The keyboard's letter keys reach the field.
		EditText field = TestHost.findAll(dialog, EditText.class).get(0);
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		// Compared in lower case, so the case the field stores doesn't matter.
		assertEquals("a", field.getText().toString().toLowerCase());
		field.setText("");
		type(field, "111122223333");
		// A dash is added after every four digits: twelve digits give "1111-2222-3333".
		assertEquals("1111-2222-3333", field.getText().toString());

		// Every value the footer shows on its way to the new total.
		final ArrayList<Integer> shown = new ArrayList<Integer>();
		// The footer's second TextView holds the number; the watcher records each value it passes
		// through.
		TestHost.findAll(footer, TextView.class).get(1).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				shown.add(Integer.parseInt(s.toString()));
			}
		});
		validate.performClick();
		// This voucher adds 50 credits: 100 + 50 = 150.
		TestHost.idleUntil(() -> App.getUserData().getCredits() == 150 && footer.getDisplayedCredits() == 150, 5000);
		TestHost.idle(500);
		// The dialog has been removed from the view tree.
		assertNull(dialog.getParent());
		assertEquals(150, (int) shown.get(shown.size() - 1));
		// The first recorded value lies strictly between 100 and 150, so the footer counts up
		// rather than jumping straight to the total.
		assertTrue(shown.toString(), shown.get(0) > 100 && shown.get(0) < 150);

		// The same code again, then a code the server doesn't know.
		for (String code : new String[] { "111122223333", "123456789012" }) {
			dialog = openVoucherDialog();
			type(TestHost.findAll(dialog, EditText.class).get(0), code);
			view(dialog, screen.getString(R.string.validate_code)).performClick();
			TestHost.idleUntil(() -> !TestHost.findAll(screen.mainView, ErrorDialog.class).isEmpty(), 5000);
			assertTrue(texts(screen.mainView).contains(screen.getString(R.string.buy_credits_action_failed)));
			// The error's OK button on the screen dismisses it before the next round.
			view(screen.mainView, screen.getString(R.string.dialog_ok)).performClick();
			assertEquals(150, App.getUserData().getCredits());
			assertEquals(Integer.valueOf(150), server.getCredits(TestHost.deviceKey()));
		}
		assertEquals(150, footer.getDisplayedCredits());
	}

	/** Starts the app, skips the home tutorial and taps the home screen's credits button. */
	private void openScreen() {
		final MainActivity home = TestHost.startApp();
		// The home tutorial appears after a delay, so the test waits for it before touching its
		// skip view.
		TestHost.idleUntil(() -> !TestHost.findAll(home.mainView, HomeTutorialView.class).isEmpty(), 5000);
		touch(TestHost.findAll(home.mainView, HomeTutorialView.class).get(0).getSkipView(), MotionEvent.ACTION_DOWN);
		View credits = home.findViewById(home.creditsBtnID);
		// A touch down then up on the credits button taps it.
		touch(credits, MotionEvent.ACTION_DOWN);
		touch(credits, MotionEvent.ACTION_UP);
		screen = TestHost.follow(5000);
		// The rate reward appears only once the server's lists are shown, so this waits until the
		// screen has loaded.
		TestHost.idleUntil(() -> texts(screen.mainView).contains(reward(R.string.credit_reward_rate, 15)), 5000);
		footer = TestHost.findAll(screen.mainView, CreditFooterView.class).get(0);
	}

	private OpenVoucherDialog openVoucherDialog() {
		view(screen.mainView, screen.getString(R.string.voucher_enter)).performClick();
		TestHost.idle(200);
		ArrayList<OpenVoucherDialog> dialogs = TestHost.findAll(screen.mainView, OpenVoucherDialog.class);
		// Earlier voucher dialogs may still be in the tree; the last one found is the newest.
		return dialogs.get(dialogs.size() - 1);
	}

	/** Types the keys one by one at the cursor, as the keyboard does. */
	private static void type(EditText field, String keys) {
		for (char key : keys.toCharArray())
			field.getText().insert(field.getSelectionEnd(), String.valueOf(key));
	}

	private static void touch(View view, int action) {
		// Down time, event time and coordinates are all 0, so the event lands at the view's
		// top-left corner.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	private String pack(int credits, String price) {
		return screen.getString(R.string.credit_pack).replace("{X}", "" + credits).replace("{P}", price);
	}

	private String reward(int stringId, int credits) {
		return screen.getString(stringId).replace("{X}", "" + credits);
	}

	private static ArrayList<String> texts(View root) {
		ArrayList<String> texts = new ArrayList<String>();
		for (TextView view : TestHost.findAll(root, TextView.class))
			texts.add(view.getText().toString());
		return texts;
	}

	/** The newest view under the root that shows the text. */
	private static View view(View root, String text) {
		// The last match wins; with no match it returns null, and a click on the result throws
		// NullPointerException.
		View found = null;
		for (TextView view : TestHost.findAll(root, TextView.class))
			if (view.getText().toString().equals(text))
				found = view;
		return found;
	}
}
