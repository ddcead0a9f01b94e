/*
 * Provisions an OTP site from a scanned QR code and then switches the main screen to the
 * one-time-password page. A tap on the scan button is debounced and starts QRDialogTask, which
 * shows a loading dialog and then launches the scan activity with request code 0. onActivityResult
 * parses the scan into preferences and calls startProvision. startProvision shows a blocking
 * progress dialog and hands the server URL and activation key to ProvisionQRScan.thread_Provision
 * together with provisionHandler. handleMessage dismisses that dialog and either shows a failure
 * dialog or, on success, lets provisionProcess store the site with an encrypted secret and open
 * OneTimePasswordPage. State is shared through static fields set in newInstance and onCreate, and
 * through preference keys.
 */
package com.velrinix.airotp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velrinix.airotp.AirOTPApplication;
import com.velrinix.airotp.AirOTPMain;
import com.velrinix.airotp.R;
import com.velrinix.airotp.common.AirOTPPreference;
import com.velrinix.airotp.custom.CustomFragment;
import com.velrinix.airotp.model.SiteDBSelectData;
import com.velrinix.airotp.module.provision.ProvisionHandler;
import com.velrinix.airotp.module.provision.ProvisionQRScan;
import com.velrinix.airotp.utils.AirOTPDialogs;
import com.velrinix.airotp.utils.Crypto.CryptoUtils;
import com.velrinix.airotp.utils.DBManager;

import java.util.HashMap;
import java.util.List;

public class ProvisionPage extends CustomFragment {
    private final String CLASS_NAME = "ProvisionPage";

    /**
     * Set in onCreate and used for dialogs and runOnUiThread; because it is static, it holds the
     * activity of whichever instance was created most recently.
     */
    private static Activity provisionPageAct;

    private View provisionRootView;
    private Context provisionCtx;
    private DBManager dbManager;

    private ImageView provisionScanBtn;

    private ProvisionHandler provisionHandler;
    // 进度视窗
    private ProgressDialog progressDialog;
    /**
     * Holds the most recently shown alert; each failure path overwrites it.
     */
    private AlertDialog dialog;

    // 防连续点击
    private long lastClickTime = 0;
    // QR CODE
    private final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";

    /**
     * Static views handed in by newInstance, shared by every instance, updated in
     * startOneTimePasswordPage and passed on to OneTimePasswordPage.
     */
    private static TextView actionBar_title;
    private static ImageView actionBar_siteSetUp;
    private static TextView drawer_siteName;

    /**
     * Stores the action bar and drawer views in the static fields rather than in fragment
     * arguments, so they must be supplied through this factory before the page can switch to the
     * OTP page.
     */
    public static ProvisionPage newInstance(TextView actionBarTitle, ImageView actionBarSiteSetUp, TextView drawerSiteName) {
        ProvisionPage fragment = new ProvisionPage();
        actionBar_title = actionBarTitle;
        actionBar_siteSetUp = actionBarSiteSetUp;
        drawer_siteName = drawerSiteName;
        return fragment;
    }

    public ProvisionPage() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        Log.i("AirOTP", CLASS_NAME + "[onAttach]");
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i("AirOTP", CLASS_NAME + "[onCreate]");
        super.onCreate(savedInstanceState);
        // Captures the hosting activity for the static dialog and UI-thread calls used later in
        // scanQR, handleMessage and provisionProcess.
        provisionPageAct = this.getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("AirOTP", CLASS_NAME + "[onCreateView]");
        // Inflate the layout for this fragment
        provisionRootView = inflater.inflate(R.layout.airotp_provision, null);
        // The inflated view's context becomes provisionCtx, which setupViewComponents needs when
        // it opens the DBManager, so this assignment must stay above that call.
        provisionCtx = provisionRootView.getContext();
        // 呼叫设定元件函数
        setupViewComponents(provisionRootView);
        // Provision回调处理
        setHandler();
        return provisionRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i("AirOTP", CLASS_NAME + "[onActivityCreated]");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        Log.i("AirOTP", CLASS_NAME + "[onStart]");
        super.onStart();
    }

    @Override
    public void onResume() {
        Log.i("AirOTP", CLASS_NAME + "[onResume]");
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.i("AirOTP", CLASS_NAME + "[onPause]");
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.i("AirOTP", CLASS_NAME + "[onStop]");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        Log.i("AirOTP", CLASS_NAME + "[onDestroyView]");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.i("AirOTP", CLASS_NAME + "[onDestroy]");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        Log.i("AirOTP", CLASS_NAME + "[onDetach]");
        super.onDetach();
    }

    // 按钮事件监听
    /* 扫描 */
    View.OnClickListener scanClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks within 1000 ms of the last accepted one are ignored, measured with the
            // monotonic elapsedRealtime clock. For example, with lastClickTime at 5000, a click at
            // 5600 gives 600 and returns early, and a click at 6100 gives 1100 and proceeds. Only
            // accepted clicks update lastClickTime.
            Log.i("AirOTP", CLASS_NAME + "[scan Button Click Listener]");
            // 检查是否频繁点击
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                return;
            // 显示载入视窗后开启 QR 扫描
            QRDialogTask qrBarTask = new QRDialogTask(provisionCtx, getString(R.string.provision_qr_load));
            // execute runs onPreExecute on the UI thread to show the loading dialog, then runs
            // doInBackground on a worker thread, which eventually calls scanQR.
            qrBarTask.execute();
            // 记录点击时间
            lastClickTime = SystemClock.elapsedRealtime();
        }
    };

    // 设定元件回调函数
    private void setupViewComponents(View v) {
        Log.i("AirOTP", CLASS_NAME + "[setupViewComponents]");
        // Opens the local site database (name "airotp.db", version 1), which provisionProcess
        // later reads for duplicate names and writes the new site into.
        dbManager = new DBManager(provisionCtx, "airotp.db", null, 1);

        provisionScanBtn = (ImageView) v.findViewById(R.id.airotp_provision_scanbt);
        provisionScanBtn.setOnClickListener(scanClickListener);
    }

    // 设定Provision Handler回调函数
    private void setHandler() {
        // The handler wraps this fragment and is passed to thread_Provision in startProvision, so
        // provisioning results are tied to this instance.
        provisionHandler = new ProvisionHandler(ProvisionPage.this);
    }

    // 扫描 QR Code 画面
    private void scanQR() {
        // Runs on QRDialogTask's worker thread, so anything that touches the UI here must go
        // through runOnUiThread.
        Log.i("AirOTP", CLASS_NAME + "[scanQR]");
        try {
            // QR Scan
            Intent intent = new Intent(ACTION_SCAN);
            // Restricting the intent to this app's own package means only a scan activity inside
            // this app can resolve it; if none matches, the catch block below runs.
            intent.setPackage("com.velrinix.airotp");
            intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
            // Request code 0 is the value onActivityResult checks before it reads the scan result.
            startActivityForResult(intent, 0);
        } catch (ActivityNotFoundException e) {
            // scanQR runs on the loading task's worker thread, and the dialog needs the UI thread.
            provisionPageAct.runOnUiThread(new Runnable() {
                public void run() {
                    showDialog(provisionPageAct, "No Scanner Found", "Download a scanner code activity?", "Yes", "No").show();
                }
            });
        }
    }

    // 提示画面
    private static AlertDialog showDialog(final Activity act, CharSequence title, CharSequence message, CharSequence buttonYes, CharSequence buttonNo) {
        // Builds a yes/no prompt whose positive button opens an app-store search for a scanner app
        // and whose negative button does nothing beyond the default dismissal.
        AlertDialog.Builder downloadDialog = new AlertDialog.Builder(act);
        downloadDialog.setTitle(title);
        downloadDialog.setMessage(message);
        downloadDialog.setPositiveButton(buttonYes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                Uri uri = Uri.parse("market://search?q=pname:com.google.zxing.client.android");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    // If no app can handle the store URI, the exception is only printed and the
                    // dialog simply closes.
                    act.startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    anfe.printStackTrace();
                }
            }
        });
        // The empty listener still lets the button appear; the framework dismisses the dialog on
        // any button click.
        downloadDialog.setNegativeButton(buttonNo, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        // Builder.show() creates the dialog, displays it and returns it.
        return downloadDialog.show();
    }

    // 开始Provision
    private void startProvision(String serverUrl, String activationKey) {
        Log.i("AirOTP", CLASS_NAME + "[startProvision]");
        // Non-cancelable, so the user cannot leave this dialog until handleMessage dismisses it;
        // the field is kept so that method can reach it.
        progressDialog = new ProgressDialog(provisionCtx);
        progressDialog.setMessage(getString(R.string.provision_server_connection));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The network work is handed off here; results come back through provisionHandler, and the
        // progress dialog stays up until then.
        ProvisionQRScan.thread_Provision(provisionCtx, provisionHandler, serverUrl, activationKey);
    }

    // 开启OTP画面
    private void startOneTimePasswordPage() {
        Log.i("AirOTP", CLASS_NAME + "[startOneTimePasswordPage]");
        String TITLE = getString(R.string.app_name);
        // provisionProcess may have just rewritten this preference with a timestamp suffix, so the
        // drawer shows the name that was actually stored.
        String siteName = AirOTPPreference.getPreferenceValueString(provisionCtx, "airotp_init_setup_defaultsite_provision_servername");

        OneTimePasswordPage fragment = OneTimePasswordPage.newInstance(actionBar_title, actionBar_siteSetUp, drawer_siteName);
        // These are the shared static views from newInstance, so the change is visible in the host
        // activity's action bar and drawer.
        actionBar_title.setText(TITLE);
        actionBar_siteSetUp.setVisibility(View.INVISIBLE);
        drawer_siteName.setText(siteName);

        if (fragment != null) {
            // Pops every back-stack entry synchronously, so the OTP page added below becomes the
            // only entry and Back cannot return to provisioning.
            while (AirOTPMain.mainAct.getSupportFragmentManager().getBackStackEntryCount() > 0) {
                AirOTPMain.mainAct.getSupportFragmentManager().popBackStackImmediate();
            }

            // commitAllowingStateLoss lets the switch happen even after the activity has saved its
            // state, at the cost of the transaction possibly not being restored.
            AirOTPMain.mainAct.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, fragment).addToBackStack(TITLE).commitAllowingStateLoss();
        }
        // Sets the application-wide PIN-check flag once the OTP page is in place.
        AirOTPApplication.airotp_pin_check = true;
    }

    // Debug Display
    private void debugDisplay(HashMap<String, String> debugMap) {
        // Dumps each provisioning result field to the debug log, one line per key.
        Log.d("AirOTP", CLASS_NAME + "Debug Display");
        Log.d("AirOTP", CLASS_NAME + "success : " + debugMap.get("success"));
        // 不输出密钥内容
        Log.d("AirOTP", CLASS_NAME + "secret_key : " + (debugMap.get("secret_key") != null ? "****" : null));
        Log.d("AirOTP", CLASS_NAME + "OTP_flag : " + debugMap.get("OTP_flag"));
        Log.d("AirOTP", CLASS_NAME + "url : " + debugMap.get("url"));
        Log.d("AirOTP", CLASS_NAME + "expire_time : " + debugMap.get("expire_time"));
        Log.d("AirOTP", CLASS_NAME + "server_time : " + debugMap.get("server_time"));
        Log.d("AirOTP", CLASS_NAME + "time_sync_url : " + debugMap.get("time_sync_url"));
        Log.d("AirOTP", CLASS_NAME + "error_message : " + debugMap.get("error_message"));
        Log.d("AirOTP", CLASS_NAME + "msg_type : " + debugMap.get("msg_type"));
        Log.d("AirOTP", CLASS_NAME + "OTP_length : " + debugMap.get("OTP_length"));
        Log.d("AirOTP", CLASS_NAME + "error_message : " + debugMap.get("error_message"));
        Log.d("AirOTP", CLASS_NAME + "server_time : " + debugMap.get("time_interval"));
        Log.d("AirOTP", CLASS_NAME + "system_log : " + debugMap.get("system_log"));
    }

    // Handler Message Process
    public void handleMessage(Message msg) {
        // Assumes startProvision already created progressDialog; calling this first would
        // dereference a null field.
        progressDialog.dismiss();
        // Get Result Data ( from server )
        HashMap<String, String> resultMap = (HashMap<String, String>) msg.obj;

        // A null result is replaced by a map of empty strings, so the get() calls below return ""
        // for these keys instead of null; system_log is not among them.
        if (resultMap == null) {
            Log.d("AirOTP", CLASS_NAME + "[handleMessage] Get Data is Null");
            resultMap = new HashMap<String, String>();
            resultMap.put("success", "");
            resultMap.put("secret_key", "");
            resultMap.put("OTP_flag", "");
            resultMap.put("url", "");
            resultMap.put("expire_time", "");
            resultMap.put("server_time", "");
            resultMap.put("time_sync_url", "");
            resultMap.put("error_message", "");
            resultMap.put("msg_type", "");
            resultMap.put("OTP_length", "");
            resultMap.put("server_name", "");
            resultMap.put("time_interval", "");
            resultMap.put("delete_url", "");
            resultMap.put("error_code", "");
            resultMap.put("system_errno", "");
        }

        String resultSystemLog = resultMap.get("system_log");
        String errorMessage = resultMap.get("error_message");
        String errorCode = resultMap.get("error_code");

        // switch error code
        try {
            // Server error codes "101" to "107" replace the server's error text with a localized
            // message; for example, "104" yields provision_error_message_104. Any other non-empty
            // code keeps the server text.
            if (!errorCode.isEmpty()) {
                if (errorCode.equals("101"))
                    errorMessage = getString(R.string.provision_error_message_101);
                else if (errorCode.equals("102"))
                    errorMessage = getString(R.string.provision_error_message_102);
                else if (errorCode.equals("103"))
                    errorMessage = getString(R.string.provision_error_message_103);
                else if (errorCode.equals("104"))
                    errorMessage = getString(R.string.provision_error_message_104);
                else if (errorCode.equals("105"))
                    errorMessage = getString(R.string.provision_error_message_105);
                else if (errorCode.equals("106"))
                    errorMessage = getString(R.string.provision_error_message_106);
                else if (errorCode.equals("107"))
                    errorMessage = getString(R.string.provision_error_message_107);
            }
        } catch (NullPointerException npe) {
            // A missing error_code makes isEmpty throw; the exception is caught and errorMessage
            // keeps the server's text.
            npe.printStackTrace();
        }

        // Check Msg What --> Connect Server Msg
        switch (msg.what) {
            // Values 101 to 103 are connection-level failures from the provisioning call,
            // unrelated to the string error codes above; 101 adds the network-disconnect text, and
            // 102 and 103 report empty server data.
            case 101:
                Log.d("AirOTP", CLASS_NAME + "[provisionHandler] Message " + msg.what + " --> FAILURE");
                // 连线失败提示
                Toast.makeText(provisionCtx, getString(R.string.provision_failure_msg_title), Toast.LENGTH_LONG).show();
                dialog = AirOTPDialogs.showDialogSingle(provisionPageAct, getString(R.string.provision_failure_msg_title)
                        , (getString(R.string.network_disconnect) + " - " + resultSystemLog), getString(R.string.alert_dialog_ok)
                        , closeOkClickListener);
                dialog.show();
                break;
            case 102:
                Log.d("AirOTP", CLASS_NAME + "[provisionHandler] Message " + msg.what + " --> FAILURE");
                // 连线失败提示
                Toast.makeText(provisionCtx, getString(R.string.provision_failure_msg_title), Toast.LENGTH_LONG).show();
                dialog = AirOTPDialogs.showDialogSingle(provisionPageAct, getString(R.string.provision_failure_msg_title)
                        , getString(R.string.server_result_data_null), getString(R.string.alert_dialog_ok)
                        , closeOkClickListener);
                dialog.show();
                break;
            case 103:
                Log.d("AirOTP", CLASS_NAME + "[provisionHandler] Message " + msg.what + " --> FAILURE");
                // 连线失败提示
                Toast.makeText(provisionCtx, getString(R.string.provision_failure_msg_title), Toast.LENGTH_LONG).show();
                dialog = AirOTPDialogs.showDialogSingle(provisionPageAct, getString(R.string.provision_failure_msg_title)
                        , (getString(R.string.server_result_data_null) + " - " + resultSystemLog), getString(R.string.alert_dialog_ok)
                        , closeOkClickListener);
                dialog.show();
                break;
        }

        // Check Msg What --> Provision Msg
        switch (msg.what) {
            // Values 200 to 202 never overlap the first switch, so at most one branch runs per
            // message. Any other value only dismisses the progress dialog.
            case 200:
                Log.d("AirOTP", CLASS_NAME + "[provisionHandler] Message " + msg.what + " --> SUCCESS");
                // 连线成功提示
                Toast.makeText(provisionCtx, getString(R.string.provision_success_msg_title), Toast.LENGTH_LONG).show();
                provisionProcess(resultMap);
                break;
            case 201:
                Log.d("AirOTP", CLASS_NAME + "[provisionHandler] Message " + msg.what + " --> FAILURE");
                // 连线失败提示
                Toast.makeText(provisionCtx, getString(R.string.provision_failure_msg_title), Toast.LENGTH_LONG).show();
                // Shows errorMessage as mapped from error_code above, so codes 101 to 107 appear
                // localized here.
                dialog = AirOTPDialogs.showDialogSingle(provisionPageAct, getString(R.string.provision_failure_msg_title)
                        , errorMessage, getString(R.string.alert_dialog_ok)
                        , closeOkClickListener);
                dialog.show();
                break;
            case 202:
                Log.d("AirOTP", CLASS_NAME + "[provisionHandler] Message " + msg.what + " --> FAILURE");
                // 连线失败提示
                Toast.makeText(provisionCtx, getString(R.string.provision_failure_msg_title), Toast.LENGTH_LONG).show();
                dialog = AirOTPDialogs.showDialogSingle(provisionPageAct, getString(R.string.provision_failure_msg_title)
                        , "Json Object is Null - " + resultSystemLog, getString(R.string.alert_dialog_ok)
                        , closeOkClickListener);
                dialog.show();
                break;
        }
    }

    // 结果处理
    private void provisionProcess(HashMap<String, String> debugMap) {
        // Both strings start as "", so a null map falls through both branches below without
        // showing anything; the same happens when success is neither "true" nor "false".
        String success = "", error_message = "";

        if (debugMap != null) {
            success = debugMap.get("success");
            error_message = debugMap.get("error_message");
        } else
            debugMap = new HashMap<String, String>();

        // On success the full result is first saved to preferences, then a site row is built from
        // it and the page switches to the OTP view.
        if (success.equals("true")) {
            // save data to preferences
            ProvisionQRScan.setPrefJSONData(provisionCtx, debugMap);

            // The activation key comes from preferences, where onActivityResult stored it from the
            // scan, not from the server result.
            String actKey = AirOTPPreference.getPreferenceValueString(provisionCtx, "airotp_init_setup_defaultsite_provision_activationkey");
            String serverName = debugMap.get("server_name");
            String url = debugMap.get("url");
            String sKey = debugMap.get("secret_key");
            String otpLength = debugMap.get("OTP_length");
            String deleteUrl = debugMap.get("delete_url");

            List<SiteDBSelectData> selectAllDataList = dbManager.getDBAllData();

            // 站点名称重复时加上时间戳
            for (SiteDBSelectData data : selectAllDataList) {
                // If an existing site has the same name, "_" plus the current milliseconds is
                // appended and the preference is updated to match. For example, "Corp" becomes
                // "Corp_" followed by the current time. The loop then compares the new name
                // against the remaining rows.
                if (data.getSiteName().equals(serverName)) {
                    serverName = serverName + "_" + System.currentTimeMillis();
                    AirOTPPreference.setPreferenceValue(provisionCtx, "airotp_init_setup_defaultsite_provision_servername", serverName);
                }
            }

            // SQLite Data insert
            String EncryptKey = AirOTPApplication.airotp_application_uuid.replace("-", "");
            // The key string is the application UUID with its hyphens removed, so a 36-character
            // UUID becomes 32 characters.
            CryptoUtils crypto = new CryptoUtils(EncryptKey);
            // The database row receives this encrypted form of the secret, and the insert below
            // stores the row before the completion flag is set.
            String encSecretKey = crypto.aes256EncryptString(sKey);

            // Data Insert
            dbManager.insert(serverName, url, actKey, encSecretKey, otpLength, deleteUrl);
            AirOTPPreference.setPreferenceValue(provisionCtx, "airotp_init_setup_defaultsite_provision_complete", true);

            // start OneTimePasswordPage
            startOneTimePasswordPage();
        } else if (success.equals("false")) {
            // A server-declared failure shows the server's own error_message after the
            // provision_server_msg text.
            dialog = AirOTPDialogs.showDialogSingle(provisionPageAct, getString(R.string.provision_failure_msg_title)
                    , (getString(R.string.provision_server_msg) + " - " + error_message), getString(R.string.alert_dialog_ok)
                    , closeOkClickListener);
            dialog.show();
        }
    }

    // 关闭
    private DialogInterface.OnClickListener closeOkClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dlg, int sumthin) {
            // Shared by every alert on this page; it only dismisses the dialog and takes no
            // further action.
            dlg.dismiss();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Set before any checks, so it applies even when the scan is cancelled.
        AirOTPApplication.airotp_pin_check = true;

        // Request code 0 is the one scanQR uses.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                Log.d("AirOTP", CLASS_NAME + "[ScanActivityResult] OK");
                String scanResult = intent.getStringExtra("SCAN_RESULT");
                String formatName = intent.getStringExtra("SCAN_RESULT_FORMAT");
                // getScanResultData parses the scanned text and, when it returns true, has written
                // the server URL and activation key under these two preference keys, which are
                // read back right after.
                if (ProvisionQRScan.getScanResultData(provisionCtx, scanResult, "airotp_init_setup_defaultsite_provision_serverurl", "airotp_init_setup_defaultsite_provision_activationkey")) {
                    String serverUrl = AirOTPPreference.getPreferenceValueString(provisionCtx, "airotp_init_setup_defaultsite_provision_serverurl");
                    String activationKey = AirOTPPreference.getPreferenceValueString(provisionCtx, "airotp_init_setup_defaultsite_provision_activationkey");
                    // From here the flow continues in handleMessage once the provisioning thread
                    // reports back.
                    startProvision(serverUrl, activationKey);
                } else {
                    Log.d("AirOTP", CLASS_NAME + "[ScanActivityResult] Get ServerURL Failure");
                    dialog = AirOTPDialogs.showDialogSingle(provisionPageAct, getString(R.string.provision_failure_msg_title)
                            , getString(R.string.provision_qrscan_fail_format_error), getString(R.string.alert_dialog_ok)
                            , closeOkClickListener);
                    dialog.show();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.d("AirOTP", CLASS_NAME + "[ScanActivityResult] CANCELED");

            } else {
                // Every result other than OK or CANCELED is logged under the FIRST_USER label and
                // otherwise ignored.
                Log.d("AirOTP", CLASS_NAME + "[ScanActivityResult] FIRST_USER");
            }
        }
    }


    // QR Progressbar
    public class QRDialogTask extends AsyncTask<Void, String, Boolean> {
        /**
         * mDialog is created in onPreExecute and dismissed in onPostExecute; the activity field is
         * never assigned.
         */
        private ProgressDialog mDialog;
        private Context ctx;
        private String dialogMsg;
        private Activity activity;

        public QRDialogTask(Context ctx, String dialogMsg) {
            this.ctx = ctx;
            this.dialogMsg = dialogMsg;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the loading message is visible
            // before the scanner starts.
            mDialog = new ProgressDialog(ctx);
            mDialog.setMessage(dialogMsg);
            mDialog.setCancelable(false);
            mDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Each pass sleeps 500 ms. Pass 0 does nothing, pass 1 publishes progress, and pass 2
            // calls scanQR and ends the task, so the scan starts about 1500 ms after execute. An
            // interrupt is printed and the loop carries on.
            int count = 0;
            while (true) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (count == 1)
                    publishProgress();
                else if (count == 2) {
                    // Scan QR CODE
                    scanQR();
                    return true;
                }
                count++;
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Nothing is drawn for progress updates; only the superclass hook runs.
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Runs on the UI thread after scanQR has returned, closing the loading dialog whether
            // or not a scanner was found.
            mDialog.dismiss();
        }
    }

}
