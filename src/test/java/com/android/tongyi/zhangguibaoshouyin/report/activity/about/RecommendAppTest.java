/*
 * Opens the recommended-apps screen from About, compares its list and banners with the server's
 * recommend_app and activity tables, and checks that download and banner taps are written to
 * click_record. In this test log type "1" is a download tap and "2" a banner tap. The app counts
 * as installed or not through Robolectric's package manager shadow.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.tongyi.zhangguibaoshouyin.report.JobTest;
import com.android.tongyi.zhangguibaoshouyin.report.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Recommended apps and promotion banners, from About: the server's lists, download and banner taps recorded. */
public class RecommendAppTest extends JobTest {

	/**
	 * Counts click_record rows for one item and log type. The test expects exactly 1 after a
	 * single tap, so a tap recorded twice or not at all fails.
	 */
	private int clicks(String id, String logType) {
		return server.query("SELECT id FROM click_record WHERE recactid = ? AND logtype = ?", id, logType).size();
	}

	@Test
	public void listsAppsAndBannersDownloadsAndOpensThePromotion() {
		login("admin", "123456");
		closeDialogs();
		app.step("click ll_first");
		app.step("click main_sliding_menu_about");
		waitFor(AboutActivity.class, 3);
		app.step("click recommend_app_LL");
		RecommendAppActivity screen = waitFor(RecommendAppActivity.class, 3);
		app.run(1000);

		List<Map<String, Object>> apps = server.query("SELECT * FROM recommend_app ORDER BY sort, recappid");
		List<String> expected = new ArrayList<String>();
		for (Map<String, Object> a : apps) {
			expected.add((String) a.get("appname"));
			expected.add((String) a.get("appdesc"));
			expected.add((String) a.get("appsize"));
			expected.add("下载");
		}
		List<String> texts = app.texts();
		// Everything after the 精品应用 heading must be exactly the apps, ordered by sort and then by
		// id, with four texts each: name, description, size and the download label. For example,
		// two apps give eight texts.
		assertEquals(expected, texts.subList(texts.indexOf("精品应用") + 1, texts.size()));
		// Only banners whose date range covers today count, newest start first and then by sort.
		// The pager must hold exactly that many pages.
		List<Map<String, Object>> banners = server.query("SELECT activityid, url FROM activity WHERE kind = 'banner' "
				+ "AND begindate <= CURRENT_DATE AND enddate >= CURRENT_DATE ORDER BY begindate DESC, sort");
		ViewPager pager = (ViewPager) app.view("bannerPager");
		assertEquals(View.VISIBLE, app.view("banner_view").getVisibility());
		assertEquals(banners.size(), pager.getAdapter().getCount());

		// an app that is not installed: the tap is recorded and its package is opened for download
		ViewGroup list = (ViewGroup) app.view("list_view");
		list.getChildAt(0).findViewById(R.id.download).performClick();
		app.run(500);
		assertEquals(1, clicks((String) apps.get(0).get("recappid"), "1"));
		Intent download = app.outside.get(app.outside.size() - 1);
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(server.fileUrl((String) apps.get(0).get("appfile")), download.getDataString());

		// an installed app: recorded, nothing downloaded
		PackageInfo installed = new PackageInfo();
		installed.packageName = (String) apps.get(1).get("packagename");
		// Adding the second app's package to the shadow package manager makes it count as
		// installed. Its tap must then toast and start no intent, though the tap is still
		// recorded.
		shadowOf(screen.getPackageManager()).installPackage(installed);
		int started = app.outside.size();
		list.getChildAt(1).findViewById(R.id.download).performClick();
		app.run(500);
		assertEquals("该应用已安装，无需再下载", app.toast());
		assertEquals(1, clicks((String) apps.get(1).get("recappid"), "1"));
		assertEquals(started, app.outside.size());

		// a tap on the banner shown: recorded, and the promotion's page opens
		// the page that lies on screen, by the pager's scroll
		int shown = pager.getScrollX() / pager.getWidth();
		app.step("click banner_img");
		waitFor(ActivityDetailActivity.class, 2);
		app.run(500);
		Map<String, Object> banner = banners.get(shown);
		assertEquals(1, clicks((String) banner.get("activityid"), "2"));
		WebView page = (WebView) app.view("activity_detail");
		// The detail page must load the server's file URL for the banner that was tapped, which is
		// why the index was taken before the tap.
		assertEquals(server.fileUrl((String) banner.get("url")), shadowOf(page).getLastLoadedUrl());
		assertTrue(app.texts().contains("活动详情"));
	}
}
