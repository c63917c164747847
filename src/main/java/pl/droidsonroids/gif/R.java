package pl.droidsonroids.gif;

public final class R {

    private R() {}

    public static final class attr {
        public static final int alpha              = 2130903086;
        public static final int font               = 2130903172;
        public static final int fontProviderAuthority = 2130903174;
        public static final int fontProviderCerts  = 2130903175;
        public static final int fontProviderFetchStrategy = 2130903176;
        public static final int fontProviderFetchTimeout = 2130903177;
        public static final int fontProviderPackage = 2130903178;
        public static final int fontProviderQuery  = 2130903179;
        public static final int fontStyle          = 2130903180;
        public static final int fontWeight         = 2130903181;
        public static final int freezesAnimation   = 2130903182;
        public static final int gifSource          = 2130903184;
        public static final int isOpaque           = 2130903203;
        public static final int loopCount          = 2130903220;

        private attr() {}
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131034203;
        public static final int notification_icon_bg_color      = 2131034204;
        public static final int notification_material_background_media_default_color = 2131034205;
        public static final int primary_text_default_material_dark = 2131034225;
        public static final int ripple_material_light           = 2131034231;
        public static final int secondary_text_default_material_dark = 2131034232;
        public static final int secondary_text_default_material_light = 2131034233;

        private color() {}
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131099726;
        public static final int compat_button_inset_vertical_material = 2131099727;
        public static final int compat_button_padding_horizontal_material = 2131099728;
        public static final int compat_button_padding_vertical_material = 2131099729;
        public static final int compat_control_corner_material = 2131099730;
        public static final int notification_action_icon_size   = 2131099758;
        public static final int notification_action_text_size   = 2131099759;
        public static final int notification_big_circle_margin = 2131099760;
        public static final int notification_content_margin_start = 2131099761;
        public static final int notification_large_icon_height  = 2131099762;
        public static final int notification_large_icon_width   = 2131099763;
        public static final int notification_main_column_padding_top = 2131099764;
        public static final int notification_media_narrow_margin = 2131099765;
        public static final int notification_right_icon_size    = 2131099766;
        public static final int notification_right_side_padding_top = 2131099767;
        public static final int notification_small_icon_background_padding = 2131099768;
        public static final int notification_small_icon_size_as_large = 2131099769;
        public static final int notification_subtext_size       = 2131099770;
        public static final int notification_top_pad            = 2131099771;
        public static final int notification_top_pad_large_text = 2131099772;

        private dimen() {}
    }

    public static final class drawable {
        public static final int notification_action_background  = 2131165349;
        public static final int notification_bg                 = 2131165350;
        public static final int notification_bg_low             = 2131165351;
        public static final int notification_bg_low_normal      = 2131165352;
        public static final int notification_bg_low_pressed     = 2131165353;
        public static final int notification_bg_normal          = 2131165354;
        public static final int notification_bg_normal_pressed  = 2131165355;
        public static final int notification_icon_background    = 2131165356;
        public static final int notification_template_icon_bg   = 2131165357;
        public static final int notification_template_icon_low_bg = 2131165358;
        public static final int notification_tile_bg             = 2131165359;
        public static final int notify_panel_notification_icon_bg = 2131165360;

        private drawable() {}
    }

    public static final class id {
        public static final int action0           = 2131230726;
        public static final int action_container = 2131230734;
        public static final int action_divider    = 2131230736;
        public static final int action_image      = 2131230737;
        public static final int action_text       = 2131230743;
        public static final int actions           = 2131230744;
        public static final int async             = 2131230763;
        public static final int blocking          = 2131230768;
        public static final int bottom            = 2131230769;
        public static final int cancel_action      = 2131230782;
        public static final int chronometer        = 2131230795;
        public static final int end               = 2131230855;
        public static final int end_padder        = 2131230856;
        public static final int forever           = 2131230877;
        public static final int icon              = 2131230888;
        public static final int icon_group        = 2131230889;
        public static final int info              = 2131230898;
        public static final int italic            = 2131230923;
        public static final int line1             = 2131230941;
        public static final int line3             = 2131230942;
        public static final int media_actions     = 2131230954;
        public static final int none              = 2131230963;
        public static final int normal            = 2131230964;
        public static final int notification_background = 2131230965;
        public static final int notification_main_column = 2131230966;
        public static final int notification_main_column_container = 2131230967;
        public static final int right_icon        = 2131230988;
        public static final int right_side        = 2131230989;
        public static final int status_bar_latest_event_content = 2131231033;
        public static final int text               = 2131231047;
        public static final int text2             = 2131231048;
        public static final int time              = 2131231055;
        public static final int title             = 2131231056;
        public static final int top               = 2131231059;

        private id() {}
    }

    public static final class integer {
        public static final int cancel_button_image_alpha        = 2131296258;
        public static final int status_bar_notification_info_maxnum = 2131296260;

        private integer() {}
    }

    public static final class layout {
        public static final int notification_action             = 2131361872;
        public static final int notification_action_tombstone    = 2131361873;
        public static final int notification_media_action        = 2131361874;
        public static final int notification_media_cancel_action = 2131361875;
        public static final int notification_template_big_media   = 2131361876;
        public static final int notification_template_big_media_custom = 2131361877;
        public static final int notification_template_big_media_narrow = 2131361878;
        public static final int notification_template_big_media_narrow_custom = 2131361879;
        public static final int notification_template_custom_big  = 2131361880;
        public static final int notification_template_icon_group = 2131361881;
        public static final int notification_template_lines_media = 2131361882;
        public static final int notification_template_media       = 2131361883;
        public static final int notification_template_media_custom = 2131361884;
        public static final int notification_template_part_chronometer = 2131361885;
        public static final int notification_template_part_time   = 2131361886;

        private layout() {}
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131624295;

        private string() {}
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification         = 2131689743;
        public static final int TextAppearance_Compat_Notification_Info    = 2131689744;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131689745;
        public static final int TextAppearance_Compat_Notification_Line2   = 2131689746;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131689747;
        public static final int TextAppearance_Compat_Notification_Media   = 2131689748;
        public static final int TextAppearance_Compat_Notification_Time    = 2131689749;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131689750;
        public static final int TextAppearance_Compat_Notification_Title  = 2131689751;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131689752;
        public static final int Widget_Compat_NotificationActionContainer  = 2131689858;
        public static final int Widget_Compat_NotificationActionText       = 2131689859;

        private style() {}
    }

    public static final class styleable {
        public static final int GifTextureView_gifSource  = 0;
        public static final int GifTextureView_isOpaque   = 1;
        public static final int GifView_freezesAnimation   = 0;
        public static final int GifView_loopCount         = 1;
        public static final int[] GifTextureView         = new int[] {
            R.attr.gifSource,
            R.attr.isOpaque
        };

        public static final int FontFamilyFont_font = 0;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int ColorStateListItem_alpha  = 2;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int[] GifView               = new int[] {
            R.attr.freezesAnimation,
            R.attr.loopCount
        };

        public static final int[] ColorStateListItem    = new int[] {
            16843173,
            16843551,
            R.attr.alpha
        };

        public static final int ColorStateListItem_android_color = 0;

        public static final int[] FontFamily             = new int[] {
            R.attr.fontProviderAuthority,
            R.attr.fontProviderCerts,
            R.attr.fontProviderFetchStrategy,
            R.attr.fontProviderFetchTimeout,
            R.attr.fontProviderPackage,
            R.attr.fontProviderQuery
        };

        public static final int[] FontFamilyFont        = new int[] {
            R.attr.font,
            R.attr.fontStyle,
            R.attr.fontWeight
        };

        private styleable() {}
    }
}
