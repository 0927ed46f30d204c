// Stand-in for the Baidu navigation SDK (com.baidu.navisdk), which no registry serves: only what u.java calls.
package com.baidu.navisdk.comapi.base;

/**
 * 被观察者：通知观察者时把自己交给 update(...)。
 */
public class BNSubject {
}
