/*
 * Shows the stored OTP sites as a swipeable list, filled from rows read through DBManager, and
 * lets the user open a site's OTP page, add a site or remove one. Tapping a row copies that site's
 * secret key, OTP length and name into preferences and swaps in OneTimePasswordPage; the add image
 * swaps in ProvisionPage. Removal goes through a confirm dialog to provisionReleaseProcess, which
 * either starts OTPSiteRelease with the site's delete URL and activation key or offers a
 * local-only delete. handleMessage takes the release result, and a reported success ends in
 * siteItemDelete, which rebuilds the list and the default-site preferences. The action-bar setup
 * image toggles siteSettingFlag, which shows the remove icons and blocks opening sites.
 */
package com.velrinix.airotp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrinix.airotp.AirOTPMain;
import com.velrinix.airotp.R;
import com.velrinix.airotp.common.AirOTPPreference;
import com.velrinix.airotp.custom.CustomFragment;
import com.velrinix.airotp.model.SiteDBSelectData;
import com.velrinix.airotp.module.site.OTPSiteRelease;
import com.velrinix.airotp.module.site.SiteDataItem;
import com.velrinix.airotp.module.site.SiteHandler;
import com.velrinix.airotp.module.site.swipe.SwipeMenu;
import com.velrinix.airotp.module.site.swipe.SwipeMenuCreator;
import com.velrinix.airotp.module.site.swipe.SwipeMenuItem;
import com.velrinix.airotp.module.site.swipe.SwipeMenuListView;
import com.velrinix.airotp.utils.AirOTPDialogs;
import com.velrinix.airotp.utils.DBManager;

import java.util.ArrayList;
import java.util.HashMap;

public class SitePage extends CustomFragment {

	private final String CLASS_NAME = "SitePage";
	private Context siteCtx;
	private static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
	
	// Handler 관련 변수
	private SiteHandler siteHandler = null;
	/**
	 * Created anew for each removal request; it is dismissed in handleMessage or by either button
	 * of the missing-delete-URL dialog, so it stays on screen until one of those runs.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Holds the payload of the last result passed to handleMessage; its keys include success,
	 * error_code, position and system_log.
	 */
	private HashMap<String, String> getData;
	/**
	 * True while setup (remove) mode is on. The row click listener reads it to refuse opening a
	 * site, and getView reads it to show or hide each row's remove icon. actionBarSetupBtInit
	 * resets it to false.
	 */
	private boolean siteSettingFlag;

	// ActionBar 관련 변수
	private static TextView actionBar_title = null;
	/**
	 * These action-bar and drawer views are static, so every instance shares them, and each call
	 * to newInstance overwrites them; they are passed on unchanged to ProvisionPage and
	 * OneTimePasswordPage.
	 */
	private static ImageView actionBar_siteSetUp = null;
	private static TextView drawer_siteName = null;

	private Activity siteAct = null;
	private SwipeMenuListView siteListView = null;
	private ImageView siteAddBtn = null;
	/**
	 * Keeps the most recently built alert dialog; each new dialog replaces the reference.
	 */
	private AlertDialog dialog = null;
	private DBManager dbManager;
	/**
	 * The same list object is wrapped by siteListAdapter, so adding or removing entries here
	 * changes what the list shows once notifyDataSetChanged runs.
	 */
	private ArrayList<SiteDataItem> siteArrayData = null;
    private SiteBaseListAdapter siteListAdapter = null;
    
    /*
     * listener 변수 List
     */
    private DialogInterface.OnClickListener closeOkClickListener = 
								    	new DialogInterface.OnClickListener() {
											// Shared by every single-button dialog on this page;
											// it only closes the dialog and changes no state.
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												return;
											}
										};
								
								    	
	private DialogInterface.OnClickListener provisionReleaseOKListener = 
											    	new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int which) {
															dialog.dismiss();
															return;
														}
													};
											
	private View.OnClickListener siteAddClickListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			Log.d("AirOTP", CLASS_NAME+"[siteAddClickListener]");
			Log.d("AirOTP", CLASS_NAME+"[siteAddClickListener] getCount : "+siteListView.getCount());
			// The add image always leaves this page, whether or not sites exist or setup mode is
			// on.
			startProvisionPage();
		}
	};
	
	private AdapterView.OnItemClickListener siteItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> av, View v, int position, long id) {
			Log.d("AirOTP", CLASS_NAME+"[siteOnClickListener]");
			Log.d("AirOTP", "[siteOnClickListener] item counter : "+siteListView.getCount());
			Log.d("AirOTP", "[siteOnClickListener] item position : "+position);
			Log.d("AirOTP", CLASS_NAME+"[siteOnClickListener] "+siteArrayData.get(position).getSiteName());

			// In setup mode a tap only warns; opening the OTP page is allowed just when
			// siteSettingFlag is false.
			if(!siteSettingFlag) {
				// SiteName 으로 Database 검색.
				SiteDBSelectData dbSiteData = dbManager.getDBDataFromSiteName(siteArrayData.get(position).getSiteName());
				// DB Data가 있을경우.
				if(dbSiteData != null) {
					// These defaults stay empty unless the database row's name matches the tapped
					// row, so a mismatch stores empty strings for the key and length while the
					// site name is still set. For example, tapping "Site A" whose row is found
					// stores that row's key and length; a differing name stores "" and "".
					String secretKey = "";
					String otplen = "";

					// 같은 Site Data 가 있는경우.
					if(dbSiteData.getSiteName().equals(siteListAdapter.getItemString(position))) {
						secretKey = dbSiteData.getSecretKey();
						otplen = dbSiteData.getOtpLength();
					}
					
					// Database(airotp.db)에 저장된값 Preference에 Key/Value값 Setting 한다.
					AirOTPPreference.setDefaultPreferenceProvision_SecretKey(siteCtx, secretKey);
					AirOTPPreference.setDefaultPreferenceProvision_OTPLength(siteCtx, otplen);
					// Key, length and name are written before the page swap, since the OTP page is
					// opened right after with this site as the default.
					AirOTPPreference.setDefaultPreferenceSiteName(siteCtx, siteArrayData.get(position).getSiteName());
					
					// OTP 페이지 전환
					startOneTimePasswordPage(siteArrayData.get(position).getSiteName());
				}
				// DB Data가 없을경우.
				else {
					// Without a database row nothing is written and the page stays as it is.
					Log.d("AirOTP", CLASS_NAME+"[siteOnClickListener] Not Found SiteName["+siteArrayData.get(position).getSiteName()+"] Data...");
				}
			}
			else {
				Log.d("AirOTP", "[siteOnClickListener] Site Setup Changing ...");
				dialog = AirOTPDialogs.showDialogSingle(siteAct, 
						getString(R.string.alert_warning), 
						getString(R.string.site_item_setting_warning), 
						getString(R.string.alert_dialog_ok),
						closeOkClickListener);
				dialog.show();
			}
		}
	};
	
	// 롱클릭시 호출
	private AdapterView.OnItemLongClickListener siteItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> av, View v, int position, long id) {
			// The dialog captures this position; the row at that index is the one removed when OK
			// is pressed.
			showDialogRemoveItem(siteAct, 
								 position,
								 getString(R.string.alert_warning), 
								 getString(R.string.site_item_delete), 
								 getString(R.string.alert_dialog_ok), 
								 getString(R.string.alert_dialog_cancel)).show();

			Toast.makeText(siteCtx, siteListAdapter.getItemString(position), Toast.LENGTH_SHORT).show();
			// Returning true consumes the long press, so the item click listener does not also
			// fire for the same touch.
			return true;
		}
	};
	
	/*
	 * Tow 옵션 설정
	 */
	private SwipeMenuListView.OnSwipeListener siteOnSwipeListener = new SwipeMenuListView.OnSwipeListener() {
		@Override
		public void onSwipeStart(int position) {
			Log.d("AirOTP", CLASS_NAME+"[siteOnSwipeListener] start : "+position);
		}
		@Override
		public void onSwipeEnd(int position) {
			Log.d("AirOTP", CLASS_NAME+"[siteOnSwipeListener] end : "+position);
		}
	};

	/*
	 * Tow Menu Listener
	 */
	private SwipeMenuListView.OnMenuItemClickListener siteItemSwipeMenuClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(int position, com.velrinix.airotp.module.site.swipe.SwipeMenu menu, int index) {
            // 1차 아이템삭제.
			// 다이얼로그 호출
			// - Site Provision Release 확인... 
			showDialogRemoveItem(siteAct, 
					 			 position,
					 			 getString(R.string.alert_warning), 
					 			 getString(R.string.site_item_delete), 
					 			 getString(R.string.alert_dialog_ok), 
					 			 getString(R.string.alert_dialog_cancel)).show();
			
           	// false : close the menu; true : not close the menu
           	return false;
	   } 
	};

	/**
	 * Stores the shared views in static fields before returning; onCreateView and later handlers
	 * rely on them being set, so the fragment should be built through this method.
	 */
	public static SitePage newInstance(TextView title, ImageView siteset, TextView sitename) {
		SitePage sitefragment = new SitePage();

		actionBar_title = title;
		actionBar_siteSetUp = siteset;
		drawer_siteName = sitename;
		return sitefragment;
	}

	@Override
	public void onAttach(Activity act) {
		Log.d("AirOTP", CLASS_NAME+"[onAttach]");
		super.onAttach(act);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("AirOTP", CLASS_NAME+"[onCreate]");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("AirOTP", CLASS_NAME+"[onCreateView]");
		// Inflated without a parent, so layout parameters from the container are not applied to
		// the root view.
		View rootView = inflater.inflate(R.layout.airotp_site, null);
		
		// The context and activity are cached here because the listeners, dialogs and adapter use
		// these fields rather than asking the fragment each time.
		siteCtx = rootView.getContext();
		siteAct = this.getActivity();
		
		setupViewComponents(rootView);
		// The handler is built after the views; it is needed only once a release thread is started
		// from provisionReleaseProcess.
		setHandler();
		
	    return rootView;
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
		Log.d("AirOTP", CLASS_NAME+"[onActivityCreated]");
        super.onActivityCreated(savedInstanceState);
    }

	@Override
	public void onStart() {
		Log.d("AirOTP", CLASS_NAME+"[onStart]");
		super.onStart();
	}

	@Override
	public void onResume() {
		Log.d("AirOTP", CLASS_NAME+"[onResume]");
		super.onResume();
	}

	@Override
	public void onPause() {
		Log.d("AirOTP", CLASS_NAME+"[onPause]");
		super.onPause();
	}

	@Override
	public void onStop() {
		Log.d("AirOTP", CLASS_NAME+"[onStop]");
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		Log.d("AirOTP", CLASS_NAME+"[onDestroyView]");
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		Log.d("AirOTP", CLASS_NAME+"[onDestroy]");
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		Log.d("AirOTP", CLASS_NAME+"[onDetach]");
		super.onDetach();
	}
	
	private void setupViewComponents(View view) {

		Log.d("AirOTP", CLASS_NAME+"[setupViewComponents]");
		
		// Opened first because setDBDataUpdateToListView, called a few lines below, reads from it.
		dbManager = new DBManager(siteCtx, "airotp.db", null, 1);
		siteListView = (SwipeMenuListView)view.findViewById(R.id.airotp_site_listview);
		siteAddBtn = (ImageView)view.findViewById(R.id.airotp_site_listview_add_img);
		
		// The adapter must exist before the listeners are set, since several of them call
		// siteListAdapter, and before the list is filled from the database.
		listViewComponentInitialize();
		listViewComponentSiteMenuInit();		// Swipe Menu Item 초기화(버튼)
		listViewComponentListenerInit();		// Listener 초기화
		setDBDataUpdateToListView();			// DB Data를 가져와 listView 갱신.
		siteListAdapter.notifyDataSetChanged();	// listViw 갱신.
		// Runs last so the page always starts outside setup mode, whatever image the shared setup
		// view kept from an earlier visit.
		actionBarSetupBtInit();					// Setup 버튼 초기화.
	}
	
	private void setHandler() {
		siteHandler = new SiteHandler(this);
	}
	
	/**
	 * Builds a fresh list and a fresh adapter each time it is called; siteItemDelete calls it
	 * again, so after a removal the list view shows a new adapter over a new, empty list until it
	 * is filled.
	 */
	private void listViewComponentInitialize() {
		// Array Data
	    siteArrayData = new ArrayList<SiteDataItem>();
		// Custom Adapter
		siteListAdapter = new SiteBaseListAdapter(siteCtx, siteArrayData, actionBar_siteSetUp);
		// List View 에 Adapter 설정.
		siteListView.setAdapter(siteListAdapter);
	}
	
	/**
	 * Starts the page with the setup mode off, putting the plain image back on the setup button if
	 * it shows the complete one. Both drawables must be BitmapDrawable, or the casts throw
	 * ClassCastException.
	 */
	private void actionBarSetupBtInit() {
		// 현재 ActionBar Setup Drawable
		Drawable curActionBar = actionBar_siteSetUp.getDrawable();
		// compareDrawable
		Drawable compareActionBar = siteCtx.getResources().getDrawable(R.drawable.airotp_navbar_siteset_complete);
		// 비교 Drawable Setup
		Bitmap src_bitmap = ((BitmapDrawable) curActionBar).getBitmap();
		// Both branches end with siteSettingFlag false; only the image differs, being reset when
		// it showed the complete state.
		Bitmap dest_bitmap = ((BitmapDrawable) compareActionBar).getBitmap();

		// SiteSetup 현재 설정부분이 완료상태 이미지 이면.(삭제버튼 있는 상태)
		if(src_bitmap.equals(dest_bitmap)) {
			actionBar_siteSetUp.setImageResource(R.drawable.airotp_navbar_siteset);
			siteSettingFlag = false;
		}
		// SiteSetUp 기본이면...(삭제버튼 없는 상태이면) 
		else {
			siteSettingFlag = false;
		}
	}
	
	private void listViewComponentSiteMenuInit() {
        // Called for each swipe menu that the list view builds; each gets one delete item 90 dp
        // wide on a solid background.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(siteCtx.getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                deleteItem.setWidth(dp2px(90));
                deleteItem.setIcon(R.drawable.airotp_site_list_item_img_remove);
                menu.addMenuItem(deleteItem);
            }
        };
        
        // Tow Menu Item
        // set creator
        siteListView.setMenuCreator(creator);
        // Installs the creator and the swipe listener only; the menu-item click listener is set in
        // listViewComponentListenerInit.
        siteListView.setOnSwipeListener(siteOnSwipeListener);
	}
	
	private void listViewComponentListenerInit() {
		// List View Item Listener Setting
		siteListView.setOnItemClickListener(siteItemClickListener);
		// Add 버튼 Listener Setting
		siteAddBtn.setOnClickListener(siteAddClickListener);
		// ListView Long Click Listener Setting
		siteListView.setOnItemLongClickListener(siteItemLongClickListener);
		siteListView.setOnMenuItemClickListener(siteItemSwipeMenuClickListener);
		
		// SetUp버튼 기능 Listener Setting
		actionBar_siteSetUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// ListView Item이 있을시...
				if(siteListView.getCount() > 0)
				{
					Log.d("AirOTP", CLASS_NAME+"[actionBar_siteSetUp] item Click ");
					// 현재 ActionBar Setup Drawable
					Drawable curActionBar = actionBar_siteSetUp.getDrawable();
					// compareDrawable
					Drawable compareActionBar = siteCtx.getResources().getDrawable(R.drawable.airotp_navbar_siteset);
					// 비교 Drawable Setup
					Bitmap src_bitmap = ((BitmapDrawable) curActionBar).getBitmap();
					// The setup image is compared with the plain image: equal means setup mode is
					// off and is turned on, otherwise it is turned off.
					Bitmap dest_bitmap = ((BitmapDrawable) compareActionBar).getBitmap();
					
					// Sized by the adapter count; only the entries for rows currently attached to
					// the list view are filled.
					ImageView[] listItemRemoveImg = new ImageView[siteListView.getCount()];
					
					// SiteSetUp 기본이면...(삭제버튼 없는 상태이면) 삭제버튼 표시
					if(src_bitmap.equals(dest_bitmap)) {
						for(int i=0; i<siteListView.getChildCount(); i++) {
							// getChildAt counts attached rows, not adapter items; rows attached
							// later take the mode from siteSettingFlag in getView.
							listItemRemoveImg[i] = (ImageView)siteListView.getChildAt(i).findViewById(R.id.site_list_item_layout_image_remove);
							listItemRemoveImg[i].setVisibility(View.VISIBLE);
						}
						actionBar_siteSetUp.setImageResource(R.drawable.airotp_navbar_siteset_complete);
						// Set after the visible rows change so later getView calls bind new rows
						// to the same mode.
						siteSettingFlag = true;
					}
					// SiteSetup 현재 설정부분이 완료상태 이미지 이면.(삭제버튼 있는 상태) 삭제버튼 숨김
					else {
						for(int i=0; i<siteListView.getChildCount(); i++) {
							listItemRemoveImg[i] = (ImageView)siteListView.getChildAt(i).findViewById(R.id.site_list_item_layout_image_remove);
							listItemRemoveImg[i].setVisibility(View.INVISIBLE);
						}
						actionBar_siteSetUp.setImageResource(R.drawable.airotp_navbar_siteset);
						siteSettingFlag = false;
					}
				}
				// ListView Item이 없을시...
				else {
					Log.d("AirOTP", CLASS_NAME+"[actionBar_siteSetUp] item Noting");
				}
			}
		});
	}
	
	/**
	 * Listview 안에 리스폰스 아이템을 선택하거나 할때 뒤에 있는 리스트가 움직이는 것을 막기위해 사용함.
	 */
	private void disableTouchTheft(View view) {
		// Blocks the parent from taking the touch until the finger lifts, then hands interception
		// back; returning false leaves the event to the view's own handling.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
					v.getParent().requestDisallowInterceptTouchEvent(false);
				}
              
				
				return false;
			}

		});
	}
                         
	
	
	private void startProvisionPage()
	{
		// Base Page
		String pageInfo = getString(R.string.app_name);
		// The new page gets the same shared action-bar and drawer views this page was given.
		ProvisionPage provisonfragment = ProvisionPage.newInstance(actionBar_title, actionBar_siteSetUp, drawer_siteName);
		
		actionBar_title.setText(pageInfo);
		// The setup button is hidden because it acts on this page's list only.
		actionBar_siteSetUp.setVisibility(View.INVISIBLE);

		// Replace 
		if (provisonfragment != null) {
			
			// All BackStack Remove
			while (AirOTPMain.mainAct.getSupportFragmentManager().getBackStackEntryCount()>0) {
				// Every back-stack entry is popped at once before the swap, so after the commit
				// the stack holds only the one entry added below.
				AirOTPMain.mainAct.getSupportFragmentManager().popBackStackImmediate();
			}
			
			// Page Change
			AirOTPMain.mainAct.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, provisonfragment).addToBackStack(pageInfo).commit();
		}
	}

	// OTP Page Transfer
	private void startOneTimePasswordPage(String sitename) {
		
		// Base Page
		String pageInfo = getString(R.string.app_name);
		// Same swap as startProvisionPage, but the drawer also shows the chosen site's name.
		OneTimePasswordPage onetimepagefragment = OneTimePasswordPage.newInstance(this.actionBar_title, this.actionBar_siteSetUp, drawer_siteName);
		actionBar_title.setText(pageInfo);
		actionBar_siteSetUp.setVisibility(View.INVISIBLE);
		drawer_siteName.setText(sitename);
		
		// Replace 
		if (onetimepagefragment != null) {
			
			// All BackStack Remove
			while (AirOTPMain.mainAct.getSupportFragmentManager().getBackStackEntryCount()>0) {
				AirOTPMain.mainAct.getSupportFragmentManager().popBackStackImmediate();
			}

			AirOTPMain.mainAct.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, onetimepagefragment).addToBackStack(pageInfo).commit();
		}
	}

	private void getPrintDBData()
	{
		System.out.println("getDBData()");
		System.out.println(dbManager.printDBAllData());
	}
	
	private void setDBDataUpdateToListView()
	{
		// Reads every site row; the list is then rebuilt from these names.
		ArrayList<SiteDBSelectData> siteDBData = dbManager.getDBAllData();
		int dbCount = siteDBData.size();
		String tempSiteName = "";

		// SiteArrayData Index Zero all Remove
		for(int i=0; i<siteArrayData.size(); i++) {
			siteArrayData.remove(i);
		}
		siteListAdapter.notifyDataSetChanged();
		
		for(int i=0; i<dbCount; i++) {
			tempSiteName = siteDBData.get(i).getSiteName();
			// Each name is put at the front, so the list ends in reverse database order: rows A,
			// B, C give C, B, A. Every entry gets item type 1.
			siteArrayData.add(0, new SiteDataItem(tempSiteName, 1));
		}
	}
	
	/**
	 * 삭제 알림창. 
	 * @param activity
	 * @param position
	 * @param title
	 * @param message
	 * @param ok
	 * @param cancel
	 * @return
	 */
	private AlertDialog showDialogRemoveItem(Activity activity, final int position, CharSequence title, CharSequence message, CharSequence ok, CharSequence cancel)
	{
		//기본 대화창 띄우기
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(message);

		// 삭제 확인 버튼
		builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
			// OK starts the release of the site at the captured position; the list is refreshed
			// after the request is started, not after it completes.
			public void onClick(DialogInterface dialogInterface, int i) {
				// 삭제처리...
				provisionReleaseProcess(position);
				siteListAdapter.notifyDataSetChanged();
			}
		});
		
		// 삭제 취소 버튼
		builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				// Cancel removes nothing and only redraws the list, which lets views such as an
				// open swipe menu rebind.
				siteListAdapter.notifyDataSetChanged();
			}
		});
		
		return builder.show();
	}

	/*
	 * Provision Release Process. -> siteItemDelete(int position)
	 */
	private synchronized void provisionReleaseProcess(final int position) {
		Log.d("AirOTP", CLASS_NAME+"[siteItemDelete]");
		progressDialog = new ProgressDialog(siteCtx);
		String s_Site_delete_URL = "";
		String s_Site_Activation_Key = "";
		
		// 삭제시 Site List와 DB List가 일치할경우만 삭제처리후 DB Noting...
		ArrayList<SiteDBSelectData> siteData = dbManager.getDBAllData();
		
		// DB Data가 있을경우...
		if(siteData.size() > 0) {
			// The loop does not stop at the first match, so if several rows share the name, the
			// delete URL and activation key come from the last one; with no match both stay empty.
			for(SiteDBSelectData f_siteData:siteData) {
				if(f_siteData.getSiteName().equals(siteListAdapter.getItemString(position))) {
					s_Site_delete_URL 			= f_siteData.getDeleteURL();
					s_Site_Activation_Key     	= f_siteData.getActivationKey();
				}
			}
			
			// ProgressDialog 
			progressDialog.setMessage(getString(R.string.site_provision_release_request));
			progressDialog.setCancelable(false);
			
			// Shown before the branch below; the missing-URL dialog's buttons dismiss it, and on
			// the thread path handleMessage does.
			progressDialog.show();
		
			// Site Delete URL이 없으면...
			if(s_Site_delete_URL.isEmpty())
			{
				// An empty URL, including the case where no row matched, cannot be released on the
				// server, so the user decides whether to remove the site locally.
				Log.d("AirOTP", CLASS_NAME+"[siteItemDelete] DeleteURL is nothing.");
				// Provision Release Error Dialog
				// - Site Server Connection Failure(Provision Release Error...) 
				// - Do you want leave anyway?
				dialog = AirOTPDialogs.showDialogDouble(siteAct, 
						getString(R.string.site_privsion_release_request_title), 
						getString(R.string.site_provision_deleteurl_notfound), 
						getString(R.string.alert_dialog_ok), 
						getString(R.string.alert_dialog_cancel), 
						new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
								// Site Release 처리없이...
								// Database Delete
								// Preference 값 지우고...
								dialog.dismiss();
								// OK removes the site from the database, the list and preferences
								// without contacting the server.
								siteItemDelete(position);
								progressDialog.dismiss();								
								return;
							}
						}, 
						new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								progressDialog.dismiss();
								return;
							}
						});
				dialog.show();
			}
			// Site Delete URL이 있으면...
			else {
				// Provision Release Thread Start
				OTPSiteRelease.thread_OTPRelease(siteCtx, position, siteHandler, s_Site_delete_URL, s_Site_Activation_Key);
			}
		}
		// DB Data가 없을경우...
		else {
			Log.d("AirOTP", CLASS_NAME+"[siteItemDelete] Nothing Database Data...");
			
			// With no rows the default-site keys are reset directly; the list entry itself is not
			// removed on this path.
			AirOTPPreference.setPreferenceValue(siteCtx, "airotp_init_setup_defaultsite_provision_complete", false);
			AirOTPPreference.setPreferenceValue(siteCtx, "airotp_init_setup_defaultsite_provision_secretkey", "");
			AirOTPPreference.setPreferenceValue(siteCtx, "airotp_init_setup_defaultsite_provision_servername", "");
			AirOTPPreference.setPreferenceValue(siteCtx, "airotp_init_setup_defaultsite_provision_otplength", "");
			AirOTPPreference.setDefaultPreferenceSiteName(siteCtx, getString(R.string.app_name));
		}
	}
	
	private void setDefaultSitePreferenceValue() {
		ArrayList<SiteDBSelectData> siteDBData = dbManager.getDBAllData();

		// Only the first row (counter 0) is copied into preferences; later rows are just counted.
		// With rows X and Y, X's secret key, OTP length and name become the defaults.
		int counter = 0;
		
		// DB Data가 있을경우...
		if(siteDBData.size() > 0) {
			for(SiteDBSelectData f_siteDBData:siteDBData) {
				
				// 첫번째 아이템일 경우.
				// Preference값 Setting.
				if(counter == 0) {
					// Database(airotp.db)에 저장된값 Preference에 Key/Value값 Setting 한다.
					AirOTPPreference.setDefaultPreferenceProvision_SecretKey(siteCtx, f_siteDBData.getSecretKey());
					AirOTPPreference.setDefaultPreferenceProvision_OTPLength(siteCtx, f_siteDBData.getOtpLength());
					AirOTPPreference.setDefaultPreferenceSiteName(siteCtx, f_siteDBData.getSiteName());
				}
				counter++;
			}
		}
		// DB Data가 없을경우...
		else {
			// With no rows left the provision state is cleared and the site name reverts to the
			// app name.
			Log.d("AirOTP", CLASS_NAME+"[siteItemDelete] Nothing Database Data...");
			
			// Preference Default 설정 초기화...
			AirOTPPreference.setDefaultPreferenceProvisionCompleteInitialize(siteCtx);
			
			// AirOTP 최초(Provision) 설정값 초기화.
			AirOTPPreference.setDefaultPreferenceInitialize(siteCtx);
			
			// SiteName 값 초기화.
			AirOTPPreference.setDefaultPreferenceSiteName(siteCtx, getString(R.string.app_name));
		}
	}
	
	private void siteItemDelete(int position) {
		Log.d("AirOTP", CLASS_NAME+"[siteItemDelete] position : "+position);

		// Database Delete
		dbManager.delete(siteArrayData.get(position).getSiteName());
		// ListView Remove Item..
		siteArrayData.remove(position);
		
		// Provision Success, Release Success 후 Provision Complete Flag 값 초기화.
		/*
		 * Provision Complete Flag 를 false 로 초기화 하고...
		 * Provision Secretkey 값 삭제... 
		 * Provision OTPLength 값 삭제...
		 * Provision ServerName 값 삭제... 
		 */
		AirOTPPreference.setDefaultPreferenceInitialize(siteCtx);

		// Runs after the reset above so the first remaining row becomes the default site, or the
		// app defaults apply when none remain.
		setDefaultSitePreferenceValue();
		
		// ListView Adapter Update.
		listViewComponentInitialize();
		
		// The page leaves setup mode after a removal, then the new list is filled from the
		// database and drawn.
		actionBarSetupBtInit();
		setDBDataUpdateToListView();
		siteListAdapter.notifyDataSetChanged();
	}
	
	private void provisionReleaseProcessHandle(final HashMap<String, String> getData) {
		final String success = getData.get("success");
		String error_code = getData.get("error_code");
		// The position string comes back from the release request; Integer.parseInt throws
		// NumberFormatException if it is not an integer.
		int position = Integer.parseInt(getData.get("position"));
		
		// Provision Release Success
		if(success.equals("true")) {
			// A "true" result deletes the site locally, the same way as the local-only path in
			// provisionReleaseProcess.
			Log.d("AirOTP", CLASS_NAME+"[provisionReleaseProcessHandle] Message JsonData success : "+success);
			// Database Delete
			// Preference 값 지우고...
			// ListView Remove Item..
			siteItemDelete(position);
		}
		// Provision Release Fail
		else if(success.equals("false")) {
			// A "false" result keeps the site and shows the server's error code; any other success
			// value does nothing.
			Log.d("AirOTP", CLASS_NAME+"[provisionReleaseProcessHandle] Message JsonData success : "+success);
			// failure Dialog
			dialog = AirOTPDialogs.showDialogSingle(siteAct, 
					getString(R.string.provision_failure_msg_title), 
					getString(R.string.provision_server_msg)+" - "+error_code, 
					getString(R.string.alert_dialog_ok),
					closeOkClickListener);
			dialog.show();
		}
	}
	
	private void testDisplay(HashMap<String, String> getData) {
		System.out.println("Test Display");
		System.out.println("success : "+getData.get("success"));
		System.out.println("device_id : "+getData.get("device_id"));
		System.out.println("msg_type : "+getData.get("msg_type"));
		System.out.println("error_code : "+getData.get("error_code"));
		System.out.println("server_name : "+getData.get("server_name"));
		System.out.println("position : "+getData.get("position"));
		System.out.println("system_log : "+getData.get("system_log"));
	}
	
	public void handleMessage(android.os.Message msg) {
		// The progress dialog from provisionReleaseProcess is closed first, whatever the outcome.
		progressDialog.dismiss();
		
		// The message object must be a HashMap of strings; the error_code entry is read
		// unconditionally below.
		getData = (HashMap<String, String>)msg.obj;
		
		String system_log = getData.get("system_log");
		String error_code = getData.get("error_code");
		String s_ReleaseErrorMsg = "";
		
		// Maps error_code to a message before the switch, but only case 201 shows it. For example
		// "202" gives the provision_release_error_202 string, "" gives "ErrorCode is Empty." and
		// any unlisted code gives the unsupported-code text.
		if(error_code.isEmpty()) {
			s_ReleaseErrorMsg = "ErrorCode is Empty.";
		}
		else
		{
			s_ReleaseErrorMsg = "201".equals(error_code)?getString(R.string.provision_release_error_201):
								"202".equals(error_code)?getString(R.string.provision_release_error_202):
								"203".equals(error_code)?getString(R.string.provision_release_error_203):
								"300".equals(error_code)?getString(R.string.provision_release_error_300):"This ErrorCode can not supported.";
		}
		
		// msg.what selects the outcome; a value without a case does nothing beyond dismissing the
		// progress dialog.
		switch(msg.what) {
			// Provision Release Success
			case 200: {
				Log.d("AirOTP", CLASS_NAME+"[siteHandler] Message "+msg.what+" --> SUCCESS");
				Toast.makeText(siteCtx, getString(R.string.site_provision_release_success_msg_title), Toast.LENGTH_LONG)
				.show();
				// Only this case can lead to deletion, and only when the map's success value is
				// "true".
				provisionReleaseProcessHandle(getData);
				break;
			}
			
			// Network Failure
			case 101: {
				Log.d("AirOTP", CLASS_NAME+"[siteHandler] Message "+msg.what+" --> FAILURE");
				Toast.makeText(siteCtx, getString(R.string.site_provision_release_failure_msg_title), Toast.LENGTH_LONG)
				.show();
				// failure Dialog
				dialog = AirOTPDialogs.showDialogSingle(siteAct, 
							getString(R.string.site_privsion_release_request_title), 
							getString(R.string.network_disconnect)+" - "+system_log, 
							getString(R.string.alert_dialog_ok),
							closeOkClickListener);
				dialog.show();
				break;
			}
	
		    case 102: {
				Log.d("AirOTP", CLASS_NAME+"[siteHandler] Message "+msg.what+" --> FAILURE");
				Toast.makeText(siteCtx, getString(R.string.site_provision_release_failure_msg_title), Toast.LENGTH_LONG)
				.show();
				// failure Dialog
				/*
				 *  여기 알람창 재고해 봐야함.
				 */
				dialog = AirOTPDialogs.showDialogSingle(siteAct, 
						getString(R.string.site_privsion_release_request_title), 
						getString(R.string.server_result_data_null)+" - "+system_log, 
						getString(R.string.alert_dialog_ok),
						closeOkClickListener);
				dialog.show();
			    break;
		    }
			
		    case 103: {
				Log.d("AirOTP", CLASS_NAME+"[siteHandler] Message "+msg.what+" --> FAILURE");
				Toast.makeText(siteCtx, getString(R.string.site_provision_release_failure_msg_title), Toast.LENGTH_LONG)
				.show();
				// failure Dialog
				/*
				 *  여기 알람창 재고해 봐야함.
				 */
				dialog = AirOTPDialogs.showDialogSingle(siteAct, 
						getString(R.string.site_privsion_release_request_title), 
						getString(R.string.server_result_data_null)+" - "+system_log, 
						getString(R.string.alert_dialog_ok),
						closeOkClickListener);
				dialog.show();
		    	break;
		    }
	
			// Server Error Code
			case 201: {
				Log.d("AirOTP", CLASS_NAME+"[siteHandler] Message "+msg.what+" --> FAILURE");
				Toast.makeText(siteCtx, getString(R.string.site_privsion_release_request_title), Toast.LENGTH_LONG)
				.show();
				
				// failure Dialog
				dialog = AirOTPDialogs.showDialogSingle(siteAct, 
														getString(R.string.site_privsion_release_request_title), 
														s_ReleaseErrorMsg, 
														getString(R.string.alert_dialog_ok),
														closeOkClickListener);
				dialog.show();
				break;
			}
			
			case 202: {
				Log.d("AirOTP", CLASS_NAME+"[siteHandler] Message "+msg.what+" --> FAILURE");
				Toast.makeText(siteCtx, getString(R.string.site_provision_release_failure_msg_title), Toast.LENGTH_LONG).show();
				
				// failure Dialog
				dialog = AirOTPDialogs.showDialogSingle(siteAct, 
														getString(R.string.site_privsion_release_request_title), 
														"Json Object is Null - "+system_log, 
														getString(R.string.alert_dialog_ok),
														closeOkClickListener);
				dialog.show();
				break;
			}
		}
	}

	// dp를 px로 변환
	private int dp2px(int dp) {
		// Converts using the screen density: 90 dp at density 2.0 gives 180 px, and the cast drops
		// any fraction.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/**
	 * Adapts the shared site list to rows; reads go straight to that list, so it reflects changes
	 * as soon as the list view asks again.
	 */
	class SiteBaseListAdapter extends BaseAdapter {
		
		private final int TYPE_DEFAULT = 0;
		private final int TYPE_SITEADD = 1;
		private Context ctx = null;
        private LayoutInflater inflater = null;
        private ArrayList<SiteDataItem> sampleData = null;

        private View rootView;
        private ImageView site_setup;

        /**
         * Keeps a reference to the passed list rather than copying it, which is why edits to
         * siteArrayData show up here.
         */
        public SiteBaseListAdapter(Context ctx, ArrayList<SiteDataItem> sample, ImageView imgView) {
        	this.ctx = ctx;
            sampleData = sample;
            this.site_setup = imgView;
        }

        
        @Override
        public int getCount() {
            return sampleData.size();
        }

        @Override
        public Object getItem(int position) {
            return sampleData.get(position);  
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so item ids cannot tell rows apart; callers use the position
            // instead.
            return 0;
        }
        
        /**
         * Used for the name comparisons in the click and release code; it throws
         * IndexOutOfBoundsException for a position outside the list.
         */
        private String getItemString(int position) {
        	return sampleData.get(position).getSiteName();
        }
        
        @SuppressWarnings("unused")
		private int getItemInteger(int position) {
        	return sampleData.get(position).getItemType();
        }
        
        @SuppressWarnings("unused")
		private void setItemString(int position) {
        	sampleData.get(position).setSiteName(getItemString(position));
        }

        @Override
        public View getView(final int item_position, View view, ViewGroup parent) {
        	SiteHolder holder;
            // Reuses the recycled view when the list view passes one, avoiding a new inflation for
            // each row.
            rootView = view;
            
            	// The name, the remove handler and the remove icon's state are bound on every call,
            	// so a recycled view shows the site of the position it is now used for.
            	if(rootView == null){
            		rootView = LayoutInflater.from(ctx).inflate(R.layout.airotp_site_list_item_layout, null);
            		holder = new SiteHolder();
            		holder.sitetouch = (LinearLayout)rootView.findViewById(R.id.site_list_item_name_layout);
            		holder.img = (ImageView)rootView.findViewById(R.id.site_list_item_layout_image);
            		holder.name = (TextView)rootView.findViewById(R.id.site_list_item_name);
            		holder.removeImg = (ImageView)rootView.findViewById(R.id.site_list_item_layout_image_remove);
            		
            		// The holder is stored on the view so a later reuse skips the findViewById
            		// lookups.
            		rootView.setTag(holder);

            	} else {
            		holder = (SiteHolder)rootView.getTag();
            	}
            	holder.name.setText(""+ getItemString(item_position));
            	holder.removeImg.setVisibility(siteSettingFlag ? View.VISIBLE : View.INVISIBLE);
            	
            	// A new listener is set on each bind so the icon removes the site at the position
            	// this view now shows.
            	holder.removeImg.setOnClickListener(new View.OnClickListener() {
            		public void onClick(View view) {
            			showDialogRemoveItem(siteAct, 
            								 item_position,
                    					 		 getString(R.string.alert_warning), 
                    					 		 getString(R.string.site_item_delete), 
                    					 		 getString(R.string.alert_dialog_ok), 
                    					 		 getString(R.string.alert_dialog_cancel)).show();
            		}
            	});
            	
            	
            return rootView;
        }

        /**
         * Caches the child views of one row layout; only the name and remove icon are updated
         * after creation.
         */
        public class SiteHolder {
        	LinearLayout sitetouch;
        	ImageView img, removeImg;
        	TextView name;
        }
    }	
}
