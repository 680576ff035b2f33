package com.tencent.mtt.filereader;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.tencent.mtt.miniqb.base.ui.popup.PopupMenuDialog;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtils;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.MenuItemView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The reader's top-right menu: the host's items (menuData's "menuItems": id, iconResId, text and
 * an optional isShow) followed by the built-in items whose id bit is set in the show flag. It shows
 * once it is positioned.
 */
public class PopupMenu extends PopupMenuDialog {

    /** Built-in item ids with the names of their labels. */
    static final Object[][] BUILT_IN = {
            {16777216, "reader_menu_share"}, {131072, "reader_menu_open_other"},
            {2097152, "reader_menu_upgrade"}, {1048576, "reader_menu_preview"},
            {524288, "reader_menu_install"}, {32, "reader_menu_edit"}, {64, "reader_menu_doubleclick_edit"},
            {16, "reader_menu_download"}, {262144, "reader_menu_stop_ppt"}};

    private JSONArray featureItems;
    private int showFlag = 16777216 | 131072;
    private int menuType = 100;
    private int color = Color.WHITE;

    public PopupMenu(Context context) {
        super(context, false, false, 0);
    }

    /** The host's items; a flag of -1 keeps the built-in items shown so far. */
    public void setMenuItems(JSONArray items, int flag) {
        featureItems = items;
        if (flag != -1) {
            showFlag = flag;
        }
    }

    public JSONArray getFeatureItems() {
        return featureItems;
    }

    public void setShowFlag(int flag) {
        showFlag = flag;
    }

    /** The style names the built-in items by their bits, like the show flag. */
    public void setStyle(int style) {
        showFlag = style;
    }

    public boolean hasFlag(int flag) {
        return (showFlag & flag) != 0;
    }

    /** 101 while a presentation plays, which adds the item that ends it; 100 otherwise. */
    public void setMenuType(int type) {
        menuType = type;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /** True when a host item has this text, counting only shown items when shownOnly. */
    public boolean hasItem(String text, boolean shownOnly) {
        for (int i = 0; featureItems != null && i < featureItems.length(); i++) {
            JSONObject item = featureItems.optJSONObject(i);
            if (item != null && text.equals(item.optString("text")) && (!shownOnly || item.optBoolean("isShow", true))) {
                return true;
            }
        }
        return false;
    }

    /** Builds the items afresh, each clicking through listener. */
    public void bindClick(View.OnClickListener listener, boolean lightTheme) {
        getContentView().clearItems();
        setContentBackground(new ColorDrawable(color));
        Drawable icon = ResourceUtils.getDrawable("reader_menu_item_icon");
        for (int i = 0; featureItems != null && i < featureItems.length(); i++) {
            JSONObject item = featureItems.optJSONObject(i);
            if (item != null && item.optBoolean("isShow", true)) {
                Drawable own = null;
                try {
                    own = getContext().getDrawable(item.optInt("iconResId"));
                } catch (Exception e) {
                    // not one of the app's images: the placeholder stands in
                }
                tag(addIconItem(item.optInt("id"), own != null ? own : icon, item.optString("text"), listener, -1, false));
            }
        }
        for (Object[] builtIn : BUILT_IN) {
            int id = (Integer) builtIn[0];
            if (hasFlag(id) && (id != 262144 || menuType == 101)) {
                tag(addIconItem(id, icon, ResourceUtils.getString((String) builtIn[1]), listener, -1, false));
            }
        }
    }

    private static void tag(MenuItemView item) {
        if (item != null) {
            item.setTag(item);
        }
    }

    /** The menu's width: the reader right-aligns the menu by it. */
    public int getMenuWidth() {
        getContentView().prepare();
        return getContentView().getMenuWidth();
    }

    /** Places the menu's corner at x, y and shows it. */
    public void setPosition(int x, int y) {
        setAnchorPoint(new Point(x, y));
        show();
    }

    public boolean isShown() {
        return isShowing();
    }

    public void dismissMenu() {
        dismiss();
    }
}
