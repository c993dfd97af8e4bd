/*
 * Robolectric tests that drive the main card screen's update button against ServerStub, then
 * follow the route-choice and station-location screens through their results and toasts. Before
 * each test the database and camera previews are made fresh, the network is set to mobile, the
 * shared WAY_NAME and the toasts are cleared, and only then is a new main screen built. Most tests
 * first call update() so that the bus tables hold the server's data. The helpers read table row
 * counts, list row texts and the highlighted row, rendering every adapter view afresh.
 * HostGeocoder replaces Geocoder for one test, and its static answer is what every lookup returns.
 */
package com.oblenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.oblenix.db.DBOpenHelper;
import com.oblenix.db.service.SBusStationService;
import com.oblenix.sbus.activity.LocationSiteActivity;
import com.oblenix.sbus.activity.R;
import com.oblenix.sbus.activity.ReadCardInfoActivity;
import com.oblenix.sbus.activity.WayChoiceActivity;
import com.oblenix.util.DataConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Bus data from the server, the route choice and the station location screen. */
@RunWith(RobolectricTestRunner.class)
public class BusRouteTest {
	/**
	 * Kept in this order so counts() yields, for example, [1, 2, 6, 3, 1]: one bus, two routes,
	 * six route details, three stations and one user from the server's bus data.
	 */
	private static final String[] TABLES = { "ak_sbus_info", "ak_sbus_routes", "ak_sbus_routesDetails",
			"ak_sbus_station", "ak_sbus_users" };
	private ActivityController<ReadCardInfoActivity> mainController;
	private ReadCardInfoActivity main;

	@BeforeClass
	public static void server() throws Exception {
		// Started once for the whole class; the update button's download is answered from its
		// busdata.json.
		ServerStub.start();
	}

	@Before
	public void mainScreen() throws Exception {
		// Everything the screen could read is reset before the Activity is built below, so no test
		// sees another test's rows or network state.
		Host.freshDatabase();
		Host.network(ConnectivityManager.TYPE_MOBILE);
		// WAY_NAME is static and one test sets it, so it is cleared to keep that route from
		// leaking into the next test.
		DataConstants.WAY_NAME = null;
		ShadowToast.reset();
		Host.freshCameraPreviews();
		mainController = Robolectric.buildActivity(ReadCardInfoActivity.class).setup();
		main = mainController.get();
	}

	@After
	public void closeMainScreen() {
		// Takes the screen through the rest of its lifecycle, matching the setup() that created
		// it.
		mainController.pause().stop().destroy();
	}

	@Test
	public void updateFillsBusTablesAndNonTrueStateKeepsThem() throws Exception {
		update();
		assertEquals("[1, 2, 6, 3, 1]", counts());

		// The original reply is kept and written back in finally, so a failing assertion cannot
		// leave the bad reply in place for later tests.
		String data = ServerStub.read("busdata.json");
		// A reply whose State is not "true" must change nothing: the counts stay the same and no
		// toast appears.
		ServerStub.write("busdata.json", "{\"State\":\"false\",\"infoList\":[]}");
		try {
			ShadowToast.reset();
			main.findViewById(R.id.btn_update).performClick();
			// No toast marks the end of this case, so completion is detected by the main screen's
			// PersonThread no longer being alive.
			assertTrue(Host.waitFor(() -> !updating(), 15000));
		} finally {
			ServerStub.write("busdata.json", data);
		}
		assertEquals("[1, 2, 6, 3, 1]", counts());
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void locationButtonLeadsThroughRouteChoiceToStations() throws Exception {
		update();
		// Marks the first route as the current one, which is why its row is expected to read 当前路线.
		DataConstants.WAY_NAME = "早班东线";
		main.findViewById(R.id.button_location).performClick();
		IntentForResult choice = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(WayChoiceActivity.class.getName(), choice.intent.getComponent().getClassName());
		assertEquals(0, choice.requestCode); // REQUEST_LOCATION

		WayChoiceActivity way = Robolectric.buildActivity(WayChoiceActivity.class, choice.intent).setup().get();
		ListView list = way.findViewById(R.id.listView_way);
		// Each row is rendered as name|state, so the second route shows an empty state.
		assertEquals("[早班东线|当前路线, 晚班东线|]", rows(list, R.id.textView1, R.id.textView2));
		for (int i = 0; i < 2; i++) {
			assertEquals("1号校车", ((WayChoiceActivity.WayAdapter) list.getAdapter()).getItem(i).getBusName());
		}
		// Clicking row 1 picks 晚班东线: the choice screen stores it as the current route, finishes
		// with result code 1 and returns that route's id.
		shadowOf(list).performItemClick(1);
		assertEquals("晚班东线", DataConstants.WAY_NAME);
		assertTrue(way.isFinishing());
		assertEquals(1, shadowOf(way).getResultCode());
		Intent result = shadowOf(way).getResultIntent();
		assertEquals("route-2", result.getStringExtra("wayId"));

		// Feeding that result back to the main screen must open the station list for the same
		// route.
		shadowOf(main).receiveResult(choice.intent, 1, result);
		Intent stations = shadowOf(main).getNextStartedActivity();
		assertEquals(LocationSiteActivity.class.getName(), stations.getComponent().getClassName());
		assertEquals("route-2", stations.getStringExtra("wayId"));
	}

	@Test
	public void nextStationTakesFixStoresAndUploadsIt() throws Exception {
		update();
		LocationSiteActivity site = stations("route-2");
		ListView list = site.findViewById(R.id.listView_site);
		// Only 学校 already has a position, so it is the only row marked 已定位.
		assertEquals("[学校|已定位, 人民公园|, 东门小区|]", rows(list, R.id.site_name, R.id.site_state));
		// Sets the GPS provider's last known location, which the screen is expected to read when
		// it moves to the next station.
		fix(30.66, 104.07);
		// Baseline upload count, so the wait below looks only for uploads caused by this click.
		int sent = ServerStub.received("stations").size();

		// Moving on to 人民公园 (st-2) stores the fix as that station's position and then sends it to
		// the server in the background.
		site.findViewById(R.id.next_site).performClick();
		Host.idle();
		assertTrue(selected(list, 1));
		assertEquals(30.66, new SBusStationService(site).selectLatitude("st-2"), 1e-9);
		assertEquals(104.07, new SBusStationService(site).selectLongitude("st-2"), 1e-9);
		// The upload is asynchronous, so the test waits up to 10 s for a new line to arrive.
		assertTrue(Host.waitFor(() -> ServerStub.received("stations").size() > sent, 10000));
		String line = ServerStub.received("stations").get(sent);
		assertTrue(line, line.contains("\"StationId\":\"st-2\"") && line.contains("\"Latitude\":\"30.66\"")
				&& line.contains("\"Longitude\":\"104.07\""));
	}

	/** The host's geocoding backend: every Geocoder answers the same (ShadowGeocoder answers per instance). */
	@Implements(Geocoder.class)
	public static class HostGeocoder {
		/**
		 * Static and shared by every Geocoder; it is null until the test sets it, and it keeps its
		 * value after the test ends.
		 */
		static List<Address> answer;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// the station's stored position (read back through Cursor.getString: 6 significant digits)
			assertEquals(30.5728, latitude, 1e-3);
			// A tolerance of 1e-3 absorbs the rounding to six significant digits: 104.0668 comes
			// back as 104.067, while 30.5728 is kept whole.
			assertEquals(104.0668, longitude, 1e-3);
			// The same list is returned for every lookup, so the test changes answer between
			// clicks to get different outcomes.
			return answer;
		}
	}

	@Test
	@Config(shadows = HostGeocoder.class)
	public void stationEndsFailuresRelocationAndCheck() throws Exception {
		update();
		LocationSiteActivity site = stations("route-2");
		ListView list = site.findViewById(R.id.listView_site);
		// Going back from the first station only shows a warning and moves nothing.
		site.findViewById(R.id.back_site).performClick();
		assertEquals("已是第一站", ShadowToast.getTextOfLatestToast());

		site.findViewById(R.id.next_site).performClick(); // 人民公园, no fix on the host
		Host.idle();
		// The step still takes place even though the fix fails.
		assertEquals("定位失败", ShadowToast.getTextOfLatestToast());
		// Index trace: 0 → 1 with a failed fix, then 1 → 2; at 2 the third click only warns, and
		// the back click returns to 1.
		site.findViewById(R.id.next_site).performClick();
		Host.idle();
		site.findViewById(R.id.next_site).performClick();
		assertEquals("已是最后一站", ShadowToast.getTextOfLatestToast());
		site.findViewById(R.id.back_site).performClick();
		Host.idle();
		assertTrue(selected(list, 1));

		shadowOf(list).performItemClick(0); // 学校 is located: asks first
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否更改当前站点定位？", shadowOf(ask).getMessage().toString());
		assertTrue(selected(list, 0));
		// Confirming without any fix on the host fails, and the located station keeps its stored
		// latitude.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertEquals("修改失败", ShadowToast.getTextOfLatestToast());
		assertEquals(30.5728, new SBusStationService(site).selectLatitude("st-3"), 1e-9);

		Address address = new Address(Locale.CHINA);
		address.setAddressLine(0, "成都市青羊区学校路1号");
		// The neutral button looks up an address for the station's stored position, and the
		// returned address line is expected back as the toast.
		HostGeocoder.answer = Arrays.asList(address);
		shadowOf(list).performItemClick(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Host.idle();
		assertEquals("成都市青羊区学校路1号", ShadowToast.getTextOfLatestToast());

		// An empty answer list gives the not-found message instead of an address.
		HostGeocoder.answer = new ArrayList<Address>();
		shadowOf(list).performItemClick(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Host.idle();
		assertEquals("抱歉，未能找到结果", ShadowToast.getTextOfLatestToast());

		stations("route-none").findViewById(R.id.next_site).performClick(); // a route without stations
		// On a route with no stations, even the very first next click reports the last station.
		assertEquals("已是最后一站", ShadowToast.getTextOfLatestToast());
	}

	/** btn_update, as the user presses it: people, then bus data. */
	private void update() throws Exception {
		main.findViewById(R.id.btn_update).performClick();
		// Waits up to 15 s for the completion toast, then clears it so later toast checks start
		// from nothing.
		assertTrue(Host.waitFor(() -> "校车数据更新完毕".equals(ShadowToast.getTextOfLatestToast()), 15000));
		ShadowToast.reset();
	}

	private static boolean updating() {
		// Scans every live thread, because the update thread is not reachable from the screen
		// object.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof ReadCardInfoActivity.PersonThread && t.isAlive()) {
				return true;
			}
		}
		return false;
	}

	private static String counts() {
		// Reads the app's shared helper directly, so the counts reflect exactly what the update
		// wrote.
		SQLiteDatabase db = DBOpenHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase();
		List<Long> n = new ArrayList<Long>();
		for (String table : TABLES) {
			n.add(DatabaseUtils.queryNumEntries(db, table));
		}
		return n.toString();
	}

	/**
	 * Opens the station screen directly with a wayId extra, skipping the route-choice screen.
	 */
	private static LocationSiteActivity stations(String wayId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationSiteActivity.class).putExtra("wayId", wayId);
		return Robolectric.buildActivity(LocationSiteActivity.class, intent).setup().get();
	}

	private static void fix(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	private static String rows(ListView list, int first, int second) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Passing no recycled view builds each row afresh, so the text reflects the adapter's
			// current data rather than whatever is on screen.
			View row = list.getAdapter().getView(i, null, list);
			out.add(((TextView) row.findViewById(first)).getText() + "|" + ((TextView) row.findViewById(second)).getText());
		}
		return out.toString();
	}

	/**
	 * True only when the given row, and no other row, has a ColorDrawable background in
	 * R.color.selected.
	 */
	private static boolean selected(ListView list, int position) {
		int color = RuntimeEnvironment.getApplication().getResources().getColor(R.color.selected);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			boolean marked = row.getBackground() instanceof ColorDrawable
					&& ((ColorDrawable) row.getBackground()).getColor() == color;
			if (marked != (i == position)) {
				return false;
			}
		}
		return true;
	}
}
