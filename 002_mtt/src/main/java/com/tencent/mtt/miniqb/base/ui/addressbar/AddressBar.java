/*
 * A bar made of an icon, a SearchInput and a go button; the go button is visible only while the
 * user is editing. The first click on the field saves the shown text, empties the field, and opens
 * an overlay through OverlayManager. The overlay lists SuggestionManager matches and is rebuilt on
 * every change to the text while editing. A keyboard action or the go button confirms: reset ends
 * editing and hides the overlay, then the tab manager loads toUrl of the typed text. The editing
 * flag and shownText are the state shared by startEdit, the text watcher and reset.
 */
package com.tencent.mtt.miniqb.base.ui.addressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tbscommonbasemodule.tencent.common.utils.UrlUtils;
import com.tencent.mtt.miniqb.base.ConfigManager;
import com.tencent.mtt.miniqb.base.MiniQbApp;
import com.tencent.mtt.miniqb.base.ui.menu.BrowserMenu;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtils;
import com.tencent.mtt.miniqb.utils.UiUtils;

/**
 * The bar over the page: the page's address or title. A tap on it starts editing: the field
 * empties, the pages visited that match the typed text show over the page, and confirming loads
 * the text's address, or the search for the text when it is no address.
 */
public class AddressBar extends LinearLayout {

    private final ImageView iconView;
    private final SearchInput input;
    private final TextView goButton;
    /**
     * True from startEdit until reset; it gates the text watcher, so text set through setAddress
     * or reset outside editing opens no overlay.
     */
    private boolean editing;
    /**
     * The text the bar showed before editing began; reset puts it back.
     */
    private String shownText;

    public AddressBar(Context context, boolean fullScreen, String url) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(ResourceUtils.getColor("x5_midpage_addressbar_bkg"));
        int padding = UiUtils.dpToPx(8.0F);
        setPadding(padding, 0, padding, 0);
        setMinimumHeight(UiUtils.dpToPx(48.0F));

        iconView = new ImageView(context);
        iconView.setImageDrawable(ResourceUtils.getDrawable("x5_midpage_url_icon"));
        addView(iconView, new LayoutParams(UiUtils.dpToPx(20.0F), UiUtils.dpToPx(20.0F)));

        input = new SearchInput(context);
        input.setText(url);
        input.setHint(ResourceUtils.getString("x5_midpage_addressbar_hint"));
        input.setTextColor(ResourceUtils.getColor("x5_midpage_theme_common_color_a1"));
        input.setOnClickListener(v -> startEdit());
        // Any editor action confirms, not only GO; returning true consumes it.
        input.setOnEditorActionListener((v, actionId, event) -> {
            confirm();
            return true;
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (editing) {
                    showSuggestions(s.toString());
                }
            }
        });
        // Zero width with weight 1 lets the field take all the room that the icon and the go
        // button leave.
        addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        goButton = new TextView(context);
        goButton.setText(ResourceUtils.getString("x5_midpage_addressbar_go"));
        goButton.setTextColor(ResourceUtils.getColor("x5_midpage_theme_common_color_a5"));
        goButton.setPadding(padding, padding, 0, padding);
        goButton.setVisibility(View.GONE);
        goButton.setOnClickListener(v -> confirm());
        addView(goButton);
        // In full screen the bar is hidden from the start.
        setVisibility(fullScreen ? View.GONE : View.VISIBLE);
    }

    /** The page to load for typed text: its address, or the search for it. */
    public static String toUrl(String text) {
        // Text that UrlUtils.isUrl accepts goes through UrlUtils.toUrl; other text, such as two
        // words with a space, is URL-encoded and appended to the configured search address.
        return UrlUtils.isUrl(text) ? UrlUtils.toUrl(text)
                : ConfigManager.getInstance().getSearchUrl() + UiUtils.urlEncode(text);
    }

    private void startEdit() {
        // A second tap while editing does nothing, so typed text is not wiped.
        if (!editing) {
            editing = true;
            // Saved before the field is cleared, because the clear loses it.
            shownText = getInputText();
            input.setText("");
            goButton.setVisibility(View.VISIBLE);
            input.requestFocus();
            // An empty key matches nothing in getSuggestions, so the overlay opens with no rows
            // and covers the page.
            showSuggestions("");
        }
    }

    /** Loads what was typed; with nothing typed, editing ends. */
    private void confirm() {
        // Trimmed, so text made only of spaces counts as empty and just ends editing.
        String text = getInputText().trim();
        // Editing ends first, so the bar shows the old text again until the new page's address is
        // set.
        reset();
        if (!TextUtils.isEmpty(text)) {
            MiniQbApp.getInstance().getTabManager().loadUrl(toUrl(text), getContext());
        }
    }

    private void showSuggestions(String text) {
        // A new list is built on each call; OverlayManager.show removes the previous overlay, so
        // each keystroke replaces it.
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(VERTICAL);
        for (SuggestionItem item : SuggestionManager.getInstance().getSuggestions(text, SuggestionItem.TYPE_HISTORY)) {
            TextView row = new TextView(getContext());
            // A row with a title shows the title above the address; a row with no title shows only
            // the address.
            row.setText(TextUtils.isEmpty(item.title) ? item.url : item.title + "\n" + item.url);
            row.setPadding(UiUtils.dpToPx(16.0F), UiUtils.dpToPx(8.0F), UiUtils.dpToPx(16.0F), UiUtils.dpToPx(8.0F));
            // A row loads its stored address directly, without going through toUrl.
            row.setOnClickListener(v -> {
                reset();
                MiniQbApp.getInstance().getTabManager().loadUrl(item.url, getContext());
            });
            list.addView(row);
        }
        ScrollView overlay = new ScrollView(getContext());
        overlay.setBackgroundColor(ResourceUtils.getColor("x5_midpage_overlay_bkg"));
        overlay.addView(list);
        OverlayManager.getInstance().show(overlay);
    }

    /** Ends editing: the overlay goes and the bar shows the page's text again. */
    public void reset() {
        if (editing) {
            // Editing is cleared before the text is restored, so the watcher does not rebuild the
            // overlay for the old text.
            editing = false;
            input.setText(shownText);
        }
        // These steps run even when not editing, so reset also hides an overlay and the go button
        // left from elsewhere.
        goButton.setVisibility(View.GONE);
        OverlayManager.getInstance().hide();
        // This is the field's clearFocus, not the bar's override, so it does not call reset again.
        input.clearFocus();
    }

    @Override
    public void clearFocus() {
        // Clearing the bar's focus also ends any editing.
        reset();
        super.clearFocus();
    }

    public SearchInput getInput() {
        return input;
    }

    public String getInputText() {
        return input.getText().toString();
    }

    public void setInputText(String text) {
        input.setText(text);
    }

    public void clear() {
        input.setText("");
    }

    /** Shows a page's address or title, with its icon where one is given. */
    public void setAddress(String text, Drawable icon) {
        input.setText(text);
        // A null icon keeps the icon already shown.
        if (icon != null) {
            iconView.setImageDrawable(icon);
        }
    }

    public void setText(String text, Drawable icon) {
        setAddress(text, icon);
    }

    public void release() {
        // Only hides the overlay; the editing flag and the text are left as they are.
        OverlayManager.getInstance().hide();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The night shade is drawn over the children, which dims the field and the icon in night
        // mode.
        BrowserMenu.drawNightShade(canvas);
    }
}
