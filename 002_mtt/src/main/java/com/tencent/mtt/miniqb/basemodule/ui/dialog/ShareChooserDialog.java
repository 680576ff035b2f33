/*
 * Builds the whole sheet in its constructor: a title, a scrolling list with one row for each
 * activity PackageManager finds for the intent, and, outside mode 5, a remember check box. The
 * callback is told of each stage. Showing the sheet calls onShow and then onStat, cancelling calls
 * onCancel, and every dismissal calls onHide, which includes the one that follows a tap on a row.
 * A tap calls onSend with a copy of the intent, the chosen ResolveInfo, and justOnce set to true
 * unless remember is checked.
 */
package com.tencent.mtt.miniqb.basemodule.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtils;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.base.BaseDialog;
import com.tencent.mtt.miniqb.utils.UiUtils;

import java.util.List;

/**
 * Lists the apps that take the intent (less the excluded packages) at the bottom of the screen; a
 * tap on one sends the intent to it. Mode 5 sends the file, any other mode opens it; "remember"
 * makes the choice the default.
 */
public class ShareChooserDialog extends BaseDialog {

    public ShareChooserDialog(Context context, final ShareChooserCallback callback, final Intent intent,
                              List<String> excluded, int mode) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setBackgroundColor(0xFFFFFFFF);
        int pad = UiUtils.dpToPx(16);
        TextView title = new TextView(context);
        // Only mode 5 gets the "send" title; any other mode value gets the "open" title.
        title.setText(ResourceUtils.getString(mode == 5 ? "reader_chooser_send" : "reader_chooser_open"));
        title.setPadding(pad, pad, pad, pad);
        column.addView(title);
        final CheckBox remember = new CheckBox(context);
        remember.setText(ResourceUtils.getString("reader_chooser_remember"));
        LinearLayout apps = new LinearLayout(context);
        apps.setOrientation(LinearLayout.VERTICAL);
        PackageManager pm = context.getPackageManager();
        // A null excluded list hides no app.
        String hidden = excluded == null ? "" : String.join("", excluded);
        // MATCH_DEFAULT_ONLY keeps only activities that declare CATEGORY_DEFAULT, which are the
        // ones able to receive an implicit intent.
        for (final ResolveInfo info : pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
            if (!hidden.isEmpty() && hidden.contains(info.activityInfo.packageName)) {
                continue;
            }
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad / 2, pad, pad / 2);
            ImageView icon = new ImageView(context);
            icon.setImageDrawable(info.loadIcon(pm));
            row.addView(icon, new LinearLayout.LayoutParams(UiUtils.dpToPx(40), UiUtils.dpToPx(40)));
            TextView label = new TextView(context);
            label.setText(info.loadLabel(pm));
            label.setPadding(pad, 0, 0, 0);
            row.addView(label);
            // Each row gets its own copy of the intent, so a receiver that changes it leaves the
            // shared intent alone. In mode 5 justOnce is always true, because the box is never
            // shown and stays unchecked.
            row.setOnClickListener(v -> {
                dismiss();
                callback.onSend(new Intent(intent), info, !remember.isChecked());
            });
            apps.addView(row);
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(apps);
        column.addView(scroll);
        // The check box is created in every mode but added to the layout only outside mode 5.
        if (mode != 5) {
            remember.setPadding(0, pad / 2, 0, pad / 2);
            column.addView(remember);
        }
        setContentView(column);
        // Bottom gravity with full width and wrapped height turns the window into a bottom sheet
        // whose height follows the list.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setOnShowListener(d -> {
            callback.onShow();
            callback.onStat();
        });
        // Cancelling also dismisses the dialog, so back or a touch outside reports onCancel and
        // then onHide. A tap on a row dismisses without cancelling and so reports only onHide.
        setOnCancelListener(d -> callback.onCancel());
        setOnDismissListener(d -> callback.onHide());
    }
}
