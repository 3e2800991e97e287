/*
 * Drives the app's start through JobTest's app and server: each test changes the server's version
 * data or the device's network, launches, and checks which screen or dialog follows the splash.
 */
package com.android.tongyi.zhangguibaoshouyin.report.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.widget.ImageView;

import com.android.tongyi.zhangguibaoshouyin.report.JobTest;
import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.android.tongyi.zhangguibaoshouyin.report.activity.login.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The app's start: the splash with the server's image, the update check, then the login screen. */
public class SplashTest extends JobTest {

	@Test
	public void upToDateShowsTheServersSplashImageThenLogin() {
		// The splash view is taken right at launch, before the login screen replaces it, so its
		// drawable can still be read after the wait.
		ImageView image = (ImageView) app.launch().findViewById(R.id.activity_splash);
		waitFor(LoginActivity.class, 8);
		// the server's splash image is 480x800; the layout's placeholder is square
		assertTrue(image.getDrawable() instanceof BitmapDrawable);
		Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// The ratio is cross-multiplied so that no division rounds. A 480x800 bitmap gives 800*480
		// == 480*800, while a square placeholder of side s gives 800s against 480s and fails.
		assertEquals(800 * shown.getWidth(), 480 * shown.getHeight());
	}

	@Test
	public void newerVersionOffersTheUpdateAndLaterGoesOnToLogin() {
		// Raising the server's version for app id "222" is what makes the update offer appear.
		server.execute("UPDATE app_version SET appvers = '1.1' WHERE appid = ?", "222");
		app.launch();
		app.run(5000);
		assertTrue(app.texts().contains("以后再说"));
		app.clickText("以后再说");
		waitFor(LoginActivity.class, 3);
	}

	@Test
	public void networkOffGoesStraightToLogin() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// Both the current and the minimum version are raised. Even so, with no active network the
		// launch must reach login with no dialog open.
		server.execute("UPDATE app_version SET appvers = '1.1', minvers = '1.1'");
		startToLogin();
		assertEquals(null, app.dialog());
	}
}
