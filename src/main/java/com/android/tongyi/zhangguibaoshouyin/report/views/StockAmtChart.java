/*
 * Shows three amounts from one JSON object as text cells and as horizontal bars scaled against the
 * largest of them. setData formats outamt, inamt and productamt, fills the three AmtViews, and
 * hides productamt without Perm_CBPrice. It then parses the formatted strings back to floats for
 * setBar. setBar widens each bar image in proportion to its amount over the screen width minus 40
 * pixels. The one-argument constructor inflates stock_amt_chart, which setData's findViewById
 * calls rely on.
 */
package com.android.tongyi.zhangguibaoshouyin.report.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.obbedor.app.core.activity.BaseActivity;
import com.obbedor.app.core.common.AndroidUtil;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.StringUtil;

import org.json.JSONObject;

/**
 * 实时库存金额可视图
 *
 */
public class StockAmtChart extends RelativeLayout {

    /**
     * Used to resolve the white color for the AmtViews.
     */
    private Context context = null;

    public StockAmtChart(Context context){
        super(context);
        this.context =  context;
        LayoutInflater.from(context).inflate(R.layout.stock_amt_chart, this, true);
    }

    public StockAmtChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context =  context;
    }

    /**
     * The parseMoneyEdit results are later passed to Float.parseFloat, so they must be plain
     * numeric strings, or NumberFormatException is thrown after the text cells are already filled.
     */
    public void setData(JSONObject data){
        String outAmtStr = StringUtil.parseMoneyEdit(BusiUtil.getValue(data,"outamt"));
        String inAmtStr = StringUtil.parseMoneyEdit(BusiUtil.getValue(data,"inamt"));
        String productAmtStr = StringUtil.parseMoneyEdit(BusiUtil.getValue(data,"productamt"));
        AmtView inAmtView = (AmtView)findViewById(R.id.in_amt);
        AmtView outAmtView = (AmtView)findViewById(R.id.out_amt);
        AmtView productAmtView = (AmtView)findViewById(R.id.cur_amt);

        inAmtView.setAmt(inAmtStr, context.getResources().getColor(R.color.white));
        outAmtView.setAmt(outAmtStr, context.getResources().getColor(R.color.white));
        //无价格权限时，【实时货品金额】显示无权限
        if (BusiUtil.getBasePerm(BusiUtil.Perm_CBPrice)) {
            productAmtView.setAmt(productAmtStr, context.getResources().getColor(R.color.white));
        }else{
            productAmtView.setAmt("-", context.getResources().getColor(R.color.white));
            productAmtView.setNoPerm();
        }

        // The bars use all three amounts; without CB permission the current amount counts as
        // zero.
        float inAmt = Float.parseFloat(inAmtStr);
        float outAmt = Float.parseFloat(outAmtStr);
        float curAmt = BusiUtil.getBasePerm(BusiUtil.Perm_CBPrice) ? Float.parseFloat(productAmtStr) : 0;
        setBar(inAmt, outAmt, curAmt);
    }

    /**
     * Each width is (screen width − 40) × amount / max. For example, with a screen width of 1080
     * and in 500, out 250, cur 1000, the widths are 520, 260 and 1040 px.
     */
    private void setBar(float inAmt, float outAmt, float curAmt) {
        float maxAmt = inAmt;
        if (outAmt > maxAmt)
            maxAmt = outAmt;
        if(curAmt > maxAmt)
            maxAmt = curAmt;
        ImageView inImage = (ImageView) findViewById(R.id.in_amt_image);
        ImageView outImage = (ImageView)findViewById(R.id.out_amt_image);
        ImageView curImage = (ImageView)findViewById(R.id.cur_amt_image);

        // All zero amounts would divide by zero, so all three bars are hidden instead.
        if (maxAmt == 0) {
            inImage.setVisibility(View.GONE);
            outImage.setVisibility(View.GONE);
            curImage.setVisibility(View.GONE);
        } else {
            // The screen width is taken from the static BaseActivity.baseAct rather than this
            // view's context.
            int screenWitch = AndroidUtil.getScreenWidth(BaseActivity.baseAct);
            LinearLayout.LayoutParams inImgParam = (LinearLayout.LayoutParams) inImage.getLayoutParams();//取控件当前的布局参数
            inImgParam.width = (int)((screenWitch - 40 ) * (inAmt / maxAmt));
            inImage.setLayoutParams(inImgParam);
            LinearLayout.LayoutParams outImgparam = (LinearLayout.LayoutParams) outImage.getLayoutParams();//取控件当前的布局参数
            outImgparam.width = (int)((screenWitch - 40 ) * (outAmt / maxAmt));
            outImage.setLayoutParams(outImgparam);
            LinearLayout.LayoutParams curImageParam = (LinearLayout.LayoutParams) curImage.getLayoutParams();//取控件当前的布局参数
            curImageParam.width = (int)((screenWitch - 40 ) * (curAmt / maxAmt));
            curImage.setLayoutParams(curImageParam);
        }
    }
}
