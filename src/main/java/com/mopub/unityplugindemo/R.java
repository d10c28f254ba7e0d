package com.mopub.unityplugindemo;

public final class R {
	public static final class string {
		public static final int common_google_play_services_enable_button = 2131296297;
		public static final int common_google_play_services_enable_text = 2131296298;
		public static final int common_google_play_services_enable_title = 2131296299;
		public static final int common_google_play_services_install_button = 2131296300;
		public static final int common_google_play_services_install_title = 2131296302;
		public static final int common_google_play_services_notification_ticker = 2131296303;
		public static final int common_google_play_services_unknown_issue = 2131296304;
		public static final int common_google_play_services_unsupported_text = 2131296305;
		public static final int common_google_play_services_update_button = 2131296306;
		public static final int common_google_play_services_update_text = 2131296307;
		public static final int common_google_play_services_update_title = 2131296308;
		public static final int common_google_play_services_updating_text = 2131296309;
		public static final int common_google_play_services_wear_update_text = 2131296310;
		public static final int common_open_on_phone = 2131296311;
		public static final int common_signin_button_text = 2131296312;
		public static final int common_signin_button_text_long = 2131296313;
	}
	public static final class id {
		public static final int none = 2131755031;
		public static final int auto = 2131755048;
		public static final int dark = 2131755079;
		public static final int light = 2131755080;
		public static final int adjust_height = 2131755069;
		public static final int adjust_width = 2131755070;
		public static final int icon_only = 2131755076;
		public static final int wide = 2131755078;
		public static final int standard = 2131755077;
	}
	public static final class attr {
		public static final int buttonSize = 2130772285;
		public static final int colorScheme = 2130772286;
		public static final int scopeUris = 2130772287;
		public static final int imageAspectRatioAdjust = 2130772247;
		public static final int imageAspectRatio = 2130772248;
		public static final int circleCrop = 2130772249;
	}
	public static final class color {
		public static final int common_google_signin_btn_text_light = 2131689639;
		public static final int common_google_signin_btn_text_dark_default = 2131689473;
		public static final int common_google_signin_btn_text_dark_disabled = 2131689474;
		public static final int common_google_signin_btn_text_dark_focused = 2131689475;
		public static final int common_google_signin_btn_text_dark_pressed = 2131689476;
		public static final int common_google_signin_btn_text_light_default = 2131689477;
		public static final int common_google_signin_btn_text_light_disabled = 2131689478;
		public static final int common_google_signin_btn_text_light_focused = 2131689479;
		public static final int common_google_signin_btn_text_light_pressed = 2131689480;
		public static final int common_google_signin_btn_text_dark = 2131689638;
	}
	public static final class drawable {
		public static final int common_full_open_on_phone = 2130837618;
		public static final int common_google_signin_btn_icon_dark = 2130837619;
		public static final int common_google_signin_btn_icon_dark_focused = 2130837620;
		public static final int common_google_signin_btn_icon_dark_normal = 2130837621;
		public static final int common_google_signin_btn_icon_light = 2130837624;
		public static final int common_google_signin_btn_icon_light_focused = 2130837625;
		public static final int common_google_signin_btn_icon_light_normal = 2130837626;
		public static final int common_google_signin_btn_text_dark = 2130837628;
		public static final int common_google_signin_btn_text_dark_focused = 2130837629;
		public static final int common_google_signin_btn_text_dark_normal = 2130837630;
		public static final int common_google_signin_btn_text_light = 2130837633;
		public static final int common_google_signin_btn_text_light_focused = 2130837634;
		public static final int common_google_signin_btn_text_light_normal = 2130837635;
	}
	public static final class integer {
		public static final int google_play_services_version = 2131623942;
	}
	public static final class styleable {
		public static final int[] LoadingImageView;
		public static final int LoadingImageView_circleCrop = 2;
		public static final int LoadingImageView_imageAspectRatio = 1;
		public static final int LoadingImageView_imageAspectRatioAdjust = 0;
		public static final int[] SignInButton;
		public static final int SignInButton_buttonSize = 0;
		public static final int SignInButton_colorScheme = 1;
		public static final int SignInButton_scopeUris = 2;
		static {
			LoadingImageView = new int[]{ 2130772247, 2130772248, 2130772249 };
			SignInButton = new int[]{ 2130772285, 2130772286, 2130772287 };
		}
	}
}
