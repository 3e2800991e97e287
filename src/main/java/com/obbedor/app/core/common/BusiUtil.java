/*
 * Static helpers shared across screens. Lookups in maps, intents and JSON return "" when a key is
 * absent instead of failing. Permission checks read the UserLoginInfo singleton: an admin passes
 * at once, and anyone else is checked against a flag string or a JSON array of per-menu entries
 * keyed by "MenuId". Other helpers build MPAndroidChart bar and pie data from parallel lists, and
 * read or write boolean and string settings in one private SharedPreferences file named by
 * APPConstants.SharedPreferences_URL.
 */
package com.obbedor.app.core.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.obbedor.app.core.activity.BaseActivity;
import com.obbedor.app.core.bean.UserLoginInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusiUtil {
	
	/**
	 * Each code is wrapped in semicolons so that getBasePerm's substring search on the flag string
	 * matches a whole code rather than part of a longer number.
	 */
	public static String Perm_LSPrice = ";1;";
	public static String Perm_PFPrice = ";2;";
	public static String Perm_JHPrice = ";3;";
	public static String Perm_ZDPrice = ";4;";
	public static String Perm_CBPrice = ";5;";
	public static String Perm_LookOtherBill = ";6;";
	public static String Perm_LookOtherBranch = ";7;";
	
	/**
	 * 格式化商品属性
	 * @param propertyStr
	 * @return
	 */
	public static String formatPropertyList(String propertyStr) {
		// split drops trailing empty pieces, and the loop drops any piece
		// StringUtil.isStringNotEmpty rejects, so "red,,blue," rejoins as "red,blue".
		String[] temp = propertyStr.split(",");
		List<String> propertyList = new LinkedList<String>();
		for(int i = 0; i < temp.length; i++) {
			if(StringUtil.isStringNotEmpty(temp[i])) {
				propertyList.add(temp[i]);
			}
		}

		String[] newSropertyStr = new String[propertyList.size()];
		for(int j = 0; j < propertyList.size(); j++) {
			newSropertyStr[j] = propertyList.get(j);
		}

		return StringUtils.join(newSropertyStr, ",");
	}	
	

	/**
	 * 从map中取值
	 * @param map
	 * @param key
	 * @return
	 */
	public static String getValueFromMap(Map map,String key){
		String value = "";
    	// An absent key gives ""; a present key's value is turned into text with toString.
    	if(map.containsKey(key)) {
    		value = map.get(key).toString();
    	}
    	
    	return value;
	}
	
	/**
	 * 从intent中取值
	 * @param intent
	 * @param key
	 * @return
	 */
	public static String getValueFromIntent(Intent intent,String key){
		String value = "";
    	// getStringExtra gives null for an extra stored with a non-String type, so this can return
    	// null even when hasExtra is true.
    	if(intent.hasExtra(key)) {
    		value = intent.getStringExtra(key);
    	}
    	
    	return value;
	}
	
	public static String getValue(JSONObject detailrpData,String key){
		String value = "";
		// A null object, a missing key or a JSONException all yield "".
		if(detailrpData != null) {
			if(detailrpData.has(key)) {
				try {
					value = detailrpData.getString(key);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return value;
	}
	
	public static String getNowVersionStr(String branchName,String value) {
		// Uses UserLoginInfo's store mode, not isOpenManyStores below; with many stores on,
		// ("Main", "Sales") becomes "Main>Sales".
		if(UserLoginInfo.getInstances().isOpenManyStores()) {
			return branchName + ">" + value;
		} else
			return value;
	}
	
	/**
	 * 根据模块ID 和权限名称来判断是否有权限
	 * 一般用与列表和详情之间权限的判断
	 * @param menuId	模块id
	 * @param permName	权限名称
	 * @return
	 */
	public static boolean getPermByMenuId(String menuId,String permName){
		// Non-admins pass only if an entry with this MenuId also has a key named permName; a
		// JSONException ends the whole scan with false.
		if(UserLoginInfo.getInstances().getIsAdmin())
			return true;
		else {
			try {
				JSONArray jsonArray = UserLoginInfo.getInstances().getLoginUserPerm();
				JSONObject obj = null;
				String menu_id = "";
				int len = jsonArray.length();
				for(int i=0;i<len;i++){
					obj = jsonArray.getJSONObject(i);
					menu_id = obj.getString("MenuId");
					if(menu_id.equals(menuId)){
						if(obj.has(permName))
							return true;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return false;
	}
	
	
	
	public static boolean isOpenManyStores() {
		// Reads the product_type string resource through the static BaseActivity.baseAct, which
		// must already be set; only the exact value "1" means multi-store.
		String is_many_stores = BaseActivity.baseAct.getResources().getString(R.string.product_type);
		if("1".equals(is_many_stores))
			return true;
		else
			return false;
	}

	public static String getAppId() {
		if(isOpenManyStores())
			return APPConstants.ManyStores_App_ID;
		else
			return APPConstants.One_APP_ID;
	}
	
	/**
	 * 判断基本功能的权限
	 * @param permName
	 * @return
	 */
	public static boolean getBasePerm(String permName){
		// A plain substring search of the permission flag string, relying on the semicolon-wrapped
		// Perm_ codes above.
		if(UserLoginInfo.getInstances().getIsAdmin() || UserLoginInfo.getInstances().getPermFlag().indexOf(permName) > -1) {
			return true;
		}
		
		return false;
	}

	/**
	 * 条形图数据集合
	 * @param count	总共多少条数据
	 * @param context
	 * @param hilightColor	条高亮颜色
	 * @param spacePercent	每条数据间的间隙
	 */
	public static BarData generateDataBar(int count,Context context,int hilightColor,float spacePercent,List<Float> numberList,List<Integer> numberListInt, ArrayList<String> xList) {
		ArrayList<BarEntry> entries = new ArrayList<BarEntry>();
		for (int i = 0; i <count; i++) {
			// numberList wins when it is non-null, otherwise numberListInt is read; the chosen
			// list must hold at least count items. Each bar's x index i lines up with position i
			// in xList.
			if(numberList!=null){
				float number = numberList.get(i);
				entries.add(new BarEntry(number, i));
			}else{
				int number = numberListInt.get(i);
				entries.add(new BarEntry(number, i));
			}
		}

		BarDataSet barDataSet = new BarDataSet(entries, "");
		barDataSet.setBarSpacePercent(spacePercent);
		ArrayList<Integer> colors = new ArrayList<Integer>();
		// Six grey colours followed by the highlight colour make a seven-colour list, so the
		// seventh bar (index 6) is drawn in the highlight colour.
		for (int i = 0; i < 6; i++) {
			colors.add(context.getResources().getColor(R.color.BarChart_light_gray));
		}
		colors.add(context.getResources().getColor(hilightColor));
		barDataSet.setColors(colors);
		barDataSet.setHighLightColor(context.getResources().getColor(hilightColor));
		barDataSet.setHighLightAlpha(255);
		BarData barData = new BarData(xList, barDataSet);
		
		return barData;
	
	}
	/**
	 * 饼状图数据集合
	 * @param quarters		数据名称数据集合
	 * @param spacePercent	每条数据间的间隙
	 * @param colors		颜色集合
	 */
	public static PieData generateDataPie(Context context,List<Float> numberList,ArrayList<String> quarters,float spacePercent,ArrayList<Integer> colors) {
		ArrayList<Entry> entries = new ArrayList<Entry>();
		// Slice i takes numberList[i] and is labelled by quarters[i]; colors supplies the slice
		// colours in the same order.
		for(int i=0;i<numberList.size();i++){
			entries.add(new Entry(numberList.get(i), i));
		}
		PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setSliceSpace(spacePercent);
        dataSet.setColors(colors);
		PieData pieData = new PieData(quarters, dataSet);
		
		return pieData;
	
	}
	
	
	/**
	 * 判断是否存在正负
	 */
	public static boolean isContainPositiveAndNagtive(List<Float> data){
    	boolean isThen = false;
    	if(data != null){
    		int listSize = 0;
    		int p_listSize = 0;
    		listSize = data.size();
    		// Counts values at or above zero; true means at least one value is negative, e.g. [3,
    		// -1, 0] gives 2 of 3, so true. Null or empty input gives false.
    		for(int i=0;i<data.size();i++){
				if(data.get(i)>=0)
					p_listSize = p_listSize + 1;
			}
    		
    		if(listSize == p_listSize){
    		}else{
    			isThen = true;
    		}
    	}

		return isThen;
    }
	
	
	/**
	 * 判断是否存在正负
	 */
	public static boolean isContainPositiveAndNagtiveInte(List<Integer> data){
    	boolean isThen = false;
    	if(data != null){
    		int listSize = 0;
    		int p_listSize = 0;
    		listSize = data.size();
    		// Same test as the Float version: true only when some value is below zero.
    		for(int i=0;i<data.size();i++){
				if(data.get(i)>=0)
					p_listSize = p_listSize + 1;
			}
    		if(listSize == p_listSize){
    		}else{
    			isThen = true;
    		}
    	}
    	
		return isThen;
    }
	

	
	public static boolean getReportPerm(String menuId){
		boolean result = false;
		if(UserLoginInfo.getInstances().getIsAdmin())
			result = true;
		else {
			JSONArray userPerm = UserLoginInfo.getInstances().getLoginUserPerm();
			// Unlike getPermByMenuId, a bad entry only skips that element, and a matching MenuId
			// is enough; no permission name is checked. A null or empty array leaves false.
			if(userPerm != null && userPerm.length() > 0){
				JSONObject tempObj = null;
				String MenuId = "";
				int j_len = userPerm.length();
				for(int j = 0; j < j_len; j++) {
					try {
						tempObj = userPerm.getJSONObject(j);
						MenuId = tempObj.getString("MenuId");
						if(menuId.equals(MenuId)){
							result = true;
							break;
						} else
							result = false;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		return result;
	}
	

	/**
	 * 从共享参数中取-Boolean型数据
	 * @param context
	 * @param key
	 * @param def_value 默认值
	 * @return
	 */
	public static boolean getSharedPreferencesValue(Context context,String key,boolean def_value){
		SharedPreferences sharedPreferences = context.getSharedPreferences(APPConstants.SharedPreferences_URL,Context.MODE_PRIVATE);
		boolean value = def_value;
		// Returns def_value when the key is missing or the file has never been written.
		if(sharedPreferences.contains(key))
			value = sharedPreferences.getBoolean(key, def_value);
		
		return value;
	}
	
	/**
	 * 从共享参数中取-String型数据
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getSharedPreferencesValue(Context context,String key){
		SharedPreferences sharedPreferences = context.getSharedPreferences(APPConstants.SharedPreferences_URL,Context.MODE_PRIVATE);
		String value = "";
		if(sharedPreferences.contains(key))
			value = sharedPreferences.getString(key, "");
		
		return value;
	}
	
	/**
	 * 将Boolean型数据放入共享参数中
	 * @param context
	 * @param key	
	 * @param value
	 * @return
	 */
	public static boolean setSharedPreferencesValue(Context context,String key,boolean value){
		SharedPreferences sharedPreferences = context.getSharedPreferences(APPConstants.SharedPreferences_URL,Context.MODE_PRIVATE);
		boolean is_success = false;
		// commit writes synchronously and reports whether the write succeeded; an empty key
		// returns false without writing anything.
		if(StringUtil.isStringNotEmpty(key))
			is_success = sharedPreferences.edit().putBoolean(key, value).commit();
		
		return is_success;
	}
	
	/**
	 * 将String型数据放入共享参数中
	 * @param context
	 * @param key	
	 * @param value
	 * @return
	 */
	public static boolean setSharedPreferencesValue(Context context,String key,String value){
		SharedPreferences sharedPreferences = context.getSharedPreferences(APPConstants.SharedPreferences_URL,Context.MODE_PRIVATE);
		boolean is_success = false;
		if(StringUtil.isStringNotEmpty(key))
			is_success = sharedPreferences.edit().putString(key, value).commit();
		
		return is_success;
	}
}
