package com.caltavex.android.apps.model.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.caltavex.android.apps.view.dialog.BaseDialog;

/**
 * A dialog with one input field, a confirm button and a cancel button.
 */
public class SimpleDialogInputField extends BaseDialog {
	protected Button btn1, btn2;
	protected EditText editText;

	public SimpleDialogInputField(int inputType, String titleName, String textName, String confirmName, String cancelName, String hint) {
		super(string(titleName), string(textName));
		editText = new EditText(getContext());
		editText.setInputType(inputType);
		editText.setHint(hint);
		panel.addView(editText);
		btn1 = addButton(confirmName, null);
		btn2 = addButton(cancelName, null);
	}

	protected boolean inputFieldIsEmpty(EditText field) {
		return field.getText().toString().trim().length() == 0;
	}

	protected void closeKeyBoard(View view) {
	}

	protected void AnimateAndClose(float duration) {
		close();
	}

	protected void AnimateDialog(float from, float to, float duration) {
	}
}
