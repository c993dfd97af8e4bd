/*
 * Defines the local SQLite schema in one database file and gives callers a shared helper through
 * getInstance. The create step builds tables for check records, person info, buses, routes,
 * stations, route details, bus users, GPS points and single pages. Routes reference buses. Route
 * details and bus users reference routes and stations, and GPS rows reference routes. An upgrade
 * reruns the same create step.
 */
package com.oblenix.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {
	public static final String DATABASENAME = "anke.db";
	/**
	 * Raising this number makes the framework call onUpgrade on an existing install the next time
	 * the database is opened.
	 */
	public static final int DATABASEVERSION = 5;//数据库版本
	/**
	 * Set on the first getInstance call; because that method is synchronized, concurrent first
	 * calls get the same helper.
	 */
	private static DBOpenHelper mInstance;
	
	public DBOpenHelper(Context context) {
		super(context, DATABASENAME, null, DATABASEVERSION);

	}

	/**
	 * Only the context from the first call is used; contexts passed on later calls are ignored.
	 */
	public synchronized static DBOpenHelper getInstance(Context context){
		if(mInstance == null)
			mInstance = new DBOpenHelper(context);
		return mInstance;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// Every statement uses "if not exists", so running it again over an existing database
		// skips tables that are already there.
		db.execSQL("create table if not exists ak_Terminal_CheckRecords(id integer primary key autoincrement,cardno text,retime text,name text,photo text,depart text,isUpload text,isNeedUp text)");
		db.execSQL("create table if not exists ak_Terminal_personInfo(CardNo varchar(20) not null primary key,CardState varchar(10),No varchar(20),Name varchar(10),Depat varchar(10),HeadImg varchar(50),FName varchar(10),FHeadImg varchar(50),Type varchar(10),Birthday varchar(20),guid varchar(50),PersonType varchar(10),Aliases varchar(10))");
		db.execSQL("create table if not exists ak_sbus_info(busId varchar(50) primary key,sbusName varchar(10))");
		db
				.execSQL("create table if not exists ak_sbus_routes(routeId varchar(50) primary key,busId varchar(50),pickType varchar(10),routeName varchar(10),goTime time,foreign key (busId) references ak_sbus_info(busId))");
		db.execSQL("create table if not exists ak_sbus_station(stationId varchar(50) primary key,latitude double,longitude double,name varchar(10),type varchar(10))");
		db.execSQL("create table if not exists ak_sbus_routesDetails(guid varchar(50) primary key,estimatedTime varchar(20),routeId varchar(50),stationId varchar(50),foreign key (routeId) references ak_sbus_routes(routeId),foreign key (stationId) references ak_sbus_station(stationId))");
		db.execSQL("create table if not exists ak_sbus_users(guid varchar(50) primary key,userGuid varchar(50),reminderTel varchar(11),routeId varchar(50),stationId varchar(50),reminderStations varchar(5),type varchar(2),foreign key (routeId) references ak_sbus_routes(routeId),foreign key (stationId) references ak_sbus_station(stationId))");
		
		db.execSQL("create table if not exists ak_Terminal_GpsInfo(id integer primary key autoincrement,longitude double,latitude double,address varchar(30),isUpload varchar(1),timestemp varchar(20),routeId varchar(50),foreign key (routeId) references ak_sbus_routes(routeId))");
		db.execSQL("create table if not exists ak_Terminal_SinglePages(pid varchar(50),content text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrade runs the same create statements as a fresh install; tables already there keep
		// their rows, and tables that are new in this version are added.
		onCreate(db);
	}

}
