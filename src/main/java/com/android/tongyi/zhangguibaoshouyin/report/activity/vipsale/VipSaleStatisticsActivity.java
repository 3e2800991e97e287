/*
 * Displays a member's sales summary for a period, using figures passed in the launching intent
 * rather than fetched here. setFormData copies each figure into its field. Profit values are shown
 * only to users holding the cost-price permission, and the contact row only for multi-store users
 * at the system branch. The sale-detail button forwards the member and query extras so the detail
 * list can load the matching bills.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.vipsale;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.android.tongyi.zhangguibaoshouyin.report.business.ReportBusiness;
import com.obbedor.app.core.activity.BaseActivity;
import com.obbedor.app.core.bean.UserLoginInfo;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.StringUtil;
import com.obbedor.app.core.common.WiseActions;
import com.obbedor.app.core.views.FormEditText;
import com.obbedor.app.core.views.TitleBarView;

public class VipSaleStatisticsActivity extends BaseActivity implements View.OnClickListener{
	ReportBusiness business = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_sale_statistics);
		initData();
	}
	
	private void initData(){
		TitleBarView titleBar = (TitleBarView)this.findViewById(R.id.titleBar);
		titleBar.setTitle("会员销售统计");
		business = new ReportBusiness(this);
		findViewById(R.id.sale_detail).setOnClickListener(this);
		setFormData();
	}
	
	/**
	 * Every value is shown exactly as passed in the intent, except the profit rate, which is
	 * formatted and given a percent sign.
	 */
	public void setFormData(){
		String stringClientCode = BusiUtil.getValueFromIntent(this.getIntent(), "ClientCode");
		String stringClientName = BusiUtil.getValueFromIntent(this.getIntent(), "ClientName");
		String stringDuration = BusiUtil.getValueFromIntent(this.getIntent(), "Duration");
		String stringSaleCount = BusiUtil.getValueFromIntent(this.getIntent(), "SaleCount");
		String stringSaleAmt = BusiUtil.getValueFromIntent(this.getIntent(), "SaleAmt");
		String stringSaleProfit = BusiUtil.getValueFromIntent(this.getIntent(), "SaleProfit");
		String stringSaleProfitRate = BusiUtil.getValueFromIntent(this.getIntent(), "SaleProfitRate");
		String stringReturnAmt = BusiUtil.getValueFromIntent(this.getIntent(), "ReturnAmt");
		
		TextView vip_no = (TextView)findViewById(R.id.vip_no);
		TextView vip_name = (TextView)findViewById(R.id.vip_name);
		TextView duration  =(TextView)findViewById(R.id.duration);
		FormEditText sale_count = (FormEditText)findViewById(R.id.sale_count);
		FormEditText sale_amt = (FormEditText)findViewById(R.id.sale_amt);
		FormEditText sale_profit = (FormEditText)findViewById(R.id.sale_profit);
		FormEditText sale_profit_rate = (FormEditText)findViewById(R.id.sale_profit_rate);
		FormEditText return_amt = (FormEditText)findViewById(R.id.return_amt);
		
		vip_no.setText(stringClientCode);
		vip_name.setText(stringClientName);
		duration.setText(stringDuration);
		sale_count.setText(stringSaleCount);
		sale_amt.setText(stringSaleAmt);
		
		// Without the Perm_CBPrice base permission, profit is replaced by the field's
		// no-permission text and the rate by "-". This keeps cost-derived numbers hidden even
		// though they were passed in.
		if(BusiUtil.getBasePerm(BusiUtil.Perm_CBPrice))
		{
			sale_profit.setText(stringSaleProfit);
			// The rate string is run through doubleStrToStr. replaceNullStr supplies "0.00" as the
			// fallback for its result, and "%" is appended, so a missing rate is shown as "0.00%".
			sale_profit_rate.setText(StringUtil.replaceNullStr(StringUtil.doubleStrToStr(stringSaleProfitRate),"0.00")+"%");
		}
		else 
		{
			sale_profit.setNoPermText();
			sale_profit_rate.setText("-");
		}
			
		return_amt.setText(stringReturnAmt);
		
		String stringContactName = BusiUtil.getValueFromIntent(this.getIntent(), "ContactName");
		TextView contact_name  =(TextView)findViewById(R.id.contact_name);
		// Same rule as the detail screen: the contact row appears only for multi-store users at
		// the system branch.
		if(UserLoginInfo.getInstances().isOpenManyStores() && UserLoginInfo.getInstances().getIsSysBranch()){
		    findViewById(R.id.contact_name_ll).setVisibility(View.VISIBLE);
	        contact_name.setText(stringContactName);
        }else{
	    	findViewById(R.id.contact_name_ll).setVisibility(View.GONE);
	    }
		
	}

	public void onClick(View v) {
		int viewId = v.getId();
		if(viewId == R.id.sale_detail){//销售详细
			// Copies the member, dates, contact, account set and scope extras to the new intent
			// under unchanged keys. These are the keys VipSaleDetailActivity reads in setVipInfo
			// and query. The summary figure extras are not forwarded, since the detail screen does
			// not read them.
			Intent intent = new Intent();
			String stringClientCode = BusiUtil.getValueFromIntent(this.getIntent(), "ClientCode");
			String stringClientName = BusiUtil.getValueFromIntent(this.getIntent(), "ClientName");
			String stringDuration = BusiUtil.getValueFromIntent(this.getIntent(), "Duration");
			String stringClientId = BusiUtil.getValueFromIntent(this.getIntent(),"ClientId");
	        String stringStartDate = BusiUtil.getValueFromIntent(this.getIntent(),"StartDate");
	        String stringEndDate = BusiUtil.getValueFromIntent(this.getIntent(),"EndDate");
	        String stringContactId = BusiUtil.getValueFromIntent(this.getIntent(),"ContactId");
	        String stringSOBId = BusiUtil.getValueFromIntent(this.getIntent(),"SOBId");
	        String stringIsAll = BusiUtil.getValueFromIntent(this.getIntent(),"IsAll");
	        
	        String stringContactName = BusiUtil.getValueFromIntent(this.getIntent(),"ContactName");
			intent.putExtra("ContactName", stringContactName);
			
	        intent.putExtra("IsAll", stringIsAll);
			intent.putExtra("ClientId", stringClientId);
			intent.putExtra("ClientCode", stringClientCode);
			intent.putExtra("ClientName", stringClientName);
			intent.putExtra("Duration", stringDuration);
			intent.putExtra("StartDate", stringStartDate);
			intent.putExtra("EndDate", stringEndDate);
			intent.putExtra("ContactId", stringContactId);
			intent.putExtra("SOBId", stringSOBId);
			intent.setAction(WiseActions.VipSaleDetail_Action);
			startActivity(intent);
		}
	}
}
