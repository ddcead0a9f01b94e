package com.velrinix.airotp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.velrinix.airotp.ui.LockPin;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches the app from its launcher entry as Android would, starts every activity it
 * asks for in turn, saves a screenshot of each under target/screens and prints its texts.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp extends AppDriver {

    @Test
    public void freshStartEndsOnPinSetUp() throws Exception {
        AppDriver.setUpDevice();
        Intent intent = ctx.getPackageManager()
                .getLaunchIntentForPackage(ctx.getPackageName());
        assertNotNull(intent);
        Activity activity = null;
        for (int screen = 1; intent != null; screen++) {
            activity = AppDriver.start(intent);
            AppDriver.run(300);
            String name = screen + "-" + activity.getClass().getSimpleName();
            AppDriver.screenshot(activity, name);
            System.out.println("[" + name + "] " + AppDriver.texts(activity.getWindow().getDecorView()));
            intent = AppDriver.nextStarted(activity, 5000);
        }
        assertEquals(LockPin.class, activity.getClass());
        assertEquals(activity.getString(R.string.airotp_password_info_msg_title_setup_pincode),
                ((TextView) activity.findViewById(R.id.airotp_password_info_title)).getText().toString());
    }
}
