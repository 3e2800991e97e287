package com.obbedor.app.core.views;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.android.tongyi.zhangguibaoshouyin.report.R;

/**
 * The centred "please wait" dialog shown while a request runs: a turning ring and a message.
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Builds the dialog with its style and layout; the caller shows and dismisses it.
	 */
	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.customprogressdialog);
		return dialog;
	}

	/**
	 * The ring turns only while the dialog is in front.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		ImageView imageView = (ImageView) findViewById(R.id.loadingImageView);
		if (!hasFocus) {
			// Losing focus stops the ring, so it does not turn behind another window.
			imageView.clearAnimation();
			return;
		}
		// One full turn a second about the image's own centre, at even speed, repeated until focus
		// goes.
		RotateAnimation rotate = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(1000);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setInterpolator(new LinearInterpolator());
		imageView.startAnimation(rotate);
	}
}
