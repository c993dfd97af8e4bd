/*
 * Writes and clears route detail rows in ak_sbus_routesDetails, each row holding a guid, route id,
 * station id and estimated time. Both writes lock on the helper, reopen a closed connection and
 * run in a transaction. There is no catch, so an SQL error rolls back and then propagates to the
 * caller.
 */
package com.oblenix.db.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.oblenix.db.DBOpenHelper;
import com.oblenix.domain.SBusRouteDetail;

/**
 * 线路详情
 *
 */
public class RoutesDetailsService {
    private DBOpenHelper dbOpenHelper;
    private SQLiteDatabase db;

    public RoutesDetailsService(Context context) {
        dbOpenHelper = DBOpenHelper.getInstance(context);
        db = dbOpenHelper.getWritableDatabase();
    }

    /**
     * 保存线路详情
     */
    public void saveRoutesDetails(SBusRouteDetail routeDetail) {
        synchronized (dbOpenHelper) {
            try {
                if (!db.isOpen()) {
                    db = dbOpenHelper.getWritableDatabase();
                }
                db.beginTransaction();
                // Plain insert, so saving the same detail twice adds a second row unless the table
                // enforces a key, in which case the call throws.
                db.execSQL(
                        "insert into ak_sbus_routesDetails(guid,estimatedTime,routeId,stationId) values(?,?,?,?)",
                        new Object[]{routeDetail.getGuid(),
                                routeDetail.getEstimatedTime(),
                                routeDetail.getRouteId(),
                                routeDetail.getStationId()});
                db.setTransactionSuccessful();
            } finally {
                if (db != null) {
                    db.endTransaction();
                }
            }
        }
    }

    public void delete() {
        synchronized (dbOpenHelper) {
            try {
                if (!db.isOpen()) {
                    db = dbOpenHelper.getWritableDatabase();
                }
                db.beginTransaction();
                // Empties the table in one statement; running it on an empty table is not an
                // error.
                db.execSQL("delete from ak_sbus_routesDetails", new Object[]{});
                db.setTransactionSuccessful();
            } finally {
                if (db != null) {
                    db.endTransaction();
                }
            }
        }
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
