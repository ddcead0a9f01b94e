/*
 * Shows a time-based one-time password as a row of animated digit wheels, with a seconds countdown
 * and a rotating ring. onCreate decrypts the provisioned secret and reads the code length.
 * onCreateView maps one wheel per digit and sets the wheels to the current code, and onStart
 * launches a TaskTimer whose background loop ticks once a second. Each tick redraws the
 * remaining-seconds text on the UI thread, and when the clock reaches second 0 the timer's handler
 * recomputes the code and scrolls each wheel to its new digit. onStop cancels the task; if
 * provisioning is incomplete, a dialog sends the user to the provisioning page instead.
 */
package com.velrinix.airotp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrinix.airotp.AirOTPApplication;
import com.velrinix.airotp.R;
import com.velrinix.airotp.common.AirOTPConfigs;
import com.velrinix.airotp.common.AirOTPPreference;
import com.velrinix.airotp.custom.CustomFragment;
import com.velrinix.airotp.module.otp.NumericWheelAdapter;
import com.velrinix.airotp.module.otp.OnWheelChangedListener;
import com.velrinix.airotp.module.otp.OnWheelScrollListener;
import com.velrinix.airotp.module.otp.TimeBasedOTP;
import com.velrinix.airotp.module.otp.WheelView;
import com.velrinix.airotp.utils.AirOTPDeviceInfo;
import com.velrinix.airotp.utils.AirOTPDialogs;
import com.velrinix.airotp.utils.AirOTPInstallation;
import com.velrinix.airotp.utils.Crypto.CryptoUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class OneTimePasswordPage extends CustomFragment {
	private final String CLASS_NAME = "OneTimePasswordPage";

	/**
	 * Static, so the action-bar and drawer views passed to newInstance are shared by every
	 * instance and are passed on unchanged to the provisioning page.
	 */
	private static ImageView actionBar_siteSetUp;
	private static TextView actionBar_title;
	private static TextView drawer_siteName;

	private View rootView;
	private Context otpCtx;
	private Activity otpAct;

	/**
	 * Set in onCreate only when provisioning is complete; length is the parsed digit count and
	 * sizes wheel_arr.
	 */
	private String secret_key;
	private String otp_length;
	private int length;

	private TextView tv_time;
	private TextView tv_siteNm;

	/**
	 * A new TaskTimer is built for each run because an AsyncTask can execute only once.
	 */
	private TaskTimer taskTimer;

	private ImageView time_rotate_view;
	private Animation time_rotate_anim;
	private Animation timer_alpha2;

	private AlertDialog dialog;

	/**
	 * Local codes that isRunTimerThread returns for each AsyncTask.Status, so the lifecycle
	 * methods compare plain ints.
	 */
	private static final int ASYNCTASK_STATUS_UNKNOWN = -1;
	private static final int ASYNCTASK_STATUS_RUNNING = 0;
	private static final int ASYNCTASK_STATUS_FINISHED = 1;
	private static final int ASYNCTASK_STATUS_PENDING = 2;

	

	public static OneTimePasswordPage newInstance(TextView tvTitle, ImageView siteSetUp, TextView siteName) {
		OneTimePasswordPage otpPage = new OneTimePasswordPage();

		actionBar_title = tvTitle;
		actionBar_siteSetUp = siteSetUp;
		drawer_siteName = siteName;

		return otpPage;
	}

	public OneTimePasswordPage() {
	}

	@Override
	public void onAttach(Activity activity) {
		Log.d("AirOTP", "OneTimePasswordPage[onAttach]");
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("AirOTP", "OneTimePasswordPage[onCreate]");
		super.onCreate(savedInstanceState);

		// The application context serves preference and resource lookups, while the activity hosts
		// the dialog.
		otpCtx = getActivity().getApplicationContext();
		otpAct = getActivity();

		// Without completed provisioning the fields below stay unset and length stays 0, so
		// setInitNumberKey's digit loop runs no iterations.
		if (isProvisionComplete() == false) {
			dialog = AirOTPDialogs.showDialogSingle(otpAct, getString(R.string.alert_warning), getString(R.string.otp_not_provision_msg), getString(R.string.alert_dialog_ok), moveOkClickListener);
			dialog.show();
		} else {
			
			// 기기 고유 ID로 만든 AES256 키로 저장된 OTP 키를 복호화
			String SecretKey = AirOTPPreference.getPreferenceValueString(otpCtx, "airotp_init_setup_defaultsite_provision_secretkey");
			// Hyphens are stripped from the installation id before it is used as the key text.
			String aesKey = AirOTPInstallation.id(otpCtx).replace("-", "");

			CryptoUtils crypto = new CryptoUtils(aesKey);
			secret_key = crypto.aes256DecryptString(SecretKey);

			otp_length = AirOTPPreference.getPreferenceValueString(otpCtx, "airotp_init_setup_defaultsite_provision_otplength");

			// Throws NumberFormatException if the stored length is not a decimal integer.
			length = Integer.parseInt(otp_length);
			// This first timer stays PENDING until onStart sees that status and replaces it
			// through startOTPTimerThread.
			taskTimer = new TaskTimer();
			// One view-id slot per digit, filled in setupViewComponents.
			wheel_arr = new int[length];
		}
	}
	
	/**
	 * Dismisses the warning and swaps in the provisioning page, which also blanks the stored
	 * secret key and server name.
	 */
	private DialogInterface.OnClickListener moveOkClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialogInterface, int which) {
			dialog.dismiss();
			startProvisionPage();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("AirOTP", "OneTimePasswordPage[onCreateView]");

		// Inflated without a parent, so the layout is not attached here; the fragment manager adds
		// the returned view.
		rootView = inflater.inflate(R.layout.airotp_otp, null);
		// Must run before setInitNumberKey, which reads the wheel ids this call puts in wheel_arr.
		setupViewComponents();
		setInitNumberKey();

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d("AirOTP", "OneTimePasswordPage[onActivityCreated]");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		Log.d("AirOTP", "OneTimePasswordPage[onStart]");
		super.onStart();

		if (isProvisionComplete()) {
			// A RUNNING task is left alone so no second loop starts; FINISHED covers a task
			// cancelled in onStop, and PENDING covers the one built in onCreate.
			if (isRunTimerThread() == ASYNCTASK_STATUS_FINISHED || isRunTimerThread() == ASYNCTASK_STATUS_PENDING) {
				Log.d("AirOTP", "OneTimePasswordPage[onStart] task Started");
				startOTPTimerThread();
			}
		}
	}

	@Override
	public void onResume() {
		Log.d("AirOTP", "OneTimePasswordPage[onResume]");
		super.onResume();
	}

	@Override
	public void onPause() {
		Log.d("AirOTP", "OneTimePasswordPage[onPause]");
		super.onPause();
	}

	@Override
	public void onStop() {
		Log.d("AirOTP", "OneTimePasswordPage[onStop]");
		super.onStop();

		if (isProvisionComplete()) {
			// cancel(true) interrupts the sleeping background thread, which ends the loop in
			// doInBackground.
			if (isRunTimerThread() == ASYNCTASK_STATUS_RUNNING) {
				taskTimer.cancel(true);
				Log.d("AirOTP", "OneTimePasswordPage[onStop] task Finished");
			}
		}
	}

	@Override
	public void onDestroyView() {
		Log.d("AirOTP", "OneTimePasswordPage[onDestroyView]");
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		Log.d("AirOTP", "OneTimePasswordPage[onDestroy]");
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		Log.d("AirOTP", "OneTimePasswordPage[onDetach]");
		super.onDetach();
	}

	private void setupViewComponents() {
		if (isProvisionComplete()) {
			String number = "" + TimeBasedOTP.getOTPString(secret_key, otp_length);
			
			// Eight-digit codes use all eight wheels; six-digit codes use wheels 2 to 7, so the
			// outer two keep their layout visibility.
			if (length == AirOTPConfigs.DEFAULT_OTP_KEY_LENGTH_8) {
				wheel_arr[0] = R.id.airotp_otppage_wheel_1;
				wheel_arr[1] = R.id.airotp_otppage_wheel_2;
				wheel_arr[2] = R.id.airotp_otppage_wheel_3;
				wheel_arr[3] = R.id.airotp_otppage_wheel_4;
				wheel_arr[4] = R.id.airotp_otppage_wheel_5;
				wheel_arr[5] = R.id.airotp_otppage_wheel_6;
				wheel_arr[6] = R.id.airotp_otppage_wheel_7;
				wheel_arr[7] = R.id.airotp_otppage_wheel_8;
			}
			else if (length == AirOTPConfigs.DEFAULT_OTP_KEY_LENGTH_6) {
				wheel_arr[0] = R.id.airotp_otppage_wheel_2;
				wheel_arr[1] = R.id.airotp_otppage_wheel_3;
				wheel_arr[2] = R.id.airotp_otppage_wheel_4;
				wheel_arr[3] = R.id.airotp_otppage_wheel_5;
				wheel_arr[4] = R.id.airotp_otppage_wheel_6;
				wheel_arr[5] = R.id.airotp_otppage_wheel_7;
			}
			
			// Each listed wheel is set up for digits 0 to 9 and made visible.
			for (int wheelId : wheel_arr) {
				initWheel(wheelId, number);
				setWheelVisible(wheelId);
			}
			
			

			tv_time = (TextView) rootView.findViewById(R.id.airotp_otppage_textview_time);
			tv_siteNm = (TextView) rootView.findViewById(R.id.airotp_otppage_sitetext_name);

			time_rotate_view = (ImageView) rootView.findViewById(R.id.airotp_otppage_rotate_circle);

			timer_alpha2 = AnimationUtils.loadAnimation(otpCtx, R.anim.alpha2);

			String siteName = AirOTPPreference.getPreferenceValueString(otpCtx, "airotp_init_setup_defaultsite_provision_servername");

			if (siteName.isEmpty()) {
				// 저장된 사이트 이름이 없으면 기본 이름 사용
				siteName = "Example Company";
			}
			tv_siteNm.setText("" + siteName);
		}
	}

	/**
	 * If the application flag shows no PIN was entered, the LockPin activity is launched;
	 * otherwise the flag is reset so the next call asks again.
	 */
	private void pincheck() {
		if (!AirOTPApplication.airotp_pin_check) {
			Log.d("AirOTP", "AirOTPMainActivity onStart Pin unchecked!");
			startPinCode();
		} else {
			Log.d("AirOTP", "AirOTPMainActivity onStart Pin checked!");
			AirOTPApplication.airotp_pin_check = false;
		}
	}
	
	private void startPinCode() {
		try {
			Intent mIntent = new Intent(otpCtx, LockPin.class);
			// Uses request code 0; if the activity cannot be found, the error is only printed.
			startActivityForResult(mIntent, 0);
		} catch (ActivityNotFoundException e) {
			System.out.println("ERROR : " + e.toString());
		}
	}

	/**
	 * OTP 남은 시간을 갱신하는 타이머 작업을 새로 시작
	 */
	private void startOTPTimerThread() {
		// Replaces the field, so isRunTimerThread and onStop then act on this new task.
		taskTimer = new TaskTimer();

		String number = "" + TimeBasedOTP.getOTPString(secret_key, otp_length);

		// The current second of the minute seeds the countdown and the ring's starting angle in
		// onPreExecute.
		int time = Calendar.getInstance().get(Calendar.SECOND);

		taskTimer.setTimerView(otpCtx, tv_time, time_rotate_view, time_rotate_anim, timer_alpha2);
		taskTimer.setTime(time);
		// onPreExecute runs at once on the calling UI thread, so the code and the ring appear
		// before the first background tick.
		taskTimer.execute("");
	}

	/**
	 * 현재 otp thread가 어떤 상태냐 판단해주는 함수
	 * 위에 define된 상태값들 참조
	 * 
	 * @return int
	 * 
	 */
	private int isRunTimerThread() {
		if(taskTimer.getStatus() == AsyncTask.Status.RUNNING) {
			Log.d("AirOTP", "OneTimePasswordPage[isRunTimerThread] RUNNING");
			return ASYNCTASK_STATUS_RUNNING;
		} else if(taskTimer.getStatus() == AsyncTask.Status.FINISHED) {
			Log.d("AirOTP", "OneTimePasswordPage[isRunTimerThread] FINISHED");
			return ASYNCTASK_STATUS_FINISHED;
		} else if(taskTimer.getStatus() == AsyncTask.Status.PENDING) {
			Log.d("AirOTP", "OneTimePasswordPage[isRunTimerThread] PENDING");
			return ASYNCTASK_STATUS_PENDING;
		} else {
			Log.d("AirOTP", "OneTimePasswordPage[isRunTimerThread] UNKNOWN");
			return ASYNCTASK_STATUS_UNKNOWN;
		}
	}

	/**
	 * Inner (non-static) class, so it uses the page's otpCtx, wheel_arr and setNumberKey.
	 * setTimerView and setTime must be called before execute, because onPreExecute uses the views
	 * and the time right away.
	 */
	public class TaskTimer extends AsyncTask<String, String, String> {
		private static final String CLASS_NAME = "TaskTimer";

		private Context ctx;

		private static final String RESULT_FAIL = "0";
		private static final String RESULT_SUCCESS = "1";

		private TextView tv_time = null;

		private static final int TEXT_COLOR_RED = 0xffff0000;
		private static final int TEXT_COLOR_WHITE = 0xffffffff;

		/**
		 * Seconds into the current minute, plus one inside the loop; setRemainTime subtracts it
		 * from DEFAULT_OTP_EXPIRETIME.
		 */
		private int time = -1;
		/**
		 * setTimerView raises this to 1, so the first startOTPTimerAnimation, called from
		 * onPreExecute, draws the partial arc. onPreExecute then raises it to 2, and every later
		 * restart draws full turns.
		 */
		private int count = 0;

		private ImageView time_rotate_view;
		private Animation time_rotate_anim;
		private Animation timer_alpha2;

		/**
		 * Created when the task is built on the UI thread, so it binds to the main looper and
		 * reStartOTP changes views on that thread, not the background one.
		 */
		private Handler timer_handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					reStartOTP();
				}
			}
		};

		public void setTimerView(Context ctx, TextView view, ImageView view2, Animation anim, Animation anim2) {
			this.ctx = ctx;
			this.tv_time = view;

			this.time_rotate_view = view2;
			this.time_rotate_anim = anim;
			this.timer_alpha2 = anim2;

			count++;
		}

		public void setTime(int time) {
			this.time = time;
		}

		/**
		 * Runs at each minute boundary: it sends the new code to the wheels, then starts a fresh
		 * full-turn ring animation.
		 */
		private void reStartOTP() {
			setOTP();
			startOTPTimerAnimation();

			count++;
		}

		/**
		 * Re-reads and decrypts the secret from preferences instead of using the page's
		 * secret_key, then scrolls the wheels to the new digits.
		 */
		public void setOTP() {
			// 기기 고유 ID로 만든 AES256 키로 저장된 OTP 키를 복호화
			String SecretKey = AirOTPPreference.getPreferenceValueString(otpCtx, "airotp_init_setup_defaultsite_provision_secretkey");
			String aesKey = AirOTPInstallation.id(otpCtx).replace("-", "");

			CryptoUtils crypto = new CryptoUtils(aesKey);
			SecretKey = crypto.aes256DecryptString(SecretKey);

			String user_otp_length = AirOTPPreference.getPreferenceValueString(ctx, "airotp_init_setup_defaultsite_provision_otplength");
			String number = "" + TimeBasedOTP.getOTPString(SecretKey, user_otp_length);
			setNumberKey(number);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The order matters: setRemainTime needs the time given by setTime, and the ring then
			// starts from that same second.
			setOTP();
			setRemainTime();
			tv_time.setTextColor(TEXT_COLOR_WHITE);

			startOTPTimerAnimation();

			count++;
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// Runs until cancel(true) interrupts the sleep; the loop has no other exit.
				while (true) {
					Thread.sleep(1000);
					// Example: if the clock reads second 59 after waking, time becomes 60; if it
					// reads 0, time becomes 1, meaning a new minute has begun.
					time = Calendar.getInstance().get(Calendar.SECOND);
					time = time + 1;
					if (time == 1) {
						// Message 0 asks the handler to refresh the code; it is posted because
						// views may only change on the UI thread.
						timer_handler.sendEmptyMessage(0);
					}
					// Triggers onProgressUpdate on the UI thread to redraw the countdown once per
					// tick.
					publishProgress();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Reached only after an interruption; a cancelled task gets onCancelled rather than
			// onPostExecute.
			return RESULT_FAIL;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate("");
			setRemainTime();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (RESULT_SUCCESS.equals(result)) {

			} else if (RESULT_FAIL.equals(result)) {

			}
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		private void setRemainTime() {
			// Example: with time 52, the text shows DEFAULT_OTP_EXPIRETIME minus 52, and the
			// low-time styling below applies once that result is under 10.
			int remainTime = AirOTPConfigs.DEFAULT_OTP_EXPIRETIME - time;

			tv_time.setText("" + remainTime);

			// Under ten seconds the text switches to the highlight colour and replays the fade
			// animation on every tick.
			if (remainTime < 10) {
				tv_time.setTextColor(0xFF01AAB0);
				tv_time.startAnimation(timer_alpha2);
			} else {
				tv_time.setTextColor(TEXT_COLOR_WHITE);
			}
		}

		private void startOTPTimerAnimation() {
			int rotateTime = time;
			int remainTime = AirOTPConfigs.DEFAULT_OTP_EXPIRETIME - rotateTime;

			// Six degrees per second gives one full turn every 60 seconds, matching the 60000 ms
			// duration used for later turns.
			if (count != 1) {
				time_rotate_anim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				time_rotate_anim.setDuration(60000);
				time_rotate_anim.setInterpolator(new LinearInterpolator());
				time_rotate_anim.setFillAfter(true);
				time_rotate_anim.setRepeatMode(Animation.RESTART);
				time_rotate_anim.setRepeatCount(Animation.INFINITE);

				time_rotate_view.startAnimation(time_rotate_anim);
			}

			else {
				// The first run starts mid-turn: at time 20 the ring begins at 120 degrees and
				// reaches 360 over the remaining seconds; later runs start at 0 on a minute
				// boundary.
				time_rotate_anim = new RotateAnimation(rotateTime * 6, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				time_rotate_anim.setDuration(remainTime * 1000);
				time_rotate_anim.setInterpolator(new LinearInterpolator());
				time_rotate_anim.setFillAfter(true);
				time_rotate_anim.setRepeatMode(Animation.RESTART);
				time_rotate_anim.setRepeatCount(Animation.INFINITE);

				time_rotate_view.startAnimation(time_rotate_anim);
			}
		}
	}
	
	/**
	 * Target digits are the first length characters of n. Each wheel scrolls by the target minus
	 * its current item over 2000 ms; for example, current 7 and target 2 give -5, so the wheel
	 * moves five items backward.
	 */
	private void setNumberKey(String n) {
		ArrayList<Integer> scrollStart = new ArrayList<Integer>();
		ArrayList<Integer> distance = new ArrayList<Integer>();
		ArrayList<Integer> scrollEnd = new ArrayList<Integer>();

		for (int i = 0; i < length; i++) {
			scrollStart.add(getWheel(wheel_arr[i]).getCurrentItem());
			// A non-digit character, or a string shorter than length, throws here.
			scrollEnd.add(Integer.parseInt(String.valueOf(n.charAt(i)), 10));
			distance.add(scrollEnd.get(i) - scrollStart.get(i));

			setNumberWheel(wheel_arr[i], distance.get(i));
		}
	}
	
	/**
	 * Picks a dimension resource for the screen's density bucket and converts it with
	 * applyDimension in dip units; any density not listed gets 60.
	 */
	private float dpiTextSize() {
		int dpiSize;

		dpiSize = AirOTPDeviceInfo.getDensityDpi(otpCtx);

		if (dpiSize == DisplayMetrics.DENSITY_LOW)
			return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.airotp_otp_key_size_ldpi), getResources().getDisplayMetrics());

		else if (dpiSize == DisplayMetrics.DENSITY_MEDIUM)
			return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.airotp_otp_key_size_mdpi), getResources().getDisplayMetrics());

		else if (dpiSize == DisplayMetrics.DENSITY_HIGH)
			return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.airotp_otp_key_size_hdpi), getResources().getDisplayMetrics());

		else if (dpiSize == DisplayMetrics.DENSITY_XHIGH)
			return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.airotp_otp_key_size_xhdpi), getResources().getDisplayMetrics());

		else if (dpiSize == DisplayMetrics.DENSITY_XXHIGH)
			return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.airotp_otp_key_size_xxhdpi), getResources().getDisplayMetrics());

		else if (dpiSize == DisplayMetrics.DENSITY_XXXHIGH)
			return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.airotp_otp_key_size_xxxhdpi), getResources().getDisplayMetrics());

		else {
			System.out.println("Device Screen DensityDpi Not Found");
			return 60.0f;
		}
	}
	
	/**
	 * Padding grows with the density bucket; any density not listed gets 12.
	 */
	private int dpiPadding() {
		int dpiSize;

		dpiSize = AirOTPDeviceInfo.getDensityDpi(otpCtx);

		if (dpiSize == DisplayMetrics.DENSITY_LOW)
			return 2;

		else if (dpiSize == DisplayMetrics.DENSITY_MEDIUM)
			return 2;

		else if (dpiSize == DisplayMetrics.DENSITY_HIGH)
			return 4;

		else if (dpiSize == DisplayMetrics.DENSITY_XHIGH)
			return 6;

		else if (dpiSize == DisplayMetrics.DENSITY_XXHIGH)
			return 8;

		else if (dpiSize == DisplayMetrics.DENSITY_XXXHIGH)
			return 10;

		else {
			System.out.println("Device Screen DensityDpi Not Found");
			return 12;
		}
	}
	
	/**
	 * Holds view ids, not digits; index i is the wheel for the i-th character of the code.
	 */
	int[] wheel_arr;
	/**
	 * True between a wheel's scroll-start and scroll-finish callbacks, as set by scrolledListener.
	 */
	private boolean wheelScrolled = false;
	private OnWheelChangedListener changedListener = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			boolean scrolled = wheelScrolled;
		}
	};
	OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {wheelScrolled = true;}
		public void onScrollingFinished(WheelView wheel) {wheelScrolled = false;}
	};
	
	/**
	 * Each wheel starts at item 0; setInitNumberKey then moves it to the real digit.
	 */
	private void initWheel(int id, String otp) {
		WheelView wheel = getWheel(id);
        wheel.setDpiTextSize(dpiTextSize());
        wheel.setDpiPadding(dpiPadding());
        wheel.setAdapter(new NumericWheelAdapter(0,9));
        wheel.setCurrentItem(0);
        
        wheel.addChangingListener(changedListener);
        wheel.addScrollingListener(scrolledListener);
        // Cyclic, so the wheel wraps from 9 back to 0 while scrolling.
        wheel.setCyclic(true);
        // AnticipateOvershootInterpolator makes the scroll pull back first and overshoot before it
        // settles.
        wheel.setInterpolator(new AnticipateOvershootInterpolator());
	}
	
    private WheelView getWheel(int id) {
    	return (WheelView) rootView.findViewById(id);
    }
    /**
     * n is a signed number of items to move, not a digit value.
     */
    private void setNumberWheel(int id, int n) {
    	WheelView wheel = getWheel(id);
    	wheel.setDpiTextSize(dpiTextSize());
    	wheel.setDpiPadding(dpiPadding());
        wheel.scroll(n, 2000);        
    }
    
    /**
     * Refreshes the text size and padding before showing the wheel.
     */
    private void setWheelVisible(int id) {
    	WheelView wheel = getWheel(id);
    	wheel.setDpiTextSize(dpiTextSize());
    	wheel.setDpiPadding(dpiPadding());
        wheel.setVisibility(View.VISIBLE);        
    }
    
    /**
     * Sets the wheels directly with no animation, so the first display shows the current code at
     * once, and later setNumberKey distances are measured from these positions.
     */
    private void setInitNumberKey() {
    	
		String number = "" + TimeBasedOTP.getOTPString(secret_key, otp_length);

			ArrayList<Integer> scrollN = new ArrayList<Integer>();

			for (int i = 0; i < length; i++) {
				scrollN.add(Integer.parseInt(""+number.charAt(i)));
				
				getWheel(wheel_arr[i]).setCurrentItem(scrollN.get(i));
			}
    }

	/**
	 * Resets the title bar, swaps the provisioning page into content_frame, then blanks the stored
	 * secret key and server name.
	 */
	private void startProvisionPage() {
		String TITLE = getString(R.string.app_name);
		ProvisionPage page;

		page = ProvisionPage.newInstance(actionBar_title, actionBar_siteSetUp, drawer_siteName);

		actionBar_title.setText(TITLE);
		actionBar_siteSetUp.setVisibility(View.INVISIBLE);

		if (page != null) {
			getFragmentManager().beginTransaction().replace(R.id.content_frame, page).commit();
		}

		AirOTPPreference.setPreferenceValue(otpCtx, "airotp_init_setup_defaultsite_provision_secretkey", "");
		AirOTPPreference.setPreferenceValue(otpCtx, "airotp_init_setup_defaultsite_provision_servername", "");
	}
	/**
	 * Reads the provisioning-complete flag.
	 */
	private boolean isProvisionComplete() {
		// Called from onCreate, onStart, onStop and setupViewComponents; each call reads the
		// stored flag again.
		Log.d("AirOTP", "OneTimePasswordPage[isProvisionComplete]");

		return AirOTPPreference.getPreferenceValueBoolean(otpCtx, "airotp_init_setup_defaultsite_provision_complete");
	}
	
	private void setListener() {

	}
}
