/*
 * Stores shuttle bus names by busId in ak_sbus_info and looks one up; SBusRoutesService reads the
 * same table to attach names to routes. Writes lock on the helper, reopen a closed connection and
 * run in a transaction with no catch, so an error rolls back and propagates.
 */
package com.oblenix.db.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblenix.db.DBOpenHelper;
import com.oblenix.domain.SBusInfo;

public class SBusService {
    private DBOpenHelper dbOpenHelper;
    private SQLiteDatabase db;

    public SBusService(Context context) {
        dbOpenHelper = DBOpenHelper.getInstance(context);
        db = dbOpenHelper.getWritableDatabase();
    }

    /**
     * 保存班车信息
     */
    public void saveSBusInfo(SBusInfo info) {
        synchronized (dbOpenHelper) {
            try {
                if (!db.isOpen()) {
                    db = dbOpenHelper.getWritableDatabase();
                }
                db.beginTransaction();
                // Plain insert; unless the table has a unique key, saving a busId twice gives two
                // rows, and lookups then take whichever name is read last.
                db.execSQL("insert into ak_sbus_info(busId,sbusName) values(?,?)",
                        new Object[]{info.getBusId(), info.getBusName()});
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
                // Removing all buses leaves route rows pointing at busIds that no longer resolve
                // to a name.
                db.execSQL("delete from ak_sbus_info", new Object[]{});
                db.setTransactionSuccessful();
            } finally {
                if (db != null) {
                    db.endTransaction();
                }
            }
        }
    }

    /**
     * 查询班车信息
     */
    public SBusInfo find(String busId) {
        // Returned even when nothing matches, with busId and name both unset; busId is filled only
        // when a row is found.
        SBusInfo busInfo = new SBusInfo();
        synchronized (dbOpenHelper) {
            Cursor cursor = null;
            try {
                if (!db.isOpen()) {
                    db = dbOpenHelper.getWritableDatabase();
                }
                cursor = db.rawQuery(
                        "select * from ak_sbus_info where busId=?",
                        new String[]{busId});
                // With several rows for the busId, the last name read wins.
                while (cursor.moveToNext()) {
                    String sbusName = cursor.getString(cursor
                            .getColumnIndex("sbusName"));

                    busInfo.setBusId(busId);
                    busInfo.setBusName(sbusName);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return busInfo;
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
