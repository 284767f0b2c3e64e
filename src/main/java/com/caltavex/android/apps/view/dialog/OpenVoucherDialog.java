/*
 * Shows an input dialog for a voucher code with two buttons. The first redeems a non-empty code,
 * plays a sound and closes, while an empty field adds an error view instead; the second just
 * closes. A text watcher inserts dashes as the code is typed, and the dialog starts its entry
 * animation at the end of construction.
 */
package com.caltavex.android.apps.view.dialog;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.model.dialogs.SimpleDialogInputField;

public class OpenVoucherDialog extends SimpleDialogInputField{

	public OpenVoucherDialog() {
		super(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS, "voucher_code", "by_supplying_a_voucher_you_will_receive_extra_credits_to_play.", "validate_code", "dialog_nothanks", "");

		//Open voucher
		btn1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!inputFieldIsEmpty(editText)){
					App.RedeemVoucher(editText.getText().toString());
					App.playSound(App.context().getResources().getIdentifier("button", "raw", App.context().getPackageName()));
					closeKeyBoard(v);
					AnimateAndClose(0.1F);			
				}else{
					ErrorDialog error = new ErrorDialog("voucher_error", 2, "Error");
					addView(error);
				}
			}		
		});
		//cancel
		btn2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				closeKeyBoard(v);
				AnimateAndClose(0.1F);				
			}		
		});

		//Formatting of voucherfield
		editText.addTextChangedListener(new TextWatcher(){
			// Holds the field's text captured just before each change, so onTextChanged can tell
			// whether a dash was just deleted.
			String original;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String newString = s.toString().trim();
				//Skip if either text is empty or a "-" was just removed; otherwise append "-" after 4 and 9 characters
				if(newString.length() != 0 && original.length() != 0)
					if(!(original.endsWith("-") && !newString.endsWith("-"))){

						// Typing "ABCD" gives length 4, so the text becomes "ABCD-"; typing on to
						// "ABCD-EFGH" (length 9) gives "ABCD-EFGH-". Skipping when a dash was just
						// removed lets backspace delete it without it being added again.
						if(newString.length() == 4 || newString.length() == 9){
							if(!newString.endsWith("-")){
								newString += "-";
								// This setText runs the watcher again, but the new length is 5 or
								// 10, so nothing more is added.
								editText.setText(newString);
								// Moves the cursor after the added dash, since setText places it
								// at the start.
								editText.setSelection(newString.length());
							}
						}
					}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				original = editText.getText().toString();
			}
			@Override
			public void afterTextChanged(Editable s) {}		
		});

		AnimateDialog(0.0F, 1.0F, 0.1F);
	}
}
