/*
 * Shows one employee's sales statistics, all taken from the launching intent, and opens the
 * matching detail list. setFormData copies the intent strings into the header and form fields
 * without any server call. The profit field is filled only when the user has cost-price
 * permission. Tapping the detail entry forwards the employee, date range, store and account-set
 * extras to the detail screen, which needs them for its header and queries.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.employeesale;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.android.tongyi.zhangguibaoshouyin.report.business.ReportBusiness;
import com.obbedor.app.core.activity.BaseActivity;
import com.obbedor.app.core.bean.UserLoginInfo;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.WiseActions;
import com.obbedor.app.core.views.FormEditText;
import com.obbedor.app.core.views.TitleBarView;

/**
 * 员工销售统计
 * 
 */

public class EmployeeSaleStatisticsActivity extends BaseActivity implements View.OnClickListener {

	ReportBusiness business = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.employee_sale_statistics);
		initData();
	}

	private void initData() {

		TitleBarView titleBar = findViewById(R.id.titleBar);
		titleBar.setTitle("员工销售统计");

		business = new ReportBusiness(this);

		findViewById(R.id.employee_sale_detail).setOnClickListener(this);

		setFormData();
	}

	public void setFormData(){
		
		String employeeName = BusiUtil.getValueFromIntent(getIntent(), "EmployeeName");
		String duration = BusiUtil.getValueFromIntent(getIntent(), "Duration");
		String saleCount = BusiUtil.getValueFromIntent(getIntent(), "SaleCount");
		String saleAmt = BusiUtil.getValueFromIntent(getIntent(), "SaleAmt");
		String saleProfit = BusiUtil.getValueFromIntent(getIntent(), "SaleProfit");
		String returnAmt = BusiUtil.getValueFromIntent(getIntent(), "ReturnAmt");
		String discountAmt = BusiUtil.getValueFromIntent(getIntent(), "DiscountAmt");
		String contactName = BusiUtil.getValueFromIntent(getIntent(), "ContactName");
		
		TextView employee_name = findViewById(R.id.employee_name);
		TextView durationView = findViewById(R.id.duration);
		TextView contact_name = findViewById(R.id.contact_name);
		
		FormEditText sale_count = findViewById(R.id.sale_count);
		FormEditText sale_amt = findViewById(R.id.sale_amt);
		FormEditText sale_profit = findViewById(R.id.sale_profit);
		FormEditText return_amt = findViewById(R.id.return_amt);
		FormEditText discount_amt = findViewById(R.id.discount_amt);
		
		employee_name.setText(employeeName);
		durationView.setText(duration);
		// Same store-row rule as the detail screen: it is shown only for many open stores together
		// with the system branch.
		if(UserLoginInfo.getInstances().isOpenManyStores() && UserLoginInfo.getInstances().getIsSysBranch()){
			findViewById(R.id.contact_name_ll).setVisibility(View.VISIBLE);
			contact_name.setText(contactName);
		}else{
			findViewById(R.id.contact_name_ll).setVisibility(View.GONE);
		}
		
		sale_count.setText(saleCount);
		sale_amt.setText(saleAmt);
		// Without the Perm_CBPrice base permission, the profit field shows the no-permission text
		// instead of the intent value.
		if(BusiUtil.getBasePerm(BusiUtil.Perm_CBPrice)){
			sale_profit.setText(saleProfit);
		}else{
			sale_profit.setNoPermText();
		}
		return_amt.setText(returnAmt);
		discount_amt.setText(discountAmt);

		
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.employee_sale_detail:
			// Eight extras are forwarded. The detail screen reads UserId, StartDate, EndDate,
			// ContactId and SOBId in every page query, and EmployeeName, Duration and ContactName
			// for its header, so an extra dropped here would be missing there.
			Intent intent = new Intent();
			String employeeName = BusiUtil.getValueFromIntent(getIntent(), "EmployeeName");
			String duration = BusiUtil.getValueFromIntent(getIntent(), "Duration");
			String  userId = BusiUtil.getValueFromIntent(getIntent(), "UserId");
			String  StartDate = BusiUtil.getValueFromIntent(getIntent(), "StartDate");
			String  EndDate = BusiUtil.getValueFromIntent(getIntent(), "EndDate");
			String contactId = BusiUtil.getValueFromIntent(getIntent(), "ContactId");
			String sobId = BusiUtil.getValueFromIntent(getIntent(), "SOBId");
			String contactName = BusiUtil.getValueFromIntent(getIntent(), "ContactName");
			intent.putExtra("UserId", userId);
			intent.putExtra("EmployeeName", employeeName);
			intent.putExtra("Duration", duration);
			intent.putExtra("StartDate", StartDate);
			intent.putExtra("EndDate", EndDate);
			intent.putExtra("ContactId", contactId);
			intent.putExtra("SOBId", sobId);
			intent.putExtra("ContactName", contactName);
			intent.setAction(WiseActions.EmployeeSaleDetail_Action);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
