/*
 * Holds one HTTP response for callers: its status, its headers, an already-decoded body stream and
 * the request needed to abort it. HttpUtil.toHttpResult builds it and fills the package-private
 * setters. Callers then read the stream and call release when done. Until the stream is consumed
 * or released, it is tied to a pooled connection.
 */
package com.galrarel.android.hotchat.lib.net.http;

import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * http 请求 的结果封装
 */
public class HttpResult {

    private int statusCode;
    private Header[] headers;
    private InputStream content;
    private boolean acceptRanges;
    private String contentType;
    private boolean chunked;
    private String contentEncoding;
    private int contentLength;

    private HttpRequestBase request;

    public HttpResult(int statusCode, Header[] headers, InputStream content, int contentLength, HttpRequestBase request) {
        super();
        this.statusCode = statusCode;
        this.headers = headers;
        this.content = content;
        this.contentLength = contentLength;
        this.request = request;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Names are compared case-sensitively and the first match wins. Null is returned when there is
     * no such header or no headers at all.
     */
    public String getHeader(String name) {
        if (headers != null && headers.length > 0) {
            for (Header header : headers) {
                if (header.getName().equals(name)) {
                    return header.getValue();
                }
            }
        }

        return null;
    }

    void setAcceptRanges(boolean acceptRanges) {
        this.acceptRanges = acceptRanges;
    }

    public InputStream getContent() {
        return content;
    }

    void setContentType(String contentType) {
        this.contentType = contentType;
    }

    void setChunked(boolean chunked) {
        this.chunked = chunked;
    }

    /**
     * Negative when the server gave no length. For gzip or deflate bodies, this is the encoded
     * size.
     */
    public int getContentLength() {
        return contentLength;
    }

    void setContentEncoding(String contentEncoding) {
        this.contentEncoding = contentEncoding;
    }

    /**
     * 释放IO流占用，中断http连接。
     */
    public void release() {
        if (content != null) {
            try {
                // Aborting closes the underlying connection instead of returning it for reuse. The
                // fields are cleared in finally, so a second call does nothing.
                request.abort();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                content = null;
                request = null;
            }
        }
    }
}
