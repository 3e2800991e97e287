package com.android.tongyi.zhangguibaoshouyin.report;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Replaces Robolectric's TabHost shadow, which puts the tab indicators outside the tab widget, so
 * that the framework's own TabHost code runs (robolectric.properties names it).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
	/**
	 * The tab spec shadow is replaced too, with no methods of its own, so the framework's TabSpec
	 * code runs as well.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
