/*
 * Stores and reads bus station rows in the ak_sbus_station table through the SQLiteDatabase taken
 * from DBOpenHelper.getInstance. Every method locks on that helper object, so calls are serialized
 * with any other service holding the same helper instance. Each method first reopens the database
 * through the helper if it was closed, for example by closeDB. Each write runs in its own
 * transaction that commits only if execSQL returns. Reads copy cursor columns by name into
 * SBusStation objects, and the route lookups join the station table against the routesDetails and
 * users tables by routeId.
 */
package com.oblenix.db.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblenix.db.DBOpenHelper;
import com.oblenix.domain.SBusStation;

import java.util.ArrayList;

/**
 * 车站的数据库操作
 *
 */
public class SBusStationService {
    /**
     * Supplies the database and also serves as the lock object for every method here.
     */
    private DBOpenHelper dbOpenHelper;
    /**
     * Current connection; any method that finds it closed reassigns it under the lock.
     */
    private SQLiteDatabase db;
    public SBusStationService(Context context){
        dbOpenHelper = DBOpenHelper.getInstance(context);
        // The writable database is opened at construction, so later calls only reopen it after a
        // close.
        db = dbOpenHelper.getWritableDatabase();
    }

    /**
     * 新增一个车站
     * @param busStation 车站
     */
    public void saveBusStation(SBusStation busStation) {
         // Locking on the helper rather than on this object keeps writes from separate service
         // instances that share the helper from interleaving.
         synchronized (dbOpenHelper){
            try {
                // Reopens after closeDB, so the service stays usable once closed.
                if (db.isOpen() == false) {
                    db = dbOpenHelper.getWritableDatabase();
                }
                // If execSQL throws, setTransactionSuccessful is skipped and endTransaction in the
                // finally block rolls the insert back; the exception still reaches the caller.
                db.beginTransaction();
                db.execSQL("insert into ak_sbus_station(stationId,latitude,longitude,name,type) values(?,?,?,?,?)",
                        new Object[]{busStation.getStationId(),busStation.getLatitude(),busStation.getLongitude(),
                                busStation.getName(),busStation.getType()});
                db.setTransactionSuccessful();
            } finally {
                if (db != null) {
                    db.endTransaction();
                }
            }
        }
    }

    /**
     * 删除sbus_station表所有的信息
     */
    public void delete() {
        synchronized (dbOpenHelper){
            try {
                if (db.isOpen() == false) {
                    db = dbOpenHelper.getWritableDatabase();
                }
                db.beginTransaction();
                // Removes every station row, with no filter.
                db.execSQL("delete from ak_sbus_station", new Object[0]);
                db.setTransactionSuccessful();
            } finally {
                if (db != null) {
                    db.endTransaction();
                }
            }
        }
    }

    /**
     * 查找某路线的途经站（按预计时间升序排列）
     * @param routeId routeId
     * @return 车站集合
     */
    public  ArrayList<SBusStation> selectRoutes(String routeId){
            // Always returns a list, never null. It is empty when no routesDetails row matches the
            // station.
            ArrayList<SBusStation> stations = new ArrayList<SBusStation>();
        synchronized (dbOpenHelper){
            Cursor cursor = null;
            try {
                if (!db.isOpen()) {
                    db = dbOpenHelper.getWritableDatabase();
                }
                // The join yields one row per matching routesDetails row. A station listed twice
                // for the station therefore appears twice, in estimatedTime order.
                String sql = "select r1.* from ak_sbus_station as r1 join ak_sbus_routesDetails as r2 on r1.stationId=r2.stationId where r2.routeId=? order by r2.estimatedTime";
                // routeId is passed as a bound argument rather than spliced into the SQL text.
                cursor = db.rawQuery(sql, new String[]{routeId});
                while (cursor.moveToNext()) {
                    SBusStation station = new SBusStation();
                    // Columns are looked up by name on each row, so the mapping does not depend on
                    // the column order that r1.* returns.
                    station.setStationId(cursor.getString(cursor.getColumnIndex("stationId")));
                    station.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
                    station.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
                    station.setName(cursor.getString(cursor.getColumnIndex("name")));
                    station.setType(cursor.getString(cursor.getColumnIndex("type")));
                    stations.add(station);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return  stations;
    }

    /**
     * 更改某个站的坐标
     * @param latitude 纬度
     * @param longitude 经度
     * @param stationId stationId
     */
    public void updateLocation(String latitude,String longitude,String stationId){
        synchronized (dbOpenHelper){
            try{
                if(!db.isOpen()){
                    db = dbOpenHelper.getWritableDatabase();
                }
                db.beginTransaction();
                // Changes every row whose stationId matches; when none matches, the statement
                // still succeeds and nothing changes.
                db.execSQL("update ak_sbus_station set latitude=?,longitude=? where stationId=?",
                        new Object[]{latitude,longitude,stationId});
                db.setTransactionSuccessful();
            }finally {
                if(db!=null){
                    db.endTransaction();
                }
            }
        }
    }

    /**
     * 查找某个站点的纬度
     * @param stationId stationId
     * @return 纬度
     */
    public double selectLatitude(String stationId){
        // Stays 0 when no row matches the stationId, so a missing station cannot be told apart
        // from a stored latitude of 0.
        double latitude = 0;
        synchronized (dbOpenHelper){
            Cursor cursor = null;
            try{
                if(!db.isOpen()){
                    db = dbOpenHelper.getWritableDatabase();
                }
                cursor = db.rawQuery("select latitude from ak_sbus_station where stationId=?",new String[]{stationId});
                // Each matching row overwrites the previous value, so the last row the cursor
                // returns wins.
                while (cursor.moveToNext()){
                    // The stored text is parsed here: "31.25" becomes 31.25, while null or
                    // non-numeric text throws, and the finally block still closes the cursor.
                    latitude = Double.parseDouble(cursor.getString(cursor.getColumnIndex("latitude")));
                }
            }finally {
                if(cursor!=null){
                    cursor.close();
                }
            }
        }
        return latitude;
    }

    /**
     * 查找某个站点的经度
     * @param stationId stationId
     * @return 经度
     */
    public double selectLongitude(String stationId){
        // Same rules as selectLatitude: 0 when nothing matches, the last match wins, and a null or
        // non-numeric value throws.
        double longitude = 0;
        synchronized (dbOpenHelper){
            Cursor cursor = null;
            try{
                if(!db.isOpen()){
                    db = dbOpenHelper.getWritableDatabase();
                }
                cursor = db.rawQuery("select longitude from ak_sbus_station where stationId=?",new String[]{stationId});
                while (cursor.moveToNext()){
                    longitude = Double.parseDouble(cursor.getString(cursor.getColumnIndex("longitude")));
                }
            }finally {
                if(cursor!=null){
                    cursor.close();
                }
            }
        }
        return  longitude;
    }


    /**
     * Returns a new SBusStation even when no row matches, never null. Only latitude, longitude and
     * name are filled from the row, so stationId and type keep whatever the no-argument
     * constructor sets. If several rows match, the last row's values remain.
     */
    public SBusStation selectStation(String stationId) {
        SBusStation sBusStation = new SBusStation();
        synchronized (dbOpenHelper) {
            Cursor cursor = null;
            try {
                if (false == db.isOpen()) {
                    db = dbOpenHelper.getWritableDatabase();
                }
                String sql = "select * from ak_sbus_station where stationId=?";
                cursor = db.rawQuery(sql, new String[]{stationId});
                while (cursor.moveToNext()) {
                    sBusStation.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
                    sBusStation.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
                    sBusStation.setName(cursor.getString(cursor.getColumnIndex("name")));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return  sBusStation;
    }

    /**
     * 查找车站名称
     * @param routeId routeId
     * @return 车站名称
     */
    public String selectStationName(String routeId){
        // Returned unchanged as an empty string when the join finds no row.
        String stationName="";
        // Joins stations to ak_sbus_users by stationId and filters on the users' routeId; when
        // several users match, the loop below keeps the name from the last row.
        String sql = "select name from ak_sbus_station as a1 join ak_sbus_users as a2 on a1.stationId=a2.stationId " +
                "where a2.routeId=?";
        synchronized (dbOpenHelper){
            Cursor cursor = null;
            try{
                if(!db.isOpen()){
                    db = dbOpenHelper.getWritableDatabase();
                }
                cursor=db.rawQuery(sql,new String[]{routeId});
                while(cursor.moveToNext()){
                    stationName = cursor.getString(cursor.getColumnIndex("name"));
                }
            }finally {
                if(cursor!=null){
                    cursor.close();
                }
            }
        }
        return stationName;
    }

    /** 关闭数据库*/
    public void closeDB() {
        // Closes the connection; because every other method checks isOpen first, the next call on
        // this service reopens it.
        synchronized (dbOpenHelper){
            if (db != null) {
                db.close();
            }
        }
    }


}
