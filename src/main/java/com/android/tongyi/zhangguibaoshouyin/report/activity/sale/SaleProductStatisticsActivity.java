/*
 * Shows one product's sales summary: a header, figures passed in as intent extras, a line chart
 * fetched from the report service, and a button that opens the per-bill detail list. initData
 * fixes the order: title, click listener, header, form figures, chart request, then the first-run
 * guide. The chart reply arrives in handle, which builds a SaleLineChart and adds it to the chart
 * container, or shows the server message in a dialog on failure. onClick passes the same filter
 * extras on to the detail list, so both screens query the same range, product, store and account
 * set.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.sale;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.android.tongyi.zhangguibaoshouyin.report.business.ReportBusiness;
import com.android.tongyi.zhangguibaoshouyin.report.views.SaleLineChart;
import com.obbedor.app.core.activity.BaseActivity;
import com.obbedor.app.core.bean.BusinessData;
import com.obbedor.app.core.bean.UserLoginInfo;
import com.obbedor.app.core.common.APPConstants;
import com.obbedor.app.core.common.AndroidUtil;
import com.obbedor.app.core.common.AsyncImageLoader;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.MessageType;
import com.obbedor.app.core.common.StringUtil;
import com.obbedor.app.core.common.WiseActions;
import com.obbedor.app.core.views.FormEditText;
import com.obbedor.app.core.views.NewWizard3Dialog;
import com.obbedor.app.core.views.TitleBarView;

import org.json.JSONException;
import org.json.JSONObject;

public class SaleProductStatisticsActivity extends BaseActivity implements
		View.OnClickListener, AsyncImageLoader.ImageCallback {
	/**
	 * Prefix of the preference key for the first-run guide; showIndex appends the app version name
	 * and prepends suffix, so each new version shows the guide again.
	 */
	public static String PARAM_IS_FIRST_TO_MAIN = "IS_FIRST_TO_MAIN_SPSA";
	/**
	 * Kept as a field so the listeners created in showIndex can dismiss it.
	 */
	private NewWizard3Dialog newWizard3Dialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sale_product_statistics);
		initData();
	}

	private void initData() {
		((TitleBarView) findViewById(R.id.titleBar)).setTitle("商品销售统计");
		findViewById(R.id.sale_running).setOnClickListener(this);
		setProductInfo();
		setFormData();
		queryChartDate();
		showIndex();
	}
	
	private void setProductInfo(){
		String productName = BusiUtil.getValueFromIntent(getIntent(),"ProductName");
		String barcode = BusiUtil.getValueFromIntent(getIntent(),"Barcode");
		String duration = BusiUtil.getValueFromIntent(getIntent(),"Duration");
		String productImg = BusiUtil.getValueFromIntent(getIntent(),"ProductImg");
		
		TextView productNameView = (TextView)findViewById(R.id.product_name);
		ImageView product_image = (ImageView) findViewById(R.id.product_image);
		TextView barcodeView = (TextView)findViewById(R.id.barcode);
		TextView durationView = (TextView)findViewById(R.id.duration);
		
		productNameView.setText(productName);
		barcodeView.setText(barcode);
		durationView.setText(duration);
		
		Drawable photoDrawable = null;
		AsyncImageLoader asyncImageLoader = new AsyncImageLoader(this);
		if (StringUtil.isStringNotEmpty(productImg)) {
			photoDrawable = asyncImageLoader.loadDrawable(product_image, productImg, this, false);
		}
		if (photoDrawable != null) {
			product_image.setImageDrawable(photoDrawable);
		}
		
		String contactName = BusiUtil.getValueFromIntent(getIntent(), "ContactName");
		TextView contact_name = (TextView) findViewById(R.id.contact_name);
		if(UserLoginInfo.getInstances().isOpenManyStores() && UserLoginInfo.getInstances().getIsSysBranch())
		{	findViewById(R.id.contact_name_ll).setVisibility(View.VISIBLE);
			contact_name.setText(contactName);
		}else
			findViewById(R.id.contact_name_ll).setVisibility(View.GONE);
	}

	private void setFormData() {
		
		// All figures come precomputed in the intent; this screen requests only the chart data.
		String SaleCount = BusiUtil.getValueFromIntent(getIntent(),"SaleCount");
		String SaleAmt = BusiUtil.getValueFromIntent(getIntent(),"SaleAmt");
		String SaleAverageAmt = BusiUtil.getValueFromIntent(getIntent(),"SaleAverage");
		String SaleProfit = BusiUtil.getValueFromIntent(getIntent(),"SaleProfit");
		String SaleProfitRate = BusiUtil.getValueFromIntent(getIntent(),"SaleProfitRate");
		
		String ReturnCount = BusiUtil.getValueFromIntent(getIntent(),"ReturnCount");
		String ReturnAmt = BusiUtil.getValueFromIntent(getIntent(),"ReturnAmt");
		
		String unitName = BusiUtil.getValueFromIntent(getIntent(),"UnitName");
		
		FormEditText sale_count = (FormEditText)findViewById(R.id.sale_count);
		FormEditText sale_amt = (FormEditText)findViewById(R.id.sale_amt);
		FormEditText sale_average_amt = (FormEditText)findViewById(R.id.sale_average_amt);		
		FormEditText return_count = (FormEditText)findViewById(R.id.return_count);
		FormEditText sale_profit = (FormEditText)findViewById(R.id.sale_profit);
		FormEditText sale_profit_rate = (FormEditText)findViewById(R.id.sale_profit_rate);
		FormEditText return_amt = (FormEditText)findViewById(R.id.return_amt);
		
		// The unit name is appended directly, so a count of "12" with unit "box" reads "12box".
		sale_count.setText(SaleCount + unitName);
		sale_amt.setText(SaleAmt);
		sale_average_amt.setText(SaleAverageAmt);
		
		// Profit and profit rate are shown only with the Perm_CBPrice permission; without it the
		// rate reads "-" and the profit field shows its no-permission text.
		if(BusiUtil.getBasePerm(BusiUtil.Perm_CBPrice))
		{
			sale_profit.setText(SaleProfit);
			// The rate is formatted by doubleStrToStr, with "0" as the replaceNullStr fallback,
			// and then gets "%" appended.
			sale_profit_rate.setText(StringUtil.replaceNullStr(StringUtil.doubleStrToStr(SaleProfitRate),"0") + "%");
		}else
		{
			sale_profit_rate.setText("-");
			sale_profit.setNoPermText();
		}
		// A missing return count shows as "0" plus the unit, unlike the sale count.
		return_count.setText(StringUtil.replaceNullStr(ReturnCount,"0") + unitName);
		return_amt.setText(ReturnAmt);
	}

	/**
	 * Uses the same filters as the detail list but without paging or a search key; the result
	 * comes back through handle.
	 */
	private void queryChartDate() {
		String StartDate = BusiUtil.getValueFromIntent(getIntent(),"StartDate");
		String EndDate = BusiUtil.getValueFromIntent(getIntent(),"EndDate");
		String IsAll = BusiUtil.getValueFromIntent(getIntent(),"IsAll");
		String ProductId = BusiUtil.getValueFromIntent(getIntent(),"ProductId");
		String Barcode = BusiUtil.getValueFromIntent(getIntent(),"Barcode");
		String ContactId = BusiUtil.getValueFromIntent(getIntent(),"ContactId");
		String SOBId = BusiUtil.getValueFromIntent(getIntent(),"SOBId");
		
		ReportBusiness business = new ReportBusiness(this);
		try {
			business.queryProductSaleChartReport(Barcode,ProductId,StartDate,
					EndDate,IsAll,ContactId,SOBId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void handle(Object data, MessageType messageType) {
		try {
			if (data instanceof BusinessData) {
				BusinessData businessData = (BusinessData) data;
				if (businessData.getData().getBoolean(BusinessData.RP_IsSuccess)) {
					if ("ACT_ProductSaleChartReport".equals(businessData
							.getActionName())) {

						JSONObject resultData = businessData.getData()
								.getJSONObject(BusinessData.PARAM_DATA);

						// A new chart is built from the whole data object on each successful
						// reply.
						SaleLineChart saleLineChart = new SaleLineChart(this);
						saleLineChart.initLineChart(resultData);
						LinearLayout chartView = (LinearLayout) findViewById(R.id.chart_view);
						// addView appends, so every successful chart reply adds another chart
						// below any earlier one.
						chartView.addView(saleLineChart);

					}
				} else {
					// Failure replies, for any action, show the server message as a dialog.
					sendMessageToActivity(businessData.getData().getString(
							BusinessData.RP_Message), MessageType.SHOW_DIALOG);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The base handler runs for every message after local handling, including after a caught
		// JSONException.
		super.handle(data, messageType);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.sale_running) {
			// 销售流水
			Intent intent = new Intent();

			String StartDate = BusiUtil.getValueFromIntent(getIntent(),
					"StartDate");
			String EndDate = BusiUtil
					.getValueFromIntent(getIntent(), "EndDate");
			String ProductId = BusiUtil.getValueFromIntent(getIntent(),
					"ProductId");
			String ProductName = BusiUtil.getValueFromIntent(getIntent(),
					"ProductName");
			String Barcode = BusiUtil.getValueFromIntent(getIntent(),
					"Barcode");
			
			String UnitName = BusiUtil.getValueFromIntent(getIntent(),
					"UnitName");
			String ProductImg = BusiUtil.getValueFromIntent(getIntent(),
					"ProductImg");
			String ContactId = BusiUtil.getValueFromIntent(getIntent(),
					"ContactId");
			
			String SOBId = BusiUtil.getValueFromIntent(getIntent(),
					"SOBId");
			String IsAll = BusiUtil.getValueFromIntent(getIntent(),
					"IsAll");
			TextView durationView = (TextView) findViewById(R.id.duration);
			String contactName = BusiUtil.getValueFromIntent(getIntent(), "ContactName");
			intent.putExtra("ContactName", contactName);
			intent.putExtra("ProductName", ProductName);
			intent.putExtra("Barcode", Barcode);
			// Duration is taken from the header text, which setProductInfo filled from the same
			// extra.
			intent.putExtra("Duration", durationView.getText().toString());

			intent.putExtra("ProductId", ProductId);
			intent.putExtra("StartDate", StartDate);
			intent.putExtra("EndDate", EndDate);
			intent.putExtra("UnitName", UnitName);
			intent.putExtra("ProductImg", ProductImg);
			intent.putExtra("IsAll", IsAll);
			intent.putExtra("ContactId", ContactId);
			intent.putExtra("SOBId", SOBId);
			// No search key is passed, so the detail list always opens unfiltered on its first
			// page.
			intent.setAction(WiseActions.SaleProductDetailList_Action);

			startActivity(intent);
		}
	}

	@Override
	public void imageLoaded(ImageView imageView, Drawable imageDrawable,
			String imageUrl) {
		if (imageDrawable != null) {
			imageView.setImageDrawable(imageDrawable);
		} else
			imageView.setImageResource(R.drawable.no_photo);

	}
	private void showIndex(){
		// The shown-flag lives in the app's private shared preferences under
		// APPConstants.SharedPreferences_URL.
		SharedPreferences settings = getSharedPreferences(APPConstants.SharedPreferences_URL, MODE_PRIVATE);
		String param = PARAM_IS_FIRST_TO_MAIN + AndroidUtil.getAppVersionName(this);
		boolean isShowed = settings.getBoolean(suffix+param, false);
		if(!isShowed){
			// The flag is written before the dialog is shown, so the guide appears at most once
			// per key even if it is never dismissed.
			settings.edit().putBoolean(suffix+param, true).commit();
			
			newWizard3Dialog = NewWizard3Dialog.createDialog(this, 0, 20);
			Button complete_btn = (Button) newWizard3Dialog.findViewById(R.id.complete_btn);
			complete_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					newWizard3Dialog.dismiss();
				}
			});
			
			//图片缩放
			ImageView newwizardzoom = (ImageView) newWizard3Dialog.findViewById(R.id.newwizardzoom);
			// Tapping the zoom image closes the guide just as the complete button does.
			newwizardzoom.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//新手向导小窗口关闭
					newWizard3Dialog.dismiss();
				}
			});
			newWizard3Dialog.show();
		}
	}
}
