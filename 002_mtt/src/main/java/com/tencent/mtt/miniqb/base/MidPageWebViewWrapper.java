package com.tencent.mtt.miniqb.base;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;

import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

import java.lang.reflect.Method;

/**
 * The library's way into the web engine. The engine's own classes come with its core, a renderer
 * that is loaded beside the library; where the core has no such class (here no core is loaded),
 * a call answers null and the caller goes on without the engine.
 */
public class MidPageWebViewWrapper {

    private static final String TAG = "MidPageWebViewWrapper";

    /** Calls the engine's static method className.methodName(args); null when it has none. */
    public Object invokeStaticMethod(String className, String methodName, Class<?>[] types, Object... args) {
        try {
            Class<?> engineClass = Class.forName(className, true, MidPageWebViewWrapper.class.getClassLoader());
            Method method = engineClass.getMethod(methodName, types);
            return method.invoke(null, args);
        } catch (Throwable t) {
            Log.d(TAG, "engine call " + className + "." + methodName + " unanswered: " + t);
            return null;
        }
    }

    /**
     * The engine's snapshotVisible: draws webView's view into bitmap, scaled by scaleX and scaleY,
     * on the page's white, then runs callback. The three drawing options are the core's; the
     * platform view has none.
     */
    public void snapshotVisibleWithBitmap(IX5WebViewBase webView, Bitmap bitmap, boolean option1, boolean option2,
                                          boolean option3, float scaleX, float scaleY, Runnable callback) {
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scaleX, scaleY);
        webView.getView().draw(canvas);
        callback.run();
    }
}
