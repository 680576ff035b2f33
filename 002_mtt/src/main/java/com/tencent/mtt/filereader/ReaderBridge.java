package com.tencent.mtt.filereader;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.mtt.engine.ReaderEngine;

/**
 * The reader's bridge to its document engine: it shows the file that the reader hands it, passes
 * the reader's action ids to the engine and sends the engine's events back to the reader.
 */
public class ReaderBridge extends FrameLayout {

    /** Receives the engine's events: the event id, its arguments and a bundle for an answer. */
    public interface ReaderCallback {
        void onCallBackAction(Integer actionType, Object args, Object result);
    }

    private ReaderCallback callback;
    private ReaderEngine engine;

    public ReaderBridge(Context context, ReaderCallback callback) {
        super(context);
        this.callback = callback;
        this.engine = new ReaderEngine(context, (id, args, result) -> {
            if (this.callback != null) {
                this.callback.onCallBackAction(id, args, result);
            }
        });
    }

    public boolean canOpenFile(String ext, boolean quiet) {
        return ReaderEngine.canOpen(ext);
    }

    /** Opens data's "filePath" (of type "fileExt"), with banner above it when one is given. */
    public void openFile(Bundle data, View banner) {
        View page = engine.open(data.getString("filePath"), data.getString("fileExt"));
        if (page != null) {
            addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        showBanner(data, banner);
    }

    public void showBanner(Bundle data, View banner) {
        if (banner != null && banner.getParent() == null) {
            addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.BOTTOM));
        }
    }

    public void doAction(Integer actionType, Object args, Object result) {
        engine.doAction(actionType, args, result);
    }

    /** The reader's notices to the engine go the same way as its actions. */
    public void onCallBackAction(Integer actionType, Object args, Object result) {
        doAction(actionType, args, result);
    }

    public void handleAction(Integer actionType, Object args, Object result) {
        doAction(actionType, args, result);
    }

    public int find(String keyword) {
        return engine.find(keyword);
    }

    public void findNext(boolean forward) {
        engine.findNext(forward);
    }

    public void resize(int width, int height) {
        requestLayout();
    }

    public void release() {
        engine.close();
        removeAllViews();
    }

    public void destroy() {
        release();
        callback = null;
    }
}
