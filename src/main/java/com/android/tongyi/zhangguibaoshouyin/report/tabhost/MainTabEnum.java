package com.android.tongyi.zhangguibaoshouyin.report.tabhost;

import com.android.tongyi.zhangguibaoshouyin.report.R;

/**
 * The main screen's tabs, in the order they are shown. The menu name is both the tab's label and
 * its tag, so each name must be unique.
 */
public enum MainTabEnum {

	/**
	 * The order of declaration is the tab order. A new tab needs a unique name, an icon and its
	 * fragment class.
	 */
	REPORT("报表", R.drawable.tab_icon_report, ReportFragment.class),
	SHOP("店铺", R.drawable.tab_icon_shop, ShopFragment.class);

	private final String menuName;
	private final int menuIcon;
	private final Class<?> clz;

	MainTabEnum(String menuName, int menuIcon, Class<?> clz) {
		this.menuName = menuName;
		this.menuIcon = menuIcon;
		this.clz = clz;
	}

	public String getMenuName() {
		return menuName;
	}

	public int getMenuIcon() {
		return menuIcon;
	}

	public Class<?> getClz() {
		return clz;
	}
}
