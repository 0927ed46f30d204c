/*
 * Keeps a process-wide handle to the Application and a list of live activities so they can all be
 * finished at once. onCreate stores the instance and sets up the shared image loader before any
 * activity runs. quitAllActivity finishes each listed activity and then empties the list.
 */
package com.alsatix.application;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.LinkedList;
import java.util.List;

/**
 * 全局Application：保存存活的Activity链表，退出时统一关闭；启动时初始化图片加载器。
 */
public class AlsaTixApplication extends Application {

	private static AlsaTixApplication instance;

	// 存活的Activity（BaseActivity、MainActivity在onCreate中加入）
	public List<Activity> activities = new LinkedList<Activity>();

	/**
	 * Returns null until onCreate has run.
	 */
	public static AlsaTixApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Universal-Image-Loader 默认配置，BaseActivity.imageLoader 使用
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * 关闭所有已加入链表的Activity（连按两次返回键退出）
	 */
	public void quitAllActivity() {
		for (Activity activity : activities) {
			// Activities that are already finishing are skipped, so finish() is not requested
			// twice.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
