package com.tencent.mtt.miniqb.base.ui.menu;

import android.content.Context;
import android.os.Bundle;

/**
 * The bundle that hands the browser package's download and install on: who asks ("from"), the
 * package's address or channel ("url") and the channel id of the asking page ("channel_id").
 * Null without a context.
 */
public class MenuBundleBuilder {

    public static Bundle build(Context context, String from, String url) {
        return build(context, from, url, null);
    }

    public static Bundle build(Context context, String from, String url, String channelId) {
        if (context == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putString("from", from);
        bundle.putString("url", url);
        bundle.putString("channel_id", channelId);
        return bundle;
    }
}
