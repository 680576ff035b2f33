package com.tbscommonbasemodule.tencent.common.utils;

import android.graphics.Paint;

import java.text.DecimalFormat;

/**
 * Text for sizes, and the width of a text.
 */
public class FormatUtils {

    private static final String[] UNITS = {"B", "KB", "MB", "GB"};

    /** A byte count as text, e.g. 1536 gives "1.5KB". */
    public static String formatSize(long size) {
        return formatFloatSize(size);
    }

    /** Bytes under 1024 stay whole ("512B"); larger sizes take one decimal in KB, MB or GB. */
    public static String formatFloatSize(float size) {
        int unit = 0;
        while (size >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        return (unit == 0 ? String.valueOf((long) size) : new DecimalFormat("#0.0").format(size)) + UNITS[unit];
    }

    /** The width in pixels of text drawn at textSize pixels. */
    public static int getTextWidth(String text, int textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        return (int) Math.ceil(paint.measureText(text));
    }
}
