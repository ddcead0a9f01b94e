/*
 * Main screen that hosts a left navigation drawer and a custom action bar, and swaps pages into
 * content_frame. onCreate registers the activity, inflates the layout and publishes mainCtx and
 * mainAct as statics. It then builds the drawer and action-bar views, picks the first page from
 * the provision flag, and last runs the PIN check, which opens LockPin when airotp_pin_check is
 * false. launchFragment maps positions to pages: 0 and 1 come from the two drawer rows, 2 from the
 * site name or an already provisioned start, and 3 from an unprovisioned start. The back key first
 * closes an open drawer, otherwise it goes to BackPressCloseHandler.
 */
package com.velrinix.airotp;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velrinix.airotp.common.AirOTPPreference;
import com.velrinix.airotp.custom.CustomActivity;
import com.velrinix.airotp.custom.CustomFragment;
import com.velrinix.airotp.model.Data;
import com.velrinix.airotp.ui.InfoPage;
import com.velrinix.airotp.ui.LockPin;
import com.velrinix.airotp.ui.OneTimePasswordPage;
import com.velrinix.airotp.ui.ProvisionPage;
import com.velrinix.airotp.ui.SitePage;
import com.velrinix.airotp.utils.BackPressCloseHandler;

import java.util.ArrayList;

public class AirOTPMain                   
extends CustomActivity
{
    private final String 			 CLASS_NAME	=	"AirOTPMain";

    // Get MasterContext
    public static Context  		  mainCtx;
    /**
     * Static references set in onCreate; the listeners read preferences through mainCtx, and both
     * are handed to BackPressCloseHandler.
     */
    public static AirOTPMain		  mainAct;

    // Left Navigation Drawer Item
    private DrawerLayout                  drawerLayout;
    private LinearLayout		  drawerLeft;
    private ListView			  drawerLeftList;
    private ActionBarDrawerToggle	  drawerToggle;

    // ActionBar Item
    private TextView     		  actionBar_titleText;
    private ImageView                     actionBar_siteSet;
    private ImageView			  actionBar_menuBt;

    // Left Navigation Drawer Item			
    private TextView drawer_siteName;			// Site(Profile) Name
    private TextView drawer_userId;			// User(Account) ID

    // Checked it[Complete Site Setup]
    private boolean siteSetComplete=false;

    // Back Button Handler
    private BackPressCloseHandler backPressCloseHandler;

    protected void onCreate(Bundle savedInstanceState)
    {
	// Registered in the shared list before anything else, even before super.onCreate.
	AirOTPApplication.activities.add(this);					// add Activity

	Log.d("AirOTP", "AirOTPMain[onCreate()...]");
	super.onCreate(savedInstanceState);
	// The layout must be set before setupDrawer, because every findViewById below depends on it.
	setContentView(R.layout.airotp_drawer);
	mainCtx 			= 	getApplicationContext();		// Create MasterContext
	mainAct				= 	this;
	backPressCloseHandler		= 	new BackPressCloseHandler(mainCtx,mainAct);
	// Must run before setupContainer: launchFragment uses actionBar_titleText, actionBar_siteSet
	// and drawer_siteName, which are assigned in setupImageButtonListener through setupDrawer.
	setupDrawer();							// Custom Drawer Setup
	setupContainer();						// Container Attach Fragments
	// Last step, so LockPin opens on top of an already built main screen.
	pincheck();							// Pin Check
    }
    protected void onStart()
    {
	Log.d("AirOTP", "AirOTPMain[onStart()...]"); 
	super.onStart();

    }
    protected void onResume()
    {
	Log.d("AirOTP", "AirOTPMain[onResume()...]"); 
	super.onResume();

	// Refreshed on every resume, so a server name saved after provisioning appears when the user
	// returns; until then the app name is shown.
	if(AirOTPPreference.getPreferenceValueBoolean(mainCtx, "airotp_init_setup_defaultsite_provision_complete") )
	    drawer_siteName.setText( AirOTPPreference.getPreferenceValueString(mainCtx, "airotp_init_setup_defaultsite_provision_servername") );
	else
	    drawer_siteName.setText( getString(R.string.app_name) );

    }
    protected void onRestart()
    {
	Log.d("AirOTP", "AirOTPMain[onRestart()...]"); 
	super.onRestart();

	// Returning from the background asks for the PIN again, unless airotp_pin_check was set to
	// true after the last check.
	pincheck();
    }
    protected void onPause()
    {
	Log.d("AirOTP", "AirOTPMain[onPause()...]");
	super.onPause();
    }
    protected void onStop()
    {
	Log.d("AirOTP", "AirOTPMain[onStop()...]");
	super.onStop();
    }
    protected void onDestroy()
    {
	Log.d("AirOTP", "AirOTPMain[onDestroy()...]");
	super.onDestroy();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Left Navigation(Drawer) Setup
    //
    private void setupDrawer()
    {
	drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
	drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
	// The toggle ties the drawer to the action-bar home icon, using the given icon and the open
	// and close strings.
	drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.airotp_navbar_lbtn, R.string.drawer_open, R.string.drawer_close) {

	    /** Called when a drawer has settled in a completely closed state. */
	    public void onDrawerClosed(View view){
		setActionBarTitle();
	    }

	    /** Called when a drawer has settled in a completely open state. */
	    public void onDrawerOpened(View drawerView) {
		try {
		    // getActionBar() can return null, so the NullPointerException is caught and only the
		    // title change is skipped.
		    getActionBar().setTitle(R.string.navigation_title);
		} catch (NullPointerException e) {
		    e.printStackTrace();
		}
	    }
	};

	// Set the drawer toggle as the DrawerListener
	drawerLayout.setDrawerListener(drawerToggle);
	// The drawer starts closed whatever the saved layout state.
	drawerLayout.closeDrawers();
	// Init Set NavigationDrawer items
	setupLeftNavDrawer();
	setupActionBar();       // ActionBar Custom View On/Off
	// Assigns the action-bar and drawer views that launchFragment and onResume rely on.
	setupImageButtonListener();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Check the pin code on application boot;
    // the check flag is reset afterwards.
    private void pincheck()
    {
	// False means no PIN was entered since the last check, so LockPin is started on top of this
	// screen.
	if(AirOTPApplication.airotp_pin_check == false) 
	{
	    // Pin Code does not inserted yet
	    Log.d("AirOTP","AirOTPMainActivity onStart Pin unchecked!");
	    startPinCode();
	}
	else
	{
	    // Pin Code inserted
	    Log.d("AirOTP","AirOTPMainActivity onStart Pin checked!");
	}
	// Always cleared, so the next pincheck from onRestart prompts again unless the flag is set
	// true in between.
	AirOTPApplication.airotp_pin_check=false;
    }

    private void startPinCode()
    {
	try
	{
	    Intent airTempIntent = new Intent(this,LockPin.class);	// PinCode Layout Activity
	    // Request code 0 starts LockPin with a result expected.
	    startActivityForResult(airTempIntent,0);
	} catch (ActivityNotFoundException e)
	{
	    // If LockPin cannot be started, the failure is only logged and the main screen stays
	    // usable.
	    e.printStackTrace();
	}
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // ActionBar Item Setup
    //
    protected void setupImageButtonListener()
    {
	actionBar_titleText		= (TextView) findViewById(R.id.airotp_actionbar_title_text);
	actionBar_siteSet		= (ImageView) findViewById(R.id.airotp_actionbar_site_setupbt);
	actionBar_menuBt		= (ImageView) findViewById(R.id.airotp_actionbar_menubt);
	// The site-setup icon is an ImageView, so it is made clickable for its listener.
	actionBar_siteSet.setClickable(true);
	actionBar_menuBt.setOnClickListener(menuClickListener);
	actionBar_siteSet.setOnClickListener(siteSetClickListener);
	// Drawer item
	drawer_siteName			= (TextView) findViewById(R.id.airotp_drawer_sitename);
	drawer_siteName.setOnClickListener(menuSiteClickListener);
    }
    /**
     * Site-name tap: closes the drawer, then opens the one-time password page only once the
     * default site is provisioned; otherwise the tap just closes the drawer.
     */
    private View.OnClickListener menuSiteClickListener = new View.OnClickListener()
    {
	@Override
	public void onClick(View v)
	{
	    // Drawer close
	    drawerLayout.closeDrawers();
	    if( AirOTPPreference.getPreferenceValueBoolean(mainCtx, "airotp_init_setup_defaultsite_provision_complete") )
		launchFragment(2);
	}
    };
    private View.OnClickListener menuClickListener = new View.OnClickListener()
    {
	@Override
	public void onClick(View v)
	{
	    // The menu button toggles the drawer on the start side.
	    if( drawerLayout.isDrawerOpen(Gravity.START) )
		drawerLayout.closeDrawers();
	    else
		drawerLayout.openDrawer(Gravity.START);
	}	    
    };
    private View.OnClickListener siteSetClickListener = new View.OnClickListener()
    {
	@Override
	public void onClick(View v)
	{
	    Log.d("AirOTP","AirOTPMain[siteSetClickListener]");
	    // Toggles between two icons: if the current bitmap equals the initial site-setup icon it
	    // switches to the complete icon, otherwise back again. Both casts assume the drawables are
	    // BitmapDrawable.
	    Drawable siteSetDrawable	= actionBar_siteSet.getDrawable();
	    Drawable siteSetInitDrawable = mainCtx.getResources().getDrawable(R.drawable.airotp_navbar_siteset);

	    if ( ((BitmapDrawable)siteSetDrawable).getBitmap().equals(((BitmapDrawable)siteSetInitDrawable).getBitmap()) )
	    {
		actionBar_siteSet.setImageResource(R.drawable.airotp_navbar_siteset_complete);
	    }
	    else
	    {
		actionBar_siteSet.setImageResource(R.drawable.airotp_navbar_siteset);
	    }
	}
    };

    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Left navigation(Drawer) item
    //
    private void setupLeftNavDrawer()
    {
	Log.d("AirOTP","AirOTPMain[setupLeftNavDrawer]");

	drawerLeft		= (LinearLayout) findViewById(R.id.left_drawer);
	drawerLeftList		= (ListView) findViewById(R.id.left_drawer_list);

	// The adapter row index equals the launchFragment position, so the order of getLeftNavItems
	// decides which page each row opens.
	LeftNavAdapter airotpLeftNav_adapter = new LeftNavAdapter(this, getLeftNavItems());
	drawerLeftList.setAdapter(airotpLeftNav_adapter);
	// Row 0 opens the site page and row 1 the device-info page; the drawer closes before the page
	// changes.
	drawerLeftList.setOnItemClickListener(new AdapterView.OnItemClickListener()
	{
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	    {
		Log.d("AirOTP","AirOTPMain[LeftNavDrawer ItemClick] "+position);
		// drawer category
		drawerLayout.closeDrawers();
		// fragment category
		launchFragment(position);
	    }
	});
    }
    private ArrayList<Data> getLeftNavItems()
    {
	ArrayList<Data> items = new ArrayList<Data>();
	// Order matters: index 0 is the site entry and index 1 the device-info entry, matching
	// launchFragment positions 0 and 1.
	items.add(new Data(getString(R.string.airotp_title_site), null,
			   R.drawable.airotp_ic_nav1));
	items.add(new Data(getString(R.string.airotp_title_deviceinfo), null,
			   R.drawable.airotp_ic_nav2));
	return items;
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Fragement Launch
    //
    private void launchFragment(int position)
    {
	// Stays null for any position outside 0 to 3, and then no transaction runs.
	CustomFragment fragment = null;
	if( position == 0 )
	{
	    // Set Title
	    String title = getString( R.string.airotp_title_site ); 
	    // Set Fragment
	    fragment = SitePage.newInstance(actionBar_titleText,actionBar_siteSet,drawer_siteName);
	    // Set ActionBar Title
	    actionBar_titleText.setVisibility(View.VISIBLE);				// enable Title
	    actionBar_titleText.setText(title);

	    // The site-setup button is shown only on the site page and hidden for positions 1 to 3.
	    actionBar_siteSet.setVisibility(View.VISIBLE);
	}
	else if ( position == 1 )
	{ 
	    // Set Title
	    String title = getString( R.string.airotp_title_deviceinfo ); 
	    // Set Fragment
	    fragment = InfoPage.newInstance(actionBar_titleText,actionBar_siteSet,drawer_siteName); 
	    // Set ActionBar Title
	    actionBar_titleText.setVisibility(View.VISIBLE);				// enable Title
	    actionBar_titleText.setText(title);

	    actionBar_siteSet.setVisibility(View.GONE);
	}
	else if ( position == 2 )
	{
	    // Set Title
	    String title = getString( R.string.app_name );				// Main OneTimePassword 
	    // Set Fragment
	    fragment = OneTimePasswordPage.newInstance(actionBar_titleText,actionBar_siteSet,drawer_siteName);
	    // Set ActionBar Title
	    actionBar_titleText.setVisibility(View.VISIBLE);				// enable Title
	    actionBar_titleText.setText(title);

	    actionBar_siteSet.setVisibility(View.GONE);

	}
	else if ( position == 3 )
	{
	    // Set Title
	    String title = getString( R.string.app_name );				// Main Provision
	    // Set Fragment
	    fragment = ProvisionPage.newInstance(actionBar_titleText,actionBar_siteSet,drawer_siteName);
	    // Set ActionBar Title
	    actionBar_titleText.setVisibility(View.VISIBLE);				// enable Title
	    actionBar_titleText.setText(title);

	    actionBar_siteSet.setVisibility(View.GONE);

	}
	// Pops the whole back stack first, so the new page replaces the root with nothing stacked
	// above it. The replace is not added to the back stack, so the count stays 0 afterwards.
	if(fragment != null)
	{
	    // Clear previous management stack
	    while( getSupportFragmentManager().getBackStackEntryCount() > 0 )
		getSupportFragmentManager().popBackStackImmediate();
	    // Frame replace and commit
	    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
	}
    }

    // Container setup Method
    private void setupContainer()
    {
	Log.d("AirOTP","AirOTPMain[setupContainer]");

	// Fragment status management using back stack
	getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener()
	{
	    @Override
	    public void onBackStackChanged()
	    {
		setActionBarTitle();
	    }
	});
	// 1.Defautl Set the main OneTimePassword Fragment
	if( setupProvisionCheck() == true )
	    launchFragment(2);	// main One Time Password Static number.
	else
	{
	    // 2.Check Preference Provision Datas
	    // launch Profile Provision Fragment, when Defautl site Provision does not setup.
	    launchFragment(3);
	}

    }
    private boolean setupProvisionCheck()
    {
	Log.d("AirOTP","AirOTPMain[setupProvisionCheck]");

	// Returns the stored provision flag; setupContainer uses it to choose between positions 2 and
	// 3.
	if( AirOTPPreference.getPreferenceValueBoolean(mainCtx, "airotp_init_setup_defaultsite_provision_complete") == true )
	    return true;
	else
	    return false;
    }
    private void setActionBarTitle()
    {
	Log.d("AirOTP","AirOTPMain[setActionBarTitle]");

	// With an empty stack the current title is kept. launchFragment does not add to the back
	// stack, so entries here come from other transactions, and the top entry's name becomes the
	// title.
	if (getSupportFragmentManager().getBackStackEntryCount() == 0)
	    return;

	String title
	= getSupportFragmentManager()
	.getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
	getActionBar().setTitle(title);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // ActionBar
    //
    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
	Log.d("AirOTP","AirOTPMain[onPostCreate]");
	super.onPostCreate(savedInstanceState);
	// syncState runs after the restored state is applied, so the drawer indicator matches whether
	// the drawer is open.
	drawerToggle.syncState();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
	Log.d("AirOTP","AirOTPMain[onConfigurationChanged]");
	super.onConfigurationChanged(newConfig);
	// The toggle must also see configuration changes to keep its indicator in step.
	drawerToggle.onConfigurationChanged(newConfig);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
	// The toggle handles home taps to open or close the drawer; other items go to the superclass.
	Log.d("AirOTP","AirOTPMain[onOptionsItemSelected]");
	// The action bar home/up should open or close the drawer.
	// ActionBarDrawerToggle will take care of this.
	if (drawerToggle.onOptionsItemSelected(item))
	    return true;

	return super.onOptionsItemSelected(item);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Back button handling
    //
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
	// The back key is always consumed: it closes an open drawer, otherwise BackPressCloseHandler
	// decides whether to leave.
	if(keyCode == KeyEvent.KEYCODE_BACK)
	{
	    // Drawer Open state close
	    if(drawerLayout.isDrawerOpen(Gravity.START))
	    {
		drawerLayout.closeDrawers();
	    }
	    // Call Back button handler when drawer state is closed.
	    else
	    {
		backPressCloseHandler.onBackPressed();
	    }
	    return true;
	}
	return super.onKeyDown(keyCode, event);
    }
}
