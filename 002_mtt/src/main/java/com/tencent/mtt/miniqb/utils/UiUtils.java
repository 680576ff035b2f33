/*
 * Helpers for view code: state-dependent colors and drawables, dp/px conversion through a lazily
 * cached display density, a pixel distance, URL encoding of a query string and a human-readable
 * file size.
 */
package com.tencent.mtt.miniqb.utils;

import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtils;

import java.io.File;
import java.net.URLEncoder;
import java.text.DecimalFormat;

public class UiUtils {
    /**
     * -1 marks "not read yet". The first dp/px conversion fills it from the app context's display
     * metrics, and every later call reuses that value.
     */
    private static float density = -1;
    private static Paint.FontMetricsInt fontMetrics = new Paint.FontMetricsInt();
    public static String searchUrl = "http://m.sogou.com/web/searchList.jsp?pid=YOUR_PID&e=1427&g_f=123&keyword=";

    public static ColorStateList createColorStateList(int enable, int selectedPressed,
            int focused, int focusedNoFocus) {
        // Colors line up by index with the state sets below, and the first matching set wins.
        // Pressed+enabled gives selectedPressed, enabled+focused gives focused, and a plain
        // enabled view gives enable. Because the enabled rule comes before window_focused, only a
        // view that is not enabled can reach focusedNoFocus, and the empty set catches everything
        // else.
        int[] colors = { selectedPressed, focused, enable, focused, focusedNoFocus, enable };
        int[][] states = new int[][] { new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled },
                new int[] { android.R.attr.state_enabled, android.R.attr.state_focused },
                new int[] { android.R.attr.state_enabled },
                new int[] { android.R.attr.state_focused },
                new int[] { android.R.attr.state_window_focused }, new int[] {} };
        return new ColorStateList(states, colors);
    }

    public static StateListDrawable createStateListDrawable(Drawable dr,
            Drawable drPressed, Drawable drFocused) {
        // The first matching state wins here too. focused+enabled is checked before
        // pressed+enabled, so a view that is both focused and pressed shows drFocused. The empty
        // set falls back to dr.
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[] { android.R.attr.state_enabled,
                android.R.attr.state_focused }, drFocused);
        bg.addState(new int[] { android.R.attr.state_pressed,
                android.R.attr.state_enabled }, drPressed);
        bg.addState(new int[] { android.R.attr.state_focused }, drFocused);
        bg.addState(new int[] { android.R.attr.state_pressed }, drPressed);
        bg.addState(new int[] { android.R.attr.state_enabled }, dr);
        bg.addState(new int[] {}, dr);
        return bg;
    }

    public static int dpToPx(float dp) {
        if(density == -1)
            density = ResourceUtils.getAppContext().getResources().getDisplayMetrics().density;
        int retVal = 0;
        if (density != -1) {
            // Adds 0.5 and then truncates, which rounds half up for positive values. For example,
            // density 2.0 and dp 10.3 give 21.1, which becomes 21. For negatives the cast
            // truncates toward zero.
            retVal = (int) (density * dp + 0.5);
        }
        return retVal;
    }

    public static int pxToDp(int px) {
        if(density == -1)
            density = ResourceUtils.getAppContext().getResources().getDisplayMetrics().density;
        int retVal = 0;
        if (density != -1) {
            // With density 3.0, px 100 gives 33.33 + 0.5 = 33.83, which becomes 33.
            retVal = (int) (px / density + 0.5);
        }
        return retVal;
    }

    public static int distance(int x1, int y1, int x2, int y2){
        // The squares are computed in int, so the sum must fit in an int. The root is truncated:
        // (0,0) to (3,4) gives 5, and (0,0) to (1,1) gives 1.
        return (int)Math.sqrt((x1-x2)*(x1-x2) + (y1-y2)*(y1-y2));
    }

    public static String urlEncode(String url){
        // Null becomes the empty string. CR and LF become spaces first, and URLEncoder then turns
        // spaces into '+'.
        if (url == null) url = "";
        url = url.replace('\r', ' ').replace('\n', ' ');
        String retUrl = null;
        try {
            // A non-breaking space encodes in UTF-8 as %C2%A0 and is rewritten to %20. If encoding
            // throws, null is returned.
            retUrl = URLEncoder.encode(url, "UTF-8").replace("%C2%A0", "%20");
        } catch (Exception e) {
        }
        return retUrl;
    }

    /**
     * Uses 1024-based units with one decimal place. 1536 bytes gives "1.5KB", 3145728 gives
     * "3.0MB", and an empty file gives "0.0KB". A directory gives "", and a path that does not
     * exist, or is neither a file nor a directory, gives "0KB". A null path makes new File throw,
     * which is caught, so "" is returned.
     */
    public static String formatFileSize(String path) {
        String ret = "";
        try {
            File file = new File(path);
            if(file.exists()){
                if(file.isFile()){
                    long length = file.length();
                    DecimalFormat df = new DecimalFormat("#0.0");
                    if (length < 1024 * 1024){
                        ret = df.format(length / 1024.0) + "KB";
                    }else if (length < 1024 * 1024 * 1024){
                        ret = df.format(length / (1024.0 * 1024)) + "MB";
                    }else{
                        ret = df.format(length / (1024.0 * 1024 * 1024)) + "GB";
                    }
                }else {
                    if(file.isDirectory()){
                        ret = "";
                    }else{
                        ret = "0KB";
                    }
                }
            }else{
                ret = "0KB";
            }
        }catch (Exception ex){}
        return ret;
    }
}
