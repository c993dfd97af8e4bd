package com.oblenix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblenix.sbus.activity.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 站点列表适配器. Each row map holds "name" (station name) and "state" ("已定位" or "").
 * The list is held by reference, so changes the activity makes show on the next notify.
 * The selected row gets the "selected" colour as its background.
 */
public class MyAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<HashMap<String, String>> data;
	// LocationSiteActivity starts at row 0, so that row is selected until setSelectItem is called
	private int selectItem = 0;

	public MyAdapter(Context context, ArrayList<HashMap<String, String>> data) {
		this.context = context;
		this.data = data;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Only stores the index; the highlight moves when the list next redraws, e.g. after
	 * notifyDataSetChanged.
	 */
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public HashMap<String, String> getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index is the id, so ids shift when rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Row views are recycled; the holder kept in the tag saves the findViewById calls on
		// reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.location_site_item, null);
			holder.siteName = (TextView) convertView.findViewById(R.id.site_name);
			holder.siteState = (TextView) convertView.findViewById(R.id.site_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> item = data.get(position);
		holder.siteName.setText(item.get("name"));
		holder.siteState.setText(item.get("state"));
		if (position == selectItem) {
			// Both branches set the background because a recycled view may still carry the
			// highlight of the row it showed before.
			convertView.setBackgroundColor(context.getResources().getColor(R.color.selected));
		} else {
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}
		return convertView;
	}

	public class ViewHolder {
		TextView siteName;
		TextView siteState;
	}
}
