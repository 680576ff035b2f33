/*
 * Builds a dialog anchored to the bottom of the screen that holds the file's name above a
 * horizontally scrolling row of buttons. The row has the menu's shown host items, then share, then
 * open with another app. Each button first dismisses the sheet and then runs its action on the
 * reader. The caller builds it once and then calls show or dismiss.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtils;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.base.BaseDialog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The scrolling style of the top-right menu: a sheet at the bottom with the file's name and a row
 * of the menu's items (the host's, share and open with another app).
 */
public class FileInfoHelper {

    private final BaseDialog sheet;

    public FileInfoHelper(Context context, Bundle bundle, final FileReaderView reader, PopupMenu menu) {
        sheet = new BaseDialog(context);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setBackgroundColor(0xFFFFFFFF);
        TextView name = new TextView(context);
        // The path comes from the nested "extra" bundle, and neither lookup is checked, so the
        // constructor needs both to be present.
        name.setText(FileReaderView.getFileName(bundle.getBundle("extra").getString("filepath")));
        name.setGravity(Gravity.CENTER);
        column.addView(name);
        LinearLayout row = new LinearLayout(context);
        JSONArray items = menu.getFeatureItems();
        // A null item list leaves a row with only the two built-in buttons, and an item without
        // isShow counts as shown.
        for (int i = 0; items != null && i < items.length(); i++) {
            final JSONObject item = items.optJSONObject(i);
            if (item != null && item.optBoolean("isShow", true)) {
                // item is final per pass of the loop, so each button sends its own item's id.
                row.addView(button(context, item.optString("text"), () -> reader.sendMenuClick(item.optInt("id"))));
            }
        }
        row.addView(button(context, ResourceUtils.getString("reader_menu_share"), () -> reader.shareFile(null, null)));
        row.addView(button(context, ResourceUtils.getString("reader_menu_open_other"), () -> reader.openThirdParty(null, 6)));
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        scroll.addView(row);
        column.addView(scroll);
        sheet.setContentView(column);
        // The dialog's window is given BOTTOM gravity, which pins the sheet to the lower edge of
        // the screen.
        sheet.getWindow().setGravity(Gravity.BOTTOM);
    }

    private Button button(Context context, String text, final Runnable action) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(v -> {
            // The sheet is dismissed before the action runs, so it is already gone if the action
            // opens another window.
            sheet.dismiss();
            action.run();
        });
        return button;
    }

    public void show() {
        sheet.show();
    }

    public void dismiss() {
        sheet.dismiss();
    }
}
