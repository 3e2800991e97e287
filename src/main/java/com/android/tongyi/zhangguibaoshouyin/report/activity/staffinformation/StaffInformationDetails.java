/*
 * Shows one staff member's details, received as string extras, and offers call, placeholder and
 * SMS actions. initData binds the views, fills them from the extras and replaces empty phone,
 * email, address and price permission with "无". UserName and UserPhone are kept in fields because
 * onClick later builds the call and SMS intents from them.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.staffinformation;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.obbedor.app.core.activity.BaseActivity;
import com.obbedor.app.core.common.MessageType;
import com.obbedor.app.core.views.TitleBarView;

public class StaffInformationDetails extends BaseActivity implements View.OnClickListener {
    TitleBarView titleBar = null;
    private RelativeLayout rela_1,rela_2,rela_3;
    private TextView tv_name,tv_identity,tv_card,tv_phone,
            tv_email,tv_address,tv_jurisdiction,tv_allow;
    /**
     * Filled from the UserPhone extra; an empty value makes the call row show a dialog instead of
     * dialing.
     */
    private String UserPhone = "";
    private  String UserName = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.staff_information_details);
        initData();
    }
    public void initData() {
        titleBar = (TitleBarView) findViewById(R.id.titleBar);
        titleBar.setTitle("员工详情资料");
        tv_name = (TextView) findViewById(R.id.sta_tv_name);
        tv_identity = (TextView) findViewById(R.id.sta_tv_role);
        tv_card = (TextView) findViewById(R.id.sta_tv_num);
        tv_phone = (TextView) findViewById(R.id.sta_tv_phone);
        tv_email = (TextView) findViewById(R.id.sta_tv_email);
        tv_address = (TextView) findViewById(R.id.sta_tv_address);
        tv_jurisdiction = (TextView) findViewById(R.id.sta_tv_jur);
        tv_allow = (TextView) findViewById(R.id.sta_tv_order);
        rela_1 = (RelativeLayout) findViewById(R.id.rela_1);
        rela_2 = (RelativeLayout) findViewById(R.id.rela_2);
        rela_3 = (RelativeLayout) findViewById(R.id.rela_3);
        rela_1.setOnClickListener(this);
        rela_2.setOnClickListener(this);
        rela_3.setOnClickListener(this);
        // The extra names read here are the ones StaffInformationActivity.onItemClick puts into
        // the intent.
        if(getIntent()!=null) {
            UserName = getIntent().getExtras().getString("UserName");
            String Rolename = getIntent().getExtras().getString("Rolename");
            UserPhone = getIntent().getExtras().getString("UserPhone");
            String WorkNumber = getIntent().getExtras().getString("WorkNumber");
            String Address = getIntent().getExtras().getString("Address");
            String PricePrivilege = getIntent().getExtras().getString("PricePrivilege");
            String UserEmail = getIntent().getExtras().getString("UserEmail");
            String ViewOtherOrder = getIntent().getExtras().getString("ViewOtherOrder");

            tv_name.setText(UserName);
            tv_identity.setText(Rolename);
            tv_phone.setText(UserPhone);
            // Work number and both permission lines get a fixed label prefix; role, work number
            // and view-other-orders are shown as received, with no "无" replacement.
            tv_card.setText("工号：" + WorkNumber);
            tv_email.setText(UserEmail);
            tv_address.setText(Address);
            tv_jurisdiction.setText("价格权限：" + PricePrivilege);
            tv_allow.setText("查看他人单据：" + ViewOtherOrder);
            // These checks run after the setText calls above, so they overwrite text that was just
            // set empty.
            if(UserPhone.equals("")){
                tv_phone.setText("无");
            }
            if(UserEmail.equals("")){
                tv_email.setText("无");
            }
            if(Address.equals("")){
                tv_address.setText("无");
            }
            if(PricePrivilege.equals("")){
                tv_jurisdiction.setText("价格权限：无");
            }
        }
    }
    @Override
    public void onClick(View v) {
        // rela_1 dials the phone, rela_2 only shows a dialog, and rela_3 opens an SMS composer
        // with name and phone prefilled.
        switch (v.getId()){
            case R.id.rela_1:
                if(UserPhone.equals("")){
                    baseAct.sendMessageToActivity("请在后台添加手机号",
                            MessageType.SHOW_DIALOG);
                }else{
                    // ACTION_CALL dials at once instead of opening the dialer, which on Android
                    // requires the CALL_PHONE permission.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+UserPhone));
                    startActivity(intent);
                }
                break;
            case R.id.rela_2:
                baseAct.sendMessageToActivity("即将发布，敬请期待",
                        MessageType.SHOW_DIALOG);
                break;
            case R.id.rela_3:
                Intent it = new Intent(Intent.ACTION_VIEW);
                // This type with the sms_body extra opens the messaging app with the text filled
                // in and no recipient set; the body is sent even when UserPhone is empty.
                it.setType("vnd.android-dir/mms-sms");
                it.putExtra("sms_body", "名称："+ UserName+"\n电话："+UserPhone);
                startActivity(it);
                break;
        }
    }
}
