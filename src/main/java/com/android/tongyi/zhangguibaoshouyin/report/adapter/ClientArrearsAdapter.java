/*
 * Binds a list of client debt records, each a string-keyed map, to rows showing name, card code,
 * phone and receivable amount. The public key constants name the map fields each row reads.
 * getView refills a recycled row through a ViewHolder kept in the row's tag, so child views are
 * looked up only when a row is first inflated.
 */
package com.android.tongyi.zhangguibaoshouyin.report.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.StringUtil;

import java.util.List;
import java.util.Map;

public class ClientArrearsAdapter extends ArrayAdapter<Map<String, Object>> {
    public static String PARAM_CountObj = "CountObj";
    public static String PARAM_ReceiveList = "ReceiveList";
    // 以上是请求参数
    //客户列表字段
    public static String PARAM_Name = "Name";
    public static String PARAM_Code = "Code";
    public static String PARAM_Receivables = "Receivables";
    public static String PARAM_Tel = "Tel";
    public static String PARAM_LinkMan = "LinkMan";
    public static String PARAM_Id = "Id";
    Activity activity = null;

    /**
     * Passes 0 as the layout resource because the overridden getView inflates its own layout
     * instead of using ArrayAdapter's default view.
     */
    public ClientArrearsAdapter(Activity activity1,
                                List<Map<String, Object>> fileInfoist) {
        super(activity1, 0, fileInfoist);
        this.activity = activity1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Map<String, Object> map = getItem(position);
        ViewHolder holder = null;
        if (convertView == null) {// 加载布局
            convertView = ((Activity) getContext()).getLayoutInflater()
                    .inflate(R.layout.item_client_arrears, null);
            holder = new ViewHolder();
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.item_client_iv_qupta);
            holder.tv_name = (TextView) convertView.findViewById(R.id.item_clent_tv_name);
            holder.tv_code = (TextView) convertView.findViewById(R.id.item_clent_tv_cardno_);
            holder.tv_tel=(TextView)convertView.findViewById(R.id.item_clent_tv_phonenp);
            holder.tv_receivables = (TextView) convertView.findViewById(R.id.item_client_iv_amt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_name.setText(BusiUtil.getValueFromMap(map, PARAM_Name));
        // The placeholder is written first on every bind so that a recycled row never keeps the
        // previous client's phone. It is replaced only when the Tel value is non-empty.
        holder.tv_tel.setText("无");
        if(!BusiUtil.getValueFromMap(map,PARAM_Tel).equals("")){
            holder.tv_tel.setText(BusiUtil.getValueFromMap(map,PARAM_Tel));
        }
        holder.tv_code.setText(BusiUtil.getValueFromMap(map,PARAM_Code));
        // The amount comes from the Receivables key and is formatted by StringUtil.parseMoneyView.
        // Name, code and amount are overwritten on every bind, so no stale value survives
        // recycling.
        holder.tv_receivables.setText(StringUtil.parseMoneyView(BusiUtil.getValueFromMap(map,PARAM_Receivables)));
        return convertView;
    }

    static class ViewHolder {
        ImageView iv_icon;
        TextView tv_name;//名称
        TextView tv_code;//卡号
        TextView tv_tel;//手机号
        TextView tv_receivables;//欠款金额

    }

}
