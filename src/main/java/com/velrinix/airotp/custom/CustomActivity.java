/*
 * Base activity that, during onCreate, replaces the action bar title with a custom layout and
 * background, and holds one TouchEffect instance shared by subclasses and fragments.
 */
package com.velrinix.airotp.custom;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.velrinix.airotp.R;
import com.velrinix.airotp.utils.TouchEffect;

/**
*
* <pre>
* com.velrinix.airotp.custom
*		|_ CustomActivity.java
*
* </pre>
*
* Custom Activity 
*/
public class CustomActivity extends FragmentActivity {

	/* Touch Effect */ 
	public static final TouchEffect TOUCH = new TouchEffect();

	@Override
	protected void onCreate(Bundle bundle){
		super.onCreate(bundle);

		/* Actionbar customize */
		setupActionBar();

	}

	protected void setupActionBar(){
		/* Set up action bar */
		ActionBar actionBar = getActionBar();

		// getActionBar returns null when the theme has no action bar, which would throw here.
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setCustomView(R.layout.airotp_actionbar);	

		// setDisplayOptions replaces all display flags with only SHOW_CUSTOM; the calls below then
		// adjust single flags.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		actionBar.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.airotp_actionbar_bg));

		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
	}


}
