/*
 * Browses a product-class tree one level at a time and returns the chosen class id, its contact id
 * and a ">"-joined name path with result code 1. ParentClassId holds the level on screen:
 * queryProductClass requests its children, and handle rebuilds llRoot with one row per class.
 * guideInfoList is the breadcrumb stack. Drilling into a parent class pushes an entry, while
 * tapping a breadcrumb or pressing back pops entries, and refreshGuide then redraws the bar and
 * rebuilds classNamePath. ActionType 2 hides the "全部" row and makes leaving the screen return a
 * result instead of just finishing.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.android.tongyi.zhangguibaoshouyin.report.business.ReportBusiness;
import com.android.tongyi.zhangguibaoshouyin.report.views.ProductClassListGuideView;
import com.android.tongyi.zhangguibaoshouyin.report.views.ProductClassView;
import com.obbedor.app.core.activity.BaseActivity;
import com.obbedor.app.core.bean.BusinessData;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.MessageType;
import com.obbedor.app.core.common.StringUtil;
import com.obbedor.app.core.views.TitleBarView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductClassSelectActivity extends BaseActivity {

	String editClassId;
	String editClassName;
	ReportBusiness saleAndStorageBusiness = null;
	LinearLayout llGuide = null;
	LinearLayout llRoot = null;
	LinearLayout llNoData = null;
	/**
	 * "" means the root level. The "全部" row in handle is added only while this is empty.
	 */
	String ParentClassId = "";
	String ClassId = "";
	/**
	 * Starts from the ContactId extra and is overwritten with a row's contactid when that row is
	 * picked.
	 */
	String ContactId = "";
	
	/**
	 * Breadcrumb stack. refreshGuide seeds entry 0 as the root "全部" with an empty classid whenever
	 * the list is empty.
	 */
	List<JSONObject> guideInfoList = new ArrayList<JSONObject>();
	
	TitleBarView tilteBar = null;
	
	String ClassName = "";
	
	private int ActionType = 1;//1 选择分类，列表含“全部”选项；2 列表不含“全部”选项，返回时回传结果
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_class_list);
		init();
	}

	/**
	 * 初始化
	 */
	private void init(){
		saleAndStorageBusiness = new ReportBusiness(
				ProductClassSelectActivity.this);
		// Without the ActionType extra, the mode stays 1.
		if(getIntent().hasExtra("ActionType")){
			ActionType = getIntent().getIntExtra("ActionType",1);
		}
		
		tilteBar = (TitleBarView)findViewById(R.id.titleBar);
		tilteBar.setTitle("商品分类");
		// The title's left button mirrors the back key at root level: it returns a result in mode
		// 2 and simply finishes otherwise.
		tilteBar.setBtnLeftOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(ActionType == 2){
					goBack();
				}
				else{
					finish();
				}
			}
		});
		
		if(getIntent().hasExtra("ClassId")){
			this.ClassId = getIntent().getStringExtra("ClassId");
		}
		
		if(getIntent().hasExtra("ClassName")){
			this.ClassName = getIntent().getStringExtra("ClassName");
		}
		
		this.ContactId = BusiUtil.getValueFromIntent(getIntent(), "ContactId");
		llGuide = (LinearLayout)findViewById(R.id.llGuide);
		llRoot = (LinearLayout)findViewById(R.id.llRoot);
		llNoData = (LinearLayout)findViewById(R.id.llNoData);
		
		queryProductClass();

		// Clearing before refreshGuide makes the bar start with only the root entry.
		guideInfoList.clear();
		refreshGuide();
	}

	/**
	 * 刷新导航栏
	 */
	private void refreshGuide() {
		try{
			if(guideInfoList.size() == 0){
				JSONObject guideObj = new JSONObject();
				guideObj.put("classid", "");
				guideObj.put("classname", "全部");
				guideObj.put("contactid", "");
				guideInfoList.add(guideObj);
			}
			llGuide.removeAllViews();
			int beginIndex = 0;
			// Only the last five entries are drawn. With 7 entries, beginIndex is 2, so entries 2
			// through 6 are shown.
			if(guideInfoList.size() > 5){
				beginIndex = guideInfoList.size() - 5; 
			}
			
			// The path is rebuilt only from the visible breadcrumbs, so beyond five levels the
			// returned name leaves out the earliest ones.
			classNamePath = new StringBuffer();
			for(int i = beginIndex;i<guideInfoList.size(); i++){
				JSONObject guideObj = guideInfoList.get(i);
				String classname = guideObj.getString("classname");
				final String classid = guideObj.getString("classid");
				ProductClassListGuideView productClassListGuideView = null;
				// The style argument is 0 for the first visible entry, 2 for the last and 1 for
				// those between. A single entry gets 0, because this test is checked first.
				if(i == beginIndex){
					classNamePath.append(classname);
					productClassListGuideView = ProductClassListGuideView.create(this,classname,classid,0);
				}
				else if(i == guideInfoList.size()-1){
					classNamePath.append(">" + classname);
					productClassListGuideView = ProductClassListGuideView.create(this,classname,classid,2);
				}
				else{
					classNamePath.append(">" + classname);
					productClassListGuideView = ProductClassListGuideView.create(this,classname,classid,1);
				}
				
				// guideIndex is captured so that a tap trims every entry after it. With 4 entries,
				// tapping index 1 removes indices 3 and 2, then the bar is redrawn and that
				// class's children are queried.
				final int  guideIndex = i;
				productClassListGuideView.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						for(int j=guideInfoList.size()-1;j>guideIndex;j--){
							guideInfoList.remove(j);
						}
						
						refreshGuide();
						
						ParentClassId = classid;
						
						queryProductClass();						
					}
				});
				llGuide.addView(productClassListGuideView);
			}
		}
		catch(JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * 查找商品分类
	 */
	public void queryProductClass(){
		try {
			llRoot.removeAllViews();
			
			// This local reads ContactId from the intent, not from the field, so a row click that
			// changed the field does not affect the query.
			String ContactId = BusiUtil.getValueFromIntent(getIntent(), "ContactId");
			String SOBId = BusiUtil.getValueFromIntent(getIntent(), "SOBId");
			saleAndStorageBusiness.queryProductClass(ParentClassId,ContactId,SOBId);
		
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * isSys is a field, so a row without issys reuses the value left by the last parent row that
	 * had one.
	 */
	int isSys = 0;
	/**
	 * refreshGuide rebuilds this from the breadcrumbs, a selection appends the picked name, and
	 * goBack returns it as ClassName.
	 */
	StringBuffer classNamePath = new StringBuffer();
	
	@Override
	public void handle(Object data, MessageType messageType) {
		try {
			if (data instanceof BusinessData) {
				BusinessData businessData = (BusinessData) data;

				if (businessData.getData().getBoolean(BusinessData.RP_IsSuccess)) {

					if (ReportBusiness.ACT_ProductClassSetting_QueryProductClassList.equals(businessData.getActionName())) {
						// The children are read from Data.ProductList. An empty or absent list
						// shows the no-data view.
						JSONArray classList = businessData.getData().getJSONObject("Data").getJSONArray("ProductList");
						if(classList != null && classList.length() > 0){
							setNoData(false);
							
							// The "全部" row appears only at the root and outside mode 2, and it is
							// marked selected when no ClassId is set. Picking it returns ClassId
							// "" with the path built so far, for example "全部".
							if(StringUtil.isStringEmpty(ParentClassId) && ActionType != 2){
								JSONObject quanbuClassObj = new JSONObject();
								quanbuClassObj.put("classname", "全部");
								quanbuClassObj.put("classid", "");
								quanbuClassObj.put("contactd", "");
																
								ProductClassView productClassView  = new ProductClassView(ProductClassSelectActivity.this, null);
								if(StringUtil.isStringEmpty(ClassId)){
									productClassView.setIsSelected(true);
								}
								LinearLayout selectLL = productClassView.getSelectLL();
								productClassView.setRes("全部","");
								productClassView.setArrowVisible(false);

								selectLL.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										ClassId = "";
										ClassName = "全部";
										goBack();
									}
								});
								llRoot.addView(productClassView);
							}							
							
							for(int i=0; i<classList.length(); i++){
								
								final JSONObject classItem = classList.getJSONObject(i);
								ProductClassView productClassView  = new ProductClassView(ProductClassSelectActivity.this, null);
								
								// The last row hides its divider line.
								if(i == classList.length() - 1)
									productClassView.setLineVisible(false);

								final String className = classItem.getString("classname");
								final String classId = classItem.getString("classid");
								final String contactId = classItem.getString("contactid");
								
								// The class matching the current ClassId is highlighted.
								if(ClassId.equals(classId)){
									productClassView.setIsSelected(true);
								}

								LinearLayout selectLL = productClassView.getSelectLL();
								// The select area picks the class directly, even when it has
								// children. Its name is appended to the path unless it is "全部".
								selectLL.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										ClassId = classId;
										ClassName = className;
										ContactId = contactId;
										
										if(!"全部".equals(className)){
											classNamePath.append(">" + ClassName);
										}
										goBack();
									}
								});

								productClassView.setRes(className,classId);
								
								// Rows with isparent 0 are leaves, so tapping the row selects the
								// class. Rows with any other value drill into their children
								// instead.
								if(classItem.getInt("isparent") == 0){
									productClassView.setArrowVisible(false);
									productClassView.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View arg0) {
											ClassId = classId;
											ClassName = className;
											ContactId = contactId;
											classNamePath.append(">" + ClassName);
											goBack();
										}
									});
								}
								else{
									productClassView.setArrowVisible(true);
									productClassView.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View arg0) {
											if(classItem.has("issys")){
												try {
													isSys = classItem.getInt("issys");
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
											
											// Only issys 0 drills down. A value of 1 shows an
											// alert and leaves the view unchanged.
											if(isSys == 0){
												llRoot.removeAllViews();
												
												ParentClassId = classId;
												
												// Pushing the class onto the stack adds it to the
												// breadcrumb bar, and ParentClassId makes
												// queryProductClass load its children.
												guideInfoList.add(classItem);
												refreshGuide();
												
												queryProductClass();
												
												tilteBar.setTitle(className);
											}
											else if(isSys == 1){
												alert("默认分类为系统初始化分类，不允许编辑、删除或添加子分类");
											}										
										}
									});
								}
								llRoot.addView(productClassView);
							}
						}
						else{
							setNoData(true);
						}						
					}
				}
				else {
					// On failure, the server's message is shown as a dialog and the list is left
					// as it was.
					sendMessageToActivity(businessData.getData().getString(
							BusinessData.RP_Message),
							MessageType.SHOW_DIALOG);
				}
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 有无数据情况的显示隐藏控制
	 * @param isNoData
	 */
	public void setNoData(boolean isNoData) {
		if (isNoData) {
			llRoot.setVisibility(View.GONE);
			llNoData.setVisibility(View.VISIBLE);
		} else {
			llRoot.setVisibility(View.VISIBLE);
			llNoData.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			// Back pops one level while the stack is deeper than the root. For example, [全部, A, B]
			// becomes [全部, A], and A's children are reloaded using its classid as the new parent.
			if(guideInfoList.size() > 1){
				guideInfoList.remove(guideInfoList.size() -1);
				
				String classId = "";
				try {
					classId = guideInfoList.get(guideInfoList.size() -1).getString("classid");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				refreshGuide();
				ParentClassId = classId;
				queryProductClass();
			}
			else{
				// At the root, mode 2 returns a result through goBack, while other modes finish
				// without setting a result.
				if(ActionType == 2){
					goBack();
				}
				else{
					finish();
				}
			}
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 返回
	 */
	private void goBack(){
		Intent intent = new Intent();
		intent.putExtra("ClassId", ClassId);//id
		intent.putExtra("ContactId", ContactId);//ContactId
		// The ClassName extra carries classNamePath, the joined path, not the ClassName field.
		intent.putExtra("ClassName", classNamePath.toString());//名称
		setResult(1, intent);
		finish();
	}
}
