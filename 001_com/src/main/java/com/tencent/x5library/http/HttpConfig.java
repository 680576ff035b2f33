package com.tencent.x5library.http;

/**
 * Settings of HttpClient: worker threads and timeouts in milliseconds.
 */
public class HttpConfig {

    private final int threadNumbers = 3;
    private final int connectTimeout = 15000;
    private final int readTimeout = 30000;

    public int getThreadNumbers() {
        return threadNumbers;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }
}
