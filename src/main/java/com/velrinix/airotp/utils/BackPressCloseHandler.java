/*
 * Implements press-back-twice-to-exit: the first press shows a guide toast and records the time. A
 * second press within 1500 ms cancels that toast and finishes the activity.
 */
package com.velrinix.airotp.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.velrinix.airotp.R;

/*
 * Check on Backpress[Global] for closing application
 * and Show the guide word of "Exit" on Toast class.
 */
public class BackPressCloseHandler {
	private Activity act = null;
 	private Context ctx = null;
    /**
     * Starting at 0 makes the first press always count as a first press.
     */
    private long backKeyPressedTime = 0L;
	private Toast toast;
	
    public BackPressCloseHandler(Context ctx, Activity act) {
    	this.ctx = ctx;
    	this.act = act;
    }
 
    public void onBackPressed() {
        // Example: a first press at time t and a second at t+1200 finishes the activity, while a
        // second press at t+2000 restarts the window and shows the toast again.
        if (System.currentTimeMillis() > backKeyPressedTime + 1500) {
            backKeyPressedTime = System.currentTimeMillis();
            showGuide();
            return;
            }
        if (System.currentTimeMillis() <= backKeyPressedTime + 1500) {
            // toast is non-null here because the first press always goes through showGuide.
            toast.cancel();
            act.finish();
        }
    }

    public void showGuide() {
		String guideStr = ctx.getString(R.string.airotp_backpressclose);
		
		toast = Toast.makeText(ctx, ""+guideStr, Toast.LENGTH_SHORT);
		toast.show();
    }
}
