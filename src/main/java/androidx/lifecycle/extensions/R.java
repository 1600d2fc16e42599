package androidx.lifecycle.extensions;

public final class R {
    private R() {
    }

    static public final class anim {
        static public int fragment_fast_out_extra_slow_in = 2130772015;

        private anim() {
        }
    }

    static public final class attr {
        static public int alpha = 2130968627;
        static public int font = 2130969109;
        static public int fontProviderAuthority = 2130969111;
        static public int fontProviderCerts = 2130969112;
        static public int fontProviderFetchStrategy = 2130969113;
        static public int fontProviderFetchTimeout = 2130969114;
        static public int fontProviderPackage = 2130969115;
        static public int fontProviderQuery = 2130969116;
        static public int fontStyle = 2130969118;
        static public int fontVariationSettings = 2130969119;
        static public int fontWeight = 2130969120;
        static public int ttcIndex = 2130969928;

        private attr() {
        }
    }

    static public final class color {
        static public int notification_action_color_filter = 2131100495;
        static public int notification_icon_bg_color = 2131100496;
        static public int ripple_material_light = 2131100512;
        static public int secondary_text_default_material_light = 2131100514;

        private color() {
        }
    }

    static public final class dimen {
        static public int compat_button_inset_horizontal_material = 2131165279;
        static public int compat_button_inset_vertical_material = 2131165280;
        static public int compat_button_padding_horizontal_material = 2131165281;
        static public int compat_button_padding_vertical_material = 2131165282;
        static public int compat_control_corner_material = 2131165283;
        static public int compat_notification_large_icon_max_height = 2131165284;
        static public int compat_notification_large_icon_max_width = 2131165285;
        static public int notification_action_icon_size = 2131166021;
        static public int notification_action_text_size = 2131166022;
        static public int notification_big_circle_margin = 2131166023;
        static public int notification_content_margin_start = 2131166024;
        static public int notification_large_icon_height = 2131166025;
        static public int notification_large_icon_width = 2131166026;
        static public int notification_main_column_padding_top = 2131166027;
        static public int notification_media_narrow_margin = 2131166028;
        static public int notification_right_icon_size = 2131166029;
        static public int notification_right_side_padding_top = 2131166030;
        static public int notification_small_icon_background_padding = 2131166031;
        static public int notification_small_icon_size_as_large = 2131166032;
        static public int notification_subtext_size = 2131166033;
        static public int notification_top_pad = 2131166034;
        static public int notification_top_pad_large_text = 2131166035;

        private dimen() {
        }
    }

    static public final class drawable {
        static public int notification_action_background = 2131231152;
        static public int notification_bg = 2131231153;
        static public int notification_bg_low = 2131231154;
        static public int notification_bg_low_normal = 2131231155;
        static public int notification_bg_low_pressed = 2131231156;
        static public int notification_bg_normal = 2131231157;
        static public int notification_bg_normal_pressed = 2131231158;
        static public int notification_icon_background = 2131231159;
        static public int notification_template_icon_bg = 2131231161;
        static public int notification_template_icon_low_bg = 2131231162;
        static public int notification_tile_bg = 2131231163;
        static public int notify_panel_notification_icon_bg = 2131231164;

        private drawable() {
        }
    }

    static public final class id {
        static public int accessibility_action_clickable_span = 2131361808;
        static public int accessibility_custom_action_0 = 2131361809;
        static public int accessibility_custom_action_1 = 2131361810;
        static public int accessibility_custom_action_10 = 2131361811;
        static public int accessibility_custom_action_11 = 2131361812;
        static public int accessibility_custom_action_12 = 2131361813;
        static public int accessibility_custom_action_13 = 2131361814;
        static public int accessibility_custom_action_14 = 2131361815;
        static public int accessibility_custom_action_15 = 2131361816;
        static public int accessibility_custom_action_16 = 2131361817;
        static public int accessibility_custom_action_17 = 2131361818;
        static public int accessibility_custom_action_18 = 2131361819;
        static public int accessibility_custom_action_19 = 2131361820;
        static public int accessibility_custom_action_2 = 2131361821;
        static public int accessibility_custom_action_20 = 2131361822;
        static public int accessibility_custom_action_21 = 2131361823;
        static public int accessibility_custom_action_22 = 2131361824;
        static public int accessibility_custom_action_23 = 2131361825;
        static public int accessibility_custom_action_24 = 2131361826;
        static public int accessibility_custom_action_25 = 2131361827;
        static public int accessibility_custom_action_26 = 2131361828;
        static public int accessibility_custom_action_27 = 2131361829;
        static public int accessibility_custom_action_28 = 2131361830;
        static public int accessibility_custom_action_29 = 2131361831;
        static public int accessibility_custom_action_3 = 2131361832;
        static public int accessibility_custom_action_30 = 2131361833;
        static public int accessibility_custom_action_31 = 2131361834;
        static public int accessibility_custom_action_4 = 2131361835;
        static public int accessibility_custom_action_5 = 2131361836;
        static public int accessibility_custom_action_6 = 2131361837;
        static public int accessibility_custom_action_7 = 2131361838;
        static public int accessibility_custom_action_8 = 2131361839;
        static public int accessibility_custom_action_9 = 2131361840;
        static public int action_container = 2131361852;
        static public int action_divider = 2131361854;
        static public int action_image = 2131361855;
        static public int action_text = 2131361861;
        static public int actions = 2131361862;
        static public int async = 2131361887;
        static public int blocking = 2131361905;
        static public int chronometer = 2131361971;
        static public int dialog_button = 2131362011;
        static public int forever = 2131362134;
        static public int fragment_container_view_tag = 2131362136;
        static public int icon = 2131362158;
        static public int icon_group = 2131362159;
        static public int info = 2131362188;
        static public int italic = 2131362197;
        static public int line1 = 2131362228;
        static public int line3 = 2131362229;
        static public int normal = 2131362333;
        static public int notification_background = 2131362335;
        static public int notification_main_column = 2131362336;
        static public int notification_main_column_container = 2131362337;
        static public int right_icon = 2131362413;
        static public int right_side = 2131362414;
        static public int tag_accessibility_actions = 2131362525;
        static public int tag_accessibility_clickable_spans = 2131362526;
        static public int tag_accessibility_heading = 2131362527;
        static public int tag_accessibility_pane_title = 2131362528;
        static public int tag_screen_reader_focusable = 2131362532;
        static public int tag_transition_group = 2131362534;
        static public int tag_unhandled_key_event_manager = 2131362535;
        static public int tag_unhandled_key_listeners = 2131362536;
        static public int text = 2131362539;
        static public int text2 = 2131362540;
        static public int time = 2131362558;
        static public int title = 2131362559;
        static public int visible_removing_fragment_view_tag = 2131362630;

        private id() {
        }
    }

    static public final class integer {
        static public int status_bar_notification_info_maxnum = 2131427398;

        private integer() {
        }
    }

    static public final class layout {
        static public int custom_dialog = 2131558448;
        static public int notification_action = 2131558582;
        static public int notification_action_tombstone = 2131558583;
        static public int notification_template_custom_big = 2131558591;
        static public int notification_template_icon_group = 2131558592;
        static public int notification_template_part_chronometer = 2131558596;
        static public int notification_template_part_time = 2131558597;

        private layout() {
        }
    }

    static public final class string {
        static public int status_bar_notification_info_overflow = 2131952196;

        private string() {
        }
    }

    static public final class style {
        static public int TextAppearance_Compat_Notification = 2132017654;
        static public int TextAppearance_Compat_Notification_Info = 2132017655;
        static public int TextAppearance_Compat_Notification_Line2 = 2132017657;
        static public int TextAppearance_Compat_Notification_Time = 2132017660;
        static public int TextAppearance_Compat_Notification_Title = 2132017662;
        static public int Widget_Compat_NotificationActionContainer = 2132018027;
        static public int Widget_Compat_NotificationActionText = 2132018028;

        private style() {
        }
    }

    static public final class styleable {
        static public int ColorStateListItem_alpha = 3;
        static public int ColorStateListItem_android_alpha = 1;
        static public int ColorStateListItem_android_color = 0;
        static public int ColorStateListItem_android_lStar = 2;
        static public int ColorStateListItem_lStar = 4;
        static public int FontFamilyFont_android_font = 0;
        static public int FontFamilyFont_android_fontStyle = 2;
        static public int FontFamilyFont_android_fontVariationSettings = 4;
        static public int FontFamilyFont_android_fontWeight = 1;
        static public int FontFamilyFont_android_ttcIndex = 3;
        static public int FontFamilyFont_font = 5;
        static public int FontFamilyFont_fontStyle = 6;
        static public int FontFamilyFont_fontVariationSettings = 7;
        static public int FontFamilyFont_fontWeight = 8;
        static public int FontFamilyFont_ttcIndex = 9;
        static public int FontFamily_fontProviderAuthority = 0;
        static public int FontFamily_fontProviderCerts = 1;
        static public int FontFamily_fontProviderFetchStrategy = 2;
        static public int FontFamily_fontProviderFetchTimeout = 3;
        static public int FontFamily_fontProviderPackage = 4;
        static public int FontFamily_fontProviderQuery = 5;
        static public int FontFamily_fontProviderSystemFontFamily = 6;
        static public int FragmentContainerView_android_name = 0;
        static public int FragmentContainerView_android_tag = 1;
        static public int Fragment_android_id = 1;
        static public int Fragment_android_name = 0;
        static public int Fragment_android_tag = 2;
        static public int GradientColorItem_android_color = 0;
        static public int GradientColorItem_android_offset = 1;
        static public int GradientColor_android_centerColor = 7;
        static public int GradientColor_android_centerX = 3;
        static public int GradientColor_android_centerY = 4;
        static public int GradientColor_android_endColor = 1;
        static public int GradientColor_android_endX = 10;
        static public int GradientColor_android_endY = 11;
        static public int GradientColor_android_gradientRadius = 5;
        static public int GradientColor_android_startColor = 0;
        static public int GradientColor_android_startX = 8;
        static public int GradientColor_android_startY = 9;
        static public int GradientColor_android_tileMode = 6;
        static public int GradientColor_android_type = 2;
        static public int[] ColorStateListItem = {
                16843173,
                16843551,
                16844359,
                2130968627,
                2130969222
        };
        static public int[] FontFamily = {
                2130969111,
                2130969112,
                2130969113,
                2130969114,
                2130969115,
                2130969116,
                2130969117
        };
        static public int[] FontFamilyFont = {
                16844082,
                16844083,
                16844095,
                16844143,
                16844144,
                2130969109,
                2130969118,
                2130969119,
                2130969120,
                2130969928
        };
        static public int[] Fragment = {
                16842755,
                16842960,
                16842961
        };
        static public int[] FragmentContainerView = {
                16842755,
                16842961
        };
        static public int[] GradientColor = {
                16843165,
                16843166,
                16843169,
                16843170,
                16843171,
                16843172,
                16843265,
                16843275,
                16844048,
                16844049,
                16844050,
                16844051
        };
        static public int[] GradientColorItem = {
                16843173,
                16844052
        };

        private styleable() {
        }
    }
}
