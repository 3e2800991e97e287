/*
 * Renders a client's debt history, where the backing list mixes date header entries with
 * transaction entries. Items carrying the BusinessData.PARAM_ShowHead key become a header showing
 * the business date. All other items become a detail row with document code, salesperson, amount
 * and a type icon. The constructor's type string chooses between the receivable and payable
 * wording and icon sets, and each transaction's BusinessType picks the icon within that set.
 */
package com.android.tongyi.zhangguibaoshouyin.report.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.obbedor.app.core.bean.BusinessData;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.StringUtil;

import java.util.List;
import java.util.Map;

public class ClientArrearsDetailsAdapter extends ArrayAdapter<Map<String, Object>> {
    public static String PARAM_CountObj = "CountObj";
    public static String PARAM_Code = "Code";
    public static String PARAM_Name = "Name";
    public static String PARAM_SumReceivables = "SumReceivables";
    public static String PARAM_ReceiveDetailList = "ReceiveDetailList";
    public static String PARAM_BusinessDate = "BusinessDate";
    public static String PARAM_BusinessCode = "BusinessCode";
    public static String PARAM_BusinessName = "BusinessName";
    public static String PARAM_BusinessType = "BusinessType";
    public static String PARAM_BusinessuserId = "BusinessuserId";
    public static String PARAM_BusinessuserName = "BusinessuserName";
    public static String PARAM_BusinessId = "BusinessId";
    public static String PARAM_Receivables = "Receivables";
    // 以上是请求参数
    Activity activity = null;
    /**
     * "1" selects the receivable wording and icons and "2" the payable ones. Any other value
     * leaves the description and icon at their layout defaults.
     */
    private String type;

    public ClientArrearsDetailsAdapter(Activity activity1,
                                       List<Map<String, Object>> fileInfoist, String type) {
        super(activity1, 0, fileInfoist);
        this.activity = activity1;
        this.type = type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Map<String, Object> map = getItem(position);
        // This is read without a null guard, so every item, header or detail, must carry a
        // BusinessDate value; a missing key makes toString throw.
        String now_date = map.get(PARAM_BusinessDate).toString();
        // A fresh row is inflated on every call and convertView is ignored, since headers and
        // details use different layouts. This also means settings such as a hidden arrow cannot
        // carry over into another row.
        View rowView;
        if (map.containsKey(BusinessData.PARAM_ShowHead)) {
            //有表头的视图
            rowView = ((Activity) getContext()).getLayoutInflater()
                    .inflate(R.layout.common_header, null);

            TextView head_name = (TextView) rowView.findViewById(R.id.Head_Name);
            head_name.setText(now_date);
        } else {
            rowView = ((Activity) getContext()).getLayoutInflater()
                    .inflate(R.layout.item_client_arrears_details, null);
            // The holder here only groups the found views for this call; it is never stored as a
            // tag.
            ViewHolder holder = new ViewHolder();
            holder.iv_type = (ImageView) rowView.findViewById(R.id.item_client_type);
            holder.tv_name = (TextView) rowView.findViewById(R.id.item_clietn_tv_brokerage);
            holder.tv_bill = (TextView) rowView.findViewById(R.id.item_client_details_tv_bill);
            holder.tv_amt = (TextView) rowView.findViewById(R.id.item_client_tv_amt);
            holder.tv_desc = (TextView) rowView.findViewById(R.id.item_client_details_tv_is_desc);
            holder.iv_right = (ImageView) rowView.findViewById(R.id.icon_right);
            holder.tv_bill.setText(BusiUtil.getValueFromMap(map, PARAM_BusinessCode));
            holder.tv_name.setText(BusiUtil.getValueFromMap(map, PARAM_BusinessuserName));
            holder.tv_amt.setText(StringUtil.parseMoneyView(BusiUtil.getValueFromMap(map, PARAM_Receivables)));
            String baseType = BusiUtil.getValueFromMap(map, PARAM_BusinessType);
            BusiUtil.getValueFromMap(map, PARAM_BusinessCode).equals("");
            if (type.equals("1")) {
                holder.tv_desc.setText("应收欠款");

                // BusinessType "0" has no linked document: the code text becomes "无" and the right
                // arrow is made INVISIBLE, which keeps its space in the layout.
                if (baseType.equals("0")) {
                    holder.iv_type.setImageResource(R.drawable.client_details_00);
                    holder.tv_bill.setText("无");
                    holder.iv_right.setVisibility(View.INVISIBLE);
                } else if (baseType.equals("1")) {
                    holder.iv_type.setImageResource(R.drawable.client_details_12);
                } else if (baseType.equals("2")) {
                    holder.iv_type.setImageResource(R.drawable.client_details_13);
                }else if (baseType.equals("8")) {
                    holder.iv_type.setImageResource(R.drawable.client_details_14);
                }
                else{
                    holder.iv_type.setImageResource(R.drawable.client_details_01);
                }
            } else if (type.equals("2")) {
                holder.tv_desc.setText("应付欠款");
                // The payable set mirrors the receivable one: "0" gets the same no-document
                // handling, "3", "4" and "9" have their own icons, and any other type falls back
                // to client_details_11.
                if (baseType.equals("0")) {
                    holder.iv_type.setImageResource(R.drawable.client_details_00);
                    holder.tv_bill.setText("无");
                    holder.iv_right.setVisibility(View.INVISIBLE);
                } else if (baseType.equals("3")) {
                    holder.iv_type.setImageResource(R.drawable.client_details_25);
                } else if (baseType.equals("4")) {
                    holder.iv_type.setImageResource(R.drawable.client_details_26);
                }else if (baseType.equals("9")) {
                    holder.iv_type.setImageResource(R.drawable.client_details_27);
                }
                else{
                    holder.iv_type.setImageResource(R.drawable.client_details_11);
                }
            }
        }
        return rowView;
    }

    class ViewHolder {
        ImageView iv_type, iv_right;//收支类型，是否有单号
        TextView tv_name;//业务员名称
        TextView tv_bill;//单据单号
        TextView tv_amt;//金额
        TextView tv_desc;//欠款类型描述
    }
}
