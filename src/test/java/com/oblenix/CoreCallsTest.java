/*
 * Robolectric tests that call the app's lower layers directly: the SQLite services, the JSON and
 * XML parsers, the JdomXML config file, ReadProperties URL building, the members download, and
 * hex, date and file-name helpers. Each test starts on a fresh database, and ServerStub runs for
 * the whole class. stub() reads the same data files the server serves, so the parser tests see
 * real replies. The expectations pin down rules that the screen code depends on: the
 * one-record-a-minute window, the 100-row page, all-or-nothing person saves, route ordering and
 * departure choice, and the URL forms.
 */
package com.oblenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.oblenix.db.DBOpenHelper;
import com.oblenix.db.service.BusUsersService;
import com.oblenix.db.service.CheckRecordsService;
import com.oblenix.db.service.GpsService;
import com.oblenix.db.service.PersonInfoService;
import com.oblenix.db.service.RoutesDetailsService;
import com.oblenix.db.service.SBusRoutesService;
import com.oblenix.db.service.SBusService;
import com.oblenix.db.service.SBusStationService;
import com.oblenix.db.service.SinglePageService;
import com.oblenix.domain.BusData;
import com.oblenix.domain.CheckRecrds;
import com.oblenix.domain.GpsInfo;
import com.oblenix.domain.Information;
import com.oblenix.domain.SBusInfo;
import com.oblenix.domain.SBusRoute;
import com.oblenix.domain.SBusRouteDetail;
import com.oblenix.domain.SBusStation;
import com.oblenix.domain.SBusUser;
import com.oblenix.domain.SinglePages;
import com.oblenix.domain.WayInfo;
import com.oblenix.net.service.DownLoadPersonData;
import com.oblenix.net.service.TaskService;
import com.oblenix.net.service.UploadLogService;
import com.oblenix.other.service.ReadProperties;
import com.oblenix.parse.service.JdomXML;
import com.oblenix.parse.service.PullReadXml;
import com.oblenix.parse.service.ReadJson;
import com.oblenix.util.DataConstants;
import com.oblenix.util.DateTimeUtil;
import com.oblenix.util.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The calls the jobs rest on: database services, parsers, JdomXML, ReadProperties, downloads, utils. */
@RunWith(RobolectricTestRunner.class)
public class CoreCallsTest {
	/**
	 * Robolectric's application, shared by every service built in this class.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void server() throws Exception {
		ServerStub.start();
	}

	@Before
	public void database() throws Exception {
		Host.freshDatabase();
	}

	@Test
	public void checkRecordsServiceRules() {
		CheckRecordsService s = new CheckRecordsService(app);
		s.save(new CheckRecrds(0, "0001", "2026-03-05 08:15:42", "A", "p.jpg", "d", "0", "1"));
		// one record per card per minute: the window is ":00" to ":59", both ends inclusive
		assertEquals(1, s.selectTime("0001", "2026-03-05 08:15:00", "2026-03-05 08:15:59"));
		assertEquals(0, s.selectTime("0001", "2026-03-05 08:16:00", "2026-03-05 08:16:59"));
		assertEquals(0, s.selectTime("0002", "2026-03-05 08:15:00", "2026-03-05 08:15:59"));
		// Adds 104 records, one per minute from 00:00 on the next day. For example i=61 gives
		// 01:01 with card 161, making 105 rows in all.
		for (int i = 0; i < 104; i++) {
			s.save(new CheckRecrds(0, "1" + i, String.format("2026-03-06 %02d:%02d:00", i / 60, i % 60), "B", null, "d", "0", "0"));
		}
		assertEquals(100, s.find("0").size()); // one page of 100 rows
		assertEquals(105, s.selectRecordCount("0"));
		// Only the first record was saved with a last field of "1", so it is the only one returned
		// with a photo. selectUpFile("0") is capped at the same 100-row page.
		List<CheckRecrds> photo = s.selectUpFile("1");
		assertEquals(1, photo.size());
		assertEquals("p.jpg", photo.get(0).getPhoto());
		assertEquals(100, s.selectUpFile("0").size());
		// After the record is marked "1", find("1") returns it alone.
		s.updateIsUpload("1", photo.get(0).getId());
		assertEquals(1, s.find("1").size());
		// update rewrites the record with its own id only
		s.update(new CheckRecrds(photo.get(0).getId(), "0001", "2026-03-05 08:15:42", "A2", "p.jpg", "d", "1", "1"));
		// Card 10 (i=0) still has its 00:00 record after the update.
		assertEquals(1, s.selectTime("10", "2026-03-06 00:00:00", "2026-03-06 00:00:59"));
		// deleteRecord removes everything up to and including the bound
		s.deleteRecord("2026-03-06 00:01:00");
		// The 00:01:00 bound removes the earlier day's record and cards 10 and 11 (00:00 and
		// 00:01): 105 − 3 = 102.
		assertEquals(102, s.selectAllRecord().size());
		assertEquals(0, s.selectTime("11", "2026-03-06 00:01:00", "2026-03-06 00:01:59"));
		assertEquals(1, s.selectTime("12", "2026-03-06 00:02:00", "2026-03-06 00:02:59"));
	}

	@Test
	public void olderDatabaseOpensWithItsRecordsAfterUpdate() throws Exception {
		new CheckRecordsService(app).save(new CheckRecrds(0, "0001", "2026-03-05 08:15:42", "A", null, "d", "0", "0"));
		SQLiteDatabase db = DBOpenHelper.getInstance(app).getWritableDatabase();
		// With the stored version one below DATABASEVERSION, the reopened helper sees an older
		// database, and the saved record must still be readable afterwards.
		db.setVersion(DBOpenHelper.DATABASEVERSION - 1);
		db.close();
		Host.freshDatabase();
		assertEquals(1, new CheckRecordsService(app).selectAllRecord().size());
	}

	@Test
	public void personInfoServiceReplacesAllRowsOrNone() {
		PersonInfoService s = new PersonInfoService(app);
		assertTrue(s.save(Arrays.asList(person("01", "A", "g1"), person("02", "B", "g2"))));
		// save replaces every row: after the second save only card 03 is left.
		assertTrue(s.save(Arrays.asList(person("03", "C", "g3"))));
		assertEquals(1, s.selectPersonInfo().size());
		// a failing row (the same card twice) leaves the old rows in place
		assertFalse(s.save(Arrays.asList(person("04", "D", "g4"), person("04", "E", "g5"))));
		assertNull(s.selectPersonInfo("04"));
		assertEquals("C", s.selectPersonInfo("03").getName());
		// saveOne works per card: 03 is rewritten as C2 and 05 is added, giving two rows.
		assertTrue(s.saveOne(person("03", "C2", "g3")));
		assertTrue(s.saveOne(person("05", "F", "g6")));
		assertEquals(2, s.selectPersonInfo().size());
		assertEquals("C2", s.selectPersonInfo("03").getName());
		// Deletes by guid, not by card.
		s.deletePersonInfoByGuid("g3");
		assertNull(s.selectPersonInfo("03"));
	}

	@Test
	public void busServicesJoinAndOrder() {
		new SBusService(app).saveSBusInfo(new SBusInfo("B1", "1号校车"));
		SBusRoutesService routes = new SBusRoutesService(app);
		routes.saveSBusRoutes(new SBusRoute("R2", "B1", "1", "晚班", "16:30"));
		routes.saveSBusRoutes(new SBusRoute("R1", "B1", "1", "午班", "12:10"));
		List<WayInfo> ways = routes.selectRoutes();
		assertEquals(2, ways.size());
		// Both routes come back with the bus name joined in from the bus table.
		assertEquals("1号校车", ways.get(1).getBusName());
		assertEquals("午班", routes.selectRoute("R1").getRouteName());
		assertEquals("16:30", routes.getRoute("R2").getGoTime());
		assertEquals("R1", routes.selectNextRoute("B1", "1", "12:00").getRouteId()); // earliest later departure
		// The departure must be strictly later: 12:00 gives R1 (12:10), 12:10 gives R2 (16:30),
		// and 16:30 gives an object whose id is null rather than null itself.
		assertEquals("R2", routes.selectNextRoute("B1", "1", "12:10").getRouteId());
		assertNull(routes.selectNextRoute("B1", "1", "16:30").getRouteId());

		SBusStationService stations = new SBusStationService(app);
		stations.saveBusStation(new SBusStation("S1", "30.1", "104.1", "东门", "0"));
		stations.saveBusStation(new SBusStation("S2", "30.2", "104.2", "学校", "1"));
		RoutesDetailsService details = new RoutesDetailsService(app);
		details.saveRoutesDetails(new SBusRouteDetail("d1", "16:45", "R2", "S1"));
		details.saveRoutesDetails(new SBusRouteDetail("d2", "16:30", "R2", "S2"));
		List<SBusStation> line = stations.selectRoutes("R2"); // in estimatedTime order
		assertEquals("学校", line.get(0).getName());
		assertEquals("东门", line.get(1).getName());
		assertTrue(stations.selectRoutes("R1").isEmpty());
		// Arguments are latitude, longitude, then the station id; the reads convert the stored
		// text to double.
		stations.updateLocation("31.5", "105.5", "S1");
		assertEquals(31.5, stations.selectLatitude("S1"), 0);
		assertEquals(105.5, stations.selectLongitude("S1"), 0);
		assertEquals("东门", stations.selectStation("S1").getName());

		BusUsersService users = new BusUsersService(app);
		users.saveUsers(new SBusUser("u1", "P1", "13800000000", "R2", "S1", "0", "1"));
		users.saveUsers(new SBusUser("u2", "P2", "", "R2", "S1", "0", "1")); // no reminder phone
		users.saveUsers(new SBusUser("u3", "P3", "13900000000", "R2", "S1", "1", "1")); // not type 0
		// Only u1 has both a phone and the type "0" in its sixth argument, so it is the only user
		// to remind.
		List<SBusUser> remind = users.selectUser("R2");
		assertEquals(1, remind.size());
		assertEquals("P1", remind.get(0).getUserGuid());
		// True only when that user belongs to the given route.
		assertTrue(users.selectRouteId("P1", "R2"));
		assertFalse(users.selectRouteId("P1", "R1"));
		assertEquals("东门", stations.selectStationName("R2"));

		// Every table is cleared; afterwards find returns an object with a null busId rather than
		// null.
		users.delete();
		details.delete();
		stations.delete();
		routes.delete();
		new SBusService(app).delete();
		assertTrue(routes.selectRoutes().isEmpty() && stations.selectRoutes("R2").isEmpty() && users.selectUser("R2").isEmpty());
		assertNull(new SBusService(app).find("B1").getBusId());
	}

	@Test
	public void gpsServiceQueries() {
		GpsService g = new GpsService(app);
		g.save(new GpsInfo(0, 104.06, 30.57, "学校", "0", "2026-03-05 08:00:00", "R1"));
		g.save(new GpsInfo(0, 104.07, 30.58, "东门", "0", "2026-03-05 08:01:00", "R2"));
		List<GpsInfo> r1 = g.find("0", "R1");
		assertEquals(1, r1.size());
		assertEquals(30.57, r1.get(0).getLatitude(), 0);
		g.updateIsUpload("1", 1); // the first row's id
		assertTrue(g.find("0", "R1").isEmpty());
		assertEquals(1, g.find("1", "R1").size());
		// Deletes by row id, leaving R2's row untouched.
		g.delete(1);
		assertTrue(g.find("1", "R1").isEmpty());
		assertEquals(1, g.find("0", "R2").size());
	}

	@Test
	public void singlePageServiceSavesFindsUpdatesDeletes() {
		SinglePageService p = new SinglePageService(app);
		// An empty table gives null rather than an empty page.
		assertNull(p.find());
		p.save(new SinglePages("欢迎乘车", "P1"));
		assertEquals("P1", p.find().getId());
		assertEquals("欢迎乘车", p.find().getContent());
		// update replaces the single page whatever its id, so deleting P1 afterwards changes
		// nothing.
		p.update(new SinglePages("注意安全", "P2"));
		assertEquals("P2", p.find().getId());
		assertEquals("注意安全", p.find().getContent());
		p.delete("P1");
		assertEquals("P2", p.find().getId());
		p.delete("P2");
		assertNull(p.find());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void readJsonStatesAndMissingKeys() throws Exception {
		// readTaskJson renames keys: Timestamp becomes timeStamp, and each task's Type, guid and
		// PrtGuid become type, id and ptid.
		HashMap<String, Object> tasks = ReadJson.readTaskJson("{\"State\":\"true\",\"Timestamp\":\"2026-03-05 08:00:00\","
				+ "\"Obj\":[{\"Function\":\"1\",\"PrtGuid\":\"p1\",\"guid\":\"t1\",\"Type\":\"1000\"}]}");
		List<HashMap<String, Object>> array = (List<HashMap<String, Object>>) tasks.get("array");
		assertEquals("2026-03-05 08:00:00", tasks.get("timeStamp"));
		assertEquals("1000", array.get(0).get("type"));
		assertEquals("t1", array.get(0).get("id"));
		assertEquals("p1", array.get(0).get("ptid"));
		// With State false the array is empty but the timestamp is still read; with State true but
		// no Timestamp the call throws.
		tasks = ReadJson.readTaskJson("{\"State\":\"false\",\"Timestamp\":\"t\"}");
		assertTrue(((List<?>) tasks.get("array")).isEmpty());
		assertEquals("t", tasks.get("timeStamp"));
		assertThrows(() -> ReadJson.readTaskJson("{\"State\":\"true\"}"));

		assertEquals("members.xml", ReadJson.readAllPersonJson("{\"State\":\"true\",\"Obj\":\"members.xml\"}"));
		assertNull(ReadJson.readAllPersonJson("{\"State\":\"false\",\"Obj\":\"members.xml\"}"));
		assertEquals("true", ReadJson.readResult("{\"State\":\"true\"}"));
		// Text that is not JSON gives an empty string instead of an exception.
		assertEquals("", ReadJson.readResult("no json"));
		assertEquals("u.apk", ReadJson.readApkUrl("{\"State\":\"true\",\"Obj\":{\"FileUrl\":\"u.apk\"}}"));
		assertNull(ReadJson.readApkUrl("{\"State\":\"false\",\"Obj\":{\"FileUrl\":\"u.apk\"}}"));
		assertNull(ReadJson.readApkUrl("{\"State\":\"true\"}"));

		// The stub replies have no State, so one is spliced in after the opening brace:
		// substring(1) drops that brace.
		String bus = stub("busdata.json").trim();
		BusData data = ReadJson.readBusJson("{\"State\":\"true\"," + bus.substring(1));
		assertEquals(1, data.getBusInfos().size());
		assertEquals(2, data.getBusRoutes().size());
		assertEquals(6, data.getRoutesDetails().size());
		assertEquals("学校", data.getBusStations().get(2).getName());
		assertEquals("1", data.getBusUsers().get(0).getReminderStations());
		assertNull(ReadJson.readBusJson("{\"State\":\"false\"," + bus.substring(1)));
		// A missing usersList key makes the whole reply null rather than a partial result.
		assertNull(ReadJson.readBusJson("{\"State\":\"true\"," + bus.substring(1).replace("usersList", "x")));

		String people = "{\"State\":\"true\",\"PersonList\":" + stub("persons.json") + "}";
		List<Information> infos = ReadJson.readAllPersonInfo(people, app);
		assertEquals("张小明", infos.get(0).getName());
		assertEquals("1", infos.get(0).getCardState());
		// The single-person reader parses the same list to the same size.
		assertEquals(infos.size(), ReadJson.readSinglePersonInfo(people, app).size());
		assertTrue(ReadJson.readAllPersonInfo(people.replace("\"State\":\"true\"", "\"State\":\"false\""), app).isEmpty());
		// A person without Aliases makes the parse throw rather than skip that person.
		assertThrows(() -> ReadJson.readAllPersonInfo(people.replace("\"Aliases\"", "\"x\""), app));
		// a settings reply that cannot be applied reaches the caller
		String config = "{\"State\":\"true\",\"Obj\":" + stub("config.json") + "}";
		assertThrows(() -> ReadJson.readConfigJson(config.replace("\"180\"", "\"x\""), app));
	}

	@Test
	public void pullReadXmlAndJdomXml() throws Exception {
		// A Name outside any Person is ignored, and the second person has no No or guid.
		String xml = "<Persons><Name>outside</Name><Person><CardNo>0001</CardNo><No>S1</No><Name>张小明</Name>"
				+ "<guid>g1</guid><PersonType>0</PersonType></Person><Person><CardNo>0002</CardNo><Name>李老师</Name></Person>";
		List<Information> list = new PullReadXml(app).parse(new ByteArrayInputStream((xml + "</Persons>").getBytes(StandardCharsets.UTF_8)));
		assertEquals(2, list.size());
		assertEquals("张小明", list.get(0).getName());
		assertEquals("S1", list.get(0).getNum());
		assertEquals("g1", list.get(0).getGuid());
		assertEquals("0002", list.get(1).getCardNo());
		// a broken file gives no list, not the people read before the fault
		assertNull(new PullReadXml(app).parse(new ByteArrayInputStream((xml + "<Person><CardNo>00").getBytes(StandardCharsets.UTF_8))));

		// A relative folder, emptied before use so the config checks start from nothing.
		String dir = "t7jdom/";
		ServerStub.delete(new File(dir).toPath());
		new File(dir).mkdirs();
		assertFalse(JdomXML.isConfigExists(dir)); // creates the folder
		assertTrue(new File(dir + "ConfigFile").isDirectory());
		assertNull(JdomXML.readXML(app, dir));
		// After writeXML, readXML returns the root element, whose children hold the written values
		// as text.
		JdomXML.writeXML("v", "MAC-1", "2", "06/01 00:00:00", 180, 30, "0", "1", "0", "1", "0", app, dir);
		assertTrue(JdomXML.isConfigExists(dir));
		Element e = JdomXML.readXML(app, dir);
		assertEquals("MAC-1", e.getChildText("mac"));
		assertEquals("180", e.getChildText("Heartspeedtime"));
		assertEquals("1", e.getChildText("needLocation"));
		// updateXML changes Heartspeedtime, reader, time, needCall and needLocation, but keeps the
		// mac that writeXML stored.
		JdomXML.updateXML("60", "3", "15", "1", "0", "1", "0", app, dir);
		e = JdomXML.readXML(app, dir);
		assertEquals("60", e.getChildText("Heartspeedtime"));
		assertEquals("3", e.getChildText("reader"));
		assertEquals("15", e.getChildText("time"));
		assertEquals("1", e.getChildText("needCall"));
		assertEquals("0", e.getChildText("needLocation"));
		assertEquals("MAC-1", e.getChildText("mac"));
		// deleteConfig takes no folder, yet the config in dir no longer exists afterwards.
		assertTrue(JdomXML.deleteConfig());
		assertFalse(JdomXML.isConfigExists(dir));
	}

	@Test
	public void readPropertiesConnectForms() {
		ReadProperties p = ReadProperties.getInstance();
		String host = p.readHost();
		// The host read from the properties points to a 127.0.0.x address on port 80.
		assertTrue(host, host.matches("http://127\\.0\\.0\\.\\d+:80/"));
		String a = host + "Android/";
		// The five-argument form orders its values (M,3,T), while the six-argument form gives
		// (M,T,3). Null values are left out of the parentheses.
		assertEquals(a + "UpdateStatus(M,3,T)", p.connect(null, "UpdateStatus", "3", "M", "T"));
		// With "old" as the first argument and these inputs, the result is "old" itself, not a
		// newly built URL.
		assertEquals("old", p.connect("old", "UpdateStatus", null, "M", "T"));
		assertEquals(a + "UpdateStatus(M,T,3)", p.connect(null, "UpdateStatus", "3", "M", "T", null));
		assertEquals(a + "GetTasks(M)", p.connect(null, "GetTasks", null, "M", null, null));
		assertEquals(a + "AndroidAddRecord", p.connect(null, "AndroidAddRecord", null, null, null, null));
		assertEquals(a + "GetSinglePerson(M,G)", p.connect(null, "GetSinglePerson", null, "M", "G", null));
		assertEquals("old", p.connect("old", "GetTasks", "3", null, null, null));
		// An unknown key gives an empty method name, leaving only "(M)".
		assertEquals(a + "(M)", p.connect(null, "NoSuchKey", null, "M", null, null));
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("a", "1");
		params.put("b", "x y");
		// Extra parameters follow as ?a=1&b=x%20y&, in the map's insertion order, with spaces
		// encoded as %20 and a trailing &.
		assertEquals(a + "GetTasks(M)?a=1&b=x%20y&", p.connect(null, "GetTasks", null, "M", null, params));
	}

	@Test
	public void downPersonsInfoLoadsMembersFileFromServer() throws Exception {
		Robolectric.buildService(TaskService.class).create(); // running on the terminal: its XML lock exists
		File members = new File("sdcard/ReplaceMembers/members.xml");
		members.delete();
		ReadProperties p = ReadProperties.getInstance();
		// Downloads into sdcard/, so the members file is written there before it is parsed.
		List<Information> list = DownLoadPersonData.downPersonsInfo(app, p,
				p.connect(null, "GetDlPersons", null, "T7MAC", null, null), "sdcard/");
		assertTrue(members.isFile());
		assertEquals(2, list.size());
		assertEquals("0001234567", list.get(0).getCardNo());
		assertEquals("李老师", list.get(1).getName());
		assertTrue(list.get(0).getHeadImg().endsWith("/files/head/S1001.png"));
		assertTrue(TaskService.xmlwriteLock.tryLock()); // the read lock is given back: a writer gets in
		TaskService.xmlwriteLock.unlock();
	}

	@Test
	public void hexHelpersDateCheckAndFileNames() throws Exception {
		// HexToInt takes an optional 0x and either case: 0x1A gives 26, ff gives 255, and a
		// non-hex digit gives 0 instead of throwing.
		assertEquals(26, UploadLogService.HexToInt("0x1A"));
		assertEquals(255, UploadLogService.HexToInt("ff"));
		assertEquals(0, UploadLogService.HexToInt("12g"));
		assertTrue(UploadLogService.IsHex("0xAb09"));
		assertFalse(UploadLogService.IsHex("0x"));
		// 16³ = 4096, any base to the power 0 is 1, and a negative exponent throws.
		assertEquals(4096, UploadLogService.GetPower(16, 3));
		assertEquals(1, UploadLogService.GetPower(7, 0));
		assertThrows(() -> UploadLogService.GetPower(2, -1));
		// the reader's 6 bytes: all but the last as hex, two digits each
		assertEquals("01005bfe83", new Reader().hex(new byte[] { 1, 0, 0x5B, (byte) 0xFE, (byte) 0x83, 0x27 }));

		// VERSIONDATE is a shared static, so it is restored in finally for the tests that follow.
		String version = DataConstants.VERSIONDATE;
		try {
			// checkDateTime is true with the real value, and false for a far-future date or for
			// text that does not parse.
			assertTrue(DateTimeUtil.checkDateTime());
			DataConstants.VERSIONDATE = "2999-01-01";
			assertFalse(DateTimeUtil.checkDateTime());
			DataConstants.VERSIONDATE = "bad";
			assertFalse(DateTimeUtil.checkDateTime());
		} finally {
			DataConstants.VERSIONDATE = version;
		}

		// For HeadImg the last path segment is kept; for StandbyImg only the part after the last
		// underscore, so standby_1_3.jpg becomes 3.jpg.
		assertEquals("S1001.png", FileUtil.getFileName("http://h/files/head/S1001.png", "HeadImg"));
		assertEquals("3.jpg", FileUtil.getFileName("http://h/files/standby_1_3.jpg", "StandbyImg"));
	}

	/**
	 * A subclass is the only way the test reaches byteToHexString.
	 */
	static class Reader extends UploadLogService {
		String hex(byte[] b) {
			return byteToHexString(b);
		}
	}

	/**
	 * Like Runnable, but it may throw checked exceptions, so the parser calls fit in a lambda.
	 */
	interface Call {
		void run() throws Exception;
	}

	/**
	 * Passes when the call throws any Exception and fails when it returns normally; an Error is
	 * not caught and propagates.
	 */
	private static void assertThrows(Call call) {
		try {
			call.run();
		} catch (Exception e) {
			return;
		}
		fail("no exception");
	}

	private static String stub(String name) throws Exception {
		// Reads the same data file the server serves, as UTF-8 text.
		return new String(Files.readAllBytes(new File(ServerStub.BASE, "stubs/server/data/" + name).toPath()), StandardCharsets.UTF_8);
	}

	private static Information person(String card, String name, String guid) {
		// Card state "1" and type "0"; the other fields are the literal text "null".
		return new Information(card, "1", "N" + card, name, "一年级一班", "null", "null", "null", "null", "null", guid, "0", "null");
	}
}
