/*
 * Builds and shows modal alert dialogs on the given activity, with either two buttons or one.
 * Because each dialog is made non-cancelable, pressing back or touching outside does not close it,
 * so only a button does. The dialog is returned already shown, which lets the caller dismiss it
 * later.
 */
package com.velrinix.airotp.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class AirOTPDialogs {

	public static AlertDialog showDialogDouble( Activity activity,
												CharSequence title,
												CharSequence message,
												CharSequence leftMessage,
												CharSequence rightMessage,
												DialogInterface.OnClickListener onLeft,
												DialogInterface.OnClickListener onRight) {	
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle(title);
		dialog.setMessage(message);
		// leftMessage goes on the positive button and rightMessage on the negative one; where they
		// appear on screen is up to the platform.
		dialog.setPositiveButton(leftMessage, onLeft);
		dialog.setNegativeButton(rightMessage, onRight);
		dialog.setCancelable(false);
		AlertDialog alert = dialog.show();
		return alert;
	}		
	
	public static AlertDialog showDialogSingle( Activity activity,
			CharSequence title,
			CharSequence message,
			CharSequence subMessage,
			DialogInterface.OnClickListener onRight) {	
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle(title);
		dialog.setMessage(message);
		// The single button is the positive button, whatever the parameter names say.
		dialog.setPositiveButton(subMessage, onRight);
		dialog.setCancelable(false);
		AlertDialog alert = dialog.show();
		return alert;
	}		
}
