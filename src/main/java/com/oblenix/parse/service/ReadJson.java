/*
 * Static parsers for the server's JSON replies, each acting only when the "State" string is
 * "true". Most let a JSONException reach the caller. readResult, readApkUrl and readBusJson catch
 * it and return "" or null instead, and readConfigJson wraps any failure in an
 * IllegalStateException. readConfigJson also stores the settings in preferences and rewrites
 * config.xml through JdomXML.updateXML.
 */
package com.oblenix.parse.service;

import android.content.Context;
import android.util.Log;

import com.oblenix.domain.BusData;
import com.oblenix.domain.Information;
import com.oblenix.domain.SBusInfo;
import com.oblenix.domain.SBusRoute;
import com.oblenix.domain.SBusRouteDetail;
import com.oblenix.domain.SBusStation;
import com.oblenix.domain.SBusUser;
import com.oblenix.sbus.activity.R;
import com.oblenix.util.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadJson {

	/**
	 * The result always holds "timeStamp" and "array"; the array stays empty unless State is
	 * "true". Each task map renames guid to "id" and PrtGuid to "ptid", and carries the reply's
	 * State value.
	 */
	public static HashMap<String, Object> readTaskJson(String JsonArrayStr) throws Exception {

		String State = null;
		String Function = null;
		String guid = null;
		String PrtGuid = null;
		String Type = null;
		String Timestamp = null;
		HashMap<String, Object> result = new HashMap<String, Object>();
		ArrayList<HashMap<String, Object>> taskList = new ArrayList<HashMap<String, Object>>();
		JSONObject jsonobject = new JSONObject(JsonArrayStr);

		State = jsonobject.getString("State");
		// Timestamp is read before the State check, so a reply without it throws even when State
		// is not "true".
		Timestamp = jsonobject.getString("Timestamp");
		if (State != null && State.equals("true")) {

			JSONArray jsonarray = jsonobject.getJSONArray("Obj");
			for (int i = 0; i < jsonarray.length(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();

				JSONObject jsonInfo = jsonarray.getJSONObject(i);
				Function = jsonInfo.getString("Function");
				PrtGuid = jsonInfo.getString("PrtGuid");
				guid = jsonInfo.getString("guid");
				Type = jsonInfo.getString("Type");
				map.put("state", State);
				map.put("function", Function);
				map.put("id", guid);
				map.put("ptid", PrtGuid);
				map.put("type", Type);

				taskList.add(map);
			}
		}

		result.put("timeStamp", Timestamp);
		result.put("array", taskList);
		return result;
	}

	public static String readRecordJson(String JsonArrayStr)
			throws Exception {

		JSONObject jsonobj = new JSONObject(JsonArrayStr);
		// Gives the State text as sent; text that is not a JSON object, or has no State, throws.
		return jsonobj.getString("State");
	}
	
	/**
	 * 返回所有用户信息json串
	 * @param JsonArrayStr
	 * @return
	 * @throws Exception 
	 */
	public static String readAllPersonJson(String JsonArrayStr) throws Exception{
		String obj = null;
		JSONObject jsonObject = new JSONObject(JsonArrayStr);
		String state = jsonObject.getString("State");
		// Any State other than "true" returns null, so callers must handle null as well as
		// exceptions.
		if(state.equals("true")){
			obj = jsonObject.getString("Obj");
		}
		return obj;
	}
	
	

	/**
	 * 用作修改上传结果集
	 */
	public static String readResult(String JsonArrayStr) {
		// Starting from "" means malformed JSON or a missing State returns "" instead of throwing.
		String result = "";
		try {
			JSONObject jsobj = new JSONObject(JsonArrayStr);
			result = jsobj.getString("State");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	/**
	 * 读取返回结果集中的fileUrl
	 * @param JsonArrayStr
	 * @return
	 */
	public static String readApkUrl(String JsonArrayStr){
		String fileUrl = null;
		try {
			JSONObject jsonObject = new JSONObject(JsonArrayStr);
			String state =jsonObject.getString("State");
			// FileUrl is read from the nested Obj object; null is returned when State is not
			// "true" or when Obj or FileUrl is missing.
			if("true".equals(state)){
				JSONObject objStr = jsonObject.getJSONObject("Obj");
				fileUrl = objStr.getString("FileUrl");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return fileUrl;
	}

	
	//保存用户可修改的配置文件json数据解析
	public static void readConfigJson(String JsonArrayStr, Context context){
		Log.e("ContentValues", "======dev======"+ JsonArrayStr);
		try{
			JSONObject jsobj = new JSONObject(JsonArrayStr);
			String state = jsobj.getString("State");
			if(state != null && state.equals("true")){
				JSONObject configObj = jsobj.getJSONObject("Obj");
				
				// A flag becomes true only for the exact text "1"; "0", "true" or anything else
				// gives false. The server key IsRead feeds the needRead setting.
				boolean isNeedCall = false;
				if("1".equals(configObj.getString("IsNeedCall"))){
					isNeedCall = true;
				}
				
				boolean isNeedLocation = false;
				if("1".equals(configObj.getString("IsNeedLocation"))){
					isNeedLocation = true;
				}
				
				boolean isNeedPhoto = false;
				if("1".equals(configObj.getString("IsNeedPhoto"))){
					isNeedPhoto = true;
				}
				
				boolean isNeedRead = false;
				if("1".equals(configObj.getString("IsRead"))){
					isNeedRead = true;
				}
				
				
				// Settings go to the preference file named "saveConfig".
				SharePreferenceUtil sp = new SharePreferenceUtil(context, "saveConfig");
				// parseInt throws NumberFormatException on a non-numeric value, so nothing after
				// the failing line is saved and the caller gets the failure.
				sp.setHeartSpeedTime(Integer.parseInt(configObj.getString("Heartspeedtime")));
				sp.setStandbyTime(Integer.parseInt(configObj.getString("Waitingtime")));
				sp.setIsNeedCall(isNeedCall);
				sp.setIsNeedLocation(isNeedLocation);
				sp.setIsNeedPhoto(isNeedPhoto);
				sp.setIsNeedRead(isNeedRead);
				
				//关于终端名称的设置 有可能修改 必须判断 不然会出现空值bug
				if(!configObj.getString("TerminalName").isEmpty()){
					// An empty TerminalName keeps the stored name. The updateXML call after this
					// writes the raw strings, not the booleans, into config.xml under the
					// directory given by the dir_path resource, and fixes the reader value at "2".
					sp.setTerminalName(configObj.getString("TerminalName"));	//TerminalName
				}
				
				//修改配置文件
				JdomXML.updateXML(configObj.getString("Heartspeedtime"),"2", configObj.getString("Waitingtime"),
						configObj.getString("IsNeedCall"), configObj.getString("IsNeedLocation"), 
						configObj.getString("IsNeedPhoto"), configObj.getString("IsRead"),
						context, context.getResources().getString(R.string.dir_path));
				
			}
		}catch(Exception e){
			// JSON, number and XML-update failures all end here with the original as cause;
			// preferences set before the failing step stay changed.
			throw new IllegalStateException("config not applied", e);
		}
	}
	
	//校车信息处理
	public static BusData readBusJson(String JsonArrayStr){
		// Stays null unless State is "true" and all five arrays parse; a missing key in any entry
		// drops the lists already built, and null is returned.
		BusData busData = null;
		ArrayList<SBusInfo> busInfos = new ArrayList<SBusInfo>();
		ArrayList<SBusRoute> busRoutes = new ArrayList<SBusRoute>();
		ArrayList<SBusRouteDetail> routesDetails = new ArrayList<SBusRouteDetail>();
		ArrayList<SBusStation> busStations = new ArrayList<SBusStation>();
		ArrayList<SBusUser> busUsers = new ArrayList<SBusUser>();
		try {
			JSONObject jsobj = new JSONObject(JsonArrayStr);
			String state = jsobj.getString("State");
			if(state != null && state.equals("true")){
				JSONArray busInfoArray = jsobj.getJSONArray("infoList");
				SBusInfo busInfo;
				// The array length is read once into a.
				for(int i = 0, a = busInfoArray.length(); i<a ;i++ ){
					JSONObject jsObj = busInfoArray.getJSONObject(i);
					busInfo = new SBusInfo(jsObj.getString("guid"), jsObj.getString("sbusName"));
					busInfos.add(busInfo);
				}
				
				JSONArray routeArray = jsobj.getJSONArray("routesList");
				SBusRoute busRoute;
				for(int i = 0, a = routeArray.length(); i<a ;i++ ){
					JSONObject jsObj = routeArray.getJSONObject(i);
					busRoute = new SBusRoute(jsObj.getString("guid"), 
							jsObj.getString("busId"), jsObj.getString("pickType"), 
							jsObj.getString("routeName"),jsObj.getString("goTime"));
					busRoutes.add(busRoute);
				}
				
				JSONArray routeDetailArray = jsobj.getJSONArray("routesDetailsList");
				SBusRouteDetail routeDetail;
				for(int i = 0, a = routeDetailArray.length(); i<a ;i++ ){
					JSONObject jsObj = routeDetailArray.getJSONObject(i);
					routeDetail = new SBusRouteDetail(jsObj.getString("guid"), 
							jsObj.getString("estimatedTime"), jsObj.getString("routeId"), 
							jsObj.getString("stationId"));
					routesDetails.add(routeDetail);
				}
				
				JSONArray stationArray = jsobj.getJSONArray("stationList");
				SBusStation busStation;
				for(int i = 0, a = stationArray.length(); i<a ;i++ ){
					JSONObject jsObj = stationArray.getJSONObject(i);
					busStation = new SBusStation(jsObj.getString("guid"), 
							jsObj.getString("latitude"), jsObj.getString("longitude"), 
							jsObj.getString("name"), jsObj.getString("type"));
					busStations.add(busStation);
				}
				
				JSONArray userArray = jsobj.getJSONArray("usersList");
				SBusUser busUser;
				for(int i=0, a=userArray.length(); i<a ; i++){
					JSONObject jsObj = userArray.getJSONObject(i);
					busUser = new SBusUser(jsObj.getString("guid"), 
							jsObj.getString("userGuid"), jsObj.getString("reminderTel"), 
							jsObj.getString("routeId"), jsObj.getString("stationId"), 
							jsObj.getString("type"), jsObj.getString("reminderStations"));
					busUsers.add(busUser);
				}
				
		
				// The five lists are passed as built; an array present but empty gives an empty
				// list, not null.
				busData = new BusData(busInfos,busRoutes,routesDetails,busStations,busUsers);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return busData;
	}
	
	
	/**
	 * 解析直接从服务器上拉去下来的json信息
	 * @param JsonArrayStr  json字符串
	 * @param context  context上下文
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<Information> readAllPersonInfo(String JsonArrayStr, Context context) throws Exception{
		// Each person needs all thirteen keys, including CardState, which the XML parser does not
		// read; one missing key makes the whole call throw. A State other than "true" gives an
		// empty list.
		ArrayList<Information> infos = new ArrayList<Information>();
		JSONObject jObject = new JSONObject(JsonArrayStr);
		String state = jObject.getString("State");
		if(state.equals("true")){
			JSONArray array = jObject.getJSONArray("PersonList");
			for(int i = 0;i< array.length();i++){
				JSONObject onePerson = array.getJSONObject(i);
				Information info = new Information(onePerson.getString("CardNo"), onePerson.getString("CardState"), 
						onePerson.getString("No"), onePerson.getString("Name"),
						onePerson.getString("Depat"), onePerson.getString("HeadImg"),
						onePerson.getString("FName"), onePerson.getString("FHeadImg"),
						onePerson.getString("Type"), onePerson.getString("Birthday"), 
						onePerson.getString("guid"), onePerson.getString("PersonType"), 
						onePerson.getString("Aliases"));
				infos.add(info);
			}
		}
		
		return infos;
	}
	
	/**
	 * 解析从服务器得到的用户Json信息
	 * @param JsonArrayStr Json字符串
	 * @param context 上下文对象
	 * @return
	 */
	public static ArrayList<Information> readSinglePersonInfo(String JsonArrayStr, Context context) throws Exception{
		// Parses exactly as readAllPersonInfo does, so a reply with several people returns them
		// all; a State other than "true" gives an empty list.
		ArrayList<Information> infos = new ArrayList<Information>();
		JSONObject jObject = new JSONObject(JsonArrayStr);
		String state = jObject.getString("State");
		if(state.equals("true")){
			JSONArray array = jObject.getJSONArray("PersonList");
			for(int i = 0;i< array.length();i++){
				JSONObject onePerson = array.getJSONObject(i);
				Information info = new Information(onePerson.getString("CardNo"), onePerson.getString("CardState"), 
						onePerson.getString("No"), onePerson.getString("Name"),
						onePerson.getString("Depat"), onePerson.getString("HeadImg"),
						onePerson.getString("FName"), onePerson.getString("FHeadImg"),
						onePerson.getString("Type"), onePerson.getString("Birthday"), 
						onePerson.getString("guid"), onePerson.getString("PersonType"), 
						onePerson.getString("Aliases"));
				infos.add(info);
			}
		}
		return infos;
	}

}
