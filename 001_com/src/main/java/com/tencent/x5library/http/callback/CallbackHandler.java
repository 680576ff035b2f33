package com.tencent.x5library.http.callback;

/**
 * Null-safe dispatch: each method does nothing for a null callback and otherwise calls it on the
 * current thread. When the argument's static type is ProgressCallback, as in downloadFile, Java
 * picks the ProgressCallback overloads over the BaseCallback ones.
 */
public class CallbackHandler {

    public static void notifySuccess(BaseCallback base, Object data) {
        if(base != null) {
            base.onSuccess(data);
        }
    }

    public static void notifySuccess(ProgressCallback callback, Object data) {
        if(callback != null) {
            callback.onSuccess(data);
        }
    }

    public static void notifyError(BaseCallback base, String tag, int errCode, String errMsg) {
        if(base != null) {
            base.onError(tag, errCode, errMsg);
        }
    }

    public static void notifyError(ProgressCallback callback, String tag, int errCode, String errMsg) {
        if(callback != null) {
            callback.onError(tag, errCode, errMsg);
        }
    }

    public static void notifyProgress(ProgressCallback base, int progress, int total) {
        if(base != null) {
            base.onProgress(progress, total);
        }
    }
}
