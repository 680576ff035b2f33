/*
 * Shows a popup menu as a dialog whose window is sized to its content and, when an anchor point is
 * set, placed next to that point. The constructor measures the usable screen area once and builds
 * a PopupContentView from it. Callers then add rows through addTextItem, addIconItem or
 * addItemView, each passing the optional ItemFilter before reaching the content view. On show(),
 * the content is prepared, computePosition keeps the window inside the measured area and picks the
 * scale pivot, and an 80 ms grow-and-fade animation is attached; a down touch outside the window
 * cancels the dialog.
 */
package com.tencent.mtt.miniqb.base.ui.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import com.tencent.mtt.miniqb.base.MiniQbApp;
import com.tencent.mtt.miniqb.base.ui.image.ImageUtils;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtils;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.base.BaseDialog;
import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;
import com.tencent.mtt.miniqb.basemodule.utils.ScreenUtils;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.MenuItemView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.ThemeConstants;

import java.util.HashMap;

public class PopupMenuDialog extends BaseDialog implements DialogInterface.OnDismissListener {
    protected String backgroundKey = "popup_page_bkg";
    protected PopupContentView contentView;
    protected int textSize = ResourceUtils.getDimension("textsize_16");
    protected String themeColorKey = "x5_midpage_theme_common_color_a5";
    /**
     * Counts rows that actually reached the content view; its current value is what itemIndexMap
     * stores for each new id.
     */
    private int itemCount = 0;
    private int paddingTop = 0;
    private int paddingBottom = 0;
    private int paddingLeft = 0;
    private int paddingRight = 0;
    private int marginLeft = 0;
    private int marginRight = 0;
    /**
     * Screen point the menu is placed against; while null, show() leaves the window's position and
     * size to the dialog defaults and attaches no animation.
     */
    private Point anchorPoint;
    /**
     * Maps item id to its order of addition (0 for the first row added, 1 for the next, and so
     * on), not to the index passed to addItemView; adding the same id again overwrites its entry.
     */
    private HashMap<Integer, Integer> itemIndexMap = new HashMap<>();
    private boolean animating = false;
    private boolean dismissOnTouch = true;
    private boolean animated = false;
    private boolean animateOnShow = false;
    private ItemFilter itemFilter = null;

    /**
     * Usable area in pixels, filled lazily by measureScreen; 0 in either field means not yet
     * measured, and once both are nonzero they are kept, so a later orientation change is not
     * re-measured by this instance.
     */
    private int width = 0;
    private int height = 0;
    private AnimationSet animSet;
    private ScaleAnimation scaleAnim;
    private Animation alphaAnim;

    /**
     * The size is measured before initContent because PopupContentView receives the usable height;
     * imageViewHeight is passed through to it unchanged. Window animations are turned off, and the
     * visible entrance comes from the AnimationSet built in show().
     */
    public PopupMenuDialog(Context context, boolean enableBackground, boolean animated, int imageViewHeight) {
        super(context);
        // getWidth() triggers measureScreen, which fills both fields, so getHeight() just reads
        // the cached height.
        setSize(getWidth(), getHeight());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background means only the content view's own background is drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (enableBackground) {
            dimBackground();
        }
        initContent(imageViewHeight);
        this.animated = animated;
        setOnDismissListener(this);
        getWindow().setWindowAnimations(0);
    }

    private void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    private int getWidth() {
        // Either dimension being 0 re-measures both.
        if ((this.width == 0) || (this.height == 0)) {
            measureScreen();
        }
        return this.width;
    }

    private int getHeight() {
        if ((this.width == 0) || (this.height == 0)) {
            measureScreen();
        }
        return this.height;
    }

    /**
     * Fields are zeroed first. Width takes the longer screen side in landscape and the shorter in
     * portrait, e.g. a 1080x2340 screen gives 2340 in landscape and 1080 in portrait; in landscape
     * the height is just the shorter side with nothing subtracted.
     */
    private void measureScreen() {
        this.height = 0;
        this.width = 0;
        int screenWidth = ScreenUtils.getScreenWidth(MiniQbApp.appContext);
        int screenHeight = ScreenUtils.getScreenHeight(MiniQbApp.appContext);
        boolean landscape = DeviceUtils.isLandscape(MiniQbApp.appContext);
        this.width = landscape ? Math.max(screenWidth, screenHeight) : Math.min(screenWidth, screenHeight);
        // 竖屏时可用高度需减去工具栏、50dp和状态栏的高度
        this.height = landscape ? Math.min(screenWidth, screenHeight)
                : Math.max(screenWidth, screenHeight) - ResourceUtils.getDimension("thrdcall_toolbar_min_height")
                - ResourceUtils.getDimension("dp_50") - DeviceUtils.getStatusBarHeight();
    }

    /**
     * height here is the caller's image view height, distinct from the usable screen height from
     * getHeight(); both go to PopupContentView, and the default background key is applied once the
     * view exists.
     */
    private void initContent(int height) {
        contentView = new PopupContentView(this.getContext(), getHeight(), height);
        setContentView(contentView);
        setCanceledOnTouchOutside(true);
        setBackgroundKey(this.backgroundKey);
    }

    public PopupContentView getContentView() {
        return contentView;
    }

    /**
     * Sets the dim amount to half and adds window flag 2 alongside it; clearDim reverses both.
     */
    public void dimBackground() {
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.5F;
        window.setAttributes(params);
        window.addFlags(2);
    }

    public void clearDim() {
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.0F;
        window.setAttributes(params);
        window.clearFlags(2);
    }

    /**
     * 添加一个文本的item
     *
     * @param id            item id
     * @param textResId     资源名
     * @param onClickListener       onClickListener
     * @param isHighlight   是否需要高亮
     * @return MenuItemView
     */
    public MenuItemView addTextItem(int id, String textResId, View.OnClickListener onClickListener, boolean isHighlight) {
        // Passes -1 so the row is appended at the end.
        return addTextItem(id, textResId, onClickListener, -1, isHighlight);
    }

    /**
     * An index below 0 appends and 0 or more inserts at that position. textResId names a drawable
     * resource used as the row's icon; no text is set. Returns null and adds nothing when
     * itemFilter rejects id.
     */
    public MenuItemView addTextItem(int id, String textResId, View.OnClickListener onClickListener, int index, boolean isHighlight) {
        MenuItemView item = null;
        if (itemFilter == null || itemFilter.accept(id)) {
            item = new MenuItemView(this.getContext());
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtils.getDimension("center_pop_menu_item_height"));
            item.setLayoutParams(layoutParams);
            item.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            item.setTextSize((float) textSize);
            item.setTextColors("theme_popup_item_text_normal", "theme_popup_item_text_normal", ThemeConstants.NONE, 80);
            item.setFocusable(true);
            item.setClickable(true);
            item.setId(id);
            item.setIcon(isHighlight ? ImageUtils.tint(ResourceUtils.getDrawable(textResId), 0x80000000) : ResourceUtils.getDrawable(textResId));
            item.setOnClickListener(onClickListener);
            addItemView(item, id, index);
        }

        return item;
    }

    /**
     * 添加一个带图标的item
     * @param id               item id
     * @param drawable         绘图数据源
     * @param imageText           文字
     * @param onClickListener  点击回调
     * @param index            插入位置，小于0时添加到末尾
     * @param isHighlight      是否需要高亮显示
     * @return MenuItemView
     */
    public MenuItemView addIconItem(int id, Drawable drawable, String imageText, View.OnClickListener onClickListener, int index, boolean isHighlight) {
        MenuItemView item = null;
        // A null drawable or null text returns null without consulting the filter.
        if (!(drawable == null || imageText == null)) {
            if (itemFilter == null || itemFilter.accept(id)) {
                item = new MenuItemView(this.getContext());
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtils.getDimension("center_pop_menu_item_height"));
                item.setLayoutParams(layoutParams);

                item.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                item.setTextSize((float) textSize);
                item.setTextColors("theme_popup_item_text_normal", "theme_popup_item_text_normal", ThemeConstants.NONE, 80);
                item.setFocusable(true);
                item.setClickable(true);
                item.setId(id);
                item.setIcon(isHighlight ? ImageUtils.tint(drawable, 0x80000000) : drawable);
                item.setText((CharSequence) imageText);

                item.setOnClickListener(onClickListener);
                addItemView(item, id, index);
            }
        }
        return item;
    }

    /**
     * Public entry for any QBLinearLayout row and also used by both add methods; the filter is
     * checked again here so direct callers are filtered too. Nothing happens if contentView is
     * null, and the row's padding is replaced by the menu's left padding with 0 on the other
     * sides.
     */
    public void addItemView(QBLinearLayout qbLinearLayout, int id, int index) {
        if ((this.itemFilter == null) || (this.itemFilter.accept(id))) {
            if (this.contentView != null) {
                qbLinearLayout.setPadding(ResourceUtils.getDimension("center_pop_menu_item_new_padding_left"), 0, 0, 0);
                if (index < 0) {
                    this.contentView.addItem(qbLinearLayout);
                } else {
                    this.contentView.insertItem(index, qbLinearLayout);
                }
                // itemCount advances only for rows actually added.
                this.itemIndexMap.put(id, this.itemCount);
                this.itemCount += 1;
            }
        }
    }

    /**
     * Applies resId as the content view's theme background; this does nothing before contentView
     * exists.
     */
    public void setBackgroundKey(String resId) {
        if (this.contentView != null) {
            this.contentView.setThemeBackground(resId, com.tencent.mtt.miniqb.uifw2.base.ui.widget.ThemeConstants.NONE, com.tencent.mtt.miniqb.uifw2.base.ui.widget.ThemeConstants.NONE, com.tencent.mtt.miniqb.uifw2.base.ui.widget.ThemeConstants.NONE);
        }
    }

    public void setContentBackground(Drawable drawable) {
        if (this.contentView != null) {
            this.contentView.setBackgroundDrawable(drawable);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void setAnchorPoint(Point point) {
        this.anchorPoint = point;
    }

    @Override
    public void show() {
        // prepare() runs before computePosition, which reads the content view's menu width and
        // height.
        this.contentView.prepare();
        // dismissOnTouch starts true, so in this code the anchor point alone decides whether the
        // window is placed and animated here.
        if (this.dismissOnTouch && this.anchorPoint != null) {
            // These defaults are overwritten by computePosition, because this branch runs only
            // with a non-null anchor point.
            float[] pivot = {1.0F, 0.0F};
            int[] position = new int[2];
            position[0] = 0;
            position[1] = 0;

            computePosition(pivot, position);
            Window window = getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // With LEFT|TOP gravity, x and y are offsets from the top-left corner, matching the
            // coordinates computePosition produced; the window takes contentWidth by contentHeight
            // rather than the measured menu size.
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            layoutParams.x = position[0];
            layoutParams.y = position[1];
            layoutParams.height = contentView.contentHeight;
            layoutParams.width = contentView.contentWidth;

            window.setAttributes(layoutParams);
            this.animSet = new AnimationSet(true);
            // Scales from 90% to full size around the pivot given as fractions of the view, so
            // pivot (1,0) grows from the top-right corner. The set's 80 ms duration also applies
            // to the fade from 0 to 1.
            this.scaleAnim = new ScaleAnimation(0.9F, 1.0F, 0.9F, 1.0F, Animation.RELATIVE_TO_SELF, pivot[0], Animation.RELATIVE_TO_SELF, pivot[1]);
            this.alphaAnim = new AlphaAnimation(0.0F, 1.0F);
            this.animSet.addAnimation(this.scaleAnim);
            this.animSet.addAnimation(this.alphaAnim);
            this.animSet.setDuration(80L);
            this.contentView.setAnimation(this.animSet);
        }
        if (this.animateOnShow) {
            setAnimated(this.animated);
        }
        super.show();
    }

    public static void setAnimated(boolean animated) {
    }

    // 根据长按位置计算弹出位置以及缩放动画的中心点
    private void computePosition(float[] pivot, int[] position) {
        if (this.anchorPoint != null) {
            Log.d("TMYPOPUP", "longclickpoint=" + this.anchorPoint.toString());
            int anchorX = this.anchorPoint.x;
            int anchorY = this.anchorPoint.y;
            int usableWidth = getWidth();
            int usableHeight = getHeight();
            int menuWidth = this.contentView.getMenuWidth();
            int menuHeight = this.contentView.getMenuHeight();
            if ((anchorX + menuWidth > usableWidth) && usableWidth - anchorX <= anchorX) {
                position[0] = (anchorX - menuWidth);
                pivot[0] = 1.0F;
            } else {
                position[0] = anchorX;
                pivot[0] = 0.0F;
            }
            if (position[0] < 0) {
                position[0] = 0;
            }
            // If the menu fits below the anchor it starts there. Otherwise it is pushed up to end
            // at the bottom of the usable area, and the pivot is the anchor's fraction of the menu
            // height; e.g. height 1600, menu 500 and anchor y 1400 give y = 1100 and pivot
            // (1400-1100)/500 = 0.6.
            if (anchorY + menuHeight < usableHeight) {
                position[1] = anchorY;
                pivot[1] = 0.0F;
            } else {
                position[1] = (usableHeight - menuHeight);
                pivot[1] = (float) (anchorY - position[1]) / menuHeight;
                // Clamping keeps the pivot within the menu when the anchor lies outside its
                // vertical span.
                if (pivot[1] > 1.0F) {
                    pivot[1] = 1.0F;
                }
                if (pivot[1] < 0.0F) {
                    pivot[1] = 0.0F;
                }
            }
            // A menu taller than the usable height yields a negative y, pinned to 0 so the top
            // stays on screen.
            if (position[1] < 0) {
                position[1] = 0;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Only ACTION_DOWN outside the window cancels; every other event returns false as
        // unhandled.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && isOutsideTouch(motionEvent)) {
            cancel();
            return true;
        }
        return false;
    }

    /**
     * Coordinates are relative to the window, so anything below 0 or beyond the decor view's width
     * or height counts as outside; a point exactly on the right or bottom edge still counts as
     * inside.
     */
    public boolean isOutsideTouch(MotionEvent motionEvent) {
        int i = (int) motionEvent.getX();
        int j = (int) motionEvent.getY();
        View localView = getWindow().getDecorView();
        return (i < 0) || (j < 0) || (i > localView.getWidth()) || (j > localView.getHeight());
    }

    /**
     * Consulted with an item id before a row is created or added; returning false drops the row,
     * leaving no view and no itemIndexMap entry.
     */
    public interface ItemFilter {
        boolean accept(int id);
    }

}
