package com.tencent.x5library.http;

import java.util.Map;

/**
 * A request of HttpClient: the URL, the headers (may be null) and the body that a POST sends.
 */
public class HttpRequest {

    private final String url;
    private final Map<String, String> headers;
    private final String body;

    public HttpRequest(String url, Map<String, String> headers, String body) {
        this.url = url;
        this.headers = headers;
        this.body = body;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getBody() {
        return body;
    }
}
