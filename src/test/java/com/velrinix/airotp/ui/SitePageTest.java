/*
 * Tests the sites page: listing provisioned sites newest first, switching the current site, set-up
 * mode, and removing a site by long press, remove icon or swipe menu. Sites are either provisioned
 * through scan and the ServerTest server, or inserted straight into the DBManager database when a
 * test needs many rows or chosen delete URLs. In these tests each removal passes through the
 * confirmation in confirm and then a release request to the site's delete URL. The tests then
 * check the toast or error dialog, the rows shown and the rows left in the database. The main
 * field holds the activity the helpers act on, so openMain or provision must run first.
 */
package com.velrinix.airotp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velrinix.airotp.AirOTPMain;
import com.velrinix.airotp.R;
import com.velrinix.airotp.common.AirOTPPreference;
import com.velrinix.airotp.model.SiteDBSelectData;
import com.velrinix.airotp.utils.DBManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;


public class SitePageTest extends ServerTest {
    private AirOTPMain main;

    /** Provisions each site through the scanner and the server, the later ones from the sites page's add button. */
    private void provision(String... names) throws Exception {
        // Site i is issued with 6 + 2·i digits, so "Site A" gets six and "Site B" eight; the
        // helper ends on the sites page.
        main = openMain();
        for (int i = 0; i < names.length; i++) {
            if (i > 0) {
                openSites();
                main.findViewById(R.id.airotp_site_listview_add_img).performClick();
                run(100);
            }
            scan(main, server.url() + "?cmd=registerProvision&activation_key=" + server.issue(names[i], 6 + 2 * i));
        }
        openSites();
    }

    /**
     * Drawer item 0 opens the sites page; run(200) lets the fragment swap and the list fill.
     */
    private void openSites() throws InterruptedException {
        ((ListView) main.findViewById(R.id.left_drawer_list)).performItemClick(null, 0, 0);
        run(200);
    }

    private ListView list() {
        return (ListView) main.findViewById(R.id.airotp_site_listview);
    }

    /**
     * Only rows currently laid out are read, so after scrolling this is the visible window, not
     * the whole list.
     */
    private List<String> shownSites() {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list().getChildCount(); i++)
            names.add(((TextView) list().getChildAt(i).findViewById(R.id.site_list_item_name)).getText().toString());
        return names;
    }

    /**
     * Sends a one-pointer event at x and the vertical middle of a visible row through the list's
     * own touch handling, so its gesture listeners see it.
     */
    private void touch(int action, float x, int row) {
        View child = list().getChildAt(row);
        long now = SystemClock.uptimeMillis();
        list().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, child.getTop() + child.getHeight() / 2f, 0));
    }

    private void longPress(int row) throws InterruptedException {
        touch(MotionEvent.ACTION_DOWN, 20, row);
        // Holding past the system long-press timeout, with 200 ms spare, lets the long click fire
        // before the release.
        run(ViewConfiguration.getLongPressTimeout() + 200);
        touch(MotionEvent.ACTION_UP, 20, row);
    }

    /** Answers the confirmation (OK or Cancel) and lets the release run. */
    private void confirm(int button) throws InterruptedException {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Every removal path must first show the delete-confirmation message.
        assertEquals(main.getString(R.string.site_item_delete), shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        settle();
    }

    private String lastDialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void listsSwitchesAndTogglesTheSetUpMode() throws Exception {
        provision("Site A", "Site B");
        // "Site B" was added last, so it heads the list.
        assertEquals(List.of("Site B", "Site A"), shownSites());
        assertEquals(main.getString(R.string.airotp_title_site),
                ((TextView) main.findViewById(R.id.airotp_actionbar_title_text)).getText().toString());

        View setUp = main.findViewById(R.id.airotp_actionbar_site_setupbt);
        setUp.performClick();
        // In set-up mode every row shows its remove icon.
        for (int i = 0; i < 2; i++)
            assertEquals(View.VISIBLE, list().getChildAt(i).findViewById(R.id.site_list_item_layout_image_remove).getVisibility());
        // A row tap in set-up mode warns instead of switching sites.
        list().performItemClick(list().getChildAt(1), 1, 0);
        assertEquals(main.getString(R.string.site_item_setting_warning), lastDialogMessage());
        setUp.performClick();
        assertEquals(View.INVISIBLE, list().getChildAt(0).findViewById(R.id.site_list_item_layout_image_remove).getVisibility());
        // The mode is switched on again, and the reopened page must start with it off, so the tap
        // below switches sites.
        setUp.performClick();
        openSites();    // the page opened anew starts with the mode off

        list().performItemClick(list().getChildAt(1), 1, 0);
        run(200);
        // Database order is oldest first, so index 0 is "Site A", shown in row 1.
        SiteDBSelectData siteA = sites().get(0);
        assertEquals(siteA.getSecretKey(), pref("airotp_init_setup_defaultsite_provision_secretkey"));
        assertEquals("6", pref("airotp_init_setup_defaultsite_provision_otplength"));
        assertEquals("Site A", ((TextView) main.findViewById(R.id.airotp_drawer_sitename)).getText().toString());
        assertEquals("Site A", ((TextView) main.findViewById(R.id.airotp_otppage_sitetext_name)).getText().toString());
        assertSame(OneTimePasswordPage.class, main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
        // "Site A" has six digits, so the eighth wheel is gone.
        assertEquals(View.GONE, main.findViewById(R.id.airotp_otppage_wheel_8).getVisibility());

        openSites();
        main.findViewById(R.id.airotp_site_listview_add_img).performClick();
        run(100);
        assertSame(ProvisionPage.class, main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
    }

    @Test
    public void removingAsksThenReleasesAtTheServerAndTheFirstSiteLeftBecomesCurrent() throws Exception {
        provision("Site A", "Site B");
        // Row 0 is "Site B"; once it is released at the server, "Site A", the first site left,
        // becomes the current site.
        longPress(0);
        confirm(AlertDialog.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.site_provision_release_success_msg_title), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Site A"), shownSites());
        assertEquals(1, sites().size());
        assertEquals(sites().get(0).getSecretKey(), pref("airotp_init_setup_defaultsite_provision_secretkey"));
        assertEquals("Site A", pref("airotp_init_setup_defaultsite_provision_servername"));

        // The remove icon gives the same confirmation; Cancel leaves the database unchanged.
        main.findViewById(R.id.airotp_actionbar_site_setupbt).performClick();
        list().getChildAt(0).findViewById(R.id.site_list_item_layout_image_remove).performClick();
        confirm(AlertDialog.BUTTON_NEGATIVE);
        main.findViewById(R.id.airotp_actionbar_site_setupbt).performClick();
        assertEquals(1, sites().size());

        // Cleared so that only this swipe's log messages are checked.
        ShadowLog.clear();
        // A 200 px right-to-left drag on row 0, starting 20 px from the right edge, opens that
        // row's swipe menu.
        touch(MotionEvent.ACTION_DOWN, list().getWidth() - 20, 0);
        touch(MotionEvent.ACTION_MOVE, list().getWidth() - 120, 0);
        touch(MotionEvent.ACTION_UP, list().getWidth() - 220, 0);
        List<String> logged = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AirOTP"))
            logged.add(item.msg);
        assertTrue(logged.contains("SitePage[siteOnSwipeListener] start : 0"));
        assertTrue(logged.contains("SitePage[siteOnSwipeListener] end : 0"));
        // The menu is the row's second child; tapping its first child hides the menu and asks for
        // confirmation.
        View menu = ((ViewGroup) list().getChildAt(0)).getChildAt(1);
        assertEquals(View.VISIBLE, menu.getVisibility());
        ((ViewGroup) menu).getChildAt(0).performClick();
        assertEquals(View.GONE, menu.getVisibility());
        confirm(AlertDialog.BUTTON_POSITIVE);
        // Removing the last site clears the provisioned flag and sets the server name back to the
        // app's name.
        assertTrue(sites().isEmpty());
        assertTrue(shownSites().isEmpty());
        assertFalse(AirOTPPreference.getPreferenceValueBoolean(ctx, "airotp_init_setup_defaultsite_provision_complete"));
        assertEquals(main.getString(R.string.app_name), pref("airotp_init_setup_defaultsite_provision_servername"));
    }

    @Test
    public void aScrolledListShowsAndRemovesTheSitesOfItsRows() throws Exception {
        DBManager db = new DBManager(ctx, "airotp.db", null, 1);
        // Thirty rows are inserted with an empty last argument, so none has a delete URL and
        // removal takes the local path.
        for (int i = 0; i < 30; i++)
            db.insert("Site " + i, server.url(), "k" + i, "", "6", "");
        main = openMain();
        openSites();
        main.findViewById(R.id.airotp_actionbar_site_setupbt).performClick();   // more sites than rows
        for (int i = 0; i < 20; i++)
            list().scrollListBy(list().getChildAt(0).getHeight());   // rows scrolled out are used again
        run(100);
        int first = list().getFirstVisiblePosition();
        assertTrue(first > 0);
        // Newest first, position p shows "Site " + (29 − p): with first at 12 the top rows read
        // "Site 17" and "Site 16".
        assertEquals("Site " + (29 - first), shownSites().get(0));
        assertEquals("Site " + (29 - first - 1), shownSites().get(1));
        list().getChildAt(0).findViewById(R.id.site_list_item_layout_image_remove).performClick();
        confirm(AlertDialog.BUTTON_POSITIVE);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();   // no delete URL: removed here
        run(100);
        assertEquals(29, sites().size());
        // The removed site is the one the row showed after scrolling, not the one its reused view
        // held before.
        assertNull(db.getDBDataFromSiteName("Site " + (29 - first)));
    }

    @Test
    public void failedReleasesKeepTheSiteAndOneWithoutDeleteUrlIsRemovedLocally() throws Exception {
        DBManager db = new DBManager(ctx, "airotp.db", null, 1);
        // The last argument is the delete URL: none for "Local", the HTML page for "Page", an
        // unserved path for "Missing", and the real server with an unissued key for "Refused".
        db.insert("Local", server.url(), "k1", "", "6", "");
        db.insert("Page", server.url(), "k2", "", "6", at("/page"));
        db.insert("Missing", server.url(), "k3", "", "6", at("/missing"));
        db.insert("Refused", server.url(), "unknown", "", "6", server.url());
        // Makes "Refused" the current site with a fixed secret and six digits.
        provisioned("3132333435363738393031323334353637383930", "6", "Refused");
        main = openMain();
        openSites();
        // Inserted last, shown first.
        assertEquals(List.of("Refused", "Missing", "Page", "Local"), shownSites());

        longPress(0);
        confirm(AlertDialog.BUTTON_POSITIVE);
        // The server refuses the unknown key with error 201; rows 1 and 2 then fail with 103 and
        // 202, as in provisioning.
        assertEquals(main.getString(R.string.provision_release_error_201), lastDialogMessage());
        longPress(1);
        confirm(AlertDialog.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.server_result_data_null) + " - 103", lastDialogMessage());
        longPress(2);
        confirm(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Json Object is Null - 202", lastDialogMessage());
        networkOff();
        longPress(0);
        confirm(AlertDialog.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.network_disconnect) + " - 101", lastDialogMessage());
        // No failed release removed any of the four sites.
        assertEquals(4, sites().size());

        // "Local" has no delete URL, so a second dialog offers removal on the device only, and OK
        // removes it.
        longPress(3);
        confirm(AlertDialog.BUTTON_POSITIVE);
        AlertDialog local = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.site_provision_deleteurl_notfound), shadowOf(local).getMessage().toString());
        local.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run(100);
        assertEquals(List.of("Refused", "Missing", "Page"), shownSites());
        assertEquals(3, sites().size());
    }
}
