package com.alsatix.ui.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 通用对话框：内容由调用方的布局给出，位置和大小由setDialogPostion决定。
 */
public class CustomerDialog extends Dialog {

	public CustomerDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 去掉系统对话框的底框，只显示调用方布局自己的背景
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/** 设置（或替换）对话框的内容 */
	public void setDialogView(View view) {
		setContentView(view);
	}

	/**
	 * 设置对话框的位置和大小
	 * @param gravity 如Gravity.BOTTOM、Gravity.CENTER
	 * @param x 横向偏移
	 * @param y 纵向偏移
	 * @param width 宽：-1 MATCH_PARENT，-2 WRAP_CONTENT
	 * @param height 高：-1 MATCH_PARENT，-2 WRAP_CONTENT
	 */
	public void setDialogPostion(int gravity, int x, int y, float width, float height) {
		Window window = getWindow();
		window.setGravity(gravity);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.x = x;
		lp.y = y;
		lp.width = (int) width;
		lp.height = (int) height;
		window.setAttributes(lp);
	}

	/** 点击对话框外面是否关闭 */
	public void setDialgCancelOutSide(boolean cancel) {
		setCanceledOnTouchOutside(cancel);
	}
}
