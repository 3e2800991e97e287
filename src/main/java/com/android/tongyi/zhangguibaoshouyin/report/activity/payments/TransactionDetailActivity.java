/*
 * Shows one receivable or payable bill and its item list. initData reads the business type and
 * bill id, then asks ReportBusiness for the bill detail; the reply is expected in handle, which
 * passes a successful ACT_queryBillDetail result to setFormData to fill the header fields. Items
 * are added in pages of Page_Size each time load_more is tapped. A copy of the block title is
 * pinned at the top of the scroll area as a panel window once scrolling passes the real title.
 * That copy is added on scroll and removed on scroll-back, back press, the title-bar back button
 * and onPause, and is re-added in onRestart.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.payments;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.R;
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
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易明细
 */
public class TransactionDetailActivity extends BaseActivity implements CustomScrollView.OnScrollListener {
    ReportBusiness business = null;

    /**
     * Views inflated for the item rows, in the order they were added to listView.
     */
    List<View> merchandiseViewList = null;

    /**
     * Item rows read by setProductListView, one map per item, keyed by lower-case field names such
     * as productname and salecount.
     */
    public List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
    /**
     * Return-bill rows read by setProductReturnListView, keyed by returnno, returndate and
     * returnid.
     */
    public List<Map<String, Object>> returnListData = new ArrayList<Map<String, Object>>();

    /**
     * Bill id sent with the detail query; it stays "" when the intent has no BusiId extra.
     */
    String saleId = "";

    private CustomScrollView customScrollView; //可滚动View
    private LinearLayout blockTitleLayout; //待悬停布局
    private WindowManager mWindowManager;
    /**
     * Position and size of the in-layout title, measured in onWindowFocusChanged; they are 0 until
     * the window first gains focus.
     */
    private int blockTitleLayoutTop; //待悬停布局顶部位置
    private int blockTitleLayoutHeight; //悬停布局Height
    private int customScrollViewTop; //可滚动View顶部高度
    private int screenWidth;  //屏幕宽度
    /**
     * Set by onPause when it removes a showing pinned title, so onRestart knows to show it again.
     */
    private boolean isShowingBlock = false; //Suspend Window是否正在显示

    /**
     * Static, so the pinned view and its layout params are shared by every instance of this
     * activity; a non-null suspendView means the view is currently added to the window manager.
     */
    private static View suspendView = null; // 悬停View
    private static WindowManager.LayoutParams suspendLayoutParams; //悬停LayoutParams参数

    String clientName = "";
    String saleNo = "";
    public final static int Page_Size = 15; //默认每页数
    /**
     * Recomputed on each page load; true when listData has items past the page just shown.
     */
    public boolean hasNext = false; //是否还有下一页
    LinearLayout listView = null;

    /**
     * Number of pages already shown; 0 means none, so the first load covers indexes 0 to Page_Size
     * - 1.
     */
    int curPageIndex = 0; //当前页数
    /**
     * "8" selects the member receivable titles and "9" the supplier payable titles; any other
     * value keeps the layout's default text.
     */
    private String busitype = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.transaction_detail);
        this.initData();
    }

    private void initData() {
        if(getIntent() != null){
            Bundle bundle = getIntent().getExtras();
            // Takes the business type from the extras; if there is no intent, busitype stays ""
            // and neither title branch below applies.
            busitype = bundle.getString("BusinessType");
        }
        listView = (LinearLayout)findViewById(R.id.listView);
        merchandiseViewList = new ArrayList<View>();
        // Clears the rows and wires load_more so that each tap appends the next page of listData.
        listView.removeAllViews();
        findViewById(R.id.load_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setProductListView();
            }
        });
        TitleBarView titleBar = (TitleBarView) findViewById(R.id.titleBar);
        business = new ReportBusiness(this);
        if (getIntent().hasExtra("BusiId")) {
            saleId = getIntent().getStringExtra("BusiId");
        }
        try {
            // Starts the detail query; the header is filled only later, when handle receives the
            // reply.
            business.queryBillDetaiData(busitype,saleId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        customScrollView = (CustomScrollView) findViewById(R.id.scrollView);
        customScrollView.setOnScrollListener(this);
        blockTitleLayout = (LinearLayout) findViewById(R.id.product_block_title);
        TextView block_title = (TextView)blockTitleLayout.findViewById(R.id.block_title);
        // Both the page title and the in-layout block title depend on the business type;
        // showSuspend applies the same rule to the pinned copy.
        if(busitype.equals("8")){
            titleBar.setTitle("会员应收款明细");
            block_title.setText("收款单");
        }else if(busitype.equals("9")){
            titleBar.setTitle("供应商应付款明细");
            block_title.setText("付款单");
        }
        mWindowManager = (WindowManager) getSystemService(Service.WINDOW_SERVICE);
        screenWidth = AndroidUtil.getScreenWidth(this);

        titleBar.setBtnLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Removes the pinned panel before finishing so no window stays attached to this
                // activity.
                removeSuspend();
                finish();
            }
        });
    }

    @Override
    public void handle(Object data, MessageType messageType) {
        try {
            if (data instanceof BusinessData) {
                BusinessData businessData = (BusinessData) data;
                // On failure the server message is shown in a dialog and no field is changed; on
                // success only the ACT_queryBillDetail action updates the form.
                if (businessData.getData().getBoolean(BusinessData.RP_IsSuccess)) {
                    if ("ACT_queryBillDetail".equals(businessData.getActionName()))
                        this.setFormData(businessData);
                } else {
                    sendMessageToActivity(businessData.getData().getString(BusinessData.RP_Message), MessageType.SHOW_DIALOG);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even when parsing above threw, so the base class always sees each message.
        super.handle(data, messageType);
    }

    /**
     * 设置表单数据
     *
     * @param businessData
     * @throws JSONException
     */
    public void setFormData(BusinessData businessData) throws JSONException {
        // Reads every field as a string from the PARAM_DATA object; these strings feed the setText
        // calls below.
        JSONObject saleDetail = businessData.getData().getJSONObject(BusinessData.PARAM_DATA);

        String AccountName = BusiUtil.getValue(saleDetail, "AccountName");//账户
        String BusiuserName = BusiUtil.getValue(saleDetail, "BusiuserName");//经手人
        String CreateUsername = BusiUtil.getValue(saleDetail, "CreateUsername");//操作人
        String ClientCode = BusiUtil.getValue(saleDetail, "ClientCode");//会员编码
        String ClientName = BusiUtil.getValue(saleDetail, "ClientName");//会员名称
        String Payment = BusiUtil.getValue(saleDetail, "Payment");//支付金额
        String BusinessCode = BusiUtil.getValue(saleDetail, "BusinessCode");//单据编号
        String BusinessDate = BusiUtil.getValue(saleDetail, "BusinessDate");//单据日期

        String FavAmt = BusiUtil.getValue(saleDetail, "FavAmt");//优惠金额
        String SupplierName = BusiUtil.getValue(saleDetail, "SupplierName");//供应商姓名
        String DetailRemark = BusiUtil.getValue(saleDetail, "DetailRemark");//备注


        FormEditText busiNo = (FormEditText) findViewById(R.id.busi_no);//单据编号
        FormEditText busiDate = (FormEditText) findViewById(R.id.busi_date);//交易时间
        FormEditText vipNo = (FormEditText) findViewById(R.id.vip_no);
        FormEditText vipName = (FormEditText) findViewById(R.id.vip_name);
        FormEditText curScore = (FormEditText) findViewById(R.id.supplier_name);//供应商名称

        TextView discount = (TextView) findViewById(R.id.t_details_discount);//优惠
        TextView fareAmt = (TextView) findViewById(R.id.fareceAmt);//实际支付
        TextView tv_1   = (TextView) findViewById(R.id.t_details_create);//操作人
        TextView tv_2   = (TextView) findViewById(R.id.t_details_operator);//经手人
        TextView tv_desc= (TextView) findViewById(R.id.tv_desc);//备注
        Button button = (Button) findViewById(R.id.amt_type);
        TextView cashAccountAmt = (TextView) findViewById(R.id.cash_account_amt);
        busiNo.setText(BusinessCode);
        busiDate.setText(BusinessDate);
        // A non-empty ClientName shows the member block with name and code and hides the supplier
        // block; otherwise only the supplier name block is shown.
        if(StringUtil.isStringNotEmpty(ClientName)){
            findViewById(R.id.vip_info_ll).setVisibility(View.VISIBLE);
            findViewById(R.id.supplier_info).setVisibility(View.GONE);
            vipName.setText(ClientName);
            vipNo.setText(ClientCode);
        }else{
            findViewById(R.id.vip_info_ll).setVisibility(View.GONE);
            findViewById(R.id.supplier_info).setVisibility(View.VISIBLE);
            curScore.setText(SupplierName);
        }
        button.setText(AccountName);
        tv_1.setText(CreateUsername);
        tv_2.setText("经手人："+BusiuserName);
        tv_desc.setText(DetailRemark);
        // Discount and payment amounts go through the money formatter, and Payment fills both the
        // actual-paid text and the account amount.
        discount.setText(StringUtil.parseMoneyView(FavAmt));
        fareAmt.setText(StringUtil.parseMoneyView(Payment)) ;
        button.setText(AccountName);
        cashAccountAmt.setText(StringUtil.parseMoneyView(Payment));
        // For the stored-value card account the remark is replaced by a fixed offset note,
        // whatever DetailRemark held.
        if(AccountName.equals("储值卡")){
            tv_desc.setText("会员充值抵消应收欠款");
        }
    }

    private void setLoadMoreBtn(){
        if(hasNext){
            findViewById(R.id.load_more).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.load_more).setVisibility(View.GONE);
        }
    }

    private void setProductListView() {
        // Advances the page first, then derives the slice [start, end). Example with 20 items: the
        // first tap gives 0 to 15 with hasNext true; the second gives 15 to 30, end clamps to 20,
        // hasNext becomes false and load_more is hidden.
        curPageIndex = curPageIndex+1;
        int start = (curPageIndex-1)*Page_Size;
        int end = curPageIndex*Page_Size;

        int count = listData.size();
        // An exact fit (count equal to end) also clears hasNext; an empty list gives end 0 and
        // adds no rows.
        if(count <= end){
            end = count;
            hasNext = false;
        }else{
            hasNext = true;
        }
        setLoadMoreBtn();

        View view = null;
        for(int i = start; i < end; i++){
            view  = getLayoutInflater().inflate(R.layout.bill_product_list_item, null);
            merchandiseViewList.add(view);

            final Map<String, Object> map = listData.get(i);
            TextView saleName = (TextView)view.findViewById(R.id.productName);
            saleName.setText(BusiUtil.getValueFromMap(map, "productname"));

            TextView saleAmtItem = (TextView)view.findViewById(R.id.totalAmt);
            String saleAmt = StringUtil.parseMoneySplitView(BusiUtil.getValueFromMap(map, "saleamt"));
            saleAmtItem.setText(saleAmt);

            TextView salePriceItem = (TextView)view.findViewById(R.id.price);
            salePriceItem.setText(StringUtil.parseMoneySplitView(BusiUtil.getValueFromMap(map, "discountprice")));


            // Both counts are parsed to doubles so they can be compared and subtracted below.
            final double saleCount = StringUtil.strToDouble(StringUtil.getStockCount(BusiUtil.getValueFromMap(map, "salecount")));
            final double noReturnCount = StringUtil.strToDouble(StringUtil.getStockCount(BusiUtil.getValueFromMap(map, "noreturncount")));

            // A difference between sold and not-returned quantity marks the item as partly or
            // fully returned.
            if(noReturnCount != saleCount){ //部分已退货 或者全部已退货
                view.findViewById(R.id.return_icon).setVisibility(View.VISIBLE);
            }else{
                view.findViewById(R.id.return_icon).setVisibility(View.GONE);
            }
            TextView tvCount = (TextView) view.findViewById(R.id.count);
            // saleCount is a double, so the text reads for example "3.0" followed by the unit
            // name.
            tvCount.setText(saleCount + BusiUtil.getValueFromMap(map,"unitname"));

            view.findViewById(R.id.item_main).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent();
                    intent.putExtra("ProductName", BusiUtil.getValueFromMap(map, "productname"));
                    intent.putExtra("Barcode", BusiUtil.getValueFromMap(map, "barcode"));
                    intent.putExtra("ProductImg", BusiUtil.getValueFromMap(map, "productimg"));
                    intent.putExtra("SaleCount", StringUtil.getStockCount(BusiUtil.getValueFromMap(map, "salecount")));
                    intent.putExtra("SalePrice", BusiUtil.getValueFromMap(map, "saleprice"));
                    intent.putExtra("DiscountRate", BusiUtil.getValueFromMap(map, "discountrate"));
                    intent.putExtra("DiscountPrice", BusiUtil.getValueFromMap(map, "discountprice"));
                    intent.putExtra("SaleAmt", BusiUtil.getValueFromMap(map, "saleamt"));
                    intent.putExtra("SaleRemark", BusiUtil.getValueFromMap(map, "saleremark"));
                    intent.putExtra("unitname", BusiUtil.getValueFromMap(map, "unitname"));
                    // Returned quantity is sold minus not returned, e.g. 5.0 - 3.0 gives "2.0".
                    intent.putExtra("ReturnCount", saleCount - noReturnCount+"");
                    intent.setAction(WiseActions.SaleDetailProduct_Action);
                    startActivity(intent);
                }
            });
            // Rows are appended, so earlier pages stay on screen when a later page is loaded.
            listView.addView(view);
        }
    }

    /**
     * 显示退货单列表
     */
    private void setProductReturnListView() {
        LinearLayout ll_returnSale = (LinearLayout) findViewById(R.id.ll_returnSale);
        ll_returnSale.setVisibility(View.VISIBLE);
        LinearLayout returnListView = (LinearLayout) findViewById(R.id.return_listView);
        // Clears old rows first, so calling this again rebuilds the list instead of duplicating
        // it.
        returnListView.removeAllViews();
        int len = returnListData.size();
        for (int i = 0; i < len; i++) {
            View view = getLayoutInflater().inflate(R.layout.bill_return_product_list_item, null);
            final Map<String, Object> map = returnListData.get(i);
            // The first row hides its top separator line; each later row shows it.
            if(i == 0){
                view.findViewById(R.id.top_line).setVisibility(View.GONE);
            }else{
                view.findViewById(R.id.top_line).setVisibility(View.VISIBLE);
            }

            TextView returnNo = (TextView)view.findViewById(R.id.return_no);
            // Concatenating with "" turns a missing key into the text "null" instead of throwing.
            returnNo.setText(map.get("returnno")+ "");
            TextView returnData = (TextView)view.findViewById(R.id.return_date);
            returnData.setText(StringUtil.formatDateTimeStr(map.get("returndate") + ""));
            view.findViewById(R.id.item_main).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Opens the return detail screen, passing the return id as BusiId, the same
                    // extra this activity reads.
                    String returnId = map.get("returnid") + "";
                    Intent intent = new Intent();
                    intent.setAction(WiseActions.SaleReturnDetail_Action);
                    intent.putExtra("BusiId", returnId);
                    startActivity(intent);
                }
            });
            returnListView.addView(view);
        }
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    	// Measures only when focus is gained, because by then layout has run and getHeight and
    	// getTop return real values.
    	if(hasFocus){
    		blockTitleLayoutHeight = blockTitleLayout.getHeight();
    		blockTitleLayoutTop = blockTitleLayout.getTop();
    		customScrollViewTop = customScrollView.getTop();
    	}
    }
    
    private void showSuspend(){
    	// Builds the pinned view only when none is attached. The layout params are created once
    	// while the static field is null, so later instances reuse the first measured height and
    	// scroll-view top.
    	if(suspendView == null){
	    	suspendView = LayoutInflater.from(this).inflate(R.layout.bill_detail_product_block_title, null);
	    	TextView block_title = (TextView)suspendView.findViewById(R.id.block_title);
			if(busitype.equals("8")){
				block_title.setText("收款单");
			}else if(busitype.equals("9")){
				block_title.setText("付款单");
			}
	    	if(suspendLayoutParams == null){
				suspendLayoutParams = new WindowManager.LayoutParams();
				// A panel window that neither takes focus nor blocks touches outside it, sized to
				// screen width by title height and placed at the scroll view's top edge.
				suspendLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
				suspendLayoutParams.format = PixelFormat.RGBA_8888;
				suspendLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
				suspendLayoutParams.gravity = Gravity.TOP;
				suspendLayoutParams.width = screenWidth;
				suspendLayoutParams.height = blockTitleLayoutHeight;
				suspendLayoutParams.x = 0;
				suspendLayoutParams.y = customScrollViewTop;
	    	}
    	}
    	// Refreshes the token on every show; a panel window must be attached to this activity's
    	// current window token.
    	suspendLayoutParams.token = getWindow().getDecorView().getWindowToken();
    	mWindowManager.addView(suspendView, suspendLayoutParams);
    }
    
    
    private void removeSuspend(){
    	if(suspendView != null){
    		// Clearing the reference after removal is what lets onScroll and showSuspend add the
    		// view again.
    		mWindowManager.removeView(suspendView);
    		suspendView = null;
    	}
    }
    
    @Override
    public void onScroll(int scrollY) {
		// Reaching the title's top pins a copy once, guarded by the null check; scrolling back
		// above the title's top removes it.
		if(scrollY >= blockTitleLayoutTop) {
			if(suspendView == null) {
				showSuspend();
			}
		}else if(scrollY <= blockTitleLayoutTop + blockTitleLayoutHeight){
			removeSuspend();
		}
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Removes the pinned panel before the default back handling finishes the activity.
    	if(keyCode == KeyEvent.KEYCODE_BACK){ //退出时移除floatView
    		removeSuspend();
    	}
    	return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onPause() {
    	// The pinned window is removed while the activity is in the background, and the flag
    	// records that it should come back.
    	if(suspendView != null){
    		isShowingBlock = true;
    		removeSuspend();
    	}
    	super.onPause();
    }
    
    @Override
    protected void onRestart(){
    	// Restores the pinned title only if onPause removed it, clearing the flag first.
    	if(isShowingBlock){
    		isShowingBlock = false;
    		showSuspend();
    	}
    	super.onRestart();
    }
}
