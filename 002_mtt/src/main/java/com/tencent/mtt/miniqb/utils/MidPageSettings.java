/*
 * Stores and reads small settings in the private SharedPreferences file "tbs_mid_page_setting": a
 * menu click count, menu and install-block dialog show times, an update click count, two Wi-Fi
 * control flags and an image-scan recycle time. Each method opens the same file by name and
 * touches one key, so a setter and its getter only meet through that key string. Each write uses
 * commit(), so the value is on disk before the setter returns.
 */
package com.tencent.mtt.miniqb.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class MidPageSettings {
    /**
     * Returns 0 when the key has never been written. The matching setter overwrites the stored
     * count, so a caller that wants to increment must read, add and write back.
     */
    public static int getMenuClickNum(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("tbs_mid_page_setting", Context.MODE_PRIVATE);
        if (preferences != null) {
            return preferences.getInt("key_menu_click_num", 0);
        }
        return 0;

    }

    /**
     * commit() writes synchronously on the calling thread, and its boolean result is ignored here.
     */
    public static void setMenuClickNum(Context context, int num) {
        context.getSharedPreferences("tbs_mid_page_setting", Context.MODE_PRIVATE)
            .edit().putInt("key_menu_click_num", num).commit();
    }

    /**
     * The long is stored as given, with no unit or range check, and is read back by
     * getMenuShowTime.
     */
    public static void setMenuShowTime(Context context, long showTime) {
        SharedPreferences preferences = context.getSharedPreferences("tbs_mid_page_setting", Context.MODE_PRIVATE);
        if (preferences !=  null) {
            preferences.edit().putLong("key_menu_show_time", showTime).commit();
        }
    }

    /**
     * The default is -1 rather than 0, so a caller can tell "never stored" apart from a stored
     * zero time.
     */
    public static long getMenuShowTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("tbs_mid_page_setting", Context.MODE_PRIVATE);
        if (preferences !=  null) {
            return preferences.getLong("key_menu_show_time", -1);
        }
        return -1;
    }

    /**
     * Written under its own key, separate from the menu show time, so the two times never
     * overwrite each other.
     */
    public static void setLastInstBlockDialogShowTime(Context context, long showTime) {
        SharedPreferences preferences = context.getSharedPreferences("tbs_mid_page_setting", Context.MODE_PRIVATE);
        if (preferences !=  null) {
            preferences.edit().putLong("key_last_inst_block_dialog_show_time", showTime).commit();
        }
    }

    /**
     * Like the menu time, an unset value reads as -1.
     */
    public static long getLastInstBlockDialogShowTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("tbs_mid_page_setting", Context.MODE_PRIVATE);
        if (preferences !=  null) {
            return preferences.getLong("key_last_inst_block_dialog_show_time", -1);
        }
        return -1;
    }

    /**
     * This class has no getter for key_update_click_num; the value is stored with the same
     * synchronous commit.
     */
    public static void setUpdateClickNum(Context context, int num) {
        SharedPreferences preferences = context.getSharedPreferences("tbs_mid_page_setting", Context.MODE_PRIVATE);
        if (preferences != null)
            preferences.edit().putInt("key_update_click_num", num).commit();
    }

    /**
     * An unset flag reads as true, so the control counts as on until something stores false.
     */
    public static boolean getUpdateQbWifiControlStatus(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("tbs_mid_page_setting", Context.MODE_PRIVATE);
        if (preferences != null)
            return preferences.getBoolean("key_update_qb_wifi_control_status", true);
        return true;

    }

    public static void setUpdateQbWifiControlStatus(Context context, boolean status) {
        SharedPreferences preferences = context.getSharedPreferences("tbs_mid_page_setting", Context.MODE_PRIVATE);
        if (preferences != null)
            preferences.edit().putBoolean("key_update_qb_wifi_control_status", status).commit();
    }

    /**
     * Kept under a key separate from the previous flag, and it also defaults to true on its own,
     * so setting one flag leaves the other unchanged.
     */
    public static boolean getUpdateQbWifiControlFileReaderStatus(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("tbs_mid_page_setting", Context.MODE_PRIVATE);
        if (preferences != null)
            return preferences.getBoolean("key_update_qb_wifi_control_file_reader_status", true);
        return true;

    }

    public static void setUpdateQbWifiControlFileReaderStatus(Context context, boolean status) {
        SharedPreferences preferences = context.getSharedPreferences("tbs_mid_page_setting", Context.MODE_PRIVATE);
        if (preferences != null)
            preferences.edit().putBoolean("key_update_qb_wifi_control_file_reader_status", status).commit();
    }

    public static void setImageScanLastRecycleTime(Context context, long time) {

        SharedPreferences preferences = context.getSharedPreferences("tbs_mid_page_setting", Context.MODE_PRIVATE);
        if (preferences != null) {
            preferences.edit().putLong("key_image_scan_last_recycle_time", time).commit();
        }
    }

    /**
     * The default here is 0, unlike the -1 used for the menu and dialog times, so an unset value
     * cannot be told apart from a stored 0.
     */
    public static long getImageScanLastRecycleTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("tbs_mid_page_setting", Context.MODE_PRIVATE);
        if (preferences != null) {
            return preferences.getLong("key_image_scan_last_recycle_time", 0);
        }
        return 0;
    }
}
