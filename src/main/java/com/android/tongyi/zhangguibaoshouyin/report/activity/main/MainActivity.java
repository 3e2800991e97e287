/*
 * Builds the main screen shown after login. It has a sliding side menu with the user's names and
 * five menu actions, a tab bar with one fragment tab per MainTabEnum value, and a warning icon
 * whose click is gated by two permission flags computed at creation. Replies from business
 * requests come back through handle, which checks the success flag and then dispatches on the
 * action name. Each reply either goes to the current tab's fragment, opens the version update, or
 * updates the red-dot and warning badges, with some flags kept in SharedPreferences. The back key
 * first closes an open menu; otherwise two presses within two seconds leave the app.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.android.tongyi.zhangguibaoshouyin.report.activity.login.LoginActivity;
import com.android.tongyi.zhangguibaoshouyin.report.business.CheckVersionBusiness;
import com.android.tongyi.zhangguibaoshouyin.report.business.SettingBusiness;
import com.android.tongyi.zhangguibaoshouyin.report.tabhost.MainTabEnum;
import com.android.tongyi.zhangguibaoshouyin.report.tabhost.OnTabReselectListener;
import com.android.tongyi.zhangguibaoshouyin.report.tabhost.ReportFragment;
import com.android.tongyi.zhangguibaoshouyin.report.tabhost.ShopFragment;
import com.obbedor.app.core.activity.BaseActivity;
import com.obbedor.app.core.bean.BusinessData;
import com.obbedor.app.core.bean.LocalUserInfo;
import com.obbedor.app.core.bean.UserLoginInfo;
import com.obbedor.app.core.common.APPConstants;
import com.obbedor.app.core.common.AndroidUtil;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.MessageType;
import com.obbedor.app.core.common.WiseActions;
import com.obbedor.app.core.views.MainSlidingMenu;
import com.obbedor.app.core.views.NewWizard1Dialog;
import com.obbedor.app.core.views.NewWizard2Dialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnTouchListener so that initTabHost can attach this activity to every tab indicator,
 * letting onTouch detect a tap on the tab that is already selected.
 */
public class MainActivity extends BaseActivity implements View.OnTouchListener {
    TextView txtOfflineDataNum = null;
    View rowView_top = null;
    /**
     * 这个参数用于记录新手引导是否已经显示过
     */
    public static String PARAM_IS_FIRST_TO_MAIN = "IS_FIRST_TO_MAIN";

    /**
     * Both keys are used with the inherited suffix appended. The string literals written in handle
     * for the activity-list reply have the same values, so both branches there update the same two
     * preferences.
     */
    public static final String PARAM_Is_Need_Show_Red_Dot_Main = "IsShowedRedDotMain";
    public static final String PARAM_Is_Need_Show_Red_Dot_SlideMenu = "IsShowedRedDotSlideMenu";

    public static String PARAM_IsShowedRedDotOne = "IsShowedRedDotOne";

    public static String PARAM_IsShowedRedDotTwo = "IsShowedRedDotTwo";
    /**
     * getSobState appends the app version name to this key, so each app version writes its own
     * entry.
     */
    public static String PARAM_IsShowedSOBStateAlert = "IsShowedSOBStateAlert";
    /**
     * Read with a default of false when the user opens the update setting, and passed on as the
     * IsAuto extra.
     */
    public static String PARAM_AppUpdateSet = "AppUpdateSet";

    /**
     * Both wizard dialogs are kept in fields so that the anonymous button listeners created with
     * them can dismiss the same instance.
     */
    private NewWizard1Dialog newWizard1Dialog = null;

    private NewWizard2Dialog newWizard2Dialog = null;
    /**
     * The logo, user names and menu items are looked up through this view rather than the
     * activity, so it must be assigned by initSlideMenu before any of those lookups.
     */
    private MainSlidingMenu mMenu ;
    /**
     * The badge over the warning icon, shown by handle whenever any count in the warning reply is
     * not "0".
     */
    private ImageView iv_waring_hot;
    private ImageView iv_waring;

    /**
     * Tab tags are the MainTabEnum menu names. handle and getCurrentFragment use the current tag
     * to find the fragment of the visible tab.
     */
    private FragmentTabHost tabHost;
    private ReportFragment reportFragment;
    private ShopFragment shopFragment;
    /**
     * The order matters here. getPermessition sets payment and sto before the warning click
     * listener can read them, and initSlideMenu assigns mMenu before the logo is looked up through
     * it. initTabHost also runs before any reply reaches handle, which reads tabHost.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        getPermessition();
        iv_waring_hot = (ImageView) findViewById(R.id.iv_warning_hot);

        iv_waring = (ImageView) findViewById(R.id.iv_warning);
        initSlideMenu();
        initTabHost();
        //点击“图标”显示侧滑栏
        findViewById(R.id.ll_first).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mMenu.toggle();
                //用户点击了“图表”之后，移除红点
                findViewById(R.id.tips_red_dot).setVisibility(View.GONE);
            }
        });
        // getSobState returns false after showing the setup dialog when the login sob state is 0,
        // so the new-user guide from showIndex is only tried for other states and the two dialogs
        // never both open here.
        boolean isNotInit = getSobState();
        if (isNotInit) {
            // 新手指引
            showIndex();
        }

        // 获取应用logo
        Bitmap bitmap = AndroidUtil.getIcon(this);
        ImageView logo = (ImageView) mMenu.findViewById(R.id.logo);
        logo.setImageBitmap(bitmap);
        // The demo-account hint appears only when the starting intent carries Is_show set to true;
        // a missing extra counts as false.
        if(getIntent().hasExtra("Is_show") && getIntent().getBooleanExtra("Is_show", false)){
            findViewById(R.id.show_account_tips).setVisibility(View.VISIBLE);
        }
        // The all-branch label is visible only when both multi-store mode and the system-branch
        // flag are true; any other combination hides it.
        if (UserLoginInfo.getInstances().isOpenManyStores() && UserLoginInfo.getInstances().getIsSysBranch()){
            findViewById(R.id.all_branch_text).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.all_branch_text).setVisibility(View.GONE);
        }
        SettingBusiness settingBusiness = new SettingBusiness(this);
        String appVers = AndroidUtil.getAppVersionName(this);
        // Both requests are built with the current app version name. A JSONException from the
        // first is only printed, and it also skips the second request.
        try {
            settingBusiness.getActivityListData(appVers);
            settingBusiness.getRecommendAppListData(appVers);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        iv_waring.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent carries both permission flags so the warning screen receives each
                // one. When both are false, a dialog saying the user has no permission for this
                // feature is shown instead.
                if (payment || sto) {
                    Intent intent = new Intent();
                    intent.setAction(WiseActions.EarlyWarning_Action);
                    intent.putExtra("payment", payment);
                    intent.putExtra("sto", sto);
                    startActivity(intent);
                } else {
                    baseAct.sendMessageToActivity("您没有查看此功能的权限", MessageType.SHOW_DIALOG);
                }
            }
        });
    }

    /**
     * Also called again after switching to the demo account, so the names are re-read from
     * UserLoginInfo and the menu listeners are registered again.
     */
    private void initSlideMenu() {
        mMenu = (MainSlidingMenu) this.findViewById(R.id.id_menu) ;
        initSlideMenuData();
    }

    private void initSlideMenuData() {
        String userName = UserLoginInfo.getInstances().getUserName();
        String contactName = UserLoginInfo.getInstances().getContactName();
        TextView sliding_username = (TextView) mMenu.findViewById(R.id.sliding_username);
        // contactName must not be null, since equals is called on it. When it matches the demo
        // user name resource, a fixed demo-account label is shown instead of the name.
        if(contactName.equals(getResources().getString(R.string.show_username))){
            sliding_username.setText("演示帐号");
        }else{
            sliding_username.setText(contactName);
        }
        TextView slide_login_name = (TextView) mMenu.findViewById(R.id.slide_login_name);
        slide_login_name.setText(userName);
        initMenuClickListener();
    }

    private void initMenuClickListener() {
        mMenu.findViewById(R.id.main_sliding_menu_home).setOnClickListener(menuClickListener);
        mMenu.findViewById(R.id.main_sliding_menu_update_version).setOnClickListener(menuClickListener);
        mMenu.findViewById(R.id.main_sliding_menu_update_set).setOnClickListener(menuClickListener);
        mMenu.findViewById(R.id.main_sliding_menu_about).setOnClickListener(menuClickListener);
        mMenu.findViewById(R.id.main_sliding_menu_logout).setOnClickListener(menuClickListener);
    }

    /**
     * One listener is shared by all five menu items and chooses its action by view id. The intent
     * variable is reused only by the update-setting and about cases.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = null;
            switch (view.getId()) {
                // Starts MainActivity again from the inherited base context with a plain intent
                // that carries no flags or extras.
                case R.id.main_sliding_menu_home:
                    Intent intent_home = new Intent();
                    intent_home.setClass(baseContext, MainActivity.class);
                    baseContext.startActivity(intent_home);
                    break;
                case R.id.main_sliding_menu_update_version:
                    // A reply whose action name equals CheckVersionBusiness.ACT_GetMobileVersion
                    // is handled in handle, which passes its data to updateAppVersion with false.
                    // A JSONException while building the request is only printed.
                    CheckVersionBusiness vbusiness = new CheckVersionBusiness(MainActivity.this);
                    try {
                        vbusiness.GetMobileVersion(BusiUtil.getAppId(), AndroidUtil.getAppVersionName(MainActivity.this));// 检查应用版本号
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.main_sliding_menu_update_set:
                    intent = new Intent();
                    intent.setAction(WiseActions.AppUpdateWay_Action);
                    intent.putExtra("IsAuto", BusiUtil.getSharedPreferencesValue(MainActivity.this, PARAM_AppUpdateSet, false));
                    startActivity(intent);
                    break;
                case R.id.main_sliding_menu_about:
                    intent = new Intent();
                    intent.setAction(WiseActions.About_Action);
                    startActivity(intent);
                    // Opening About also hides the side-menu red dot, which handle may have made
                    // visible.
                    setIsShowdRedDotTwo();
                    break;
                case R.id.main_sliding_menu_logout:
                    logout();
                    break;
            }
        }

    };


    /**
     * Both flags start false and are only ever set to true, by getPermessition; nothing in this
     * class resets them.
     */
    boolean payment=false;
    boolean sto=false;

    /**
     * Admins get both flags without reading the permission array. For other users every entry is
     * checked for the two MenuId values. An entry that is not an object or lacks MenuId throws a
     * JSONException, which is printed, and the loop moves on to the next entry. For non-admins the
     * permission array must be non-null, since its length is read.
     */
    public void getPermessition(){
        new ArrayList<>();
        JSONArray arrObj= UserLoginInfo.getInstances().getLoginUserPerm();
        if(UserLoginInfo.getInstances().getIsAdmin()){
            payment=true;
            sto=true;
        }else{
            for(int i=0;i<arrObj.length();i++){
                try {
                    JSONObject obj=arrObj.getJSONObject(i);
                    if(obj.getString("MenuId").equals("310102")){
                        payment=true;
                    }else if(obj.getString("MenuId").equals("310104")){
                        sto=true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * True only during the two seconds after a first back press, until restartHandler clears it.
     */
    private boolean isExit;

    /**
     * A back press while the menu is open only closes the menu and returns true. Otherwise exit()
     * runs and false is returned without calling super. Every other key goes to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnResult = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // 如果展开，将左侧摘要隐藏
            if (mMenu.isShowing()) {
                mMenu.toggle();
                returnResult = true;
                return returnResult;
            }

            exit();
        } else {
            returnResult = super.onKeyDown(keyCode, event);
        }

        return returnResult;
    }

    /**
     * The first press sets isExit, shows a toast saying to press again to exit, and schedules the
     * reset after 2000 ms. A second press inside that window opens the home screen, finishes every
     * activity in the inherited activityList and ends the process. For example, presses at 0 s and
     * 1.5 s exit, while presses at 0 s and 2.5 s only show the toast twice.
     */
    public void exit() {
        if (isExit) {
            // 返回桌面
            Intent i = new Intent("android.intent.action.MAIN");
            i.addCategory("android.intent.category.HOME");
            startActivity(i);

            for (int k = 0; k < activityList.size(); k++) {
                activityList.get(k).finish();
            }

            System.exit(0);
            isLogin = false;
        } else {
            isExit = true;
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();

            restartHandler.sendEmptyMessageDelayed(0, 2000);
        }
    }

    /**
     * Created with the no-argument constructor while the activity is being constructed, so it is
     * bound to that thread's looper. Any message, whatever its what value, clears the exit flag.
     */
    Handler restartHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            isExit = false;
        }
    };

    /**
     * Only BusinessData payloads are examined. When RP_IsSuccess is false, RP_Message is shown in
     * a dialog. A JSONException anywhere stops the remaining steps of that reply but is only
     * printed, and super.handle is still always called. Routing to a fragment casts the current
     * tab's fragment to ReportFragment or ShopFragment, so the current tab must host that class;
     * only JSONException is caught.
     */
    @Override
    public void handle(Object data, MessageType messageType) {
        try {
            // 处理业务请求数据
            if (data instanceof BusinessData) {
                BusinessData businessData = (BusinessData) data;
                if (businessData.getData().getBoolean(BusinessData.RP_IsSuccess)) {

                    // The main report data is sent to the current fragment without the isVisible
                    // check used by the shop replies below.
                    if ("ACT_queryMainReportData".equals(businessData.getActionName())) {

                        JSONObject resultData = businessData.getData().getJSONObject(BusinessData.PARAM_DATA);
                        String tag = tabHost.getCurrentTabTag();

                        ReportFragment fragment = (ReportFragment) getSupportFragmentManager().findFragmentByTag(tag);

                        fragment.send(ReportFragment.QUERY_Main_Report_Data,resultData);

                    } else if (CheckVersionBusiness.ACT_GetMobileVersion.equals(businessData.getActionName())) {
                        // 检查版本
                        JSONObject resultData = businessData.getData().getJSONObject(BusinessData.PARAM_DATA);
                        baseAct.updateAppVersion(resultData, false);
                    } else if ("SystemConfig.GetActivityList".equals(businessData.getActionName())) {
                        // Only the first entry of Data is used, and an empty or missing array
                        // leaves every flag and dot unchanged. A new ActivityId turns both red-dot
                        // flags on, while the same id turns them off; the id is then stored and
                        // the dots follow the stored flags. For example, with "A" stored and "B"
                        // received, both dots show and "B" is stored; a later "B" hides them. The
                        // stored id key has no suffix, but the dot flags do.
                        JSONObject detailrpData = businessData.getData().getJSONObject(BusinessData.PARAM_DATA);
                        JSONArray jsonArray = detailrpData.getJSONArray("Data");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            JSONObject obj = jsonArray.getJSONObject(0);
                            String activityId = BusiUtil.getValue(obj, "ActivityId");
                            String oldActivityId = BusiUtil.getSharedPreferencesValue(this, "ActivityId");
                            if (!activityId.equals(oldActivityId)) {//当前获取的ActivityId跟保存在本地的值比较，如果不一样代表没有看过
                                BusiUtil.setSharedPreferencesValue(this, "IsShowedRedDotSlideMenu" + suffix, true);//是否显示侧滑菜单红点
                                BusiUtil.setSharedPreferencesValue(this, "IsShowedRedDotMain" + suffix, true);//是否显示首页红点
                                BusiUtil.setSharedPreferencesValue(this, "IsShowedRedDotAppRecommend" + suffix, false);//是否显示应用推荐
                            } else {
                                BusiUtil.setSharedPreferencesValue(this, PARAM_Is_Need_Show_Red_Dot_SlideMenu + suffix, false);
                                BusiUtil.setSharedPreferencesValue(this, PARAM_Is_Need_Show_Red_Dot_Main + suffix, false);
                            }
                            BusiUtil.setSharedPreferencesValue(this, "ActivityId", activityId);
                            boolean isNeedShowRedDotMain = BusiUtil.getSharedPreferencesValue(this, PARAM_Is_Need_Show_Red_Dot_Main+suffix, false);
                            if (isNeedShowRedDotMain) {//首页红点是否显示标志位
                                findViewById(R.id.tips_red_dot).setVisibility(View.VISIBLE);
                            } else {
                                findViewById(R.id.tips_red_dot).setVisibility(View.GONE);
                            }

                            boolean isNeedShowRedDotSlideMenu = BusiUtil.getSharedPreferencesValue(this, PARAM_Is_Need_Show_Red_Dot_SlideMenu+suffix, false);
                            if (isNeedShowRedDotSlideMenu) {//侧滑菜单红点是否显示标志位
                                findViewById(R.id.tips_red_dot_two).setVisibility(View.VISIBLE);
                            } else {
                                findViewById(R.id.tips_red_dot_two).setVisibility(View.GONE);
                            }
                        }
                    } else if ("ACT_queryWarning".equals(businessData.getActionName())) {
                        JSONObject date = businessData.getData().getJSONObject(BusinessData.PARAM_DATA);
                        // The badge is hidden only when all three counts are exactly the string
                        // "0"; values of "0", "0" and "3" show it. A missing key throws a
                        // JSONException and leaves the badge as it was.
                        if(date.getString("HighInventoryNumber").equals("0") && date.getString("ClienTreceiveNumber").equals("0") && date.getString("SupplierPayNumber").equals("0")){
                            iv_waring_hot.setVisibility(View.GONE);
                        }else{
                            iv_waring_hot.setVisibility(View.VISIBLE);
                        }
                    }else if("ACT_queryBusiStateSaleData".equals(businessData.getActionName())){
                        JSONObject resultData = businessData.getData().getJSONObject(BusinessData.PARAM_DATA);
                        // Only the PointList array is passed on, not the whole data object, and
                        // this reply is sent without a visibility check.
                        JSONArray PointList = resultData.getJSONArray("PointList");
                        String tag = tabHost.getCurrentTabTag();
                        ShopFragment fragment =(ShopFragment) getSupportFragmentManager().findFragmentByTag(tag);
                        fragment.send(ShopFragment.QUERY_Sale_Data,PointList);

                    }else if("ACT_queryBusiStateEmployeeSaleData".equals(businessData.getActionName())){
                        JSONObject resultData = businessData.getData().getJSONObject(BusinessData.PARAM_DATA);
                        String tag = tabHost.getCurrentTabTag();
                        ShopFragment fragment =(ShopFragment) getSupportFragmentManager().findFragmentByTag(tag);
                        // The employee, total and inventory replies are dropped when the current
                        // shop fragment is not visible.
                        if (fragment.isVisible()){
                            fragment.send(ShopFragment.QUERY_Employee_Data,resultData);
                        }

                    }else if("ACT_queryBusiStateTotalData".equals(businessData.getActionName())){
                        JSONObject totalData = businessData.getData().getJSONObject(BusinessData.PARAM_DATA);
                        String tag = tabHost.getCurrentTabTag();
                        ShopFragment fragment =(ShopFragment) getSupportFragmentManager().findFragmentByTag(tag);
                        if (fragment.isVisible()){
                            fragment.send(ShopFragment.QUERY_Total_Data,totalData);
                        }
                    }else if("ACT_queryInventoryReport".equals(businessData.getActionName())){
                        JSONObject totalData = businessData.getData().getJSONObject(BusinessData.PARAM_DATA);
                        String tag = tabHost.getCurrentTabTag();
                        ShopFragment fragment =(ShopFragment) getSupportFragmentManager().findFragmentByTag(tag);
                        if (fragment.isVisible()){
                            fragment.send(ShopFragment.QUERY_Sto_Data,totalData);
                        }
                    }

                } else {
                    sendMessageToActivity(businessData.getData().getString(BusinessData.RP_Message), MessageType.SHOW_DIALOG);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        super.handle(data, messageType);
    }


    /**
     * 新用户引导界面
     */
    private void showIndex() {
        // Mode 0 is MODE_PRIVATE. The key combines the inherited suffix, the guide key and the app
        // version name, so the guide appears at most once for each suffix and version. The flag is
        // committed before the dialog opens, so closing the app mid-guide does not bring it back.
        SharedPreferences settings = getSharedPreferences(APPConstants.SharedPreferences_URL, 0);
        String param=PARAM_IS_FIRST_TO_MAIN + AndroidUtil.getAppVersionName(this);
        boolean isShowed = settings.getBoolean(suffix + param, false);

        if (!isShowed) {
            settings.edit().putBoolean(suffix + param, true).commit();
            newWizard2Dialog = NewWizard2Dialog.createDialog(this);
            Button complete_btn = (Button) newWizard2Dialog.findViewById(R.id.complete_btn);
            complete_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    newWizard2Dialog.dismiss();
                }
            });
            newWizard2Dialog.show();
        }
    }

    /**
     * Called by the continue button of the setup dialog to show both red dots at once.
     */
    private void setRedDotTipsViewVisiable() {
        findViewById(R.id.tips_red_dot).setVisibility(View.VISIBLE);
        findViewById(R.id.tips_red_dot_two).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Called when About is opened; it only hides the side-menu dot and does not touch the stored
     * flags.
     */
    private void setIsShowdRedDotTwo() {//设置点击了关于页面的红点
        findViewById(R.id.tips_red_dot_two).setVisibility(View.GONE);
    }

    /**
     * 根据登录返回的sobstate 展示弹出框
     *
     * @return sobstate不为0时返回true
     */
    private boolean getSobState() {
        // The setup dialog is shown whenever the login sob state is 0, and false is returned. Any
        // other state returns true without a dialog.
        int sobstate = UserLoginInfo.getInstances().getLoginSobState();
        boolean isNotInit = false;
        if (sobstate == 0) {
            SharedPreferences settings = getSharedPreferences(APPConstants.SharedPreferences_URL,
                    0);
            String param = PARAM_IsShowedSOBStateAlert + AndroidUtil.getAppVersionName(this);
            settings.getBoolean(param, false);

            settings.edit().putBoolean(param, true).commit();

            newWizard1Dialog = NewWizard1Dialog.createDialog(this);

            newWizard1Dialog.show();

            Button showAccount = (Button) newWizard1Dialog
                    .findViewById(R.id.alert_btn_show_account);

            showAccount.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Switches to the demo account using the bundled login.json asset. The dialog
                    // is dismissed and LoginActivity.is_show_account_login is set before the asset
                    // is read, so both happen even if reading fails. The buffer is sized by
                    // available() and filled with a single read, then decoded as UTF-8.
                    AndroidUtil.showToastMessage(MainActivity.this, "正在切换至演示账号", Toast.LENGTH_LONG);
                    newWizard1Dialog.dismiss();
                    LoginActivity.is_show_account_login = true;
                    String text = " ";
                    InputStream is = null;
                    try {
                        is = getAssets().open("login.json");
                        int size = is.available();
                        // Read the entire asset into a local byte buffer.
                        byte[] buffer = new byte[size];
                        is.read(buffer);
                        is.close();
                        // Convert the buffer into a string.
                        text = new String(buffer, "UTF-8");

                        try {
                            JSONObject rpJson = new JSONObject(text);
                            // 保存登录信息
                            SharedPreferences userLogin = getSharedPreferences(
                                    APPConstants.SP_USERLOGIN_URL, 0);
                            String login_name = getResources().getString(
                                    R.string.show_username);
                            // The raw JSON text is stored in the user-login preferences under the
                            // demo login name as the key. This happens before Data is read, so it
                            // stays even if a later step throws.
                            userLogin.edit().putString(login_name, text)
                                    .commit();
                            // 设置登录用户信息
                            UserLoginInfo.getInstances().setLoginInfo(rpJson.getJSONObject("Data"));

                            LocalUserInfo.getInstances().setLoginName(getResources().getString(R.string.show_username));
                            UserLoginInfo.getInstances().setUserLoginName(getResources().getString(R.string.show_username));

                            String login_password = getResources().getString(
                                    R.string.show_passsword);
                            // The demo password resource goes into the static
                            // LocalUserInfo.tempPwd.
                            LocalUserInfo.tempPwd = login_password;
                            String deadline = rpJson.getJSONObject("Data").getString("DeadLineDateStr");
                            LocalUserInfo.getInstances().setLoginName(getResources().getString(R.string.show_username));
                            UserLoginInfo.getInstances().setUserLoginName(getResources().getString(R.string.show_username));

                            LocalUserInfo.getInstances().setDeadLine(deadline);

                            findViewById(R.id.show_account_tips).setVisibility(View.VISIBLE);

                            if (getIntent().hasExtra("Is_show") && getIntent().getBooleanExtra("Is_show", false)) {
                                findViewById(R.id.show_account_tips).setVisibility(View.VISIBLE);
                            }
                            // Re-runs the menu setup so that the side menu shows the names now
                            // held for the demo account.
                            initSlideMenu();
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }


                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }


                }
            });

            Button continueBtn = (Button) newWizard1Dialog
                    .findViewById(R.id.alert_btn_continue);

            // Continuing keeps the current account and turns on both red dots.
            continueBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    newWizard1Dialog.dismiss();
                    setRedDotTipsViewVisiable();
                }
            });

        } else {
            isNotInit = true;
        }

        return isNotInit;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Adds one tab for each MainTabEnum value in declaration order. The menu name serves as both
     * tag and label, and the icon is drawn above the text. Because tabs are added in order, widget
     * child i is the indicator just added, which is why the touch listener is attached by index.
     */
    public void initTabHost() {

        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(this,getSupportFragmentManager(),R.id.realtabcontent);
        // A null divider drawable removes the separators between the tab indicators.
        tabHost.getTabWidget().setDividerDrawable(null);

        MainTabEnum[] tabs = MainTabEnum.values();
        int count = tabs.length;
        for(int i=0;i<count;++i){
            MainTabEnum mainTab = tabs[i];
            TabHost.TabSpec tabSpec =tabHost.newTabSpec(mainTab.getMenuName());
            View inidcatorView = LayoutInflater.from(this).inflate(R.layout.tab_indicator,null);
            TextView tv = (TextView) inidcatorView.findViewById(R.id.tab_title);
            Drawable drawable = getResources().getDrawable(mainTab.getMenuIcon());
            tv.setCompoundDrawablesWithIntrinsicBounds(null,drawable,null,null);
            tv.setText(mainTab.getMenuName());
            tabSpec.setIndicator(inidcatorView);
            // Each spec gets a factory that returns an empty View, while the fragment class passed
            // to addTab supplies the tab's content.
            tabSpec.setContent(new TabHost.TabContentFactory() {

                @Override
                public View createTabContent(String tag) {
                    return new View(MainActivity.this);
                }
            });

            tabHost.addTab(tabSpec,mainTab.getClz(),null);
            tabHost.getTabWidget().getChildAt(i).setOnTouchListener(this);
        }

    }

    /**
     * Acts only on ACTION_DOWN over the indicator of the tab already shown. For example, touching
     * tab A while on A calls onTabReselect when the fragment implements OnTabReselectListener, and
     * returns true to consume the touch. Touching another tab returns false so that the tab host
     * switches tabs normally.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        boolean result = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN && v.equals(tabHost.getCurrentTabView())) {
            Fragment fragment = getCurrentFragment();
            // 是否重复点击当前
            if (fragment != null && fragment instanceof OnTabReselectListener) {
                OnTabReselectListener listener = (OnTabReselectListener) fragment;

                listener.onTabReselect();
                result = true;
            }
        }

        return result;
    }

    /**
     * 获取当前Fragment
     */
    private Fragment getCurrentFragment() {
        // Returns null while no fragment has been added under the current tag, which onTouch
        // checks before using it.
        return getSupportFragmentManager().findFragmentByTag(tabHost.getCurrentTabTag());
    }
}
