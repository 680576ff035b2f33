package com.tencent.mtt.filereader;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtils;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.MiniAlertDialog;

/**
 * Asks for the password of an encrypted document: confirm hands it on (an empty one keeps the
 * prompt), cancel gives up.
 */
public class PasswordDialog {

    /** Told which button was pressed. */
    public interface Callback {
        void onCancel();

        void onConfirm();
    }

    private final MiniAlertDialog dialog;
    private final EditText input;

    public PasswordDialog(Context context, final Callback callback) {
        dialog = new MiniAlertDialog(context, ResourceUtils.getString("reader_encrpyted_title"),
                ResourceUtils.getString("reader_encrpyted_ok"), ResourceUtils.getString("reader_encrpyted_cancel"));
        input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        dialog.addContentView(input);
        dialog.setButtonClickListener(v -> {
            if (v.getId() == 100) {
                // An empty password keeps the prompt open.
                dialog.dismissOnClick = !getPassword().isEmpty();
                callback.onConfirm();
            } else {
                callback.onCancel();
            }
        });
    }

    public String getPassword() {
        return input.getText().toString();
    }

    public void show() {
        dialog.show();
    }
}
