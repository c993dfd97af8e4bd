/*
 * Wraps HttpURLConnection for the terminal's server traffic. executeGetRequest returns a raw
 * response stream for callers such as DownLoadFile. The upload methods build a JSON body and share
 * the private post helper, which returns the reply text, or null on an I/O or JSON error. Both
 * paths use a 5 s connect timeout and a 20 s read timeout.
 */
package com.oblenix.net.service;

import android.content.Context;
import android.util.Log;

import com.oblenix.domain.CheckRecrds;
import com.oblenix.other.service.DataConvert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与终端管理服务器的通信：GET请求，刷卡记录、GPS位置、站点位置的上传(POST JSON)，日志上传
 */
public class InternetService {
	private static final String TAG = InternetService.class.getSimpleName();

	/**
	 * GET请求，返回服务器的响应流(调用者读取后关闭)
	 */
	public static InputStream executeGetRequest(String url) throws IOException {
		// 地址中可能带空格，如 GetDlPatch(mac, )
		HttpURLConnection conn = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
		// Timeouts are in milliseconds. Hitting either one throws SocketTimeoutException, an
		// IOException, to the caller.
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(20000);
		// getInputStream sends the request; an HTTP status of 400 or above throws IOException
		// instead of returning an error body.
		return conn.getInputStream();
	}

	/**
	 * 上传刷卡记录：{"Mac":..,"Records":[{"CardNo","ReTime","Name","Depart"}]}，返回服务器的应答({"State":"true"})，失败返回null
	 */
	public static String uploadRecordData(String mac, List<CheckRecrds> records, String path) {
		try {
			// Records go out in list order; an empty list still posts, with an empty Records
			// array.
			JSONArray array = new JSONArray();
			for (CheckRecrds record : records) {
				JSONObject obj = new JSONObject();
				obj.put("CardNo", record.getCardno());
				obj.put("ReTime", record.getRetime());
				obj.put("Name", record.getName());
				obj.put("Depart", record.getDepart());
				array.put(obj);
			}
			JSONObject json = new JSONObject();
			json.put("Mac", mac);
			json.put("Records", array);
			// post returns null when the network fails, so a null from this method means either a
			// JSON error or no reply.
			return post(path, json);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 上传设备的GPS位置：{"Mac","Latitude","Longitude"}
	 */
	public static String uploadGps(String mac, String latitude, String longitude, String path) {
		return uploadStationGps(mac, null, latitude, longitude, path);
	}

	/**
	 * 上传站点位置：{"Mac","StationId","Latitude","Longitude"}（stationId 为 null 时不带 StationId）
	 */
	public static String uploadStationGps(String mac, String stationId, String latitude, String longitude, String path) {
		try {
			JSONObject json = new JSONObject();
			json.put("Mac", mac);
			// org.json's put with a null value removes the key, which is how a null stationId is
			// left out of the body.
			json.put("StationId", stationId);
			json.put("Latitude", latitude);
			json.put("Longitude", longitude);
			return post(path, json);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 上传日志目录下的文件
	 */
	public static void uploadLogFile(Context context) {
		UploadLogService.uploadLogFile(context);
	}

	/**
	 * Sends json as a UTF-8 body to path and returns the reply read as UTF-8 text. On IOException
	 * it logs and returns null. The connection is disconnected on every path.
	 */
	private static String post(String path, JSONObject json) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(path).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(20000);
			// setDoOutput must be set before getOutputStream, or the body stream cannot be opened.
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(json.toString().getBytes("UTF-8"));
			// Closing the output stream ends the request body before the reply is read.
			out.close();
			// A status of 400 or above makes getInputStream throw, which lands in the catch and
			// gives null.
			return DataConvert.InputStreamTOString(conn.getInputStream());
		} catch (IOException e) {
			Log.e(TAG, "POST " + path + " : " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
