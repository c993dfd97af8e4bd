/*
 * Lets the user step through the stations of one route and record each station's position from a
 * device location fix. initData loads the route's stations into two parallel lists: stationsId
 * holds the ids and data holds the rows the adapter shows, both indexed by the selected position
 * index. The back and next buttons and row taps move index. For a row already marked they first
 * ask for confirmation, then start the LocationClient. MyLocationListener writes the fix to the
 * local database for the station at index, stops the client and starts UploadStationGps, which
 * marks the row when the reply contains true. The verify button reverse-geocodes stored
 * coordinates, and onGetReverseGeoCodeResult shows the address.
 */
package com.oblenix.sbus.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.oblenix.adapter.MyAdapter;
import com.oblenix.db.service.SBusStationService;
import com.oblenix.domain.SBusStation;
import com.oblenix.net.service.InternetService;
import com.oblenix.net.service.TaskService;
import com.oblenix.other.service.ReadProperties;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.util.ArrayList;
import java.util.HashMap;

public class LocationSiteActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,OnGetGeoCoderResultListener{

	private Button backSite, nextSite;
	private ListView listViewSite;
	private SBusStationService stationService;
	private ArrayList<SBusStation> stations;
	private MyAdapter adapter;
	private LocationClient mLocationClient;
	public MyLocationListener myListener = new MyLocationListener();
	private ReadProperties properties;
	/**
	 * Keys of each row map: from[0] holds the station name, and from[1] holds either the located
	 * marker or an empty string, which the code reads as the located flag.
	 */
	private String[] from = { "name", "state" };
	private ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
	private ArrayList<String> stationsId = new ArrayList<String>();
	/**
	 * Position of the selected station in data and stationsId; the location listener reads it when
	 * a fix arrives, not when the fix was requested.
	 */
	private int index = 0;
	/**
	 * Only picks the failure toast text: it is true after the user confirms relocating a station
	 * that is already marked.
	 */
	private boolean isChange = false;
	/**
	 * lat, longitude and stationId hold the last accepted fix and are read by the upload thread;
	 * path is set once in onCreate and passed with every upload.
	 */
	private String lat,longitude,path = null,stationId = null;
	
	//地理编码
	private GeoCoder geoCoder = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_site);
		// initLocation must run before any click can reach startLocation, and initView must run
		// before listViewSite is used below.
		initLocation();
		initData();
		initView();
		//设置地理编码
		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(this);
		adapter = new MyAdapter(this, data);
		listViewSite.setAdapter(adapter);
		listViewSite.setOnItemClickListener(this);
		properties = ReadProperties.getInstance();
        // path is still null here, so connect receives null as its first argument; the result is
        // what each UploadStationGps sends to.
        path = properties.connect(path, "UpdateStationGps", null, null, null, null);
	}

	private void initLocation() {
		mLocationClient = new LocationClient(getApplicationContext());// 声明LocationClient类
		mLocationClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setPriority(LocationClientOption.GpsFirst); // 设置定位优先级
		// The listener stops the client after every non-null callback, so each start ends after
		// its first reported location despite the scan span.
		option.setScanSpan(30000);
		mLocationClient.setLocOption(option);
	}

	private void initData() {
		stationService = new SBusStationService(this);
		// Stations come from the local database for the route id in the launching intent's wayId
		// extra.
		stations = stationService.selectRoutes(getIntent().getStringExtra(
				"wayId"));
		// An empty or null station list leaves data empty; next_site then stays at index 0.
		if (stations != null)
			for (SBusStation station : stations) {
				stationsId.add(station.getStationId());
				HashMap<String,String> item = new HashMap<String, String>();
				item.put(from[0], station
						.getName());
				// A station counts as located only when both coordinates are non-null and
				// non-empty.
				if (station.getLatitude() != null
						&& !"".equals(station.getLatitude())
						&& station.getLongitude() != null
						&& !"".equals(station.getLongitude())) {
					item.put(from[1], "已定位");
				}else{
					item.put(from[1], "");
				}
				data.add(item);
			}
	}

	private void initView() {
		backSite = (Button) findViewById(R.id.back_site);
		nextSite = (Button) findViewById(R.id.next_site);
		listViewSite = (ListView) findViewById(R.id.listView_site);
		backSite.setOnClickListener(this);
		nextSite.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_site:
			if (index == 0) {
				Toast.makeText(this, "已是第一站", Toast.LENGTH_SHORT).show();
			} else {
				// Moves the selection and redraws the list, then either asks before overwriting a
				// located station or starts locating at once.
				index--;
				adapter.setSelectItem(index);
    			adapter.notifyDataSetInvalidated();
				if (!data.get(index).get(from[1]).equals("")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage("是否更改当前站点定位？");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									isChange = true;
									startLocation();
								}

							});
					builder.setNegativeButton("取消", null);
					builder.show();
				} else {
					isChange = false;
					startLocation();
				}
			}
			break;
		case R.id.next_site:
			// Stops at the last row so index stays a valid position in data and stationsId; a route
			// without stations has no row after index 0 either.
			if (index >= data.size() - 1) {
				Toast.makeText(this, "已是最后一站", Toast.LENGTH_SHORT)
						.show();
			} else {
				index++;
				adapter.setSelectItem(index);
    			adapter.notifyDataSetInvalidated();
				if (!data.get(index).get(from[1])
						.equals("")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage("是否更改当前站点定位？");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									isChange = true;
									startLocation();
								}

							});
					builder.setNegativeButton("取消", null);
					builder.show();
				} else {
					isChange = false;
					startLocation();
				}
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		view.setPressed(true);
			// index changes before the dialog is built, so confirm, verify and the later fix all
			// apply to the tapped row.
			index = position;
			adapter.notifyDataSetChanged();	
			if (!data.get(index).get(from[1]).equals("")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("是否更改当前站点定位？");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
					    		System.out.println("onClick");
								isChange = true;
								startLocation();
							}

						});
				builder.setNeutralButton("验证", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Checks the stored coordinates, not a new fix: selectLatitude and
						// selectLongitude read the database for the station at index, and the
						// answer arrives in onGetReverseGeoCodeResult.
						geoCoder
						.reverseGeoCode(new ReverseGeoCodeOption()
								.location(new LatLng(stationService.selectLatitude(stationsId.get(index)), stationService.selectLongitude(stationsId.get(index)))));						
					}
				});
				builder.setNegativeButton("取消", null);
				builder.show();
			} else {
				isChange = false;
				startLocation();
			}
		// The tapped row is highlighted after the dialog is shown or locating has started.
		adapter.setSelectItem(position);
		adapter.notifyDataSetInvalidated();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the client here keeps fixes from arriving after the activity is gone.
		stopLocation();
	}

	/**
	 * 监听函数，又新位置的时候，格式化成字符串，输出到屏幕中
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null location returns before stopLocation, so the client stays started and may
			// call again.
			if (location == null)
				return;
			Double geoLat = location.getLatitude();
			Double geoLng = location.getLongitude();
			// Only positive latitude and longitude count as a fix; a reading of 0.0 and 0.0 takes
			// the failure branch and shows a toast.
			if (geoLat > 0 && geoLng > 0) {
				Toast.makeText(
						LocationSiteActivity.this,
						"lat:" + location.getLatitude() + "long:"
								+ location.getLongitude() + "定位地址："
								+ location.getAddrStr() + "error code="
								+ location.getLocType(), 5000).show();
				// The fix is tied to the station selected now, which may differ from the one
				// selected when startLocation ran.
				stationId = stationsId.get(index);
				lat = String.valueOf(geoLat);
				longitude = String.valueOf(geoLng);
				// The local database is written first, so the position is kept even if the upload
				// fails; the thread then sends the same values.
				stationService.updateLocation(
						lat, longitude,stationId);
				new UploadStationGps().start();;
			}else {
				if (isChange)
					Toast.makeText(LocationSiteActivity.this, "修改失败", Toast.LENGTH_SHORT)
							.show();
				else
					Toast.makeText(LocationSiteActivity.this, "定位失败", Toast.LENGTH_SHORT)
							.show();
			}
			// Reached after success or failure, so the next selection change or confirmation must
			// call startLocation again.
			stopLocation();
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	/**
	 * Reads the shared stationId, lat and longitude fields at run time, so a later fix can alter what
	 * is sent. The row marked is the one selected when the upload was started.
	 */
	public class UploadStationGps extends Thread{
		private final int row = index;
		public void run(){
			String returnValue = InternetService.uploadStationGps(TaskService.macTex,stationId,lat,longitude,path);
			// Any reply containing "true" is treated as success. The row is marked and the list
			// refreshed on the main thread.
			if(returnValue != null && returnValue.contains("true")){
				runOnUiThread(new Runnable() {
					public void run() {
						data.get(row).put(from[1], "已定位");
						adapter.notifyDataSetChanged();
					}
				});
			}
		}
	}
	private void startLocation() {
		// Does nothing while a request is still running, so repeated taps don't restart it; the
		// pending fix then goes to the station at the current index.
		if (!mLocationClient.isStarted()) {
			mLocationClient.start();
		}
	}
	/**
	 * 停止定位
	 */
	private void stopLocation() {
		if (mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// A null result or any error code shows the not-found toast; otherwise the resolved
		// address is shown.
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未能找到结果",
					Toast.LENGTH_LONG).show();
			return;
		}
		Toast.makeText(this, result.getAddress(),
				Toast.LENGTH_LONG).show();
		
	}

}
