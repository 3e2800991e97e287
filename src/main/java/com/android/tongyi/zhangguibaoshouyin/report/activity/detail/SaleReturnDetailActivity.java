/*
 * Shows one sale return bill. On create it asks ReportBusiness for bill detail "2" with the BusiId
 * extra. A successful ACT_queryBillDetail reply in handle goes to setFormData, which fills the
 * header, visit and payment fields. It also copies every billdetail entry into listData and draws
 * the first page of rows; the load-more button appends later pages of 15. When the scroll passes
 * the "退货商品" block title, a floating copy of it is added to the window through WindowManager. It
 * is removed on back, on exit from the title bar and on pause, and shown again on restart.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.detail;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class SaleReturnDetailActivity extends  BaseActivity implements CustomScrollView.OnScrollListener{
    ReportBusiness business	= null;

    /**
     * Rows drawn per page by setProductListView; page n covers listData indexes (n-1)*15 up to but
     * not including n*15.
     */
    public final static int Page_Size = 15;
    List<View> merchandiseViewList = null;//订单明细列表

    /**
     * One map per billdetail entry, holding every key of that JSON object; setFormData fills it
     * and setProductListView reads it by index.
     */
    public List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
    /**
     * Sent as BusiId both to the detail query and to the share action; it stays empty when the
     * start intent has no BusiId extra.
     */
    String returnId = "";

    private CustomScrollView customScrollView;
    private LinearLayout blockTitleLayout;
    private int blockTitleLayoutHeight;//商品标题栏高度

    /**
     * Layout positions taken in onWindowFocusChanged; onScroll compares scrollY with them, and
     * they are 0 until the window first gains focus.
     */
    private int blockTitleLayoutTop;//记录商品标题栏的顶部距离
    private int customScrollViewTop;//记录scrollView的顶部距离
    private WindowManager mWindowManager;
    private int screenWidth;//屏幕宽度
    /**
     * Static, so the floating title and its params are shared by every instance of this activity;
     * a null view means nothing is currently added to the window.
     */
    private static View suspendView = null;
    private static WindowManager.LayoutParams suspendLayoutParams;

    /* 是否正显示上悬block */
    private boolean isShowingBlock = false;
    /**
     * Both filled by setFormData and passed to the share action, so sharing before the reply
     * arrives sends empty strings.
     */
    String clientName = "";
    String returnNo = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sale_return_detail);

        initData();
    }

    /**
     * Set by setProductListView to say whether listData still has rows past the current page; it
     * drives the load-more button.
     */
    public boolean hasNext = false;
    LinearLayout listView = null;
    /**
     * Number of pages already drawn; it starts at 0, so the first call to setProductListView draws
     * page 1.
     */
    int curPageIndex = 0;

    private void initData(){
        listView = (LinearLayout)findViewById(R.id.listView);
        merchandiseViewList = new ArrayList<View>();
        // Clears any rows in the container before pages are appended from index 0 again.
        listView.removeAllViews();

        findViewById(R.id.load_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setProductListView();
            }
        });

        TitleBarView titleBarView = (TitleBarView) findViewById(R.id.titleBar);
        titleBarView.setTitle("销售退货单详细");
        titleBarView.setBtnRightFirst(R.drawable.title_share_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the login flag for the demo account is set, sharing is blocked with a toast
                // instead of opening the send-bill screen.
                if(LoginActivity.is_show_account_login){
                    AndroidUtil.showToastMessage(SaleReturnDetailActivity.this,"当前为演示帐号，不能分享单据", Toast.LENGTH_LONG);
                } else {
                    Intent intent = new Intent();
                    intent.setAction(WiseActions.SendBill_Action);
                    intent.putExtra("BusiId", returnId);
                    intent.putExtra("ClientName", clientName);
                    intent.putExtra("ReturnNo", returnNo);
                    intent.putExtra("classType", SaleReturnDetailActivity.class.getName());
                    startActivity(intent);
                }
            }
        }, "分享");

        if (getIntent().hasExtra("BusiId")) {
            returnId = getIntent().getStringExtra("BusiId");
        }

        business = new ReportBusiness(this);
        try {
            // The reply is not read here; it comes back through handle, and a JSONException thrown
            // while building the request is only printed.
            business.queryBillDetaiData("2",returnId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        customScrollView = (CustomScrollView) findViewById(R.id.scrollView);
        customScrollView.setOnScrollListener(this);
        blockTitleLayout = (LinearLayout) findViewById(R.id.product_block_title);
        TextView block_title_tv = (TextView) blockTitleLayout.findViewById(R.id.block_title);
        block_title_tv.setText("退货商品");

        // Kept for adding and removing the floating title; screenWidth becomes its window width.
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        screenWidth = AndroidUtil.getScreenWidth(this);


        titleBarView.setBtnLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the floating title before finishing so the extra window does not outlive
                // the activity.
                removeSuspend();
                finish();
            }
        });
    }

    @Override
    public void handle(Object data, MessageType messageType) {
        try {
            if (data instanceof BusinessData){
                BusinessData busData = (BusinessData)data;
                // getBoolean throws when the success key is missing; the catch below then just
                // prints the error and super.handle still runs.
                if (busData.getData().getBoolean(BusinessData.RP_IsSuccess)){
                    //如果是获取单据明细信息
                    if ("ACT_queryBillDetail".equals(busData.getActionName())){
                        setFormData((BusinessData)data);
                    }
                }else {
                    // A failed reply of any action shows the server's message in a dialog; a
                    // successful reply of any other action is ignored here.
                    String message = busData.getData().getString(BusinessData.RP_Message);
                    sendMessageToActivity(message, MessageType.SHOW_DIALOG);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.handle(data, messageType);
    }
    /**
     * Missing keys are read through BusiUtil.getValue, but a missing data object or billdetail
     * array throws JSONException up to handle, before any field is filled.
     */
    public void setFormData(BusinessData businessData) throws JSONException{
        JSONObject data = businessData.getData();

        JSONObject saleDetail =  data.getJSONObject(BusinessData.PARAM_DATA);

        String bankamt =  BusiUtil.getValue(saleDetail, "bankamt");
        String cashamt =  BusiUtil.getValue(saleDetail, "cashamt");
        String preamt =  BusiUtil.getValue(saleDetail, "preamt");

        String clientcode =  BusiUtil.getValue(saleDetail, "clientcode");
        clientName =  BusiUtil.getValue(saleDetail, "clientname");
        String createdate =  BusiUtil.getValue(saleDetail, "createdate");
        String fareceamt =  BusiUtil.getValue(saleDetail, "fareceamt");
        String receamt =  BusiUtil.getValue(saleDetail, "receamt");
        // Only the return date is passed through formatDateTimeStr; createdate is shown as
        // received.
        String returndate = StringUtil.formatDateTimeStr(BusiUtil.getValue(saleDetail, "returndate"));
        returnNo =  BusiUtil.getValue(saleDetail, "returnno");
        String saleno =  BusiUtil.getValue(saleDetail, "saleno");
        String saleusername =  BusiUtil.getValue(saleDetail, "saleusername");
        String totalpoints =  BusiUtil.getValue(saleDetail, "totalpoints");
        String fractionamt =  BusiUtil.getValue(saleDetail, "fractionamt");

        JSONArray arrays = saleDetail.getJSONArray("billdetail");

        for(int i=0;i<arrays.length();i++){
            JSONObject tmpJS = arrays.getJSONObject(i);
            Map<String, Object> tempData = new HashMap<String, Object>();
            // Copies keys as they come, so each map mirrors its JSON row and values keep their
            // JSON types.
            Iterator<String> it = tmpJS.keys();
            String key = null;
            while(it.hasNext()){
                key = it.next();
                tempData.put(key, tmpJS.get(key));
            }
            // listData is appended to, never cleared, so a second successful reply would add its
            // rows after the first ones.
            listData.add(tempData);
        }

        FormEditText busiNoText = (FormEditText) findViewById(R.id.busi_no);
        FormEditText busiDateText = (FormEditText) findViewById(R.id.busi_date);
        FormEditText relatedNoText = (FormEditText) findViewById(R.id.related_no);
        FormEditText vipNoText = (FormEditText) findViewById(R.id.vip_no);
        FormEditText vipNameText = (FormEditText) findViewById(R.id.vip_name);
        FormEditText curScoreText = (FormEditText)this.findViewById(R.id.cur_score);
        TextView fareceAmtText = (TextView) findViewById(R.id.fareceAmt);
        FormEditText realAmtText = (FormEditText) findViewById(R.id.real_amt);
        FormEditText operateUserNameText = (FormEditText) findViewById(R.id.operUser);
        FormEditText createDateText = (FormEditText) findViewById(R.id.createDate);

        TextView cashAccountAmtText = (TextView) findViewById(R.id.cash_account_amt);
        TextView bankAccountAmtText = (TextView) findViewById(R.id.bank_account_amt);
        TextView storecardAccountAmtText = (TextView) findViewById(R.id.storecard_account_amt);

        busiNoText.setText(returnNo);
        busiDateText.setText(returndate);

        // An empty sale number means the return is not linked to a sale, shown as "未关联".
        if(StringUtil.isStringEmpty(saleno)){
            relatedNoText.setText("未关联");
        }else{
            relatedNoText.setText(saleno);
        }


        // The member block is shown only when a client name came back; code and points are filled
        // only in that case.
        if(StringUtil.isStringNotEmpty(clientName)){
            this.findViewById(R.id.vip_info_ll).setVisibility(View.VISIBLE);
            vipNameText.setText(clientName);
            vipNoText.setText(clientcode);
            curScoreText.setText(StringUtil.doubleStrToIntStr(totalpoints));
        }else{
            this.findViewById(R.id.vip_info_ll).setVisibility(View.GONE);
        }
        fareceAmtText.setText(StringUtil.parseMoneyView(fareceamt));
        realAmtText.setText(receamt);
        operateUserNameText.setText(saleusername);
        createDateText.setText(createdate);

        // The fraction row is shown only for a nonzero amount, e.g. fractionamt "0.00" parses to 0
        // and the row is hidden.
        if(StringUtil.strToDouble(fractionamt) != 0){
            this.findViewById(R.id.fraction_amt_ll).setVisibility(View.VISIBLE);
            TextView fractionAmt = (TextView) findViewById(R.id.fractionamt);
            fractionAmt.setText(StringUtil.parseMoneyView(fractionamt));
        }else{
            this.findViewById(R.id.fraction_amt_ll).setVisibility(View.GONE);
        }

        cashAccountAmtText.setText(StringUtil.parseMoneyView(cashamt));
        bankAccountAmtText.setText(StringUtil.parseMoneyView(bankamt));
        storecardAccountAmtText.setText(StringUtil.parseMoneyView(preamt));

        // These three payment rows are only ever made visible here; nothing in this class hides
        // them when an amount is zero.
        if(StringUtil.StringToInt(cashamt) != 0){
            this.findViewById(R.id.cash_account_amtLL).setVisibility(View.VISIBLE);
        }
        if(StringUtil.StringToInt(bankamt) != 0){
            this.findViewById(R.id.bank_account_amtLL).setVisibility(View.VISIBLE);
        }
        if(StringUtil.StringToInt(preamt) != 0){
            this.findViewById(R.id.storecard_account_amtLL).setVisibility(View.VISIBLE);
        }
        // Draws the first page now that listData is filled; later pages come from the load-more
        // button.
        setProductListView();
    }

    private void setLoadMoreBtn(){
        if(hasNext){
            findViewById(R.id.load_more).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.load_more).setVisibility(View.GONE);
        }
    }

    /**
     * With 32 rows, call 1 draws indexes 0 to 14 with hasNext true, call 2 draws 15 to 29 with
     * hasNext true, and call 3 draws 30 and 31 with hasNext false. With exactly 30 rows, call 2
     * already sets hasNext false because dataSize equals endIndex. With no rows, call 1 draws
     * nothing and hides the button.
     */
    private void setProductListView(){

        // The page index goes up before the bounds are worked out, so each call draws the next
        // page.
        curPageIndex++;

        int startIndex = (curPageIndex - 1) * Page_Size;
        int endIndex = curPageIndex * Page_Size;

        int dataSize = listData.size();

        // Clamps the last page to the data size, which also stops the loop from reading past the
        // list.
        if(dataSize <= endIndex){
            endIndex = dataSize;
            hasNext = false;
        }else{
            hasNext = true;
        }

        setLoadMoreBtn();

        for(int i = startIndex;i < endIndex;i++)
        {
            LayoutInflater layoutInflater = this.getLayoutInflater();
            View view = layoutInflater.inflate(R.layout.bill_product_list_item, null);
            merchandiseViewList.add(view);
            // Final so the click listener below can read this row's map after the loop moves on.
            final Map map = listData.get(i);

            TextView productName = (TextView) view.findViewById(R.id.productName);
            productName.setText(BusiUtil.getValueFromMap(map, "productname"));

            TextView legendTV = (TextView) view.findViewById(R.id.totalAmt);

            String inAmt = BusiUtil.getValueFromMap(map, "returnamt");
            inAmt = StringUtil.parseMoneySplitView(inAmt);
            legendTV.setText(inAmt);

            TextView priceTV = (TextView) view.findViewById(R.id.price);
            String price = BusiUtil.getValueFromMap(map,"returnprice");
            priceTV.setText(StringUtil.parseMoneySplitView(price));

            String percount = BusiUtil.getValueFromMap(map,"returncount");
            // The count is shown as a double joined to the unit name, e.g. 3 with unit "瓶"
            // displays as "3.0瓶".
            double stockcount = StringUtil.strToDouble(StringUtil.getStockCount(percount));
            // The return marker is hidden on every row.
            view.findViewById(R.id.return_icon).setVisibility(View.GONE);
            TextView countTV = (TextView) view.findViewById(R.id.count);
            countTV.setText(stockcount + BusiUtil.getValueFromMap(map,"unitname"));

            view.findViewById(R.id.item_main).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("ProductName", BusiUtil.getValueFromMap(map, "productname"));
                    intent.putExtra("Barcode", BusiUtil.getValueFromMap(map, "barcode"));
                    intent.putExtra("ProductImg", BusiUtil.getValueFromMap(map, "productimg"));
                    intent.putExtra("count", BusiUtil.getValueFromMap(map, "returncount"));
                    intent.putExtra("price", BusiUtil.getValueFromMap(map, "returnprice"));
                    intent.putExtra("amt", BusiUtil.getValueFromMap(map, "returnamt"));
                    intent.putExtra("unitname", BusiUtil.getValueFromMap(map, "unitname"));
                    intent.putExtra("remark", BusiUtil.getValueFromMap(map, "returnremark"));
                    // BillType 1 is passed with the row's return fields to the product detail
                    // screen.
                    intent.putExtra("BillType", 1);

                    intent.setAction(WiseActions.BillProductDetail_Action);
                    startActivity(intent);
                }
            });
            listView.addView(view);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            blockTitleLayoutHeight = blockTitleLayout.getHeight();
            blockTitleLayoutTop = blockTitleLayout.getTop();
            customScrollViewTop = customScrollView.getTop();
        }
    }

    private void showSuspend() {
        // A new view is inflated only when none is shown. The params are built only once per
        // process, so later calls reuse the first width, height and y.
        if (suspendView == null) {
            suspendView = LayoutInflater.from(this).inflate(R.layout.bill_detail_product_block_title, null);
            TextView block_title_tv = (TextView) suspendView.findViewById(R.id.block_title);
            block_title_tv.setText("退货商品");

            if (suspendLayoutParams == null) {
                suspendLayoutParams = new WindowManager.LayoutParams();
                suspendLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
                suspendLayoutParams.format = PixelFormat.RGBA_8888;
                // Not touch-modal and not focusable, so touches outside the small panel and key
                // events still reach the activity below.
                suspendLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                suspendLayoutParams.gravity = Gravity.TOP;
                suspendLayoutParams.width = screenWidth;
                suspendLayoutParams.height = blockTitleLayoutHeight;
                suspendLayoutParams.x = 0;
                // Places the panel at the top edge of the scroll view, so it covers where the
                // title would scroll out.
                suspendLayoutParams.y = customScrollViewTop;
            }
        }

        // A panel window must be tied to the activity's window, so the token is set on every show
        // from the current decor view.
        suspendLayoutParams.token = getWindow().getDecorView().getWindowToken();
        mWindowManager.addView(suspendView, suspendLayoutParams);
    }

    private void removeSuspend() {
        if (suspendView != null) {
            // Clearing the static reference lets the next showSuspend inflate and add a fresh
            // view.
            mWindowManager.removeView(suspendView);
            suspendView = null;
        }
    }

    @Override
    public void onScroll(int scrollY) {
        // Thresholds use the title's top, e.g. with top 400: scrollY 420 adds the panel, and
        // scrollY 380 takes the else branch and removes it. The null checks keep the view from
        // being added or removed twice.
        if (scrollY >= blockTitleLayoutTop) {
            if (suspendView == null) {
                showSuspend();
            }
        } else if (scrollY <= blockTitleLayoutTop + blockTitleLayoutHeight) {
            if (suspendView != null) {
                removeSuspend();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back removes the panel first; super then handles the key as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            removeSuspend();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        // Records that the panel was showing before removing it, so onRestart can bring it back.
        if (suspendView != null) {
            isShowingBlock = true;
            removeSuspend();
        }
        super.onPause();
    }

    @Override
    protected void onRestart() {
        // onRestart runs only after the activity was stopped, so a pause without a stop leaves the
        // panel removed until the next scroll past the title.
        if (isShowingBlock) {
            isShowingBlock = false;
            showSuspend();
        }
        super.onRestart();
    }

}
