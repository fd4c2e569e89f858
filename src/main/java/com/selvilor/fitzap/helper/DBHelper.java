/*
 * Keeps per-key timer, settings, mode and auto-light records in a local SQLite database, where
 * every row carries a macaddr column and every query filters on it. initMacAddr must run first: it
 * sets mMacAddr, which all reads and writes use, and makes sure a t_settings row exists, because
 * setValue and setRandInfo only update that row and never insert it. Timer, mode and auto-light
 * writers query for an existing row, then insert or update. updateLocalTimer brings the stored
 * timers in line with a given list through getTimers, setTimer and delTimerInfo. reset clears
 * mMacAddr, so the methods that check it return empty results until initMacAddr is called again.
 */
package com.selvilor.fitzap.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.selvilor.fitzap.model.AutoInfo;
import com.selvilor.fitzap.model.ModeInfo;
import com.selvilor.fitzap.model.RandInfo;
import com.selvilor.fitzap.model.TimerInfo;

import java.util.ArrayList;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {

	private static final String TAG = "FitZip";
	
	private static final int VERSION = 1;
	
	private Context mContext;
	/**
	 * Key for every row this helper reads or writes; null or empty means not initialised, which
	 * getValue, setValue, getTimers and isInited check before touching the database.
	 */
	private String mMacAddr = null;

	/**
	 * SQLiteOpenHelper uses the given name and version to decide, on first open, whether onCreate
	 * or onUpgrade runs.
	 */
	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		mContext = context;
		
	}
	
	/**
	 * None of the four tables has a key or unique constraint, so one row per macaddr (and per sn
	 * or mode) is kept only by the query-then-insert pattern in the setters; an exception from any
	 * statement skips the statements after it and is only logged.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		try {
			StringBuffer sb = new StringBuffer();

			// One row per timer, told apart by macaddr and sn.
			sb.append("create table ").append("t_timer").append("(");
			sb.append("macaddr varchar(20), ");
			sb.append("times int, ");
			sb.append("hh int, ");
			sb.append("mm int, ");
			sb.append("sn int, ");
			sb.append("mode int, ");
			sb.append("power varchar(10),");
			sb.append("enable int");
			sb.append(")");
			String sql = sb.toString();
			Log.e(TAG, "create table t_timer ... ");
			db.execSQL(sql);

			StringBuffer sb2 = new StringBuffer();
			// One row per macaddr, inserted by initMacAddr with only the key set; alarm and the
			// random-mode fields are filled later by updates.
			sb2.append("create table ").append("t_settings").append("(");
			sb2.append("macaddr varchar(20),");
			sb2.append("alarm varchar(20),");
			sb2.append("random varchar(20),");
			sb2.append("hour int,");
			sb2.append("minute int,");
			sb2.append("times int,");
			sb2.append("power varchar(10)");
			sb2.append(")");
			String sql2 = sb2.toString();
			Log.e(TAG, "create table t_settings ... ");
			db.execSQL(sql2);
			
			
			
			StringBuffer sb3 = new StringBuffer();
			// One row per macaddr and mode name, with enable and power stored as text.
			sb3.append("create table ").append("t_mode").append("(");
			sb3.append("macaddr varchar(20),");
			sb3.append("mode varchar(20),");
			sb3.append("enable varchar(10),");
			sb3.append("power varchar(10)");
			sb3.append(")");
			String sql3 = sb3.toString();
			Log.e(TAG, "create table t_mode ... ");
			db.execSQL(sql3);
			
			
			
			StringBuffer sb4 = new StringBuffer();
			sb4.append("create table ").append("t_auto_light").append("(");
			sb4.append("macaddr varchar(20),");
			sb4.append("power varchar(10),");
			sb4.append("freq int,");
			sb4.append("minute int");
			sb4.append(")");
			String sql4 = sb4.toString();
			Log.e(TAG, "create table t_auto_light ... onCreate");
			db.execSQL(sql4);
		} catch (Exception e) {
			Log.e(TAG, "onCreate ... Ex: " + e.toString());
		}		
	}

	/**
	 * Runs when the version given to the constructor is higher than the stored one; it adds only
	 * t_auto_light and leaves the other tables and their rows as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.e(TAG, "update Database ------->");
		StringBuffer sb4 = new StringBuffer();
		sb4.append("create table ").append("t_auto_light").append("(");
		sb4.append("macaddr varchar(20),");
		sb4.append("power varchar(10),");
		sb4.append("freq int,");
		sb4.append("minute int");
		sb4.append(")");
		
		String sql4 = sb4.toString();
		Log.e(TAG, "create table t_auto_light ... onUpgrade");
		db.execSQL(sql4);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {

		super.onOpen(db);
	}

	
	/**
	 * An empty key returns false and leaves mMacAddr unchanged; otherwise mMacAddr is set before
	 * the database is opened. Calling again with the same key finds the existing row and inserts
	 * nothing.
	 */
	public boolean initMacAddr(String macaddr){
		if(null == macaddr || "".equals(macaddr)){
			Log.e(TAG, "initMacAddr ... MacAddr is null");
			return false;
		}
		mMacAddr = macaddr;
		
		SQLiteDatabase db = getReadableDatabase();
		if(null == db){
			Log.e(TAG, "db is null");
			return false;
		}
		
		Cursor cur = db.query("t_settings", new String[]{"macaddr"}, "macaddr=?", 
				new String[]{mMacAddr}, null, null, null);
		
		if(!cur.moveToFirst()){
			ContentValues values = new ContentValues();
			values.put("macaddr", mMacAddr);
			db.insert("t_settings", null, values);
		}
		
		return true;
	}
	/**
	 * Only the alarm type is served, case-insensitively; null means uninitialised or another type,
	 * an empty string means no t_settings row for the key, and a row created by initMacAddr alone
	 * yields the column's null.
	 */
	public String getValue(String mtype){
		if(null == mMacAddr || "".equals(mMacAddr))
			return null;

		SQLiteDatabase db = getReadableDatabase();
		if(null == db){
			Log.e(TAG, "db is null");
			return null;
		}
		
		mtype = mtype.toLowerCase();
		
		if(!"alarm".equals(mtype))
			return null;
		
		Cursor cur = db.query("t_settings", new String[]{mtype}, "macaddr=?", 
				new String[]{mMacAddr}, null, null, null);
				
		if(!cur.moveToFirst()){
			return "";
		}
		
		return cur.getString(cur.getColumnIndex(mtype));			
	}
	/**
	 * Returns null on success and an error message otherwise. The type is lower-cased and must be
	 * power or alarm, the two t_settings columns it may set.
	 */
	public String setValue(String mtype, String value){

		
		if(null == mMacAddr || "".equals(mMacAddr))
			return "mtype is null";

		SQLiteDatabase db = getReadableDatabase();
		if(null == db){
			Log.e(TAG, "db is null");
			return "mDB Is invalidate";
		}

		// Lower-casing lets "POWER" or "Alarm" reach the column names checked next.
		mtype = mtype.toLowerCase();
		
		if(!"power".equals(mtype) && !"alarm".equals(mtype))
			return "mtype(" + mtype + ") is invalidate";

		ContentValues values = new ContentValues();		
		values.put(mtype, value);
		
		// Only updates, so without the row made by initMacAddr no row matches and the count of 0
		// gives "update data failure".
		int retVal = db.update("t_settings", values, "macaddr=?", new String[]{mMacAddr});
		if(retVal < 1)
			return "update data failure";
		
		return null;
	}
	
	/**
	 * Always returns a new list, empty when uninitialised or the database is null; rows come back
	 * ordered by sn ascending.
	 */
	public List<TimerInfo> getTimers(){
		List<TimerInfo> list = new ArrayList<TimerInfo>();
		if(null == mMacAddr || "".equals(mMacAddr))
			return list;

		SQLiteDatabase db = getReadableDatabase();
		if(null == db){
			
			return list;
		}

		Cursor cur = db.query("t_timer", new String[]{"times", "hh", "mm", "sn", "mode", "power", "enable"}, 
				"macaddr=?", new String[]{mMacAddr}, null, null, "sn asc");

		// The cursor starts before the first row, so moveToNext visits every row in order.
		while(cur.moveToNext()){
			TimerInfo info = new TimerInfo(cur.getInt(cur.getColumnIndex("times")),
					cur.getInt(cur.getColumnIndex("hh")),
					cur.getInt(cur.getColumnIndex("mm")),
					cur.getInt(cur.getColumnIndex("sn")),
					cur.getInt(cur.getColumnIndex("mode")),
					cur.getString(cur.getColumnIndex("power")),
					cur.getInt(cur.getColumnIndex("enable")));
			list.add(info);
		}

		return list;
	}
	
	
	/**
	 * Returns one past the highest stored sn, 0 when there are no timers, and -1 when the database
	 * is null. Example: stored sn 0, 1 and 3 sort ascending, the last row holds 3, so 4 is
	 * returned; gaps are not reused.
	 */
	public int getMaxTimerNO(){
		SQLiteDatabase db = getReadableDatabase();
		if(null == db){
			return -1;
		}

		Cursor cur = db.query("t_timer", new String[]{"times", "hh", "mm", "sn", "mode", "power", "enable"}, 
				"macaddr=?", new String[]{mMacAddr}, null, null, "sn asc");
		
		if(!cur.moveToLast())
			return 0;		
		else
			return cur.getInt(cur.getColumnIndex("sn")) + 1;
		
	}
	
	
	/**
	 * Null when the database is null or no auto-light row exists for the key; only the first
	 * matching row is read.
	 */
	public AutoInfo getAutoInfo(){
		SQLiteDatabase db = getReadableDatabase();
		if(null == db){
			return null;
		}

		Cursor cur = db.query("t_auto_light", new String[]{"power", "freq", "minute"}, 
				"macaddr=?", new String[]{mMacAddr}, null, null, null);
		
		if(!cur.moveToFirst())
			return null;
		
		AutoInfo info = new AutoInfo(cur.getString(cur.getColumnIndex("power")),
				cur.getInt(cur.getColumnIndex("freq")),
				cur.getInt(cur.getColumnIndex("minute")));
		
		return info;
	}
	
	/**
	 * Returns true whenever info and the database are non-null; the insert or update result is
	 * only logged, with -1 from insert meaning it failed.
	 */
	public boolean setAutoInfo(AutoInfo info){
		SQLiteDatabase db = getReadableDatabase();
		if(null == info || null == db)
			return false;
		
		Cursor cur = db.query("t_auto_light", new String[]{"macaddr"}, 
				"macaddr=?", new String[]{mMacAddr}, null, null, null);
		
		if(!cur.moveToNext()){
			ContentValues values = new ContentValues();
			values.put("macaddr", mMacAddr);
			values.put("power", info.power);
			values.put("freq", info.freq);
			values.put("minute", info.minute);
			
			long retVal = db.insert("t_auto_light", null, values);
			Log.e(TAG, "setAutoInfo ... insert ... retVal: " + retVal);
		}else{
			ContentValues values = new ContentValues();
			values.put("power", info.power);
			values.put("freq", info.freq);
			values.put("minute", info.minute);
			
			int retVal = db.update("t_auto_light", values, "macaddr=?", new String[]{mMacAddr});
			Log.e(TAG, "setAutoInfo ... update ... retVal: " + retVal);
		}
		
		return true;
	}
	
	/**
	 * Removes every timer row for the current key and returns true whether or not any existed.
	 */
	public boolean resetTimer(){
		
		SQLiteDatabase db = getReadableDatabase();
		if(null == db){
			return false;
		}
		
		db.delete("t_timer", "macaddr=?", new String[]{mMacAddr});
		
		return true;
	}
	
	/**
	 * Only sn 0 to 5 are accepted; outside that range nothing is deleted and false is returned.
	 * True is returned even when no row matched.
	 */
	public boolean delTimerInfo(int sn){
		SQLiteDatabase db = getReadableDatabase();
		if(null == db || sn < 0 || sn > 5)
			return false;
		
		db.delete("t_timer", "macaddr=? and sn=?", new String[]{mMacAddr, String.valueOf(sn)});
		return true;
	}
	
	/**
	 * Upsert keyed by macaddr and info.sn: a new sn is inserted with the key, an existing one has
	 * all its columns overwritten.
	 */
	public boolean setTimer(TimerInfo info){
		SQLiteDatabase db = getReadableDatabase();
		if(null == info || null == db)
			return false;
		
		Cursor cur = db.query("t_timer", new String[]{"macaddr"}, 
				"macaddr=? and sn=?", new String[]{mMacAddr, String.valueOf(info.sn)}, null, null, null);
		if(!cur.moveToNext()){
			ContentValues values = new ContentValues();
			values.put("macaddr", mMacAddr);
			values.put("times", info.times);
			values.put("hh", info.hh);
			values.put("mm", info.mm);
			values.put("sn", info.sn);
			values.put("mode", info.mode);
			values.put("power", info.power);
			values.put("enable", info.enable);
			
			long retVal = db.insert("t_timer", null, values);
			Log.e(TAG, "setTimer ... insert ... retVal: " + retVal);
		}else{
			ContentValues values = new ContentValues();
			values.put("times", info.times);
			values.put("hh", info.hh);
			values.put("mm", info.mm);
			values.put("sn", info.sn);
			values.put("mode", info.mode);
			values.put("power", info.power);
			values.put("enable", info.enable);
			
			int retVal = db.update("t_timer", values, "macaddr=? and sn=?", 
					new String[]{mMacAddr, String.valueOf(info.sn)});
			Log.e(TAG, "setTimer ... update ... retVal: " + retVal);
		}
		
		return true;
	}
	
	/**
	 * 判断是否已经初始化过
	 */
	public boolean isInited(){
		if(null == mMacAddr || "".equals(mMacAddr))
			return false;
		return true;
	}
	
	/**
	 * Reads the random-mode fields from the key's t_settings row; null when the database is null
	 * or that row is missing.
	 */
	public RandInfo getRandInfo(){
		SQLiteDatabase db = getReadableDatabase();
		if(null == db){
			return null;
		}
		
		Cursor cur = db.query("t_settings", new String[]{"random", "hour", "minute", "times", "power"},
				"macaddr=?", new String[]{mMacAddr}, null, null, null);
		if(!cur.moveToFirst())
			return null;
		
		RandInfo info = new RandInfo(cur.getString(cur.getColumnIndex("random")),
				cur.getInt(cur.getColumnIndex("hour")),
				cur.getInt(cur.getColumnIndex("minute")),
				cur.getInt(cur.getColumnIndex("times")),
				cur.getString(cur.getColumnIndex("power")));
		
		return info;
	}
	
	/**
	 * random is written only when it is "on" or "off", so any other value leaves the stored one as
	 * it was; times, hour, minute and power are always written. This updates only, so it needs the
	 * row from initMacAddr, and returns true whatever the update count.
	 */
	public boolean setRandInfo(RandInfo info){
		SQLiteDatabase db = getReadableDatabase();
		if(null == info || null == db)
			return false;
		
		ContentValues values = new ContentValues();
		if("on".equals(info.random) || "off".equals(info.random))
			values.put("random", info.random);
		values.put("times", info.times);
		values.put("hour", info.hour);
		values.put("minute", info.minute);
		values.put("power", info.power);
		
		int retVal = db.update("t_settings", values, "macaddr=?", new String[]{mMacAddr});
		Log.e(TAG, "setRandInfo ... update ... retVal: " + retVal);
		
		return true;
	}
	
	/**
	 * 获取模式信息
	 * @param mode	badh/badhabit、mindf/mindful 或 driver
	 * @return		模式信息
	 */
	public ModeInfo getModeInfo(String mode){
		SQLiteDatabase db = getReadableDatabase();
		if(null == mode || "".equals(mode)|| null == db)
			return null;
		
		// Short and long names are both accepted: "badhabit" is looked up as "badh" and "mindful"
		// as "mindf", the names ModeInfo stores.
		if(!"badh".equals(mode) && !"badhabit".equals(mode) && !"mindf".equals(mode) 
			&& !"mindful".equals(mode) && !"driver".equals(mode))
			return null;
		
		if("badhabit".equals(mode))
			mode = "badh";
		else if("mindful".equals(mode))
			mode = "mindf";
		
		// The lookup uses the short name, so getModeInfo("mindful") reads the row stored under
		// mode "mindf"; null when no such row exists.
		Cursor cur = db.query("t_mode", new String[]{"mode", "enable", "power"}, "macaddr=? and mode=?", 
				new String[]{mMacAddr, mode}, null, null, null);
		if(!cur.moveToFirst())
			return null;
		
		ModeInfo info = new ModeInfo(cur.getString(cur.getColumnIndex("mode")),
				cur.getString(cur.getColumnIndex("enable")),
				cur.getString(cur.getColumnIndex("power")));
		
		return info;
	}
	
	/**
	 * Rows are keyed by info.mode exactly as given; getModeInfo looks up only badh, mindf or
	 * driver, so those are the names it can read back.
	 */
	public boolean setModeInfo(ModeInfo info){
		SQLiteDatabase db = getReadableDatabase();
		if(null == info || "".equals(info.mode) || null == db)
			return false;
		
		Cursor cur = db.query("t_mode", new String[]{"macaddr"}, "macaddr=? and mode=?", new String[]{mMacAddr, String.valueOf(info.mode)}
			, null, null, null);
	
		if(!cur.moveToNext()){
			ContentValues values = new ContentValues();
			values.put("macaddr", mMacAddr);
			values.put("mode", info.mode);
			// Power is set only when non-empty: an insert without it leaves power NULL, an update
			// without it keeps the stored value.
			if(null != info.power && !"".equals(info.power))
				values.put("power", info.power);
			
			values.put("enable", info.enable);

			long retVal = db.insert("t_mode", null, values);
			Log.e(TAG, "setModeInfo ... insert ... retVal: " + retVal);
		}else{
			ContentValues values = new ContentValues();
			values.put("macaddr", mMacAddr);
			values.put("mode", info.mode);
			
			if(null != info.power && !"".equals(info.power))
				values.put("power", info.power);

			values.put("enable", info.enable);
			
			int retVal = db.update("t_mode", values, "macaddr=? and mode=?", new String[]{mMacAddr, String.valueOf(info.mode)});
			Log.e(TAG, "setModeInfo ... update ... retVal: " + retVal);
		}
		
		return true;
	}

	/**
	 * Clears only the in-memory key; stored rows stay and are used again after initMacAddr with
	 * the same key.
	 */
	public void reset() {
		
		mMacAddr = null;		
	}
	
	/**
	 * Timers are matched by their whole toString, not by sn, and an empty or null list returns
	 * without any change. Example: local sn0 "A", sn1 "B"; incoming sn0 "A2", sn2 "C". The first
	 * pass updates sn0 and inserts sn2; the second pass rereads sn0 "A2", sn1 "B", sn2 "C", finds
	 * no incoming match for "B" and deletes sn1.
	 */
	public void updateLocalTimer(List<TimerInfo> infos){
		if(null == infos || 0 == infos.size())
			return;
		
		List<TimerInfo> localInfos = getTimers();
		if(null == localInfos) localInfos = new ArrayList<TimerInfo>();
		
		boolean isDirty = false;
		
		// 寻找传入列表中有、但在本地没有的，则添加到本地
		for (TimerInfo timerInfo : infos) {
			String timerStr = timerInfo.toString();
			
			// Here isDirty means a matching stored timer was found, so setTimer is skipped for it.
			isDirty = false;
			for (TimerInfo localTimerInfo : localInfos) {
				if(timerStr.equals(localTimerInfo.toString())){					
					isDirty = true;
					break;
				}
			}
			
			if(!isDirty){
				setTimer(timerInfo);
			}
		}
		
		// 寻找在本地存在、传入列表中没有的，则从本地删除
		List<TimerInfo> newLocalInfos = getTimers();
		if(null == newLocalInfos) newLocalInfos = new ArrayList<TimerInfo>();
		for (TimerInfo localTimerInfo : newLocalInfos) {
			String timerStr = localTimerInfo.toString();
			
			isDirty = false;
			for (TimerInfo timerInfo : infos) {
				if(timerStr.equals(timerInfo.toString())){
					isDirty = true;
				}
			}
			
			if(!isDirty){
				// Deletion goes by sn through delTimerInfo, which leaves rows with sn outside 0 to
				// 5 in place.
				delTimerInfo(localTimerInfo.sn);
			}
		}
		
	}
}
