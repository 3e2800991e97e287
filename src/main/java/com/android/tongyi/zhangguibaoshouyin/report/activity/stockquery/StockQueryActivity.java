/*
 * Shows a paged stock list for products, filtered by product class, a show-stopped flag and the
 * selected store, and opens detail, advanced-search, class and store pickers. The filter fields
 * feed query(), which asks ReportBusiness for one page; the reply comes back through handle() and
 * goes to the base list via addData. Each picker returns through onActivityResult, which updates
 * the fields and calls reLoad() to query again. A chosen class id is used only while the store it
 * was picked under (productClass_ContactId) matches the current contactId, compared without regard
 * to case. The filter popup and the gray overlay open and close together, with a 200 ms fade.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.stockquery;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.android.tongyi.zhangguibaoshouyin.report.activity.common.CommonSelectActivity;
import com.android.tongyi.zhangguibaoshouyin.report.adapter.StockQueryListAdapter;
import com.android.tongyi.zhangguibaoshouyin.report.business.ReportBusiness;
import com.obbedor.app.core.activity.BaseListActivity;
import com.obbedor.app.core.bean.BusinessData;
import com.obbedor.app.core.bean.UserLoginInfo;
import com.obbedor.app.core.common.APPConstants;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.MessageType;
import com.obbedor.app.core.common.StringUtil;
import com.obbedor.app.core.common.WiseActions;
import com.obbedor.app.core.views.DropDownView;
import com.obbedor.app.core.views.ProductFilterSearchPopup;
import com.obbedor.app.core.views.TitleBarView;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 库存查询
 */
public class StockQueryActivity extends BaseListActivity implements OnClickListener {

	/**
	 * Request code for the product-class picker; onActivityResult uses it to tell that result
	 * apart from the store picker's.
	 */
	public static int SELECT_PRODUCT_CLASS_INTENT = 0x02;
	public static int SELECT_BRANCH_INTENT = 0x03;
	ReportBusiness business = null;
	ProductFilterSearchPopup prodcutFilterSearchPopup = null;
	/**
	 * Show-stopped flag, starting at "1"; it is sent with every query and given to the filter
	 * popup when the popup is built.
	 */
	String mIsShowStop = "1";
	ImageView grayBg = null;
	private String classId = "";
	private DropDownView branchDropDownView=null;
	private String contactId = "";
	private String sobId = "";
	private String branchName = "全部门店";
	/**
	 * Store id that was current when classId was chosen; classId is only sent while this matches
	 * contactId.
	 */
	private String productClass_ContactId = "";
	String className = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDate();
	}
	
	/**
	 * Reloads only when the popup's show-stopped value differs from the current one, so closing
	 * without a change costs no query; the popup is closed either way.
	 */
	OnClickListener finishBtnListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String newIsShowStop = prodcutFilterSearchPopup.getIsShowStop();
			if(!mIsShowStop.equals(newIsShowStop)){
				mIsShowStop = newIsShowStop;
				reLoad();
			}
			setPopupDismiss();
		}
	};
	
	@Override
	public void reLoad() {
		super.reLoad();
	}
	
	private void initDate(){
		TitleBarView titleBar = (TitleBarView) findViewById(R.id.titleBar);
		titleBar.setTitle("库存查询");
		
		grayBg = (ImageView)findViewById(R.id.gray_bg);
		grayBg.setOnClickListener(this);

		// The store selector row is shown only when several stores are enabled; the selector still
		// defaults to the logged-in user's store.
		branchDropDownView = (DropDownView) findViewById(R.id.branch);
		if(UserLoginInfo.getInstances().isOpenManyStores())
			findViewById(R.id.branch_ll).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.branch_ll).setVisibility(View.GONE);

		branchDropDownView.setSelectBranchUI();

		// sobId stays "" until a store is picked in the store picker.
		branchName = UserLoginInfo.getInstances().getContactName();
		contactId = UserLoginInfo.getInstances().getContactId();
		branchDropDownView.setLabel(branchName);
		branchDropDownView.setOnClickListener(this);
		
		titleBar.setBtnRightFirst(R.drawable.title_class_btn,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setAction(WiseActions.ProductClassSelect_Action);
						// Sends the stored class only if it belongs to the current store,
						// otherwise "" so the picker starts with no selection.
						if(productClass_ContactId.toLowerCase().equals(contactId.toLowerCase())){
							intent.putExtra("ClassId", classId);
						}else{
							intent.putExtra("ClassId", "");
						}
						intent.putExtra("ClassName", ((TextView)findViewById(R.id.class_name)).getText().toString());
						intent.putExtra("ContactId",contactId);
						intent.putExtra("SOBId", sobId);
						startActivityForResult(intent, SELECT_PRODUCT_CLASS_INTENT);
					}
		},"商品分类");
		
		titleBar.setBtnRightSecond(R.drawable.title_filter_btn, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The popup is built once, on first open, with the flag as it is then; later opens
				// reuse it.
				if (prodcutFilterSearchPopup == null) {
					prodcutFilterSearchPopup = new ProductFilterSearchPopup(
							StockQueryActivity.this, finishBtnListener,mIsShowStop);
				}
				prodcutFilterSearchPopup.showAtLocation(
						(View) findViewById(R.id.titleBar), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, -10, -10);
				grayBg.setVisibility(View.VISIBLE);
				setGrayBgAlphaAnimation(true);
			}
		},"筛选条件");
		 
		findViewById(R.id.high_level_search_btn).setOnClickListener(this);

		// business must exist before query() runs, since query() uses it to load the first page.
		business = new ReportBusiness(this);
		query();
	}
	
	@Override
	public int getLayout() {
		return R.layout.stock_query;
	}
	@Override
	public void query() {
		String classIdForQuery = "";
		if(productClass_ContactId.toLowerCase().equals(contactId.toLowerCase())){
			classIdForQuery = classId;
		}
		try {
			business.stockQueryData(curPageIndex, APPConstants.PageSize,classIdForQuery,mIsShowStop,"",contactId,sobId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.query();
	}
	
	@Override
	public void handle(Object data, MessageType messageType) {

		try {
			if (data instanceof BusinessData) {
				BusinessData businessData = (BusinessData) data;
				// Failed responses go through addData's failure branch (server message in a
				// dialog, paging unlocked); successful responses for other actions are ignored.
				if (businessData.getData().getBoolean(BusinessData.RP_IsSuccess)) {
					// For the report action, the ProductList array replaces the whole data object
					// under PARAM_DATA, so addData receives a plain list of rows.
					if ("ACT_queryMainReportData"
							.equals(businessData.getActionName())) {
						JSONArray ProductList = businessData.getData()
								.getJSONObject(BusinessData.PARAM_DATA)
								.getJSONArray("ProductList");
						businessData.getData().put(BusinessData.PARAM_DATA,ProductList);
						addData(businessData,"");
					} 
				}else{
					addData(businessData,"");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public ArrayAdapter<Map<String, Object>> getListDataAdapter() {
		return new StockQueryListAdapter(this, listData);
	}

	@Override
	public void initListItemKey() {
		listItemKey.add(StockQueryListAdapter.PARAM_Barcode);
		listItemKey.add(StockQueryListAdapter.PARAM_MainSalePrice);
		listItemKey.add(StockQueryListAdapter.PARAM_ProductImg);
		listItemKey.add(StockQueryListAdapter.PARAM_ProductName);
		listItemKey.add(StockQueryListAdapter.PARAM_StockCount);
		listItemKey.add(StockQueryListAdapter.PARAM_ProductState);
		listItemKey.add(StockQueryListAdapter.PARAM_ProductId);
		listItemKey.add(StockQueryListAdapter.PARAM_UnitName);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps during a refresh or on a position at or beyond the data size (such as a footer row)
		// are ignored.
		if(getIsRefreshing() || position >= listData.size())
			return;
		
		String productName=BusiUtil.getValueFromMap(listData.get(position), StockQueryListAdapter.PARAM_ProductName);
		String productId=BusiUtil.getValueFromMap(listData.get(position), StockQueryListAdapter.PARAM_ProductId);//商品id
		String barcode=BusiUtil.getValueFromMap(listData.get(position), StockQueryListAdapter.PARAM_Barcode);//商品条码
		// The raw stock count is passed through StringUtil.getStockCount before it is sent to the
		// detail screen.
		String stockCount = StringUtil.getStockCount(BusiUtil.getValueFromMap(listData.get(position), StockQueryListAdapter.PARAM_StockCount));//当前库存
		String salePrice=BusiUtil.getValueFromMap(listData.get(position), StockQueryListAdapter.PARAM_MainSalePrice);//默认售价
		String unitName=BusiUtil.getValueFromMap(listData.get(position), StockQueryListAdapter.PARAM_UnitName);//默认单位
		String productImg=BusiUtil.getValueFromMap(listData.get(position), StockQueryListAdapter.PARAM_ProductImg);//商品图片
		Intent intent = new Intent();
		intent.putExtra("ProductId", productId);
		intent.putExtra("Barcode", barcode);
		intent.putExtra("StockCount", stockCount);
		intent.putExtra("SalePrice", salePrice);
		intent.putExtra("ProductName", productName);
		intent.putExtra("ProductImg", productImg);
		intent.putExtra("UnitName", unitName);
		// The store id, name and SOB id go with the product so the detail screen shows stock for
		// the same store.
		intent.putExtra("ContactId",contactId);
		intent.putExtra("ContactName",branchName);
		intent.putExtra("SOBId",sobId);
		intent.setAction(WiseActions.StockQueryDetail_Action);
		startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Long clicks are consumed (true) while refreshing or on a data row, and passed on (false)
		// for positions past the data.
		if(getIsRefreshing() || position < listData.size())
			return true;
		else
			return false;
	}
	
	/**
	 * Fades the overlay in (0 to 1) or out (1 to 0) over 200 ms, the same time setPopupDismiss
	 * waits before hiding it.
	 */
	private void setGrayBgAlphaAnimation(boolean isIn) {
		AnimationSet animationSet = new AnimationSet(true);
		AlphaAnimation alphaAnimation = null;
		if (isIn)
			alphaAnimation = new AlphaAnimation(0, 1);
		else
			alphaAnimation = new AlphaAnimation(1, 0);

		alphaAnimation.setDuration(200);
		animationSet.addAnimation(alphaAnimation);
		grayBg.startAnimation(animationSet);
	}

	@Override
	public void setNoData(boolean isNoData) {
		if(isNoData){
			mPullDownView.setVisibility(View.GONE);
			llNoDataRoot.setVisibility(View.VISIBLE);
		}else{
			mPullDownView.setVisibility(View.VISIBLE);
			llNoDataRoot.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.high_level_search_btn:
			// The popup is closed at once, without the overlay fade, before moving to advanced
			// search.
			if(prodcutFilterSearchPopup!=null)
				prodcutFilterSearchPopup.dismiss();
			
			Intent intent = new Intent();
			intent.setAction(WiseActions.StockQuerySearch_Action);
			String classIdForQuery = "";
			// The same store check as in query(), so advanced search starts from the filters in
			// effect here.
			if(productClass_ContactId.toLowerCase().equals(contactId.toLowerCase())){
				classIdForQuery = classId;
			}
			intent.putExtra("ClassId", classIdForQuery);
			intent.putExtra("ClassName", ((TextView)findViewById(R.id.class_name)).getText().toString());
			intent.putExtra("IsShowStop", mIsShowStop);
			intent.putExtra("ContactId",contactId);
			intent.putExtra("SOBId",sobId);
			intent.putExtra("ContactName", branchName);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.branch:
			Intent intentToBranch = new Intent();
			// The picker is opened with the current store selected, and NotNeedAll is set to true.
			intentToBranch.putExtra("SelectedId", contactId);
			intentToBranch.putExtra("Name", branchName);
			intentToBranch.putExtra("NotNeedAll", true);
			intentToBranch.putExtra("ClassType", CommonSelectActivity.SELECT_BRANCH);
			intentToBranch.setAction(WiseActions.CommonSelect_Action);
			startActivityForResult(intentToBranch, SELECT_BRANCH_INTENT);
			break;
		case R.id.gray_bg:
			// Tapping the overlay closes the popup only while it is showing.
			if (prodcutFilterSearchPopup != null
					&& prodcutFilterSearchPopup.isShowing()) {
				setPopupDismiss();
			}
			
			break;
		}
	}
	
	/**
	 * Message 1, sent by setPopupDismiss 200 ms later, hides the overlay and closes the popup
	 * after the fade-out ends.
	 */
	Handler timeHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1){
				grayBg.setVisibility(View.GONE);
				prodcutFilterSearchPopup.dismiss();
			}
		}
	};
	
	private void setPopupDismiss(){
		setGrayBgAlphaAnimation(false);
		timeHandler.sendEmptyMessageDelayed(1, 200);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open filter popup instead of leaving the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && prodcutFilterSearchPopup != null && prodcutFilterSearchPopup.isShowing()){
			setPopupDismiss();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Result code 1 is taken as a confirmed selection. The class is stored with the store it
		// was picked under, so the store check in query() holds.
		if (SELECT_PRODUCT_CLASS_INTENT == requestCode && resultCode == 1 && intent != null) {
			classId = intent.getStringExtra("ClassId");
			productClass_ContactId = intent.getStringExtra("ContactId");
			className = intent.getStringExtra("ClassName");
			TextView class_name=(TextView) findViewById(R.id.class_name);
			class_name.setText(className);
			reLoad();
		} else if (requestCode == SELECT_BRANCH_INTENT && resultCode == 1) {
			TextView class_name=(TextView) findViewById(R.id.class_name);
			contactId = BusiUtil.getValueFromIntent(intent,"SelectedId");
			// Switching store keeps the class label only if the class was picked under the new
			// store; otherwise the label shows "全部", which matches query() sending no class id.
			if(productClass_ContactId.toLowerCase().equals(contactId.toLowerCase())) {
				class_name.setText(className);
			} else {
				class_name.setText("全部");
			}
			branchName=BusiUtil.getValueFromIntent(intent, "Name");
			// The SOB id from the picker is sent with every later query and with detail and search
			// intents.
			sobId=BusiUtil.getValueFromIntent(intent, "SOBId");
			branchDropDownView.setLabel(branchName);
			reLoad();
		}
	}
}
