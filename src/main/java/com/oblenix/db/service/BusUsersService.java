/*
 * Stores and reads bus user rows in ak_sbus_users through one writable database taken from the
 * shared helper. Every method locks on that helper and reopens the database if closeDB has closed
 * it. Writes run inside a transaction that is ended in a finally block. Lookups by user return the
 * route that fits the current half of the day or check whether a route belongs to the user. The
 * lookup by route returns users who have reminder details set.
 */
package com.oblenix.db.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblenix.db.DBOpenHelper;
import com.oblenix.domain.SBusUser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 	<p>Description: 用户本地数据库操作</p>
 */
public class BusUsersService {
	private DBOpenHelper dbOpenHelper;
	/**
	 * Opened in the constructor and replaced by a new writable handle whenever a method finds it
	 * closed.
	 */
	private SQLiteDatabase db;

	//初始化数据库
	public BusUsersService(Context context) {
		dbOpenHelper = DBOpenHelper.getInstance(context);
		db = dbOpenHelper.getWritableDatabase();
	}
	
	public void saveUsers(SBusUser user){
		synchronized (dbOpenHelper) {
			try {
				if(!db.isOpen()){
					db = dbOpenHelper.getWritableDatabase();
				}
				db.beginTransaction();
				db.execSQL(
						"insert into ak_sbus_users(guid,userGuid,reminderTel,routeId,stationId,reminderStations,type) values(?,?,?,?,?,?,?)",
						new Object[] { user.getGuid(), user.getUserGuid(), 
								user.getReminderTel(), user.getRouteId(), 
								user.getStationId(), user.getReminderStations(), user.getType()});
				// This is reached only if the insert did not throw; otherwise endTransaction rolls
				// it back. A duplicate guid violates the primary key, and that exception leaves
				// this method.
				db.setTransactionSuccessful();
			} finally {
				if (db != null) {
					db.endTransaction(); // 结束事务
				}
			}	
		}
	}
	
	public void delete(){
		synchronized (dbOpenHelper) {
			try {
				if(!db.isOpen()){
					db = dbOpenHelper.getWritableDatabase();
				}
				db.beginTransaction();
				// Removes every user row, with no filter by route or user.
				db.execSQL("delete from ak_sbus_users", new Object[] {});
				db.setTransactionSuccessful();
			} finally {
				if (db != null) {
					db.endTransaction(); // 结束事务
				}
			}
		}
	}
	/**
	 * 
	* @Title: selectRouteId 
	* @Description:查询上车routeId 
	* @param  userGuid
	* @return String  routeId
	 */
	public String selectRouteId(String userGuid){
		synchronized (dbOpenHelper) {
			ArrayList<String> list = new ArrayList<String>();//存放从表中查出来的所有的属于该用户的线路id
			String result = "";
			Cursor cursor = null;
			try {
				if (!db.isOpen()) {
					db = dbOpenHelper.getWritableDatabase();
				}
				cursor = db
					.rawQuery(
							"select routeId from ak_sbus_users where userGuid=?",
							new String[] { userGuid });
				// Reads all of the user's route ids before querying any routes, so this cursor is
				// fully consumed first.
				while (cursor.moveToNext()) {
					list.add(cursor.getString(cursor.getColumnIndex("routeId")));
				}
				for (String routeId : list) {
					
					Cursor cursor1 = db
							.rawQuery(
									"select pickType from ak_sbus_routes where routeId=?",
									new String[] { routeId });
					
					while(cursor1.moveToNext()){
						String type = cursor1.getString(cursor1.getColumnIndex("pickType"));
						// A route with this fixed pick type counts only before noon, and any other
						// pick type counts from noon on. For example, at 09:30 the hour is 9, so
						// only a route of this pick type is picked.
						if("\ufffd\ufffd\ufffd".equals(type)){
							SimpleDateFormat df = new SimpleDateFormat("HH");
							if(Integer.parseInt(df.format(new Date()))<12){
								result = routeId;
								// This break ends the scan of this route's rows only; the outer
								// loop goes on to the next route id.
								break;
							}
						}else{
								SimpleDateFormat df = new SimpleDateFormat("HH");
								if(Integer.parseInt(df.format(new Date()))>=12){
									result = routeId;
									break;
								}
							}
					}
					cursor1.close();
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return result;
		}
	}
	/**
	 * 
	* @Title: selectRouteId 
	* @Description: 判断此用户此线路是否有效
	* @param  userGuid  routeId
	* @return boolean
	 */
	public boolean selectRouteId(String userGuid,String routeId){
		synchronized (dbOpenHelper) {
			Cursor cursor = null;
			boolean result = false;
			try {
				if(!db.isOpen()){
					db = dbOpenHelper.getWritableDatabase();
				}
				cursor = db
						.rawQuery(
								"select routeId from ak_sbus_users where userGuid=?",
								new String[] { userGuid });
				while(cursor.moveToNext()){
					// Calls equals on the given routeId, so that argument must not be null. The
					// result is true as soon as one row of the user matches.
					if(routeId.equals(cursor.getString(cursor.getColumnIndex("routeId")))){
						result = true;
						break;
					}
				}
				return result;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}
	
	public ArrayList<SBusUser> selectUser(String routeId){
		synchronized (dbOpenHelper) {
			ArrayList<SBusUser> list = new ArrayList<SBusUser>();
			Cursor cursor = null;
			try {
				if(!db.isOpen()){
					db = dbOpenHelper.getWritableDatabase();
				}
				// Returns only type '0' rows with a non-empty reminder phone and reminder
				// stations. The guid, routeId and type are not copied into the returned users.
				String sql = "select userGuid,reminderTel,stationId,reminderStations from ak_sbus_users where routeId=? and reminderTel <>'' and reminderStations <>'' and type='0'";
				cursor = db.rawQuery(sql, new String[] {routeId});
				while (cursor.moveToNext()) {
					SBusUser user = new SBusUser();
					user.setUserGuid(cursor.getString(cursor.getColumnIndex("userGuid")));
					user.setReminderTel(cursor.getString(cursor.getColumnIndex("reminderTel")));
					user.setStationId(cursor.getString(cursor.getColumnIndex("stationId")));
					user.setReminderStations(cursor.getString(cursor.getColumnIndex("reminderStations")));
					list.add(user);
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return list;
		}
	}
	
	
	
	
	/**
	 * Locks on the shared helper; other methods reopen the database on their next call.
	 */
	public void closeDB(){
		synchronized (dbOpenHelper) {
			if(db != null){
				// The field still holds the closed handle, so the other methods see isOpen as
				// false and reopen it.
				db.close();
			}
		}
	}
}
