package com.tencent.mtt.miniqb.base.ui.addressbar;

import android.content.Context;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

/**
 * The address bar's one-line field: the page's address or title, or what the user types.
 */
public class SearchInput extends EditText {

    public SearchInput(Context context) {
        super(context);
        setSingleLine(true);
        setInputType(InputType.TYPE_TEXT_VARIATION_URI);
        setImeOptions(EditorInfo.IME_ACTION_GO);
        setBackground(null);
    }
}
