/*
 * Shows a list of stock business types, marks the one passed in by the caller as chosen, and
 * returns the tapped type to the caller. onCreate binds the eleven option rows, then reads the
 * incoming "BusiId" extra and highlights the matching row through setBusiIdOnClick, which also
 * keeps the BusiId field in step with the highlight. A tap on any row runs that same method with
 * the row's code and then goBack, which puts BusiId into the result intent with result code 1 and
 * closes the screen. The transfer-in and transfer-out rows are hidden unless the logged-in user
 * has multiple stores open.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.obbedor.app.core.activity.BaseActivity;
import com.obbedor.app.core.bean.UserLoginInfo;
import com.obbedor.app.core.views.StockBusinessItem;
import com.obbedor.app.core.views.TitleBarView;

/**
 * 业务类型选择页面
 */
public class StockBusinessActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Option rows, one per business type plus the all row; each sends its clicks to this
	 * activity's onClick and is checked or unchecked only by setBusiIdOnClick.
	 */
	StockBusinessItem all,begin,buy,buy_return,tran_in,tran_out,sale,sale_return,check_more,check_less,points;

	/**
	 * Code of the currently chosen type, with "" meaning all; goBack hands back whatever this
	 * holds, so it must be updated before goBack runs.
	 */
	String BusiId = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.stock_business);
		// Views must be bound first, because initData calls setBusiIdOnClick, which calls
		// setChoose on every row field.
		initSBI();
		initData();
	}
	
	private void initSBI(){
		all = (StockBusinessItem)findViewById(R.id.all);
		buy = (StockBusinessItem)findViewById(R.id.buy);
		buy_return = (StockBusinessItem)findViewById(R.id.buy_return);
		sale = (StockBusinessItem)findViewById(R.id.sale);
		sale_return = (StockBusinessItem)findViewById(R.id.sale_return);
		check_more = (StockBusinessItem)findViewById(R.id.check_more);
		check_less = (StockBusinessItem)findViewById(R.id.check_less);
		tran_in = (StockBusinessItem)findViewById(R.id.tran_in);
		tran_out = (StockBusinessItem)findViewById(R.id.tran_out);
		begin = (StockBusinessItem)findViewById(R.id.begin);
		points = (StockBusinessItem)findViewById(R.id.points);

		// Without multiple stores the transfer rows are removed from the layout; their listeners
		// are still set below, but a GONE view receives no taps.
		if(!UserLoginInfo.getInstances().isOpenManyStores()){
			tran_in.setVisibility(View.GONE);
			tran_out.setVisibility(View.GONE);
		}
		
		all.setOnClickListener(this);
		buy.setOnClickListener(this);
		buy_return.setOnClickListener(this);
		sale.setOnClickListener(this);
		sale_return.setOnClickListener(this);
		check_more.setOnClickListener(this);
		check_less.setOnClickListener(this);
		tran_in.setOnClickListener(this);
		tran_out.setOnClickListener(this);
		begin.setOnClickListener(this);
		points.setOnClickListener(this);
	}
	
	private void initData() {
		TitleBarView titlebar = (TitleBarView) findViewById(R.id.titleBar);
		titlebar.setTitle("业务类型");
		
		// This is null if the caller sent no extra; a null or unknown code matches no branch in
		// setBusiIdOnClick, so no row is checked and BusiId keeps the raw extra value.
		BusiId = getIntent().getStringExtra("BusiId");
		setBusiIdOnClick(BusiId);
	}
	
	private void goBack(){
		Intent i = new Intent();
		i.putExtra("BusiId", BusiId);
		// The chosen code goes back under the same "BusiId" key it arrived with.
		this.setResult(1, i);
		this.finish();
	}
	
	@Override
	public void onClick(View v) {
		// Each row maps to a fixed code before returning, e.g. tapping buy_return sets "4" and
		// sale sets "3"; the all row sends "", so the caller gets an empty code rather than null.
		switch (v.getId()) {
				case R.id.all:
					setBusiIdOnClick("");
					goBack();
					break;
				case R.id.begin:
					setBusiIdOnClick("1");
					goBack();
					break;
				case R.id.buy:
					setBusiIdOnClick("2");
					goBack();
					break;
				case R.id.buy_return:
					setBusiIdOnClick("4");
					goBack();
					break;
				case R.id.sale:
					setBusiIdOnClick("3");
					goBack();
					break;
				case R.id.sale_return:
					setBusiIdOnClick("5");
					goBack();
					break;
				case R.id.check_more:
					setBusiIdOnClick("61");
					goBack();
					break;
				case R.id.check_less:
					setBusiIdOnClick("62");
					goBack();
					break;
				case R.id.tran_in:
					setBusiIdOnClick("7");
					goBack();
					break;
				case R.id.tran_out:
					setBusiIdOnClick("8");
					goBack();
					break;
				case R.id.points:
					setBusiIdOnClick("9");
					goBack();
					break;
				default:
					break;
		}
	}
	
	/**
	 * Checks exactly one row, unchecks the other ten, then stores the code in BusiId; e.g. "61"
	 * checks check_more only. Each branch compares with equals on a literal, so a null or unlisted
	 * argument falls through every branch and changes neither the rows nor BusiId.
	 */
	private void setBusiIdOnClick(String sourcetype){
		if("".equals(sourcetype)){//全部
			all.setChoose(true);
			buy.setChoose(false);
			buy_return.setChoose(false);
			sale.setChoose(false);
			sale_return.setChoose(false);
			check_more.setChoose(false);
			check_less.setChoose(false);
			tran_in.setChoose(false);
			tran_out.setChoose(false);
			begin.setChoose(false);
			points.setChoose(false);
			BusiId = "";
		}else if("1".equals(sourcetype)){//期初库存
			all.setChoose(false);
			buy.setChoose(false);
			buy_return.setChoose(false);
			sale.setChoose(false);
			sale_return.setChoose(false);
			check_more.setChoose(false);
			check_less.setChoose(false);
			tran_in.setChoose(false);
			tran_out.setChoose(false);
			begin.setChoose(true);
			points.setChoose(false);
			BusiId = "1";
		}else if("2".equals(sourcetype)){//进货
			all.setChoose(false);
			buy.setChoose(true);
			buy_return.setChoose(false);
			sale.setChoose(false);
			sale_return.setChoose(false);
			check_more.setChoose(false);
			check_less.setChoose(false);
			tran_in.setChoose(false);
			tran_out.setChoose(false);
			begin.setChoose(false);
			points.setChoose(false);
			BusiId = "2";
		}else if("3".equals(sourcetype)){//销售
			all.setChoose(false);
			buy.setChoose(false);
			buy_return.setChoose(false);
			sale.setChoose(true);
			sale_return.setChoose(false);
			check_more.setChoose(false);
			check_less.setChoose(false);
			tran_in.setChoose(false);
			tran_out.setChoose(false);
			begin.setChoose(false);
			points.setChoose(false);
			BusiId = "3";
		}else if("4".equals(sourcetype)){//退货
			all.setChoose(false);
			buy.setChoose(false);
			buy_return.setChoose(true);
			sale.setChoose(false);
			sale_return.setChoose(false);
			check_more.setChoose(false);
			check_less.setChoose(false);
			tran_in.setChoose(false);
			tran_out.setChoose(false);
			begin.setChoose(false);
			points.setChoose(false);
			BusiId = "4";
		}else if("5".equals(sourcetype)){//销售退货
			all.setChoose(false);
			buy.setChoose(false);
			buy_return.setChoose(false);
			sale.setChoose(false);
			sale_return.setChoose(true);
			check_more.setChoose(false);
			check_less.setChoose(false);
			tran_in.setChoose(false);
			tran_out.setChoose(false);
			begin.setChoose(false);
			points.setChoose(false);
			BusiId = "5";
		}else if("61".equals(sourcetype)){//盘盈入库
			all.setChoose(false);
			buy.setChoose(false);
			buy_return.setChoose(false);
			sale.setChoose(false);
			sale_return.setChoose(false);
			check_more.setChoose(true);
			check_less.setChoose(false);
			tran_in.setChoose(false);
			tran_out.setChoose(false);
			begin.setChoose(false);
			points.setChoose(false);
			BusiId = "61";
		}else if("62".equals(sourcetype)){//盘亏出库
			all.setChoose(false);
			buy.setChoose(false);
			buy_return.setChoose(false);
			sale.setChoose(false);
			sale_return.setChoose(false);
			check_more.setChoose(false);
			check_less.setChoose(true);
			tran_in.setChoose(false);
			tran_out.setChoose(false);
			begin.setChoose(false);
			points.setChoose(false);
			BusiId = "62";
		}else if("7".equals(sourcetype)){//调入
			all.setChoose(false);
			buy.setChoose(false);
			buy_return.setChoose(false);
			sale.setChoose(false);
			sale_return.setChoose(false);
			check_more.setChoose(false);
			check_less.setChoose(false);
			tran_in.setChoose(true);
			tran_out.setChoose(false);
			begin.setChoose(false);
			points.setChoose(false);
			BusiId = "7";
		}else if("8".equals(sourcetype)){//调出
			all.setChoose(false);
			buy.setChoose(false);
			buy_return.setChoose(false);
			sale.setChoose(false);
			sale_return.setChoose(false);
			check_more.setChoose(false);
			check_less.setChoose(false);
			tran_in.setChoose(false);
			tran_out.setChoose(true);
			begin.setChoose(false);
			points.setChoose(false);
			BusiId = "8";
		}else if("9".equals(sourcetype)){//积分
			all.setChoose(false);
			buy.setChoose(false);
			buy_return.setChoose(false);
			sale.setChoose(false);
			sale_return.setChoose(false);
			check_more.setChoose(false);
			check_less.setChoose(false);
			tran_in.setChoose(false);
			tran_out.setChoose(false);
			begin.setChoose(false);
			points.setChoose(true);
			BusiId = "9";
		}
	}
}
