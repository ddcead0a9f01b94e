/*
 * Exercises the one-time-password page and the code generator behind it. Each test seeds the
 * default-site preferences through provisioned, opens the main screen with AppDriver, and compares
 * what the page shows (wheel digits, site name, seconds left) with TimeBasedOTP.getOTPString
 * computed at the same moment. Codes change with the epoch minute, so tests that read a code first
 * call awayFromMinuteEnd. That way the expected code and the shown code come from the same minute.
 * One test recomputes the code independently with HmacSHA256 to pin the algorithm down.
 */
package com.velrinix.airotp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velrinix.airotp.AirOTPMain;
import com.velrinix.airotp.AppDriver;
import com.velrinix.airotp.R;
import com.velrinix.airotp.common.AirOTPPreference;
import com.velrinix.airotp.module.otp.TimeBasedOTP;
import com.velrinix.airotp.module.otp.WheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.Calendar;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OneTimePasswordTest extends AppDriver {
    private static final String SECRET = "6a6ae8aba6bb4a65406d6915becab2aeda35e669";
    /**
     * Eight wheels in screen order; a six-digit code leaves the first and last hidden, so wheels()
     * reads it as "-" plus six digits plus "-".
     */
    private static final int[] WHEELS = {R.id.airotp_otppage_wheel_1, R.id.airotp_otppage_wheel_2, R.id.airotp_otppage_wheel_3,
            R.id.airotp_otppage_wheel_4, R.id.airotp_otppage_wheel_5, R.id.airotp_otppage_wheel_6,
            R.id.airotp_otppage_wheel_7, R.id.airotp_otppage_wheel_8};

    /**
     * Seeds the default site with the fixed SECRET and the name "Site A"; length is the digit
     * count as a string, "6" or "8" here.
     */
    private void provisioned(String length) {
        provisioned(SECRET, length, "Site A");
    }

    /** The digits the shown wheels draw in their middle, and "-" for each hidden wheel. */
    private static String wheels(AirOTPMain main) {
        StringBuilder shown = new StringBuilder();
        for (int id : WHEELS) {
            WheelView wheel = (WheelView) main.findViewById(id);
            if (wheel.getVisibility() != View.VISIBLE) {
                shown.append("-");
                continue;
            }
            // Draws the wheel onto an offscreen bitmap of its own size so the shadow canvas
            // records every text call with its baseline y.
            Canvas canvas = new Canvas(Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888));
            wheel.draw(canvas);
            ShadowCanvas.TextHistoryEvent middle = null;
            // Neighbouring digits are drawn above and below, so the text whose y is closest to
            // half the height wins: with height 300 and texts at y 60, 160 and 260, the one at 160
            // is picked.
            for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
                ShadowCanvas.TextHistoryEvent text = shadowOf(canvas).getDrawnTextEvent(i);
                if (middle == null || Math.abs(text.y - wheel.getHeight() / 2f) < Math.abs(middle.y - wheel.getHeight() / 2f))
                    middle = text;
            }
            // The painted middle digit must equal the wheel's current item, so a wheel that holds
            // one digit but draws another fails here.
            assertEquals(String.valueOf(wheel.getCurrentItem()), middle.text);
            shown.append(middle.text);
        }
        return shown.toString();
    }

    private static void awayFromMinuteEnd() throws InterruptedException {
        // From second 56 on, this polls every 200 ms until the next minute begins, leaving more
        // than four seconds before the code changes.
        while (Calendar.getInstance().get(Calendar.SECOND) >= 56)
            Thread.sleep(200);
    }

    @Test
    public void wheelsShowTheCurrentCodeOfTheSite() throws Exception {
        awayFromMinuteEnd();
        provisioned("6");
        AirOTPMain main = AppDriver.openMain();
        assertEquals("-" + TimeBasedOTP.getOTPString(SECRET, "6") + "-", wheels(main));
        assertEquals("Site A", ((TextView) main.findViewById(R.id.airotp_otppage_sitetext_name)).getText().toString());
        int left = Integer.parseInt(((TextView) main.findViewById(R.id.airotp_otppage_textview_time)).getText().toString());
        // At second 20 the counter should read 40; the delta of 1 absorbs a second ticking between
        // the page's read and this one.
        assertEquals(60 - Calendar.getInstance().get(Calendar.SECOND), left, 1);

        // Reopening after changing the length to "8" fills all eight wheels, so no dashes are
        // expected.
        closeApp();
        awayFromMinuteEnd();
        provisioned("8");
        assertEquals(TimeBasedOTP.getOTPString(SECRET, "8"), wheels(AppDriver.openMain()));
    }

    @Test
    public void countsDownBlinksUnderTenTurnsToTheNextCodeAndStopsWhenLeft() throws Exception {
        awayFromMinuteEnd();
        provisioned("6");
        AirOTPMain main = AppDriver.openMain();
        TextView time = (TextView) main.findViewById(R.id.airotp_otppage_textview_time);
        String code = TimeBasedOTP.getOTPString(SECRET, "6");
        // The loop below advances the app in 250 ms steps until this epoch minute ends.
        long minute = System.currentTimeMillis() / 60000;
        int first = Integer.parseInt(time.getText().toString());
        int last = first;
        // A blink animation runs only once fewer than ten seconds are left.
        assertEquals(first >= 10, shadowOf(time).getAnimations().isEmpty());
        while (System.currentTimeMillis() / 60000 == minute) {
            AppDriver.run(250);
            int left = Integer.parseInt(time.getText().toString());
            if (left < 10 && left < last) {   // just ticked under ten: highlighted and blinking
                assertEquals(0xFF01AAB0, time.getCurrentTextColor());
                assertFalse(shadowOf(time).getAnimations().isEmpty());
            }
            // last keeps the lowest count seen, so the check above fires on each downward tick,
            // such as 9 to 8, and not on repeated reads.
            last = Math.min(last, left);
        }
        // The counter jumps back up at the new minute, but last keeps the minimum, which must have
        // fallen below its start and below ten.
        assertTrue(last < first && last < 10);
        AppDriver.run(2600);   // the wheels turn for 2 s
        // Computed after the roll-over, so this is the new minute's code and must differ from the
        // one taken before the loop.
        String next = TimeBasedOTP.getOTPString(SECRET, "6");
        assertNotEquals(code, next);
        assertEquals("-" + next + "-", wheels(main));
        assertTrue(Integer.parseInt(time.getText().toString()) >= 56);

        // Read before switching, because afterwards content_frame holds the page for drawer item
        // 1.
        Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        ((ListView) main.findViewById(R.id.left_drawer_list)).performItemClick(null, 1, 1);
        AppDriver.run(100);
        // taskTimer is private; reflection reads it to show that leaving the page cancelled the
        // countdown task.
        Field timer = OneTimePasswordPage.class.getDeclaredField("taskTimer");
        timer.setAccessible(true);
        assertTrue(((AsyncTask<?, ?, ?>) timer.get(page)).isCancelled());
    }

    @Test
    public void unprovisionedPageWarnsAndItsOkOpensTheProvisionPage() throws Exception {
        provisioned("6");
        // The secret stays stored while the completion flag is cleared, so the page treats the
        // default site as unprovisioned.
        AirOTPPreference.setPreferenceValue(ctx, "airotp_init_setup_defaultsite_provision_complete", false);
        AirOTPMain main = AppDriver.openMain();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, OneTimePasswordPage.newInstance(
                (TextView) main.findViewById(R.id.airotp_actionbar_title_text),
                (ImageView) main.findViewById(R.id.airotp_actionbar_site_setupbt),
                (TextView) main.findViewById(R.id.airotp_drawer_sitename))).commit();
        AppDriver.run(100);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.otp_not_provision_msg), shadowOf(dialog).getMessage().toString());
        // OK switches to ProvisionPage and empties the stored secret and server name.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.run(100);
        assertSame(ProvisionPage.class, main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
        assertEquals("", AirOTPPreference.getPreferenceValueString(ctx, "airotp_init_setup_defaultsite_provision_secretkey"));
        assertEquals("", AirOTPPreference.getPreferenceValueString(ctx, "airotp_init_setup_defaultsite_provision_servername"));
    }

    @Test
    public void codeIsTheTruncatedHmacSha256OfTheMinute() throws Exception {
        awayFromMinuteEnd();
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(SECRET.getBytes("US-ASCII"), "RAW"));
        // The counter is the epoch minute as an 8-byte big-endian long, ByteBuffer's default
        // order.
        byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(System.currentTimeMillis() / 60000).array());
        // The low four bits of the last byte give an offset from 0 to 15; a 32-byte HmacSHA256
        // digest always has the four bytes from there.
        int offset = hash[hash.length - 1] & 0xf;
        long binary = ByteBuffer.wrap(hash, offset, 4).getInt() & 0x7fffffffL;
        // The low decimal places are kept, zero-padded: 1234567890 gives "34567890" for eight
        // digits and "567890" for six.
        assertEquals(String.format("%08d", binary % 100000000), TimeBasedOTP.getOTPString(SECRET, "8"));
        assertEquals(String.format("%06d", binary % 1000000), TimeBasedOTP.getOTPString(SECRET, "6"));
        // Without a length argument the generator gives eight digits.
        assertEquals(String.format("%08d", binary % 100000000), TimeBasedOTP.getOTPString(SECRET));
        assertNull(TimeBasedOTP.getOTPString(null, "6"));
        assertNull(TimeBasedOTP.getOTPString("", "6"));
    }
}
