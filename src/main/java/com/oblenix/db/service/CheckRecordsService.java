/*
 * Stores, queries, updates and deletes check records in the ak_Terminal_CheckRecords table of the
 * database obtained from DBOpenHelper. Every public method locks on the helper object and reopens
 * the writable database if it has been closed, for example by closeDB. It then runs one SQL
 * statement. Writes run inside a transaction that is committed only if the statement succeeds. Any
 * exception is printed and swallowed, so a failed write rolls back and returns normally. Reads
 * copy rows into CheckRecrds objects and close the cursor before returning, so a failed query
 * yields an empty or partly filled list or a zero count.
 */
package com.oblenix.db.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblenix.db.DBOpenHelper;
import com.oblenix.domain.CheckRecrds;

import java.util.ArrayList;
import java.util.List;

public class CheckRecordsService {

	/**
	 * Also the monitor every method synchronizes on, so all calls through the same helper instance
	 * run one at a time, including across the read and write methods.
	 */
	private DBOpenHelper dbOpenHelper;
	/**
	 * Opened in the constructor and replaced whenever a method finds it closed. closeDB closes it
	 * but leaves the reference in place, which is why each method checks isOpen rather than null.
	 */
	private SQLiteDatabase db;

	public CheckRecordsService(Context context) {
		super();
		dbOpenHelper = DBOpenHelper.getInstance(context);
		// Opened eagerly here, but each method still checks isOpen before use because closeDB may
		// have closed it since.
		db = dbOpenHelper.getWritableDatabase();
	}

	/**
	 * 保存数据
	 * 
	 * @param checkRecrds
	 */
	public void save(CheckRecrds checkRecrds) {
		synchronized (dbOpenHelper) {
			try {
				// The check runs inside the lock, so closeDB cannot close the database between
				// this test and the statement below.
				if (!db.isOpen()) {
					db = dbOpenHelper.getWritableDatabase();
				}
				db.beginTransaction();
				// Values are bound in the listed column order. id is not supplied, so any id set
				// on checkRecrds is ignored by the insert.
				db.execSQL(
						"insert into ak_Terminal_CheckRecords(cardno,retime,name,photo,depart,isUpload,isNeedUp) values(?,?,?,?,?,?,?)",
						new Object[] { checkRecrds.getCardno(), checkRecrds.getRetime(), checkRecrds.getName(), checkRecrds.getPhoto(), checkRecrds.getDepart(), checkRecrds.getIsUpload(), checkRecrds.getIsNeedUp() });
				db.setTransactionSuccessful();
			} catch (Exception e) {
				// Catching here skips setTransactionSuccessful, so endTransaction in finally rolls
				// the insert back and the caller gets a normal return with no sign of failure.
				e.printStackTrace();
			} finally {
				if (db != null) {
					// Ends the transaction on both the success and failure paths. It commits only
					// if setTransactionSuccessful was reached; otherwise it rolls back.
					db.endTransaction();
				}
			}
		}
	}

	/**
	 * 根据时间获取打卡记录条数
	 * 
	 * @param cardno
	 * @param bTime
	 * @param eTime
	 * @return
	 */
	public int selectTime(String cardno, String bTime, String eTime) {
		// Stays 0 if the query throws, so a failure looks the same as having no matching records.
		int count = 0;
		synchronized (dbOpenHelper) {
			Cursor cursor = null;
			try {
				if (!db.isOpen()) {
					db = dbOpenHelper.getWritableDatabase();
				}
				// Counts one card's rows whose retime lies in the inclusive range, compared as
				// text. For example, with bTime "B" and eTime "D", retime values "B", "C" and "D"
				// are counted and "E" is not.
				cursor = db.rawQuery("select count(0) from ak_Terminal_CheckRecords where cardno = ? and retime between ? and ?",
						new String[] { cardno, bTime, eTime });
				// A count query yields exactly one row, so this loop reads that single value.
				while (cursor.moveToNext()) {
					count = cursor.getInt(0);
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

		}
		return count;
	}

	/**
	 * 根据卡号删除数据
	 * 
	 * @param cardno
	 */
	public void delete(String cardno) {
		synchronized (dbOpenHelper) {
			try {
				if (!db.isOpen()) {
					db = dbOpenHelper.getWritableDatabase();
				}
				db.beginTransaction();
				// Removes every record for the card, whatever its upload flags. A card with no
				// rows leaves the table unchanged without error.
				db.execSQL("delete from ak_Terminal_CheckRecords where cardno=?", new Object[] { cardno });
				db.setTransactionSuccessful();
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
	 * 根据时间删除数据
	 * 
	 * @param timeStamp
	 */
	public void deleteRecord(String timeStamp) {
		synchronized (dbOpenHelper) {
			try {
				if (!db.isOpen()) {
					db = dbOpenHelper.getWritableDatabase();
				}
				db.beginTransaction();
				// Removes every record whose retime sorts at or before timeStamp under text
				// comparison, including the boundary value itself.
				db.execSQL("delete from ak_Terminal_CheckRecords where retime<=?", new Object[] { timeStamp });
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.endTransaction();
				}
			}
		}

	}
	
	
	/*根据id更新是否已经上传*/
	public void updateIsUpload(String isUpload,int id){
		synchronized (dbOpenHelper) {
			try {
				if (!db.isOpen()) {
					db = dbOpenHelper.getWritableDatabase();
				}
				db.beginTransaction();
				// Only the isUpload column of the row with this id changes. An id with no row
				// matches nothing and raises no error.
				db.execSQL("update ak_Terminal_CheckRecords set isUpload=? where id=?", new Object[] { isUpload,id });
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.endTransaction();
				}
			}
		}

		
	}
	/**更新数据是否需要上传
	 * @param isNeedUp 是否需要上传
	 * @param id
	 */
	public void updateIsNeedUp(String isNeedUp, int id) {
		synchronized (dbOpenHelper) {
			try {
				if (!db.isOpen()) {
					db = dbOpenHelper.getWritableDatabase();
				}
				db.beginTransaction();
				// Same pattern as updateIsUpload but for isNeedUp. The two flags are independent
				// and deleteAllUploaded checks both.
				db.execSQL("update ak_Terminal_CheckRecords set isNeedUp=? where id=?", new Object[] { isNeedUp, id });
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.endTransaction();
				}
			}

		}
	}

	/*更新数据*/
	public void update(CheckRecrds checkRecrds){
		synchronized (dbOpenHelper) {
			try {
				if (!db.isOpen()) {
					db = dbOpenHelper.getWritableDatabase();
				}
				db.beginTransaction();
				// Overwrites every column of the row whose id equals checkRecrds.getId(), so
				// fields left null on the object are written as null.
				db.execSQL("update ak_Terminal_CheckRecords set cardno=?,retime=?,name=?,photo=?,depart=?,isUpload=?,isNeedUp=? where id=?", new Object[] { checkRecrds.getCardno(), checkRecrds.getRetime(), checkRecrds.getName(), checkRecrds.getPhoto(), checkRecrds.getDepart(), checkRecrds.getIsUpload(), checkRecrds.getIsNeedUp(), checkRecrds.getId()});
				db.setTransactionSuccessful();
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
	 * 根据是否已经上传查询
	 * 
	 * @param isUpload
	 * @return
	 */
	public List<CheckRecrds> find(String isUpload) {
		// Returned even if the query fails part way, in which case it holds only the rows read
		// before the exception.
		List<CheckRecrds> list = new ArrayList<CheckRecrds>();
		synchronized (dbOpenHelper) {
			Cursor cursor = null;
			try {
				if (!db.isOpen()) {
					db = dbOpenHelper.getWritableDatabase();
				}
				// limit 0,100 returns at most the first 100 matching rows. A larger backlog needs
				// repeated calls, each after the returned rows stop matching.
				cursor = db.rawQuery("select * from ak_Terminal_CheckRecords where isUpload = ? limit 0,100", new String[] { isUpload });
				while (cursor.moveToNext()) {
					int id = cursor.getInt(cursor.getColumnIndex("id"));
					String retime = cursor.getString(cursor.getColumnIndex("retime"));
					String name = cursor.getString(cursor.getColumnIndex("name"));
					String photo = cursor.getString(cursor.getColumnIndex("photo"));
					String depart = cursor.getString(cursor.getColumnIndex("depart"));
					String cardno = cursor.getString(cursor.getColumnIndex("cardno"));
					String isNeedUp = cursor.getString(cursor.getColumnIndex("isNeedUp"));

					// isUpload comes from the argument rather than the column, since the where
					// clause already filtered on it.
					CheckRecrds checkRecrds = new CheckRecrds(id, cardno, retime, name, photo, depart, isUpload, isNeedUp);
					list.add(checkRecrds);

				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

		}

		return list;
	}

	/**
	 * 根据开启时间段与当前时间段来进行查询
	 * 
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	public List<CheckRecrds> selectFromTime(String startTime, String endTime) {
		List<CheckRecrds> list = new ArrayList<CheckRecrds>();
		synchronized (dbOpenHelper) {
			Cursor cursor = null;
			try {
				if (!db.isOpen()) {
					db = dbOpenHelper.getWritableDatabase();
				}
				// Both time bounds are inclusive text comparisons. Only rows with isUpload equal
				// to 0 are returned, and unlike find there is no row limit.
				cursor = db.rawQuery("select * from ak_Terminal_CheckRecords where retime>=? and retime<=? and isUpload = 0", new String[] { startTime, endTime });
				while (cursor.moveToNext()) {
					int id = cursor.getInt(cursor.getColumnIndex("id"));
					String retime = cursor.getString(cursor.getColumnIndex("retime"));
					// Prints each matching retime to standard output as the rows are read.
					System.out.println(retime);
					String name = cursor.getString(cursor.getColumnIndex("name"));
					String photo = cursor.getString(cursor.getColumnIndex("photo"));
					String depart = cursor.getString(cursor.getColumnIndex("depart"));
					String cardno = cursor.getString(cursor.getColumnIndex("cardno"));
					String isUpload = cursor.getString(cursor.getColumnIndex("isUpload"));
					String isNeedUp = cursor.getString(cursor.getColumnIndex("isNeedUp"));
					CheckRecrds checkRecrds = new CheckRecrds(id, cardno, retime, name, photo, depart, isUpload, isNeedUp);
					list.add(checkRecrds);

				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

		}

		return list;
	}

	/*根据是否需要上传查询数据*/
	public ArrayList<CheckRecrds> selectUpFile(String isNeedUp){
		ArrayList<CheckRecrds> list =new ArrayList<CheckRecrds>();
		synchronized (dbOpenHelper) {
			Cursor cursor = null;
			try {
				if (!db.isOpen()) {
					db = dbOpenHelper.getWritableDatabase();
				}
				// At most 100 rows, selected on isNeedUp rather than isUpload.
				cursor = db.rawQuery("select * from ak_Terminal_CheckRecords where isNeedUp = ? limit 0,100", new String[] { isNeedUp });
				while (cursor.moveToNext()) {
					int id = cursor.getInt(cursor.getColumnIndex("id"));
					String name = cursor.getString(cursor.getColumnIndex("name"));
					String retime = cursor.getString(cursor.getColumnIndex("retime"));
					String cardno = cursor.getString(cursor.getColumnIndex("cardno"));
					String photo = cursor.getString(cursor.getColumnIndex("photo"));
					// Only id, name, retime, cardno and photo are read. depart, isUpload and
					// isNeedUp keep whatever the no-argument constructor gives them.
					CheckRecrds checkRecrds = new CheckRecrds();
					checkRecrds.setId(id);
					checkRecrds.setName(name);
					checkRecrds.setRetime(retime);
					checkRecrds.setCardno(cardno);
					checkRecrds.setPhoto(photo);
					list.add(checkRecrds);

				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

		}

		return list;
	}	
	
	
	
	/*查询不同类型的数据的条数*/
	public int selectRecordCount(String isUpload){
		int count=0;
		synchronized (dbOpenHelper) {
			Cursor cursor = null;
			try {
				if (!db.isOpen()) {
					db = dbOpenHelper.getWritableDatabase();
				}
				// count(*) returns one row. count keeps 0 if the query throws.
				cursor = db.rawQuery("select count(*) from ak_Terminal_CheckRecords where isUpload = ?", new String[] { isUpload });
				while(cursor.moveToNext()){
					count=cursor.getInt(0);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

		}
		
		return count;
	}
	
	
	
	/**
	 * 删除所有数据
	 * 
	 */
	public void deleteAll() {
		synchronized (dbOpenHelper) {
			try {
				if (!db.isOpen()) {
					db = dbOpenHelper.getWritableDatabase();
				}
				db.beginTransaction();
				// No where clause, so every row in the table is removed in one transaction.
				db.execSQL("delete from ak_Terminal_CheckRecords", new Object[] {});
				db.setTransactionSuccessful();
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
	 * 得到所有的打卡记录
	 * 
	 * @return
	 */
	public ArrayList<CheckRecrds> selectAllRecord() {

		ArrayList<CheckRecrds> list = new ArrayList<CheckRecrds>();
		synchronized (dbOpenHelper) {
			Cursor cursor = null;
			try {
				if (!db.isOpen()) {
					db = dbOpenHelper.getWritableDatabase();
				}
				// No filter and no limit, so the whole table is loaded into memory. Every column
				// is copied, unlike selectUpFile.
				cursor = db.rawQuery("select * from ak_Terminal_CheckRecords ", new String[] {});
				while (cursor.moveToNext()) {
					int id = cursor.getInt(cursor.getColumnIndex("id"));
					String retime = cursor.getString(cursor.getColumnIndex("retime"));
					String name = cursor.getString(cursor.getColumnIndex("name"));
					String photo = cursor.getString(cursor.getColumnIndex("photo"));
					String depart = cursor.getString(cursor.getColumnIndex("depart"));
					String cardno = cursor.getString(cursor.getColumnIndex("cardno"));
					String isNeedUp = cursor.getString(cursor.getColumnIndex("isNeedUp"));
					String isUpload = cursor.getString(cursor.getColumnIndex("isUpload"));

					CheckRecrds checkRecrds = new CheckRecrds();
					checkRecrds.setId(id);
					checkRecrds.setRetime(retime);
					checkRecrds.setCardno(cardno);
					checkRecrds.setPhoto(photo);
					checkRecrds.setName(name);
					checkRecrds.setDepart(depart);
					checkRecrds.setIsNeedUp(isNeedUp);
					checkRecrds.setIsUpload(isUpload);
					list.add(checkRecrds);
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

		}
		return list;
	}
	
	
	/*根据是否上传 获取某一类型的打卡记录*/
	public ArrayList<CheckRecrds> selectAllNeedUploadRecord(String isUpload) {

		ArrayList<CheckRecrds> list = new ArrayList<CheckRecrds>();
		synchronized (dbOpenHelper) {
			Cursor cursor = null;
			try {
				if (!db.isOpen()) {
					db = dbOpenHelper.getWritableDatabase();
				}
				// Same filter as find, but with no 100-row limit, and it builds records through
				// setters instead of the full constructor.
				cursor = db.rawQuery("select * from ak_Terminal_CheckRecords where isUpload = ?", new String[] {isUpload});
				while (cursor.moveToNext()) {
					int id = cursor.getInt(cursor.getColumnIndex("id"));
					String retime = cursor.getString(cursor.getColumnIndex("retime"));
					String name = cursor.getString(cursor.getColumnIndex("name"));
					String photo = cursor.getString(cursor.getColumnIndex("photo"));
					String depart = cursor.getString(cursor.getColumnIndex("depart"));
					String cardno = cursor.getString(cursor.getColumnIndex("cardno"));
					String isNeedUp = cursor.getString(cursor.getColumnIndex("isNeedUp"));

					CheckRecrds checkRecrds = new CheckRecrds();
					checkRecrds.setId(id);
					checkRecrds.setRetime(retime);
					checkRecrds.setCardno(cardno);
					checkRecrds.setPhoto(photo);
					checkRecrds.setName(name);
					checkRecrds.setDepart(depart);
					checkRecrds.setIsNeedUp(isNeedUp);
					checkRecrds.setIsUpload(isUpload);
					list.add(checkRecrds);
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

		}
		return list;
	}	
	
	
	/*根据id删除记录*/
	public void deleteRecordById(int id){
		synchronized (dbOpenHelper) {
			try {
				if (!db.isOpen()) {
					db = dbOpenHelper.getWritableDatabase();
				}
				db.beginTransaction();
				// Deletes at most the one row with this id. A missing id leaves the table
				// unchanged.
				db.execSQL("delete from ak_Terminal_CheckRecords where id =?", new Object[] { id });
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.endTransaction();
				}
			}
		}		
	}
	
	/*删除已上传且isNeedUp为1的记录*/
	public void deleteAllUploaded(){
		synchronized (dbOpenHelper) {
			try {
				if (!db.isOpen()) {
					db = dbOpenHelper.getWritableDatabase();
				}
				db.beginTransaction();
				// Both flags are compared with the text '1'. A row that matches only one of them,
				// such as uploaded but with another isNeedUp value, is kept.
				db.execSQL("delete from ak_Terminal_CheckRecords where isUpload = '1' and isNeedUp = '1'");
				db.setTransactionSuccessful();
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
	 * 对打开的数据库进行关闭
	 */
	public void closeDB() {
		synchronized (dbOpenHelper) {
			if (db != null) {
				// Later calls on this service reopen the database through their isOpen checks, so
				// closing here does not make the service unusable.
				db.close();
			}
		}
	}

}
