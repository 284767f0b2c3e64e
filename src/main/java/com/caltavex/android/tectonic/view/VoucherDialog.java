/*
 * Shows a voucher-code entry dialog that adds dashes to the code as it is typed and sends the code
 * to App.RedeemVoucher on validate. onCreateDialog builds the dialog, creates it early so the
 * buttons can be silenced, then gives its window a transparent background and a dim. Both buttons
 * play the app's button sound through playButtonSound.
 */
package com.caltavex.android.tectonic.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.caltavex.android.apps.App;
import com.caltavex.android.tectonic.R;

public class VoucherDialog extends DialogFragment {

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    android.app.AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);
    LayoutInflater inflater = getActivity().getLayoutInflater();
    
    View v = inflater.inflate(R.layout.dialog_voucher, null);
    
    final EditText editText = (EditText) v.findViewById(R.id.vouchercode);

    // Automatically inserts a dash after the 4th and 9th character while typing forward
    editText.addTextChangedListener(new TextWatcher() {

      // Text as it was before the current edit. beforeTextChanged sets it, and the TextWatcher
      // contract calls that ahead of onTextChanged, so it is set before it is read.
      String original;

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count)
      {
        String current = s.toString().trim();

        // An empty previous value skips the check, so pasting four characters into an empty field
        // adds no dash.
        if (current.length() != 0 && original.length() != 0)
        {
          // The inner test needs current to lack a trailing dash, so a dash is added only when the
          // previous text lacked one. Typing "ABC" to "ABCD" gives "ABCD-", but backspacing
          // "ABCD-" to "ABCD" leaves the dash removed.
          if (!original.endsWith("-") || current.endsWith("-"))
          {
            if (current.length() == 4 || current.length() == 9)
            {
              if (!current.endsWith("-"))
              {
                String changed = current + "-"; 
                // setText runs this watcher again; the new text ends in a dash, so it is left
                // alone, and the cursor moves to the end.
                editText.setText(changed);
                editText.setSelection(changed.length());
              }
            }
          }
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after)
      {
        original = editText.getText().toString();
      }

      @Override
      public void afterTextChanged(Editable s) {}
    }); 
    
    builder.setView(v)
           .setPositiveButton(R.string.validate_code, new DialogInterface.OnClickListener()
           {
            public void onClick(DialogInterface dialog, int id) {
             VoucherDialog.this.playButtonSound();
             App.RedeemVoucher(editText.getText().toString());
             
            }
          })
          .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener()
           {
             public void onClick(DialogInterface dialog, int id)
             {
               VoucherDialog.this.playButtonSound();
               VoucherDialog.this.getDialog().cancel();
             }        
          });
    
    AlertDialog dialog = builder.create(); 
    // The buttons exist only once the dialog is created.
    dialog.create();
    
    // System click sounds are turned off because both handlers already play the app's own button
    // sound.
    Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
    if (negative != null) 
      negative.setSoundEffectsEnabled(false);
    
    Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
    if (positive != null) 
      positive.setSoundEffectsEnabled(false);

    // The transparent background and the 50% dim let the activity show through behind the dialog.
    Window window = dialog.getWindow();
    window.setBackgroundDrawable(new ColorDrawable(0));
    WindowManager.LayoutParams windowParams = window.getAttributes();
    windowParams.dimAmount = 0.50f;
    windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
    window.setAttributes(windowParams);

    return dialog;
    
  }
  
  private void playButtonSound()
  {
    App.playSound(R.raw.button);
  }
}
