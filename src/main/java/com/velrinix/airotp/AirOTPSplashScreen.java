/*
 * Shows the splash layout for about one second, waiting on a background thread, then opens
 * AirOTPStart on the UI thread and finishes. isRunning makes the hand-off happen at most once and
 * not after the splash is destroyed. The back key is ignored while it shows.
 */
package com.velrinix.airotp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

public class AirOTPSplashScreen extends Activity {
    
    private boolean isRunning ;
    
    @Override
    public void onCreate(Bundle savedInstanceState){
	super.onCreate(savedInstanceState);
	
	setContentView(R.layout.splash);

	// Set before the timer starts; doFinish acts only while it is still true.
	isRunning = true;
	startSplash();
	
    }
    @Override
    protected void onDestroy(){
	// A splash destroyed before its hand-off (recreated, for example) leaves it to the new one.
	isRunning = false;
	super.onDestroy();
    }
    private void startSplash() {
	new Thread( new Runnable() {
	    
	    @Override
	    public void run(){
		
		try{
		    try {
			// One-second wait off the UI thread; the finally block posts the hand-off even if the
			// sleep is interrupted.
			Thread.sleep(1000);
		    }   
		    catch(Exception e) {  
			e.printStackTrace();   
		    }
		}   
		finally {
		    runOnUiThread( new Runnable(){
			@Override
			public void run(){
			    doFinish();
			}
		    });
		}
	    }
	}).start();
    }  
    /**
     * Synchronized and guarded by isRunning, so at most one AirOTPStart launch comes from this
     * instance.
     */
    private synchronized void doFinish(){
	if( isRunning ){  
	    isRunning = false;
	    
	    Intent intent = new Intent(AirOTPSplashScreen.this, AirOTPStart.class);
	    // CLEAR_TOP removes activities above an existing AirOTPStart in the task.
	    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    
	    startActivity(intent);
	    finish();
	}   
    } 
    public boolean onKeyDown( int keyCode, KeyEvent event){
	if( keyCode == KeyEvent.KEYCODE_BACK){
	    // Back is swallowed, so the splash cannot be closed before the hand-off.
	    return true;
	}
	return super.onKeyDown(keyCode, event);
    }
}
