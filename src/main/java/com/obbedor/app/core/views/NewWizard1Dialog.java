/*
 * Shows a centered, non-cancelable dialog with the first wizard layout, built through
 * createDialog.
 */
package com.obbedor.app.core.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;

import com.android.tongyi.zhangguibaoshouyin.report.R;

public class NewWizard1Dialog extends Dialog {

	private static NewWizard1Dialog newWizard1Dialog = null;

	private Context context = null;
	public NewWizard1Dialog(Context context) {
		super(context);
		this.context = context;
	}

	public NewWizard1Dialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Each call builds a new dialog and overwrites the static reference to it.
	 */
	public static NewWizard1Dialog createDialog(Context context) {
		newWizard1Dialog = new NewWizard1Dialog(context,R.style.CustomProgressDialog);
		newWizard1Dialog.setCancelable(false);
		newWizard1Dialog.setContentView(R.layout.new_wizard1);
		newWizard1Dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return newWizard1Dialog;
	}
}
