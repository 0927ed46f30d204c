/*
 * Builds and immediately shows a title-less dialog around custom_alertdialog, with a transparent
 * window background, and wires both buttons to the one listener passed in. Because the dialog is
 * already showing, setTitle and setMessage change the visible text directly, and dismiss closes it
 * from code.
 */
package com.alsatix.ui.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.alsatix.R;
import com.alsatix.listen.OnClickAvoidForceListener;

/**
 * 提示对话框：创建时就显示。取消(R.id.cannel)和确定(R.id.btn_custom_alertdialog_confirm)
 * 的点击都交给调用方的listener处理，由它关闭对话框。
 */
public class CustomAlertDialog {
	private Dialog dialog;
	private TextView title;
	private TextView message;

	public CustomAlertDialog(Context context, OnClickAvoidForceListener listener) {
		View view = LayoutInflater.from(context).inflate(R.layout.custom_alertdialog, null);
		title = (TextView) view.findViewById(R.id.tv_custom_alertdialog_title);
		message = (TextView) view.findViewById(R.id.tv_custom_alertdialog_msg);
		// The same listener receives both the cancel and the confirm clicks, so it has to tell
		// them apart by the clicked view's id.
		view.findViewById(R.id.cannel).setOnClickListener(listener);
		view.findViewById(R.id.btn_custom_alertdialog_confirm).setOnClickListener(listener);
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The transparent window background lets the layout's own background show instead of the
		// default dialog frame.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(view);
		dialog.show();
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	public void setMessage(String text) {
		message.setText(text);
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
