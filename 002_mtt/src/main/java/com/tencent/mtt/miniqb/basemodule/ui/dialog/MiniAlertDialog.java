/*
 * Builds and runs a modal alert dialog: a dimmed, non-cancelable window whose root frame holds a
 * vertical DialogContainer with an optional title, a scrolling message area and a bar of up to
 * three buttons. The constructors call setup, which creates the whole view tree once; callers then
 * add body views through addMessage, addMessageLine or addContentView. show() applies the root
 * height, content padding and window size at that moment, so settings changed before show() take
 * effect. Button clicks and back-key presses both go through onClick, which calls the caller's
 * listener and then dismisses unless dismissOnClick was cleared for that one click.
 */
package com.tencent.mtt.miniqb.basemodule.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;

import com.tencent.mtt.miniqb.base.ui.AppContext;
import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtils;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.base.BaseDialog;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBButton;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBTitleView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.ThemeConstants;
import com.tencent.mtt.miniqb.utils.UiUtils;

/**
 * 标准的弹窗, 支持设置 多个 按钮<br>
 *
 */
@SuppressLint("NewApi")
public class MiniAlertDialog extends BaseDialog implements OnClickListener {

    /**
     * Null when the title string is empty, or after removeTitleIfEmpty has moved its text into the
     * body.
     */
    public QBTextView titleView;
    public QBButton tertiaryButton;
    public QBTitleView buttonDivider;
    public QBButton primaryButton;
    public QBButton secondaryButton;
    /**
     * When set and no BackPressListener is present, a back key-up in keyMode 2 is handled as a
     * click on this view.
     */
    View backView;
    BackPressListener backListener;
    /**
     * Holds a value that no method here reads or writes.
     */
    boolean keyConsumed = false;
    public int widgetHeight = 0;
    public int maxDialogHeight = 0;
    /**
     * Set in setup from the shorter screen side times widthRatio; used as the root height in
     * landscape.
     */
    public int minDialogHeight = 0;
    /**
     * Read only inside setup, so changing it through setWidthRatio after construction does not
     * change the heights already computed.
     */
    public float widthRatio = 0.85f;
    /**
     * Used by show() when dialogWidth is 0: a 1080x1920 screen gives 1080 * 0.84 = 907.2, so the
     * window is 907 px wide.
     */
    public float windowWidthRatio = 0.84f;
    public int contentMargin = 0;
    boolean centerText = true;
    public boolean showTitleDivider = false;
    /**
     * -1 means no minimum; any other value is applied to scrollView in show(), after
     * removeTitleIfEmpty, so it replaces the minimum set there.
     */
    public int minContentHeight = -1;
    /**
     * onClick resets this to true after each click, so a listener that sets it to false keeps the
     * dialog open for that click only.
     */
    public boolean dismissOnClick = true;
    boolean keyDismissDisabled = false;
    /**
     * When false, back presses skip the button routing; in keyMode 2 the key-down then sets
     * backPressedOnce and the matching key-up dismisses the dialog.
     */
    boolean keyEnabled = true;
    // 2: 在onKeyUp中处理返回键, 1: 在onKeyDown中处理返回键
    int keyMode = 2;
    boolean dismissOnBack = false;
    int buttonIndex = -1;
    boolean paddingEnabled = true;
    boolean customPadding = false;
    /**
     * Read by DialogContainer.onLayout to pin the body to the top whenever a title exists.
     */
    boolean hasTitle = true;
    boolean useDefaultSpacing = true;
    public boolean largeSpacing = false;
    protected View.OnClickListener clickListener;
    protected DialogContainer contentContainer;
    public ScrollView scrollView;
    public QBLinearLayout contentLayout;
    public QBLinearLayout buttonLayout;
    private QBFrameLayout rootLayout;
    /**
     * 0 means wrap; a non-zero value becomes the window height in show() and makes the root layout
     * MATCH_PARENT.
     */
    private int dialogHeight;
    private int dialogWidth;
    /**
     * Used both as the container padding and as the inset of the night-mode overlay, so the
     * overlay stays inside the background drawable's margin.
     */
    private int containerInset = UiUtils.dpToPx(6);
    /**
     * Set by a back key-down that no button handled; the next back key-up that reaches the second
     * branch of onKeyUp dismisses the dialog.
     */
    private boolean backPressedOnce = false;
    private boolean mIsFullScreenEnabled = false;
    private int orientation;

    /**
     * 构造函数
     *
     * @param context                上下文
     * @param title                  标题内容
     * @param primaryButtonString    第一个按钮内容
     * @param primaryButtonColor     第一个按钮颜色
     * @param secondaryButtonString  第二个按钮内容
     * @param secondaryButtonColor   第二个按钮颜色
     * @param tertiaryButtonString   第三个按钮内容
     * @param tertiaryButtonColor    第三个按钮颜色
     * @param style                  头部样式（是否有色带）
     * @param clearFlagNotFocusable  是否清除FLAG_ALT_FOCUSABLE_IM
     * @param contentStyle           默认(101)/标题竖直滚动(102)的样式
     * @param titleHeight            标题的高度
     */
    public MiniAlertDialog(Context context, String title, String primaryButtonString,
                           int primaryButtonColor, String secondaryButtonString, int secondaryButtonColor,
                           String tertiaryButtonString, int tertiaryButtonColor, HeaderStyle style,
                           boolean clearFlagNotFocusable, byte contentStyle, int titleHeight) {
        // The orientation field stays unset on this path; only the short constructor records it.
        super(context);
        setup(title, primaryButtonString, primaryButtonColor,
                secondaryButtonString, secondaryButtonColor, tertiaryButtonString,
                tertiaryButtonColor, style, clearFlagNotFocusable, contentStyle, titleHeight);
    }

    /**
     * @param context
     * @param title                 标题
     * @param primaryButtonString   第一个按钮内容
     * @param secondaryButtonString 第二个按钮内容
     */
    public MiniAlertDialog(Context context, String title,
                           String primaryButtonString, String secondaryButtonString) {
        // Defaults to button color 3 for both buttons, no third button, no header, the IME-focus
        // flag cleared, content style 101, and title height -1.
        super(context);
        orientation = getContext().getResources().getConfiguration().orientation;
        setup(title, primaryButtonString, 3, secondaryButtonString,
                3, null, 0, HeaderStyle.WHITE_WITHOUT_HEADER, true,
                (byte) 101, -1);
    }

    /**
     * 设置入场动画是否启用
     *
     * @param animationEnabled
     */
    @SuppressWarnings("deprecation")
    protected void setAnimationEnabled(boolean animationEnabled) {
        // Any failure, such as a missing style resource, is swallowed, leaving the animations as
        // they were; setup has already set them to 0 just before.
        try {
            if (animationEnabled) {
                getWindow().setWindowAnimations(
                        ResourceUtils.getIdentifier("alertdialogAnimation",
                                "style"));
            } else {
                getWindow().setWindowAnimations(0);
            }
        } catch (Throwable t) {
        }
    }

    public void setPaddingEnabled(boolean enabled) {
        paddingEnabled = enabled;
    }

    /**
     * 设置内容区域scrollview最小高度
     */
    public void setScrollMinHeight(int h) {
        this.minContentHeight = h;
    }

    /**
     * Changes both color and text size; a button that was not created is skipped.
     */
    public void setButtonTextColors(int primaryColor, int secondaryColor) {
        styleButton(primaryButton, primaryColor);
        styleButton(secondaryButton, secondaryColor);
    }

    public void styleButton(QBButton button, int colorId) {
        if (button != null) {
            button.setButtonColor(colorId);
            button.setTextSize(ResourceUtils.getDimensionPixelSize("textsize_18"));
        }
    }

    /**
     * 对话框内容初始化
     *
     * @param title
     * @param primaryButtonString
     * @param primaryButtonColor
     * @param secondaryButtonString
     * @param secondaryButtonColor
     * @param tertiaryButtonString
     * @param tertiaryButtonColor
     * @param style
     * @param clearFlagNotFocusable
     * @param contentStyle
     */
    protected void setup(String title, String primaryButtonString,
                         int primaryButtonColor, String secondaryButtonString,
                         int secondaryButtonColor, String tertiaryButtonString,
                         int tertiaryButtonColor, HeaderStyle style,
                         boolean clearFlagNotFocusable, byte contentStyle, int titleHeight) {

        // Must run before setContentView below, as Android rejects window features requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = getWindow();
        window.setWindowAnimations(0);
        // Cleared, the window can interact with the soft keyboard so inputs in the body can
        // receive text; added, it takes the opposite input-method focus behaviour.
        if (clearFlagNotFocusable) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Transparent window so only the container's own background drawable is visible around the
        // rounded content.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        applyDimBackground();

        // 能否设为false?
        setCanceledOnTouchOutside(false);
        // With the dialog not cancelable, the base back handling does not cancel it, so back
        // behaviour comes from the onKeyDown and onKeyUp overrides below.
        setCancelable(false);
        setAnimationEnabled(true);


        // The constructor of DialogContainer also writes windowWidthRatio on this dialog.
        contentContainer = new DialogContainer(getContext(), this);
        contentContainer.setFocusable(false);

        FrameLayout.LayoutParams containerLayoutParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        containerLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        contentContainer.setLayoutParams(containerLayoutParams);

        contentContainer.setContainerBackground(ResourceUtils
                .getDrawable("common_dialog_background"));

        int padding = containerInset;
        contentContainer.setPadding(padding, padding, padding, padding);

        rootLayout = new QBFrameLayout(getContext());
        rootLayout.addView(contentContainer);

        // On a 1080x1920 screen min is 1080 and max 1920; with widthRatio 0.85 this gives
        // minDialogHeight 918 and maxDialogHeight 1632.
        int min = Math.min(DeviceUtils.getScreenWidth(getContext()), DeviceUtils.getScreenHeight(getContext()));
        int max = Math.max(DeviceUtils.getScreenWidth(getContext()), DeviceUtils.getScreenHeight(getContext()));

        minDialogHeight = (int) (min * this.widthRatio);
        this.maxDialogHeight = (int) (max * this.widthRatio);
        this.contentMargin = ResourceUtils
                .getDimensionPixelSize("qb_alert_dialog_content_margin");
        // A failure to attach the root is ignored; later views are still added to
        // contentContainer, which is already a child of rootLayout.
        try {
            setContentView(rootLayout);
        } catch (Exception e) {
        }

        // Initiate free floating title view if specified.
        if (!TextUtils.isEmpty(title)) {

            // Anonymous subclass that paints a 1 px bottom divider after the text when
            // showTitleDivider is true, read on every draw so it can be toggled later.
            titleView = new QBTextView(getContext()) {

                private Paint dividerPaint = new Paint();
                private int dividerColor = ResourceUtils
                        .getColor("theme_dialog_space_line");

                @Override
                public void draw(Canvas c) {
                    super.draw(c);
                    if (showTitleDivider) {
                        dividerPaint.setColor(dividerColor);
                        c.drawRect(0, getHeight() - 1, getWidth(), getHeight(),
                                dividerPaint);
                    }
                }
            };
            titleView.setFocusable(false);
            titleView.setMinimumHeight(titleHeight);
            titleView
                    .setPadding(
                            ResourceUtils
                                    .getDimensionPixelOffset("qb_alert_dialog_title_margin"),
                            ResourceUtils
                                    .getDimensionPixelSize("dialog_title_content_margin_top"),
                            ResourceUtils
                                    .getDimensionPixelOffset("qb_alert_dialog_title_margin"),
                            ResourceUtils
                                    .getDimensionPixelSize("dialog_title_content_margin_bottom"));
            LinearLayout.LayoutParams params = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            titleView.setLayoutParams(params);
            titleView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            titleView.setText(title);
            titleView.setTextColorName("theme_dialog_title_text");
            titleView.setTextSize(ResourceUtils.getDimensionPixelSize("textsize_18"));

            // Style 102 puts the title in its own ScrollView of fixed resource height so a long
            // title scrolls instead of pushing out the body.
            if (contentStyle == 102) {
                ScrollView titleScroll = new ScrollView(getContext());
                titleView
                        .setPadding(ResourceUtils
                                        .getDimensionPixelOffset("qb_alert_dialog_content_margin"),
                                ResourceUtils
                                        .getDimensionPixelSize("qb_alert_dialog_vertical_style_title_margin"),
                                ResourceUtils
                                        .getDimensionPixelOffset("qb_alert_dialog_content_margin"),
                                ResourceUtils
                                        .getDimensionPixelOffset("qb_alert_dialog_vertical_style_title_margin"));
                titleView.setGravity(Gravity.CENTER);
                titleScroll
                        .setLayoutParams(new LayoutParams(
                                LayoutParams.MATCH_PARENT,
                                ResourceUtils
                                        .getDimensionPixelOffset("qb_alert_dialog_title_with_verscroller_max_height")));
                // This padding is the last one set, so in style 102 the title ends up with 20 dp
                // sides, 15 dp top and no bottom padding.
                int side = UiUtils.dpToPx(20);
                titleView.setPadding(side, UiUtils.dpToPx(15), side, 0);

                titleScroll.addView(titleView);
                contentContainer.addView(titleScroll);
            } else {
                contentContainer.addView(titleView);
            }

        }
        // Fixed here and not updated when removeTitleIfEmpty later clears titleView.
        hasTitle = titleView != null;

        // Setup the body area
        {
            contentLayout = new QBLinearLayout(getContext());
            contentLayout.setFocusable(false);
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            FrameLayout.LayoutParams layoutParamsWidth = new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            contentLayout.setLayoutParams(layoutParamsWidth);
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Day and night layouts give the scroll view different styling; if inflation or the
            // cast fails, a plain ScrollView is built instead.
            try {
                if (AppContext.getInstance().isDayMode()) {
                    scrollView = (ScrollView) inflater.inflate(
                            ResourceUtils.getIdentifier("dialog_content_scrollview_day",
                                    "layout"), null);
                } else {
                    scrollView = (ScrollView) inflater.inflate(
                            ResourceUtils.getIdentifier("dialog_content_scrollview_night",
                                    "layout"), null);
                }
            } catch (Throwable e) {
                // Fallback whose setOverScrollMode swallows any exception or error, so a failure
                // there cannot break construction.
                scrollView = new ScrollView(getContext()) {

                    @Override
                    public void setOverScrollMode(int mode) {
                        try {
                            super.setOverScrollMode(mode);
                        } catch (Exception e) {
                        } catch (Error e) {
                        }
                    }

                };
            }
            scrollView.setFocusable(false);
            // Weight 1 lets the scroll view take the height left between title and buttons inside
            // the fixed-height root.
            LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
            scrollView.setLayoutParams(scrollParams);
            try {
                // A ScrollView accepts only one child, so any child from the inflated layout is
                // removed before contentLayout is added.
                scrollView.removeAllViews();
                scrollView.addView(contentLayout);
                contentContainer.addView(scrollView);
            } catch (Exception ex) {
                // If the scroll view cannot be attached, the body is added directly with weight 1
                // and does not scroll.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
                contentContainer.addView(contentLayout, params);
            }

        }

        // Set up the buttons bar
        if (!TextUtils.isEmpty(primaryButtonString)
                || !TextUtils.isEmpty(secondaryButtonString)
                || !TextUtils.isEmpty(tertiaryButtonString)) {
            buttonDivider = createButtonDivider();
            contentContainer.addView(buttonDivider);
            buttonLayout = new QBLinearLayout(getContext());
            buttonLayout.setFocusable(false);
            buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams layoutParamsWidth = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, ResourceUtils.getDimensionPixelSize("dialog_button_height"));
            layoutParamsWidth.gravity = Gravity.BOTTOM;
            buttonLayout.setLayoutParams(layoutParamsWidth);
            contentContainer.addView(buttonLayout);
            buttonLayout.setFocusable(false);
            // Final order is secondary, divider, primary, divider, tertiary: the secondary button
            // is inserted at index 0, in front of the divider that precedes primary.
            if (!TextUtils.isEmpty(primaryButtonString)) {
                primaryButton = createButton(primaryButtonString,
                        primaryButtonColor, ResourceUtils.getDimensionPixelSize("textsize_18"));
                // Ids 100, 101 and 102 let a shared click listener tell the three buttons apart.
                primaryButton.setId(100);
                buttonLayout.addView(createVerticalDivider());
                buttonLayout.addView(primaryButton);
            }
            if (!TextUtils.isEmpty(secondaryButtonString)) {
                secondaryButton = createButton(secondaryButtonString,
                        secondaryButtonColor, ResourceUtils.getDimensionPixelSize("textsize_18"));
                secondaryButton.setId(101);
                buttonLayout.addView(secondaryButton, 0);
            }
            if (!TextUtils.isEmpty(tertiaryButtonString)) {
                tertiaryButton = createButton(tertiaryButtonString,
                        tertiaryButtonColor, ResourceUtils.getDimensionPixelSize("textsize_18"));
                tertiaryButton.setId(102);
                buttonLayout.addView(createVerticalDivider());
                buttonLayout.addView(tertiaryButton);
            }
            // Points every created button at this dialog's onClick with no outer listener, so
            // clicks still dismiss the dialog.
            setButtonClickListener(null);
        }
    }

    public void setTitleHeight(int height) {

        if (titleView != null) {
            // Works because setup always gives titleView layout params; a later requestLayout or
            // relayout is needed for the change to show.
            titleView.getLayoutParams().height = height;
        }
    }

    /**
     * 设置标题是否粗体显示
     *
     * @param isBold
     */
    public void setTitleBold(boolean isBold) {
        if (titleView != null) {
            titleView.getPaint().setFakeBoldText(isBold);
        }
    }

    /**
     * 给背景加上遮罩效果
     */
    public void applyDimBackground() {
        Window window = getWindow();
        WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
        // Half-dim of whatever lies behind the window; FLAG_DIM_BEHIND is what makes the amount
        // apply.
        windowLayoutParams.dimAmount = 0.5f;
        window.setAttributes(windowLayoutParams);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    public QBButton getPrimaryButton() {
        return primaryButton;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Default path: back is handled on key-up. The priority is dismissOnBack, the
        // BackPressListener, backView, then the secondary button, then the primary button; with
        // none of them it falls back to the base class.
        if (keyMode == 2 && keyEnabled
                && KeyEvent.KEYCODE_BACK == keyCode) {
            if (dismissOnBack) {
                dismiss();
            } else {
                if (backListener != null) {
                    backListener.onBackAction();
                } else if (backView != null) {
                    onClick(backView);
                } else if (primaryButton != null && secondaryButton != null) {
                    onClick(secondaryButton);
                } else if (primaryButton != null && secondaryButton == null) {
                    onClick(primaryButton);
                } else if (primaryButton == null && secondaryButton != null) {
                    onClick(secondaryButton);
                } else {
                    return super.onKeyUp(keyCode, event);
                }
            }
            // Returned for every handled case; backPressedOnce, set during key-down, is left as is
            // here.
            return true;
        } else if (KeyEvent.KEYCODE_BACK == keyCode && backPressedOnce) {
            backPressedOnce = false;
            dismiss();
            return true;
        } else if (KeyEvent.KEYCODE_MENU == keyCode) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // keyMode 1 handles back on key-down and, unlike key-up, tries the tertiary button first,
        // then secondary, then primary.
        if (keyMode == 1 && keyEnabled
                && KeyEvent.KEYCODE_BACK == keyCode) {
            if (tertiaryButton != null) {
                onClick(tertiaryButton);
            } else if (primaryButton != null && secondaryButton != null) {
                onClick(secondaryButton);
            } else if (primaryButton != null && secondaryButton == null) {
                onClick(primaryButton);
            } else if (primaryButton == null && secondaryButton != null) {
                onClick(secondaryButton);
            } else {
                // With no buttons, only the flag is set, so the key-up's second branch dismisses
                // the dialog.
                backPressedOnce = true;
            }
            return true;
        }

        // Marks the back press for onKeyUp and consumes it, so the base class never sees a back
        // key-down.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            backPressedOnce = true;
        } else if (KeyEvent.KEYCODE_MENU == keyCode) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

        return true;
    }

    /**
     * @param listener
     */
    public void setButtonClickListener(View.OnClickListener listener) {
        // Buttons always call this dialog's onClick, which forwards to the stored listener;
        // passing null keeps the dismiss behaviour without a callback.
        this.clickListener = listener;
        if (primaryButton != null) {
            primaryButton.setOnClickListener(this);
        }
        if (secondaryButton != null) {
            secondaryButton.setOnClickListener(this);
        }
        if (tertiaryButton != null) {
            tertiaryButton.setOnClickListener(this);
        }
    }

    public void setTitleColor(int titleColor) {
        if (titleView != null) {
            titleView.setTextColor(titleColor);
        }
    }

    public void setTitleSize(int titleSize) {
        // A size of 0 is ignored and keeps the current size.
        if (titleView != null && titleSize != 0) {
            titleView.setTextSize(titleSize);
        }
    }

    /**
     * 添加正文内容
     *
     * @param view
     */
    public void addContentView(View view) {
        if (contentLayout != null) {
            contentLayout.addView(view);
        }
    }

    /**
     * 设置正文内容
     *
     * @param message
     * @param centerAlign
     * @return
     */
    public QBTextView addMessage(String message, boolean centerAlign) {
        // Stored in the field, so this alignment also applies to lines added later through
        // addMessageLine.
        centerText = centerAlign;
        int textColor = ResourceUtils
                .getColor("x5_midpage_theme_common_color_c1");

        int textSize = ResourceUtils.getDimensionPixelSize("textsize_16");
        return addMessageLine(message, textColor, textSize);
    }

    /**
     * 往正文区域添加文本
     *
     * @param message
     * @param textColor
     * @param textSize
     * @return
     */
    public QBTextView addMessageLine(String message, int textColor, int textSize) {
        // Returns null when contentLayout is null, since nothing is added then.
        QBTextView textLine = null;
        if (contentLayout != null) {
            textLine = new QBTextView(getContext());
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            textParams.leftMargin = contentMargin;
            textParams.rightMargin = contentMargin;

            textLine.setLayoutParams(textParams);
            textLine.setTextColor(textColor);
            // Without a title the text is forced to textsize_18 and the textSize argument is
            // ignored.
            if (titleView == null) {
                textLine.setTextSize(ResourceUtils.getDimensionPixelOffset("textsize_18"));
            } else {
                textLine.setTextSize(textSize);
            }

            if (centerText) {
                textLine.setGravity(Gravity.CENTER_HORIZONTAL);
            } else {
                textLine.setGravity(Gravity.LEFT);
            }
            textLine.setText(message);
            addContentView(textLine);
        }

        return textLine;
    }

    /**
     * Show the dialog.
     */
    @Override
    public void show() {

        // show without focus and with immersive system UI
        if (mIsFullScreenEnabled) {
            // Showing without focus first keeps the dialog from taking the activity's immersive
            // state; focus is restored right after super.show().
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            if (DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.KITKAT) {// 19是Android4.4
                // 设置系统UI
                getWindow()
                        .getDecorView()
                        .setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }

        // The order matters: padding is applied while the body may still be empty, so a title
        // moved in by removeTitleIfEmpty next gets no padding from applyContentPadding.
        applyContainerHeight();
        applyContentPadding();

        removeTitleIfEmpty();

        if (minContentHeight != -1) {
            scrollView.setMinimumHeight(minContentHeight);
        }

        int min = Math.min(DeviceUtils.getScreenWidth(getContext()),
                DeviceUtils.getScreenHeight(getContext()));
        // An explicit dialogWidth wins; otherwise the width is a share of the shorter screen side
        // so it fits in either orientation.
        if (this.dialogWidth == 0) {
            getWindow().getAttributes().width = (int) (min * this.windowWidthRatio);
        } else {
            getWindow().getAttributes().width = this.dialogWidth;
        }
        if (dialogHeight != 0) {
            //此处设置dialog高度
            getWindow().getAttributes().height = dialogHeight;
        }

        // Window attributes were changed in place above; super.show() attaches the window with
        // them.
        super.show();

        // restore focusability after showing
        if (mIsFullScreenEnabled) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * 如果正文为空，把标题内容移到正文中
     */
    @SuppressWarnings("deprecation")
    private void removeTitleIfEmpty() {
        // Runs only when no body view was added and a title exists; the title text then becomes
        // the only body line.
        if (contentContainer != null && contentLayout != null
                && contentLayout.getChildCount() == 0 && titleView != null) {
            String titleText = titleView.getText().toString();
            contentContainer.removeView(titleView);
            titleView = null;
            // titleView was cleared just above, so this always takes dialog_min_height.
            scrollView
                    .setMinimumHeight(titleView != null ? ResourceUtils
                            .getDimensionPixelSize("dialog_title_min_height") : ResourceUtils
                            .getDimensionPixelSize("dialog_min_height"));
            // With titleView now null, addMessageLine uses textsize_18 instead of the size passed
            // here, and aligns by centerText.
            addMessageLine(titleText,
                    ResourceUtils.getColor("x5_midpage_theme_common_color_a1"),
                    ResourceUtils.getDimensionPixelSize("textsize_16"));
        }
    }

    public void applyContentPadding() {
        // Does nothing when padding is disabled or the body is empty; the branches pick resource
        // spacing with a title, 32 dp with largeSpacing, equal spacing by default, or top-only
        // spacing.
        if (paddingEnabled && contentLayout != null
                && contentLayout.getChildCount() > 0) {
            if (titleView != null) {
                contentLayout
                        .setPadding(
                                0,
                                ResourceUtils
                                        .getDimensionPixelSize("dialog_content_top_space_height"),
                                0,
                                ResourceUtils
                                        .getDimensionPixelSize("dialog_content_bottom_space_height"));
            } else if (largeSpacing) {
                int padding = UiUtils.dpToPx(32);
                contentLayout.setPadding(0, padding, 0, padding);
            } else if (useDefaultSpacing) {
                contentLayout
                        .setPadding(
                                0,
                                ResourceUtils
                                        .getDimensionPixelSize("dialog_content_space_title_null_height"),
                                0,
                                ResourceUtils
                                        .getDimensionPixelSize("dialog_content_space_title_null_height"));
            } else {
                contentLayout
                        .setPadding(
                                0,
                                ResourceUtils
                                        .getDimensionPixelSize("dialog_content_space_title_null_height"),
                                0, 0);
            }
        }
    }

    /**
     * 设置根布局的高度
     */
    private void applyContainerHeight() {
        // The root has layout params only once setContentView has run, so the check protects
        // against a failed attach.
        if (rootLayout != null && rootLayout.getLayoutParams() != null) {

            {
                // Landscape gets the height from the shorter screen side, portrait from the longer
                // side; e.g. 918 or 1632 px for a 1080x1920 screen at 0.85.
                if (DeviceUtils.isLandscape(getContext())) {
                    rootLayout.getLayoutParams().height = minDialogHeight;
                } else {
                    rootLayout.getLayoutParams().height = maxDialogHeight;
                }
            }

            // With a fixed dialogHeight the window height governs, and the root just fills it.
            if (dialogHeight != 0) {
                rootLayout.getLayoutParams().height = LayoutParams.MATCH_PARENT;
            }
        }
    }

    public void setWidthRatio(float ratio) {
        this.widthRatio = ratio;
    }

    @SuppressWarnings("deprecation")
    public QBButton createButton(String buttonString, int color,
                                 int textSize) {

        // Weight 1 with MATCH_PARENT width makes the buttons in the bar share its width equally.
        QBButton button = new QBButton(getContext(), color);
        button.setTextSize(textSize);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
        button.setLayoutParams(params);
        button.setText(buttonString);
        button.setFocusable(true);
        return button;
    }

    public QBTitleView createButtonDivider() {

        QBTitleView divider = new QBTitleView(getContext());
        divider.setFocusable(false);
        // A 1 px full-width line between the body and the button bar, colored from the dialog line
        // theme.
        divider.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 1));
        divider.setBackgroundColors(ThemeConstants.DEFAULT_RES_ID,
                "theme_dialog_space_line");
        return divider;

    }

    public QBTitleView createVerticalDivider() {
        QBTitleView divider = new QBTitleView(getContext());
        divider.setFocusable(false);
        // A 1 px full-height line placed between buttons in the horizontal bar.
        divider.setLayoutParams(new LinearLayout.LayoutParams(1,
                LayoutParams.MATCH_PARENT));
        divider.setBackgroundColors(ThemeConstants.DEFAULT_RES_ID,
                "theme_dialog_space_line");
        return divider;
    }

    public void setMaxSize(int max, int min) {
        // Replaces the heights computed in setup; applyContainerHeight uses them at the next
        // show().
        this.maxDialogHeight = max;
        this.minDialogHeight = min;
    }

    /**
     * 设置是否居中对齐
     *
     * @param center
     */
    public void setCenterText(boolean center) {
        centerText = center;
    }

    @Override
    public void onClick(View v) {
        // The listener runs before dismiss, so it can clear dismissOnClick to keep the dialog open
        // for this click.
        if (this.clickListener != null) {
            this.clickListener.onClick(v);
        }
        if (dismissOnClick) {
            dismiss();
        }
        // Reset on every click so a one-off keep-open request does not carry over to later clicks.
        dismissOnClick = true;
    }

    /**
     * The background of the dialog
     *
     */
    public class DialogContainer extends QBLinearLayout {

        protected MiniAlertDialog dialog;

        public DialogContainer(Context context, MiniAlertDialog dialog) {
            super(context);
            this.dialog = dialog;
            // Overwrites the dialog's window width ratio with the same 0.84 it starts with.
            this.dialog.windowWidthRatio = 0.84f;
            setVerticalOrientation();
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // The body is pinned to the top when there is a title or it is taller than the scroll
            // view, and centered otherwise. The cast depends on contentLayout keeping the
            // FrameLayout params set in setup.
            if (hasTitle || contentLayout.getMeasuredHeight() > scrollView.getMeasuredHeight()) {
                ((FrameLayout.LayoutParams) contentLayout.getLayoutParams()).gravity = Gravity.TOP;
            } else {
                ((FrameLayout.LayoutParams) contentLayout.getLayoutParams()).gravity = Gravity.CENTER;
            }
            super.onLayout(changed, l, t, r, b);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        /**
         * When false, onTouchEvent swallows every touch on the container.
         */
        private boolean touchEnabled = true;
        private Drawable scrimDrawable;

        /**
         * Puts the dialog in vertical orientation.
         */
        private void setVerticalOrientation() {
            setOrientation(VERTICAL);
        }

        public void setContainerBackground(Drawable drawable) {
            super.setBackgroundDrawable(drawable);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (touchEnabled) {
                return super.onTouchEvent(event);
            }
            return true;
        }

        @Override
        public void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);

            // Treated as night mode when there is no AppContext instance or it is not in day mode.
            boolean shouldDrawBgForNight = AppContext.getInstance() == null
                    || !AppContext.getInstance().isDayMode();
            if (shouldDrawBgForNight) {
                if (scrimDrawable == null) {
                    // Integer.MIN_VALUE has the bit pattern 0x80000000, which as an ARGB color is
                    // half-transparent black; it darkens the content drawn above.
                    scrimDrawable = new ColorDrawable(Integer.MIN_VALUE);
                }
                // Bounds are recomputed on every draw so the overlay follows size changes, inset
                // by containerInset on each side.
                scrimDrawable.setBounds(containerInset, containerInset, getWidth()
                        - containerInset, getHeight() - containerInset);
                scrimDrawable.draw(canvas);
            }
        }
    }

    /**
     * Passed into setup along with the other construction arguments.
     */
    public static enum HeaderStyle {
        WHITE_WITHOUT_HEADER, WHITE_WITH_HEADER
    }

    /**
     * When set, takes over the back key-up in keyMode 2 ahead of backView and the buttons, unless
     * dismissOnBack is true.
     */
    public static interface BackPressListener {
        public void onBackAction();
    }

    ;
}
