/*
 * Lists the bus routes read through SBusRoutesService and lets the user pick one. onCreate loads
 * the routes once into infos, and both the activity and WayAdapter index that list by position. A
 * tap stores the route name in the shared DataConstants.WAY_NAME, returns the route id to the
 * caller and closes the screen. The adapter compares each row with that same WAY_NAME, so the
 * picked route is highlighted the next time the list is built.
 */
package com.oblenix.sbus.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.oblenix.db.service.SBusRoutesService;
import com.oblenix.domain.WayInfo;
import com.oblenix.util.DataConstants;

import java.util.ArrayList;

public class WayChoiceActivity extends Activity implements OnItemClickListener {

	private ListView listViewWay;
	private WayAdapter wayAdapter;
	private SBusRoutesService routesService;
	private ArrayList<WayInfo> infos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.site_choice);
		init();
	}

	private void init() {
		routesService = new SBusRoutesService(this);
		// The list is read only once here. The adapter is given this same list object, so a
		// position from the ListView indexes both.
		infos = routesService.selectRoutes();
		for (WayInfo way : infos) {
			System.out.println("BusName==" + way.getBusName() + "  RouteName=="
					+ way.getRouteName());
		}
		listViewWay = (ListView) findViewById(R.id.listView_way);
		wayAdapter = new WayAdapter(this, infos);
		listViewWay.setAdapter(wayAdapter);
		listViewWay.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// This is set before finishing so that, the next time this screen is built, getView marks
		// this route as current.
		DataConstants.WAY_NAME = infos.get(position).getRouteName();
		TextView wayName = (TextView) v.findViewById(R.id.textView1);
		wayName.setTextColor(Color.RED);
		Intent intent = new Intent(this, ReadCardInfoActivity.class);
		intent.putExtra("wayId", wayAdapter.getItem(position).getRouteId());
		// The caller gets result code 1, with the chosen route id under the extra wayId.
		setResult(1, intent);
		finish();
	}

	public class WayAdapter extends BaseAdapter {

		private ArrayList<WayInfo> infos;
		private LayoutInflater inflater;
		private Context context;

		public WayAdapter(Context context, ArrayList<WayInfo> infos) {
			this.context = context;
			this.infos = infos;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return infos.size();
		}

		@Override
		public WayInfo getItem(int position) {
			return infos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.way_choice_item, null);
				holder.wayName = (TextView) convertView
						.findViewById(R.id.textView1);
				holder.mark = (TextView) convertView
						.findViewById(R.id.textView2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.wayName.setText(infos.get(position).getRouteName());
			// Both branches set the color and the text because a recycled row keeps the previous
			// row's values. While WAY_NAME is still null no row matches, and if two routes share
			// the picked name, both are marked.
			if (infos.get(position).getRouteName()
					.equals(DataConstants.WAY_NAME)) {
				holder.wayName.setTextColor(Color.RED);
				holder.mark.setText("当前路线");
			} else {
				holder.wayName.setTextColor(Color.BLACK);
				holder.mark.setText("");
			}
			return convertView;
		}

		public class ViewHolder {
			TextView wayName;
			TextView mark;
		}
	}
}
