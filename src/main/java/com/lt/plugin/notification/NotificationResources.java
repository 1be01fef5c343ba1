/*
 * Holds the Android resource ids that the notification code passes straight to resource lookups,
 * so each value has to match a resource in the built app's resource table. If an id is stale,
 * getString or the notification icon lookup can fail with a not-found error or resolve to a
 * different resource. Nothing here is computed. The constants sit in nested holder classes grouped
 * by resource type, and code refers to them by class and field name.
 */
package com.lt.plugin.notification;

/**
 * 通知插件的资源id
 */
public final class NotificationResources {

    /**
     * Drawable ids. ic_notify is the small icon set on each notification that notify builds, and
     * Android rejects a notification that lacks a valid small icon.
     */
    public static final class DrawableIds {
        /**
         * 通知图标
         */
        public static final int ic_notify = 2131623948;
    }

    /**
     * String ids resolved through Context.getString when a notification or channel is built, so
     * each lookup happens at that call and not once when the class loads.
     */
    public static final class StringIds {

        /**
         * Format string for the badge notification's text. updateBadgeNotification passes the
         * badge count as the format argument, so a badge of 5 gives this string with 5 filled in.
         */
        public static final int pn_notify = 2131755199;

        /**
         * User-visible name of the channel with id default. notify reads it when it creates that
         * channel at high importance, and createDefaultChannel reads it when it creates the
         * channel again, so both paths give the channel the same name.
         */
        public static final int pn_notify_local = 2131755200;

        public static final int rationale_ask = 2131755207;
        public static final int rationale_ask_again = 2131755208;
        public static final int title_settings_dialog = 2131755233;
        public static final int plugin_cancel = 2131755171;
        public static final int plugin_go_setting = 2131755183;
        public static final int plugin_m_n = 2131755184;
        public static final int plugin_no_perm = 2131755185;
        public static final int plugin_no_perm_file = 2131755186;
        public static final int plugin_not_packaged = 2131755187;
        public static final int plugin_request_perm_setting = 2131755192;
        public static final int abc_action_bar_home_description = 2131755012;
        public static final int abc_action_bar_up_description = 2131755013;
        public static final int abc_action_menu_overflow_description = 2131755014;
        public static final int abc_action_mode_done = 2131755015;
        public static final int abc_activity_chooser_view_see_all = 2131755016;
        public static final int abc_activitychooserview_choose_application = 2131755017;
        public static final int abc_capital_off = 2131755018;
        public static final int abc_capital_on = 2131755019;
        public static final int abc_font_family_body_1_material = 2131755020;
        public static final int abc_font_family_body_2_material = 2131755021;
        public static final int abc_font_family_button_material = 2131755022;
        public static final int abc_font_family_caption_material = 2131755023;
        public static final int abc_font_family_display_1_material = 2131755024;
        public static final int abc_font_family_display_2_material = 2131755025;
        public static final int abc_font_family_display_3_material = 2131755026;
        public static final int abc_font_family_display_4_material = 2131755027;
        public static final int abc_font_family_headline_material = 2131755028;
        public static final int abc_font_family_menu_material = 2131755029;
        public static final int abc_font_family_subhead_material = 2131755030;
        public static final int abc_font_family_title_material = 2131755031;
        public static final int abc_menu_alt_shortcut_label = 2131755032;
        public static final int abc_menu_ctrl_shortcut_label = 2131755033;
        public static final int abc_menu_delete_shortcut_label = 2131755034;
        public static final int abc_menu_enter_shortcut_label = 2131755035;
        public static final int abc_menu_function_shortcut_label = 2131755036;
        public static final int abc_menu_meta_shortcut_label = 2131755037;
        public static final int abc_menu_shift_shortcut_label = 2131755038;
        public static final int abc_menu_space_shortcut_label = 2131755039;
        public static final int abc_menu_sym_shortcut_label = 2131755040;
        public static final int abc_prepend_shortcut_label = 2131755041;
        public static final int abc_search_hint = 2131755042;
        public static final int abc_searchview_description_clear = 2131755043;
        public static final int abc_searchview_description_query = 2131755044;
        public static final int abc_searchview_description_search = 2131755045;
        public static final int abc_searchview_description_submit = 2131755046;
        public static final int abc_searchview_description_voice = 2131755047;
        public static final int abc_shareactionprovider_share_with = 2131755048;
        public static final int abc_shareactionprovider_share_with_application = 2131755049;
        public static final int abc_toolbar_collapse_description = 2131755050;
        public static final int search_menu_title = 2131755213;
        public static final int status_bar_notification_info_overflow = 2131755232;
    }
}
