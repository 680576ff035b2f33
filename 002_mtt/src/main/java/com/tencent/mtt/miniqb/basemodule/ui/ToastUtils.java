package com.tencent.mtt.miniqb.basemodule.ui;

import android.widget.Toast;

import com.tencent.mtt.miniqb.base.MiniQbApp;

/**
 * Shows a toast on the library's context.
 */
public class ToastUtils {

    public static void show(String text, int duration) {
        Toast.makeText(MiniQbApp.appContext, text, duration).show();
    }
}
