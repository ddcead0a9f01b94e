package com.velrinix.airotp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gsf.GservicesProvider;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.velrinix.airotp.common.AirOTPPreference;
import com.velrinix.airotp.utils.AirOTPInstallation;
import com.velrinix.airotp.utils.Crypto.CryptoUtils;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives the app as the host does: starts the activities it asks for and runs its looper. After
 * each test it closes what was started, as the system does when the app goes away.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppDriver {
    private static final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();
    protected final Context ctx = RuntimeEnvironment.getApplication();

    @After
    public void closeApp() {
        for (ActivityController<?> controller : started) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException alreadyClosed) {
            }
        }
        started.clear();
    }

    /** Registers the device's Google services provider, as a device has it. */
    public static void setUpDevice() {
        Robolectric.setupContentProvider(GservicesProvider.class, "com.google.android.gsf.gservices");
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
        return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** Stores a current site as provisioning does: the secret encrypted under the installation id. */
    public void provisioned(String secret, String length, String name) {
        String aesKey = AirOTPInstallation.id(ctx).replace("-", "");
        AirOTPPreference.setPreferenceValue(ctx, "airotp_init_setup_defaultsite_provision_secretkey",
                new CryptoUtils(aesKey).aes256EncryptString(secret));
        AirOTPPreference.setPreferenceValue(ctx, "airotp_init_setup_defaultsite_provision_otplength", length);
        AirOTPPreference.setPreferenceValue(ctx, "airotp_init_setup_defaultsite_provision_servername", name);
        AirOTPPreference.setPreferenceValue(ctx, "airotp_init_setup_defaultsite_provision_complete", true);
    }

    protected String pref(String key) {
        return AirOTPPreference.getPreferenceValueString(ctx, key);
    }

    /** Takes the device off the network. */
    protected void networkOff() {
        ConnectivityManager connectivity = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    /** Opens the main screen with the PIN already entered in this process. */
    public static AirOTPMain openMain() throws InterruptedException {
        AirOTPApplication.airotp_pin_check = true;
        AirOTPMain main = start(AirOTPMain.class, null);
        run(100);
        return main;
    }

    /**
     * Taps the provision page's scan button and plays the host's part: the scanner stand-in is
     * started on the app's request, looking at a QR code of text (null: an image with no code), and
     * its result goes back to the main screen. Then the looper runs while the app talks to the server.
     */
    public static void scan(AirOTPMain main, String text) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the button ignores taps within 1 s of the last
        main.findViewById(R.id.airotp_provision_scanbt).performClick();
        Intent request = nextStarted(main, 5000);
        File image = File.createTempFile("airotp-qr", ".png");
        BitMatrix code = text == null ? new BitMatrix(100) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        MatrixToImageWriter.writeToPath(code, "png", image.toPath());
        System.setProperty("airotp.scanner.image", image.getPath());
        Activity scanner = Robolectric.buildActivity(CaptureActivity.class, new Intent(request)).setup().get();
        shadowOf(main).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        settle();
    }

    /** Runs the looper until no progress dialog shows, that is until the app's worker has answered (10 s at most). */
    public static void settle() throws InterruptedException {
        for (int t = 0; t < 10000; t += 50) {
            run(50);
            Dialog latest = ShadowDialog.getLatestDialog();
            if (!(latest instanceof ProgressDialog) || !latest.isShowing())
                break;
        }
        run(100);
    }

    /** Runs the main looper in step with the real clock, which the app's worker threads sleep on. */
    public static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Runs the looper until the activity asks for another one, and returns that request. */
    public static Intent nextStarted(Activity activity, long timeoutMillis) throws InterruptedException {
        for (long t = 0; t < timeoutMillis; t += 50) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null)
                return next;
            run(50);
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Draws the window into target/screens/NAME.png. */
    public static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The texts of the shown TextViews below view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view.getVisibility() != View.VISIBLE)
            return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }
}
