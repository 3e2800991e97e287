/*
 * Turns a JSON object's key-value pairs into SQL text: an INSERT, an UPDATE keyed by one column,
 * or an UPDATE that marks the keyed row as deleted. Each builder first copies the object's fields
 * into a HashMap as strings, so column order in the output follows that map, not the JSON. Column
 * names are double-quoted. Values in SET and VALUES lists are single-quoted after their single
 * quotes are stripped, while the key value in WHERE is escaped by doubling them. The array form
 * yields one INSERT per element, a list that LoginUserDBHelper.exeSQLList accepts.
 */
package com.obbedor.app.core.db;

import com.obbedor.app.core.common.LogUtil;
import com.obbedor.app.core.common.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SQL生成管理
 *
 */
public class SqlBuilder {

	/**
	 * insert sql 拼接
	 * @param json
	 * @param type 表名
	 * @return sql 语句
	 * @throws JSONException
	 */
	public static String buildInsertJSONSql(String json,String type)throws JSONException{
		JSONObject obj = new JSONObject(json); 
		return buildInsertJSON(obj, type);
	}
	
	/**
	 * Returns null for a null object, and just ";" for an object with no keys, since the builder
	 * stays empty. The column list and the value list both walk the same unchanged keySet, which
	 * keeps each value aligned with its column.
	 */
	public static String buildInsertJSON(JSONObject obj, String type)throws JSONException{
		String keylowercase = "";
        Map<String, String> mapList = new HashMap<String,String>();  
        //生成一个包含所有键的Iterator  
        if(obj!=null){
	        Iterator<?> keys = obj.keys();  
	        String key = "";  
	        while(keys.hasNext()){  
	        	key = (String) keys.next();  
	            mapList.put(key, obj.getString(key));  
	        }
	        
	        
	        StringBuffer strSQL = new StringBuffer();  
	        if(mapList!=null && mapList.size()>0) {  
	           
	            strSQL.append("INSERT INTO ");  
	            strSQL.append(type);  
	            strSQL.append(" (");
	            Iterator<String> it = mapList.keySet().iterator();
	            while(it.hasNext()) {
	                strSQL.append(quoteIdentifier((String)it.next()) + ",");  
	            }
	            // Drops the trailing comma the loop leaves behind.
	            strSQL.deleteCharAt(strSQL.length() - 1);
	            strSQL.append(") VALUES ( ");  
	          
	            it = mapList.keySet().iterator();
	            while(it.hasNext()) {  
	            	key = (String)it.next();
	            	String value = mapList.get(key) ;
	                // An empty value becomes SQL null only for the listed id and date columns,
	                // matched case-insensitively, and an empty string for every other column. For
	                // example, {"Name":"O'Neil ","areaId":""} gives ("Name","areaId") VALUES (
	                // 'ONeil',null); with the pair order set by the map.
	                if(StringUtil.isStringEmpty(value)){
	                	keylowercase = key.toLowerCase();
	                	if("uploaddate".equals(keylowercase) || "areaid".equals(keylowercase) 
	                			|| "accountid".equals(keylowercase) || "writebackid".equals(keylowercase)
	                			|| "parentclassid".equals(keylowercase) || "recedate".equals(keylowercase)
	                			|| "lendid".equals(keylowercase) || "warehouseid".equals(keylowercase)
	                			|| "lenddetailid".equals(keylowercase) || "backtakid".equals(keylowercase)
	                			|| "conid".equals(keylowercase) || "supplierid".equals(keylowercase)
	                			|| "clientid".equals(keylowercase) || "busiid".equals(keylowercase) 
	                			|| "busidate".equals(keylowercase) || "busidetailid".equals(keylowercase)
	                			|| "outdate".equals(keylowercase) || "indate".equals(keylowercase)
	                			|| "saleid".equals(keylowercase) || "buyid".equals(keylowercase)
	                			|| "relatedetailioid".equals(keylowercase) || "relateioid".equals(keylowercase)
	                			|| "relatehasioid".equals(keylowercase) || "relatehasdetailioid".equals(keylowercase)
	                			|| "freight".equals(keylowercase) || "ptid".equals(keylowercase)
	                			){
	                		strSQL.append("null,");
	                	}else{
	                		strSQL.append("'',");
	                	}
	                }else{
	                	// Every single quote is removed rather than escaped, then surrounding
	                	// whitespace is trimmed, so the stored text can differ from the input.
	                	strSQL.append("'" + value.replaceAll("'", "").trim() + "',");
	                }
	                  
	            }
	            strSQL.deleteCharAt(strSQL.length() - 1);  
	            strSQL.append(")");  
	        }  
	        LogUtil.d("SqlBuilder", strSQL.toString());
	        return strSQL.toString() + ";";  
        }
        return null;
	}
	
	/**
	 * 数据构建sql 语句列表
	 * @param json
	 * @param type 表名
	 * @return sql 语句
	 * @throws JSONException
	 */
	public static List<String> buildInsertJSONArray(JSONArray json,String type)throws JSONException{
		List<String> sqlList = new ArrayList<String>();
		// Statements keep the array's order. An element that is not a JSON object makes
		// getJSONObject throw, and no list is returned.
		for(int i=0;i<json.length();i++){
	        sqlList.add(buildInsertJSON(json.getJSONObject(i), type));  
		}	
		return sqlList;
	}
	
	/**
	 * 
	 * @param json str
	 * @param type 表名
	 * @return sql 语句
	 * @throws JSONException
	 */
	public static String buildUpdateJSONSql(String json,String type,String key)throws JSONException{
		JSONObject obj = new JSONObject(json); 
		return buildUpdateJSON(obj, type,key);
	}
	
	/**
	 * 构建update 语句
	 * @param obj
	 * @param type 表名
	 * @param key key 主键
	 * @return sql 语句
	 * @throws JSONException
	 */
	public static String buildUpdateJSON(JSONObject obj, String type,String key)throws JSONException{
		// The key column is also written into SET with its own value. Unlike the insert builder,
		// no trailing semicolon is added.
		String keylowercase = "";
        Map<String, String> mapList = new HashMap<String,String>();  
        //生成一个包含所有键的Iterator  
        
        Iterator<?> keys = obj.keys();  
        String keys1 = "";
        while(keys.hasNext()){  
        	keys1 = (String) keys.next();  
            mapList.put(keys1, obj.getString(keys1));  
        }
        
        StringBuffer strSQL = new StringBuffer("UPDATE ");  
        strSQL.append(type);  
        strSQL.append(" SET ");  
          
        Iterator<String> it = mapList.keySet().iterator();
        while(it.hasNext()) {
        	keys1 = (String)it.next();
        	
        	String value = mapList.get(keys1) ;
            if(StringUtil.isStringEmpty(value)){
            	keylowercase = keys1.toLowerCase();
            	// This list lacks busidate, relatehasioid and relatehasdetailioid, which the
            	// insert builder writes as null. Here those columns get '' when empty.
            	if("uploaddate".equals(keylowercase) || "areaid".equals(keylowercase) 
            			|| "accountid".equals(keylowercase) || "writebackid".equals(keylowercase)
            			|| "parentclassid".equals(keylowercase) || "recedate".equals(keylowercase)
            			|| "lendid".equals(keylowercase) || "warehouseid".equals(keylowercase)
            			|| "lenddetailid".equals(keylowercase) || "backtakid".equals(keylowercase)
            			|| "conid".equals(keylowercase) || "supplierid".equals(keylowercase)
            			|| "clientid".equals(keylowercase) || "busiid".equals(keylowercase) 
            			|| "busidetailid".equals(keylowercase)
            			|| "outdate".equals(keylowercase) || "indate".equals(keylowercase)
            			|| "saleid".equals(keylowercase) || "buyid".equals(keylowercase)
            			|| "relatedetailioid".equals(keylowercase) || "relateioid".equals(keylowercase)
            			|| "freight".equals(keylowercase) || "ptid".equals(keylowercase)
            			){
            		strSQL.append(quoteIdentifier(keys1)).append("=null,");
            	}else{
            		strSQL.append(quoteIdentifier(keys1)).append("='" +value.replaceAll("'", "").trim()+ "',");
            	}
            }else{
		        strSQL.append(quoteIdentifier(keys1)).append("='" + value.replaceAll("'", "").trim() + "',");  
            }
        }
        strSQL.deleteCharAt(strSQL.length() - 1);  
        // A key absent from the object yields String.valueOf(null), so the condition reads
        // ='null'. For example, key "id" with {"id":"7","name":"A'b"} gives UPDATE t SET
        // "id"='7',"name"='Ab' WHERE "id"='7', with the SET order following the map.
        strSQL.append(" WHERE ").append(quoteIdentifier(key)).append("=").append(quoteLiteral(mapList.get(key))); 
        LogUtil.d("SqlBuilder", strSQL.toString());
        return strSQL.toString();  
	}

	private static String quoteIdentifier(String name) {
		// Doubles embedded double quotes, so a"b becomes "a""b". A null name becomes the
		// identifier "null".
		return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
	}

	private static String quoteLiteral(String value) {
		// Doubles embedded single quotes, so O'Neil becomes 'O''Neil'. This keeps the text intact,
		// unlike the quote stripping applied to SET and VALUES entries.
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}
	
	/**
	 * 构造delete 语句
	 * @param json
	 * @param type
	 * @param key 主键
	 * @return sql 语句
	 * @throws JSONException
	 */
	public static String buildDeleteJSONSql(String json,String type,String key)throws JSONException{
		// Deletes nothing: it builds an UPDATE that sets isDel and IsEdit to '1' and stamps
		// createDate with the current time. Only the key's value from the JSON reaches the
		// statement.
		JSONObject obj = new JSONObject(json); 
        Map<String, String> mapList = new HashMap<String,String>();  
        //生成一个包含所有键的Iterator  
        
        Iterator<?> keys = obj.keys();  
        String keys1 = "";
        while(keys.hasNext()){  
        	keys1 = (String) keys.next();  
            mapList.put(keys1, obj.getString(keys1));  
        }
        
        StringBuffer strSQL = new StringBuffer("UPDATE ");  
        // The table name is appended as given, without the quoting used for column names.
        strSQL.append(type);  
		 
		// replace turns every space in StringUtil.toDateStr's text into T before the value is
		// quoted.
		strSQL.append(" SET isDel='1',IsEdit='1',createDate ='")
		.append(StringUtil.toDateStr(new Date()).replace(" ", "T"))
		.append("' ");
		 
        strSQL.append(" WHERE ").append(quoteIdentifier(key)).append("=").append(quoteLiteral(mapList.get(key))); 
        
        LogUtil.d("SqlBuilder", strSQL.toString());
        return strSQL.toString();  
	}
}
