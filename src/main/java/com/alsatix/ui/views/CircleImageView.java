/*
 * Draws the drawable as a circle instead of the normal ImageView rendering. onDraw gets a Bitmap,
 * turning non-bitmap drawables into one, and scales it to cover the circle's diameter. It centres
 * the bitmap through a shader matrix, fills a circle with it, then strokes an optional border on
 * top. Border width and colour are read once from XML attributes in the constructor. Because
 * super.onDraw is never called, scaleType has no effect.
 */
package com.alsatix.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alsatix.R;

/**
 * 圆形头像：把图片居中裁成圆形显示，可选边框（border_width、border_color）。
 */
public class CircleImageView extends ImageView {
	private int mBorderWidth;
	private int mBorderColor;
	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mMatrix = new Matrix();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		mBorderColor = a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK);
		a.recycle();
		// Stroke style makes the border a ring; its width and colour are applied at draw time.
		mBorderPaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = getBitmap(getDrawable());
		// With no drawable nothing is drawn at all, not even the border.
		if (bitmap == null) {
			return;
		}
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		float radius = Math.min(w, h) / 2f;
		float cx = getPaddingLeft() + w / 2f;
		float cy = getPaddingTop() + h / 2f;
		// 按短边缩放并居中（centerCrop），再用圆形画出来
		float diameter = radius * 2;
		// Example: content of 100x80 gives radius 40 and diameter 80. A 200x100 bitmap then gets
		// scale max(0.4, 0.8) = 0.8 and becomes 160x80. The translate then shifts it by (50 - 80,
		// 40 - 40) = (-30, 0), so its centre meets the circle's.
		float scale = Math.max(diameter / bitmap.getWidth(), diameter / bitmap.getHeight());
		mMatrix.setScale(scale, scale);
		mMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(mMatrix);
		mBitmapPaint.setShader(shader);
		// The image circle stops at the border's inner edge: with radius 40 and a border of 4 its
		// radius is 36.
		canvas.drawCircle(cx, cy, radius - mBorderWidth, mBitmapPaint);
		if (mBorderWidth > 0) {
			mBorderPaint.setColor(mBorderColor);
			mBorderPaint.setStrokeWidth(mBorderWidth);
			// A stroke is centred on its path, so radius minus half the width places the ring
			// between 36 and 40 in that example, with its outer edge on the content edge.
			canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
		}
	}

	/** 取出图片；不是位图的Drawable先画到一张位图上 */
	private Bitmap getBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables with no intrinsic size report -1, so they are drawn at 1x1 and createBitmap
		// never gets a zero or negative size.
		int w = Math.max(drawable.getIntrinsicWidth(), 1);
		int h = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
