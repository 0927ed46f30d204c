// Stand-in for Tencent XG push (com.tencent.android.tpush), which no registry serves: only what the app calls.
package com.tencent.android.tpush;

/**
 * 信鸽操作（注册、反注册、设置标签）的结果回调
 */
public interface XGIOperateCallback {

	void onSuccess(Object data, int flag);

	void onFail(Object data, int errCode, String msg);
}
