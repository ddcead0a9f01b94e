/*
 * Shows a list of SiteDataItem entries as rows inflated from the site list item layout, with each
 * row showing the item's site name. getView inflates a row only when no recycled view is passed
 * in. It stores that row's child views in a SiteHolder kept as the view tag, and on reuse reads
 * the holder back to set the name for the new position. The constructor stores the caller's list
 * reference itself, so getCount and getItem follow that list's current contents.
 */
package com.velrinix.airotp.module.site;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrinix.airotp.R;

import java.util.ArrayList;

public class CustomBaseAdapter_backup extends BaseAdapter {
    private final int TYPE_DEFAULT = 0;
    private final int TYPE_SITEADD = 1;

    private Context ctx = null;
    private LayoutInflater inflater = null;
    private ArrayList<SiteDataItem> sampleData = null;

    /**
	 * Layout View
	 */
    private View rootView;


    /**
     * Child views looked up once when a row is inflated, so a reused row needs no further
     * findViewById calls.
     */
    public class SiteHolder {
    	/* View Component */
        LinearLayout sitetouch;
        ImageView img;
		TextView name;
		ImageView removeImg;
    }
    private ImageView site_setup;
    public CustomBaseAdapter_backup(Context ctx, ArrayList<SiteDataItem> sample, ImageView site_setup) {
        this.ctx = ctx;  //context
        this.sampleData = sample;  //배열
        this.site_setup=site_setup;
    }

    @Override
    public int getCount() {
        return sampleData.size();
    }

    @Override
    public Object getItem(int position) {
        return sampleData.get(position);
    }

    private String getItemString(int position) {
        // getView appends an empty string to this value, so a null site name is shown as the text
        // null.
        return sampleData.get(position).getSiteName();
    }

    private int getItemInteger(int position) {
        return sampleData.get(position).getItemType();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	/* convertView == null */
    	rootView = convertView;
    	// A null convertView means there is no row to recycle, so a new one is inflated and its
    	// holder built; otherwise the holder stored when that row was first inflated is reused.
    	if(rootView ==null){
    		rootView = LayoutInflater.from(ctx).inflate(R.layout.airotp_site_list_item_layout,null);
    		SiteHolder holder = new SiteHolder();
    		holder.sitetouch = (LinearLayout)rootView.findViewById(R.id.site_list_item_name_layout);
    		holder.img = (ImageView)rootView.findViewById(R.id.site_list_item_layout_image);
    		holder.name = (TextView)rootView.findViewById(R.id.site_list_item_name);
    		holder.removeImg = (ImageView)rootView.findViewById(R.id.site_list_item_layout_image_remove);
    		
    		// The tag must be set here because the reuse branch casts the tag straight back to
    		// SiteHolder.
    		rootView.setTag(holder);
    		/* View Setting */
    		holder.name.setText(getItemString(position) + "");
    	}
    	/* convertView != null */
    	else {
    		SiteHolder holder = (SiteHolder)convertView.getTag();
    		/* Recycled view: refresh the name for this position */
    		holder.name.setText(getItemString(position) + "");
    	}

        return rootView;
    }
}
