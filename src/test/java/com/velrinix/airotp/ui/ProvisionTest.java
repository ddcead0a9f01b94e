/*
 * Provisions sites by feeding scan results into the main screen's provision page, then checks what
 * the app stores and shows. Success cases use an activation key issued by the server that
 * ServerTest starts, and read back preferences, the site database and the current fragment.
 * Failure cases point the scan at malformed text, an unknown key, a wrong path, a non-JSON page or
 * a dead network, and match the error dialog each one produces. lastDialogMessage clears
 * Robolectric's dialog record after each read, so one failure's dialog is never taken for the
 * next.
 */
package com.velrinix.airotp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.velrinix.airotp.AirOTPApplication;
import com.velrinix.airotp.AirOTPMain;
import com.velrinix.airotp.R;
import com.velrinix.airotp.common.AirOTPPreference;
import com.velrinix.airotp.model.SiteDBSelectData;
import com.velrinix.airotp.utils.Crypto.CryptoUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;


public class ProvisionTest extends ServerTest {
    /**
     * Returns null when no dialog has been shown since the last reset.
     */
    private static String lastDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = dialog == null ? null : shadowOf(dialog).getMessage().toString();
        ShadowAlertDialog.reset();
        return message;
    }

    @Test
    public void scanRegistersStoresTheSiteAndOpensItsCode() throws Exception {
        AirOTPMain main = openMain();
        // A registerProvision URL carrying a fresh key for "Site A" with six digits.
        scan(main, server.url() + "?cmd=registerProvision&activation_key=" + server.issue("Site A", 6));

        assertEquals(main.getString(R.string.provision_success_msg_title), ShadowToast.getTextOfLatestToast());
        // The secret is stored AES-encrypted under the application UUID with its dashes removed,
        // and must decrypt to 40 lowercase hex characters.
        String secret = new CryptoUtils(AirOTPApplication.airotp_application_uuid.replace("-", ""))
                .aes256DecryptString(pref("airotp_init_setup_defaultsite_provision_secretkey"));
        assertTrue(secret.matches("[0-9a-f]{40}"));
        assertEquals("6", pref("airotp_init_setup_defaultsite_provision_otplength"));
        assertEquals("Site A", pref("airotp_init_setup_defaultsite_provision_servername"));
        assertTrue(AirOTPPreference.getPreferenceValueBoolean(ctx, "airotp_init_setup_defaultsite_provision_complete"));
        List<SiteDBSelectData> sites = sites();
        assertEquals(1, sites.size());
        assertEquals("Site A", sites.get(0).getSiteName());
        // The delete URL stored for the site is the server address it registered with.
        assertEquals(server.url(), sites.get(0).getDeleteURL());
        assertSame(OneTimePasswordPage.class, main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
        assertEquals("Site A", ((TextView) main.findViewById(R.id.airotp_otppage_sitetext_name)).getText().toString());

        // A second site of the same name, added from the sites page, is stored under a suffixed name.
        ((ListView) main.findViewById(R.id.left_drawer_list)).performItemClick(null, 0, 0);
        run(100);
        // Drawer item 0 is the sites page; its add button leads back to the provision page.
        main.findViewById(R.id.airotp_site_listview_add_img).performClick();
        run(100);
        scan(main, server.url() + "?cmd=registerProvision&activation_key=" + server.issue("Site A", 8));
        sites = sites();
        assertEquals(2, sites.size());
        // The second site of the same name gets "Site A_" plus a suffix and becomes the current
        // server name.
        assertTrue(sites.get(1).getSiteName().startsWith("Site A_"));
        assertEquals(sites.get(1).getSiteName(), pref("airotp_init_setup_defaultsite_provision_servername"));
    }

    @Test
    public void failuresShowTheirDialogsAndStoreNoSite() throws Exception {
        AirOTPMain main = openMain();
        String register = "?cmd=registerProvision&activation_key=";

        // Text that is not a URL is rejected with the format-error dialog.
        scan(main, "AIROTP-1234");
        assertEquals(main.getString(R.string.provision_qrscan_fail_format_error), lastDialogMessage());

        // Each failure maps to its own message: an unknown key gives error 101, an unserved path
        // gives the null-data text with 103, the HTML page gives 202, and a dead network gives the
        // disconnect text with 101.
        scan(main, server.url() + register + "unknown");
        assertEquals(main.getString(R.string.provision_error_message_101), lastDialogMessage());

        // One issued key is reused, so only the address differs between the next cases.
        String key = server.issue("Site B", 6);
        scan(main, at("/missing") + register + key);
        assertEquals(main.getString(R.string.server_result_data_null) + " - 103", lastDialogMessage());

        scan(main, at("/page") + register + key);
        assertEquals("Json Object is Null - 202", lastDialogMessage());

        networkOff();
        scan(main, server.url() + register + key);
        assertEquals(main.getString(R.string.network_disconnect) + " - 101", lastDialogMessage());

        scan(main, null);   // cancelled: only the scanner's loading dialog was shown, now closed
        assertEquals(main.getString(R.string.provision_qr_load), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // None of the failures stored a site or left the provision page.
        assertFalse(AirOTPPreference.getPreferenceValueBoolean(ctx, "airotp_init_setup_defaultsite_provision_complete"));
        assertTrue(sites().isEmpty());
        assertSame(ProvisionPage.class, main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());

        // With no scanner in the app, a dialog offers to look for one.
        shadowOf(ctx.getPackageManager()).removeActivity(new ComponentName(ctx, CaptureActivity.class));
        // With CaptureActivity unregistered and activity checking on, the scanner cannot be
        // started, so the scan button shows the download prompt instead.
        shadowOf((Application) ctx).checkActivities(true);
        run(1000);
        main.findViewById(R.id.airotp_provision_scanbt).performClick();
        run(2000);
        assertEquals("Download a scanner code activity?", lastDialogMessage());
    }
}
