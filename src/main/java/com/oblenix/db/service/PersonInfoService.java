/*
 * Stores and reads person records in the ak_Terminal_personInfo SQLite table through a writable
 * connection taken from DBOpenHelper. Every method first locks on the helper and reopens the
 * connection if it was closed, then runs its statement. Writes run inside a transaction that
 * commits only after setTransactionSuccessful, so a thrown error rolls the change back. Write
 * methods report failure either as a false result or only as a printed stack trace. Read methods
 * return whatever rows were gathered before an error.
 */
package com.oblenix.db.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblenix.db.DBOpenHelper;
import com.oblenix.domain.Information;

import java.util.ArrayList;
import java.util.List;

public class PersonInfoService {
	/**
	 * Lock object for every method here; any other service that gets the same helper object from
	 * getInstance shares this lock and is serialized with these calls.
	 */
	private DBOpenHelper dbOpenHelper;
	/**
	 * Reassigned by any method that finds it closed, so a connection closed by closeDB is reopened
	 * on next use.
	 */
	private SQLiteDatabase db;

	public PersonInfoService(Context context) {
		dbOpenHelper = DBOpenHelper.getInstance(context);
		db = dbOpenHelper.getWritableDatabase();
	}

	//单条录入人员信息
	public boolean saveOne(Information person) {
		boolean state = true;
		synchronized (dbOpenHelper) {
			try {
				if (!db.isOpen()) {
					db = dbOpenHelper.getWritableDatabase();
				}
				db.beginTransaction();
				// REPLACE inserts the row, or removes the old row first when the new one collides
				// with a unique or primary key on the table, so saving the same key again
				// overwrites rather than fails.
				db.execSQL(
						"replace into ak_Terminal_personInfo(CardNo,CardState,No,Name,Depat,HeadImg,FName,FHeadImg,Type,Birthday,guid,PersonType,Aliases) values(?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new Object[]{person.getCardNo(), person.getCardState(), person.getNum(), person.getName(), person.getDepat(), person.getHeadImg(), person.getFName(), person.getFHeadImg(), person.getType(), person.getBirthday(), person.getGuid(), person.getPersonType(),person.getAliases()});
				db.setTransactionSuccessful();

			} catch (Exception e) {
				// Any exception leaves the transaction unmarked, so endTransaction in finally
				// rolls it back and the caller gets false.
				state = false;
				e.printStackTrace();
				return state;
			} finally {
				if (db != null) {
					db.endTransaction();
				}
			}
			return state;
		}

	}

	/**
	 * 存储所有人员的信息
	 */
	public boolean save(List<Information> infos) {
		boolean state = true;
		synchronized (dbOpenHelper) {
			try {
				if (!db.isOpen()) {
					db = dbOpenHelper.getWritableDatabase();
				}
				db.beginTransaction();
				// Full refresh: existing rows are wiped and the list is reinserted in the same
				// transaction, so if any insert fails the delete is rolled back too and the old
				// data stays. An empty list leaves the table empty, and a null list throws inside
				// the try and returns false.
				db.execSQL("delete from ak_Terminal_personInfo", new Object[] {});
				for (Information info : infos) {
					db.execSQL(
							"insert into ak_Terminal_personInfo(CardNo,CardState,No,Name,Depat,HeadImg,FName,FHeadImg,Type,Birthday,guid,PersonType,Aliases) values(?,?,?,?,?,?,?,?,?,?,?,?,?)",
							new Object[] { info.getCardNo(), info.getCardState(), info.getNum(), info.getName(), info.getDepat(), info.getHeadImg(), info.getFName(), info.getFHeadImg(), info.getType(),info.getBirthday(),info.getGuid() ,info.getPersonType(),info.getAliases()});
				}
				db.setTransactionSuccessful();

			} catch (Exception e) {
				state = false;
				e.printStackTrace();
				return state;
			} finally {
				if (db != null) {
					db.endTransaction();
				}
			}
			return state;
		}

	}

	// 查寻所有人员信息
	public ArrayList<Information> selectPersonInfo() {
		ArrayList<Information> infos = new ArrayList<Information>();
		synchronized (dbOpenHelper) {
			Cursor cursor = null;
			try {
				if (!db.isOpen()) {
					db = dbOpenHelper.getWritableDatabase();
				}
				cursor = db.rawQuery("select * from ak_Terminal_personInfo",
						new String[] {});
				// Columns are looked up by name on each row, so their order in the table does not
				// matter.
				while (cursor.moveToNext()) {
					Information info = new Information(
							cursor.getString(cursor.getColumnIndex("CardNo")),
							cursor.getString(cursor
									.getColumnIndex("CardState")),
							cursor.getString(cursor.getColumnIndex("No")),
							cursor.getString(cursor.getColumnIndex("Name")),
							cursor.getString(cursor.getColumnIndex("Depat")),
							cursor.getString(cursor.getColumnIndex("HeadImg")),
							cursor.getString(cursor.getColumnIndex("FName")),
							cursor.getString(cursor.getColumnIndex("FHeadImg")),
							cursor.getString(cursor.getColumnIndex("Type")),
							cursor.getString(cursor.getColumnIndex("Birthday")),
							cursor.getString(cursor.getColumnIndex("guid")),
							cursor.getString(cursor.getColumnIndex("PersonType")),
							cursor.getString(cursor.getColumnIndex("Aliases")));
					infos.add(info);
				}
			} catch (Exception e) {
				// Errors are swallowed, so the caller cannot tell a failed query from an empty
				// table and may get a partly filled list.
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return infos;
		}

	}

	// 按cardNo查寻一个人员信息
	public Information selectPersonInfo(String cardNo) {
		Information info = null;
		synchronized (dbOpenHelper) {
			Cursor cursor = null;
			try {
				if (!db.isOpen()) {
					db = dbOpenHelper.getWritableDatabase();
				}
				cursor = db.rawQuery(
						"select * from ak_Terminal_personInfo where CardNo=?",
						new String[] { cardNo });
				// Each matching row overwrites info, so if several rows share the card number the
				// last one read wins; with no match or on error the result stays null.
				while (cursor.moveToNext()) {
					info = new Information(
							cursor.getString(cursor.getColumnIndex("CardNo")),
							cursor.getString(cursor
									.getColumnIndex("CardState")),
							cursor.getString(cursor.getColumnIndex("No")),
							cursor.getString(cursor.getColumnIndex("Name")),
							cursor.getString(cursor.getColumnIndex("Depat")),
							cursor.getString(cursor.getColumnIndex("HeadImg")),
							cursor.getString(cursor.getColumnIndex("FName")),
							cursor.getString(cursor.getColumnIndex("FHeadImg")),
							cursor.getString(cursor.getColumnIndex("Type")),
							cursor.getString(cursor.getColumnIndex("Birthday")),
							cursor.getString(cursor.getColumnIndex("guid")),
							cursor.getString(cursor.getColumnIndex("PersonType")),
							cursor.getString(cursor.getColumnIndex("Aliases")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return info;
		}

	}

	// 清空所有信息
	public void deleteAll() {
		synchronized (dbOpenHelper) {
			try {
				if (!db.isOpen()) {
					db = dbOpenHelper.getWritableDatabase();
				}
				db.beginTransaction();
				// No result is returned, so a failure is only printed and the rollback leaves the
				// table unchanged.
				db.execSQL("delete from ak_Terminal_personInfo", new Object[] {});
				db.setTransactionSuccessful();
				System.out.println("删除成功");
			} catch (Exception e) {
				e.printStackTrace();

			} finally {
				if (db != null) {
					db.endTransaction();
				}
			}
		}
	}

	// 按guid删除一个人员信息
	public void deletePersonInfoByGuid(String guid) {
		synchronized (dbOpenHelper) {
			try {
				if (!db.isOpen()) {
					db = dbOpenHelper.getWritableDatabase();
				}
				db.beginTransaction();
				// Removes rows whose guid equals the argument; no match deletes nothing and still
				// prints the success message.
				db.execSQL("delete from ak_Terminal_personInfo where guid = ?",
						new Object[] { guid });
				db.setTransactionSuccessful();
				System.out.println("删除成功");
			} catch (Exception e) {
				e.printStackTrace();

			} finally {
				if (db != null) {
					db.endTransaction();
				}
			}
		}

	}

	/**
	 * Closes the connection; any later call on this service reopens it through its isOpen check.
	 */
	public void closeDB() {
		synchronized (dbOpenHelper) {
			if (db != null) {
				db.close();
			}
		}
	}
}
