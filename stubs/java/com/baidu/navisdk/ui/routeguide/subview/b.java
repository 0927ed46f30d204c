// Stand-in for the Baidu navigation SDK (com.baidu.navisdk), which no registry serves: only what u.java calls.
package com.baidu.navisdk.ui.routeguide.subview;

/**
 * 子视图的回调接口（u 只保存它）。
 */
public interface b {
}
