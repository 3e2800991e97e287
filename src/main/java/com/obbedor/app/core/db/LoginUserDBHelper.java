/*
 * Keeps one process-wide SQLite handle on a database file, which initDb first copies into the
 * app's files directory, and runs statements and queries against it. Single statements and queries
 * swallow their exceptions and show failure only as a null result. exeSQLList runs a batch in one
 * transaction and passes errors on. The query methods open the database on first use through
 * BaseActivity.baseAct; the exec methods do not, so initDb must have run before them.
 */
package com.obbedor.app.core.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obbedor.app.core.activity.BaseActivity;
import com.obbedor.app.core.common.AndroidUtil;
import com.obbedor.app.core.common.LogUtil;
import com.obbedor.app.core.common.StringUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆用户数据库
 *
 */
public class LoginUserDBHelper {
	
    private static final String TAG = "LoginUserDBHelper";

    /**
     * Shared by all methods. It stays null until initDb or a query method opens it, and nothing
     * here closes it.
     */
    public static SQLiteDatabase db;  
    
    public static final String SYS_LOGIN_USER = "sys_local_user";//登录用户
    
    public static final String DATABASE_NAME = "joyin_login_user_3.db";
    
    /**
     * Built once when the class loads, from the package name AndroidUtil returns, so the path is
     * fixed for the process.
     */
    public static final String PATH = "data/data/"
        + AndroidUtil.getPakeageName()
        + "/files/";
    
    /**
     * The copy runs on every call, but the handle is opened only while db is still null.
     * CREATE_IF_NECESSARY makes SQLite create an empty file if none exists at the path.
     */
    public static void initDb(Context context)
    {
        AndroidUtil
		.copy(context, DATABASE_NAME,
				PATH, DATABASE_NAME,false);
        if(db==null)
        	db = SQLiteDatabase.openDatabase(PATH+DATABASE_NAME, null, SQLiteDatabase.CREATE_IF_NECESSARY);
    }
    
    /**
     * Any error, including a null db, is caught and dropped, so callers cannot tell whether the
     * statement ran.
     */
    public static void exeSQL(String sql){
    	try{
    		LogUtil.d("exeSQL", sql);
    		db.execSQL(sql);
    	}catch(Exception e){
    	}
    }

    /**
     * 在一个事务中批量执行SQL
     * @param list
     * @throws Exception
     */
    public static void exeSQLList(List<String> list)throws Exception{
        // A failing statement stops the loop, the transaction is rolled back and the error is
        // passed on to the caller.
        db.beginTransaction();
        try{
        	for(String sql : list){
        		LogUtil.d(TAG, sql);
        		db.execSQL(sql);
        	}
        	// This is reached only after every statement has run, so endTransaction commits only a
        	// complete batch.
        	db.setTransactionSuccessful();
			
		}finally{
			db.endTransaction();
		}
    }
    
    /**
     * Binds obj to the statement's placeholders in order. Like the one-argument form, it neither
     * opens the database nor reports errors, and it also skips logging.
     */
    public static void exeSQL(String sql,Object[] obj){
    	try{
    		db.execSQL(sql,obj);
    	}catch(Exception e){
    	}
    }
    
    /**
     * Returns null when the query or the lazy open fails. The caller owns any returned cursor and
     * must close it.
     */
    public static Cursor querySQL(String sql,String []selectionArgs){
    	Cursor c = null;
    	try{
    		if(db==null)
    		{
    			LoginUserDBHelper.initDb(BaseActivity.baseAct);
    		}
    		c = db.rawQuery(sql, selectionArgs);
    	}catch(Exception e){
    	}
    	return c;
    }
    
    public static Cursor querySQL(String table,String[] columns,String selection,String[] selectionArgs,String groupBy,String having,String orderBy){
    	Cursor c = null;
    	try{
    		if(db==null)
    		{
    			LoginUserDBHelper.initDb(BaseActivity.baseAct);
    		}
    		c =  db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    	}catch(Exception e){
    	}
    	return c;
    }
    
    /**
     * Always returns a list, which is empty when the query gave no cursor. Each row becomes an
     * object keyed by column name, and values that StringUtil.isStringEmpty judges empty are
     * stored as an empty string.
     */
    public static JSONArray queryJSONArray(String sql,String[] whereArgs)throws JSONException{
    	JSONArray list = null;
    	LogUtil.d(TAG, sql);
    	Cursor c = querySQL(sql,whereArgs);
    	list = new JSONArray();
    	if(c != null){
		    while(c.moveToNext()){
		    	JSONObject json = new JSONObject();
		    	for(String colName : c.getColumnNames()){
		    		json.put(colName, StringUtil.isStringEmpty(c.getString(c.getColumnIndex(colName)))?"":c.getString(c.getColumnIndex(colName)));
		    	}
		    	list.put(json);
		    }
	    	c.close();
    	}
    	return list;
    }
    
    /**
     * Reads only the first row. It returns null when there is no row, and also when the query
     * fails, because the exception from the null cursor is caught.
     */
    public static JSONObject queryJSONObject(String sql,String[] whereArgs)throws JSONException{
    	JSONObject obj = null;
    	try{
    		LogUtil.d(TAG, sql);
    		Cursor c = querySQL(sql,whereArgs);
		    
	    	if(c.moveToNext()){
	    		obj = new JSONObject();
		    	for(String colName : c.getColumnNames()){
		    		obj.put(colName, StringUtil.isStringEmpty(c.getString(c.getColumnIndex(colName)))?"":c.getString(c.getColumnIndex(colName)));
		    	}
	    	}
	    	c.close();
    	}catch(Exception e){
    		
    	}
    	
    	return obj;
    }
}
