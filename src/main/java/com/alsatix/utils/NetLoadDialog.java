/*
 * Wraps a non-cancelable Dialog that shows a message in an inflated loading layout, so the back
 * key cannot close it. Only SetMessage creates the Dialog, so showDialog and dismissDialog depend
 * on it having run.
 */
package com.alsatix.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsatix.R;

/**
 * 网络请求时的加载框（布局 net_dialog_loaing），不可取消，只能 dismissDialog 关闭。
 * 先调用 SetMessage 创建，再 showDialog / dismissDialog。
 */
public class NetLoadDialog {

	private Context context;
	private Dialog loadingDialog;

	public NetLoadDialog(Context context) {
		this.context = context;
	}

	public void SetMessage(String message) {
		View view = LayoutInflater.from(context).inflate(R.layout.net_dialog_loaing, null);
		// The view with id layout becomes the dialog content and is stretched with MATCH_PARENT in
		// both directions.
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout);
		TextView loadingText = (TextView) view.findViewById(R.id.text);
		loadingText.setText(message);
		// Each call builds a new Dialog in the field, so later show and dismiss calls act only on
		// the latest one.
		loadingDialog = new Dialog(context, R.style.Translucent_NoTitle);
		loadingDialog.setCancelable(false);
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
	}

	public void showDialog() {
		loadingDialog.show();
	}

	public void dismissDialog() {
		loadingDialog.dismiss();
	}
}
