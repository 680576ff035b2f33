package com.tencent.mtt.filereader;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.utils.UiUtils;

/**
 * A page that the reader lays over its document: a title bar whose back button takes the page
 * away, then the page's lines.
 */
public abstract class PageView extends LinearLayout {

    protected final FileReaderView reader;

    protected PageView(Context context, final FileReaderView reader, String title) {
        super(context);
        this.reader = reader;
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFFFFFFF);
        setClickable(true);
        WeChatTitleBar bar = new WeChatTitleBar(context, reader.getTitleHeight());
        bar.buildLayout(reader.getTitleHeight());
        bar.setTitle(title);
        bar.setBackListener(v -> reader.hideOverlay());
        bar.setMoreVisible(false);
        addView(bar);
    }

    protected TextView addLine(String text) {
        TextView line = new TextView(getContext());
        line.setText(text);
        int pad = UiUtils.dpToPx(16);
        line.setPadding(pad, pad / 2, pad, pad / 2);
        addView(line);
        return line;
    }

    /** Called before the reader removes the page. */
    public void close() {
    }
}
