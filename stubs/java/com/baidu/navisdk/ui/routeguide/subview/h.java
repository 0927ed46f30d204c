// Stand-in for the Baidu navigation SDK (com.baidu.navisdk), which no registry serves: only what u.java calls.
package com.baidu.navisdk.ui.routeguide.subview;

/**
 * 导航子视图的基类：d() 显示，e() 隐藏，由子类填充。
 */
public class h {

	protected b a_4;

	protected void d() {
	}

	protected void e() {
	}
}
