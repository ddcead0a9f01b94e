/*
 * Shows a read-only info screen filled from stored preferences: the app version, the device UUID,
 * whether the default site's provisioning finished, and the first-setup date. onCreateView
 * inflates the layout, keeps the view's context, binds the widgets and then fills them.
 * setupViewComponents must run before setupInfo, because setupInfo writes into the fields it
 * binds. A copy icon puts the displayed UUID text on the clipboard, and the other lifecycle
 * overrides only log and call the superclass.
 */
package com.velrinix.airotp.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velrinix.airotp.R;
import com.velrinix.airotp.common.AirOTPPreference;
import com.velrinix.airotp.custom.CustomFragment;

public class InfoPage extends CustomFragment {
	/**
	 * Prefix for every log line written by this fragment.
	 */
	private final String 		CLASS_NAME = "InfoPage";
	
	/**
	 * Context of the inflated view, set in onCreateView and used for preference reads, the
	 * clipboard service and the toast, so none of these work before the view exists.
	 */
	private Context 			infoCtx;
	private TextView 			info_app_version;
	private TextView 			info_app_identify;
	private TextView			info_provision_state;
	private TextView			info_install_date;
	private ImageView			info_app_id_copy;
	
	/**
	 * Copies of the preference values last read by setupInfo, read again each time the view is
	 * recreated.
	 */
	private String				appVersion;
	private String				appUUID;
	private boolean				isRegisted;
	private String				installDate;

	/**
	 * Static, so these belong to the class rather than to one fragment; each newInstance call
	 * overwrites the values from any earlier call.
	 */
	private static TextView 	actionBar_title;
	private static ImageView 	actionBar_siteSetUp;
	private static TextView 	drawer_siteName;
	
	/**
	 * Creates the fragment with no arguments bundle; the passed views go into the shared static
	 * fields.
	 */
	public static InfoPage newInstance( TextView actionBar_title, ImageView actionBar_siteSetUp, TextView drawer_siteName ) {
		InfoPage fragment = new InfoPage();
		InfoPage.actionBar_title 		= actionBar_title;
		InfoPage.actionBar_siteSetUp 	= actionBar_siteSetUp;
		InfoPage.drawer_siteName 		= drawer_siteName;
		return fragment;
	}
	
	@Override
	public void onAttach(Activity activity) {
		Log.d("AirOTP", CLASS_NAME+"[onAttach]");
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("AirOTP", CLASS_NAME+"[onCreate]");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("AirOTP", CLASS_NAME+"[onCreateView]");
		// Inflated with a null parent, so the container's layout parameters are not applied and
		// the view is not attached here; the framework attaches the returned view.
		View view = inflater.inflate(R.layout.airotp_info, null);
		infoCtx = view.getContext();
		// Binding must come first because setupInfo writes into the TextView fields assigned here.
		setupViewComponents(view);
		setupInfo();

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d("AirOTP", CLASS_NAME+"[onActivityCreated]");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		Log.d("AirOTP", CLASS_NAME+"[onStart]");
		super.onStart();
	}

	@Override
	public void onResume() {
		Log.d("AirOTP", CLASS_NAME+"[onResume]");
		super.onResume();
	}

	@Override
	public void onPause() {
		Log.d("AirOTP", CLASS_NAME+"[onPause]");
		super.onPause();
	}

	@Override
	public void onStop() {
		Log.d("AirOTP", CLASS_NAME+"[onStop]");
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		Log.d("AirOTP", CLASS_NAME+"[onDestroyView]");
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		Log.d("AirOTP", CLASS_NAME+"[onDestroy]");
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		Log.d("AirOTP", CLASS_NAME+"[onDetach]");
		super.onDetach();
	}

	private void setupViewComponents( View view ) {
		Log.d("AirOTP", CLASS_NAME+"[setupViewComponents]");
		info_app_version 		= (TextView) view.findViewById(R.id.airotp_info_app_version);
		info_app_identify		= (TextView) view.findViewById(R.id.airotp_info_app_identify);
		info_provision_state 	= (TextView) view.findViewById(R.id.airotp_info_provision_state);
		info_install_date		= (TextView) view.findViewById(R.id.airotp_info_install_date);
		info_app_id_copy		= (ImageView) view.findViewById(R.id.airotp_info_app_id_copy);
		// The listener is an instance field set when the fragment is constructed, so it is already
		// non-null when this runs.
		info_app_id_copy.setOnClickListener(copyClickListener);
	}

	private void setupInfo() {
		Log.d("AirOTP", CLASS_NAME+"[setupInfo]");
		appVersion 		= AirOTPPreference.getPreferenceValueString(infoCtx, "airotp_application_version");
		appUUID 		= AirOTPPreference.getPreferenceValueString(infoCtx, "airotp_device_info_uuid");
		// A true value selects the registered status string below; false selects the unregistered
		// one.
		isRegisted 		= AirOTPPreference.getPreferenceValueBoolean(infoCtx, "airotp_init_setup_defaultsite_provision_complete");
		installDate 	= AirOTPPreference.getPreferenceValueString(infoCtx, "airotp_init_setup_application_first_date_setup");
		info_app_version.setText(appVersion);
		info_app_identify.setText(appUUID);
		if ( isRegisted ) {
			info_provision_state.setText(getString(R.string.airotp_status_regist)+"");
		} else {
			info_provision_state.setText(getString(R.string.airotp_status_unregist)+"");
		}
		info_install_date.setText(installDate);
	}
	
	/**
	 * Reads the UUID from the TextView at click time rather than from appUUID, so it copies
	 * whatever text is on screen; the clip label is the fixed text "label", and a short toast
	 * confirms the copy.
	 */
	private View.OnClickListener copyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("AirOTP", CLASS_NAME+"[copyClickListener] Copy UUID " + info_app_identify.getText());
            ClipboardManager clipboard =
                (ClipboardManager) infoCtx.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip =
                ClipData.newPlainText("label", info_app_identify.getText() );
            clipboard.setPrimaryClip(clip);
            Toast.makeText(infoCtx, infoCtx.getString(R.string.info_app_id_copy_message), Toast.LENGTH_SHORT).show();
        }
    };
}
