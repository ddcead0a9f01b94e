/*
 * Backs the drawer ListView with a list of Data items. The row index serves as the item id and, in
 * AirOTPMain, as the page position. Each row is rendered as a single TextView showing the item's
 * title with its image as the left icon.
 */
package com.velrinix.airotp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrinix.airotp.model.Data;

import java.util.ArrayList;

public class LeftNavAdapter extends BaseAdapter
{
	private Context context;
	private ArrayList<Data> items;

	public LeftNavAdapter(Context context, ArrayList<Data> items)
	{
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Data getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is the row index, which AirOTPMain passes on as the page position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		TextView text;
		if (convertView == null)
		{
			// Inflates only when there is no recycled row; with a null parent, layout_* attributes
			// on the row's root are not applied.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.left_nav_item, null);
		}
		// The cast requires left_nav_item to have a TextView as its root.
		text = (TextView) convertView;
		text.setText(getItem(position).getTitle());
		// getImage is used as a drawable resource id for the left icon; 0 for the other sides
		// means no icon.
		text.setCompoundDrawablesWithIntrinsicBounds(getItem(position).getImage(), 0, 0, 0);
		return text;
	}
}
