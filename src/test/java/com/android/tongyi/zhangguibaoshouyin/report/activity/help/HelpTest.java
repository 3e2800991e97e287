package com.android.tongyi.zhangguibaoshouyin.report.activity.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.android.tongyi.zhangguibaoshouyin.report.JobTest;
import com.android.tongyi.zhangguibaoshouyin.report.activity.about.AboutActivity;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

/** The help tour from About: the page tour.html, whose last step calls report.callPageEnd() and closes the tour. */
public class HelpTest extends JobTest {

	@Test
	public void tourPageEndsTheTourBackToAbout() throws Exception {
		login("admin", "123456");
		closeDialogs();
		app.step("click ll_first");
		app.step("click main_sliding_menu_about");
		waitFor(AboutActivity.class, 3);
		app.step("click version");
		HelpActivity help = waitFor(HelpActivity.class, 2);

		WebView web = (WebView) app.view("help_webview");
		// The query part of the URL belongs to what the activity loads, so the whole URL is
		// matched exactly.
		assertEquals("file:///android_asset/tour.html?2", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		// The asset itself must call the interface method, so invoking that method below stands
		// for the page's last step.
		try (InputStream page = help.getAssets().open("tour.html")) {
			assertTrue(IOUtils.toString(page, StandardCharsets.UTF_8).contains("window.report.callPageEnd()"));
		}

		// the WebView runs no JavaScript here: the page's last step is made through the object it calls
		Object report = shadowOf(web).getJavascriptInterface("report");
		assertNotNull(report);
		Method end = report.getClass().getMethod("callPageEnd");
		// Page script reaches only methods marked @JavascriptInterface, so the annotation is part
		// of what the page relies on.
		assertNotNull(end.getAnnotation(JavascriptInterface.class));
		// The interface object's class need not be public; without this, invoke could be refused.
		end.setAccessible(true);
		end.invoke(report);
		waitFor(AboutActivity.class, 2);
	}
}
