/*
 * Saves, reads and deletes a named bitmap as a file in the application's private files directory.
 * That directory is taken from the application singleton when the object is constructed.
 */
package com.alsatix.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alsatix.application.AlsaTixApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像的本地副本，保存在应用私有目录 files/ 下，文件名即调用处给的名字（"DDJHead"）。
 */
public class FileService {

	private File dir;

	public FileService() {
		dir = AlsaTixApplication.getInstance().getFilesDir();
	}

	/**
	 * 读取本地图片，没有保存过时返回 null
	 */
	public Bitmap readPhoto(String name) {
		File file = new File(dir, name);
		if (!file.exists()) {
			return null;
		}
		// decodeFile can still give null when the file exists but does not decode as an image.
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	/**
	 * 保存图片（PNG），图片为空（下载失败）时不保存
	 */
	public void savePhoto(Bitmap bitmap, String name) {
		if (bitmap == null) {
			return;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, name));
			// PNG is lossless and ignores the quality argument, so the copy keeps full pixels and
			// alpha.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (IOException e) {
			// Write errors are only printed, so the caller gets no signal.
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 删除本地图片（退出登录）
	 */
	public void delePhoto(String name) {
		// The result of delete is ignored, so a name with no file is simply left as it is.
		new File(dir, name).delete();
	}
}
