/*
 * Shows a daily settlement report for one date. One query feeds a pie chart, and a second query
 * feeds a list of per-account amounts. The date changes through the chart's previous and next
 * arrows or through a time-select popup opened from a floating filter button. Each change updates
 * curDate and the chart's date label, then calls getOneDayReportData, whose replies are dispatched
 * by action name in handle. Branch choice goes through another activity and sets contactId, sobId
 * and isAll before a requery, while isMoveing and isHiding hide the filter button during a
 * downward scroll and bring it back when the finger lifts.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.oneday;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.android.tongyi.zhangguibaoshouyin.report.activity.common.CommonSelectActivity;
import com.android.tongyi.zhangguibaoshouyin.report.business.ReportBusiness;
import com.android.tongyi.zhangguibaoshouyin.report.views.AmtView;
import com.android.tongyi.zhangguibaoshouyin.report.views.OneDayMoneyChart;
import com.android.tongyi.zhangguibaoshouyin.report.views.ReportDateChart;
import com.obbedor.app.core.activity.BaseActivity;
import com.obbedor.app.core.bean.BusinessData;
import com.obbedor.app.core.bean.UserLoginInfo;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.MessageType;
import com.obbedor.app.core.common.StringUtil;
import com.obbedor.app.core.common.WiseActions;
import com.obbedor.app.core.views.DropDownView;
import com.obbedor.app.core.views.FilterPopupWindow;
import com.obbedor.app.core.views.ObservableScrollView;
import com.obbedor.app.core.views.ProfitItem;
import com.obbedor.app.core.views.TimeSelectPopupWindow;
import com.obbedor.app.core.views.TitleBarView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日结报表
 */
public class OneDayReportActivity extends BaseActivity  implements
		ObservableScrollView.ScrollViewListener,View.OnClickListener{

	OneDayMoneyChart oneDayMoneyChart = null;
	/**
	 * Replaced in initData by the Calendar returned from reportDateChart.getCurDate(). The date
	 * arrows then add to it in place, while the time-select buttons assign a new Calendar and push
	 * it with setCurDate.
	 */
	private Calendar curDate = Calendar.getInstance();
	private ReportDateChart reportDateChart = null;
	private ReportBusiness reportBusiness = null;
	private FilterPopupWindow filterPopupWindow = null;
	private ObservableScrollView scrollView = null;
	/**
	 * Set on ACTION_MOVE and cleared on ACTION_UP, so a downward scroll only hides the filter
	 * button while a finger is dragging.
	 */
	boolean isMoveing = false;
	/**
	 * Becomes true once a downward scroll dismisses the filter popup, which keeps onScrollChanged
	 * from dismissing it again. ACTION_UP then shows a new popup and clears the flag.
	 */
	boolean isHiding = false;
	private TimeSelectPopupWindow timeSelectPopupWindow = null;
	ImageView grayBg = null;
	
	private DropDownView branchDropDownView = null;
	private String contactId = "";
	private String sobId = "";
	private String branchName = "全部门店";
	
	/**
	 * Sent to both queries. getOneDayReportData forces "1" whenever contactId is empty, and
	 * choosing a branch resets it to "0".
	 */
	private String isAll = "0";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.one_day_report);
		initData();
	}

	private void initData() {
		((TitleBarView) findViewById(R.id.titleBar)).setTitle("日结报表");
		
		grayBg = (ImageView) findViewById(R.id.gray_bg);
		grayBg.setOnClickListener(this);
		
		branchDropDownView = (DropDownView) findViewById(R.id.branch);
		// The branch selector row appears only when multi-store mode is on.
		if(UserLoginInfo.getInstances().isOpenManyStores()) {
			findViewById(R.id.branch_ll).setVisibility(View.VISIBLE);
		}else {
			findViewById(R.id.branch_ll).setVisibility(View.GONE);
		}
		branchDropDownView.setLabel(branchName);
		branchDropDownView.setOnClickListener(this);
		branchDropDownView.setSelectBranchUI();
		
		oneDayMoneyChart = new OneDayMoneyChart(OneDayReportActivity.this);
		LinearLayout chartView = (LinearLayout) findViewById(R.id.chart_view);
		reportDateChart = oneDayMoneyChart.getReportDateChart();
		curDate = reportDateChart.getCurDate();
		LinearLayout previewsDateView = reportDateChart.getPreviewsDateView();
		LinearLayout nextDateView = reportDateChart.getNextDateView();

		// Steps back one day, and Calendar.add rolls month and year, so March 1 becomes the last
		// day of February.
		previewsDateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				curDate.add(Calendar.DATE, -1);
				reportDateChart.setCurDate(curDate, 0);
				getOneDayReportData();
			}
		});

		nextDateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				curDate.add(Calendar.DATE, 1);
				reportDateChart.setCurDate(curDate, 0);
				getOneDayReportData();
			}
		});

		chartView.addView(oneDayMoneyChart);

		scrollView = (ObservableScrollView) findViewById(R.id.scroll_view);
		scrollView.setScrollViewListener(this);
		// Returning false below leaves the scroll view's own touch handling intact; the listener
		// only tracks the gesture state.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					isMoveing = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {

					// 显示小弹窗
					if (isHiding) {
						// A new FilterPopupWindow is built and shown here instead of reshowing the
						// one dismissed during the scroll.
						filterPopupWindow = new FilterPopupWindow(
								OneDayReportActivity.this, filterOnClickListener);
						filterPopupWindow
								.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
						filterPopupWindow
								.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
						filterPopupWindow.showAtLocation(
								(View) findViewById(R.id.main), Gravity.BOTTOM
										| Gravity.RIGHT, -10, -10);
						filterPopupWindow.setOutsideTouchable(false);
					}

					isHiding = false;
					isMoveing = false;
				}

				return false;
			}
		});

		// 开启多门店的管理员查询全部门店
		if (UserLoginInfo.getInstances().isOpenManyStores() && UserLoginInfo.getInstances().getIsAdmin()) {
			isAll = "1";
		}
		
		getOneDayReportData();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Runs only while filterPopupWindow is still null, so the button is shown once when the
		// window first gains focus. At that point the activity window is attached for
		// showAtLocation.
		if (hasFocus && filterPopupWindow == null) {
			filterPopupWindow = new FilterPopupWindow(this, filterOnClickListener);
			filterPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			filterPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			filterPopupWindow.showAtLocation((View) findViewById(R.id.main),Gravity.BOTTOM | Gravity.RIGHT, -10, -10);
			filterPopupWindow.setOutsideTouchable(false);
		}

	}

	// 检索弹窗
	View.OnClickListener filterOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Buttons 1, 2 and 3 choose the picked date, today and yesterday. The current curDate
			// is passed in as the popup's starting value.
			timeSelectPopupWindow = new TimeSelectPopupWindow(OneDayReportActivity.this,
					setTimeSelectBtnClickLis(1),
					setTimeSelectBtnClickLis(2),
					setTimeSelectBtnClickLis(3),
					curDate);

			timeSelectPopupWindow.showAtLocation((View) findViewById(R.id.main),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, -10, -10);

			grayBg.setVisibility(View.VISIBLE);
			setGrayBgAlphaAnimation(true);
		}
	};
	
	/**
	 * Fades the gray overlay in (alpha 0 to 1) or out (1 to 0) over 200 ms. A fade-out leaves the
	 * view VISIBLE, so timeHandler hides it afterwards.
	 */
	private void setGrayBgAlphaAnimation(boolean isIn) {
		AnimationSet animationSet = new AnimationSet(true);
		AlphaAnimation alphaAnimation;
		if(isIn)
			alphaAnimation = new AlphaAnimation(0, 1);
		else
			alphaAnimation = new AlphaAnimation(1, 0);
		alphaAnimation.setDuration(200);
		animationSet.addAnimation(alphaAnimation);
		grayBg.startAnimation(animationSet);
	}
	
	/**
	 * Message 1 arrives 200 ms after the fade-out starts, which matches the animation length. It
	 * then hides the overlay and dismisses the time popup.
	 */
	Handler timeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				grayBg.setVisibility(View.GONE);
				timeSelectPopupWindow.dismiss();
			}
		}

	};
	
	/**
	 * Builds the click listener for one time-select button. Type 1 reads the popup's picked time,
	 * 2 means today and 3 means today minus one day; any other value keeps curDate but still
	 * requeries.
	 */
	private View.OnClickListener setTimeSelectBtnClickLis(final int btnType) {
		View.OnClickListener timeSelectFinish = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(btnType == 1) {
					curDate = timeSelectPopupWindow.getTime();
				} else if(btnType == 2) { // 选择今天
					curDate = Calendar.getInstance();
				} else if (btnType == 3) {
					curDate = Calendar.getInstance();
					curDate.add(Calendar.DATE, -1);
				}
				reportDateChart.setCurDate(curDate, 0);
				getOneDayReportData();
				
				setPopupDismiss();
			}
		};
		return timeSelectFinish;
	}

	// 获取日结表单信息
	private void getOneDayReportData() {
		// 格式化时间
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date(curDate.getTimeInMillis());
		String dateStr = sDateFormat.format(date);
		// A new ReportBusiness is created on every call, and its replies come back through handle,
		// where they are matched by action name.
		reportBusiness = new ReportBusiness(this);

		if(StringUtil.isStringEmpty(contactId)) {// 未选择具体门店时查询全部
			isAll = "1";
		}
		try {
			reportBusiness.queryOneDayReportData(dateStr, isAll, contactId, sobId);
			// Both queries use the same dateStr as start and end, so the account totals cover
			// exactly the chosen day.
			reportBusiness.queryBusiStateALLReportData(contactId, dateStr, dateStr, isAll, sobId, 4);// 4:查询日结报表的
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

					if ("ACT_queryOneDayReportData".equals(businessData
							.getActionName())) {
						JSONObject resultData = businessData.getData()
								.getJSONObject(BusinessData.PARAM_DATA);
						oneDayMoneyChart.initPieChart(resultData);
					} else if("ACT_queryBusiStateMoneyData".equals(businessData.getActionName())) {
						
						JSONObject resultData = businessData.getData()
								.getJSONObject(BusinessData.PARAM_DATA);
						
						setAccountAmt(resultData);
					} 
				} else {
					sendMessageToActivity(businessData.getData().getString(
							BusinessData.RP_Message), MessageType.SHOW_DIALOG);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.handle(data, messageType);
	}

	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y,
			int oldx, int oldy) {
		scrollView.scrollTo(x, y);

		// 下滑时滚动条增大，隐藏小弹窗
		if (isMoveing && oldy < y) {
			if (!isHiding) {
				isHiding = true;
				filterPopupWindow.dismiss();
			}
		}
	}

	/**
	 * Starts the overlay fade-out first and leaves the actual dismissal to timeHandler 200 ms
	 * later.
	 */
	private void setPopupDismiss() {
		setGrayBgAlphaAnimation(false);
		timeHandler.sendEmptyMessageDelayed(1, 200);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open time popup and consumes the key, since flag stays true; every other
		// case gets the default handling.
		boolean flag = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if(timeSelectPopupWindow != null && timeSelectPopupWindow.isShowing()) {
				setPopupDismiss();
			} else {
				flag = super.onKeyDown(keyCode, event);
			}
		}else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		// A tap on the branch selector opens the common selector with the current choice, using
		// request code 2. A tap on the gray overlay closes an open time popup.
		if(v.getId() == R.id.branch) {
			Intent intent = new Intent();
			intent.putExtra("SelectedId", contactId);
			intent.putExtra("Name", branchName);
			intent.putExtra("NotNeedSysBranch", true);
			intent.putExtra("ClassType", CommonSelectActivity.SELECT_BRANCH);
			intent.setAction(WiseActions.CommonSelect_Action);
			startActivityForResult(intent, 2);
			
		} else if (v.getId() == R.id.gray_bg){
			if(timeSelectPopupWindow != null && timeSelectPopupWindow.isShowing()) {
				setPopupDismiss();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(data != null) {
			// Only request 2 with result code 1 applies a selection. isAll becomes "0" so only
			// that branch is queried, unless the returned id is empty, in which case
			// getOneDayReportData sets it back to "1".
			if(requestCode == 2 && resultCode == 1) {
				contactId = BusiUtil.getValueFromIntent(data, "SelectedId");
				branchName = BusiUtil.getValueFromIntent(data, "Name");
				sobId = BusiUtil.getValueFromIntent(data, "SOBId");
				branchDropDownView.setLabel(branchName);
				isAll = "0"; 
				getOneDayReportData();
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Rebuilds the account list from scratch on every reply. Old rows are removed, the total goes
	 * to total_amt, and one ProfitItem is added per shown account.
	 */
	private void setAccountAmt(JSONObject resultData) {
		LinearLayout listView = (LinearLayout) findViewById(R.id.list_view);
		AmtView total_amt = (AmtView) findViewById(R.id.total_amt);
		total_amt.setAmtTextSize(24);
		// 初始化数据
		listView.removeAllViews();
		String AllAccountTotalAmt = StringUtil.parseMoneyEdit(BusiUtil.getValue(resultData, "AllAccountTotalAmt"));
		double AllAccountTotalAmtD = StringUtil.strToDouble(AllAccountTotalAmt);
		// Stays true when the key is absent or cannot be read as a boolean.
		boolean ShowPercent = true;
		if(resultData.has("ShowPercent")) {
			try {
				ShowPercent = resultData.getBoolean("ShowPercent"); 
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		
		// 是否需要隐藏 没钱
		if(ShowPercent) {
			// When percentages are shown and the total is zero or less, the percent image is
			// hidden. The percent row itself is shown whenever ShowPercent is true.
			if(AllAccountTotalAmtD <= 0) {
				findViewById(R.id.percent_img).setVisibility(View.GONE);
			}
			findViewById(R.id.total_amt_percent_ll).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.total_amt_percent_ll).setVisibility(View.GONE);
		}
		
		total_amt.setAmt(AllAccountTotalAmt, getResources().getColor(R.color.white));
		try {
			JSONArray AccountList = resultData.getJSONArray("AccountList");
			if(AccountList != null) {
				for(int i = 0; i < AccountList.length(); i++) {
					ProfitItem profitItem = new ProfitItem(this);
					JSONObject obj;
					try {
						obj = AccountList.getJSONObject(i);
						String name = "";
						// Rows without accountname fall back to contactname.
						if (obj.has("accountname")) {// 读账户名称
							name = BusiUtil.getValue(obj, "accountname");
						} else {
							name = BusiUtil.getValue(obj, "contactname");
						}

						// 微信账户 || 支付宝判断是否开启了微信收款（isOpenWXpay）isOpenAlipay(支付宝开通状态)
						if ("4".equals(BusiUtil.getValue(obj, "accounttype")) && UserLoginInfo.getInstances().getIsOpenWXpay() == 0
								|| "5".equals(BusiUtil.getValue(obj, "accounttype")) && UserLoginInfo.getInstances().getIsOpenAlipay() == 0) {
						} else {

							// Reached unless the row has type "4" while WeChat pay is off, or type
							// "5" while Alipay is off. Because && binds tighter than ||, each type
							// is checked against its own flag.
							String percent = BusiUtil.getValue(obj, "percent");
							String totalAmt = StringUtil.parseMoneyEdit(BusiUtil.getValue(obj, "totalAmt"));

							profitItem.setBusiStateDate(name, percent,
									totalAmt, ShowPercent);

							listView.addView(profitItem);
						}
					} catch (JSONException e) {
						// A malformed row is logged and skipped, and the remaining rows are still
						// added.
						e.printStackTrace();
					}
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
