/*
 * Constant holder through which code under com.norvomex refers to layouts, view ids, strings and
 * drawables; PermissionClickActivity, for example, reads its layout, ids and title string from
 * here. The fields are grouped by resource type in four nested classes. Because each field copies
 * an R value, every entry here needs the matching resource in the host app, or the build fails.
 */
package com.norvomex.resources;

import com.dornelor.wifi.manager.analyze.network.connection.R;

/**
 * The library's resources as the host app's R numbers them; each field is the R value of the
 * same name.
 */
public final class ResourceIds {

    /**
     * Layouts for the permission screens and two ivy_module_ivyui screens;
     * permission_click_activity is the one PermissionClickActivity sets as its content.
     */
    public static final class LayoutRes {
        public static final int permission_center_activity = R.layout.permission_center_activity;
        public static final int permission_footview = R.layout.permission_footview;
        public static final int permission_item = R.layout.permission_item;
        public static final int permission_switch_activity = R.layout.permission_switch_activity;
        public static final int permission_click_activity = R.layout.permission_click_activity;
        /**
         * These two layouts pair with the ivy_module_ivyui_ ids in IdRes: update and cancel for
         * new_version, and cancel, unlike and good for five_star_rating.
         */
        public static final int ivy_module_ivyui_new_version = R.layout.ivy_module_ivyui_new_version;
        public static final int ivy_module_ivyui_five_star_rating = R.layout.ivy_module_ivyui_five_star_rating;
    }

    /**
     * View ids inside those layouts. PermissionClickActivity looks up permission_title,
     * permission_app_name, rootview and permission_ok, and the last two both finish it.
     */
    public static final class IdRes {
        public static final int listview = R.id.listview;
        public static final int permission_ok = R.id.permission_ok;
        public static final int permission_skip = R.id.permission_skip;
        public static final int layout_num = R.id.layout_num;
        public static final int img_permission_granted = R.id.img_permission_granted;
        public static final int permission_num = R.id.permission_num;
        /**
         * permission_title receives the click-dialog title string with its %s replaced by the
         * app's label.
         */
        public static final int permission_title = R.id.permission_title;
        public static final int permission_des = R.id.permission_des;
        public static final int permission_card = R.id.permission_card;
        /**
         * A tap on rootview finishes the guide just as permission_ok does.
         */
        public static final int rootview = R.id.rootview;
        public static final int permission_app_name = R.id.permission_app_name;
        public static final int ivy_module_ivyui_customerTypefaceTextView2 = R.id.ivy_module_ivyui_customerTypefaceTextView2;
        public static final int ivy_module_ivyui_headImage = R.id.ivy_module_ivyui_headImage;
        public static final int ivy_module_ivyui_btnImage = R.id.ivy_module_ivyui_btnImage;
        public static final int ivy_module_ivyui_btnText = R.id.ivy_module_ivyui_btnText;
        public static final int ivy_module_ivyui_new_version_update = R.id.ivy_module_ivyui_new_version_update;
        public static final int ivy_module_ivyui_new_version_cancel = R.id.ivy_module_ivyui_new_version_cancel;
        public static final int ivy_module_ivyui_five_star_rating_cancel = R.id.ivy_module_ivyui_five_star_rating_cancel;
        public static final int ivy_module_ivyui_five_star_rating_unlike = R.id.ivy_module_ivyui_five_star_rating_unlike;
        public static final int ivy_module_ivyui_five_star_rating_good = R.id.ivy_module_ivyui_five_star_rating_good;
        public static final int ivy_module_ivyui_evaluationHeadImage = R.id.ivy_module_ivyui_evaluationHeadImage;
        public static final int ivy_module_ivyui_content = R.id.ivy_module_ivyui_content;
    }

    /**
     * Strings for the permission screens, mostly a title and description pair for each kind of
     * permission; the last two are dialog titles.
     */
    public static final class StringRes {
        public static final int ivy_permission_usage_access_settings_title = R.string.ivy_permission_usage_access_settings_title;
        public static final int ivy_permission_usage_access_settings_des = R.string.ivy_permission_usage_access_settings_des;
        public static final int ivy_permission_record_audio_title = R.string.ivy_permission_record_audio_title;
        public static final int ivy_permission_record_audio_des = R.string.ivy_permission_record_audio_des;
        public static final int ivy_permission_read_contacts_title = R.string.ivy_permission_read_contacts_title;
        public static final int ivy_permission_read_contacts_des = R.string.ivy_permission_read_contacts_des;
        public static final int ivy_permission_access_fine_location_title = R.string.ivy_permission_access_fine_location_title;
        public static final int ivy_permission_access_fine_location_des = R.string.ivy_permission_access_fine_location_des;
        public static final int ivy_permission_bind_device_admin_title = R.string.ivy_permission_bind_device_admin_title;
        public static final int ivy_permission_bind_device_admin_des = R.string.ivy_permission_bind_device_admin_des;
        public static final int ivy_permission_camera_title = R.string.ivy_permission_camera_title;
        public static final int ivy_permission_camera_des = R.string.ivy_permission_camera_des;
        public static final int ivy_permission_system_alert_window_title = R.string.ivy_permission_system_alert_window_title;
        public static final int ivy_permission_system_alert_window_des = R.string.ivy_permission_system_alert_window_des;
        public static final int ivy_permission_access_service_title = R.string.ivy_permission_access_service_title;
        public static final int ivy_permission_access_service_des = R.string.ivy_permission_access_service_des;
        public static final int ivy_permission_switch_dialog_title = R.string.ivy_permission_switch_dialog_title;
        /**
         * This string must contain a literal %s, which PermissionClickActivity replaces with the
         * app label using String.replace rather than String.format. Without %s the title shows no
         * app name.
         */
        public static final int ivy_permission_click_dialog_title = R.string.ivy_permission_click_dialog_title;
    }

    /**
     * Drawables for a permission row: granted and ungranted marks, plus the number badge in a
     * normal and a gray background.
     */
    public static final class DrawableRes {
        public static final int permission_granted = R.drawable.permission_granted;
        public static final int permission_ungranted = R.drawable.permission_ungranted;
        public static final int permission_num_bg = R.drawable.permission_num_bg;
        public static final int permission_num_gray_bg = R.drawable.permission_num_gray_bg;
    }
}
