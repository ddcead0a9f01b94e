/*
 * Splash activity that shows the stored app version, waits 800 ms, then checks the store for a
 * newer build before moving on to AirOTPStart. The delayed runnable sends code 0 to introHandler,
 * and handleMessage reacts to codes 0, 1 and 3. Code 0 shows a progress dialog and starts a thread
 * that queries a MarketSession for this package. The thread then posts code 1 with a map of store
 * fields, or code 3 when there is no network or the query throws. For code 1 a higher store
 * version code offers a dialog to open the store listing, and every other outcome goes straight to
 * the next screen.
 */
package com.velrinix.airotp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import com.velrinix.airotp.AirOTPStart;
import com.velrinix.airotp.R;
import com.velrinix.airotp.common.AirOTPPreference;
import com.velrinix.airotp.module.intro.IntroHandler;
import com.velrinix.airotp.utils.AirOTPApplicationInfo;
import com.velrinix.airotp.utils.AirOTPDialogs;
import com.velrinix.airotp.utils.AirOTPNetworkState;
import com.gc.android.market.api.MarketSession;
import com.gc.android.market.api.model.Market;

import java.util.HashMap;

public class Intro extends Activity {
	private final String 				CLASS_NAME 					= "Intro";
	private ProgressDialog 				progressDialog;
	private Activity 					introAct;
	private Context 					introCtx;
	/**
	 * Receives the codes sent by the splash runnable and the store-check thread.
	 */
	private IntroHandler 				introHandler;
	private AlertDialog 				dialog;

	private TextView 					intro_version;

	/**
	 * Keys of the store-info map; the thread fills all six, and handleMessage reads them back,
	 * spelling out the version-code key as a literal.
	 */
	private final String 				STOREINFO_NAME        		= "name";
	private final String 				STOREINFO_CREATOR     		= "creator";
	private final String 				STOREINFO_APPID       		= "appid";
	private final String 				STOREINFO_PACKAGENAME 		= "packagename";
	private final String 				STOREINFO_VERSION     		= "version";
	private final String 				STOREINFO_VERSIONCODE 		= "versioncode";
	/**
	 * Written by the store callback on the worker thread, then passed on as the object of the code
	 * 1 message.
	 */
	public HashMap<String, String>     	storeData;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("AirOTP", CLASS_NAME+"[onCreate]");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.airotp_intro);
		// Application context, used for preference reads and the network check on the worker
		// thread; dialogs use introAct because they need an activity.
		introCtx = getApplicationContext();
		introAct = Intro.this;
		setLayout();
		setHandler();
		// The handler must exist before setIntroProcess schedules the runnable that sends to it.
		setIntroProcess();
	}

	@Override
	protected void onStart() {
		Log.d("AirOTP", CLASS_NAME+"[onStart]");
		super.onStart();
	}

	@Override
	protected void onResume() {
		Log.d("AirOTP", CLASS_NAME+"[onResume]");
		super.onResume();
	}

	@Override
	protected void onPause() {
		Log.d("AirOTP", CLASS_NAME+"[onPause]");
		super.onPause();
	}

	@Override
	protected void onRestart() {
		Log.d("AirOTP", CLASS_NAME+"[onRestart]");
		super.onRestart();
	}

	@Override
	protected void onStop() {
		Log.d("AirOTP", CLASS_NAME+"[onStop]");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.d("AirOTP", CLASS_NAME+"[onDestroy]");
		super.onDestroy();
	}

	private void setLayout() {
		intro_version = (TextView) findViewById(R.id.airotp_intro_version);
		intro_version.setText(AirOTPPreference.getPreferenceValueString(introCtx, "airotp_application_version"));
	}

	private void setHandler() {
		introHandler = new IntroHandler( this );
	}

	private void setIntroProcess() {
		Handler splash_handler = new Handler();
		// Holds the version check back by 800 ms, and only the splash layout shows until then.
		splash_handler.postDelayed(splash_run, 800);
	}

	protected Runnable splash_run = new Runnable() {
		public void run() {
			Intro.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			introHandler.sendEmptyMessage(0);
		}
	};

	public void handleMessage(Message msg) {
		HashMap<String, String> storeInfo;
		switch ( msg.what ) {
		case 0:
			p_versionCheck();
			break;
		case 1:
			// Closes the dialog opened by p_versionCheck for code 0; codes 1 and 3 expect it to
			// exist.
			progressDialog.dismiss();
			storeInfo = (HashMap<String, String>) msg.obj;
			int appInfoVersionCode = AirOTPApplicationInfo.getApplicationVersionCode(introCtx);
			// The version code is empty only when the response listed no apps; when apps were
			// listed but none matched, the stored text is "0", which parses to 0.
			int storeInfoVersionCode = 0;
			// No matching store entry leaves the version code empty
			if ( storeInfo.get("versioncode").equals("") )
				storeInfoVersionCode = 0;
			else
				storeInfoVersionCode = Integer.parseInt(storeInfo.get("versioncode"));
			Log.d("AirOTP", CLASS_NAME+"[handleMessage] storeInfo "+ STOREINFO_NAME+" : "+	storeInfo.get(STOREINFO_NAME));
			Log.d("AirOTP", CLASS_NAME+"[handleMessage] storeInfo "+ STOREINFO_CREATOR+" : "+	storeInfo.get(STOREINFO_CREATOR));
			Log.d("AirOTP", CLASS_NAME+"[handleMessage] storeInfo "+ STOREINFO_APPID+" : "+	storeInfo.get(STOREINFO_APPID));
			Log.d("AirOTP", CLASS_NAME+"[handleMessage] storeInfo "+ STOREINFO_PACKAGENAME+" : "+	storeInfo.get(STOREINFO_PACKAGENAME));
			Log.d("AirOTP", CLASS_NAME+"[handleMessage] storeInfo "+ STOREINFO_VERSION+" : "+	storeInfo.get(STOREINFO_VERSION));
			Log.d("AirOTP", CLASS_NAME+"[handleMessage] storeInfo "+ STOREINFO_VERSIONCODE+" : "+	storeInfo.get(STOREINFO_VERSIONCODE));
			Log.d("AirOTP", CLASS_NAME+"[handleMessage] app info versioncode : "+ appInfoVersionCode);
			// A zero on either side skips the check; for example, store 12 against installed 10
			// shows the update dialog, while 10 against 10 moves straight on.
			if ( (storeInfoVersionCode != 0)&&(appInfoVersionCode != 0) ) {
				if ( storeInfoVersionCode > appInfoVersionCode ) {
					String alertTitle        = getString( R.string.alert_warning );
					String alertMsg          = getString( R.string.intro_version_update );
					String alertButtonPos    = getString( R.string.alert_dialog_ok );
					String alertButtonNeg    = getString( R.string.alert_dialog_cancel );
					// OK closes the dialog and opens the store listing; Cancel closes it and
					// continues to AirOTPStart.
					DialogInterface.OnClickListener posClickListener   = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							movToMarket();
						}
					};
					DialogInterface.OnClickListener negClickListener   = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							moveToNext();
						}
					};
					dialog = AirOTPDialogs.showDialogDouble( introAct, alertTitle, alertMsg, alertButtonPos, alertButtonNeg, posClickListener, negClickListener );
					dialog.show();
				} else {
					moveToNext();
				}
			} else {
				moveToNext();
			}
			break;
		case 3:
			progressDialog.dismiss();
			moveToNext();
			break;
		}
	}

	/**
	 * Finishing Intro takes the splash off the back stack, so Back from AirOTPStart does not
	 * return here.
	 */
	private void moveToNext() {
		Intent moveAct = new Intent(Intro.this, AirOTPStart.class);
		Intro.this.startActivity(moveAct);
		Intro.this.finish();
	}

	/**
	 * If no activity can handle the store link, the exception is printed and the app goes on as
	 * with Cancel.
	 */
	private void movToMarket() {
		Uri uri = Uri.parse("market://details?id=com.velrinix.airotp");
		Intent it = new Intent(Intent.ACTION_VIEW,uri);
		try {
			introAct.startActivity(it);
			// Finishing here means that coming back from the store does not resume the splash.
			finish();
		} catch (ActivityNotFoundException anfe) {
			anfe.printStackTrace();
			moveToNext();
		}
	}

	/**
	 * Queries the Google services provider for android_id and returns the row's second column, a
	 * decimal number, as hex; "255" becomes "ff" and "-1" becomes "ffffffffffffffff". Returns null
	 * for no row, fewer than two columns or text that does not parse as a long; the finally block
	 * closes the cursor.
	 */
	public String getAndroidId(Context ctx) {
		Cursor cursor = null;
		try {
			Uri URI_GSERVICES = Uri.parse("content://com.google.android.gsf.gservices");
			String ANDROID_ID = "android_id";
			String[] PARAMS = new String[]{ANDROID_ID};
			cursor = ctx.getContentResolver().query(URI_GSERVICES, null, null, PARAMS, null);
			if (!cursor.moveToFirst() || cursor.getColumnCount() < 2)
				return null;
			Log.i("AirOTP", CLASS_NAME+"[getAndroidId] : "+Long.toHexString(Long.parseLong(cursor.getString(1))) );
			return Long.toHexString(Long.parseLong(cursor.getString(1)));
		} catch ( NumberFormatException e ) {
			return null;
		} finally {
			if (cursor != null) cursor.close();
		}
	}

	private void p_versionCheck() {
		// Not cancelable, so it stays until handleMessage gets code 1 or 3.
		progressDialog = new ProgressDialog(Intro.this);
		progressDialog.setMessage(getString(R.string.intro_version_checking));
		progressDialog.setCancelable(false);
		progressDialog.show();
		connectPlayStore();
	}

	private void connectPlayStore() {
		// Network work runs off the main thread; results reach the UI through handler messages.
		new Thread(new Runnable() {
			public void run() {
				// Obtained up front so the same Message can carry code 1 after flush.
				Message msg = introHandler.obtainMessage();
				if (AirOTPNetworkState.isNetworkConnected( introCtx )) {
					try {
						final MarketSession session = new MarketSession();
						session.login("store-account@mail.example", "YOUR_PASSWORD");
						// getAndroidId may return null, and that value is passed as is.
						session.getContext().setAndroidId( getAndroidId(introCtx) );
						// Asks for one entry from index 0, newest first, with extended info; the
						// callback below fills storeData.
						session.append(
								Market.AppsRequest.newBuilder()
								.setQuery("com.velrinix.airotp")
								.setStartIndex(0)
								.setEntriesCount(1)
								.setOrderType(Market.AppsRequest.OrderType.NEWEST)
								.setWithExtendedInfo(true)
								.build(),
								new MarketSession.Callback<Market.AppsResponse>() {
									public void onResult(Market.ResponseContext context, Market.AppsResponse response) {
										String name = "";
										String creator = "";
										String appid = "";
										String packagename = "";
										String version = "";
										int versioncode = 0;
										// Every key starts as an empty string, so handleMessage
										// can read any key even when the response lists no apps.
										storeData = new HashMap<String, String>();
										storeData.put(STOREINFO_NAME, "");
										storeData.put(STOREINFO_CREATOR, "");
										storeData.put(STOREINFO_APPID, "");
										storeData.put(STOREINFO_PACKAGENAME, "");
										storeData.put(STOREINFO_VERSION, "");
										storeData.put(STOREINFO_VERSIONCODE, "");
										for ( int i = 0; i < response.getAppCount(); i++) {
											if ( response.getApp(i).getPackageName().equals("com.velrinix.airotp") ) {
												name         = response.getApp(i).getTitle();
												creator      = response.getApp(i).getCreator();
												appid        = response.getApp(i).getId();
												packagename  = response.getApp(i).getPackageName();
												version      = response.getApp(i).getVersion();
												versioncode  = response.getApp(i).getVersionCode();
											}
											// These puts run for every listed app, not only the
											// match, and the locals keep their values; so the map
											// ends with the last matched app's fields, or empty
											// strings and "0" if nothing matched.
											storeData.put(STOREINFO_NAME, name);
											storeData.put(STOREINFO_CREATOR, creator);
											storeData.put(STOREINFO_APPID, appid);
											storeData.put(STOREINFO_PACKAGENAME, packagename);
											storeData.put(STOREINFO_VERSION, version);
											storeData.put(STOREINFO_VERSIONCODE, String.valueOf(versioncode));
										}
									}
								}
								);
						session.flush();
						// Sent after flush; msg.obj is whatever storeData holds at that moment.
						msg.what = 1;
						msg.obj = storeData;
						introHandler.sendMessage(msg);
					} catch ( Exception e ) {
						// Any exception from login, the query or flush becomes code 3, which skips
						// the version comparison.
						introHandler.sendEmptyMessage(3);
						e.printStackTrace();
					}
				} else {
					// No network also becomes code 3, so the app goes on without the update check.
					introHandler.sendEmptyMessage(3);
					System.out.println("Intro Handler Message 0 Network Error");
				}
			}
		}).start();
	}

	// The back key is ignored on the intro screen
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		// Returning true consumes Back, so the splash cannot be left with it; other keys get the
		// default handling.
		return true;
	}

}
