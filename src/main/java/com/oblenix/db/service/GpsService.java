/*
 * Saves GPS fixes to the ak_Terminal_GpsInfo table, lists them by upload flag and routeId, marks
 * them uploaded and deletes them by id. Each method locks on the DBOpenHelper instance and reopens
 * the database if it was closed, as CheckRecordsService does. There are no catch blocks: a failing
 * write is rolled back in finally and its exception propagates to the caller.
 */
package com.oblenix.db.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblenix.db.DBOpenHelper;
import com.oblenix.domain.GpsInfo;

import java.util.ArrayList;

public class GpsService {
	private DBOpenHelper dbOpenHelper;
	/**
	 * Opened in the constructor and reopened by any method that finds it closed after closeDB.
	 */
	private SQLiteDatabase db;
	public GpsService(Context context){
	  dbOpenHelper = DBOpenHelper.getInstance(context);
	  db = dbOpenHelper.getWritableDatabase();
	}
	/**
	 * 保存数据
	 * @param gpsInfo
	 */
	public void save(GpsInfo gpsInfo){
		synchronized(dbOpenHelper){
			try {
				if (!db.isOpen()){
					db = dbOpenHelper.getWritableDatabase();
				}
				db.beginTransaction();
				// id is not supplied. Values are bound in the listed column order.
				db.execSQL("insert into ak_Terminal_GpsInfo(longitude,latitude,address,isUpload,timestemp,routeId) values(?,?,?,?,?,?)", new Object[]{gpsInfo.getLongitude(),gpsInfo.getLatitude(),gpsInfo.getAddress(), gpsInfo.getIsUpload(),gpsInfo.getTimestemp(),gpsInfo.getRouteId()});
				db.setTransactionSuccessful();
			} finally{
				if (db != null){
					// If the insert threw, setTransactionSuccessful was skipped, so this rolls
					// back and the exception then reaches the caller.
					db.endTransaction();
				}
			}
		}
	}
	 /** 
     * 根据是否已经上传查询以及车次信息查询
     * @param isUpload 
     * @param routeId 
     * @return 
     */  
    public ArrayList<GpsInfo> find(String isUpload,String routeId){  
        ArrayList<GpsInfo> list=new ArrayList<GpsInfo>();  
        synchronized(dbOpenHelper){  
        Cursor cursor =null;  
            try {  
                if (db.isOpen()!=true){  
                    db = dbOpenHelper.getWritableDatabase();  
                }  
                // Both filters must match exactly, and no row limit applies.
                cursor = db.rawQuery("select * from ak_Terminal_GpsInfo where isUpload=? and routeId=?", new String[]{isUpload,routeId});  
                while (cursor.moveToNext()){  
                	 int id=cursor.getInt(cursor.getColumnIndex("id"));
                	 double longitude=cursor.getDouble(cursor.getColumnIndex("longitude"));
                	 double lat=cursor.getDouble(cursor.getColumnIndex("latitude"));
                	 String  address=cursor.getString(cursor.getColumnIndex("address"));
                	 String timestemp=cursor.getString(cursor.getColumnIndex("timestemp"));
                	 // isUpload and routeId are taken from the arguments, since the where clause
                	 // already fixed them.
                	 GpsInfo gpsInfo=new GpsInfo(id, longitude, lat, address, isUpload,timestemp , routeId);
                	 list.add(gpsInfo);
                }  
                  
            } finally{  
                if (cursor != null) {  
                    // Closes the cursor even when reading throws. The exception still propagates,
                    // and the caller never receives the partial list.
                    cursor.close();    
                }  
            }  
          
        }  
          
        return list;  
    }  	
	/*根据id更新是否已经上传*/
	public void updateIsUpload(String isUpload,int id){
		synchronized (dbOpenHelper) {
			try {
				if (!db.isOpen()) {
					db = dbOpenHelper.getWritableDatabase();
				}
				db.beginTransaction();
				// A missing id matches no row and raises no error. Other failures roll back and
				// propagate.
				db.execSQL("update ak_Terminal_GpsInfo set isUpload=? where id=?", new Object[] { isUpload,id });
				db.setTransactionSuccessful();
			} finally {
				if (db != null) {
					db.endTransaction();
				}
			}
		}		
	}
	/**
	 * 根据id删除数据
	 * 
	 * @param id
	 */
	public void delete(int id) {
		synchronized (dbOpenHelper) {
			try {
				if (!db.isOpen()) {
					db = dbOpenHelper.getWritableDatabase();
				}
				db.beginTransaction();
				// Deletes at most the row with this id. A missing id leaves the table unchanged.
				db.execSQL("delete from ak_Terminal_GpsInfo where id=?", new Object[] { id });
				db.setTransactionSuccessful();
			} finally {
				if (db != null) {
					db.endTransaction();
				}
			}
		}

	}	

	
	
	/**
	 * 对打开的数据库进行关闭
	 */
	public void closeDB(){
		synchronized(dbOpenHelper){
			if (db != null){
				// Later calls reopen the database through their isOpen checks.
				db.close();
			}
		}
	}
}
