/*
 * Relays every message posted to this Handler to ProvisionPage.handleMessage. The page is held
 * weakly, so messages that arrive after it has been collected are discarded.
 */
package com.velrinix.airotp.module.provision;

import android.os.Handler;
import android.os.Message;

import com.velrinix.airotp.ui.ProvisionPage;

import java.lang.ref.WeakReference;

public class ProvisionHandler extends Handler {
	// Prevents leakage of instances
	private final WeakReference<ProvisionPage> provisionAct;
	
	public ProvisionHandler(ProvisionPage provisionAct) { 
        this.provisionAct = new WeakReference<ProvisionPage>(provisionAct); 
    } 
	
	@Override
	public void handleMessage(Message msg) { 
		ProvisionPage thisProvisionAct = provisionAct.get(); 
        if (thisProvisionAct != null) { 
        	thisProvisionAct.handleMessage(msg);
		}
	}
}
