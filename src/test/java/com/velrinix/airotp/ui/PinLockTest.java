/*
 * Drives the PIN lock screen through its set-up and entry flows, plus the root check, back-key
 * handling and PIN encryption. type presses keys by looking up each digit button's resource id by
 * name, so a test enters a string such as "12<" as a user would. Set-up takes the same PIN twice
 * before storing it, encrypted, in preferences and handing back to AirOTPStart. Entry checks a
 * typed PIN against that stored value. Toasts, dialogs and started intents are read through
 * Robolectric shadows, and AppDriver.run lets delayed work such as the shake animation finish.
 */
package com.velrinix.airotp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrinix.airotp.AirOTPApplication;
import com.velrinix.airotp.AirOTPMain;
import com.velrinix.airotp.AirOTPStart;
import com.velrinix.airotp.AppDriver;
import com.velrinix.airotp.R;
import com.velrinix.airotp.common.AirOTPPreference;
import com.velrinix.airotp.utils.Crypto.BouncyCastleSeed;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class PinLockTest extends AppDriver {

    /**
     * AirOTPStart must forward to LockPin and finish itself; the forwarded intent is then started
     * and its LockPin returned.
     */
    private LockPin openLockFromStart() throws Exception {
        AirOTPStart start = start(AirOTPStart.class, null);
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(LockPin.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());
        return AppDriver.start(next);
    }

    private static void type(Activity lock, String keys) {
        for (char key : keys.toCharArray()) {
            // '<' is the delete key; any other character picks the view named
            // "airotp_password_number_key" plus that character, so "7" presses
            // airotp_password_number_key7.
            int id = key == '<' ? R.id.airotp_password_number_key_back
                    : lock.getResources().getIdentifier("airotp_password_number_key" + key, "id", lock.getPackageName());
            lock.findViewById(id).performClick();
        }
    }

    private static String title(Activity lock) {
        return ((TextView) lock.findViewById(R.id.airotp_password_info_title)).getText().toString();
    }

    @Test
    public void setUpStoresTheEncryptedPinThenEntryLetsTheRightOneIn() throws Exception {
        LockPin lock = openLockFromStart();
        assertEquals(lock.getString(R.string.airotp_password_info_msg_title_setup_pincode), title(lock));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());   // not rooted
        type(lock, "1234");
        // After the first four digits the screen asks for the PIN again instead of storing it.
        assertEquals(lock.getString(R.string.airotp_password_info_msg_renew), ShadowToast.getTextOfLatestToast());
        type(lock, "1234");
        String stored = AirOTPPreference.getPreferenceValueString(ctx, "airotp_init_setup_application_pin_code");
        // The preference holds ciphertext, not the digits; BouncyCastleSeed decrypts it back to
        // the PIN.
        assertNotEquals("1234", stored);
        assertEquals("1234", BouncyCastleSeed.decryptValueAESBASE64(stored));
        assertTrue(AirOTPPreference.getPreferenceValueBoolean(ctx, "airotp_init_setup_application_pin_setup_complete"));
        assertEquals(AirOTPStart.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
        assertTrue(lock.isFinishing());

        // With the PIN entered, the routing screen opens the main screen.
        AirOTPStart start = start(AirOTPStart.class, null);
        assertEquals(AirOTPMain.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());

        // Entry: a wrong PIN toasts, shakes and clears; the right one goes on.
        LockPin entry = start(LockPin.class, null);
        assertEquals(entry.getString(R.string.airotp_password_info_msg_title_input_pincode), title(entry));
        type(entry, "9999");
        assertEquals(entry.getString(R.string.airotp_password_incorrect_pin), ShadowToast.getTextOfLatestToast());
        assertNotNull(entry.findViewById(R.id.airotp_password_input_shake).getAnimation());
        type(entry, "1");    // the pad is locked while it shakes
        AppDriver.run(900);
        // The rejected attempt started nothing.
        assertNull(shadowOf(entry).getNextStartedActivity());
        // Had the "1" been taken during the shake, this entry would complete as "1123"; opening
        // AirOTPStart shows it was dropped.
        type(entry, "1234");
        assertEquals(AirOTPStart.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingOrADifferingSecondEntryStartsOverAndDeleteRemovesTheLastDigit() throws Exception {
        LockPin lock = openLockFromStart();
        type(lock, "1234");
        getInstrumentation().callActivityOnPause(lock);   // set-up starts over after a pause
        getInstrumentation().callActivityOnResume(lock);
        // After the resume this "1234" is a first entry again, so "5678" is the confirmation and
        // fails.
        type(lock, "1234");
        type(lock, "5678");
        assertEquals(lock.getString(R.string.airotp_password_incorrect_pin), ShadowToast.getTextOfLatestToast());
        assertNotNull(lock.findViewById(R.id.airotp_password_input_shake).getAnimation());
        assertFalse(AirOTPPreference.getPreferenceValueBoolean(ctx, "airotp_init_setup_application_pin_setup_complete"));
        // Waits out the shake, during which keys are ignored.
        AppDriver.run(900);

        // "12<" leaves only "1": the first field shows no text and the second slot is back to its
        // empty background.
        type(lock, "12<");
        assertEquals("", ((TextView) lock.findViewById(R.id.airotp_password_tv_input1)).getText().toString());
        assertEquals(R.drawable.airotp_password_input_bg,
                shadowOf(((ImageView) lock.findViewById(R.id.airotp_password_input2)).getDrawable()).getCreatedFromResId());
        // "345" completes the first entry as "1345", and the second entry must match it, so
        // storing "1345" proves delete removed only the last digit.
        type(lock, "345");
        type(lock, "1345");
        assertEquals("1345", BouncyCastleSeed.decryptValueAESBASE64(
                AirOTPPreference.getPreferenceValueString(ctx, "airotp_init_setup_application_pin_code")));
    }

    @Test
    public void rootedDeviceShowsTheWarningWhoseOkCloses() throws Exception {
        // A su file under the root directory Robolectric provides trips the root check;
        // createNewFile must succeed, so no leftover file can pass the test.
        File su = new File(Environment.getRootDirectory(), "bin/su");
        su.getParentFile().mkdirs();
        assertTrue(su.createNewFile());
        try {
            LockPin lock = start(LockPin.class, null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals(lock.getString(R.string.airotp_rooted_detecting_true), shadowOf(dialog).getMessage().toString());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            AppDriver.run(50);
            assertTrue(lock.isFinishing());
        } finally {
            // Deleted even on failure so later tests run on an unrooted device.
            su.delete();
        }
    }

    @Test
    public void backClosesEveryActivity() throws Exception {
        AirOTPMain main = start(AirOTPMain.class, null);
        // The main screen starts LockPin, which is taken from its next started activity.
        LockPin lock = AppDriver.start(shadowOf(main).getNextStartedActivity());
        assertTrue(AirOTPApplication.activities.contains(main));
        // Back on the lock screen is consumed and finishes main as well as the lock screen.
        assertTrue(lock.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(main.isFinishing());
        assertTrue(lock.isFinishing());
    }

    @Test
    public void seedDecryptsWhatItEncryptedWithAFreshIvEachTime() {
        // Encrypting the same value twice gives different strings, yet each decrypts to the input.
        String first = BouncyCastleSeed.encryptValueAESBASE64("0042");
        String second = BouncyCastleSeed.encryptValueAESBASE64("0042");
        assertNotEquals(first, second);
        assertEquals("0042", BouncyCastleSeed.decryptValueAESBASE64(first));
        assertEquals("0042", BouncyCastleSeed.decryptValueAESBASE64(second));
    }
}
