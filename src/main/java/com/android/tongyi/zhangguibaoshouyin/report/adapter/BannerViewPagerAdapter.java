package com.android.tongyi.zhangguibaoshouyin.report.adapter;

import android.content.Context;
import android.view.View;

import com.obbedor.app.core.adapter.HelpViewPagerAdapter;

import java.util.List;

/**
 * The banner's pages, one image view each; paging works as in HelpViewPagerAdapter.
 */
public class BannerViewPagerAdapter extends HelpViewPagerAdapter {

	/**
	 * Each list entry must be its own view instance, because a view can have only one parent.
	 */
	public BannerViewPagerAdapter(List<View> views, Context context) {
		super(views, context);
	}
}
