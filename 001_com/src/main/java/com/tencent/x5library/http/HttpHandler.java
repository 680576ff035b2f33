/*
 * Process-wide entry point that owns one HttpClient and forwards GET, POST, download and
 * configuration calls to it. The private constructor creates the client and initialises it with a
 * default HttpConfig, so requests can be queued as soon as getInstance returns. setHttpConfig
 * later swaps in a new thread pool.
 */
package com.tencent.x5library.http;

import android.content.Context;

import com.tencent.x5library.http.callback.BaseCallback;
import com.tencent.x5library.http.callback.ProgressCallback;

import java.io.File;

public class HttpHandler {

    private static final String TAG = "HttpHandler";
    private Context context;
    private static final byte[] SYNC = new byte[1];
    private volatile static HttpHandler INSTANCE = null;

    private HttpClient httpThinClient = null;



    /**
     * The volatile INSTANCE makes a fully built handler visible to other threads, and the second
     * null check inside the lock stops two first callers from each building one.
     */
    public static HttpHandler getInstance() {
        if (INSTANCE == null) {
            synchronized (SYNC) {
                if (INSTANCE == null) {
                    INSTANCE = new HttpHandler();
                }
            }
        }
        return INSTANCE;
    }

    private HttpHandler() {
        httpThinClient = new HttpClient();
        httpThinClient.init(new HttpConfig());
    }

    public void setHttpConfig(HttpConfig config) {
        httpThinClient.setHttpConfig(config);
    }

    public void sendGetRequest(HttpRequest request, BaseCallback<String> callback) {
        httpThinClient.asyncGet(request, callback);
    }

    public void sendPostRequest(HttpRequest request, BaseCallback<String> callback) {
        httpThinClient.asyncPost(request, callback);
    }

    /**
     * filePath is the URL to fetch and saveFilePath is the target file. With clearOldFile set, an
     * existing file is deleted first, and the result of the delete is not checked.
     */
    public void downloadFile(String filePath, String saveFilePath, ProgressCallback<String> callback, boolean clearOldFile) {
        if(clearOldFile) {
            File file = new File(saveFilePath);
            if(file.exists()) {
                file.delete();
            }
        }

        httpThinClient.downloadFile(filePath, saveFilePath, callback);
    }

}
