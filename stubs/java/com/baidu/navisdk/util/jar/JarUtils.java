// Stand-in for the Baidu navigation SDK (com.baidu.navisdk), which no registry serves: only what u.java calls.
package com.baidu.navisdk.util.jar;

import java.util.HashMap;
import java.util.Map;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.navisdk.R;

/**
 * SDK 包内资源。SDK 的 R 不是应用的 R：布局在代码里搭出来，图片是纯色，文字查表。
 */
public class JarUtils {

	private static final Map<Integer, Integer> COLORS = new HashMap<Integer, Integer>();
	private static final Map<Integer, String> STRINGS = new HashMap<Integer, String>();

	static {
		COLORS.put(R.drawable.nsdk_drawable_common_bg_prj_card_selector, Color.rgb(255, 255, 255));
		COLORS.put(R.drawable.nsdk_drawable_common_bg_prj_card_night, Color.rgb(44, 51, 60));
		COLORS.put(R.drawable.nsdk_drawable_common_ic_map_back, Color.rgb(51, 51, 51));
		COLORS.put(R.drawable.nsdk_drawable_common_ic_map_back_night, Color.rgb(178, 189, 193));
		STRINGS.put(R.string.nsdk_string_rg_pick_point, "选择此点");
		STRINGS.put(R.string.nsdk_string_rg_pick_via_point, "设为途经点");
		STRINGS.put(R.string.nsdk_string_rg_pick_end_point, "设为终点");
	}

	private static Resources sResources;

	/**
	 * 只有选点界面 nsdk_layout_rg_selectpt_view：标题栏里有返回按钮、标题和确认按钮，
	 * 背景和图标由调用方按日夜间样式设置。root 这里不用
	 */
	public static View inflate(Activity activity, int layoutId, ViewGroup root) {
		if (layoutId != R.layout.nsdk_layout_rg_selectpt_view) {
			return null;
		}
		RelativeLayout view = new RelativeLayout(activity);

		RelativeLayout titleLayout = new RelativeLayout(activity);
		titleLayout.setId(R.id.pickpoint_title_layout);
		view.addView(titleLayout, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		ImageButton backButton = new ImageButton(activity);
		backButton.setId(R.id.btn_pickpoint_back);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		titleLayout.addView(backButton, lp);

		TextView titleText = new TextView(activity);
		titleText.setId(R.id.pickpoint_title_tv);
		titleText.setText("地图选点");
		lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleLayout.addView(titleText, lp);

		ImageButton confirmButton = new ImageButton(activity);
		confirmButton.setId(R.id.btn_confirm_pickpoint);
		lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		titleLayout.addView(confirmButton, lp);
		return view;
	}

	public static synchronized Resources getResources() {
		if (sResources == null) {
			sResources = new JarResources(Resources.getSystem());
		}
		return sResources;
	}

	/**
	 * 查表给出 SDK 的图片和文字
	 */
	private static class JarResources extends Resources {

		JarResources(Resources base) {
			super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
		}

		/**
		 * Unlike Android's Resources, which resolves an id through the loaded resource tables,
		 * this override looks only in COLORS and returns a solid ColorDrawable. Any other id
		 * throws NotFoundException, even one the system resources define.
		 */
		@Override
		public Drawable getDrawable(int id) throws NotFoundException {
			Integer color = COLORS.get(id);
			if (color == null) {
				throw new NotFoundException("Resource ID #0x" + Integer.toHexString(id));
			}
			return new ColorDrawable(color);
		}

		/**
		 * Likewise answers only ids in STRINGS and never reads the resource tables.
		 */
		@Override
		public String getString(int id) throws NotFoundException {
			String text = STRINGS.get(id);
			if (text == null) {
				throw new NotFoundException("Resource ID #0x" + Integer.toHexString(id));
			}
			return text;
		}
	}
}
