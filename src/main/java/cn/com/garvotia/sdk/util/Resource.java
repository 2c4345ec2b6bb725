/*
 * Looks up Android resource ids by name and type at runtime, searching the application's own
 * package, so code can use resources without compiled R constants. The public getters each pass
 * one fixed type string to findIdentifier, which calls Resources.getIdentifier and logs a debug
 * message when the lookup gives 0. The nested classes hold the resource names as string constants
 * grouped by resource type, each value equal to its field name. A caller passes one of these
 * constants to the getter for that type, and must check the result for 0.
 */
package cn.com.garvotia.sdk.util;

import android.content.Context;

import com.garvotia.tools.log.LogTools;

/**
 * Holds only static members, so it is used without creating an instance.
 */
public class Resource {
	/**
	 * For example, getLayoutId(context, Resource.layout.activity_pay) becomes
	 * getIdentifier("activity_pay", "layout", packageName).
	 */
	public static int getLayoutId(Context context, String name) {
		return findIdentifier(context, name, "layout");
	}

	/**
	 * Resolves view ids defined in layouts, under the type name "id".
	 */
	public static int getIDId(Context context, String name) {
		return findIdentifier(context, name, "id");
	}

	public static int getDrawableId(Context context, String name) {
		return findIdentifier(context, name, "drawable");
	}

	/**
	 * Returns the id of the dimension resource, not its pixel value; the caller still reads the
	 * value through Resources.
	 */
	public static int getDimenId(Context context, String name) {
		return findIdentifier(context, name, "dimen");
	}

	public static int getArrayId(Context context, String name) {
		return findIdentifier(context, name, "array");
	}

	public static int getStyleId(Context context, String name) {
		return findIdentifier(context, name, "style");
	}

	public static int getStringId(Context context, String name) {
		return findIdentifier(context, name, "string");
	}

	/**
	 * The lookup uses context.getPackageName(), so names resolve against the resources of the
	 * package that owns the context. A name that is absent, misspelled or of the wrong type gives
	 * 0.
	 */
	private static int findIdentifier(Context context, String name, String defType) {
		final int id = context.getResources().getIdentifier(name, defType,
				context.getPackageName());
		// Android never uses 0 as a valid resource id. A miss is logged with the name, type and
		// package, and the 0 is still returned.
		if (id == 0) {
			LogTools.debug("res not found" + name + "------" + defType + "-----"
					+ context.getPackageName());
		}
		return id;
	}

	/**
	 * The class has no getter for the attr, color or menu types, so these names are only the
	 * strings to look up.
	 */
	public static final class attr {
		public static final String auto_play = "auto_play";// 轮播
	}

	/**
	 * Color names. Each value equals its field name, so the field name is exactly the resource
	 * name being searched for.
	 */
	public static final class color {
		public static final String alpha_00 = "alpha_00";// 完全透明

		public static final String dialog_title_color = "dialog_title_color"; // 通用的Dialog的标题颜色
		public static final String dialog_tip_color = "dialog_tip_color"; // 通用的Dialog的提示颜色
		public static final String dialog_verify_code_btn_enable = "dialog_verify_code_btn_enable"; // 激活状态
		public static final String dialog_verify_code_btn_disable = "dialog_verify_code_btn_disable"; // 禁止状态
		// 文字样式名字
		public static final String app_title_color = "app_title_color"; // 标题栏字体颜色
		// 文字样式名字
		public static final String tab_title_color = "tab_title_color"; // tab字体颜色
		public static final String tab_title_color_2 = "tab_title_color_2"; // 标题栏第二个字体颜色

		// 背景色
		public static final String app_bg_color = "app_bg_color"; // 应用程序的背景色


		// 背景色
		public static final String light_gray_bg = "light_gray_bg"; // 轻灰色

		// 字体色
		public static final String light_gray_text = "light_gray_text"; // 轻灰色字体颜色

		// 背景色
		public static final String background = "background"; // 背景色

		/**
		 * Resource names are case sensitive, so mixed-case names such as this one must match the
		 * resource definition letter for letter.
		 */
		public static final String backColor = "backColor";

		public static final String trade_reduce = "trade_reduce"; // 优惠笔数

		public static final String trade_add = "trade_add"; // 增值笔数

		public static final String cash_rechange = "cash_rechange";

		// 透明色
		public static final String trans = "trans"; // 透明色字体颜色

		public static final String LightGray = "LightGray";// 浅灰色
		// 完全透明
		public static final String lucensy = "lucensy"; // 完全透明
		// 基本透明
		public static final String translucency = "translucency"; // 基本透明

		/**
		 * Grey and grey differ only in case, so they name two separate resources.
		 */
		public static final String Grey = "Grey"; // 灰色
		public static final String grey = "grey";// 灰色
		public static final String darkgrey = "darkgrey";// 灰色

		public static final String blue = "blue";// 蓝色

		public static final String red = "red";// 红色
		public static final String light_red = "light_red";// 明亮的红色
		public static final String light_orange = "light_orange";// 明亮的橙色

		public static final String gold = "gold";

		public static final String green = "green";// 草绿

		public static final String light_green = "light_green";// 明亮的绿色

		public static final String white = "white";

		public static final String black = "black";

		public static final String transparent = "transparent";

		// 黑色透明
		public static final String transparent_background = "transparent_background";

		public static final String activity_bg = "activity_bg";

		public static final String regBackGround = "regBackGround";

		public static final String pull_refresh_textview = "pull_refresh_textview";

		public static final String edittext_line = "edittext_line";
		public static final String textcolor_tobeperfect = "textcolor_tobeperfect";
		public static final String grey_line = "grey_line";
		public static final String dark_gray_line = "dark_gray_line";
		public static final String light_gray_line = "light_gray_line";
		// 分割线颜色
		public static final String line = "line";

	}

	/**
	 * Names of view ids, resolved with getIDId.
	 */
	public static final class id {

		public static final String action_settings = "action_settings";
		public static final String bluetoothName = "bluetoothName";
		public static final String bluetoothAddress = "bluetoothAddress";
		public static final String progressBar = "progressBar";
		// 金额
		public static final String money = "money";
		// 订单号
		public static final String orderno = "orderno";
		// 重试
		public static final String retrybtn = "retrybtn";
		// 卡号
		public static final String cardno = "cardno";
		// 时间
		public static final String time = "time";
		// 详情
		public static final String explain = "explain";

		public static final String payMoney = "payMoney";

		public static final String passwordButton = "passwordButton";

		public static final String souShuoText = "souShuoText";

		public static final String actionBarTitle = "actionBarTitle";

		public static final String wallteActionBar = "wallteActionBar";

		public static final String actionBarLayout = "actionBarLayout";

		public static final String leftActionButton = "leftActionButton";

		public static final String rightActionButton = "rightActionButton";

		public static final String tips_loading_msg = "tips_loading_msg";

		// 客户输入密码布局
		public static final String inputPasswordLayout = "inputPasswordLayout";

		public static final String image_view = "image_view";

		/**
		 * The digit keys follow the pattern keyboard_btn plus a digit from 0 to 9. The delete and
		 * confirm keys come after them.
		 */
		public static final String keyboard_btn0 = "keyboard_btn0";

		public static final String keyboard_btn1 = "keyboard_btn1";

		public static final String keyboard_btn2 = "keyboard_btn2";

		public static final String keyboard_btn3 = "keyboard_btn3";

		public static final String keyboard_btn4 = "keyboard_btn4";

		public static final String keyboard_btn5 = "keyboard_btn5";

		public static final String keyboard_btn6 = "keyboard_btn6";

		public static final String keyboard_btn7 = "keyboard_btn7";

		public static final String keyboard_btn8 = "keyboard_btn8";

		public static final String keyboard_btn9 = "keyboard_btn9";

		public static final String keyboard_btn_del = "keyboard_btn_del";

		public static final String keyboard_btn_conf = "keyboard_btn_conf";
		
		/**
		 * Six ids, iv_pw1 to iv_pw6, one for each position of the password indicator.
		 */
		public static final String iv_pw1 = "iv_pw1";
		
		public static final String iv_pw2 = "iv_pw2";
		
		public static final String iv_pw3 = "iv_pw3";
		
		public static final String iv_pw4 = "iv_pw4";
		
		public static final String iv_pw5 = "iv_pw5";
		
		public static final String iv_pw6 = "iv_pw6";
		

		public static final String listBluetooth = "listBluetooth";

		public static final String textView1 = "textView1";

		public static final String button1 = "button1";

		public static final String connect = "connect";
		
		public static final String buttonexit = "buttonexit";
		
		public static final String testbutton = "testbutton";
		
		public static final String buttonresult = "buttonresult";
		
		/**
		 * The tab before the equals sign has no effect; the value is the plain string.
		 */
		public static final String comid	="comid";
		
		public static final String paymoney = "paymoney";
		
		public static final String paymoneytext = "paymoneytext";
		
		public static final String linearLayout1 = "linearLayout1";
		
		public static final String state = "state";
		
		public static final String orderstate = "orderstate";
		
		public static final String iv_logo = "iv_logo";
		
		public static final String tablet_ok = "tablet_ok";
		
		public static final String tablet_view = "tablet_view";
	}

	/**
	 * Layout names, resolved with getLayoutId.
	 */
	public static final class layout {
		public static final String list_item_button = "list_item_button";
		// 输入密码对话框
		public static final String input_password = "input_password";

		public static final String action_bar_layout_text = "action_bar_layout_text";

		public static final String activity_pay = "activity_pay";

		public static final String view_tips_loading = "view_tips_loading";

		public static final String pay_epos_cardreader = "pay_epos_cardreader";
		
		public static final String activity_cancelorder = "activity_cancelorder";

		public static final String pay_epos_match_bluettooth = "pay_epos_match_bluettooth";

		public static final String activity_test = "activity_test";
		
		public static final String pay_epos_typos_paycard = "pay_epos_typos_paycard";
		
		public static final String activity_orderresult = "activity_orderresult";

		public static final String epos_inputpassword = "epos_inputpassword";
		
		public static final String pay_epos_signature = "pay_epos_signature";
	}

	/**
	 * A menu name, which has no matching getter in this class.
	 */
	public static final class menu {
		public static final String main = "main";
	}

	/**
	 * Style names, resolved with getStyleId. input_password appears both here and among the
	 * layouts; because the type differs, the same name resolves to two different ids.
	 */
	public static final class style {
		public static final String ActionBarIconButton = "ActionBarIconButton";

		// 将按钮放置在标题栏的左侧
		public static final String ActionBarLeftIconButton = "ActionBarLeftIconButton";

		// 输入密码样式
		public static final String input_password = "input_password";

		public static final String MyDialogStyle = "MyDialogStyle";

		public static final String AppBaseTheme = "AppBaseTheme";

		public static final String MyAlertDialogStyle = "MyAlertDialogStyle";

		public static final String ver_horizontal_black = "ver_horizontal_black";
		// 基础文字样式
		public static final String FontStyle_14sp_black = "FontStyle_14sp_black";
		public static final String FontStyle_18sp_black = "FontStyle_18sp_black";

	}

	/**
	 * Dimension names, resolved with getDimenId.
	 */
	public static final class dimen {
		public static final String left_dimen = "left_dimen";
		public static final String top_dimen = "top_dimen";
		/**
		 * A generic name, so it resolves to whatever dimension resource the package defines as
		 * height.
		 */
		public static final String height = "height";
		// 标准的左右边距
		public static final String activity_horizontal_margin = "activity_horizontal_margin";

		// 标准的上下边距
		public static final String activity_vertical_margin = "activity_vertical_margin";

		public static final String actionbar_layout_height = "actionbar_layout_height";

	}

	/**
	 * Names resolved with getDrawableId under the type drawable.
	 */
	public static final class drawable {

		public static final String btn_style_hou = "btn_style_hou";

		public static final String wzfbtn_style = "wzfbtn_style";

		public static final String lanyalianjie = "lanyalianjie";

		public static final String keyboard_key_style = "keyboard_key_style";

		public static final String btn_input_style = "btn_input_style";

		public static final String btn1 = "btn1";

		public static final String ic_launcher = "ic_launcher";

		public static final String progress_bar_states = "progress_bar_states";
		
		/**
		 * Twelve names, loading_01 to loading_12, with a two-digit zero-padded suffix, so a name
		 * built from a number must pad it to match.
		 */
		public static final String loading_01 = "loading_01";
		
		public static final String loading_02 = "loading_02";
		
		public static final String loading_03 = "loading_03";
		
		public static final String loading_04 = "loading_04";
		
		public static final String loading_05 = "loading_05";
		
		public static final String loading_06 = "loading_06";
		
		public static final String loading_07 = "loading_07";
		
		public static final String loading_08 = "loading_08";
		
		public static final String loading_09 = "loading_09";
		
		public static final String loading_10 = "loading_10";
		
		public static final String loading_11 = "loading_11";
		
		public static final String loading_12 = "loading_12";
		
		public static final String mblogo = "mblogo";
		
		public static final String keyboard_bg_small = "keyboard_bg_small";
		
		public static final String keyboard_bg_style = "keyboard_bg_style";
		
		public static final String frame_loading = "frame_loading";
		
		public static final String input_password_bg = "input_password_bg";
		
		/**
		 * input_password_circular and input_password_circular_empty are two distinct names for the
		 * filled and empty indicator images.
		 */
		public static final String input_password_circular = "input_password_circular";
		
		public static final String input_password_circular_empty = "input_password_circular_empty";

		// 按钮样式(在某些特定场合使用有背景的按钮)
		public static final String button_style = "button_style";

		// 按钮宽度
		public static final String button_width = "button_width";

		/**
		 * Like every name here, it resolves to 0 if the app's package has no drawable of this
		 * name.
		 */
		public static final String btn_back = "btn_back";

		// 登录页面删除图片
		public static final String login_delete_qian = "login_delete_qian";

	}

}
