package com.tencent.x5library.http.callback;

/**
 * Receives an outcome: either the result value, or a tag, an error code and a message.
 */
public interface BaseCallback<T> {

    void onSuccess(T t);

    void onError(String tag, int errorCode, String errorMsg);
}
