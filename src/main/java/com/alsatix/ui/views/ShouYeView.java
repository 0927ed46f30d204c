/*
 * Dialog subclass whose SetMessage builds a separate, non-cancelable translucent dialog from the
 * shouye_dialog layout showing the given text. showDialog and dismissDialog act on that inner
 * dialog, so SetMessage must be called first.
 */
package com.alsatix.ui.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsatix.R;

public class ShouYeView extends Dialog {
	Window window = null;
	Context context;
	public ShouYeView(Context context) {
		super(context);
		this.context = context;
	}
	
	AnimationDrawable mAnimation;
	Dialog loadingDialog;
	public void SetMessage(String message) {
		View view = LayoutInflater.from(context).inflate(R.layout.shouye_dialog,
				null);
		LinearLayout linearLayout = (LinearLayout) view
				.findViewById(R.id.layout);
		TextView loadingText = (TextView) view.findViewById(R.id.text);
		loadingText.setText(message);
		ImageView imageView = (ImageView) view.findViewById(R.id.image);
		LinearInterpolator lin = new LinearInterpolator();
		// The window animation is set on this outer dialog's own window, not on loadingDialog.
		window = getWindow();
		window.setWindowAnimations(R.style.dialogWindowAnim);
		loadingDialog = new Dialog(context,
				R.style.Translucent_NoTitle);
		// Not cancelable, so back presses and outside touches leave it open; only dismissDialog
		// closes it.
		loadingDialog.setCancelable(false);
		loadingDialog.setContentView(linearLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
	}
	/**
	 * loadingDialog is created only in SetMessage; before that it is null, and this call throws
	 * NullPointerException.
	 */
	public void showDialog() {
		loadingDialog.show();
	}
	public void dismissDialog() {
		loadingDialog.dismiss();
	}
}
