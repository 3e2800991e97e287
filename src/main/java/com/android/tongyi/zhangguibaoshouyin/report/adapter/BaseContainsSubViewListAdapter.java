/*
 * Holds two static lists of BaseContainsSubViewListAdapterItemView that every adapter instance and
 * any other code reach through the class, not through an instance. The adapter's own rows are maps
 * of string keys to values, passed straight to ArrayAdapter.
 */
package com.android.tongyi.zhangguibaoshouyin.report.adapter;

import android.app.Activity;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BaseContainsSubViewListAdapter<T> extends ArrayAdapter<Map<String,Object>>  {

	/**
	 * Passes 0 as the layout resource, so subclasses must inflate their own rows in getView rather
	 * than rely on ArrayAdapter's default view.
	 */
	public BaseContainsSubViewListAdapter(Activity context, List<Map<String,Object>> fileInfoist) {
		super(context, 0, fileInfoist);
	}
	
	public BaseContainsSubViewListAdapter(Activity context,int resource,List<Map<String,Object>> fileInfoist){
		super(context, resource, fileInfoist);
	}

	/**
	 * Static, so one list is shared by all instances and lasts as long as the class is loaded;
	 * entries added here are not cleared by creating a new adapter.
	 */
	public static List<BaseContainsSubViewListAdapterItemView> subViewList = new ArrayList<BaseContainsSubViewListAdapterItemView>();
	public static List<BaseContainsSubViewListAdapterItemView> snSubViewList = new ArrayList<BaseContainsSubViewListAdapterItemView>();


}
