/*
 * Shows a centered dialog with the second wizard layout, built through createDialog in the custom
 * progress dialog style.
 */
package com.obbedor.app.core.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;

import com.android.tongyi.zhangguibaoshouyin.report.R;

public class NewWizard2Dialog extends Dialog {

	private static NewWizard2Dialog newWizard2Dialog = null;

	private Context context = null;
	public NewWizard2Dialog(Context context) {
		super(context);
		this.context = context;
	}

	public NewWizard2Dialog(Context context, int theme) {
		super(context, theme);
	}

	public NewWizard2Dialog(Context context, int theme, String username) {
		super(context, theme);
	}

	public NewWizard2Dialog(Context context, String username) {
		super(context);
		this.context = context;
	}

	/**
	 * Each call builds a new dialog and overwrites the static reference to it.
	 */
	public static NewWizard2Dialog createDialog(Context context) {
		newWizard2Dialog = new NewWizard2Dialog(context,R.style.CustomProgressDialog);
		newWizard2Dialog.setCancelable(false);
		newWizard2Dialog.setContentView(R.layout.new_wizard2);
		// Called after setCancelable(false); setting this to true also makes the dialog cancelable
		// again, so both a touch outside and the back key dismiss it.
		newWizard2Dialog.setCanceledOnTouchOutside(true);
		newWizard2Dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return newWizard2Dialog;
	}
}
