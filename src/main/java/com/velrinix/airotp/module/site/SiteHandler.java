/*
 * Passes each message on to a SitePage held through a weak reference, so queued messages do not
 * keep the page in memory. Messages that arrive after the page has been collected are dropped.
 */
package com.velrinix.airotp.module.site;

import android.os.Handler;
import android.os.Message;

import com.velrinix.airotp.ui.SitePage;

import java.lang.ref.WeakReference;

/**
 * SiteHandler Class
 * @Description OTP Site Activity Handler Process
 */
public class SiteHandler extends Handler {


    private final WeakReference<SitePage> siteAct;

    public SiteHandler(SitePage site) {
        siteAct = new WeakReference<SitePage>(site);
    }

    @Override
    public void handleMessage(Message msg) {
    	SitePage site = siteAct.get();
        if (site != null) {

        	site.handleMessage(msg);
        }
    }
}
