/*
 * Shows a cancelable dialog with the new_wizard3 layout whose image plays a frame animation.
 * createDialog applies the CustomProgressDialog theme, sets the content, offsets the window
 * through setLocation, then starts the animation, and stores the new instance in a static field.
 */
package com.obbedor.app.core.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.tongyi.zhangguibaoshouyin.report.R;

public class NewWizard3Dialog extends Dialog {
	
	private Context context = null;
	/**
	 * Holds the dialog built by the latest createDialog call; each call replaces it.
	 */
	private static NewWizard3Dialog newWizard3Dialog = null;
	
    public NewWizard3Dialog(Context context) {
        super(context);
        this.context = context;
    }

    public NewWizard3Dialog(Context context, int theme) {
        super(context, theme);
    }
    
    public NewWizard3Dialog(Context context, int theme ,String userName) {
        super(context, theme);
    }
    
    public NewWizard3Dialog(Context context, String userName) {
        super(context);
        this.context = context;
    }
	/**
	 * With CENTER gravity, lp.x and lp.y are offsets from the window center, so setLocation(0,
	 * 100) puts the dialog 100 pixels below center.
	 */
	public void setLocation(int x,int y)
	{
		Window dialogWindow = getWindow();  
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); 
        lp.x = x;
        lp.y = y; 
        dialogWindow.setGravity(Gravity.CENTER);  
        dialogWindow.setAttributes(lp);
	}
	
	public static NewWizard3Dialog createDialog(Context context,int x,int y){
		newWizard3Dialog = new NewWizard3Dialog(context,R.style.CustomProgressDialog);
		newWizard3Dialog.setCancelable(true);
		newWizard3Dialog.setCanceledOnTouchOutside(true);
		// The content must be set before the findViewById call below can reach newwizardzoom.
		newWizard3Dialog.setContentView(R.layout.new_wizard3);
		newWizard3Dialog.setLocation(x, y);
		
		ImageView imageView =(ImageView) newWizard3Dialog
				.findViewById(R.id.newwizardzoom);
		// This cast only succeeds if the layout gives newwizardzoom an AnimationDrawable
		// background.
		AnimationDrawable animationDrawable = (AnimationDrawable) imageView
				.getBackground();
		animationDrawable.start();
		return newWizard3Dialog;
	}

}
