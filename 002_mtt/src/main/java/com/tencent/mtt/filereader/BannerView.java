/*
 * Builds a horizontal strip with a stretching offer label and a close mark. Clicking the offer
 * asks the reader to show its upgrade page. Clicking the close mark records the closing in the
 * shared BannerState and detaches the strip from its parent. setActive switches both children on
 * or off together.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtils;
import com.tencent.mtt.miniqb.utils.UiUtils;

/**
 * A strip under the document that offers the browser upgrade; its close mark closes it for good.
 * While inactive (the document is locked) it takes no clicks.
 */
public class BannerView extends LinearLayout {

    public BannerView(Context context, final FileReaderView reader) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xFFE3F2FD);
        int pad = UiUtils.dpToPx(12);
        TextView offer = new TextView(context);
        offer.setText(ResourceUtils.getString("reader_banner_text"));
        offer.setPadding(pad, pad, pad, pad);
        offer.setOnClickListener(v -> reader.showUpgradeQBView());
        // A zero width with weight 1 lets the offer take all the width the close mark leaves.
        addView(offer, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView close = new TextView(context);
        close.setText("×");
        close.setPadding(pad, pad, pad, pad);
        // getParent is cast without a check, so the strip must sit inside a ViewGroup when its
        // close mark is clicked.
        close.setOnClickListener(v -> {
            BannerState.getInstance().close();
            ((ViewGroup) getParent()).removeView(this);
        });
        addView(close);
    }

    public void setActive(boolean active) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(active);
        }
    }
}
