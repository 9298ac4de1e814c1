/*
 * Feeds the navigation drawer's ListView: setList hands in the rows, and getView inflates
 * drawer_list_item only when no view is recycled, then fills its icon and title from the
 * NavDrawerItem at that position.
 */
package com.dorvilix.ledflashlight;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Drawer list adapter: each row shows its NavDrawerItem's icon and title.
 */
public class MenuAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<NavDrawerItem> mList = new ArrayList<NavDrawerItem>();

	public MenuAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Keeps the caller's list itself, not a copy, and notifies the ListView so it redraws.
	 */
	public void setList(ArrayList<NavDrawerItem> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public NavDrawerItem getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so performItemClick(null, row, row) passes a matching id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when the ListView has no recycled row to reuse.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.drawer_list_item, parent, false);
		}
		NavDrawerItem item = mList.get(position);
		((ImageView) convertView.findViewById(R.id.icon)).setImageResource(item.getIcon());
		((TextView) convertView.findViewById(R.id.title)).setText(item.getTitle());
		return convertView;
	}
}
