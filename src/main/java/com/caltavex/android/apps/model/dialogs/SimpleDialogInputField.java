/*
 * A BaseDialog that adds a text field to its panel and two buttons, with helpers for subclasses:
 * an empty check for a field, hiding the soft keyboard, and scale animations of the panel.
 * AnimateAndClose and AnimateDialog share scalePanel, which builds one animator on the panel's
 * scaleX and scaleY.
 */
package com.caltavex.android.apps.model.dialogs;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.caltavex.android.apps.listener.AnimationEndListener;
import com.caltavex.android.apps.view.dialog.BaseDialog;

/**
 * A dialog with one input field, a confirm button and a cancel button.
 */
public class SimpleDialogInputField extends BaseDialog {
	protected Button btn1, btn2;
	protected EditText editText;

	public SimpleDialogInputField(int inputType, String titleName, String textName, String confirmName, String cancelName, String hint) {
		// Title and text are passed by resource name and looked up through string before
		// BaseDialog gets them.
		super(string(titleName), string(textName));
		editText = new EditText(getContext());
		editText.setInputType(inputType);
		editText.setHint(hint);
		// The field is added to the panel before the buttons, so it sits above them.
		panel.addView(editText);
		// null is passed as the listener of each button; btn1 and btn2 stay reachable for
		// subclasses.
		btn1 = addButton(confirmName, null);
		btn2 = addButton(cancelName, null);
	}

	protected boolean inputFieldIsEmpty(EditText field) {
		// Whitespace-only text counts as empty: "  " gives true.
		return field.getText().toString().trim().length() == 0;
	}

	/** Hides the soft keyboard of the view's window. */
	protected void closeKeyBoard(View view) {
		InputMethodManager keyboard = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** Shrinks the panel away in the given seconds, then closes the dialog. */
	protected void AnimateAndClose(float duration) {
		// Shrinks from full size to 0, and close runs only when the shrink has ended, so the panel
		// is seen leaving first.
		ObjectAnimator shrink = scalePanel(1, 0, duration);
		shrink.addListener(new AnimationEndListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				close();
			}
		});
		shrink.start();
	}

	/** Scales the panel from one size to another (1 is its full size) in the given seconds. */
	protected void AnimateDialog(float from, float to, float duration) {
		scalePanel(from, to, duration).start();
	}

	private ObjectAnimator scalePanel(float from, float to, float duration) {
		// Both axes use the same values, so the panel keeps its shape; by default it scales about
		// the view's centre.
		ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(panel, PropertyValuesHolder.ofFloat("scaleX", from, to), PropertyValuesHolder.ofFloat("scaleY", from, to));
		// Converts seconds to rounded milliseconds: 0.25 gives 250 ms.
		animator.setDuration(Math.round(duration * 1000));
		return animator;
	}
}
