/*
 * Shows one supplier's purchase statistics, all of it read from the launching intent's string
 * extras, and opens that supplier's detail list when the running-account view is tapped. onCreate
 * inflates the layout, and initData then fills the header and the form figures. onClick reads the
 * same launching intent again and forwards its query parameters, together with the displayed
 * duration, to the detail screen.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.buy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.obbedor.app.core.activity.BaseActivity;
import com.obbedor.app.core.bean.UserLoginInfo;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.WiseActions;
import com.obbedor.app.core.views.FormEditText;
import com.obbedor.app.core.views.TitleBarView;

public class BuySupplierStatisticsActivity extends BaseActivity implements View.OnClickListener{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before initData runs, because every findViewById in initData
		// and its helpers resolves against it.
		setContentView(R.layout.buy_supplier_statistics);
		initData();
	}
	
	private void initData(){
		TitleBarView tilteBar = (TitleBarView) findViewById(R.id.titleBar);
		tilteBar.setTitle("供应商进货统计");
		// The activity is the listener here, and onClick reacts only to this view's id.
		findViewById(R.id.buy_running).setOnClickListener(this);
		this.setSupplierInfo();
		this.setFormData();
	}
	
	private void setSupplierInfo(){
		String SupplierName = BusiUtil.getValueFromIntent(getIntent(), "SupplierName");
		String Duration = BusiUtil.getValueFromIntent(getIntent(), "Duration");
		TextView supplier_name = (TextView) findViewById(R.id.supplier_name);
		TextView duration = (TextView) findViewById(R.id.duration);
		supplier_name.setText(SupplierName);
		duration.setText(Duration);
		String ContactName = BusiUtil.getValueFromIntent(getIntent(), "ContactName");
		TextView contact_name  = (TextView) findViewById(R.id.contact_name);
		// The contact row appears only when multi-store mode is on and the user is flagged as a
		// system branch. Otherwise it is set to GONE, so it takes no space and the ContactName
		// extra is not shown.
		if(UserLoginInfo.getInstances().isOpenManyStores() && UserLoginInfo.getInstances().getIsSysBranch()==true){
			findViewById(R.id.contact_name_ll).setVisibility(View.VISIBLE);
			contact_name.setText(ContactName);
		}else{
			findViewById(R.id.contact_name_ll).setVisibility(View.GONE);
			}
	}
	
	private void setFormData(){
		String BuyCount = BusiUtil.getValueFromIntent(getIntent(), "BuyCount");
		String BuyAmt = BusiUtil.getValueFromIntent(getIntent(), "BuyAmt");
		String ReturnAmt = BusiUtil.getValueFromIntent(getIntent(), "ReturnAmt");
		String UnitName = BusiUtil.getValueFromIntent(getIntent(), "UnitName");
		FormEditText buy_count = (FormEditText) findViewById(R.id.buy_count);
		FormEditText buy_amt = (FormEditText) findViewById(R.id.buy_amt);
		FormEditText return_amt = (FormEditText) findViewById(R.id.return_amt);
		// Count and unit are joined with no separator, so "12" and "箱" display as "12箱".
		buy_count.setText(BuyCount+UnitName);
		// Real amounts are shown only when the user holds the purchase-price permission. Without
		// it, both fields show the no-permission placeholder instead.
		if(BusiUtil.getBasePerm(BusiUtil.Perm_JHPrice)){
		buy_amt.setText(BuyAmt);
		return_amt.setText(ReturnAmt);
		}else{
			buy_amt.setNoPermText();
			return_amt.setNoPermText();
		}
	}
	

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.buy_running){
			Intent intent = new Intent();
			String StartDate = BusiUtil.getValueFromIntent(getIntent(), "StartDate");
			String EndDate = BusiUtil.getValueFromIntent(getIntent(), "EndDate");
			String SupplierId = BusiUtil.getValueFromIntent(getIntent(), "SupplierId");
			String SupplierName = BusiUtil.getValueFromIntent(getIntent(), "SupplierName");
			String UnitName = BusiUtil.getValueFromIntent(getIntent(), "UnitName");
			String ContactId = BusiUtil.getValueFromIntent(getIntent(), "ContactId");
			String ContactName = BusiUtil.getValueFromIntent(getIntent(), "ContactName");
			String SOBId =  BusiUtil.getValueFromIntent(getIntent(), "SOBId");
			String IsAll = BusiUtil.getValueFromIntent(getIntent(), "IsAll");
			TextView tvduration = (TextView) findViewById(R.id.duration);
			intent.putExtra("SupplierName", SupplierName);
			// Duration is forwarded from the text view, which setSupplierInfo filled from the same
			// Duration extra.
			intent.putExtra("Duration", tvduration.getText().toString());
			intent.putExtra("SupplierId", SupplierId);
			intent.putExtra("StartDate", StartDate);
			intent.putExtra("EndDate", EndDate);
			intent.putExtra("UnitName", UnitName);
			intent.putExtra("ContactId", ContactId);
			intent.putExtra("ContactName", ContactName);
			intent.putExtra("SOBId", SOBId);
			intent.putExtra("IsAll", IsAll);
			// The target screen is resolved by action string rather than by class, so whichever
			// activity handles that action receives these extras.
			intent.setAction(WiseActions.BuySupplierDetailList_Action);
			startActivity(intent);
		}
	}
}
