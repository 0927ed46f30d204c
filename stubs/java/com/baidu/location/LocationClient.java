// Stand-in for the Baidu Location SDK (com.baidu.location), which no registry serves: only what the app uses.
package com.baidu.location;

/**
 * 百度定位客户端。应用里只声明了这个类型的字段（BaseActivity.mLocClient），从不创建也不调用，
 * 所以这里只有类型本身；这里也没有定位可用。
 */
public class LocationClient {
}
