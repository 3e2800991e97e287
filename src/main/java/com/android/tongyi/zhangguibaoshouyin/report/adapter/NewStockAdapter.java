/*
 * Shows stock list entries with name, barcode, stock count, retail price and purchase price,
 * recycling row views through a ViewHolder kept in each view's tag. getView reads every value from
 * the row map with BusiUtil.getValueFromMap and formats both prices with
 * StringUtil.parseMoneyView.
 */
package com.android.tongyi.zhangguibaoshouyin.report.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.StringUtil;

import java.util.List;
import java.util.Map;

public class NewStockAdapter extends ArrayAdapter<Map<String, Object>> {
    Activity activity = null;

    public NewStockAdapter(Activity activity, List<Map<String, Object>> fileInfoist) {
        super(activity, 0, fileInfoist);
        this.activity = activity;
    }

    /**
     * Key names for product stock maps; this adapter's getView reads only productname, barcode,
     * stockcount, productsaleprice and productcost, and the other keys are not read here.
     */
    public static String
            PARAM_productid = "productid",
            PARAM_productname = "productname",
            PARAM_barcode = "barcode",
            PARAM_productamt = "productamt",
            PARAM_productstate = "productstate",
            PARAM_productstatedesc = "productstatedesc",
            PARAM_valtype = "valtype",
            PARAM_classname = "classname",
            PARAM_unitid = "unitid",
            PARAM_unitname = "unitname",
            PARAM_productsaleprice = "productsaleprice",
            PARAM_productcost = "productcost",
            PARAM_initstockcount = "initstockcount",
            PARAM_createdate = "createdate",
            PARAM_count = "count",
            PARAM_contactname = "contactname",
            PARAM_stockcount = "stockcount",
            PARAM_salecount = "salecount",
            PARAM_CountObj = "CountObj",
            PARAM_Stockcount = "Stockcount",
            PARAM_lowstockcount = "lowstockcount",
            PARAM_highstockcount = "highstockcount",
            PARAM_HighInventoryNumber = "HighInventoryNumber",
            PARAM_LowerInventoryNumber = "LowerInventoryNumber";


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Map<String, Object> map = getItem(position);

        ViewHolder holder = null;
        // Only a freshly inflated row looks up its child views; the holder is stored with setTag,
        // so a recycled convertView gets the same TextViews back through getTag without repeated
        // findViewById calls.
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
            convertView = inflater.inflate(R.layout.item_new_sock, null);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.item_stock_supplier);
            holder.tv_code = (TextView) convertView.findViewById(R.id.item_client_details_tv_bill);
            holder.tv_value = (TextView) convertView.findViewById(R.id.item_clietn_tv_brokerage);
            holder.tv_amt1 = (TextView) convertView.findViewById(R.id.item_client_details_tv_is_desc);
            holder.tv_amt2 = (TextView) convertView.findViewById(R.id.item_client_tv_amt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //赋值
        holder.tv_name.setText(BusiUtil.getValueFromMap(map, PARAM_productname));
        holder.tv_code.setText(BusiUtil.getValueFromMap(map, PARAM_barcode));
        holder.tv_value.setText(BusiUtil.getValueFromMap(map, PARAM_stockcount));
        // Both prices are prefixed with fixed labels for retail and purchase price after money
        // formatting.
        holder.tv_amt1.setText("零售价："+ StringUtil.parseMoneyView(BusiUtil.getValueFromMap(map,PARAM_productsaleprice)));
        holder.tv_amt2.setText("进货价："+StringUtil.parseMoneyView(BusiUtil.getValueFromMap(map,PARAM_productcost)));
        return convertView;
    }

    /**
     * Caches the five TextViews of one row; an instance is created once per inflated view.
     */
    class ViewHolder {
        TextView tv_name;
        TextView tv_code;
        TextView tv_value;
        TextView tv_amt1;
        TextView tv_amt2;
    }
}
