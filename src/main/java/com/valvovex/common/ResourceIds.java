/*
 * Holds fixed int identifiers grouped into nested classes by the kind of resource their names
 * point to: dimensions, views, drawables, layouts, strings and styleable attribute sets. The
 * styleable part pairs each int[] of attribute identifiers with plain int constants that are
 * positions in that array, so an attribute is read at the index its constant names. Nothing here
 * keeps state or does work beyond field initialization.
 */
package com.valvovex.common;

/**
 * Only static nested holders sit here, and every member is a static field, so no instance is
 * needed to read any of them.
 */
public final class ResourceIds {

    /**
     * Each field is a static final int set from a literal, which makes it a compile-time constant
     * that Java copies into every class that reads it; after a value here changes, classes that
     * use it must be recompiled or they keep the old number.
     */
    public static final class DimenIds {

        public static final int avatar_width_height = 2131165272;
        public static final int message_item_avatar_on_right_text_indent = 2131165396;
        public static final int message_item_text_padding_left_right = 2131165397;
        public static final int message_item_text_padding_top = 2131165398;
        public static final int mms_inline_attachment_size = 2131165399;
        public static final int shadow_width = 2131165424;
        public static final int slideshow_padding_top = 2131165428;
        public static final int title_padding = 2131165431;
        
        public static final int ab_height = 2131165184;
        public static final int compat_button_inset_horizontal_material = 2131165306;
        public static final int compat_button_inset_vertical_material = 2131165307;
        public static final int compat_button_padding_horizontal_material = 2131165308;
        public static final int compat_button_padding_vertical_material = 2131165309;
        public static final int compat_control_corner_material = 2131165310;
        public static final int color_swatch_large = 2131165286;
        public static final int color_swatch_margins_large = 2131165287;
        public static final int color_swatch_margins_small = 2131165288;
        public static final int color_swatch_small = 2131165289;
        public static final int notification_action_icon_size = 2131165403;
        public static final int notification_action_text_size = 2131165404;
        public static final int notification_big_circle_margin = 2131165405;
        public static final int notification_content_margin_start = 2131165406;
        public static final int notification_large_icon_height = 2131165407;
        public static final int notification_large_icon_width = 2131165408;
        public static final int notification_main_column_padding_top = 2131165409;
        public static final int notification_media_narrow_margin = 2131165410;
        public static final int notification_right_icon_size = 2131165411;
        public static final int notification_right_side_padding_top = 2131165412;
        public static final int notification_small_icon_background_padding = 2131165413;
        public static final int notification_small_icon_size_as_large = 2131165414;
        public static final int notification_subtext_size = 2131165415;
        public static final int notification_top_pad = 2131165416;
        public static final int notification_top_pad_large_text = 2131165417;
    }
    
    /**
     * Each holder is its own namespace: cancel_action here is 2131296349 while
     * StringIds.cancel_action is 2131755119, so a shared name never implies a shared value.
     */
    public static final class ViewIds {
        public static final int async = 2131296306;
        public static final int blocking = 2131296320;
        public static final int end_padder = 2131296504;
        public static final int forever = 2131296536;
        public static final int indication = 2131296564;
        public static final int info = 2131296566;
        public static final int italic = 2131296574;
        public static final int line1 = 2131296602;
        public static final int line3 = 2131296603;
        public static final int normal = 2131296677;
        public static final int promptTV = 2131296726;
        public static final int shapeLoadingView = 2131296822;
        public static final int tag_transition_group = 2131296864;
        public static final int text = 2131296868;
        public static final int text2 = 2131296870;
        public static final int time = 2131296880;
        public static final int title = 2131296881;
        
        public static final int action0 = 2131296264;
        public static final int action_container = 2131296272;
        public static final int action_divider = 2131296274;
        public static final int action_image = 2131296275;
        public static final int action_text = 2131296283;
        public static final int actions = 2131296284;
        public static final int cancel_action = 2131296349;
        public static final int chronometer = 2131296362;
        public static final int color_picker = 2131296371;
        public static final int color_picker_checkmark = 2131296372;
        public static final int color_picker_swatch = 2131296373;
        public static final int icon = 2131296551;
        public static final int icon_group = 2131296552;
        public static final int media_actions = 2131296620;
        public static final int negative_btn = 2131296672;
        public static final int notification_background = 2131296678;
        public static final int notification_main_column = 2131296679;
        public static final int notification_main_column_container = 2131296680;
        public static final int right_icon = 2131296755;
        public static final int right_side = 2131296756;
        public static final int status_bar_latest_event_content = 2131296855;
    }
    
    public static final class DrawableIds {
        /**
         * Same name as ViewIds.color_picker_swatch but a different value, so the holder must match
         * the kind of lookup being made.
         */
        public static final int color_picker_swatch = 2131230849;
        
        public static final int ic_swatch_selected = 2131231091;
        public static final int loading_shadow = 2131231122;
        public static final int notification_action_background = 2131231148;
        public static final int notification_bg = 2131231149;
        public static final int notification_bg_low = 2131231150;
        public static final int notification_bg_low_normal = 2131231151;
        public static final int notification_bg_low_pressed = 2131231152;
        public static final int notification_bg_normal = 2131231153;
        public static final int notification_bg_normal_pressed = 2131231154;
        public static final int notification_icon_background = 2131231155;
        public static final int notification_template_icon_bg = 2131231156;
        public static final int notification_template_icon_low_bg = 2131231157;
        public static final int notification_tile_bg = 2131231158;
        public static final int notify_panel_notification_icon_bg = 2131231159;
    }

    /**
     * Field order carries no meaning: notification_template_big_media_custom, 2131427502, is
     * declared before notification_template_big_media, 2131427501, so nothing can rely on
     * declaration order or on values following one another.
     */
    public static final class LayoutIds {
        public static final int dialog_color_picker = 2131427419;
        public static final int view_color_picker_swatch = 2131427528;
        
        public static final int loading_view = 2131427484;
        public static final int notification_action = 2131427497;
        public static final int notification_action_tombstone = 2131427498;
        public static final int notification_media_action = 2131427499;
        public static final int notification_media_cancel_action = 2131427500;
        public static final int notification_template_big_media_custom = 2131427502;
        public static final int notification_template_big_media = 2131427501;
        public static final int notification_template_big_media_narrow_custom = 2131427504;
        public static final int notification_template_big_media_narrow = 2131427503;
        public static final int notification_template_custom_big = 2131427505;
        public static final int notification_template_icon_group = 2131427506;
        public static final int notification_template_lines_media = 2131427507;
        public static final int notification_template_media_custom = 2131427509;
        public static final int notification_template_media = 2131427508;
        public static final int notification_template_part_chronometer = 2131427510;
        public static final int notification_template_part_time = 2131427511;
        
    }

    public static final class StringIds {

        public static final int color_picker_default_title = 2131755125;
        public static final int color_swatch_description = 2131755126;
        public static final int color_swatch_description_selected = 2131755127;
        
        /**
         * Differs from ViewIds.cancel_action despite the same name.
         */
        public static final int cancel_action = 2131755119;
        public static final int status_bar_notification_info_overflow = 2131755781;
    }
    
    /**
     * Each int[] holds attribute identifiers, and the int constants after it are indexes into that
     * array, not identifiers; for example RadarScanView_tailColor is 2, which selects the third
     * element, 2130969029. Unlike the int constants, these arrays are not compile-time constants,
     * and only the reference is final, so their elements can still be changed at run time.
     */
    public static final class StyleableIds {
        public static final int[] RadarScanView = {2130968936, 2130968937, 2130969029};
        public static final int RadarScanView_radarCircleColor = 0;
        public static final int RadarScanView_radarColor = 1;
        public static final int RadarScanView_tailColor = 2;

        /**
         * Same pattern: ShapeLoadingView_circleColor is 0 and reads 2130968695, the first element.
         */
        public static final int[] ShapeLoadingView = {2130968695, 2130968942, 2130969075};
        public static final int ShapeLoadingView_circleColor = 0;
        public static final int ShapeLoadingView_rectColor = 1;
        public static final int ShapeLoadingView_triangleColor = 2;
        
        /**
         * Six elements, indexed 0 to 5 in the order the index constants are declared.
         */
        public static final int[] FontFamily = {2130968820, 2130968821, 2130968822, 2130968823, 2130968824, 2130968825};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        /**
         * Here the indexes do not follow declaration order: android_fontWeight is 1 and
         * android_fontStyle is 2, so FontFamilyFont_android_fontStyle reads the third element,
         * 16844095, not the second.
         */
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 2130968817, 2130968826, 2130968827};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
    }
}
