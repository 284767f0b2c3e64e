/*
 * Shows a full-screen registration dialog inflated from dialog_register, with a username field and
 * a newsletter checkbox. Register records a tracking action, plays the click sound and passes the
 * typed name and the checkbox state to App.RegisterUser. Cancel plays the sound and cancels the
 * dialog. The window gets a transparent background and a 50% dim over whatever lies behind it.
 */
package com.caltavex.android.tectonic.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.caltavex.android.apps.App;
import com.caltavex.android.tectonic.R;

public class RegisterDialog extends DialogFragment{

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
			     
		// The full-screen Holo theme makes the dialog fill the screen, with no action bar.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);
		
		final LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated without a parent, because the builder places the view inside the dialog.
        final View view = inflater.inflate(R.layout.dialog_register, null);

		final CheckBox checkbox = (CheckBox) view.findViewById(R.id.newsletter);
		
		// Add action buttons
		builder.setView(view)
		.setPositiveButton(R.string.Register, new DialogInterface.OnClickListener() {  
			
	        @Override
			public void onClick(final DialogInterface dialog, int id) {
	        	boolean subscribe = checkbox.isChecked();
	        	// The tracked action is the same whether or not the box is ticked; the tick itself
	        	// goes to RegisterUser below.
	        	App.trackAction("register", "newsletter");
				playButtonSound();
	    		// The name and the checkbox are read at the moment of the click, not when the
	    		// dialog was built.
	    		App.RegisterUser(((EditText)view.findViewById(R.id.username)).getText().toString(), checkbox.isChecked());

	        }  

	    })
	    .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {
	        	playButtonSound();
				RegisterDialog.this.getDialog().cancel();
	        	 
	        }
	    });


		final AlertDialog dialog = builder.create();

		// The buttons may not exist before the dialog is shown, so each is checked for null before
		// its click sound is turned off.
		final Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		if(negative != null){
			negative.setSoundEffectsEnabled(false);
		}

		final Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		if(positive != null){
			positive.setSoundEffectsEnabled(false);
		}

		Window window = dialog.getWindow();

		
		// A colour of 0 is fully transparent, so only the inflated layout is visible and the
		// window frame is not.
		window.setBackgroundDrawable(new ColorDrawable(0));
		

		WindowManager.LayoutParams lp = window.getAttributes();

	    // dim more or less
	    lp.dimAmount = 0.5f;

	    // enable dim
	    lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
	    // The changed attributes must be written back to the window to take effect.
	    window.setAttributes(lp);

	    return dialog;
		
	}
	

	private void playButtonSound() {
		App.playSound(R.raw.button);
	}
}
