// Stand-in for the maker's foundation library, which can't be had: a request's URL and its timeouts
// in milliseconds, null for the default.
package com.syratec.foundation.httpclient;

public class HttpConfig {
    private final String url;
    private final Integer connectTimeout;
    private final Integer readTimeout;

    public HttpConfig(String url, Integer connectTimeout, Integer readTimeout) {
        this.url = url;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    public String getUrl() { return url; }

    public Integer getConnectTimeout() { return connectTimeout; }

    public Integer getReadTimeout() { return readTimeout; }
}
