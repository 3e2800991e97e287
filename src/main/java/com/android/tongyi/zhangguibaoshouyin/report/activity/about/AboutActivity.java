/*
 * About screen that fills its rows from string resources, the app version and the logged-in user's
 * service data, then sends row taps to calls, mail, web pages, sharing, help and the
 * recommended-apps list. product_type "1" shows the phone row and hides the QQ contact row, and
 * any other value does the reverse. The service-number row appears only when a number exists and
 * multi-store mode is on; the adviser row depends on the remaining service days. A stored flag,
 * keyed by a fixed name plus the base class's suffix, shows the red dot on the recommended-apps
 * row, and tapping that row clears it.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.about;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.android.tongyi.zhangguibaoshouyin.report.activity.setting.ShareActivity;
import com.obbedor.app.core.activity.BaseActivity;
import com.obbedor.app.core.bean.UserLoginInfo;
import com.obbedor.app.core.common.AndroidUtil;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.DateUtil;
import com.obbedor.app.core.common.MessageType;
import com.obbedor.app.core.common.StringUtil;
import com.obbedor.app.core.common.WiseActions;
import com.obbedor.app.core.views.TitleBarView;

import java.util.Date;

/**
 * 关于界面<br>
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The same key plus suffix is read in init to show the red dot and set to false in onClick.
     */
    public static final String PARAM_Is_Need_Show_Red_Dot_App_Recommend = "IsShowedRedDotAppRecommend";

    /**
     * Activity 创建
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        TitleBarView mTitleBar = (TitleBarView) findViewById(R.id.titleBar);
        mTitleBar.setTitle("关于我们");
        TextView tv = (TextView) findViewById(R.id.app_name);
        // Compared as a string, so only the exact value "1" selects the first layout.
        if (getResources().getString(R.string.product_type).equals("1")) {
            tv.setText(getResources().getString(R.string.app_name) + "收银软件");
            findViewById(R.id.dialog_ll).setVisibility(View.VISIBLE);
            findViewById(R.id.qq_contact_ll).setVisibility(View.GONE);
        } else {
            tv.setText(getResources().getString(R.string.app_name));
            findViewById(R.id.dialog_ll).setVisibility(View.GONE);
            findViewById(R.id.qq_contact_ll).setVisibility(View.VISIBLE);
        }
        TextView versionNo = (TextView) findViewById(R.id.version_no);
        versionNo.setText("V" + AndroidUtil.getAppVersionName(this));
        //电话联系
        findViewById(R.id.dialog_ll).setOnClickListener(this);
        //查看使用说明
        findViewById(R.id.version).setOnClickListener(this);
        //发邮件
        findViewById(R.id.email_ll).setOnClickListener(this);
        //跳转新浪微博
        findViewById(R.id.weibo_ll).setOnClickListener(this);
        //跳转QQ空间
        findViewById(R.id.qq_ll).setOnClickListener(this);
        //跳转到官网
        findViewById(R.id.official_site_ll).setOnClickListener(this);
        // The adviser row's listener is set here but can be removed again below once service has
        // expired.
        findViewById(R.id.counselor_ll).setOnClickListener(this);
        findViewById(R.id.recommend_app_LL).setOnClickListener(this);

        // Both a non-empty service number and multi-store mode are needed; if either is missing,
        // both service views are hidden.
        if (StringUtil.isStringNotEmpty(UserLoginInfo.getInstances().getServiceNumber()) && BusiUtil.isOpenManyStores()) {
            findViewById(R.id.service_line).setVisibility(View.VISIBLE);//多门店服务显示
            findViewById(R.id.service_ll).setVisibility(View.VISIBLE);
            findViewById(R.id.counselor_ll_arrow).setVisibility(View.VISIBLE);
            TextView tv3 = (TextView) findViewById(R.id.serviceNumber);
            tv3.setText(UserLoginInfo.getInstances().getServiceNumber());
        }else {
            findViewById(R.id.service_line).setVisibility(View.GONE);//多门店服务显示
            findViewById(R.id.service_ll).setVisibility(View.GONE);
        }
        //  服务剩余天数大于-8时，联系服务顾问可见
        if (StringUtil.isStringNotEmpty(UserLoginInfo.getInstances().getServiceRemainDay()) && StringUtil.strToDouble(UserLoginInfo.getInstances().getServiceRemainDay())>-8) {
            findViewById(R.id.counselor_line).setVisibility(View.VISIBLE);  //联系服务顾问
            findViewById(R.id.counselor_ll).setVisibility(View.VISIBLE);
            // Remaining days are parsed as a number: 5 shows the adviser's name and phone, while 0
            // or -3 keep the row visible but take the expired branch below.
            if (StringUtil.strToDouble(UserLoginInfo.getInstances().getServiceRemainDay())>0){
                TextView tv2 = (TextView) findViewById(R.id.manager);//联系服务顾问
                tv2.setText(UserLoginInfo.getInstances().getServiceStaffName());
                TextView tv3 = (TextView) findViewById(R.id.counselor_Number);//联系服务顾问电话
                tv3.setText(UserLoginInfo.getInstances().getServicePhone());
            }else {//小于等于0的情况
                // When the interval from now to the service end date is at most 7 days, the row
                // becomes a notice; for a larger interval nothing is changed here, so the row
                // keeps its layout defaults and its click listener.
                if (DateUtil.getIntervalDays(new Date(), DateUtil.parseDateStrToDate(UserLoginInfo.getInstances().getServiceEndDate()))<=7){
                        //到期不超过7天的欠费情况，提示续费
                        findViewById(R.id.counselor_ll_arrow).setVisibility(View.INVISIBLE);
                        findViewById(R.id.manager).setVisibility(View.GONE);
                        TextView tv3 = (TextView) findViewById(R.id.counselor_Number);//联系服务顾问电话
                        tv3.setText("服务已到期，请至网页端续费");
                        // Removing the listener keeps a tap on the notice from dialling the notice
                        // text, since the counselor case in onClick dials whatever the number
                        // field holds.
                        findViewById(R.id.counselor_ll).setOnClickListener(null);
                }
            }
        }else {
            findViewById(R.id.counselor_line).setVisibility(View.GONE);
            findViewById(R.id.counselor_ll).setVisibility(View.GONE);
        }

        // 判断是否需要显示推荐应用小红点
        boolean IsNeedShowRedDotSlideMenu = BusiUtil.getSharedPreferencesValue(this, PARAM_Is_Need_Show_Red_Dot_App_Recommend + suffix, false);
        if (IsNeedShowRedDotSlideMenu) {
            findViewById(R.id.tips_red_dot_slide).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tips_red_dot_slide).setVisibility(View.GONE);
        }
    }

    /**
     * Nothing in this screen's code sends a server request, so there are no replies to handle.
     */
    @Override
    public void handle(Object data, MessageType messageType) {

    }

    /**
     * 事件处理
     */
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.version:
                try {
                    intent = new Intent();
                    intent.setAction(WiseActions.Help_Action);
                    startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case R.id.dialog_ll:
                try {
                    // ACTION_CALL dials directly and needs the call-phone permission; a failure
                    // when starting it, such as a missing permission, is caught and printed.
                    Intent myIntentDial = new Intent("android.intent.action.CALL", Uri.parse("tel:"
                            + getString(R.string.link_phone)));
                    startActivity(myIntentDial);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case R.id.email_ll:
                // ACTION_SENDTO with a mailto URI limits the choice to mail apps, and the chooser
                // lets the user pick one.
                Intent data = new Intent(Intent.ACTION_SENDTO);
                data.setData(Uri.parse("mailto:" + getResources().getString(R.string.about_mail)));
                data.putExtra(Intent.EXTRA_SUBJECT, "慧铺");
                this.startActivity(Intent.createChooser(data, "请选择邮件发送软件"));
                break;
            case R.id.official_site_ll:
                String officialSite = "http://" + getResources().getString(R.string.official_site);
                Uri uri = Uri.parse(officialSite);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
                break;
            case R.id.counselor_ll: //联系服务顾问
                TextView num = (TextView) findViewById(R.id.counselor_Number); //获取textview 组件
                // The number is the text init put in the field, the user's service phone; when
                // init filled nothing, it is the layout's default text.
                String number = (String) num.getText(); //获取到电话号码
                intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
                // NEW_TASK opens the dialer in its own task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //在新任务中打开拨号页面
                startActivity(intent);
                break;
            case R.id.weibo_ll:
                // Weibo opens ShareActivity by class, while the QQ Zone case below starts an
                // action; both pass the share target in the WEIBOTYPE extra.
                Intent intentToWeibo = new Intent(this, ShareActivity.class);
                intentToWeibo.putExtra("WEIBOTYPE", "sina");
                startActivity(intentToWeibo);
                break;
            case R.id.qq_ll:
                Intent intentToQQ = new Intent();
                intentToQQ.setAction(WiseActions.Share_Action);
                intentToQQ.putExtra("WEIBOTYPE", "qzone");
                startActivity(intentToQQ);
                break;
            case R.id.recommend_app_LL:
                //去掉小红点
                findViewById(R.id.tips_red_dot_slide).setVisibility(View.GONE);
                // Saving false keeps the dot hidden on later visits, because init reads this key.
                BusiUtil.setSharedPreferencesValue(this, PARAM_Is_Need_Show_Red_Dot_App_Recommend + suffix, false);

                Intent intent_recommond = new Intent();
                intent_recommond.setAction(WiseActions.RecommendApp_Action);
                startActivity(intent_recommond);
                break;
            default:
                break;
        }
    }

}
