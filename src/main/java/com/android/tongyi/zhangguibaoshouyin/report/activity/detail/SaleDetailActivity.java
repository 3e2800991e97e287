/*
 * Shows one sale bill. initData reads the bill id from the launching intent and asks
 * ReportBusiness for its detail, and the reply comes back through handle, which passes a
 * successful ACT_queryBillDetail result to setFormData. setFormData fills the header, totals and
 * payment rows, copies the item and return arrays into listData and returnListData, then shows the
 * first page of items and, when there are returns, the return list. The load-more button appends
 * more item pages, and each item or return row opens its own detail screen. When the real item
 * block title scrolls past its top, a floating copy of it is added through WindowManager;
 * scrolling back, the back key, the title bar's left button and onPause remove it, and onRestart
 * puts it back if onPause removed it.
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

/**
 * Implements CustomScrollView.OnScrollListener so the scroll view reports its offset to onScroll,
 * which decides when the floating title is shown.
 */
public class SaleDetailActivity extends BaseActivity implements CustomScrollView.OnScrollListener {

    /**
     * Created in initData with this activity, whose handle method then receives the query reply.
     */
    ReportBusiness business = null;

    /**
     * Collects every item row view inflated by setProductListView; the shown code only adds to it.
     */
    List<View> merchandiseViewList = null;

    /**
     * One map per billdetail entry, keyed by the entry's JSON keys with the raw values;
     * setFormData appends to it and setProductListView reads it page by page.
     */
    public List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();

    /**
     * One map per salereturnlist entry, with each value passed through
     * StringUtil.objectToDoubleString before it is stored.
     */
    public List<Map<String, Object>> returnListData = new ArrayList<Map<String, Object>>();

    /**
     * Bill id from the BusiId extra; it stays empty if the extra is absent, and it is both the
     * query key and the id sent when sharing.
     */
    String saleId = "";

    private boolean isShowingBlock = false;

    /**
     * Filled by setFormData, as is saleNo; until the detail arrives, the share intent carries
     * these initial empty strings.
     */
    String clientName = "";

    String saleNo = "";

    /**
     * Number of item rows added per page.
     */
    public static final int Page_Size = 15;

    /**
     * True when listData holds more rows than the pages shown so far; setLoadMoreBtn uses it to
     * show or hide the load-more button.
     */
    public boolean hasNext = false;

    /**
     * Container for item rows; it is cleared once in initData and never in setProductListView, so
     * pages accumulate in it.
     */
    LinearLayout listView = null;

    /**
     * Number of item pages shown; setProductListView increments it before computing the row range,
     * so its first call shows page 1.
     */
    int curPageIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sale_detail);

        initData();
    }

    private void initData() {
        listView = (LinearLayout)findViewById(R.id.listView);

        merchandiseViewList = new ArrayList<View>();
        listView.removeAllViews();

        // Each tap appends the next page below the rows already shown.
        findViewById(R.id.load_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setProductListView();
            }
        });

        TitleBarView titleBarView = (TitleBarView)findViewById(R.id.titleBar);
        titleBarView.setTitle("销售单详细");

        titleBarView.setBtnRightFirst(R.drawable.title_share_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A demo login blocks sharing with a toast; otherwise the SendBill action gets the
                // bill id, client name, sale number and this class name.
                if(LoginActivity.is_show_account_login) {
                    AndroidUtil.showToastMessage(SaleDetailActivity.this, "当前为演示帐号，不能分享单据", Toast.LENGTH_LONG);
                }
                else {
                    Intent intent = new Intent();
                    intent.setAction(WiseActions.SendBill_Action);
                    intent.putExtra("BusiId", saleId);
                    intent.putExtra("ClientName",clientName);
                    intent.putExtra("SaleNo",saleNo);
                    intent.putExtra("classType", SaleDetailActivity.class.getName());
                    startActivity(intent);
                }
            }
        },"分享");

        business = new ReportBusiness(this);

        // Without the extra, saleId stays empty and the query is still sent with it.
        if(getIntent().hasExtra("BusiId")) {
            saleId = getIntent().getStringExtra("BusiId");
        }

        // Nothing is returned from this call; the reply is delivered later to handle.
        try {
            business.queryBillDetaiData("1", saleId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        customScrollView = (CustomScrollView)findViewById(R.id.scrollView);
        customScrollView.setOnScrollListener(this);

        blockTitleLayout = (LinearLayout)findViewById(R.id.product_block_title);
        ((TextView)blockTitleLayout.findViewById(R.id.block_title)).setText("销售商品");

        // Kept for showSuspend, which adds the floating view straight to the window manager at
        // full screen width.
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        screenWidth = AndroidUtil.getScreenWidth(this);

        // The floating title is a separate window view, so it is removed before the activity
        // finishes.
        titleBarView.setBtnLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeSuspend();
                finish();
            }
        });
    }

    private LinearLayout blockTitleLayout;

    /**
     * Measured in onWindowFocusChanged and zero until then; used as the floating view's height and
     * in the onScroll threshold.
     */
    private int blockTitleLayoutHeight;

    /**
     * Top of the real block title, compared with the scroll offset in onScroll.
     */
    private int blockTitleLayoutTop;

    private CustomScrollView customScrollView;

    /**
     * The scroll view's top, used as the floating view's y offset so the copy sits where the
     * scroll area begins.
     */
    private int customScrollViewTop;

    /**
     * Only a successful ACT_queryBillDetail reply fills the form, and the message of any failed
     * reply is shown as a dialog. JSON errors, including a missing success flag, are printed and
     * swallowed, and every message is then passed on to BaseActivity.handle.
     */
    @Override
    public void handle(Object obj,MessageType type) {
        try{
            if(obj instanceof BusinessData) {
                BusinessData data = (BusinessData)obj;
                boolean isSuccess = data.getData().getBoolean(BusinessData.RP_IsSuccess);
                if(isSuccess) {
                    if("ACT_queryBillDetail".equals(data.getActionName())){
                        setFormData(data);
                    }
                }
                else
                {
                    sendMessageToActivity(data.getData().getString(BusinessData.RP_Message),MessageType.SHOW_DIALOG);
                }
            }
        }
        catch(JSONException jex)
        {
            jex.printStackTrace();
        }
        super.handle(obj, type);
    }

    /**
     * Appends to listData and returnListData without clearing them. A missing billdetail or
     * salereturnlist array, or a missing discountrate when favamt is absent, throws JSONException
     * up to handle, which prints it and stops filling the form.
     */
    public void setFormData(BusinessData data) throws JSONException {
        JSONObject result = data.getData().getJSONObject(BusinessData.PARAM_DATA);

        String cashaccountid = BusiUtil.getValue(result, "cashaccountid");
        String alipayaccountid = BusiUtil.getValue(result, "alipayaccountid");
        String bankaccountid = BusiUtil.getValue(result, "bankaccountid");
        String preaccountid = BusiUtil.getValue(result, "preaccountid");
        String wechataccountid = BusiUtil.getValue(result, "wechataccountid");
        String bankamt = BusiUtil.getValue(result, "bankamt");
        String cashamt = BusiUtil.getValue(result, "cashamt");
        String preamt = BusiUtil.getValue(result, "preamt");
        String wechatamt = BusiUtil.getValue(result, "wechatamt");
        String alipayamt = BusiUtil.getValue(result, "alipayamt");

        String clientcode = BusiUtil.getValue(result, "clientcode");
        clientName = BusiUtil.getValue(result, "clientname");
        String createdate = BusiUtil.getValue(result, "createdate");
        String fareceamt = BusiUtil.getValue(result, "fareceamt");
        String fractionamt = BusiUtil.getValue(result, "fractionamt");
        String receamt = BusiUtil.getValue(result, "receamt");
        String saleamt = BusiUtil.getValue(result, "saleamt");
        String saledate = StringUtil.formatDateTimeStr(BusiUtil.getValue(result, "saledate"));
        saleNo = BusiUtil.getValue(result, "saleno");
        String saleusername = BusiUtil.getValue(result, "saleusername");
        String totalpoints = BusiUtil.getValue(result, "totalpoints");
        String fullreduamt = BusiUtil.getValue(result, "fullreduamt");

        JSONArray billWaterArray = result.getJSONArray("billdetail");

        JSONArray saleReturnArray = result.getJSONArray("salereturnlist");

        // Copies each item entry key by key so rows can later be read through
        // BusiUtil.getValueFromMap.
        for (int i = 0; i < billWaterArray.length(); i++) {
            JSONObject item = billWaterArray.getJSONObject(i);
            Map<String, Object> map = new HashMap<String, Object>();
            Iterator<String> it = item.keys();

            while (it.hasNext()) {
                String key = it.next();
                map.put(key, item.get(key));
            }

            listData.add(map);
        }

        if(null != saleReturnArray){
            for (int i = 0; i < saleReturnArray.length(); i++) {
                JSONObject item = saleReturnArray.getJSONObject(i);
                Map<String, Object> map = new HashMap<String, Object>();
                Iterator<String> it = item.keys();

                while (it.hasNext()) {
                    String key = it.next();
                    Object obj = item.get(key);
                    // Return values are normalised by objectToDoubleString before they are stored;
                    // item values are not.
                    obj = StringUtil.objectToDoubleString(obj);
                    map.put(key, obj);
                }

                returnListData.add(map);
            }
        }

        FormEditText busi_no = (FormEditText)findViewById(R.id.busi_no);
        FormEditText busi_date = (FormEditText)findViewById(R.id.busi_date);
        FormEditText vip_no = (FormEditText)findViewById(R.id.vip_no);
        FormEditText vip_name = (FormEditText)findViewById(R.id.vip_name);
        FormEditText cur_score = (FormEditText)findViewById(R.id.cur_score);
        TextView totalAmt = (TextView)findViewById(R.id.totalAmt);
        TextView discount = (TextView)findViewById(R.id.discount);
        TextView fareceAmt = (TextView)findViewById(R.id.fareceAmt);
        FormEditText real_amt = (FormEditText)findViewById(R.id.real_amt);
        FormEditText operUser = (FormEditText)findViewById(R.id.operUser);
        FormEditText createDate = (FormEditText)findViewById(R.id.createDate);
        TextView discountLabel = (TextView) findViewById(R.id.discount_label);
        TextView fullReduAmt = (TextView) findViewById(R.id.fullreduamt);

        TextView cashAccountAmt = (TextView) findViewById(R.id.cash_account_amt);
        TextView bankAccountAmt = (TextView) findViewById(R.id.bank_account_amt);
        TextView storecardAccountAmt = (TextView) findViewById(R.id.storecard_account_amt);
        TextView wechatAccountAmt = (TextView) findViewById(R.id.wechat_account_amt);
        TextView alipayAccountAmt = (TextView) findViewById(R.id.alipay_account_amt);

        busi_no.setText(saleNo);
        busi_date.setText(saledate);
        // The member block shows only when the bill has a client name, and points are shown as an
        // integer string.
        if(StringUtil.isStringNotEmpty(clientName)) {
            findViewById(R.id.vip_info_ll).setVisibility(View.VISIBLE);
            vip_name.setText(clientName);
            vip_no.setText(clientcode);
            cur_score.setText(StringUtil.doubleStrToIntStr(totalpoints));
        }
        else {
            findViewById(R.id.vip_info_ll).setVisibility(View.GONE);
        }

        totalAmt.setText(StringUtil.parseMoneyView(saleamt));

        // When favamt is present, the discount shows as a money amount; otherwise discountrate is
        // shown with a percent sign, e.g. 95 becomes 95%.
        if(result.has("favamt")){
            discountLabel.setText("整单优惠：");
            String FavAmt = result.getString("favamt");
            discount.setText(StringUtil.parseMoneyView(FavAmt));
        }else{
            discountLabel.setText("整单折扣：");
            String discountrate = result.getString("discountrate");
            discount.setText(discountrate+"%");
        }

        fareceAmt.setText(StringUtil.parseMoneyView(fareceamt));
        real_amt.setText(receamt);
        operUser.setText(saleusername);
        createDate.setText(createdate);
        // The fraction row appears only when fractionamt parses to a non-zero number: 0.5 shows
        // it, while 0 or 0.00 hides it.
        if(0 != StringUtil.strToDouble(fractionamt)) {
            findViewById(R.id.fraction_amt_ll).setVisibility(View.VISIBLE);
            TextView fraction_amt = (TextView)findViewById(R.id.fractionamt);
            fraction_amt.setText(StringUtil.parseMoneyView(fractionamt));
        }else {
            findViewById(R.id.fraction_amt_ll).setVisibility(View.GONE);
        }

        // Same rule for the full-reduction row.
        if(0 != StringUtil.strToDouble(fullreduamt)) {
            findViewById(R.id.fullreduamt_LL).setVisibility(View.VISIBLE);
            fullReduAmt.setText(StringUtil.parseMoneyView(fullreduamt));
        }else {
            findViewById(R.id.fullreduamt_LL).setVisibility(View.GONE);
        }

        // Every payment amount is filled, but a payment row is made visible below only when its
        // account id is non-empty; this code never hides these rows.
        cashAccountAmt.setText(StringUtil.parseMoneyView(cashamt));
        bankAccountAmt.setText(StringUtil.parseMoneyView(bankamt));
        storecardAccountAmt.setText(StringUtil.parseMoneyView(preamt));
        wechatAccountAmt.setText(StringUtil.parseMoneyView(wechatamt));
        alipayAccountAmt.setText(StringUtil.parseMoneyView(alipayamt));


        if(StringUtil.isStringNotEmpty(cashaccountid)) {
            findViewById(R.id.cash_account_amtLL).setVisibility(View.VISIBLE);
        }
        if(StringUtil.isStringNotEmpty(bankaccountid)) {
            findViewById(R.id.bank_account_amtLL).setVisibility(View.VISIBLE);
        }
        if(StringUtil.isStringNotEmpty(preaccountid)) {
            findViewById(R.id.storecard_account_amtLL).setVisibility(View.VISIBLE);
        }
        if(StringUtil.isStringNotEmpty(wechataccountid)) {
            findViewById(R.id.wechat_account_amtLL).setVisibility(View.VISIBLE);
        }
        if(StringUtil.isStringNotEmpty(alipayaccountid)) {
            findViewById(R.id.alipay_account_amtLL).setVisibility(View.VISIBLE);
        }

        // Shows the first page, since curPageIndex is still 0 here.
        setProductListView();

        if(null != returnListData && returnListData.size() != 0){
            setProductReturnListView();
        }

    }

    /**
     * Called after each page range is computed, so the button reflects whether rows remain.
     */
    private void setLoadMoreBtn() {
        if(hasNext) {
            findViewById(R.id.load_more).setVisibility(View.VISIBLE);
        }
        else {
            findViewById(R.id.load_more).setVisibility(View.GONE);
        }
    }

    /**
     * Each call shows the next Page_Size rows of listData and updates hasNext. With 40 rows, call
     * 1 shows rows 0–14 with hasNext true and call 2 shows rows 15–29. Call 3 clamps the end from
     * 45 to 40, shows rows 30–39 and hides the button. With no rows, the first call clamps the end
     * to 0, adds nothing and hides the button.
     */
    private void setProductListView() {
        curPageIndex = curPageIndex + 1;
        int size = curPageIndex * Page_Size;
        int listSize = listData.size(); //总条数

        if (listSize <= size) {
            hasNext = false;
            size = listSize;
        } else {
            hasNext = true;
        }

        setLoadMoreBtn();

        for (int i = ((curPageIndex - 1) * Page_Size); i < size; i++) {
            View v = getLayoutInflater().inflate(R.layout.bill_product_list_item, null);
            merchandiseViewList.add(v);
            final Map map = listData.get(i);

            TextView productName  = (TextView)v.findViewById(R.id.productName);
            productName.setText(BusiUtil.getValueFromMap(map, "productname"));

            TextView totalAmtItem = (TextView)v.findViewById(R.id.totalAmt);
            String productTotal = BusiUtil.getValueFromMap(map, "saleamt");
            productTotal = StringUtil.parseMoneySplitView(productTotal);
            totalAmtItem.setText(productTotal);

            TextView priceItem = (TextView)v.findViewById(R.id.price);
            priceItem.setText(StringUtil.parseMoneySplitView(BusiUtil.getValueFromMap(map, "discountprice")));

            // Both counts go through getStockCount and strToDouble. A row whose not-returned count
            // differs from its sold count gets the return icon: 5 sold with 3 not returned shows
            // it.
            final double count = StringUtil.strToDouble(StringUtil.getStockCount(BusiUtil.getValueFromMap(map,"salecount")));
            final double noReturnCount = StringUtil.strToDouble(StringUtil.getStockCount(BusiUtil.getValueFromMap(map,"noreturncount")));

            if(noReturnCount != count){
                v.findViewById(R.id.return_icon).setVisibility(View.VISIBLE);
            }else{
                v.findViewById(R.id.return_icon).setVisibility(View.GONE);
            }

            TextView countView = (TextView)v.findViewById(R.id.count);
            // count is a double, so the text reads like 5.0 followed by the unit name.
            countView.setText(count + BusiUtil.getValueFromMap(map, "unitname"));

            // Opens the product detail screen with this row's captured map and counts. ReturnCount
            // is count minus noReturnCount as a string, e.g. 5.0 − 3.0 gives 2.0.
            v.findViewById(R.id.item_main).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("ProductName",BusiUtil.getValueFromMap(map, "productname"));
                    intent.putExtra("Barcode",BusiUtil.getValueFromMap(map, "barcode"));
                    intent.putExtra("ProductImg",BusiUtil.getValueFromMap(map, "productimg"));
                    intent.putExtra("SaleCount",StringUtil.getStockCount(BusiUtil.getValueFromMap(map, "salecount")));
                    intent.putExtra("SalePrice",BusiUtil.getValueFromMap(map, "saleprice"));
                    intent.putExtra("DiscountRate",BusiUtil.getValueFromMap(map, "discountrate"));
                    intent.putExtra("DiscountPrice",BusiUtil.getValueFromMap(map, "discountprice"));
                    intent.putExtra("SaleAmt",BusiUtil.getValueFromMap(map, "saleamt"));
                    intent.putExtra("SaleRemark",BusiUtil.getValueFromMap(map, "saleremark"));
                    intent.putExtra("unitname",BusiUtil.getValueFromMap(map, "unitname"));
                    intent.putExtra("ReturnCount",count - noReturnCount + "");
                    intent.setAction(WiseActions.SaleDetailProduct_Action);
                    startActivity(intent);
                }
            });
            listView.addView(v);
        }
    }

    /**
     * Rebuilds the return section: it clears the container, adds one row per return with its
     * number and formatted date, and shows the section. The local listView here is the return
     * container, not the item field.
     */
    private void setProductReturnListView(){
        LinearLayout ll_returnSale = (LinearLayout)findViewById(R.id.ll_returnSale);
        ll_returnSale.setVisibility(View.VISIBLE);

        LinearLayout listView = (LinearLayout)findViewById(R.id.return_listView);
        listView.removeAllViews();

        int len = returnListData.size();

        for(int i = 0 ; i < len ; i++){
            View v = getLayoutInflater().inflate(R.layout.bill_return_product_list_item, null);
            final Map map = returnListData.get(i);

            // The first row hides its top line, so lines appear only between rows.
            if(i == 0){
                v.findViewById(R.id.top_line).setVisibility(View.GONE);
            }else{
                v.findViewById(R.id.top_line).setVisibility(View.VISIBLE);
            }

            TextView productName  = (TextView)v.findViewById(R.id.return_no);
            // String.valueOf turns a missing key into the text null.
            productName.setText(String.valueOf(map.get("returnno")));

            TextView totalAmtItem = (TextView)v.findViewById(R.id.return_date);
            totalAmtItem.setText(StringUtil.formatDateTimeStr(String.valueOf(map.get("returndate"))));

            // Opens the return's own detail screen with its returnid as BusiId, the same extra
            // this activity reads.
            v.findViewById(R.id.item_main).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String returnId = String.valueOf(map.get("returnid"));
                    Intent intent = new Intent();
                    intent.setAction(WiseActions.SaleReturnDetail_Action);
                    intent.putExtra("BusiId",returnId);
                    startActivity(intent);
                }
            });
            listView.addView(v);
        }
    }

    private WindowManager mWindowManager;

    /**
     * Static, so it is built once and later instances reuse the size and offset measured when it
     * was first created.
     */
    private static WindowManager.LayoutParams suspendLayoutParams;

    /**
     * Non-null from showSuspend until removeSuspend clears it; onScroll and onPause use it to tell
     * whether the copy is showing.
     */
    private static View suspendView = null;

    private int screenWidth;

    /**
     * Views have no size until they are laid out, so the block title and scroll view positions are
     * read here once the window has focus. Until then they stay zero.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus)
        {
            blockTitleLayoutHeight = blockTitleLayout.getHeight();
            blockTitleLayoutTop = blockTitleLayout.getTop();
            customScrollViewTop = customScrollView.getTop();
        }
    }

    // Pins a copy of the product block title at the top of the scroll area as a floating window
    private void showSuspend() {
        // An existing view and existing params are reused, and only the window token is refreshed
        // on each call, because the token belongs to this activity's current window. The view must
        // not already be attached, so callers add it only when suspendView is null or after
        // onPause has removed it.
        if (suspendView == null) {
            suspendView = LayoutInflater.from(this).inflate(R.layout.bill_detail_product_block_title, null);
            ((TextView)suspendView.findViewById(R.id.block_title)).setText("销售商品");
            if (suspendLayoutParams == null)
            {
                suspendLayoutParams = new WindowManager.LayoutParams();
                suspendLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
                suspendLayoutParams.format = PixelFormat.RGBA_8888;
                suspendLayoutParams.flags =
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                suspendLayoutParams.gravity = Gravity.TOP;
                // TYPE_APPLICATION_PANEL lays the copy over this activity. NOT_FOCUSABLE and NOT_TOUCH_MODAL let
                // touches and keys keep reaching the activity beneath it.
                suspendLayoutParams.width = screenWidth;
                // Taken from the measured block title, so it is zero if the window had not gained
                // focus yet.
                suspendLayoutParams.height = blockTitleLayoutHeight;
                suspendLayoutParams.x = 0;
                suspendLayoutParams.y = customScrollViewTop;
            }
        }
        suspendLayoutParams.token = getWindow().getDecorView().getWindowToken();
        mWindowManager.addView(suspendView, suspendLayoutParams);
    }

    /**
     * Does nothing when no copy is showing, so the back key, pause and the title button can all
     * call it.
     */
    private void removeSuspend() {
        if (suspendView != null) {
            mWindowManager.removeView(suspendView);
            suspendView = null;
        }
    }

    /**
     * t is the scroll offset. With the title's top at 600 and a height of 40, t = 620 adds the
     * copy once, and t = 580, or any offset below 600, removes it.
     */
    @Override
    public void onScroll(int t) {
        if (t >= blockTitleLayoutTop) {
            if (suspendView == null) {
                showSuspend();
            }
        } else {
            if (t <= blockTitleLayoutTop + blockTitleLayoutHeight) {
                removeSuspend();
            }
        }
    }

    /**
     * Removes the floating copy before the back key is passed on to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            removeSuspend();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Detaches the copy when the activity pauses and records that it was showing.
     */
    @Override
    public void onPause() {
        if (suspendView != null) {
            isShowingBlock = true;
            removeSuspend();
        }
        super.onPause();
    }

    /**
     * Re-adds the copy if onPause removed it, and clears the flag first.
     */
    @Override
    protected void onRestart() {
        if (isShowingBlock)
        {
            isShowingBlock = false;
            showSuspend();
        }
        super.onRestart();
    }
}
