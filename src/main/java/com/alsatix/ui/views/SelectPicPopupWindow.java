/*
 * Inflates the picture-source layout into a full-width, content-high PopupWindow. The camera and
 * album buttons share the caller's single listener, which receives the clicked view, while cancel
 * only dismisses the window.
 */
package com.alsatix.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.alsatix.R;

/**
 * 底部弹出的选择图片窗口：拍照(R.id.camera)、相册(R.id.album)交给调用方的itemsOnClick，取消只关闭窗口。
 */
public class SelectPicPopupWindow extends PopupWindow {
	private View mMenuView;

	public SelectPicPopupWindow(Context context, View.OnClickListener itemsOnClick) {
		super(context);
		mMenuView = LayoutInflater.from(context).inflate(R.layout.dialog_select_pic, null);
		mMenuView.findViewById(R.id.camera).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.album).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(mMenuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 可获得焦点：返回键和点击窗口外面都会关闭它
		setFocusable(true);
		setOutsideTouchable(true);
		// Giving the window a background drawable, transparent here, lets it react to outside
		// touches and the back key on older platform versions.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
}
