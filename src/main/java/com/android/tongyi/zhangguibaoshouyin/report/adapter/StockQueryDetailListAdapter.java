/*
 * Turns each map of a stock-movement list into one row view for a list widget. Maps that contain
 * the BusinessData.PARAM_ShowHead key become date header rows built from common_header. Every
 * other map becomes a detail row: its wapiType code sets the title, the count label, which
 * quantity is shown and which parts are visible, and its writeback value sets the colours and the
 * disabled icon. The PARAM_ string constants are the map keys the rows read. Each call inflates a
 * new view and ignores convertView, and any exception is printed and swallowed, so getView may
 * return null.
 */
package com.android.tongyi.zhangguibaoshouyin.report.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.obbedor.app.core.bean.BusinessData;
import com.obbedor.app.core.common.AsyncImageLoader;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.StringUtil;

import java.util.List;
import java.util.Map;

/**
 * 库存查询明细列表
 */
public class StockQueryDetailListAdapter extends ArrayAdapter<Map<String, Object>>
{
	/**
	 * Keys that callers must use when building the item maps; they are static but not final, so
	 * reassigning one changes what every adapter instance reads.
	 */
	public static String PARAM_writeback = "writeback";//是否已退回
	public static String PARAM_stockCount = "stockCount";//库存量
	public static String PARAM_busino = "busino";//单号
	public static String PARAM_buinessid = "buinessid";
	public static String PARAM_businodatedesc = "businodatedesc";//日期
	public static String PARAM_WapiType = "wapiType";//业务类型
	public static String PARAM_businounitname = "businounitname";//会员
	/**
	 * The outbound quantity is read from the outputStockCountabsolute key, and rows for outbound
	 * types show this value.
	 */
	public static String PARAM_outputStockCount = "outputStockCountabsolute";//出库量
	public static String PARAM_inputStockCount = "inputStockCount";//入库量
	public static String PARAM_contactname = "contactname";
	public static String PARAM_unitName = "unitname";//商品单位

    /**
     * The hosting activity, kept to look up colour resources when styling detail rows.
     */
    Activity activity = null;

    AsyncImageLoader asyncImageLoader = null;

	/**
	 * The list becomes ArrayAdapter's backing data; resource id 0 is passed because getView
	 * inflates its own layouts.
	 */
	public StockQueryDetailListAdapter(Activity activity, List<Map<String, Object>> fileInfoist)
	{
		super(activity, 0, fileInfoist);
		this.activity = activity;
		asyncImageLoader = new AsyncImageLoader(activity);
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View rowView = null;
        Map<String, Object> map = getItem(position);
        try
        {
    		// Every item, header or not, must carry a value under the date key: a missing value
    		// makes toString throw, the catch below prints it, and null is returned for this
    		// position.
    		String now_date = map.get(PARAM_businodatedesc).toString();
    		// Header rows show only the date text; none of the detail keys are read for them.
    		if (map.containsKey(BusinessData.PARAM_ShowHead))
    		{
    			LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
    			rowView = inflater.inflate(R.layout.common_header, null);
    			((TextView)rowView.findViewById(R.id.Head_Name)).setText(now_date);
    		}
    		else
    		{
    			LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
	            rowView = inflater.inflate(R.layout.stock_query_detail_list_item, null);
	            
	            TextView busi_name = (TextView)rowView.findViewById(R.id.busi_name);
	            TextView busi_no = (TextView)rowView.findViewById(R.id.busi_no);
	            TextView vip_name_label= (TextView)rowView.findViewById(R.id.vip_name_label);
	            TextView vip_name = (TextView)rowView.findViewById(R.id.vip_name);
	            TextView count_label = (TextView)rowView.findViewById(R.id.count_label);
	            TextView count = (TextView)rowView.findViewById(R.id.count);
	            LinearLayout list_arrow = (LinearLayout)rowView.findViewById(R.id.list_arrow);
	            
	            // Values are fetched through BusiUtil.getValueFromMap, and both counts are
	            // formatted by StringUtil.getStockCount before one of them is chosen by type
	            // below.
	            String writeback = BusiUtil.getValueFromMap(map, PARAM_writeback);
	            String inputStockCount = StringUtil.getStockCount(BusiUtil.getValueFromMap(map, PARAM_inputStockCount));
	            String outputStockCount = StringUtil.getStockCount(BusiUtil.getValueFromMap(map, PARAM_outputStockCount));
	            String busino = BusiUtil.getValueFromMap(map, PARAM_busino);
	            String sourcetype = BusiUtil.getValueFromMap(map, PARAM_WapiType);
	            String businounitname = BusiUtil.getValueFromMap(map, PARAM_businounitname);
	            // These display strings start empty, so a wapiType outside the listed codes leaves
	            // the title, member label and count label blank, passes an empty count to the
	            // replacement below, and keeps the layout's own visibility for number, member line
	            // and arrow.
	            String busiName = "";
	            String countLabelStr = "";
	            String stockCount = "";
	            String vipNameLabel = "";
	            String unitName = BusiUtil.getValueFromMap(map, PARAM_unitName);
	            
	            
	            //初始化数据
                if("1".equals(sourcetype))
                {//期初余额明细
                	busiName ="期初入库";
                	countLabelStr = "入库量：";
                	stockCount = inputStockCount;
                	
                	// The opening-balance row hides the document number, member line and arrow,
                	// leaving only title and count visible.
                	busi_no.setVisibility(View.GONE);
                	rowView.findViewById(R.id.vip_name_ll).setVisibility(View.GONE);
                	list_arrow.setVisibility(View.GONE);
                } else if("2".equals(sourcetype))
                {//采购单
                	busiName = "进货单：";
                	vipNameLabel = "供应商：";
                	
                    countLabelStr = "入库量：";
                    stockCount = inputStockCount;
                    
                    busi_no.setVisibility(View.VISIBLE);
                	rowView.findViewById(R.id.vip_name_ll).setVisibility(View.VISIBLE);
                	list_arrow.setVisibility(View.VISIBLE);
                } else if("3".equals(sourcetype))
                {//销售单
                	busiName = "销售单：";
                	vipNameLabel = "会员：";
                	
                	countLabelStr = "出库量：";
                	stockCount = outputStockCount;
                	
                	busi_no.setVisibility(View.VISIBLE);
                	rowView.findViewById(R.id.vip_name_ll).setVisibility(View.VISIBLE);
                	list_arrow.setVisibility(View.VISIBLE);
                }  else if("4".equals(sourcetype))
                {//进货退货
                    busiName = "进货退货：";
                    vipNameLabel = "供应商：";
                    
                    countLabelStr = "出库量：";
                    stockCount = outputStockCount;
                    
                    busi_no.setVisibility(View.VISIBLE);
                    rowView.findViewById(R.id.vip_name_ll).setVisibility(View.VISIBLE);
                    list_arrow.setVisibility(View.VISIBLE);
                } else if("5".equals(sourcetype))
                {//销售退货
                    busiName = "销售退货：";
                    vipNameLabel = "会员：";
                    
                    countLabelStr = "入库量：";
                    stockCount = inputStockCount;
                    
                    busi_no.setVisibility(View.VISIBLE);
                    rowView.findViewById(R.id.vip_name_ll).setVisibility(View.VISIBLE);
                    list_arrow.setVisibility(View.VISIBLE);
                } else if("61".equals(sourcetype))
                {//盘盈
                    // Stock-count and transfer rows (61, 62, 7, 8) hide the member line and set no
                    // member label.
                    busiName = "盘盈：";
                    
                    countLabelStr = "入库量：";
                    stockCount = inputStockCount;
                    
                    busi_no.setVisibility(View.VISIBLE);
                    rowView.findViewById(R.id.vip_name_ll).setVisibility(View.GONE);
                    list_arrow.setVisibility(View.VISIBLE);
                } else if("62".equals(sourcetype))
                {//盘亏
                    busiName = "盘亏：";
                    
                    countLabelStr = "出库量：";
                    stockCount = outputStockCount;
                    
                    busi_no.setVisibility(View.VISIBLE);
                    rowView.findViewById(R.id.vip_name_ll).setVisibility(View.GONE);
                    list_arrow.setVisibility(View.VISIBLE);
                }  else if("7".equals(sourcetype))
                {//调拨入库
                    busiName = "调拨入库：";
                    
                    countLabelStr = "入库量：";
                    stockCount = inputStockCount;
                    
                    busi_no.setVisibility(View.VISIBLE);
                    rowView.findViewById(R.id.vip_name_ll).setVisibility(View.GONE);
                    list_arrow.setVisibility(View.VISIBLE);
                }  else if("8".equals(sourcetype))
                {//调拨出库
                    busiName = "调拨出库：";
                    
                    countLabelStr = "出库量：";
                    stockCount = outputStockCount;
                    
                    busi_no.setVisibility(View.VISIBLE);
                    rowView.findViewById(R.id.vip_name_ll).setVisibility(View.GONE);
                    list_arrow.setVisibility(View.VISIBLE);
                }    
                else if("9".equals(sourcetype))
                {//积分兑换
                    // Like the opening-balance title, this title has no trailing colon; this row
                    // shows number and member line but hides the arrow.
                    busiName = "积分兑换";
                    vipNameLabel = "会员：";
                    
                    countLabelStr = "出库量：";
                    stockCount = outputStockCount;
                    
                    busi_no.setVisibility(View.VISIBLE);
                    rowView.findViewById(R.id.vip_name_ll).setVisibility(View.VISIBLE);
                    list_arrow.setVisibility(View.GONE);
                }
                
                busi_name.setText(busiName);
                busi_no.setText(busino);
                // businounitname is passed through replaceNullStr with 非会员 as the replacement; for
                // types that hide vip_name_ll the text is still set but not shown.
                vip_name_label.setText(vipNameLabel);
                vip_name.setText(StringUtil.replaceNullStr(businounitname, "非会员"));
                count_label.setText(countLabelStr);
                // The unit name is appended with no separator, so a count of 12 with unit 瓶 reads
                // 12瓶; replaceNullStr is given 0 as the replacement for the count.
                count.setText(StringUtil.replaceNullStr(stockCount, "0") + unitName);
                
                
	            ImageView list_icon = (ImageView)rowView.findViewById(R.id.disable_img);
	            // A writeback of 0 or an empty value marks the row as active: the icon is hidden
	            // and labels and values get the two form colours; any other value shows
	            // disable_icon and greys every text with text_color_eight.
	            if("0".equals(writeback) || StringUtil.isStringEmpty(writeback))
                {
	            	list_icon.setVisibility(View.GONE);
	            	busi_name.setTextColor(activity.getResources().getColor(R.color.form_label));
	            	busi_no.setTextColor(activity.getResources().getColor(R.color.form_label));
	            	vip_name_label.setTextColor(activity.getResources().getColor(R.color.form_hint_value));
	            	vip_name.setTextColor(activity.getResources().getColor(R.color.form_label));
	            	count_label.setTextColor(activity.getResources().getColor(R.color.form_hint_value));
	            	count.setTextColor(activity.getResources().getColor(R.color.form_label));
                } else
                {
                	list_icon.setImageResource(R.drawable.disable_icon);
                	list_icon.setVisibility(View.VISIBLE);
                	busi_name.setTextColor(activity.getResources().getColor(R.color.text_color_eight));
	            	busi_no.setTextColor(activity.getResources().getColor(R.color.text_color_eight));
	            	vip_name_label.setTextColor(activity.getResources().getColor(R.color.text_color_eight));
	            	vip_name.setTextColor(activity.getResources().getColor(R.color.text_color_eight));
	            	count_label.setTextColor(activity.getResources().getColor(R.color.text_color_eight));
	            	count.setTextColor(activity.getResources().getColor(R.color.text_color_eight));
                }
            }
        } catch(Exception ex){
            // Exceptions from any step are only printed; rowView then holds null or a partly
            // filled view, and that is what the list receives.
            ex.printStackTrace();
        }
        
        
        return rowView;
    }
}
