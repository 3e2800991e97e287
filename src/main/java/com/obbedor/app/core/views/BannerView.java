/*
 * Shows up to five promotional banners from a JSON array in a swipeable pager, with a row of
 * indicator dots and one "new" corner badge. setData hashes the user and account ids into a key
 * prefix, builds one page per entry and then binds the dots, so the pager and dot row must already
 * be inflated. Each activity id's badge flag lives in shared preferences under prefix plus id and
 * defaults to shown. Clicking a page records the click, clears that flag and opens the activity
 * detail screen with the id and URL.
 */
package com.obbedor.app.core.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.android.tongyi.zhangguibaoshouyin.report.adapter.BannerViewPagerAdapter;
import com.android.tongyi.zhangguibaoshouyin.report.business.SettingBusiness;
import com.obbedor.app.core.activity.BaseActivity;
import com.obbedor.app.core.bean.UserLoginInfo;
import com.obbedor.app.core.common.AndroidUtil;
import com.obbedor.app.core.common.AsyncImageLoader;
import com.obbedor.app.core.common.BusiUtil;
import com.obbedor.app.core.common.StringUtil;
import com.obbedor.app.core.common.WiseActions;
import com.obbedor.app.core.security.MD5;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerView extends LinearLayout implements ViewPager.OnPageChangeListener, AsyncImageLoader.ImageCallback { 

	
	private ViewPager vp;
	private BannerViewPagerAdapter vpAdapter;
	private List<View> views;
	private ImageView[] dots;
	private int currentIndex;
	private JSONArray allData = null;
	private boolean isFirstIn = true;
	/**
	 * Static, so every BannerView shares the last prefix computed by setData; if hashing throws,
	 * it stays the raw concatenation of the ids.
	 */
	public static String suffix = "";
	/**
	 * Indexed by page position and sized to match the five-page cap in initViews.
	 */
	private String[] ActivityId = new String[5];
	
	Context context;
	  
    public BannerView(Context context) {
        super(context);
        this.context= context;
    }
    

    /**
     * Only this constructor inflates banner_view, which holds the pager, dot row and badge that
     * setData relies on.
     */
    public BannerView(Context context, AttributeSet attrs) { 
        super(context, attrs);
    	this.context= context;
        LayoutInflater.from(context).inflate(R.layout.banner_view, this, true);
 
    } 
 
    public void setData(JSONArray data){ 
    	allData = data;
    	suffix  = String.valueOf(UserLoginInfo.getInstances().getUserId())+UserLoginInfo.getInstances().getSobId();
        try {
			suffix = MD5.md5(suffix);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	initViews();
    	initDots();
    }

	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(BaseActivity.baseContext);

		views = new ArrayList<View>();
		if(allData == null)
			return;
		
		AsyncImageLoader asyncImageLoader = new AsyncImageLoader(context);
		
		int length = allData.length();
		if(length > 5)
			length = 5;
		// The cap keeps positions inside ActivityId; for example, eight entries yield five pages
		// at positions 0 to 4.
		for (int i = 0; i < length; i++) { //配置显示的条数
			int j = i;
			try {
				// An entry that fails to parse is logged and adds no page.
				final JSONObject obj = allData.getJSONObject(i);
				View view = inflater.inflate(R.layout.banner, null);
				views.add(view);
				ImageView img = (ImageView) view.findViewById(R.id.banner_img);
				String imgUrl = BusiUtil.getValue(obj, "ActivityBannerImage");
				ActivityId[i] = BusiUtil.getValue(obj, "ActivityId");
				final String recActId = ActivityId[i];
				
				// While pages are being built, the badge reflects the last entry; the pager
				// callbacks later re-check it per page.
				boolean isNeedShowNewCorner = BusiUtil.getSharedPreferencesValue(context, suffix+ActivityId[i], true);
				setNewCorner(isNeedShowNewCorner);
				if(StringUtil.isStringNotEmpty(imgUrl)){
					// A cached drawable comes back at once; otherwise the image arrives later
					// through imageLoaded.
					Drawable imgDrawable = asyncImageLoader.loadDrawable(img, imgUrl, this, false);
					if(imgDrawable != null){
						img.setImageDrawable(imgDrawable);
					}
				}
				
				final String activityUrl = BusiUtil.getValue(obj, "ActivityUrl");
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						String appVers = AndroidUtil.getAppVersionName(BaseActivity.baseAct);
						SettingBusiness settingBusiness = new SettingBusiness(BaseActivity.baseAct);
						try {
							
							// A failure to record the click is only logged, and navigation still
							// proceeds.
							settingBusiness.setRecommendAppClickRecord(appVers,recActId,"2");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Intent it = new Intent();
						it.setAction(WiseActions.ActivityDetail_Action);
						it.putExtra("ActivityId", ActivityId[j]);
						it.putExtra("ActivityUrl",activityUrl);
						
						// Storing false under prefix plus id hides the badge for this activity on
						// later visits as well.
						BusiUtil.setSharedPreferencesValue(BannerView.this.context,suffix + ActivityId[j], false);
						
						setNewCorner(false);
						context.startActivity(it);
					}
				});
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		vpAdapter = new BannerViewPagerAdapter(views, BaseActivity.baseAct);

		vp = (ViewPager) findViewById(R.id.bannerPager);
		vp.setAdapter(vpAdapter); 
		vp.setOnPageChangeListener(this);
	}
	
	
	/**
	 * Advances one page with wraparound and skips the first call. For example, with three pages
	 * and currentIndex 2 it moves to (2+1)%3 = 0; currentIndex itself is updated through
	 * onPageSelected.
	 */
	public void setNowSelect(){
		if(!isFirstIn)
		{
			vp.setCurrentItem((currentIndex + 1)%views.size());
		}
		else {
			isFirstIn  = false;
		}
	}

	
	/**
	 * 初始化底部小点
	 */
	private void initDots() {
		// Expects the dot row to hold at least as many children as there are pages; extra dots
		// keep their layout visibility.
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll);

		dots = new ImageView[views.size()];
		for (int i = 0; i < views.size(); i++) {
			dots[i] = (ImageView) ll.getChildAt(i);
			dots[i].setVisibility(View.VISIBLE);
			dots[i].setEnabled(true);
		}

		currentIndex = 0;
		// A disabled dot marks the current page and enabled dots mark the others.
		dots[currentIndex].setEnabled(false);
	}
	
	/**
	 * 当滑动状态改变时调用
	 */
	@Override
	public void onPageScrollStateChanged(int s) {
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
		// Re-reads the badge flag for the page at the left edge on every scroll callback.
		boolean isNeedShowNewCorner = BusiUtil.getSharedPreferencesValue(context, suffix+ActivityId[arg0], true);
		setNewCorner(isNeedShowNewCorner);
	}
	/**
	 * 当新的页面被选中时调用
	 */
	@Override
	public void onPageSelected(int arg0) {
		// 设置底部小点选中状态
		setCurrentDot(arg0);
		boolean isNeedShowNewCorner = BusiUtil.getSharedPreferencesValue(context, suffix+ActivityId[arg0],true);
		setNewCorner(isNeedShowNewCorner);
		
	}
	
	/**
	 * One badge serves the whole banner, so its state follows whichever page was checked last.
	 */
	public void setNewCorner(boolean isShow){
		if(isShow)
			findViewById(R.id.newcorner).setVisibility(VISIBLE);
		else 
			findViewById(R.id.newcorner).setVisibility(GONE);
	}

	/**
	 * 设置当前的小点的位置
	 */
	private void setCurrentDot(int positon) {
		// Out-of-range positions and repeats of the current page leave the dots unchanged.
		if (positon < 0 || positon > views.size() - 1 || currentIndex == positon) {
			return;
		}

		dots[positon].setEnabled(false);
		dots[currentIndex].setEnabled(true);

		currentIndex = positon;
	}
	
	

	/**
	 * Receives images from AsyncImageLoader that were not ready when requested.
	 */
	@Override
	public void imageLoaded(ImageView imageView, Drawable imageDrawable,
			String imageUrl) {
		if (imageDrawable != null) {
			imageView.setImageDrawable(imageDrawable);
		}
	}




}
