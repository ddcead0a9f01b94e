/*
 * Dims a view's background while it is pressed and restores it on release or cancel. It returns
 * false so the view's own touch and click handling still runs. The view must have a background, or
 * getBackground returns null and the calls below fail.
 */
package com.velrinix.airotp.utils;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

public class TouchEffect implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Drawable drawable = v.getBackground();
                // mutate() is called before setAlpha so the alpha change does not spread to other
                // views that share this drawable's state.
                drawable.mutate();
                // The alpha of 150 out of 255 is roughly 59% opacity.
                drawable.setAlpha(150);

                v.setBackgroundDrawable(drawable);
            }
            else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                Drawable drawable = v.getBackground();
                // Relies on the drawable already being mutated during ACTION_DOWN.
                drawable.setAlpha(255);

                v.setBackgroundDrawable(drawable);
            }
            return false;
        }
}
