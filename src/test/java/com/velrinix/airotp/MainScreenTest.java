/*
 * Robolectric tests of start-up and the main screen, using AppDriver to start activities and run
 * the looper in real time. They check what the application stores about the device on its first
 * and later starts, and the launcher screen's version check against a listing file named by the
 * airotp.store.listing property. They also cover the splash, the drawer pages and back key, a
 * provisioned site with the PIN asked for on restart, and the device information page. The
 * property is cleared after each test so that no listing reaches the next one.
 */
package com.velrinix.airotp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velrinix.airotp.common.AirOTPPreference;
import com.velrinix.airotp.ui.InfoPage;
import com.velrinix.airotp.ui.Intro;
import com.velrinix.airotp.ui.LockPin;
import com.velrinix.airotp.ui.OneTimePasswordPage;
import com.velrinix.airotp.ui.ProvisionPage;
import com.velrinix.airotp.ui.SitePage;
import com.velrinix.airotp.utils.AirOTPInstallation;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MainScreenTest extends AppDriver {
    /**
     * A back-key down event passed straight to onKeyDown, which the tests check for being consumed
     * or for finishing the screen.
     */
    private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

    @After
    public void noStoreListing() {
        System.clearProperty("airotp.store.listing");
    }

    private static String text(AirOTPMain main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static Class<?> page(AirOTPMain main) {
        // The class of the fragment in content_frame tells which page the main screen shows; if
        // there is no fragment there, this throws.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass();
    }

    private static void drawerItem(AirOTPMain main, int position) throws InterruptedException {
        ((ListView) main.findViewById(R.id.left_drawer_list)).performItemClick(null, position, position);
        // 200 ms lets the page switch run on the looper before the caller checks it.
        run(200);
    }

    /** Draws the window frame by frame for half a second, as the screen does while the drawer slides. */
    private static void frames(AirOTPMain main) {
        View window = main.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        // 30 steps of 16 ms come to 480 ms of looper time, with the window drawn after each step.
        for (int frame = 0; frame < 30; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            window.draw(canvas);
        }
    }

    private void storeListing(int versionCode) throws Exception {
        File listing = File.createTempFile("store", ".tsv");
        // Six tab-separated fields with the version code last; the tests expect code 11 to count
        // as newer than the app and code 10 not to.
        Files.write(listing.toPath(), ("com.velrinix.airotp\tAirOTP\tVelrinix\tv1\t9.9\t" + versionCode + "\n").getBytes("UTF-8"));
        System.setProperty("airotp.store.listing", listing.getPath());
    }

    /** Opens the launcher screen and lets its store check run. */
    private Intro intro() throws Exception {
        setUpDevice();
        Intro intro = start(Intro.class, null);
        assertEquals("1.0", ((TextView) intro.findViewById(R.id.airotp_intro_version)).getText().toString());
        run(900);
        settle();
        return intro;
    }

    @Test
    public void appStartStoresTheDeviceAndKeepsUuidAndFirstRunDateLater() throws Exception {
        // The application finished its start-up before the test began, so these values come from
        // the first start.
        String uuid = pref("airotp_device_info_uuid");
        // Lowercase hex in 8-4-4-4-12 groups, the form UUID.toString gives, and the same string
        // the installation file holds.
        assertTrue(uuid.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));
        assertEquals(uuid, AirOTPInstallation.id(ctx));
        assertEquals("1.0", pref("airotp_application_version"));
        assertEquals(Build.MODEL, pref("airotp_device_info_model"));
        assertEquals(Build.VERSION.RELEASE, pref("airotp_device_info_version_release"));
        // The first-run date is today's, written as yyyy.MM.dd.
        assertEquals(new SimpleDateFormat("yyyy.MM.dd", Locale.US).format(new Date()), pref("airotp_init_setup_application_first_date_setup"));

        // A past first-run date lets the second start show whether it overwrites the date.
        AirOTPPreference.setPreferenceValue(ctx, "airotp_init_setup_application_first_date_setup", "2015.03.07");
        AirOTPApplication.airotp_pin_check = true;
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        ((AirOTPApplication) ctx).onCreate();   // a later start
        // A later start keeps the UUID and the earlier date, resets the PIN flag to false, and
        // stores the secure id read from settings.
        assertEquals(uuid, AirOTPApplication.airotp_application_uuid);
        assertEquals("2015.03.07", pref("airotp_init_setup_application_first_date_setup"));
        assertFalse(AirOTPApplication.airotp_pin_check);
        assertEquals("9774d56d682e549c", pref("airotp_device_info_secure_id"));
    }

    @Test
    public void newerStoreVersionOffersTheUpdate() throws Exception {
        storeListing(11);
        Intro intro = intro();
        // With code 11, the check ends on the update dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(intro.getString(R.string.intro_version_update), shadowOf(dialog).getMessage().toString());
        // Back is consumed and the screen stays, so the dialog must be answered with one of its
        // buttons.
        assertTrue(intro.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
        assertFalse(intro.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run(50);
        // The positive answer opens the store page for the package through a market: URI.
        Intent market = shadowOf(intro).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.velrinix.airotp", market.getDataString());

        // A second launcher screen with the same listing tests the negative answer, which goes on
        // to AirOTPStart and finishes the launcher.
        Intro later = intro();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        run(50);
        assertEquals(AirOTPStart.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
        assertTrue(later.isFinishing());
    }

    @Test
    public void sameVersionNoListingOrNoNetworkGoOnToStart() throws Exception {
        // Code 10, the app's own according to the test's name, gives no offer and goes straight
        // on.
        storeListing(10);
        assertEquals(AirOTPStart.class.getName(), shadowOf(intro()).getNextStartedActivity().getComponent().getClassName());
        System.clearProperty("airotp.store.listing");
        assertEquals(AirOTPStart.class.getName(), shadowOf(intro()).getNextStartedActivity().getComponent().getClassName());
        networkOff();
        assertEquals(AirOTPStart.class.getName(), shadowOf(intro()).getNextStartedActivity().getComponent().getClassName());
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);   // no mobile radio, wifi off
        assertEquals(AirOTPStart.class.getName(), shadowOf(intro()).getNextStartedActivity().getComponent().getClassName());
        AlertDialog checking = ShadowAlertDialog.getLatestAlertDialog();   // no update dialog came after it
        assertEquals(ctx.getString(R.string.intro_version_checking), shadowOf(checking).getMessage().toString());
        assertFalse(checking.isShowing());
    }

    @Test
    public void splashShowsItsLayoutThenOpensStart() throws Exception {
        AirOTPSplashScreen splash = start(AirOTPSplashScreen.class, null);
        assertEquals(1, ((ViewGroup) splash.findViewById(android.R.id.content)).getChildCount());
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
        assertFalse(splash.isFinishing());
        // Within 2 s the splash asks for AirOTPStart and finishes.
        assertEquals(AirOTPStart.class.getName(), nextStarted(splash, 2000).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void mainScreenPagesDrawerAndBack() throws Exception {
        AirOTPMain main = openMain();
        // With nothing provisioned, the main screen opens on the provision page, and tapping the
        // drawer's site name stays there.
        assertSame(ProvisionPage.class, page(main));
        main.findViewById(R.id.airotp_drawer_sitename).performClick();
        run(100);
        assertSame(ProvisionPage.class, page(main));

        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // The action bar's menu button toggles the drawer; frames lets the slide finish before the
        // state is checked.
        main.findViewById(R.id.airotp_actionbar_menubt).performClick();
        frames(main);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        main.findViewById(R.id.airotp_actionbar_menubt).performClick();
        frames(main);
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        // Row 0 opens the site page, whose setup button shows in the action bar; row 1 opens
        // device information, which hides that button.
        drawerItem(main, 0);
        assertSame(SitePage.class, page(main));
        assertEquals(main.getString(R.string.airotp_title_site), text(main, R.id.airotp_actionbar_title_text));
        assertEquals(View.VISIBLE, main.findViewById(R.id.airotp_actionbar_site_setupbt).getVisibility());
        drawerItem(main, 1);
        assertSame(InfoPage.class, page(main));
        assertEquals(main.getString(R.string.airotp_title_deviceinfo), text(main, R.id.airotp_actionbar_title_text));
        assertEquals(View.GONE, main.findViewById(R.id.airotp_actionbar_site_setupbt).getVisibility());

        main.findViewById(R.id.airotp_actionbar_menubt).performClick();
        frames(main);
        // Back with the drawer open is consumed and only closes the drawer.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
        frames(main);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        // With the drawer closed, the first back shows a toast and stays; the second back finishes
        // the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertEquals(main.getString(R.string.airotp_backpressclose), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertTrue(main.isFinishing());
    }

    @Test
    public void provisionedMainShowsTheSiteAndAsksForThePinOnRestart() throws Exception {
        // Stores the secret through AppDriver.provisioned, encrypted under the installation id,
        // with OTP length 6 and site name Site A.
        provisioned("3132333435363738393031323334353637383930", "6", "Site A");
        AirOTPApplication.airotp_pin_check = true;
        // Built here rather than through start so the test can restart it; since it is not in
        // AppDriver's list, the test destroys it itself at the end.
        ActivityController<AirOTPMain> controller = Robolectric.buildActivity(AirOTPMain.class).setup();
        AirOTPMain main = controller.get();
        run(100);
        assertSame(OneTimePasswordPage.class, page(main));
        assertEquals("Site A", text(main, R.id.airotp_drawer_sitename));
        // Leaving for device information and then tapping the site name returns to the one-time
        // password page.
        drawerItem(main, 1);
        main.findViewById(R.id.airotp_drawer_sitename).performClick();
        run(100);
        assertSame(OneTimePasswordPage.class, page(main));

        // Coming back after a stop asks for the PIN screen.
        controller.pause().stop().restart();
        assertEquals(LockPin.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().destroy();
    }

    @Test
    public void deviceInfoShowsTheAppAndCopiesTheUuid() throws Exception {
        AirOTPMain main = openMain();
        drawerItem(main, 1);
        String uuid = AirOTPInstallation.id(ctx);
        assertEquals("1.0", text(main, R.id.airotp_info_app_version));
        assertEquals(uuid, text(main, R.id.airotp_info_app_identify));
        // Shows the unprovisioned status, and the install date equals the stored first-run date.
        assertEquals(main.getString(R.string.airotp_status_unregist), text(main, R.id.airotp_info_provision_state));
        assertEquals(pref("airotp_init_setup_application_first_date_setup"), text(main, R.id.airotp_info_install_date));
        // The copy button puts the installation UUID on the clipboard and confirms with a toast.
        main.findViewById(R.id.airotp_info_app_id_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(uuid, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(main.getString(R.string.info_app_id_copy_message), ShadowToast.getTextOfLatestToast());
    }
}
