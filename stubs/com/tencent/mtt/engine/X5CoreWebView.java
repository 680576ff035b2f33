/*
 * Stand-in for the X5 core's web view, a renderer that is not rebuilt here. The served SDK's
 * com.tencent.smtt.sdk.WebView wraps the platform WebView when no core is loaded; wrap() gives the
 * engine interface over it: each IX5WebViewBase and IX5WebSettings call goes to the SDK's method
 * of the same name and parameters, where there is one. The core's own day or night rendering is a
 * dark layer over the view, and its solar flag is kept.
 */
package com.tencent.mtt.engine;

import android.graphics.drawable.ColorDrawable;

import com.tencent.smtt.export.external.interfaces.IX5WebSettings;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.sdk.WebView;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class X5CoreWebView {

    /** The engine's web view: IX5WebViewBase with the core's day or night and solar calls. */
    public interface Base extends IX5WebViewBase {
        void setDayOrNight(boolean day);

        boolean getPageSolarEnableFlag();

        void setPageSolarEnableFlag(boolean enable);

        /** The SDK's view that this engine view is over. */
        WebView getSdkWebView();
    }

    private X5CoreWebView() {
    }

    public static Base wrap(WebView view) {
        boolean[] solar = new boolean[1];
        return (Base) Proxy.newProxyInstance(Base.class.getClassLoader(), new Class<?>[] {Base.class}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "setDayOrNight":
                    view.setForeground((Boolean) args[0] ? null : new ColorDrawable(0x80000000));
                    return null;
                case "getPageSolarEnableFlag":
                    return solar[0];
                case "setPageSolarEnableFlag":
                    solar[0] = (Boolean) args[0];
                    return null;
                case "getSdkWebView":
                case "getView":
                    return view;
                case "getSettings":
                    return forward(IX5WebSettings.class, view.getSettings());
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "toString":
                    return "X5CoreWebView over " + view;
                default:
                    return call(view, method, args);
            }
        });
    }

    /** target as the interface type: each call goes to target's method of the same name and parameters. */
    private static <T> T forward(Class<T> type, Object target) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> call(target, method, args)));
    }

    /** Calls target's method like method; where it has none, the result is the type's zero value. */
    private static Object call(Object target, Method method, Object[] args) throws Throwable {
        try {
            Method same = target.getClass().getMethod(method.getName(), method.getParameterTypes());
            if (method.getReturnType().isAssignableFrom(same.getReturnType()) || method.getReturnType() == void.class) {
                return same.invoke(target, args);
            }
        } catch (NoSuchMethodException e) {
            // The SDK's view has no such call: the core feature is not there.
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        Class<?> type = method.getReturnType();
        return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
    }
}
