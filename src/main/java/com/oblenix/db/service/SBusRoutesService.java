/*
 * Keeps shuttle bus routes in ak_sbus_routes and answers lookups on them, resolving a route's bus
 * name from ak_sbus_info by busId. Writes lock on the helper, reopen a closed connection and run
 * in a transaction; reads take the same lock. None of the methods catch exceptions, so errors
 * reach the caller. Lookups by route id return an empty object rather than null when nothing
 * matches, and selectNextRoute picks the earliest later departure for a given bus and pick type.
 */
package com.oblenix.db.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblenix.db.DBOpenHelper;
import com.oblenix.domain.SBusRoute;
import com.oblenix.domain.WayInfo;

import java.util.ArrayList;

public class SBusRoutesService {
    /**
     * Shared lock for all reads and writes, including the nested bus-name queries.
     */
    private DBOpenHelper dbOpenHelper;
    /**
     * Reopened by any method that finds it closed.
     */
    private SQLiteDatabase db;

    public SBusRoutesService(Context context) {
        dbOpenHelper = DBOpenHelper.getInstance(context);
        db = dbOpenHelper.getWritableDatabase();
    }

    /**
     * 保存班车线路
     */
    public void saveSBusRoutes(SBusRoute busRoute) {
        synchronized (dbOpenHelper) {
            try {
                if (!db.isOpen()) {
                    db = dbOpenHelper.getWritableDatabase();
                }
                db.beginTransaction();
                // Plain insert of one route; goTime is stored as given and later compared in
                // selectNextRoute.
                db.execSQL(
                        "insert into ak_sbus_routes(routeId,busId,pickType,routeName,goTime) values(?,?,?,?,?)",
                        new Object[]{busRoute.getRouteId(),
                                busRoute.getBusId(), busRoute.getPickType(),
                                busRoute.getRouteName(), busRoute.getGoTime()});
                db.setTransactionSuccessful();
            } finally {
                if (db != null) {
                    db.endTransaction();
                }
            }
        }
    }

    // 清空所有信息
    public void delete() {
        synchronized (dbOpenHelper) {
            try {
                if (!db.isOpen()) {
                    db = dbOpenHelper.getWritableDatabase();
                }
                db.beginTransaction();
                // Clears every route; bus names in ak_sbus_info are left untouched.
                db.execSQL("delete from ak_sbus_routes", new Object[]{});
                db.setTransactionSuccessful();
            } finally {
                if (db != null) {
                    db.endTransaction();
                }
            }
        }
    }

    /**
     * 查询线路信息
     */
    public ArrayList<WayInfo> selectRoutes() {
        ArrayList<WayInfo> infos = new ArrayList<WayInfo>();
        WayInfo info;
        synchronized (dbOpenHelper) {
            Cursor cursor = null;
            try {
                if (!db.isOpen()) {
                    db = dbOpenHelper.getWritableDatabase();
                }
                // For each route a second query fetches the bus name, one lookup per row while
                // this outer cursor stays open.
                cursor = db.rawQuery("select * from ak_sbus_routes",
                        new String[]{});
                while (cursor.moveToNext()) {
                    info = new WayInfo();
                    String routeId = cursor.getString(cursor
                            .getColumnIndex("routeId"));
                    String busId = cursor.getString(cursor
                            .getColumnIndex("busId"));
                    String pickType = cursor.getString(cursor
                            .getColumnIndex("pickType"));
                    String routeName = cursor.getString(cursor
                            .getColumnIndex("routeName"));
                    // Debug output to standard out for every row read.
                    System.out.println("routeId=" + routeId);
                    System.out.println("busId=" + busId);
                    System.out.println("pickType=" + pickType);
                    System.out.println("routeName=" + routeName);
                    info.setRouteId(routeId);
                    info.setPickType(pickType);
                    info.setRouteName(routeName);
                    // If no bus matches the busId the name stays unset; if several match, the last
                    // one read wins.
                    Cursor cursor2 = db.rawQuery(
                            "select sbusName from ak_sbus_info where busId=?",
                            new String[]{busId});
                    while (cursor2.moveToNext()) {
                        System.out.println("sbusName="
                                + cursor2.getString(cursor2
                                .getColumnIndex("sbusName")));
                        info.setBusName(cursor2.getString(cursor2
                                .getColumnIndex("sbusName")));
                    }
                    // The inner cursor is closed per row so cursors do not pile up over a long
                    // route list.
                    cursor2.close();
                    infos.add(info);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return infos;
    }

    /**
     * 查询线路信息
     */
    public WayInfo selectRoute(String routeId) {
        // Starts as an empty WayInfo, so a routeId with no row yields an object with every field
        // unset instead of null.
        WayInfo info = new WayInfo();
        synchronized (dbOpenHelper) {
            Cursor cursor = null;
            try {
                if (!db.isOpen()) {
                    db = dbOpenHelper.getWritableDatabase();
                }
                cursor = db.rawQuery(
                        "select * from ak_sbus_routes where routeId=?",
                        new String[]{routeId});
                // Each matching row replaces info, so with duplicate routeIds only the last row's
                // values and bus name are returned.
                while (cursor.moveToNext()) {
                    info = new WayInfo();
                    String busId = cursor.getString(cursor
                            .getColumnIndex("busId"));
                    String pickType = cursor.getString(cursor
                            .getColumnIndex("pickType"));
                    String routeName = cursor.getString(cursor
                            .getColumnIndex("routeName"));

                    // The route id comes from the argument rather than the cursor, since the query
                    // already matched on it.
                    info.setRouteId(routeId);
                    info.setPickType(pickType);
                    info.setRouteName(routeName);
                    Cursor cursor2 = db.rawQuery(
                            "select sbusName from ak_sbus_info where busId=?",
                            new String[]{busId});
                    while (cursor2.moveToNext()) {
                        info.setBusName(cursor2.getString(cursor2
                                .getColumnIndex("sbusName")));
                    }
                    cursor2.close();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return info;
    }

    /**
     * 查询线路信息
     */
    public SBusRoute getRoute(String routeId) {
        // A routeId with no row returns this unfilled SBusRoute, never null.
        SBusRoute route = new SBusRoute();
        synchronized (dbOpenHelper) {
            Cursor cursor = null;
            try {
                if (!db.isOpen()) {
                    db = dbOpenHelper.getWritableDatabase();
                }
                cursor = db.rawQuery(
                        "select * from ak_sbus_routes where routeId=?",
                        new String[]{routeId});
                // Unlike selectRoute, this copies the raw busId and goTime instead of resolving
                // the bus name; duplicate rows leave the last one's values.
                while (cursor.moveToNext()) {
                    String busId = cursor.getString(cursor
                            .getColumnIndex("busId"));
                    String pickType = cursor.getString(cursor
                            .getColumnIndex("pickType"));
                    String routeName = cursor.getString(cursor
                            .getColumnIndex("routeName"));
                    String goTime = cursor.getString(cursor
                            .getColumnIndex("goTime"));

                    route.setRouteId(routeId);
                    route.setPickType(pickType);
                    route.setRouteName(routeName);
                    route.setBusId(busId);
                    route.setGoTime(goTime);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return route;
    }

    /**
     * 查询线路信息
     */
    public SBusRoute selectNextRoute(String bId, String pType, String gTime) {
        SBusRoute route = new SBusRoute();
        synchronized (dbOpenHelper) {
            Cursor cursor = null;
            try {
                if (!db.isOpen()) {
                    db = dbOpenHelper.getWritableDatabase();
                }
                // Keeps only the earliest route for the same bus and pick type whose goTime is
                // later than gTime: rows are sorted by goTime and limit 0,1 skips none and takes
                // one. With zero-padded text times, gTime "07:45" and candidates "08:30" and
                // "09:10" yields the "08:30" route. If nothing is later, the empty route is
                // returned.
                cursor = db
                        .rawQuery(
                                "select * from ak_sbus_routes where busId=? and pickType = ? and goTime > ? order by goTime limit 0,1",
                                new String[]{bId, pType, String.valueOf(gTime)});
                // goTime is not copied here, so the result carries only route id, name, bus id and
                // pick type.
                while (cursor.moveToNext()) {
                    String busId = cursor.getString(cursor
                            .getColumnIndex("busId"));
                    String routeId = cursor.getString(cursor
                            .getColumnIndex("routeId"));
                    String pickType = cursor.getString(cursor
                            .getColumnIndex("pickType"));
                    String routeName = cursor.getString(cursor
                            .getColumnIndex("routeName"));

                    route.setRouteId(routeId);
                    route.setPickType(pickType);
                    route.setRouteName(routeName);
                    route.setBusId(busId);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return route;
    }

    /**
     * Later calls reopen the connection through their isOpen check.
     */
    public void closeDB() {
        synchronized (dbOpenHelper) {
            if (db != null) {
                db.close();
            }
        }
    }
}
