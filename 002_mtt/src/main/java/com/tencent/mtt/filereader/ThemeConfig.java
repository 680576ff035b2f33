package com.tencent.mtt.filereader;

/**
 * The reader's theme: its style and the title bar's background colour.
 */
public class ThemeConfig {

    public static int currentStyle = ThemeStyle.MINIQB_FILEREADER_DEFAULT_STYLE.ordinal();

    public static int defaultBackground = 0xffffffff;

    public enum ThemeStyle {
        MINIQB_FILEREADER_DEFAULT_STYLE,
        MINIQB_FILEREADER_WECHAT_STYLE
    }
}
