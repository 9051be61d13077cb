package mobi.elvolor.video;

public final class R {
	public static final class attr {
	}

	public static final class drawable {
		public static final int arrow = 2130837504;
		public static final int black = 2130837512;
		public static final int blue = 2130837513;
		public static final int brown = 2130837517;
		public static final int green = 2130837518;
		public static final int icon = 2130837505;
		public static final int icon_kbm = 2130837506;
		public static final int mblue = 2130837516;
		public static final int mi = 2130837514;
		public static final int sblue = 2130837515;
		public static final int search = 2130837507;
		public static final int star_0 = 2130837508;
		public static final int star_1 = 2130837509;
		public static final int white = 2130837511;
		public static final int widget_bg = 2130837510;
	}

	public static final class id {
		public static final int RLayout = 2131034118; // 记载更多按钮视图
		public static final int RLayout_my = 2131034130;
		public static final int WebView01 = 2131034134;
		public static final int allimageview = 2131034112; // 视频图片
		public static final int alllove = 2131034115; // 喜爱、去看图片
		public static final int allname = 2131034114; // 视频名字
		public static final int btMyVideo = 2131034121; // 我的视频按钮
		public static final int btMyVideo_my = 2131034133;
		public static final int btNew = 2131034120; // 新片按钮
		public static final int btNew_my = 2131034132;
		public static final int btSearch = 2131034122; // 搜索按钮
		public static final int btSearchGo = 2131034129;
		public static final int etSearch = 2131034128; // 搜索编辑框
		public static final int image = 2131034138;
		public static final int llMore = 2131034123;
		public static final int main = 2131034117; // 主窗口
		public static final int pbMore = 2131034124;
		public static final int rlSearch = 2131034126; // 搜索视图
		public static final int title = 2131034139;
		public static final int tvDuration = 2131034113; // 视频时间长度
		public static final int tvMore = 2131034125;
		public static final int tvSearch = 2131034127; // 搜索标题
		public static final int tvSource = 2131034116; // 视频来源
		public static final int tvTitle = 2131034119; // 标题
		public static final int tvTitle_my = 2131034131;
		public static final int tvWebView = 2131034135;
		public static final int tvtitle = 2131034137;
		public static final int widget = 2131034136;
	}

	public static final class layout {
		public static final int allmovieshow = 2130903040;
		public static final int main = 2130903041;
		public static final int myvideo = 2130903042;
		public static final int webview = 2130903043;
		public static final int widget = 2130903044;
		public static final int widget_main = 2130903045;
	}

	public static final class string {
		public static final int app_name = 2130968577;
		public static final int app_null = 2130968578;
		public static final int hello = 2130968576;
	}
}
