/*
 * Shows the accounts stored in the local user table as a list and lets the user pick one or go to
 * a fresh login. The key list is filled first, then the table is read into listData, which the
 * adapter draws row by row. Tapping a row loads that account's full stored row into the
 * LocalUserInfo singleton and returns result code 3. The "other user" button instead starts the
 * login action with an OtherUser flag and closes this screen.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.obbedor.app.core.activity.BaseActivity;
import com.obbedor.app.core.bean.LocalUserInfo;
import com.obbedor.app.core.common.AndroidUtil;
import com.obbedor.app.core.common.WiseActions;
import com.obbedor.app.core.db.LoginUserDBHelper;
import com.obbedor.app.core.views.MenuView;
import com.obbedor.app.core.views.TitleBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginUserSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	String TAG = "LoginUserSelectActivity";
	private ListView user_list = null;
	private Context ctx;
	@Override
	public void onCreate(Bundle savedInstanceState){
		// Cleared before super.onCreate runs, so the value is already set while the base class
		// creates the screen.
		mustLogin=false;
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.login_user_select);
		ctx = this;
		init();
	}
	private void init(){
		TitleBarView titleBar = (TitleBarView) this.findViewById(R.id.titleBar);
		titleBar.setTitle("选择账户");
		user_list = (ListView) this.findViewById(R.id.user_list);

		// Must run before setDataList, which copies only the columns named in listItemKey.
		initListItemKey();
		setDataList();

		MenuView other_user = (MenuView) this.findViewById(R.id.other_user_menu);
		other_user.setClickable(false);


		user_list.setAdapter(getListDataAdapter());
		user_list.setOnItemClickListener(this);

		this.findViewById(R.id.other_user).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("OtherUser",true);
				intent.setAction(WiseActions.Login_Action);
				startActivity(intent);
				finish();
			}
		});

		// Called after setAdapter, so the list already has its rows when the height is set.
		AndroidUtil.setListViewHeightBasedOnChildren(user_list);
	}

	public ArrayAdapter<Map<String,Object>> adapter = null;

	public List<Map<String, Object>> listData = new ArrayList<Map<String,Object>>();
	/**
	 * Column names copied from each query row into its map; any other column is dropped.
	 */
	public List<String> listItemKey = new ArrayList<String>();

	public void initListItemKey(){
		listItemKey.add("id");
		listItemKey.add("login_name");
		listItemKey.add("login_password");
		listItemKey.add("login_pic");
		listItemKey.add("is_open_pic");
		listItemKey.add("allow_error_times");
		listItemKey.add("is_last_login");
	}
	private void setDataList(){
		try {
			// Grouping by login_name gives one row per distinct name. The added count column is
			// not in listItemKey, so it never reaches listData.
			String sql = "select *, count(distinct login_name) from sys_local_user group by login_name";
			JSONArray jsonArray = LoginUserDBHelper.queryJSONArray(sql,null);

			Map<String, Object> data = null;
			int len = jsonArray.length();
			for(int i=0;i<len;i++)
			{
				data = new HashMap<String, Object>();
				for(String itemKey:listItemKey){
					// A key absent from the row is left out of the map entirely. A JSON null or
					// the text "null" is stored as "", so a null login_pic becomes "".
					if(jsonArray.getJSONObject(i).has(itemKey)){
						Object value = jsonArray.getJSONObject(i).get(itemKey);
						if(value==null||"null".equals(value.toString()))
							value = "";
						data.put(itemKey, value);
					}
				}
				listData.add(data);
			}

		} catch (JSONException e) {
			// Rows added before the failure stay in listData and are still shown.
			e.printStackTrace();
		}
	}

	public ArrayAdapter<Map<String, Object>>  getListDataAdapter(){
		return new SelectUserListAdapter(this, listData);
	}

	/**
	 * Builds each row from a map in listData. A new view is inflated on every call and convertView
	 * is not reused.
	 */
	class SelectUserListAdapter extends ArrayAdapter<Map<String, Object>> {
		Activity activity = null;
		public SelectUserListAdapter(Activity activity, List<Map<String, Object>> fileInfoist) {
			super(activity, 0,fileInfoist);
			this.activity = activity;
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater listContainer = ((Activity) getContext()).getLayoutInflater();  
			View rowView = (View) listContainer.inflate(R.layout.select_user_list_item, null);
			Map<String,Object> map = getItem(position);

			// The first row hides its top divider line.
			if(position == 0){
				LinearLayout top_line = (LinearLayout) rowView.findViewById(R.id.top_line);
				top_line.setVisibility(View.GONE);
			}

			TextView login_name = (TextView) rowView.findViewById(R.id.login_name);
			String login_name_str = map.get("login_name").toString();
			login_name.setText(login_name_str);

			ImageView select_icon = (ImageView) rowView.findViewById(R.id.select_icon);

			// The check mark shows only on the row whose name equals the login name currently held
			// in LocalUserInfo.
			if(login_name_str.equals(LocalUserInfo.getInstances().getLoginName()))
				select_icon.setVisibility(View.VISIBLE);
			else
				select_icon.setVisibility(View.GONE);

			ImageView icon = (ImageView) rowView.findViewById(R.id.icon);
			Bitmap bm = AndroidUtil.getIcon(ctx,login_name_str);
			icon.setImageBitmap(bm);

			return rowView;
		}	
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View item, int position,
	                        long id) {
		// Taps past the end of listData are ignored.
		if(position<listData.size())
		{
			Map<String,Object> itemData = listData.get(position);
			// Queries the full stored row by id, since the list maps hold only the selected
			// columns.
			String u_id = itemData.get("id").toString();
			String sql = "select * from sys_local_user where id = ?";
			try {
				JSONObject jsonObject = LoginUserDBHelper.queryJSONObject(sql, new String[]{u_id});
				LocalUserInfo.getInstances().setLocalLoginInfo(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			Intent i = new Intent();
			i.setAction(WiseActions.Login_Action);
			i.putExtra("IsFromSelectUserLogin",true);
			// Result code 3 is returned even when the query threw, in which case LocalUserInfo is
			// left as it was.
			setResult(3, i);
			finish();
		}

	}
}
