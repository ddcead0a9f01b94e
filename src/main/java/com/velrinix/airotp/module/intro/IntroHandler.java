/*
 * Forwards each message delivered to this Handler to the Intro activity's handleMessage. The
 * activity is held only weakly, so a queued message cannot keep it alive, and messages that arrive
 * after it is collected are dropped.
 */
package com.velrinix.airotp.module.intro;

import android.os.Handler;
import android.os.Message;

import com.velrinix.airotp.ui.Intro;

import java.lang.ref.WeakReference;

public class IntroHandler extends Handler {
	// Prevents leakage of instances
	private final WeakReference<Intro> introAct;
	
	public IntroHandler(Intro introAct) { 
        this.introAct = new WeakReference<Intro>(introAct); 
    } 
	
	@Override
	public void handleMessage(Message msg) { 
		Intro theIntro = introAct.get(); 
        if (theIntro != null) { 
        	theIntro.handleMessage(msg);
		}
	}
}
