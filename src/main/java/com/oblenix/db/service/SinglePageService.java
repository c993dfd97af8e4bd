/*
 * Saves, replaces, deletes and reads content records in the ak_Terminal_SinglePages table, using
 * the same pattern as the station service. Every method locks on the helper from
 * DBOpenHelper.getInstance and reopens the database if it was closed. Each write is wrapped in a
 * transaction that commits only when execSQL returns. Records go in and come out as SinglePages
 * objects, whose id is stored in the pid column, and find returns at most one of them however many
 * rows are stored.
 */
package com.oblenix.db.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblenix.db.DBOpenHelper;
import com.oblenix.domain.SinglePages;

public class SinglePageService {

    private DBOpenHelper dbOpenHelper;
    private SQLiteDatabase db;


    public SinglePageService(Context context) {
        dbOpenHelper = DBOpenHelper.getInstance(context);
        db = dbOpenHelper.getWritableDatabase();
    }

    /**
     * 新增数据
     *
     * @param singlePages
     */

    public void save(SinglePages singlePages) {
        synchronized (dbOpenHelper) {
            try {
                if (db.isOpen() == false) {
                    db = dbOpenHelper.getWritableDatabase();
                }
                db.beginTransaction();
                // The object's id is written to the pid column, which delete filters on and find
                // reads back.
                db.execSQL("insert into ak_Terminal_SinglePages(pid,content) values (?,?)",
                        new Object[]{singlePages.getId(), singlePages.getContent()});
                db.setTransactionSuccessful();
            } finally {
                if (db != null) {
                    //结束事务
                    db.endTransaction();
                }
            }
        }
    }

    /**
     * 删除
     *
     * @param pid
     */
    public void delete(String pid) {
        synchronized (dbOpenHelper) {
            try {
                if (db.isOpen() == false) {
                    //打开数据库
                    db = dbOpenHelper.getWritableDatabase();
                }
                //开启事务
                db.beginTransaction();
                // Removes every row with this pid; when no row matches, nothing is removed and no
                // error is raised.
                db.execSQL("delete from ak_Terminal_SinglePages where pid =?",
                        new Object[]{pid});
                db.setTransactionSuccessful();
            } finally {
                if (db != null) {
                    //结束事务
                    db.endTransaction();
                }
            }
        }
    }

    /**
     * 删除所有
     */
    public void deleteAll() {
        synchronized (dbOpenHelper) {
            try {
                if (db.isOpen() == false) {
                    //打开数据库
                    db = dbOpenHelper.getWritableDatabase();
                }
                //开启事务
                db.beginTransaction();
                // Removes all rows, after which find returns null.
                db.execSQL("delete from ak_Terminal_SinglePages");
                db.setTransactionSuccessful();

            } finally {
                if (db != null) {
                    //结束事务
                    db.endTransaction();
                }
            }
        }

    }

    /**
     * 更新数据
     *
     * @param singlePages
     */
    public void update(SinglePages singlePages) {
        synchronized (dbOpenHelper) {
            try {
                if (db.isOpen() == false) {
                    //打开数据库
                    db = dbOpenHelper.getWritableDatabase();
                }
                //开启事务
                db.beginTransaction();
                // There is no where clause, so every row gets the given pid and content. On an
                // empty table nothing is written, and only save creates a row.
                db.execSQL("update ak_Terminal_SinglePages set pid=?,content=?",
                        new Object[]{singlePages.getId(), singlePages.getContent()});
                db.setTransactionSuccessful();
            } finally {
                if (db != null) {
                    //结束事务
                    db.endTransaction();
                }
            }
        }

    }

    /**
     * 查询
     */
    public SinglePages find() {
        Cursor cursor = null;
        // rawQuery is called before the try block, so if it throws there is no cursor to close.
        synchronized (dbOpenHelper) {
            if (db.isOpen() == false) {
                db = dbOpenHelper.getWritableDatabase();
            }
            cursor = db.rawQuery("select * from ak_Terminal_SinglePages", new String[]{});
            try {
                // Only the first row is read; the query has no order by, so when there are several
                // rows SQLite decides which comes first.
                if (cursor.moveToNext()) {
                    String id = cursor.getString(cursor.getColumnIndex("pid"));
                    String content = cursor.getString(cursor.getColumnIndex("content"));
                    // The constructor takes content before id.
                    return new SinglePages(content, id);
                }
                // Returns null, not an empty object, when the table has no rows.
                return null;
            } finally {
                // The finally block runs after the return value is built, so the cursor is closed
                // before the caller receives the result.
                if (cursor != null) {
                    cursor.close();
                }
            }

        }
    }

    /**
     * 关闭数据库
     */
    public void closeDB() {
        // After this, the next call on this service reopens the database through the helper.
        synchronized (dbOpenHelper) {
            if (db != null) {
                //关闭数据库连接
                db.close();
            }
        }
    }
}
