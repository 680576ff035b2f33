package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

/**
 * Resource names that the themed widgets take where a caller gives no resource of its own.
 */
public class ThemeConstants {

    /** No resource. */
    public static final String NONE = null;

    /** The widget's own default: a state without its image shows the normal one. */
    public static final String DEFAULT = null;

    /** The default background: a divider shows its colour. */
    public static final String DEFAULT_RES_ID = null;
}
