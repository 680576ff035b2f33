package com.tencent.x5library.http;

import com.tencent.x5library.http.callback.BaseCallback;

/**
 * Asynchronous HTTP contract; init must run before any request so the engine has its config and
 * threads.
 */
public interface HttpEngine {

    void init(HttpConfig config);

    /**
     * 异步的GET请求
     * @param httpRequest 请求参数
     * @param callback 请求返回的回调
     */
    public void asyncGet(HttpRequest httpRequest, BaseCallback<String> callback);
    
    /**
     * 异步的POST请求
     * @param httpRequest 请求参数
     * @param callback 请求返回的回调
     */
    public void asyncPost(HttpRequest httpRequest, BaseCallback<String> callback);

}
