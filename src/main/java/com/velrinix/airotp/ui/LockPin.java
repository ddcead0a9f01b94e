/*
 * A PIN lock screen that either checks an entered PIN against a stored one or, when no PIN has
 * been set up, asks for a new PIN twice and stores it. onCreate reads a preference flag that picks
 * the mode, and each onResume clears the entry and shows the matching prompt. Digit and delete
 * keys build entered_password. When it reaches AIROTP_DEFAULT_INPUT_PIN_SIZE characters, the
 * keypad locks and the entry is verified or collected. Success sets the application's PIN-check
 * flag, starts AirOTPStart and finishes. Failure shakes the input boxes and clears the entry after
 * a short background delay. On rooted devices, onStart shows a dialog whose OK button closes the
 * activity.
 */
package com.velrinix.airotp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velrinix.airotp.AirOTPApplication;
import com.velrinix.airotp.AirOTPStart;
import com.velrinix.airotp.R;
import com.velrinix.airotp.common.AirOTPConfigs;
import com.velrinix.airotp.common.AirOTPPreference;
import com.velrinix.airotp.utils.AirOTPDeviceInfo;
import com.velrinix.airotp.utils.AirOTPDialogs;
import com.velrinix.airotp.utils.Crypto.BouncyCastleSeed;

public class LockPin extends Activity{
	private final String 		CLASS_NAME = "AirOTPLockPin"; 
	/*
	 * 	Variable for Context
	 */
	private Context 			lockCtx;
	/**
	 * Dialogs are built on this Activity reference, while lockCtx holds the application context
	 * used for toasts, preferences and loading the animation.
	 */
	private Activity 			lockAct;
	/*
	 * 	Variable for Dialog Box
	 */
	private AlertDialog 		dialog;
	/*
	 * 	Variable for View
	 */
	private	TextView			tv_info_title;
	private	TextView			tv_info;
	/**
	 * Slot i shows the state of the digit at position i; the slots are filled in
	 * setupViewComponents.
	 */
	private TextView[]			tv_input_box;
	private	ImageView[]			input_box;
	private	Animation			animshake;
	private	TextView 			delete_num;
	/*
	 * 	Variable
	 */
	private String[]			input_pin;
	/**
	 * Set to an empty string on every resume, so appending in numKeyTouch_action never starts from
	 * null while the screen is shown.
	 */
	private	String				entered_password;
	/**
	 * Both key listeners ignore taps while this is true; entered_password_initialize clears it.
	 */
	private boolean				keyPadLockedFlag = false;
	/**
	 * True means a PIN is already stored and entries are verified; false means entries create a
	 * new PIN.
	 */
	private boolean				setupPinCode = false;
	/**
	 * 0 while waiting for the first setup entry, 1 while waiting for the confirmation.
	 */
	private int					input_count = 0;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		Log.d("AirOTP", CLASS_NAME+ "[onCreate]");
		// Registering here lets the Back handler in onKeyDown finish this activity together with
		// the others in the shared list.
		AirOTPApplication.activities.add(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.airotp_lock);
		
		/*
		 * 	Variable Setup
		 */
		lockCtx = getApplicationContext();
		lockAct = this;
		
		/*
		 * 	View Setup
		 */
		setupViewComponents();
		// Must run in onCreate, because setInfoMessage in onResume reads setupPinCode and onCreate
		// always precedes onResume.
		setupPinInfo();
	}
	
	@Override
	protected void onStart(){
		Log.i("AirOTP", CLASS_NAME+"[onStart]");
		super.onStart();
		
		// The root check repeats on every onStart, so returning to the screen can show the warning
		// again.
		if(AirOTPDeviceInfo.isRooted()){
			Log.i("AirOTP", CLASS_NAME+"[onStart] Device is rooted");
			dialog = AirOTPDialogs.showDialogSingle(
					lockAct, 
					getString(R.string.alert_warning),
					getString(R.string.airotp_rooted_detecting_true),
					getString(R.string.alert_dialog_ok),
					exitOkClickListener);
			if(!dialog.isShowing()){
				Log.i("AirOTP", CLASS_NAME+"[onStart] Dialog Is not Showing");
				dialog.show();
			}
			else{
				Log.i("AirOTP", CLASS_NAME+"[onStart] Dialog IS Showing");
			}
		}
	}
	
	@Override
	protected void onResume(){
		Log.i("AirOTP", CLASS_NAME+"[onResume]");
		super.onResume();

		// Each resume discards any partial entry; in setup mode setInfoMessage also resets
		// input_count, so an unfinished confirmation starts over.
		setResume();
		
	}

	@Override
	protected void onPause(){
		Log.i("AirOTP", CLASS_NAME+"[onPause]");
		super.onPause();
	}

	@Override
	protected void onStop(){
		Log.i("AirOTP", CLASS_NAME+"[onStop]");
		super.onStop();
	}

	@Override
	protected void onRestart(){
		Log.i("AirOTP", CLASS_NAME+"[onRestart]");
		super.onRestart();
	}
	
	@Override
	protected void onDestroy(){
		Log.i("AirOTP", CLASS_NAME+"[onDestroy]");
		super.onDestroy();
	}
	
	private void setupViewComponents(){

		ImageView input1 = (ImageView)findViewById(R.id.airotp_password_input1);
		ImageView input2 = (ImageView)findViewById(R.id.airotp_password_input2);
		ImageView input3 = (ImageView)findViewById(R.id.airotp_password_input3);
		ImageView input4 = (ImageView)findViewById(R.id.airotp_password_input4);
		TextView num_key0 = (TextView)findViewById(R.id.airotp_password_number_key0);		// Num 0
		TextView num_key1 = (TextView)findViewById(R.id.airotp_password_number_key1);		// Num 1
		TextView num_key2 = (TextView)findViewById(R.id.airotp_password_number_key2);		// Num 2
		TextView num_key3 = (TextView)findViewById(R.id.airotp_password_number_key3);		// Num 3
		TextView num_key4 = (TextView)findViewById(R.id.airotp_password_number_key4);		// Num 4
		TextView num_key5 = (TextView)findViewById(R.id.airotp_password_number_key5);		// Num 5
		TextView num_key6 = (TextView)findViewById(R.id.airotp_password_number_key6);		// Num 6
		TextView num_key7 = (TextView)findViewById(R.id.airotp_password_number_key7);		// Num 7
		TextView num_key8 = (TextView)findViewById(R.id.airotp_password_number_key8);		// Num 8
		TextView num_key9 = (TextView)findViewById(R.id.airotp_password_number_key9);		// Num 9
		delete_num = (TextView)findViewById(R.id.airotp_password_number_key_back);			// Delete
		tv_info_title = (TextView)findViewById(R.id.airotp_password_info_title);			// pin Info Title
		tv_info = (TextView)findViewById(R.id.airotp_password_info_msg);					// pin Info Message
		
		num_key0.setOnClickListener(numberKeyClickListener);
		num_key1.setOnClickListener(numberKeyClickListener);
		num_key2.setOnClickListener(numberKeyClickListener);
		num_key3.setOnClickListener(numberKeyClickListener);
		num_key4.setOnClickListener(numberKeyClickListener);
		num_key5.setOnClickListener(numberKeyClickListener);
		num_key6.setOnClickListener(numberKeyClickListener);
		num_key7.setOnClickListener(numberKeyClickListener);
		num_key8.setOnClickListener(numberKeyClickListener);
		num_key9.setOnClickListener(numberKeyClickListener);
		delete_num.setOnClickListener(deleteNumClickListener);
		
		// Both box arrays are sized by the config constant but receive exactly four views by
		// explicit index.
		input_box = new ImageView[AirOTPConfigs.AIROTP_DEFAULT_INPUT_PIN_SIZE];
		input_box[0] = input1;
		input_box[1] = input2;
		input_box[2] = input3;
		input_box[3] = input4;
		
		set_anim_shake();
		
		TextView in_input1 = (TextView)findViewById(R.id.airotp_password_tv_input1);
		TextView in_input2 = (TextView)findViewById(R.id.airotp_password_tv_input2);
		TextView in_input3 = (TextView)findViewById(R.id.airotp_password_tv_input3);
		TextView in_input4 = (TextView)findViewById(R.id.airotp_password_tv_input4);
		
		tv_input_box = new TextView[AirOTPConfigs.AIROTP_DEFAULT_INPUT_PIN_SIZE];
		tv_input_box[0] = in_input1;
		tv_input_box[1] = in_input2;
		tv_input_box[2] = in_input3;
		tv_input_box[3] = in_input4;
	
	}
	
	private void setupPinInfo(){
		// Read once per creation; after a successful setup the in-memory flag is updated directly
		// in numKeyTouch_action.
		setupPinCode = AirOTPPreference.getPreferenceValueBoolean(lockCtx, "airotp_init_setup_application_pin_setup_complete");
	}
	
	private void setResume(){
		entered_password_initialize();
		
		setInfoMessage();
	}
	
	private void lockPinCodeFinish(){
		// Static flag set before AirOTPStart is launched, presumably read there to know the PIN
		// was passed.
		AirOTPApplication.airotp_pin_check = true;
		input_pin = null;
		entered_password = null;
		startActivity(new Intent(this, AirOTPStart.class));
		finish();
	}
	
	private void set_anim_shake(){
		animshake = AnimationUtils.loadAnimation(lockCtx, R.anim.shake);
	}
	
	private void start_shake_animation(){
		findViewById(R.id.airotp_password_input_shake).startAnimation(animshake);
	}
	
	/**
	 * Resets only the box images and the entry; the tv_input_box texts are left unchanged here.
	 */
	private void entered_password_initialize(){
		entered_password = "";
		for(int i=0; i<AirOTPConfigs.AIROTP_DEFAULT_INPUT_PIN_SIZE; i++){
			input_box[i].setImageResource(R.drawable.airotp_password_input_bg);
		}
		// Re-enables the keypad. This runs on resume, after the first setup entry, and from
		// LockKeyPadOperation after a failed attempt.
		keyPadLockedFlag = false;
	}
	
	private void setInfoMessage(){
		/*
		 * 	Show Info Message
		 */
		if(setupPinCode){
			Log.d("AirOTP", CLASS_NAME+"[setInfoMessage] PinCode Input");
			tv_info_title.setText(getString(R.string.airotp_password_info_msg_title_input_pincode));
			tv_info.setText(getString(R.string.airotp_password_info_msg));
			Toast.makeText(lockCtx, getString(R.string.airotp_password_info_msg), Toast.LENGTH_SHORT).show();
		}
		else{
			Log.d("AirOTP", CLASS_NAME+"[setInfoMessage] Setup PinCode");
			// A fresh two-slot array on each setup-mode resume drops any earlier first entry.
			input_pin = new String[2];							// initialize input_pin
			input_count = 0;
			tv_info_title.setText(getString(R.string.airotp_password_info_msg_title_setup_pincode));
			tv_info.setText(getString(R.string.airotp_password_info_msg_new));
			Toast.makeText(lockCtx, getString(R.string.airotp_password_info_msg_new), Toast.LENGTH_SHORT).show();
		}
	}
	
	private boolean entered_password_verify(){
		
		// The stored value is the AES/Base64 string written in numKeyTouch_action; it is decrypted
		// and compared as plain text.
		String getPrefPincode = AirOTPPreference.getPreferenceValueString(lockCtx, "airotp_init_setup_application_pin_code");
		
		// A null or empty stored value makes verification fail, so every entry is rejected with
		// the shake.
		if(getPrefPincode != null){
			if(!getPrefPincode.isEmpty()){
				String getDecryptValue = BouncyCastleSeed.decryptValueAESBASE64(getPrefPincode);
				return entered_password.equals(getDecryptValue);
			}
			else{
				Log.d("AirOTP", CLASS_NAME+"[entered_password_verify] getPrefPincode empty");
				return false;
			}
		}
		else{
			Log.d("AirOTP", CLASS_NAME+"[entered_password_verify] getPrefPincode null");
			return false;
		}
	}
	
	private void numKeyTouch_action(View v){
		Log.d("AirOTP", CLASS_NAME+"[numKeyTouch_action]");
		
		TextView text = (TextView)v;
		// The digit comes from the key's label text, not from its view id, so the layout text
		// decides the PIN characters.
		entered_password = entered_password + text.getText();
		
		/*
		 * 	over entered passwrd size
		 */
		if(AirOTPConfigs.AIROTP_DEFAULT_INPUT_PIN_SIZE < entered_password.length()){
			Log.d("AirOTP", CLASS_NAME+"[numKeyTouch_action] Entered Password Over Input");
			entered_password = "";
		}
		else{
			/*
			 * 	entered_password size is at most 4
			 */
			for(int i=0; i<entered_password.length(); i++){
				input_box[i].setImageResource(R.drawable.airotp_password_input_on_bg);			// input enabled to user
			}
			if(entered_password.length() == AirOTPConfigs.AIROTP_DEFAULT_INPUT_PIN_SIZE){
				/*
				 * 	Disable keypad
				 */
				keyPadLockedFlag = true;
				if(setupPinCode){
					/*
					 * 	input_pin
					 */
					if(entered_password_verify()){
						/*
						 * 	pin_code is checked
						 */
						lockPinCodeFinish();
					}
					else{
						/*
						 * 	pin_code is not checked
						 */
						Toast.makeText(lockCtx, getString(R.string.airotp_password_incorrect_pin), Toast.LENGTH_SHORT).show();
						// A wrong PIN shakes the boxes; about 600 ms later the entry is cleared
						// and the keypad unlocked.
						new LockKeyPadOperation().execute("");
					}
				}
				else{
					/*
					 * 	setup input_pin
					 */
					if(input_count == 0){
						input_pin[input_count] = entered_password;
						entered_password_initialize();
						Toast.makeText(lockCtx, getString(R.string.airotp_password_info_msg_renew), Toast.LENGTH_SHORT).show();
						tv_info.setText(getString(R.string.airotp_password_info_msg_renew));
						input_count++;
					}
					else{
						input_pin[input_count] = entered_password;
						// For example, "1234" followed by "1234" is stored, while "1234" followed
						// by "1243" restarts setup.
						if(input_pin[0].equals(input_pin[1])){
							/*
							 * 	input_pin is same
							 */
							String encryptValueAESBase64 = BouncyCastleSeed.encryptValueAESBASE64(input_pin[0]);
							AirOTPPreference.setPreferenceValue(
									lockCtx, 
									"airotp_init_setup_application_pin_code", 
									encryptValueAESBase64);
							AirOTPPreference.setPreferenceValue(
									lockCtx, 
									"airotp_init_setup_application_pin_setup_complete",
									true);
							setupPinCode = true;
							lockPinCodeFinish();
						}
						else{
							/*
							 * 	input_pin is not same
							 */
							Toast.makeText(lockCtx, getString(R.string.airotp_password_incorrect_pin), Toast.LENGTH_SHORT).show();
							tv_info.setText(getString(R.string.airotp_password_info_msg_new));
							// After a mismatch, setup restarts from the first entry because
							// input_count is reset below.
							new LockKeyPadOperation().execute("");
						}
						// Reset after both the match and the mismatch branch, so the next full
						// entry counts as a first entry.
						input_count = 0;
					}
				}
			}
		}
	}
	
	private void backKeyTouch_action(View v){
		Log.i("AirOTP", CLASS_NAME+"[backKeyTouch_action]");
		
		// The current length is the position to remove; for example, "123" gives 3, clearing box
		// index 2 and leaving "12".
		int deletePosition = entered_password.length();
		
		if(deletePosition > 0){
			tv_input_box[deletePosition - 1].setText("");
			input_box[deletePosition - 1].setImageResource(R.drawable.airotp_password_input_bg);
			entered_password = entered_password.substring(0, entered_password.length()-1);
			// Repaints the remaining digits as filled and blanks their text boxes.
			for(int i=0; i<entered_password.length(); i++){
				tv_input_box[i].setText("");
				input_box[i].setImageResource(R.drawable.airotp_password_input_on_bg);
			}
		}
		else{
			Log.d("AirOTP", CLASS_NAME+" backKeyTouch_action Entered Password Size Zero");
		}
	}
	
	/*
	 * 	Number Key Click Listener
	 */
	private View.OnClickListener numberKeyClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			// Taps during a lock are only logged, so digits cannot pile up during verification or
			// the shake delay.
			if(keyPadLockedFlag){
				Log.d("AirOTP", CLASS_NAME+"numberKeyClickListener KeyPad Lock");
			}
			else{
				numKeyTouch_action(v);
			}
		}
	};
	
	/*
	 * 	Delete Number Click Listener
	 */
	private View.OnClickListener deleteNumClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			if(keyPadLockedFlag){
				Log.d("AirOTP", CLASS_NAME+"deleteNumClickListener KeyPad Lock");
			}
			else{
				backKeyTouch_action(v);
			}
		}
	};
	
	
	/*
	 * 	Dialog OnClick Listener: closes the activity
	 * 	after the rooted device warning.
	 */
	private DialogInterface.OnClickListener exitOkClickListener = new DialogInterface.OnClickListener(){
		@Override
		public void onClick(DialogInterface dialog, int which){
			// Finishes only this activity after dismissing the warning.
			dialog.dismiss();
			finish();
		}
	};
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		switch(keyCode){
		// Back is consumed by returning true and finishes every activity in the shared list, this
		// one included; other keys fall through to the default handling.
		case KeyEvent.KEYCODE_BACK:
			Log.d("AirOTP", CLASS_NAME+"-Activity KillAll");
			for(Activity acts : AirOTPApplication.activities){
				System.out.println("acts : "+acts.getLocalClassName());
				acts.finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * onPreExecute starts the shake on the UI thread, doInBackground waits off the UI thread, and
	 * onPostExecute clears the entry and unlocks the keypad on the UI thread.
	 */
	private class LockKeyPadOperation extends AsyncTask<String, Void, String>{
		@Override
		protected void onPreExecute(){
			start_shake_animation();
		}
		
		@Override
		protected String doInBackground(String... params){
			try {
				// Waiting here rather than on the UI thread lets the shake animation play while
				// input stays blocked by the lock flag.
				Thread.sleep(600);	// sleep time
			} catch (InterruptedException e) {
				// An interruption only shortens the wait; a result is still returned, so
				// onPostExecute still resets the keypad.
				e.printStackTrace();
			}
			
			return "";
		}
		
		@Override
		protected void onPostExecute(String result){
			entered_password_initialize();
		}
		
		@Override
		protected void onProgressUpdate(Void... values){
			
		}
	}
	
}
