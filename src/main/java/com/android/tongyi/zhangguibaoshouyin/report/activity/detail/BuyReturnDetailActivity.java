/*
 * Shows one purchase-return bill. onCreate asks ReportBusiness for the bill by the "BusiId" extra.
 * handle passes a successful "ACT_queryBillDetail" reply to setFormData, which fills the header
 * fields and stores every detail row in listData. Those rows are drawn in pages of Page_Size
 * through setProductListView, first from setFormData and then from the load-more button. When
 * scrolling passes the product block title, a floating copy of it is added to the WindowManager.
 * That copy is removed on scrolling back, on back or on pause, and re-added on restart; the copy
 * and its layout params are static, so they are shared by every instance of this activity.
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
 * Listens for its own load-more clicks and for scroll offsets from the CustomScrollView that drive
 * the floating title.
 */
public class BuyReturnDetailActivity extends BaseActivity implements View.OnClickListener, CustomScrollView.OnScrollListener {
    ReportBusiness business = null;
    List<View> merchandiseViewList = null;
    /**
     * One map per "billdetail" JSON object, holding all of that object's keys; rows are drawn from
     * here page by page.
     */
    public List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
    String returnId = "";
    private CustomScrollView customScrollView;
    private int screenWidth;
    /**
     * The three positions below are read in onWindowFocusChanged and used by onScroll and by the
     * first showSuspend call.
     */
    private int blockTitleLayoutTop;
    private int blockTitleLayoutHeight;
    private int customScrollViewTop;

    private WindowManager mWindowManager;
    /**
     * Static, so built once and reused by later instances; the width and height stay as first
     * measured.
     */
    private static WindowManager.LayoutParams suspendLayoutParams;
    /**
     * Non-null exactly while a floating title is attached to the window manager; onScroll and
     * removeSuspend use it as the "shown" flag.
     */
    private static View suspendView = null;
    /**
     * Set when onPause hides a shown floating title, so that onRestart shows it again.
     */
    private boolean isShowingBlock = false;
    String supplierName = "";
    String returnNo = "";
    public boolean hasNext = false;
    public static final int Page_Size = 15;
    LinearLayout listView = null;
    /**
     * Count of pages already drawn; 0 until setFormData draws the first one.
     */
    int curPageIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_return_detail);
        initData();
    }

    private void initData() {
        final TitleBarView titleBar = (TitleBarView) findViewById(R.id.titleBar);
        titleBar.setTitle("进货退货单详细");
        // The share button forwards the bill id, supplier and return number, but refuses with a
        // toast when logged in with the demo account.
        titleBar.setBtnRightFirst(R.drawable.title_share_btn, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (LoginActivity.is_show_account_login) {
                    AndroidUtil.showToastMessage(BuyReturnDetailActivity.this, "当前为演示帐号，不能分享单据", Toast.LENGTH_LONG);
                } else {
                    Intent intent = new Intent();
                    intent.setAction(WiseActions.SendBill_Action);
                    intent.putExtra("BusiId", returnId);
                    intent.putExtra("ClientName", supplierName);
                    intent.putExtra("ReturnNo", returnNo);
                    intent.putExtra("classType", BuyReturnDetailActivity.class.getName());
                    startActivity(intent);
                }
            }
        }, "分享");
        listView = (LinearLayout) findViewById(R.id.listView);
        merchandiseViewList = new ArrayList<View>();
        listView.removeAllViews();

        findViewById(R.id.load_more).setOnClickListener(this);
        // Without the extra, returnId stays "" and that empty id is what gets queried.
        if (getIntent().hasExtra("BusiId"))
            returnId = getIntent().getStringExtra("BusiId");
        business = new ReportBusiness(this);
        try {
            // A JSONException here is only printed, leaving the form empty.
            business.queryBillDetaiData("4", returnId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        customScrollView = (CustomScrollView) findViewById(R.id.scrollView);
        customScrollView.setOnScrollListener(this);
        // Assigned here but declared further down; onWindowFocusChanged and onScroll need it set
        // before they run.
        blockTitleLayout = (LinearLayout) findViewById(R.id.product_block_title);
        ((TextView) blockTitleLayout.findViewById(R.id.block_title)).setText("退货商品");
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        screenWidth = AndroidUtil.getScreenWidth(this);
        // The floating title lives in the window manager rather than in this layout, so it is
        // removed before finishing.
        titleBar.setBtnLeftOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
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
                if (businessData.getData().getBoolean(BusinessData.RP_IsSuccess)) {
                    if ("ACT_queryBillDetail".equals(businessData.getActionName())) {
                        setFormData(businessData);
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

    /**
     * Each call appends the rows again to listData, so a second successful reply would add
     * duplicate rows after the first ones.
     */
    public void setFormData(BusinessData businessData) throws JSONException {
        JSONObject saleDetail = businessData.getData().getJSONObject(
                BusinessData.PARAM_DATA);
        String accountname = BusiUtil.getValue(saleDetail, "accountname");
        supplierName = BusiUtil.getValue(saleDetail, "suppliername");
        String createdate = BusiUtil.getValue(saleDetail, "createdate");
        String fareceamt = BusiUtil.getValue(saleDetail, "fareceamt");
        String receamt = BusiUtil.getValue(saleDetail, "receamt");
        String returndate = BusiUtil.getValue(saleDetail, "returndate");
        returndate = StringUtil.formatDateTimeStr(returndate);
        returnNo = BusiUtil.getValue(saleDetail, "returnno");
        String buyno = BusiUtil.getValue(saleDetail, "buyno");
        String busiusername = BusiUtil.getValue(saleDetail, "busiusername");
        String otherfee = BusiUtil.getValue(saleDetail, "otherfee");
        String createusername = BusiUtil.getValue(saleDetail, "createusername");
        String returnremark = BusiUtil.getValue(saleDetail, "returnremark");
        String returnamt = BusiUtil.getValue(saleDetail, "returnamt");
        // A reply without "billdetail" throws here; handle catches it, and the fields after this
        // point are left unset.
        JSONArray arrays = saleDetail.getJSONArray("billdetail");
        for (int i = 0; i < arrays.length(); i++) {
            JSONObject obj = arrays.getJSONObject(i);

            Iterator<String> iterator = obj.keys();
            Map<String, Object> itemData = new HashMap<String, Object>();
            while (iterator.hasNext()) {
                String name = iterator.next();
                itemData.put(name, obj.get(name));
            }
            listData.add(itemData);
        }
        FormEditText busiNo = (FormEditText) findViewById(R.id.busi_no);
        FormEditText busiDate = (FormEditText) findViewById(R.id.busi_date);
        FormEditText relatedno = (FormEditText) findViewById(R.id.related_no);
        FormEditText supplier = (FormEditText) findViewById(R.id.supplier);
        TextView totalAmt = (TextView) findViewById(R.id.totalAmt);
        TextView otherFee = (TextView) findViewById(R.id.other_fee);
        TextView fareceAmt = (TextView) findViewById(R.id.fareceAmt);
        FormEditText realAmt = (FormEditText) findViewById(R.id.real_amt);
        FormEditText operateUserName = (FormEditText) findViewById(R.id.operUser);
        FormEditText createUserName = (FormEditText) findViewById(R.id.createUserName);
        FormEditText createDate = (FormEditText) findViewById(R.id.createDate);
        TextView remark = (TextView) findViewById(R.id.remark);
        TextView accountName = (TextView) findViewById(R.id.account_name);
        busiNo.setText(returnNo);
        busiDate.setText(returndate);

        // An empty purchase number is shown as "未关联" instead of a blank.
        if (StringUtil.isStringEmpty(buyno)) {
            relatedno.setText("未关联");
        } else
            relatedno.setText(buyno);
        supplier.setText(supplierName);
        // Other fee is shown whether or not the price permission is held.
        otherFee.setText(StringUtil.parseMoneyView(otherfee));
        // Without the purchase-price permission the totals become " - " in white and the real
        // amount uses the field's no-permission text.
        if (BusiUtil.getBasePerm(BusiUtil.Perm_JHPrice)) {
            totalAmt.setText(StringUtil.parseMoneyView(returnamt));
            fareceAmt.setText(StringUtil.parseMoneyView(fareceamt));
            // The real amount is set as received, without the money formatting used for the other
            // two amounts.
            realAmt.setText(receamt);
        } else {
            totalAmt.setText(" - ");
            totalAmt.setTextColor(getResources().getColor(R.color.white));
            fareceAmt.setText(" - ");
            fareceAmt.setTextColor(getResources().getColor(R.color.white));
            realAmt.setNoPermText();
        }
        operateUserName.setText(busiusername);
        createUserName.setText(createusername);
        createDate.setText(createdate);
        accountName.setText(accountname);
        // Draws the first page; it must come after listData is filled above.
        setProductListView();
        remark.setText("备注：" + StringUtil.replaceNullStr(returnremark));
    }


    private void setLoadMoreBtn() {
        if (hasNext){
            findViewById(R.id.load_more).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.load_more).setVisibility(View.GONE);
        }
    }

    /**
     * currentPageSize is really the end index for this page. For example, with 40 rows the first
     * call draws 0–14 (end 15, hasNext true) and the second draws 15–29. The third has 45 ≥ 40, so
     * it draws 30–39 and hides load-more. An empty list draws nothing and hides the button.
     */
    private void setProductListView() {
        curPageIndex++;
        final int oldCurPageIndex = curPageIndex * Page_Size;
        int currentPageSize;
        if (listData.size() <= oldCurPageIndex) {
            currentPageSize = listData.size();
            hasNext = false;
        } else {
            currentPageSize = oldCurPageIndex;
            hasNext = true;
        }
        setLoadMoreBtn();
        for (int i = (curPageIndex - 1) * Page_Size; i < currentPageSize; i++) {
            LayoutInflater inflater = getLayoutInflater();
            // Inflated without a parent; the view is attached later by listView.addView.
            final View itemView = inflater.inflate(R.layout.bill_product_list_item, null);
            merchandiseViewList.add(itemView);
            // Final so the click listener below reads this row's values.
            final Map map = listData.get(i);
            TextView productName = (TextView) itemView.findViewById(R.id.productName);
            productName.setText(BusiUtil.getValueFromMap(map, "productname"));

            // The ids totalAmt and price here are looked up inside the row view, not in the
            // activity layout.
            TextView returnAmtItem = (TextView) itemView.findViewById(R.id.totalAmt);
            String returnAmt = StringUtil.parseMoneySplitView(BusiUtil.getValueFromMap(map, "returnamt"));
            TextView returnPriceItem = (TextView) itemView.findViewById(R.id.price);
            if (BusiUtil.getBasePerm(BusiUtil.Perm_JHPrice)) {
                returnAmtItem.setText(returnAmt);
                returnPriceItem.setText(StringUtil.parseMoneySplitView(BusiUtil.getValueFromMap(map, "returnprice")));
            } else {
                returnAmtItem.setText("-");
                returnAmtItem.setTextColor(getResources().getColor(R.color.form_label));
                returnPriceItem.setText("-");
                returnPriceItem.setTextColor(getResources().getColor(R.color.form_label));
            }
            String returnCountStr = BusiUtil.getValueFromMap(map, "returncount");
            // The count is turned into a double and then concatenated, so Java's double text is
            // shown; a count of 2 appears as "2.0" followed by the unit name.
            double returnCount = StringUtil.strToDouble(StringUtil.
                    getStockCount(returnCountStr));
            // The return marker in the shared row layout is hidden on this screen.
            itemView.findViewById(R.id.return_icon).setVisibility(View.GONE);
            TextView count = (TextView) itemView.findViewById(R.id.count);
            count.setText(returnCount + BusiUtil.getValueFromMap(map,
                    "unitname"));
            // Tapping a row opens the product detail screen with that row's values and bill type
            // 3.
            itemView.findViewById(R.id.item_main).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.putExtra("ProductName", BusiUtil.getValueFromMap(map, "productname"));
                    intent.putExtra("Barcode", BusiUtil.getValueFromMap(map, "barcode"));
                    intent.putExtra("ProductImg", BusiUtil.getValueFromMap(map, "productimg"));
                    intent.putExtra("count", StringUtil.getStockCount(BusiUtil.getValueFromMap(map, "returncount")));
                    intent.putExtra("price", BusiUtil.getValueFromMap(map, "returnprice"));
                    intent.putExtra("amt", BusiUtil.getValueFromMap(map, "returnamt"));
                    intent.putExtra("unitname", BusiUtil.getValueFromMap(map, "unitname"));
                    intent.putExtra("remark", BusiUtil.getValueFromMap(map, "returnremark"));
                    intent.putExtra("BillType", 3);
                    intent.setAction(WiseActions.BillProductDetail_Action);
                    startActivity(intent);
                }
            });
            listView.addView(itemView);
        }
    }

    /**
     * Sizes and positions read before layout are zero, so they are taken when the window gains
     * focus and refreshed on every later gain.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            blockTitleLayoutHeight = blockTitleLayout.getHeight();
            blockTitleLayoutTop = blockTitleLayout.getTop();
            customScrollViewTop = customScrollView.getTop();
        }
    }

    // Pins a floating copy of the product block title at the top of the scroll area
    private void showSuspend() {
        // A new view is inflated only after removeSuspend has cleared the old one. The params are
        // built once and keep the first measured height and scroll-view top.
        if (suspendView == null) {
            suspendView = LayoutInflater.from(this).inflate(R.layout.bill_detail_product_block_title, null);
            ((TextView) suspendView.findViewById(R.id.block_title)).setText("退货商品");
            if (suspendLayoutParams == null) {
                suspendLayoutParams = new WindowManager.LayoutParams();
                suspendLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
                suspendLayoutParams.format = PixelFormat.RGBA_8888;
                suspendLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                suspendLayoutParams.gravity = Gravity.TOP;
                suspendLayoutParams.width = screenWidth;
                suspendLayoutParams.height = blockTitleLayoutHeight;
                suspendLayoutParams.x = 0;
                suspendLayoutParams.y = customScrollViewTop;
            }
        }
        // The token is taken from this activity's window on every call, because the static params
        // object outlives any single activity.
        suspendLayoutParams.token = getWindow().getDecorView().getWindowToken();
        // Adding a view that is already attached would fail, so callers call this only while
        // suspendView was null.
        mWindowManager.addView(suspendView, suspendLayoutParams);
    }

    private void removeSuspend() {
        // Clearing suspendView tells onScroll that the copy is gone and makes the next showSuspend
        // inflate a fresh view.
        if (suspendView != null) {
            mWindowManager.removeView(suspendView);
            suspendView = null;
        }
    }

    @Override
    public void onScroll(int scrollY) {
        // With the title at top 300 and height 40, scrollY 320 shows the copy and scrollY 250
        // removes it. Any offset below the top also passes the second test while the height is
        // non-negative.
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

    private LinearLayout blockTitleLayout;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back removes the floating copy before the base class handles the key.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            removeSuspend();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        // The floating copy is detached while paused, and the flag remembers to restore it.
        if (suspendView != null) {
            isShowingBlock = true;
            removeSuspend();
        }
        super.onPause();
    }

    @Override
    protected void onRestart() {
        // onRestart runs only after the activity was stopped, so a pause without a stop does not
        // bring the copy back.
        if (isShowingBlock) {
            isShowingBlock = false;
            showSuspend();
        }
        super.onRestart();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Each click draws the next page of rows below the ones already shown.
            case R.id.load_more:
                setProductListView();
                break;

        }

    }
}
