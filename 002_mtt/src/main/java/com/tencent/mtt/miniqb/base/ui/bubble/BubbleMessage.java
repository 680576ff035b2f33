package com.tencent.mtt.miniqb.base.ui.bubble;

/**
 * A message for the bubble: its text, and an extra that tells where it came from.
 */
public class BubbleMessage {

    private final String text;
    private final String extra;

    public BubbleMessage(String text, String extra) {
        this.text = text;
        this.extra = extra;
    }

    public String getText() {
        return text;
    }

    public String getExtra() {
        return extra;
    }
}
