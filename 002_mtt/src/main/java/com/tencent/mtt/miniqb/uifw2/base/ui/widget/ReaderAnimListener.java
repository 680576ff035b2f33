package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

/**
 * Told how a container's page animation runs: its start, progress, cancel and end.
 */
public interface ReaderAnimListener {
    void onAnimStart(int type);

    void onAnimUpdate(float fraction, int type);

    void onAnimCancel();

    void onAnimEnd(int type, boolean cancelled);
}
