/*
 * Resolves each name to a resource id with Resources.getIdentifier in the package of
 * MiniQbApp.appContext, then loads the value for that id. Every getter checks for id 0 first and
 * returns its fallback value without touching Resources. Every lookup of a non-null name needs
 * MiniQbApp.appContext to be set already.
 */
package com.tencent.mtt.miniqb.basemodule.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;

import com.tencent.mtt.miniqb.base.MiniQbApp;

/**
 * Looks the library's resources up by name in the app's package. A missing name gives 0 as its id,
 * and null, 0 or "" as its value.
 */
public class ResourceUtils {

    public static Context getAppContext() {
        return MiniQbApp.appContext;
    }

    public static LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(getAppContext());
    }

    public static int getIdentifier(String name, String type) {
        // A null name returns 0 immediately, before the context is read.
        if (name == null) {
            return 0;
        }
        Context context = getAppContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getDrawableId(String name) {
        return getIdentifier(name, "drawable");
    }

    public static Drawable getDrawable(String name) {
        int id = getDrawableId(name);
        // A null theme is passed, so theme attributes inside the drawable are not resolved.
        return id == 0 ? null : getAppContext().getResources().getDrawable(id, null);
    }

    public static Bitmap getBitmap(String name) {
        int id = getDrawableId(name);
        return id == 0 ? null : BitmapFactory.decodeResource(getAppContext().getResources(), id);
    }

    public static int getColor(String name) {
        int id = getIdentifier(name, "color");
        return id == 0 ? 0 : getAppContext().getResources().getColor(id, null);
    }

    public static String getString(String name) {
        // String.valueOf calls toString on the CharSequence, so any styling spans in the text are
        // dropped.
        return String.valueOf(getText(name));
    }

    public static CharSequence getText(String name) {
        int id = getIdentifier(name, "string");
        return id == 0 ? "" : getAppContext().getResources().getText(id);
    }

    public static String formatString(String name, Object... args) {
        // Formats with the default locale, so numbers follow the device's language settings.
        return String.format(getString(name), args);
    }

    public static int getDimension(String name) {
        int id = getIdentifier(name, "dimen");
        // getDimension returns float pixels and this cast truncates them. For 10.7px this method
        // gives 10, getDimensionPixelSize rounds to 11 and keeps a non-zero size at least 1, and
        // getDimensionPixelOffset truncates to 10.
        return id == 0 ? 0 : (int) getAppContext().getResources().getDimension(id);
    }

    public static int getDimensionPixelSize(String name) {
        int id = getIdentifier(name, "dimen");
        return id == 0 ? 0 : getAppContext().getResources().getDimensionPixelSize(id);
    }

    public static int getDimensionPixelOffset(String name) {
        int id = getIdentifier(name, "dimen");
        return id == 0 ? 0 : getAppContext().getResources().getDimensionPixelOffset(id);
    }
}
