/*
 * Runs HTTP GET, POST and file downloads on a thread pool sized from HttpConfig, and reports
 * results through callbacks. asyncGet and asyncPost queue a task that opens an HttpURLConnection
 * and sets the method. The task then hands the connection to sendRequest, which applies timeouts
 * and headers, writes any body, and reads a 200 response fully into a string. downloadFile streams
 * a response into a file and reports progress as it goes. init or setHttpConfig must run before
 * any request, because they create the pool; callbacks then run on pool threads through
 * CallbackHandler.
 */
package com.tencent.x5library.http;

import com.tencent.x5library.http.callback.BaseCallback;
import com.tencent.x5library.http.callback.CallbackHandler;
import com.tencent.x5library.http.callback.ProgressCallback;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpClient implements HttpEngine {
    private static final String TAG = HttpClient.class.getSimpleName();
    private static final int HTTP_OK = 200;

    /**
     * Read when each task runs, not when it is queued, so a task still waiting in the queue picks
     * up whatever config setHttpConfig installed last.
     */
    private HttpConfig mConfig;
    /**
     * Null until init or setHttpConfig runs; asyncGet, asyncPost and downloadFile call execute on
     * it with no null check.
     */
    private ExecutorService mThreadPool = null;


    /**
     * A thread count above 1 gives a fixed pool of that size, so 4 gives four threads; 1, 0 or a
     * negative count gives a single thread.
     */
    @Override
    public void init(HttpConfig config) {
        mConfig = config;
        if(mConfig.getThreadNumbers() > 1) {
            mThreadPool = Executors.newFixedThreadPool(mConfig.getThreadNumbers());
        } else {
            mThreadPool = Executors.newSingleThreadExecutor();
        }
    }

    /**
     * Same sizing rule as init, but it first shuts down any pool that already exists.
     */
    public void setHttpConfig(HttpConfig config) {
        mConfig = config;
        // Builds a new pool; tasks already queued on the earlier one still run, then its threads end.
        if(null != mThreadPool) {
            mThreadPool.shutdown();
        }
        if(mConfig.getThreadNumbers() > 1) {
            mThreadPool = Executors.newFixedThreadPool(mConfig.getThreadNumbers());
        } else {
            mThreadPool = Executors.newSingleThreadExecutor();
        }
    }

    /**
     * Returns at once; the callback fires later on a pool thread, not on the caller's thread.
     */
    @Override
    public void asyncGet(final HttpRequest httpRequest, final BaseCallback<String> callback) {
        Runnable t = new Runnable() {
            @Override
            public void run() {
                doGetRequest(httpRequest, callback);
            }
        };
        mThreadPool.execute(t);
    }

    /**
     * doOutput stays at its default of false, so sendRequest writes no body for GET. Any
     * exception, from a malformed URL to a timeout, becomes ERR_HTTP_ERROR with the exception text
     * appended, and the finally block disconnects on every path.
     */
    private void doGetRequest(HttpRequest httpRequest, BaseCallback<String> callback) {
        HttpURLConnection httpUrlConnection = null;
        try {
            URL url = new URL(httpRequest.getUrl());
            httpUrlConnection = (HttpURLConnection) url.openConnection();
            httpUrlConnection.setRequestMethod("GET");
            sendRequest(httpRequest, httpUrlConnection, callback);
        }
        catch (Exception e) {
            CallbackHandler.notifyError(callback, "requestGet", Error.ERR_HTTP_ERROR, Error.ERR_MSG_HTTP_ERROR + e.toString());
        }
        finally {
            if(null != httpUrlConnection) {
                httpUrlConnection.disconnect();
            }
        }
    }

    /**
     * Throws instead of catching, so the caller's catch reports the failure and the caller's
     * finally disconnects.
     */
    private void sendRequest(HttpRequest httpRequest, HttpURLConnection conn, BaseCallback<String> callback) throws Exception {
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setConnectTimeout(mConfig.getConnectTimeout());
        conn.setReadTimeout(mConfig.getReadTimeout());

        // These headers are applied after the JSON Content-Type, so a request header with the same
        // name replaces it, because setRequestProperty overwrites.
        if(httpRequest.getHeaders() != null) {
            Set<String> keys = httpRequest.getHeaders().keySet();

            for(String key : keys) {
                conn.setRequestProperty(key, httpRequest.getHeaders().get(key));
            }
        }

        // Only doPostRequest sets doOutput, so only POST writes a body, encoded as UTF-8; a null
        // body sends nothing.
        if (conn.getDoOutput() && httpRequest.getBody() != null) {
            OutputStream os = conn.getOutputStream();
            os.write(httpRequest.getBody().getBytes(StandardCharsets.UTF_8));
            os.close();
        }

        // Any status other than 200 is an error, including other 2xx codes: a 204 gives onError
        // with "http error: 204", and the body is not read.
        int response = conn.getResponseCode();
        //判断状态码值=200请求成功，否则请求失败
        if (response == HTTP_OK) {
            InputStream is = new BufferedInputStream(conn.getInputStream());
            // The bytes are decoded with the platform default charset, because new String(byte[])
            // names none.
            CallbackHandler.notifySuccess(callback, new String(readStream(is)));
        } else {
            CallbackHandler.notifyError(callback, "requestGet", Error.ERR_HTTP_ERROR, "http error: " + response);
        }
    }


    /**
     * Copies 1024 bytes at a time until read returns -1, then closes both streams, so the caller
     * must not use the input stream afterwards.
     */
    private byte[] readStream(InputStream is) throws IOException {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = is.read(buffer)) != -1) {
            outStream.write(buffer,0,len);
        }
        outStream.close();
        is.close();
        return outStream.toByteArray();
    }

    /**
     * Queues the same way as asyncGet, with doPostRequest as the task.
     */
    @Override
    public void asyncPost(final HttpRequest httpRequest, final BaseCallback<String> callback) {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                doPostRequest(httpRequest, callback);
            }
        });
    }

    /**
     * Sends the request's body and reports like doGetRequest.
     */
    private void doPostRequest(HttpRequest httpRequest, BaseCallback<String> callback) {
        HttpURLConnection httpUrlConnection = null;
        try {
            httpUrlConnection = (HttpURLConnection) new URL(httpRequest.getUrl()).openConnection();
            httpUrlConnection.setRequestMethod("POST");
            // Without this, getOutputStream is not allowed and sendRequest skips the body.
            httpUrlConnection.setDoOutput(true);
            sendRequest(httpRequest, httpUrlConnection, callback);
        }
        catch (Exception e) {
            CallbackHandler.notifyError(callback, "requestPost", Error.ERR_HTTP_ERROR, Error.ERR_MSG_HTTP_ERROR + e.toString());
        }
        finally {
            if(null != httpUrlConnection) {
                httpUrlConnection.disconnect();
            }
        }
    }

    /**
     * Streams fileUrl into filePath on a pool thread, reporting cumulative progress after each
     * chunk and the path on success. No Content-Type or request headers are set here. An error
     * status makes getInputStream throw an IOException, which is reported like any other
     * IOException, with code -1 and tag HttpClient.
     */
    public void downloadFile(final String fileUrl, final String filePath, final ProgressCallback<String> callback) {
        Runnable t = new Runnable() {

            @Override
            public void run() {
                URL url;
                InputStream inStream = null;
                FileOutputStream fos = null;
                HttpURLConnection urlConnection = null;

                try {
                    url = new URL(fileUrl);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setConnectTimeout(mConfig.getConnectTimeout());
                    urlConnection.setReadTimeout(mConfig.getReadTimeout());

                    // -1 means the server sent no length; the total is then passed as 0, which
                    // tells the callback the size is unknown.
                    int contentLength = urlConnection.getContentLength();
                    if (contentLength == -1) {
                        contentLength = 0;
                    }

                    inStream = urlConnection.getInputStream();

                    // FileOutputStream truncates an existing file, so bytes from an earlier
                    // download at this path are overwritten.
                    fos = new FileOutputStream(filePath);
                    int recv = 0;
                    byte[] buf = new byte[4096];
                    int len;
                    // recv is a running total: a 10000-byte body read as 4096, 4096 and 1808
                    // reports progress 4096, 8192 and 10000 against a total of 10000.
                    while ((len = inStream.read(buf)) != -1) {
                        recv += len;
                        fos.write(buf, 0, len);
                        CallbackHandler.notifyProgress(callback, recv, contentLength);
                    }

                    // 刷新缓冲区
                    fos.flush();

                    // Success fires once read reaches end of stream; the finally block repeats the
                    // closing so that failure paths also release the file and the connection.
                    CallbackHandler.notifySuccess(callback, filePath);

                    fos.close();
                    inStream.close();
                    urlConnection.disconnect();
                } catch (IOException e) {
                    CallbackHandler.notifyError(callback, TAG, -1, e.toString());
                } finally {
                    try {
                        if (null != fos) {
                            fos.close();
                        }
                        if (null != inStream) {
                            inStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (null != urlConnection) {
                        urlConnection.disconnect();
                    }
                }
            }
        };
        mThreadPool.execute(t);
    }

}
