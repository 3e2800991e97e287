/*
 * Shows one purchase bill in detail, using the id passed in the "BusiId" extra to ask
 * ReportBusiness for the bill. A successful BusinessData reply whose action is
 * "ACT_queryBillDetail" goes to setFormData, which fills the header fields, stores the product and
 * return rows as maps and builds their views. Product rows are added fifteen at a time, and the
 * load-more button appends the next page. When scrolling passes the product title, a floating copy
 * of that title is laid over the screen through the WindowManager, using sizes measured when the
 * window gains focus. The back button, back key, onPause and onRestart remove or restore it.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.android.tongyi.zhangguibaoshouyin.report.activity.login.LoginActivity;
import com.android.tongyi.zhangguibaoshouyin.report.business.ReportBusiness;
import com.obbedor.app.core.activity.BaseActivity;
import com.obbedor.app.core.bean.BusinessData;
import com.obbedor.app.core.common.AndroidUtil;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.MessageType;
import com.obbedor.app.core.common.StringUtil;
import com.obbedor.app.core.common.WiseActions;
import com.obbedor.app.core.views.CustomScrollView;
import com.obbedor.app.core.views.FormEditText;
import com.obbedor.app.core.views.TitleBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyDetailActivity extends BaseActivity implements View.OnClickListener,CustomScrollView.OnScrollListener 
{
	/**
	 * 业务逻辑操作对象（使用业务逻辑自身的方法进行操作）
	 */
	ReportBusiness business = null;
	/**
	 * 明细行代表试图
	 */
	List<View> merchandiseViewList = null;
	/**
	 * 商品数据列表集合对象
	 */
	public List<Map<String,Object>> listData = new ArrayList<Map<String,Object>>();
	/**
	 * 退货商品数据列表集合
	 */
	public List<Map<String, Object>> returnListData = new ArrayList<Map<String, Object>>();
	
	/**
	 * 进货单据单据ID
	 */
	String buyId = ""; 
	/**
	 * 商品列表数据组件
	 */
	LinearLayout listView = null;
    /**
     * 自定义滚动组件
     */
	private CustomScrollView customScrollView;
	/** 固定不动的布局头部标题栏或者类别栏*/
	private LinearLayout blockTitleLayout;
	/** 表体布局高度*/
	private int blockTitleLayoutHeight;
	/** 表体标题距离顶端距离*/
	private int blockTitleLayoutTop;
	/** 滚动的父类组件距离顶端的距离*/
	private int customScrollViewTop;
	/** 屏幕宽度*/
	private int screenWidth;
	
	/**
	 * Static, so it is built once and then shared by every instance of this activity; its size and
	 * offset come from the measurements taken the first time it is built.
	 */
	private static WindowManager.LayoutParams suspendLayoutParams;
	private WindowManager mWindowManager;
	/**
	 * Static as well; null means no floating title is attached to the window manager, which is
	 * what onScroll, showSuspend and removeSuspend test.
	 */
	private static View suspendView = null;
	/**
	 * Set by onPause when the floating title was up, so that onRestart adds it again.
	 */
	private boolean isShowingBlock = false;
	/**
	 * supplierName and buyNo stay empty until setFormData runs, so sharing before the reply sends
	 * empty strings.
	 */
	String supplierName = "";
	String buyNo = "";
	
	/**
	 * 首次显示行数
	 */
	public static final int Page_Size = 15;
	/**
	 * True while listData holds rows past the last page shown; it drives the load-more button.
	 */
	public boolean hasNext = false;
	
	/**
	 * Number of product pages already added; setProductListView increments it before computing its
	 * range, so the first call shows page 1.
	 */
	int curPageIndex = 0;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_detail);
        
        initData();
    }
	
	private void initData() 
	{
		TitleBarView titleBar = ((TitleBarView)findViewById(R.id.titleBar));
		titleBar.setTitle("进货单详细");
		titleBar.setBtnRightFirst(R.drawable.title_share_btn,new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if(LoginActivity.is_show_account_login)
				{
					AndroidUtil.showToastMessage(BuyDetailActivity.this, "当前为演示帐号，不能分享单据", 1);
				}
				else
				{
					Intent intent = new Intent();
					intent.setAction(WiseActions.SendBill_Action);
					intent.putExtra("BusiId", buyId);
					intent.putExtra("ClientName", supplierName);
					intent.putExtra("BuyNo", buyNo);
					intent.putExtra("classType", BuyDetailActivity.class.getName());
					startActivity(intent);
				}
			}
		},"分享");
		
		listView = (LinearLayout)findViewById(R.id.listView);
		merchandiseViewList = new ArrayList<View>();
		// The list view starts empty; rows are only added by setProductListView.
		listView.removeAllViews();
		
		findViewById(R.id.load_more).setOnClickListener(this);
		
		business = new ReportBusiness(this);
		// The bill id from the calling intent; it is also passed on when sharing.
		buyId = getIntent().getStringExtra("BusiId");
		try 
		{
			// The bill is not read here; the screen is only filled when handle receives the
			// matching reply.
			business.queryBillDetaiData("3",buyId);
		} 
		catch (JSONException e) 
		{
			// A JSONException is only printed, which leaves the form unfilled.
			e.printStackTrace();
		}
		
		customScrollView = (CustomScrollView)findViewById(R.id.scrollView);
		customScrollView.setOnScrollListener(this);
		
		//固定不动的布局头部
		blockTitleLayout = (LinearLayout)findViewById(R.id.product_block_title);
		
		TextView txt_block_title = (TextView)blockTitleLayout.findViewById(R.id.block_title);
		txt_block_title.setText("进货商品");
		
		// The window manager and screen width are used only by showSuspend to place the floating
		// title.
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		screenWidth = AndroidUtil.getScreenWidth(this);
		
		titleBar.setBtnLeftOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The floating title is attached to the window manager, not to this layout, so it
				// is removed before finishing.
				removeSuspend();
				finish();
			}
		});
	}
	
	@Override
    public void handle(Object event,MessageType type) 
	{
		String actionName = "";
		try
		{
			
			if(event instanceof BusinessData)
			{
				BusinessData data = (BusinessData)event;
				
				// A false success flag shows the reply's message in a dialog instead of binding
				// data.
				boolean isSuccess = data.getData().getBoolean(BusinessData.RP_IsSuccess);
				if(isSuccess)
				{
					actionName = data.getActionName();
					
					// Only this action is bound; any other successful reply just goes on to
					// super.handle.
					if("ACT_queryBillDetail".equals(actionName))
					{
						setFormData(data);
					}
				}else
				{
					sendMessageToActivity(data.getData().getString(BusinessData.RP_Message),MessageType.SHOW_DIALOG);
				}
			}
		}catch(JSONException e)
		{
			e.printStackTrace();
		}
    	// Reached for every event, whether the reply succeeded or failed.
    	super.handle(event, type);
    }

	/**
	 * 表单绑定数据
	 * @param data
	 * @throws JSONException
	 */
	public void setFormData(BusinessData data) throws JSONException
	{
		JSONObject dataBuy =(JSONObject) data.getData().getJSONObject(BusinessData.PARAM_DATA);
		
		String  accountname  =  BusiUtil.getValue(dataBuy,"accountname");
		supplierName  =  BusiUtil.getValue(dataBuy,"suppliername"); 
		String createdate  =  BusiUtil.getValue(dataBuy,"createdate"); 
		String fareamt = BusiUtil.getValue(dataBuy, "fareceamt");
		String realpayamt = BusiUtil.getValue(dataBuy, "realpayamt");
		String productamt = BusiUtil.getValue(dataBuy, "buyamt");//商品总金额
		
		String provideDate = BusiUtil.getValue(dataBuy, "buydate");
		provideDate = StringUtil.formatDateTimeStr(provideDate);
		
		buyNo = BusiUtil.getValue(dataBuy, "buyno");
		String businame = BusiUtil.getValue(dataBuy, "busiusername");
		String buyremark = BusiUtil.getValue(dataBuy, "buyremark");
		String otherFee = BusiUtil.getValue(dataBuy, "otherfee");
		String createUserName = BusiUtil.getValue(dataBuy, "createuser");
		
		// getJSONArray throws JSONException when a key is missing or not an array; that exception
		// goes to handle and stops binding before any field is set.
		JSONArray arrays = dataBuy.getJSONArray("billdetail");
		JSONArray returnSaleList = dataBuy.getJSONArray("buyreturnlist");
		// Each detail object is copied key by key with its raw values. listData is appended to and
		// never cleared here.
		for(int i = 0 ; i < arrays.length(); i ++)
		{
			JSONObject obj =(JSONObject) arrays.getJSONObject(i);
			Map<String,Object> itemData = new HashMap<String,Object>();
			Iterator it = obj.keys();
			while(it.hasNext())
			{
				String name = (String)it.next();
				itemData.put(name, obj.get(name));
			}
			listData.add(itemData);
		}
		
		
		if(returnSaleList != null)
		{
			for(int i = 0 ; i < returnSaleList.length(); i ++)
			{
				JSONObject obj =(JSONObject) returnSaleList.getJSONObject(i);
				Map<String,Object> itemData = new HashMap<String,Object>();
				Iterator it = obj.keys();
				while(it.hasNext())
				{
					String name = (String)it.next();
					// Return-bill values are passed through objectToDoubleString, unlike detail
					// rows, which keep the raw JSON values.
					itemData.put(name, StringUtil.objectToDoubleString(obj.get(name)));
				}
				returnListData.add(itemData);
			}
		}

		FormEditText busi_no = (FormEditText)findViewById(R.id.busi_no);
		FormEditText buyDate = (FormEditText)findViewById(R.id.busi_date);
		FormEditText client = (FormEditText) findViewById(R.id.supplier);
		TextView proAmt = (TextView) findViewById(R.id.totalAmt);
		TextView otherFeeView = (TextView) findViewById(R.id.other_fee);
		TextView fareamtView = (TextView) findViewById(R.id.fareceAmt);
		FormEditText realAmtView = (FormEditText) findViewById(R.id.real_amt);
		FormEditText userView = (FormEditText) findViewById(R.id.operUser);
		FormEditText createUserNameView = (FormEditText) findViewById(R.id.createUserName);
		FormEditText createdateView = (FormEditText) findViewById(R.id.createDate);
		TextView marker = (TextView) findViewById(R.id.remark);
		TextView accountnameView = (TextView) findViewById(R.id.account_name);
		
		busi_no.setText(buyNo);
		buyDate.setText(provideDate);
		client.setText(supplierName);
		// The other fee is shown whether or not the purchase-price permission is granted.
		otherFeeView.setText(StringUtil.parseMoneyView(otherFee));
		
		// Without Perm_JHPrice, the goods total and the freight show " - " in white and the paid
		// amount shows the no-permission text.
		if(BusiUtil.getBasePerm(BusiUtil.Perm_JHPrice))
		{
			proAmt.setText(StringUtil.parseMoneyView(productamt));
			fareamtView.setText(StringUtil.parseMoneyView(fareamt));
			realAmtView.setText(realpayamt);
		}else
		{
			proAmt.setText(" - ");
			proAmt.setTextColor(getResources().getColor(R.color.white));
			
			fareamtView.setText(" - ");
			fareamtView.setTextColor(getResources().getColor(R.color.white));
			realAmtView.setNoPermText();
		}
		userView.setText(businame);
		createUserNameView.setText(createUserName);
		createdateView.setText(createdate);
		marker.setText("备注：" + StringUtil.replaceNullStr(buyremark));
		accountnameView.setText(accountname);
		
		// Adds the first page of product rows and sets the load-more button.
		setProductListView();
		
		//如果有退货单
		if(returnListData != null && returnListData.size() != 0)
		{
			setProductReturnListView();
		}
	}
	
	private void setLoadMoreBtn()
	{
		if(this.hasNext)
		{
			findViewById(R.id.load_more).setVisibility(View.VISIBLE);
		}else
		{
			findViewById(R.id.load_more).setVisibility(View.GONE);
		}
	}
	
	private void setProductListView() 
	{
		// Example with 40 rows: call 1 gives end 15 and hasNext true, so rows 0-14 are added. Call
		// 2 gives end 30, adding rows 15-29. Call 3 gives end 45, which is cut to 40, sets hasNext
		// false and adds rows 30-39. With an empty list the end becomes 0, no row is added and the
		// button hides.
		curPageIndex++;
		int curEndIndex = curPageIndex * Page_Size;
		
		int totalSize = listData.size();
		
		if(totalSize <= curEndIndex)
		{
			curEndIndex = totalSize;
			hasNext = false;
		}else
		{
			hasNext = true;
		}
		
		// The button state is set before the rows are added, based on whether rows remain after
		// this page.
		setLoadMoreBtn();
		
		for (int i = (curPageIndex - 1) * Page_Size; i < curEndIndex; i++) 
		{
			View view = getLayoutInflater().inflate(R.layout.bill_product_list_item, null);
			// Every added row view is also kept in merchandiseViewList.
			merchandiseViewList.add(view);
			final Map<String, Object> map = listData.get(i);
			
			TextView txtProductName = (TextView) view.findViewById(R.id.productName);
			txtProductName.setText(BusiUtil.getValueFromMap(map, "productname"));
			
			TextView proAmtView = (TextView) view.findViewById(R.id.totalAmt);
			String proAmt = BusiUtil.getValueFromMap(map, "buyamt");
			String proPrice = BusiUtil.getValueFromMap(map, "buyprice");
			TextView priceLabel = (TextView) view.findViewById(R.id.price);
			if(BusiUtil.getBasePerm(BusiUtil.Perm_JHPrice))
			{
				proAmtView.setText(StringUtil.parseMoneySplitView(proAmt));
				priceLabel.setText(StringUtil.parseMoneySplitView(proPrice));
			}else
			{
				priceLabel.setText(" -");
				proAmtView.setText(" -");
			}
			
			// Both counts become doubles, so the count label shows text such as "5.0" followed by
			// the unit name.
			final double buyCount = StringUtil.strToDouble(StringUtil.getStockCount(BusiUtil.getValueFromMap(map, "buycount")));
			final double noReturnCount = StringUtil.strToDouble(StringUtil.getStockCount(BusiUtil.getValueFromMap(map, "noreturncount")));
			// The return icon marks a product where some quantity was returned. Example: buycount
			// 10 and noreturncount 7 show the icon, and the detail screen receives ReturnCount
			// "3.0".
			if(noReturnCount != buyCount)
			{
				view.findViewById(R.id.return_icon).setVisibility(View.VISIBLE);
			}else
			{
				view.findViewById(R.id.return_icon).setVisibility(View.GONE);
			}
			
			TextView countLabel = (TextView) view.findViewById(R.id.count);
			
			countLabel.setText(buyCount+BusiUtil.getValueFromMap(map, "unitname"));
			
			// Each row opens the product detail with the values from its own captured map.
			view.findViewById(R.id.item_main).setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					Intent intent = new Intent();
					intent.putExtra("ProductName", BusiUtil.getValueFromMap(map, "productname"));
					intent.putExtra("Barcode", BusiUtil.getValueFromMap(map, "barcode"));
					intent.putExtra("ProductImg", BusiUtil.getValueFromMap(map, "productimg"));
					intent.putExtra("count", StringUtil.getStockCount(BusiUtil.getValueFromMap(map, "buycount")));
					intent.putExtra("price", BusiUtil.getValueFromMap(map, "buyprice"));
					intent.putExtra("amt", BusiUtil.getValueFromMap(map, "buyamt"));
					intent.putExtra("remark", BusiUtil.getValueFromMap(map, "buyremark"));
					intent.putExtra("unitname", BusiUtil.getValueFromMap(map, "unitname"));
					intent.putExtra("ReturnCount", buyCount-noReturnCount+"");
					intent.putExtra("BillType", 2);
					intent.setAction(WiseActions.BillProductDetail_Action);
					
					startActivity(intent);
				}
			});
			
			listView.addView(view);
		}
	}
	
	/**
	 * 退货商品列表展示
	 */
	private void setProductReturnListView()
	{
		LinearLayout ll_returnSale = (LinearLayout) findViewById(R.id.ll_returnSale);
		ll_returnSale.setVisibility(View.VISIBLE);
		
		LinearLayout returnListView = (LinearLayout) findViewById(R.id.return_listView);
		// Cleared first, so the return rows are built from returnListData alone.
		returnListView.removeAllViews();
		
		int len = returnListData.size();
		
		for (int i = 0; i < len; i++) 
		{
			View view = getLayoutInflater().inflate(R.layout.bill_return_product_list_item, null);
			final Map<String, Object> map = returnListData.get(i);
			
			if(i == 0) //第一行隐藏顶部分割线
			{
				view.findViewById(R.id.top_line).setVisibility(View.GONE);
			} else {
				view.findViewById(R.id.top_line).setVisibility(View.VISIBLE);
			}
			
			TextView returnNoView = (TextView) view.findViewById(R.id.return_no);
			// String.valueOf turns a missing key into the text "null" rather than failing.
			returnNoView.setText(String.valueOf(map.get("returnno")));
			
			TextView returnDateView = (TextView) view.findViewById(R.id.return_date);
			returnDateView.setText(StringUtil.formatDateTimeStr(String.valueOf(map.get("returndate"))));
			
			view.findViewById(R.id.item_main).setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// Opens the return-bill detail through its own action, passing that return
					// bill's id as "BusiId".
					String returnId = String.valueOf(map.get("returnid"));
					Intent intent = new Intent();
					intent.setAction(WiseActions.BuyReturnDetail_Action);
					intent.putExtra("BusiId", returnId);
					startActivity(intent);
				}
			});
			
			returnListView.addView(view);
		}
	}
	
	/**
	 * 配置自定义滚动View的重要参数
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{
		super.onWindowFocusChanged(hasFocus);
		// Sizes are read here because views report 0 before layout; until the window first gains
		// focus, onScroll compares against 0.
		if (hasFocus)
		{
			blockTitleLayoutHeight = blockTitleLayout.getHeight();
			blockTitleLayoutTop = blockTitleLayout.getTop();
			customScrollViewTop = customScrollView.getTop();
		}
	}
	
	@Override
	   public void onScroll(int scrollY) 
	   {
		// The title floats once scrollY reaches the block title's top. The else branch only runs
		// when scrollY is above that top, which always passes its second test, so the floating
		// copy is removed as soon as scrolling goes back above the title.
		if (scrollY >= blockTitleLayoutTop) 
		{
			// The null check keeps the same view from being added to the window manager twice.
			if (suspendView == null)
			{
				showSuspend();
			}
		} else if (scrollY <= blockTitleLayoutTop + blockTitleLayoutHeight) 
		{
			if (suspendView != null)
			{
				removeSuspend();
			}
		}
	}
	
	private void showSuspend() 
	{
		if (suspendView == null)
		{
			// A separate view is inflated because the title inside the layout scrolls away with
			// the content.
			suspendView = LayoutInflater.from(this).inflate(R.layout.bill_detail_product_block_title, null);
			TextView txt_block_title = (TextView)suspendView.findViewById(R.id.block_title);
			txt_block_title.setText("进货商品");
			
			// Built only when still null; since it is static, a later activity reuses the first
			// size and y offset.
			if (suspendLayoutParams == null)
			{
				//配置LayoutParams
				suspendLayoutParams = new WindowManager.LayoutParams();
				// 设定显示的类型 TYPE_APPLICATION_PANEL 可以响应事件
				suspendLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
				// 设定显示的方式
				suspendLayoutParams.format = PixelFormat.RGBA_8888;
				// 设定对其方式和坐标原点
				suspendLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
				suspendLayoutParams.gravity = Gravity.TOP;
				// 宽度和高度
				suspendLayoutParams.width = screenWidth;
				// The strip is as tall as the measured title and starts at the scroll view's top,
				// so it covers the first line of scrolled content.
				suspendLayoutParams.height = blockTitleLayoutHeight;
				// 坐标
				suspendLayoutParams.x = 0;
				suspendLayoutParams.y = customScrollViewTop;
			}
		}
		// The token is renewed on every show, because the static params may have been built for
		// another window.
		suspendLayoutParams.token = getWindow().getDecorView().getWindowToken();
		// onRestart calls this without checking suspendView; if the view is still null, this
		// inflates a new one.
		mWindowManager.addView(suspendView, suspendLayoutParams);
	}
	
	private void removeSuspend() 
	{
		if (suspendView != null)
		{
			// Clearing the field lets onScroll and showSuspend add the view again later.
			mWindowManager.removeView(suspendView);
			suspendView = null;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// The back key also removes the floating view before the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			removeSuspend();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onPause() 
	{
		// The floating view is taken off while the activity is paused, and the flag records that
		// it should come back.
		if (suspendView != null) 
		{
			isShowingBlock = true;
			removeSuspend();
		}
		super.onPause();
	}
	
	@Override
	protected void onRestart() 
	{
		// The floating title is restored only if onPause removed it; the flag is cleared first.
		if (isShowingBlock)
		{
			isShowingBlock = false;
			showSuspend();
		}
		super.onRestart();
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
			case R.id.load_more:
				// Each press appends the next fifteen products.
				setProductListView();
				break;
		}
	}
}
