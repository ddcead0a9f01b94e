package com.velrinix.airotp.module.otp;

/**
 * Wheel scrolled listener interface.
 * <p>
 * <ul>
 * <li>The onScrollingStarted() method is called when wheel view starts scrolling
 * <li>The onScrollingFinished() method is called when wheel view finished scrolling
 */
public interface OnWheelScrollListener {
    
    /**
     * Callback method to be invoked when scrolling started.
     * 
     * @param wheel
     *            the wheel view whose state has changed.
     */
    void onScrollingStarted(WheelView wheel);
	
    /**
     * Callback method to be invoked when scrolling ended.
     * 
     * @param wheel
     *            the wheel view whose state has changed.
     */
    void onScrollingFinished(WheelView wheel);
}
