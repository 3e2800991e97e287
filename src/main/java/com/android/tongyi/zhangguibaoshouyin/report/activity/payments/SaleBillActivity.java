/*
 * Shows one sale bill in full: its header, payment split, paged list of sold products and any
 * linked return bills. initData wires the views, reads the bill id and business type from the
 * launching intent and asks ReportBusiness for the bill detail. When handle receives a successful
 * result named ACT_queryBillDetail, setFormData copies the JSON detail and return rows into
 * listData and returnListData and fills the form. setProductListView then adds fifteen product
 * rows per call. As the page scrolls, a copy of the product block title is added to the
 * WindowManager as a floating header; the pause, restart, back and title-bar handlers remove or
 * restore it.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.payments;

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
import com.android.tongyi.zhangguibaoshouyin.report.activity.detail.SaleDetailActivity;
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
 * 销售详细单据
 */
public class SaleBillActivity extends BaseActivity implements
        CustomScrollView.OnScrollListener {
    /**
     * Created in initData; the bill detail query is sent through it once, with businessType and
     * saleId as read from the intent.
     */
    ReportBusiness business = null;
    /**
     * Every product row inflated by setProductListView is appended here, across all pages.
     */
    List<View> merchandiseViewList = null;

    /**
     * 每页15条明细
     */
    public final static int Page_Size = 15;

    /**
     * One map per element of the "billdetail" array, holding the JSON values as parsed;
     * setProductListView reads it page by page.
     */
    public List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
    /**
     * One map per element of "salereturnlist", with every value passed through
     * objectToDoubleString; it stays empty when the bill has no return list.
     */
    public List<Map<String, Object>> returnListData = new ArrayList<Map<String, Object>>();
    /**
     * Empty unless the intent carries "BusiId"; it is the bill queried and the id sent with the
     * share action.
     */
    String saleId = "";
    String businessType = "";

    /**
     * Layout inflation must come before initData, because initData looks up its views by id.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sale_detail);

        initData();
    }

    /**
     * Its scroll events drive onScroll; its top edge, measured in onWindowFocusChanged, becomes
     * the y position of the floating header.
     */
    private CustomScrollView customScrollView;
    //商品列表悬浮头
    private LinearLayout blockTitleLayout;//头 初始位置
    /**
     * Zero until onWindowFocusChanged runs with focus, so an onScroll before that compares scrollY
     * against 0.
     */
    private int blockTitleLayoutTop;//距离顶部位置
    private int blockTitleLayoutHeight;//view 高度
    private int screenWidth;
    private int customScrollViewTop;
    private WindowManager mWindowManager;
    /**
     * Static, so the attached header view and its layout params outlive this activity instance and
     * are shared by all instances. Null means no header is attached, which onScroll and onPause
     * rely on.
     */
    private static View suspendView = null;//悬浮头部view
    /**
     * Built once from the first measured width, height and top; later calls to showSuspend only
     * renew its window token.
     */
    private static WindowManager.LayoutParams suspendLayoutParams = null;


    /**
     * Clears the product container before any rows are added, then sets up the load-more button,
     * title bar, share action, bill query and scroll listener.
     */
    private void initData() {
        //销售商品
        listView = findViewById(R.id.listView);
        merchandiseViewList = new ArrayList<View>();
        listView.removeAllViews();

        // 加载更多按钮
        findViewById(R.id.load_more).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View btn) {
                // Each click loads the next page of Page_Size product rows below the ones already
                // shown.
                setProductListView();
            }
        });

        // 标题
        TitleBarView titleBar = findViewById(R.id.titleBar);
        titleBar.setTitle("销售单详细");
        titleBar.setBtnRightFirst(R.drawable.title_share_btn,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Demo-account logins get a toast instead of the share screen.
                        if (LoginActivity.is_show_account_login) {
                            AndroidUtil.showToastMessage(SaleBillActivity.this,
                                    "当前为演示帐号，不能分享单据", Toast.LENGTH_LONG);
                        } else {
                            Intent intent = new Intent();
                            intent.setAction(WiseActions.SendBill_Action);
                            // clientName and saleNo are filled by setFormData, so a share before
                            // the detail arrives sends them as empty strings.
                            intent.putExtra("BusiId", saleId);
                            intent.putExtra("ClientName", clientName);
                            intent.putExtra("SaleNo", saleNo);
                            intent.putExtra("classType", SaleDetailActivity.class.getName());
                            startActivity(intent);
                        }
                    }
                }, "分享");

        business = new ReportBusiness(this);
        if (getIntent().hasExtra("BusiId"))
            saleId = getIntent().getStringExtra("BusiId");
        if (getIntent().hasExtra("BusinessType"))
            businessType = getIntent().getStringExtra("BusinessType");

        // A JSONException while building the query is only printed; the form then stays unfilled.
        try {
            business.queryBillDetaiData(businessType, saleId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        customScrollView = findViewById(R.id.scrollView);
        customScrollView.setOnScrollListener(this);
        blockTitleLayout = findViewById(R.id.product_block_title);

        TextView blockTitle = blockTitleLayout.findViewById(R.id.block_title);
        blockTitle.setText("销售商品");

        // Needed to add and remove the floating header as a separate window above the activity.
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        screenWidth = AndroidUtil.getScreenWidth(this);

        titleBar.setBtnLeftOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The floating header lives in the WindowManager rather than in this layout, so it
                // is detached before the activity finishes.
                removeSuspend();
                finish();
            }
        });
    }

    /**
     * A failed result, of any action, shows its RP_Message in a dialog. A successful one fills the
     * form only for ACT_queryBillDetail. Every message is still passed to the base class
     * afterwards.
     */
    @Override
    public void handle(Object busiData, MessageType msgType) {
        try {
            if (busiData instanceof BusinessData) {
                BusinessData data = (BusinessData) busiData;

                if (data.getData().getBoolean(BusinessData.RP_IsSuccess)) {
                    if ("ACT_queryBillDetail".equals(data.getActionName())) {
                        setFormData(data);
                    }
                } else {
                    sendMessageToActivity(
                            data.getData().getString(BusinessData.RP_Message),
                            MessageType.SHOW_DIALOG);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        super.handle(busiData, msgType);
    }

    String clientName = "";
    String saleNo = "";

    /**
     * Fills the header, amounts and payment rows from the PARAM_DATA object, then the product and
     * return lists. Rows are appended to listData and returnListData, not replacing earlier
     * content. Throws JSONException when "billdetail" is absent, or when neither "favamt" nor
     * "discountrate" is present.
     */
    public void setFormData(BusinessData data) throws JSONException {
        JSONObject billDetailData = data.getData()
                .getJSONObject(BusinessData.PARAM_DATA);

        String cashaccountid = BusiUtil.getValue(billDetailData, "cashaccountid");
        String alipayaccountid = BusiUtil.getValue(billDetailData, "alipayaccountid");
        String bankaccountid = BusiUtil.getValue(billDetailData, "bankaccountid");
        String preaccountid = BusiUtil.getValue(billDetailData, "preaccountid");
        String wechataccountid = BusiUtil.getValue(billDetailData, "wechataccountid");

        String bankamt = BusiUtil.getValue(billDetailData, "bankamt");
        String cashamt = BusiUtil.getValue(billDetailData, "cashamt");
        String preamt = BusiUtil.getValue(billDetailData, "preamt");
        String wechatamt = BusiUtil.getValue(billDetailData, "wechatamt");
        String alipayamt = BusiUtil.getValue(billDetailData, "alipayamt");

        String clientcode = BusiUtil.getValue(billDetailData, "clientcode");
        // Kept in a field, not a local, because the share button sends it.
        clientName = BusiUtil.getValue(billDetailData, "clientname");
        String createdate = BusiUtil.getValue(billDetailData, "createdate");

        String fareceamt = BusiUtil.getValue(billDetailData, "fareceamt");
        String fractionamt = BusiUtil.getValue(billDetailData, "fractionamt");
        //实收金额
        String receamt = BusiUtil.getValue(billDetailData, "receamt");
        //应收金额
        String saleamt = BusiUtil.getValue(billDetailData, "saleamt");
        //交易时间
        String saledate = StringUtil.formatDateTimeStr(BusiUtil.getValue(billDetailData, "saledate"));
        saleNo = BusiUtil.getValue(billDetailData, "saleno");
        String saleusername = BusiUtil.getValue(billDetailData, "saleusername");
        String totalpoints = BusiUtil.getValue(billDetailData, "totalpoints");

        String fullreduamt = BusiUtil.getValue(billDetailData, "fullreduamt");

        // getJSONArray throws when "billdetail" is missing, whereas "salereturnlist" below is
        // optional and checked with has().
        JSONArray billDetailArray = billDetailData.getJSONArray("billdetail");

        JSONArray billReturnArray = null;


        if (billDetailData.has("salereturnlist")) {
            billReturnArray = billDetailData.getJSONArray("salereturnlist");
        }

        // Each JSON object is flattened into a map keyed by its field names, keeping the values as
        // parsed.
        for (int i = 0; i < billDetailArray.length(); i++) {
            JSONObject obj = billDetailArray.getJSONObject(i);

            Map<String, Object> singleData = new HashMap<String, Object>();

            Iterator<String> it = obj.keys();
            while (it.hasNext()) {
                String key = it.next();

                singleData.put(key, obj.get(key));
            }

            listData.add(singleData);
        }

        // Return rows are read only if the key existed; their values are stored as strings from
        // objectToDoubleString.
        if (billReturnArray != null) {
            for (int i = 0; i < billReturnArray.length(); i++) {
                JSONObject obj = billReturnArray.getJSONObject(i);


                Map<String, Object> singleData = new HashMap<String, Object>();

                Iterator<String> it = obj.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    singleData.put(key, StringUtil.objectToDoubleString(obj.get(key)));
                }

                returnListData.add(singleData);
            }
        }

        FormEditText saleNoTv = findViewById(R.id.busi_no);//销售单号
        FormEditText saleDate = findViewById(R.id.busi_date);//销售时间
        FormEditText clientCodeTv = findViewById(R.id.vip_no);//客户号
        FormEditText clientNameTv = findViewById(R.id.vip_name);//客户名称
        FormEditText curScoreTv = findViewById(R.id.cur_score);// 可用积分
        TextView totalAmtView = findViewById(R.id.totalAmt);//总金额
        TextView discountView = findViewById(R.id.discount);//折扣
        TextView fareceAmt = findViewById(R.id.fareceAmt);
        FormEditText realAmeTv = findViewById(R.id.real_amt);//实收合计
        FormEditText saleUserName = findViewById(R.id.operUser);//操作员
        FormEditText createDateTv = findViewById(R.id.createDate);//录单时间
        TextView discount_label = findViewById(R.id.discount_label);//折扣 标签
        TextView fullreduAmt = findViewById(R.id.fullreduamt);//满减金额

        //收款明细
        TextView cash_account_amt = findViewById(R.id.cash_account_amt);
        TextView bank_account_amt = findViewById(R.id.bank_account_amt);
        TextView storecard_account_amt = findViewById(R.id.storecard_account_amt);
        TextView wechat_account_amt = findViewById(R.id.wechat_account_amt);
        TextView alipay_account_amt = findViewById(R.id.alipay_account_amt);

        saleNoTv.setText(saleNo);
        saleDate.setText(saledate);

        // The member block (code, name and points) is shown only when the bill has a client name.
        if (StringUtil.isStringNotEmpty(clientName)) {
            findViewById(R.id.vip_info_ll).setVisibility(View.VISIBLE);
            clientNameTv.setText(clientName);
            clientCodeTv.setText(clientcode);
            curScoreTv.setText(StringUtil.doubleStrToIntStr(totalpoints));
        } else {
            findViewById(R.id.vip_info_ll).setVisibility(View.GONE);
        }

        totalAmtView.setText(StringUtil.parseMoneyView(saleamt));
        // A bill carrying "favamt" shows a whole-order discount amount. Otherwise the label
        // switches and discountrate is shown with a percent sign, so a rate of 95 reads "95%".
        if (billDetailData.has("favamt")) {
            discount_label.setText("整单优惠：");
            String FavAmt = billDetailData.getString("favamt");
            discountView.setText(StringUtil.parseMoneyView(FavAmt));
        } else {
            discount_label.setText("整单折扣：");
            String discountrate = billDetailData.getString("discountrate");
            discountView.setText(discountrate + "%");
        }
        fareceAmt.setText(StringUtil.parseMoneyView(fareceamt));
        realAmeTv.setText(receamt);
        saleUserName.setText(saleusername);
        createDateTv.setText(createdate);

        // 金额为 0 时不显示该行
        if (StringUtil.strToDouble(fractionamt) != 0) {
            findViewById(R.id.fraction_amt_ll).setVisibility(View.VISIBLE);
            TextView fractionAmt = findViewById(R.id.fractionamt);
            fractionAmt.setText(StringUtil.parseMoneyView(fractionamt));
        } else {
            findViewById(R.id.fraction_amt_ll).setVisibility(View.GONE);
        }
        // The full-reduction row follows the same rule: shown for any non-zero amount, hidden for
        // zero.
        if (0 != StringUtil.strToDouble(fullreduamt)) {
            findViewById(R.id.fullreduamt_LL).setVisibility(View.VISIBLE);
            fullreduAmt.setText(StringUtil.parseMoneyView(fullreduamt));
        } else {
            findViewById(R.id.fullreduamt_LL).setVisibility(View.GONE);
        }

        cash_account_amt.setText(StringUtil.parseMoneyView(cashamt));
        bank_account_amt.setText(StringUtil.parseMoneyView(bankamt));
        storecard_account_amt.setText(StringUtil.parseMoneyView(preamt));
        wechat_account_amt.setText(StringUtil.parseMoneyView(wechatamt));
        alipay_account_amt.setText(StringUtil.parseMoneyView(alipayamt));


        // A payment row is made visible only when its account id is non-empty; nothing here hides
        // a row, so rows the layout shows by default stay visible.
        if (StringUtil.isStringNotEmpty(cashaccountid)) {
            findViewById(R.id.cash_account_amtLL).setVisibility(View.VISIBLE);
        }
        if (StringUtil.isStringNotEmpty(bankaccountid)) {
            findViewById(R.id.bank_account_amtLL).setVisibility(View.VISIBLE);
        }
        if (StringUtil.isStringNotEmpty(preaccountid)) {
            findViewById(R.id.storecard_account_amtLL).setVisibility(View.VISIBLE);
        }
        if (StringUtil.isStringNotEmpty(wechataccountid)) {
            findViewById(R.id.wechat_account_amtLL).setVisibility(View.VISIBLE);
        }
        if (StringUtil.isStringNotEmpty(alipayaccountid)) {
            findViewById(R.id.alipay_account_amtLL).setVisibility(View.VISIBLE);
        }

        // Loads the first page of products; the return section is built only when at least one
        // return row was read.
        setProductListView();
        if (returnListData != null && returnListData.size() != 0) {
            setProductReturnListView();
        }
    }

    /**
     * hasNext is set by setProductListView just before this runs, so the button is shown only
     * while rows are still unloaded.
     */
    private void setLoadMoreBtn() {
        if (hasNext) {
            findViewById(R.id.load_more).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.load_more).setVisibility(View.GONE);
        }
    }

    /**
     * 分页加载
     */
    int curPageIndex = 0;
    public boolean hasNext = false;

    LinearLayout listView = null;

    /**
     * 销售商品列表
     */
    private void setProductListView() {
        curPageIndex++;
        int curCount = curPageIndex * Page_Size;
        int totalSize = listData.size();
        int loadCount = listData.size();
        // When the rows up to this page fill it or run out, everything left is loaded and paging
        // ends. Otherwise the page is cut at curCount and more remain.
        if (totalSize <= curCount) {
            hasNext = false;
        } else {
            loadCount = curCount;
            hasNext = true;
        }
        setLoadMoreBtn();

        for (int i = (curPageIndex - 1) * Page_Size; i < loadCount; i++) {
            View merchandiseView = getLayoutInflater().inflate(
                    R.layout.bill_product_list_item, null);
            merchandiseViewList.add(merchandiseView);
            // Final so the click listener below reads this row's map.
            final Map map = listData.get(i);
            TextView proudName = merchandiseView
                    .findViewById(R.id.productName);
            proudName.setText(BusiUtil.getValueFromMap(map, "productname"));
            TextView totalAmt = merchandiseView.findViewById(R.id.totalAmt);
            String amt = StringUtil.parseMoneySplitView(BusiUtil.getValueFromMap(map, "saleamt"));
            totalAmt.setText(amt);
            TextView price = merchandiseView.findViewById(R.id.price);
            price.setText(StringUtil.parseMoneySplitView(BusiUtil.getValueFromMap(map, "discountprice")));
            final double saleCount = StringUtil.strToDouble(StringUtil.getStockCount(BusiUtil.getValueFromMap(map, "salecount")));
            final double noReturnCount = StringUtil.strToDouble(StringUtil.getStockCount(BusiUtil.getValueFromMap(map, "noreturncount")));

            // The return icon appears when the count still returnable differs from the sold count,
            // i.e. part of the line has been returned.
            if (noReturnCount != saleCount) {
                merchandiseView.findViewById(R.id.return_icon).setVisibility(View.VISIBLE);
            } else {
                merchandiseView.findViewById(R.id.return_icon).setVisibility(View.GONE);
            }

            TextView countView = merchandiseView.findViewById(R.id.count);
            // The count is shown as a double followed by the unit, e.g. 2 sold shows "2.0" plus
            // unitname.
            countView.setText(saleCount + BusiUtil.getValueFromMap(map, "unitname"));
            merchandiseView.findViewById(R.id.item_main).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.putExtra("ProductName",
                                    BusiUtil.getValueFromMap(map, "productname"));
                            intent.putExtra("Barcode",
                                    BusiUtil.getValueFromMap(map, "barcode"));
                            intent.putExtra("ProductImg",
                                    BusiUtil.getValueFromMap(map, "productimg"));
                            intent.putExtra("SaleCount", StringUtil.getStockCount(BusiUtil.getValueFromMap(map, "salecount")));

                            intent.putExtra("SalePrice", BusiUtil.getValueFromMap(map, "saleprice"));// 售价
                            intent.putExtra("DiscountRate", BusiUtil.getValueFromMap(map, "discountrate"));// 折扣率
                            intent.putExtra("DiscountPrice", BusiUtil.getValueFromMap(map, "discountprice"));// 折扣价
                            intent.putExtra("SaleAmt", BusiUtil.getValueFromMap(map, "saleamt"));// 金额
                            intent.putExtra("SaleRemark", BusiUtil.getValueFromMap(map, "saleremark"));// 商品备注
                            intent.putExtra("unitname", BusiUtil.getValueFromMap(map, "unitname"));// 单位
                            // Returned quantity is sold minus not-returned, as a double string: 5
                            // sold with 3 unreturned sends "2.0".
                            intent.putExtra("ReturnCount", saleCount
                                    - noReturnCount + "");// 退货数量

                            intent.setAction(WiseActions.SaleDetailProduct_Action);
                            startActivity(intent);
                        }
                    });

            listView.addView(merchandiseView);
        }
    }

    /**
     * 退货单商品列表
     */
    private void setProductReturnListView() {
        LinearLayout ll_returnSale = findViewById(R.id.ll_returnSale);
        ll_returnSale.setVisibility(View.VISIBLE);

        LinearLayout returnListView = findViewById(R.id.return_listView);
        // Clears earlier rows so repeated calls do not stack duplicates.
        returnListView.removeAllViews();
        //退货单列表
        int count = returnListData.size();
        for (int i = 0; i < count; i++) {
            View returnView = getLayoutInflater().inflate(R.layout.bill_return_product_list_item, null);
            final Map map = returnListData.get(i);

            // The separator line is hidden on the first row only, so lines appear only between
            // return bills.
            if (i == 0) {
                returnView.findViewById(R.id.top_line).setVisibility(View.GONE);
            } else {
                returnView.findViewById(R.id.top_line).setVisibility(View.VISIBLE);
            }

            TextView return_no = returnView.findViewById(R.id.return_no);
            // String.valueOf turns a missing key into the text "null".
            return_no.setText(String.valueOf(map.get("returnno")));

            TextView return_date = returnView.findViewById(R.id.return_date);
            return_date.setText(StringUtil.formatDateTimeStr(String.valueOf(map.get("returndate"))));

            returnView.findViewById(R.id.item_main).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            String returnId = String.valueOf(map.get("returnid"));
                            //打开退货详情
                            Intent intent = new Intent();
                            intent.setAction(WiseActions.SaleReturnDetail_Action);
                            intent.putExtra("BusiId", returnId);//退货单id
                            startActivity(intent);
                        }
                    });
            returnListView.addView(returnView);
        }
    }

    /**
     * Layout positions are valid only once the window has focus, so the block title's height and
     * top and the scroll view's top are captured here for onScroll and showSuspend. They are
     * re-read each time focus returns.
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


    /**
     * 商品列表的悬浮头部
     */
    private void showSuspend() {
        if (suspendView == null) {
            suspendView = LayoutInflater.from(this).inflate(R.layout.bill_detail_product_block_title, null);
            TextView blockTitle = suspendView.findViewById(R.id.block_title);
            blockTitle.setText("销售商品");

            if (suspendLayoutParams == null) {
                suspendLayoutParams = new WindowManager.LayoutParams();
                // A panel window attached to the activity's token. Not focusable and not
                // touch-modal, so touches outside it still reach the page beneath.
                suspendLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
                suspendLayoutParams.format = PixelFormat.RGBA_8888;
                suspendLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                suspendLayoutParams.gravity = Gravity.TOP;

                suspendLayoutParams.width = screenWidth;
                // Width and height come from values captured earlier; if the first call runs
                // before any measurement, the height is 0 and stays so in the shared params.
                suspendLayoutParams.height = blockTitleLayoutHeight;
                suspendLayoutParams.x = 0;
                suspendLayoutParams.y = customScrollViewTop;
            }
        }

        suspendLayoutParams.token = getWindow().getDecorView().getWindowToken();
        mWindowManager.addView(suspendView, suspendLayoutParams);
    }

    //移除
    private void removeSuspend() {
        // Clearing the static reference is what lets onScroll and showSuspend add a fresh header
        // later.
        if (suspendView != null) {
            mWindowManager.removeView(suspendView);
            suspendView = null;    //设置为null
        }
    }

    /**
     * Scrolled to or past the product block's top, the header is added if absent. Any smaller
     * scrollY takes the else branch, where the second test holds for any non-negative height, so
     * the header is removed. Example: with top 600, scrollY 650 shows it and 580 removes it.
     */
    @Override
    public void onScroll(int scrollY) {
        if (scrollY >= blockTitleLayoutTop) {
            if (suspendView == null) {
                showSuspend();
            }
        } else if (scrollY <= blockTitleLayoutTop + blockTitleLayoutHeight) {
            removeSuspend();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back detaches the overlay before the default handling closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            removeSuspend();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Records that the header was attached when the activity paused, so onRestart can put it back.
     */
    private boolean isShowingBlock = false;

    @Override
    public void onPause() {
        // The overlay window is removed whenever the activity pauses, remembering it in
        // isShowingBlock.
        if (suspendView != null) {
            isShowingBlock = true;
            removeSuspend();
        }
        super.onPause();
    }

    @Override
    protected void onRestart() {
        // Re-adds the header only if onPause removed one. removeSuspend cleared suspendView, so a
        // new view is inflated with the kept layout params.
        if (isShowingBlock) {
            isShowingBlock = false;
            showSuspend();
        }
        super.onRestart();
    }
}
