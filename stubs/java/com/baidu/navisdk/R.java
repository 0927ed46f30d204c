// Stand-in for the Baidu navigation SDK (com.baidu.navisdk), which no registry serves: only what u.java calls.
package com.baidu.navisdk;

/**
 * 导航 SDK 自己的 R（不是应用的 R）。这里的布局和资源由 JarUtils 在代码里给出。
 */
public final class R {

	public static final class layout {
		public static final int nsdk_layout_rg_selectpt_view = 0x0b030001;
	}

	public static final class id {
		public static final int pickpoint_title_layout = 0x0b050001;
		public static final int pickpoint_title_tv = 0x0b050002;
		public static final int btn_pickpoint_back = 0x0b050003;
		public static final int btn_confirm_pickpoint = 0x0b050004;
	}

	public static final class drawable {
		public static final int nsdk_drawable_common_bg_prj_card_selector = 0x0b020001;
		public static final int nsdk_drawable_common_bg_prj_card_night = 0x0b020002;
		public static final int nsdk_drawable_common_ic_map_back = 0x0b020003;
		public static final int nsdk_drawable_common_ic_map_back_night = 0x0b020004;
	}

	public static final class string {
		public static final int nsdk_string_rg_pick_point = 0x0b070001;
		public static final int nsdk_string_rg_pick_via_point = 0x0b070002;
		public static final int nsdk_string_rg_pick_end_point = 0x0b070003;
	}
}
