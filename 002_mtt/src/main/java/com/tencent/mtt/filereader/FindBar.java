/*
 * Shows a one-row search bar: a cancel label, an input panel holding a search icon, a single-line
 * edit field and a "current/total" count label, then previous and next buttons. Every change to
 * the edit text goes through applyKeyword to the FindCallback's searchKeyword. Match results come
 * back through updateMatches, which stores the total and a 1-based current index and calls
 * refreshState. refreshState rebuilds the count text and the child widths, and decides whether the
 * navigation buttons respond. Previous and next ask the callback to move, then advance the local
 * index with wraparound. onDismiss wipes the text and state and then drops the callback.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.tbscommonbasemodule.tencent.common.utils.FormatUtils;
import com.tencent.mtt.filereader.FindDialog.FindCallback;
import com.tencent.mtt.miniqb.base.ui.edit.QBEditText;
import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtils;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.ThemeConstants;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.ThemedButton;
import com.tencent.mtt.miniqb.utils.UiUtils;

/**
 * Child order is fixed by the constructor: cancel label, input panel, previous button, next
 * button.
 */
public class FindBar extends QBLinearLayout implements DialogInterface.OnDismissListener, View.OnClickListener, TextView.OnEditorActionListener {
    private Drawable background;
    private ThemedButton nextButton;
    private ThemedButton prevButton;
    private ThemedButton searchIcon;
    private QBTextView countView;
    /**
     * Last text sent to searchKeyword; null after onDismiss. While it is empty the count label
     * stays blank.
     */
    private String keyword;
    /**
     * 1-based position of the current match, or 0 when there are no matches.
     */
    private int currentIndex;
    /**
     * Total matches as reported by updateMatches. A value of -1 blanks the count label.
     */
    private int matchCount;

    public void clearInputFocus() {
        inputEdit.clearFocus();
    }

    /**
     * Wraps around at both ends. With matchCount 3, going forward from 3 gives 4, which resets to
     * 1. Going back from 1 gives 0, which becomes 3.
     */
    public void step(boolean forward) {
        if (forward) {
            currentIndex++;
        } else {
            currentIndex--;
        }
        if (currentIndex > matchCount) {
            currentIndex = 1;
        } else if (currentIndex < 1) {
            currentIndex = matchCount;
        }
        refreshState();
    }

    public void refresh() {
        refreshState();
    }

    private void refreshState() {
        // Built before the visibility check so that its width still sizes the label when the label
        // is shown blank.
        String countText = "" + currentIndex + "/" + matchCount;
        if (matchCount == -1 || TextUtils.isEmpty(keyword)) {
            countView.setText("");
        } else {
            countView.setText(countText);
        }
        // Same formula as the constructor: screen width minus the outer margins, the cancel width,
        // the input margin, both navigation margins and both navigation widths. Redoing it here
        // picks up a changed screen width.
        int contentWidth = DeviceUtils.getScreenWidth(getContext()) - margin * 2 - buttonWidth - inputLeftMargin - prevLeftMargin - nextLeftMargin - navButtonWidth * 2;
        LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(contentWidth, barHeight - inputPaddingVertical * 2);
        inputParams.leftMargin = inputLeftMargin;
        inputBar.setLayoutParams(inputParams);
        inputBar.setGravity(Gravity.CENTER_VERTICAL);
        // The label grows with the digits, so "10/120" is given more room than "1/5". Padding is
        // zeroed because this width already includes the 3dp extra.
        countWidth = measureTextWidth(countText) + UiUtils.dpToPx(3.0F);
        LinearLayout.LayoutParams countParams = new LinearLayout.LayoutParams(countWidth, UiUtils.dpToPx(28.0F));
        countParams.rightMargin = UiUtils.dpToPx(4.0F);
        countView.setGravity(Gravity.CENTER);
        countView.setLayoutParams(countParams);
        countView.setPadding(0, 0, 0, 0);

        // The edit field gets what remains inside the input panel after the count label, the icon
        // width with its two margins, the edit's 2dp left margin and the count's 4dp right margin.
        // searchIcon.getWidth() is 0 until the icon has been laid out once.
        int inputEditWidth = contentWidth - countWidth - searchIcon.getWidth() - (margin * 2) - UiUtils.dpToPx(2.0F) - UiUtils.dpToPx(4.0F);
        LinearLayout.LayoutParams inputEditParams = new LinearLayout.LayoutParams(inputEditWidth, UiUtils.dpToPx(28.0F));
        inputEditParams.leftMargin = UiUtils.dpToPx(2.0F);
        inputEdit.setLayoutParams(inputEditParams);
        // Zero matches show the count (e.g. "0/0") in the disabled color. Any other total uses the
        // normal input color.
        if (matchCount == 0) {
            countView.setTextColor(ResourceUtils.getColor("find_within_page_inputbox_count_disable"));
        } else {
            countView.setTextColor(ResourceUtils.getColor("theme_adrbar_text_input_normal"));
        }
        // With one match or none there is nothing to move to, so both navigation buttons stop
        // responding.
        if (matchCount > 1) {
            nextButton.setClickable(true);
            prevButton.setClickable(true);
        } else {
            nextButton.setClickable(false);
            prevButton.setClickable(false);
        }
        // The new LayoutParams take effect only after a layout pass, so one is requested along
        // with a redraw.
        requestLayout();
        invalidate();
    }

    @Override
    public void onAttachedContent() {
        super.onAttachedContent();
    }

    public void focusInput() {
        inputEdit.requestFocus();
        // Selecting everything means typing replaces the previous keyword rather than appending to
        // it.
        inputEdit.selectAll();
    }

    private int alpha = 127;

    private int countWidth = 0;
    private int countTextSize = ResourceUtils.getDimension("textsize_13");

    private int buttonWidth = UiUtils.dpToPx(44.0F);
    private int buttonHeight = UiUtils.dpToPx(31.0F);
    private int barHeight = ResourceUtils.getDimensionPixelSize("common_function_window_titlebar_height");
    private int margin = UiUtils.dpToPx(8.0F);
    private int inputLeftMargin = UiUtils.dpToPx(10.0F);
    private int prevLeftMargin = UiUtils.dpToPx(8.0F);
    private int nextLeftMargin = UiUtils.dpToPx(8.0F);
    private int navButtonWidth = UiUtils.dpToPx(31.0F);
    private int inputPaddingVertical = UiUtils.dpToPx(7.0F);

    private int textColor = ResourceUtils.getColor("theme_adrbar_text_input_normal");

    private QBTextView cancelButton = null;

    /**
     * @note 搜索关键字的输入面板
     */
    private QBLinearLayout inputBar = null;

    private QBEditText inputEdit = null;

    private FindCallback callback = null;

    private Paint paint = new Paint();

    public QBEditText getInputEdit() {
        return inputEdit;
    }

    @Override
    public void onClick(View v) {
        // Cancel hides the dialog through the static instance. If no dialog is currently
        // registered, nothing is hidden and close is not called.
        if (v == cancelButton) {
            onActionDone();
            FindDialog dialog = FindDialog.getInstance();
            if (dialog != null) {
                dialog.hide();
                if (callback != null) {
                    callback.close();
                }
            }
        } else if (v == prevButton) {
            // The callback moves the highlight in the content. step mirrors the move locally
            // without waiting for updateMatches.
            if (callback != null) {
                callback.previous();
                step(false);
            }
            onActionDone();
        } else if (v == nextButton) {
            if (callback != null) {
                callback.next();
                step(true);
            }
            onActionDone();
        }
    }

    /**
     * Re applies keyword.
     */
    public void reapplyKeyword() {
        // FindDialog.show calls this, so a keyword still held by this bar is searched again. A
        // null or empty keyword is skipped.
        if (!TextUtils.isEmpty(keyword)) {
            applyKeyword(keyword);
        }
    }

    /**
     * Apply keyword.
     */
    private void applyKeyword(String text) {
        // The keyword is stored only when a callback exists, so after onDismiss clears it, typed
        // text is neither searched nor kept. The int result of searchKeyword is ignored; counts
        // come back through updateMatches, which may run before searchKeyword returns.
        if (callback != null) {
            keyword = text;
            callback.searchKeyword(text);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // setText("") fires afterTextChanged while the callback is still set, so searchKeyword("")
        // runs before keyword and callback are cleared below.
        inputEdit.setText("");
        keyword = null;
        currentIndex = 0;
        matchCount = 0;
        // Disabled directly because refreshState is not called here.
        nextButton.setClickable(false);
        prevButton.setClickable(false);
        if (callback != null) {
            callback.close();
            callback = null;
        }
    }

    public void onActionDone() {
    }

    /**
     * Empty text is measured as "0/0", so the label reserves room before the first result arrives.
     */
    private int measureTextWidth(String text) {
        return TextUtils.isEmpty(text) ? FormatUtils.getTextWidth("0/0", countTextSize) : FormatUtils.getTextWidth(text, countTextSize);
    }

    /**
     * Instantiates a new find bar.
     */
    public FindBar(Context context, ViewGroup parent, FindCallback callback) {
        // callback must be non-null, since bindView is called on it at once. bindView hands this
        // bar to the callback, which is how updateMatches can reach it.
        super(context);
        this.callback = callback;
        this.callback.bindView(this);

        this.setGravity(Gravity.CENTER_VERTICAL);

        Drawable drawable = ResourceUtils.getDrawable("theme_titlebar_bkg_normal");
        drawable.setAlpha(242);
        setBackgroundDrawable(drawable);

        UiUtils.dpToPx(19.0F);
        UiUtils.dpToPx(30.0F);
        UiUtils.dpToPx(13.0F);

        int inputHeight = barHeight;

        // FindDialog reads this height as its window height before it replaces these params with
        // MATCH_PARENT.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, barHeight);
        this.setLayoutParams(params);

        cancelButton = new QBTextView(context);
        LinearLayout.LayoutParams buttonparams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
        buttonparams.leftMargin = this.margin;
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setLayoutParams(buttonparams);
        cancelButton.setText("取消");
        cancelButton.setTextSize(ResourceUtils.getDimension("textsize_15"));
        cancelButton.setTextColorIds("theme_adrbar_btn_cancel_text_normal", "theme_adrbar_btn_cancel_text_pressed");
        cancelButton.setClickable(true);
        cancelButton.setOnClickListener(this);

        addView(cancelButton);

        inputBar = new QBLinearLayout(context);
        inputBar.setGravity(Gravity.CENTER_VERTICAL);
        inputBar.setBackgroundDrawable(ResourceUtils.getDrawable("theme_adrbar_input_bkg"));

        // Same width formula as refreshState. The input panel is a fixed slice of the screen
        // width, not a weighted share.
        int contentWidth = DeviceUtils.getScreenWidth(getContext()) - margin * 2 - buttonWidth - inputLeftMargin - prevLeftMargin - nextLeftMargin - navButtonWidth * 2;
        LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(contentWidth, inputHeight - inputPaddingVertical * 2);
        inputParams.leftMargin = inputLeftMargin;
        inputBar.setLayoutParams(inputParams);
        inputBar.setPadding(0, 0, 0, 0);
        addView(inputBar);

        {
            searchIcon = new ThemedButton(context);
            searchIcon.setImageDrawable(ResourceUtils.getDrawable("theme_icon_search_normal"));
            searchIcon.setAlpha(255);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            iconParams.leftMargin = this.margin;
            iconParams.rightMargin = this.margin;
            searchIcon.setLayoutParams(iconParams);
            searchIcon.setClickable(false);
            // The icon is display-only: it is not clickable and no listener is set.
            inputBar.addView(searchIcon);
        }

        {
            QBEditText textView = new QBEditText(context);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            param.weight = 1.0f;
            param.setMargins(UiUtils.dpToPx(8.0F), 0, 0, 0);
            param.gravity = Gravity.CENTER_VERTICAL;
            textView.setLayoutParams(param);

            textView.setFocusable(true);
            textView.setHint("输入查找内容");
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimension("x5_midpage_menu_txt_size"));
            textView.setTextColor(0xff333333);
            textView.setHighlightColor(Color.parseColor("#ff4c9afa"));
            textView.setPadding(0, 0, 0, 0);
            textView.setMaxLines(1);
            textView.setSingleLine(true);
            textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            // Refocusing selects the current text, matching what focusInput does.
            textView.setSelectAllOnFocus(true);
            textView.setBackgroundDrawable(null);
            textView.setOnEditorActionListener(this);
            // The IME shows a Done action. onEditorAction returns false, so the default handling
            // for Done still runs.
            textView.setImeOptions(EditorInfo.IME_ACTION_DONE);
            inputEdit = textView;
            inputBar.addView(inputEdit);
        }

        countView = new QBTextView(context);
        countView.setClickable(false);
        countView.setGravity(Gravity.CENTER);
        countView.setPadding(0, 0, UiUtils.dpToPx(3.0F), 0);
        countView.setTextSize(countTextSize);
        countView.setTextColor(ResourceUtils.getColor("theme_adrbar_text_input_normal"));
        // The initial width is that of "0/0" plus 3dp. refreshState replaces it once results
        // arrive.
        countWidth = measureTextWidth("") + UiUtils.dpToPx(3.0F);
        LinearLayout.LayoutParams countParams = new LinearLayout.LayoutParams(countWidth, UiUtils.dpToPx(28.0F));
        countParams.rightMargin = UiUtils.dpToPx(4.0F);
        countView.setLayoutParams(countParams);
        inputBar.addView(countView);

        {
            {
                prevButton = new ThemedButton(context);
                prevButton.setThemedImage("theme_find_within_page_backforward", "theme_color_adrbar_btn_normal", ThemeConstants.DEFAULT, "theme_toolbar_item_pressed", ThemeConstants.DEFAULT, 127);
                LinearLayout.LayoutParams prevParams = new LinearLayout.LayoutParams(navButtonWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                prevParams.leftMargin = this.prevLeftMargin;
                prevButton.setLayoutParams(prevParams);
                prevButton.setOnClickListener(this);
                // setOnClickListener makes a view clickable, so clickability is switched off again
                // after it. The buttons stay inert until refreshState sees more than one match.
                prevButton.setClickable(false);
                addView(prevButton);

                nextButton = new ThemedButton(context);
                nextButton.setThemedImage("theme_find_within_page_forward", "theme_color_adrbar_btn_normal", ThemeConstants.DEFAULT, "theme_toolbar_item_pressed", ThemeConstants.DEFAULT, 127);
                LinearLayout.LayoutParams nextParams = new LinearLayout.LayoutParams(navButtonWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                nextParams.leftMargin = nextLeftMargin;
                nextButton.setLayoutParams(nextParams);
                nextButton.setOnClickListener(this);
                nextButton.setClickable(false);
                addView(nextButton);

            }
        }
        // This second copy of the title-bar drawable is kept in a field. The view's own background
        // is the 242-alpha copy set above.
        background = ResourceUtils.getDrawable("theme_titlebar_bkg_normal");

        // Runs a search on every edit, including programmatic ones such as the clearing done in
        // onDismiss.
        inputEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
                String keyword = editable.toString();
                applyKeyword(keyword);
                FindBar.this.requestLayout();
                FindBar.this.invalidate();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Resets the text to the default dark color before each edit.
                if (inputEdit != null) {
                    inputEdit.setTextColor(Color.parseColor("#ff333333"));
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // false lets the framework handle the Done action itself.
        return false;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    /**
     * index arrives 0-based. With index 0 and totalCount 5 the label reads "1/5". With totalCount
     * 0, currentIndex becomes 0 and the label reads "0/0" in the disabled color. With -1 the label
     * is blank.
     */
    public void updateMatches(int index, int totalCount, boolean stopped) {
        this.matchCount = totalCount;
        this.currentIndex = this.matchCount > 0 ? (index + 1) : 0;
        refreshState();
    }
}
