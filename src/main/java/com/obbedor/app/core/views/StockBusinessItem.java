/*
 * A labelled, selectable row. init inflates stock_business_item, sets the label from the XML
 * attribute "label", and shows or hides the divider according to "showline", which defaults to
 * true. setChoose keeps the choose flag and the check icon's visibility in step, and isChoose
 * reports the flag; nothing here changes it on click, so callers must call setChoose themselves.
 */
package com.obbedor.app.core.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.R;

public class StockBusinessItem extends LinearLayout {
    private Context context;
    /**
     * Selection state of this item, written by setChoose and read by isChoose.
     */
    private boolean choose = false;
    View.OnClickListener ll_mainOnClickListener = null;
    private AttributeSet attrs;
    TextView name = null;
    ImageView select_check_icon = null;
    public StockBusinessItem(Context context) {
        super(context);
        this.context = context;
        init();
    }
    public StockBusinessItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // attrs is stored before init because init reads label and showline from it.
        this.attrs = attrs;
        init();
    }

    private void init(){
    	LayoutInflater.from(context).inflate(R.layout.stock_business_item,this, true);
        name = (TextView)this.findViewById(R.id.name);
        select_check_icon = (ImageView)this.findViewById(R.id.select_check_icon);
        // Read with a null namespace, so the XML uses a plain label attribute rather than one with
        // an app prefix.
        String label = StyleableUtil.getString(attrs, "label");
        setDate(label);
        LinearLayout ll_line = (LinearLayout)this.findViewById(R.id.line);
        // A missing showline yields true, so the divider shows unless the attribute is set to
        // false.
        Boolean showline = StyleableUtil.getBoolean(attrs, "showline", true);
        if(showline){
        	ll_line.setVisibility(View.VISIBLE);
        }else{
        	ll_line.setVisibility(View.GONE);
        }

    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        super.setOnClickListener(l);
    }

    public boolean isChoose(){
        return choose;
    }

    /**
     * Sets the label text in the name TextView.
     */
    public void setDate(String label) {
        name.setText(label);
    }

    /**
     * Toggles the check icon and records the choose flag.
     */
    public void setChoose(boolean choose){
        this.choose = choose;
        if(choose)
            select_check_icon.setVisibility(View.VISIBLE);
        else
            select_check_icon.setVisibility(View.GONE);
    }
}
