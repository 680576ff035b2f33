package com.tencent.mtt.filereader;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtils;
import com.tencent.mtt.miniqb.utils.UiUtils;

/**
 * The menu over a selection in the document. Its style bits choose the items: 1 copy through the
 * engine, 2 copy of the selected text, 4 search, 8 edit, 16 view the image, 32 save the image.
 */
public class LongClickMenu {

    /** actionId: 3040 copy (text, or null with true to ask the engine), 3041 edit, 3042 search, 3043 view, 3044 save. */
    public interface OnActionListener {
        void onAction(int actionId, Object text, Object extra);
    }

    private static final Object[][] ITEMS = {{1, 3040, "reader_select_copy"}, {2, 3040, "reader_select_copy"},
            {4, 3042, "reader_select_search"}, {8, 3041, "reader_select_edit"},
            {16, 3043, "reader_select_view_image"}, {32, 3044, "reader_select_save_image"}};

    private final Context context;
    private int style;
    private ReaderBridge bridge;
    private OnActionListener listener;
    private PopupWindow window;
    private boolean busy;

    public LongClickMenu(Context context) {
        this.context = context;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    /** The page the menu stands over. */
    public void setBridge(ReaderBridge bridge) {
        this.bridge = bridge;
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    /** Shows the items above rect (in the page's coordinates), or below it near the top. */
    public void show(Rect rect, final String text) {
        updateVisibility(true);
        LinearLayout row = new LinearLayout(context);
        row.setBackgroundColor(0xFF333333);
        for (final Object[] item : ITEMS) {
            if ((style & (Integer) item[0]) != 0) {
                TextView label = new TextView(context);
                label.setText(ResourceUtils.getString((String) item[2]));
                label.setTextColor(0xFFFFFFFF);
                int pad = UiUtils.dpToPx(12);
                label.setPadding(pad, pad, pad, pad);
                label.setOnClickListener(v -> act((Integer) item[0], (Integer) item[1], text));
                row.addView(label);
            }
        }
        window = new PopupWindow(row, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int[] at = new int[2];
        bridge.getLocationInWindow(at);
        int height = UiUtils.dpToPx(48);
        int y = rect.top - height > 0 ? rect.top - height : rect.bottom;
        window.showAtLocation(bridge, Gravity.LEFT | Gravity.TOP, at[0] + rect.left, at[1] + y);
    }

    private void act(int bit, int actionId, String text) {
        busy = true;
        if (listener != null) {
            listener.onAction(actionId, bit == 1 ? null : text, bit == 1 ? Boolean.TRUE : null);
        }
        busy = false;
    }

    public boolean isShowing() {
        return window != null && window.isShowing();
    }

    /** True while an item's action runs. */
    public boolean isBusy() {
        return busy;
    }

    /** True when the selection is done with: the menu goes away. */
    public void updateVisibility(boolean done) {
        if (done && window != null) {
            window.dismiss();
            window = null;
        }
    }
}
