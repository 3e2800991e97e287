/*
 * Shows a warning summary with three counters and sends taps on three rows to other screens.
 * onCreate inflates the layout. initView wires the views and reads two permission flags from the
 * launching intent. onCreate then asks SettingBusiness for the warning data. The reply arrives
 * later in handle, which fills the counters, and the flags read earlier decide in onClick whether
 * a row opens its screen or shows a no-permission dialog.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.earlywarning;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.android.tongyi.zhangguibaoshouyin.report.business.SettingBusiness;
import com.obbedor.app.core.activity.BaseActivity;
import com.obbedor.app.core.bean.BusinessData;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.MessageType;
import com.obbedor.app.core.common.WiseActions;
import com.obbedor.app.core.views.TitleBarView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预警信息
 *
 */
public class EarlyWarningActivity extends BaseActivity implements View.OnClickListener{

	private TextView tv_1;
	private TextView tv_2;
	private TextView tv_3;
	private RelativeLayout rela_1;
	private RelativeLayout rela_2;
	private RelativeLayout rela_3;
	/**
	 * Set from the intent extra "payment" in initView; it gates both the second and third rows in
	 * onClick.
	 */
	boolean payment = false;
	/**
	 * Set from the intent extra "sto" in initView; it gates only the first row.
	 */
	boolean sto = false;
	

	
	TitleBarView titleBar = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.early_waring);
		initView();
		SettingBusiness settingBusiness = new SettingBusiness(this);
		try {
			settingBusiness.QueryWarning();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void initView(){
		titleBar = (TitleBarView) findViewById(R.id.titleBar);
		titleBar.setTitle("预警信息");
		tv_1 = (TextView) findViewById(R.id.item_tv_1_num);
		tv_2 = (TextView) findViewById(R.id.item_tv_2_num);
		tv_3 = (TextView) findViewById(R.id.item_tv_3_num);
		rela_1 = (RelativeLayout) findViewById(R.id.item_rela_1);
		rela_2 = (RelativeLayout) findViewById(R.id.item_rela_2);
		rela_3 = (RelativeLayout) findViewById(R.id.item_rela_3);
		rela_1.setOnClickListener(this);
		rela_2.setOnClickListener(this);
		rela_3.setOnClickListener(this);
		// Bundle.getBoolean returns false for an absent key, so a flag whose extra is missing
		// stays false and its rows show the no-permission dialog.
		if(getIntent()!=null){
			 payment = getIntent().getExtras().getBoolean("payment");
			 sto = getIntent().getExtras().getBoolean("sto");
		}
	}
	
	@Override
	public void handle(Object data, MessageType messageType) {
		try {
			if(data instanceof BusinessData){
				BusinessData businessData = (BusinessData)data;
				if(businessData.getData().getBoolean(BusinessData.RP_IsSuccess)){
					if("ACT_queryWarning".equals(businessData.getActionName())){
						JSONObject detailrpData = businessData.getData().getJSONObject(BusinessData.PARAM_DATA);
						String num1 = BusiUtil.getValue(detailrpData, "HighInventoryNumber");
						String num2 = BusiUtil.getValue(detailrpData, "ClienTreceiveNumber");
						String num3 = BusiUtil.getValue(detailrpData, "SupplierPayNumber");
						String num4 = BusiUtil.getValue(detailrpData, "LowerInventoryNumber");
						// The first counter adds the high and low inventory counts; for example
						// "3" and "5" display as 8. The other two counters show the server strings
						// as received.
						int sum = Integer.parseInt(num1)+Integer.parseInt(num4);
						tv_1.setText(""+sum);
						tv_2.setText(num2);
						tv_3.setText(num3);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The base handler runs after the local handling for every message, whatever its action or
		// success flag.
		super.handle(data, messageType);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.item_rela_1:	
		{
			// Each row shares one Intent built above, and only the branch that is taken sets its
			// action.
			if(sto){
				intent.setAction(WiseActions.StockWaring_Action);
				startActivity(intent);
			}else {
				baseAct.sendMessageToActivity("您没有查看此功能的权限",MessageType.SHOW_DIALOG);
			}
		}	
			break;
		case R.id.item_rela_2:
		{
			if(payment){
				intent.setAction(WiseActions.CollectionAndPay_Action);
				startActivity(intent);
			}else {
				baseAct.sendMessageToActivity("您没有查看此功能的权限",MessageType.SHOW_DIALOG);
			}
		}
			break;
		case R.id.item_rela_3:
		{
			if(payment){
				intent.setAction(WiseActions.CollectionAndPay_Action);
				// This extra is the only difference from the second row; both rows open the same
				// action under the same payment flag.
				intent.putExtra("Select", "2");
				startActivity(intent);
			}else {
				baseAct.sendMessageToActivity("您没有查看此功能的权限",MessageType.SHOW_DIALOG);
			}
		}
			break;
		default:
			break;
		}		
	}

}
