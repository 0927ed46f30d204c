/*
 * Downscales a bitmap so its longer side is at most 800 pixels, keeping the aspect ratio.
 */
package com.alsatix.utils;

import android.graphics.Bitmap;

/**
 * 拍照/相册图片的压缩
 */
public class BitmapUtils {

	// 长边不超过的像素
	private static final int MAX_SIDE = 800;

	/**
	 * 按比例缩小到长边不超过 800 像素；图片为空（解码失败）时返回 null
	 */
	public static Bitmap comp(Bitmap image) {
		if (image == null) {
			return null;
		}
		int w = image.getWidth();
		int h = image.getHeight();
		int side = Math.max(w, h);
		if (side <= MAX_SIDE) {
			return image;
		}
		// 1600x1200 gives scale 0.5 and 800x600; Math.max(1, ...) stops a very thin image such as
		// 1x2000 from rounding to width 0.
		float scale = (float) MAX_SIDE / side;
		return Bitmap.createScaledBitmap(image, Math.max(1, Math.round(w * scale)),
				Math.max(1, Math.round(h * scale)), true);
	}
}
