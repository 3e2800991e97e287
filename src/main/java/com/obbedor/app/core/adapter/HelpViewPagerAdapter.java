package com.obbedor.app.core.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages over a fixed list of views: page i is views.get(i), added to the pager when shown and
 * removed when dropped, so each view has one parent at a time. The context is not needed.
 */
public class HelpViewPagerAdapter extends PagerAdapter {

	/**
	 * 界面列表
	 */
	public List<View> mListViews;

	public HelpViewPagerAdapter(List<View> mListViews, Context context) {
		this.mListViews = mListViews;
	}

	@Override
	public int getCount() {
		return mListViews.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The pager finds pages through isViewFromObject, not through the order of the container's
		// children.
		container.addView(mListViews.get(position), 0);
		// The view itself is the page key, compared by identity in isViewFromObject.
		return mListViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removal looks the view up by position, so the list must not change while the pager shows
		// it.
		container.removeView(mListViews.get(position));
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
