/*
 * Wraps one shared Apache HttpClient for GET and POST requests, returning each response as an
 * HttpResult, or null on any failure. Every public call funnels through get or postEntity. There,
 * addHeaders adds the headers, getClient builds the client lazily, toHttpResult converts the
 * response, and idle pooled connections are trimmed afterwards. The client and its connection
 * manager are static and shared by all callers and threads. Callers own the returned HttpResult
 * and should read its stream fully or call release so the pooled connection is freed.
 */
package com.galrarel.android.hotchat.lib.net.http;

import android.util.Base64;

import com.galrarel.android.hotchat.lib.io.BufferOutputStream;
import com.galrarel.android.hotchat.lib.util.GzipUtils;
import com.galrarel.android.hotchat.lib.util.GsonUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * HttpClient
 */
public class HttpUtil {

    /**
     * The http client
     */
    private static HttpClient client = null;

    /**
     * Created once by createClient and kept for the life of the process. closeIdle uses it, so it
     * is only valid after getClient has run.
     */
    private static ThreadSafeClientConnManager connManager;

    /**
     * Basic credentials are sent only when authEnabled is true; with these defaults, no
     * Authorization header is added.
     */
    private static String username = "";
    private static String password = "";
    private static String proxyHost = "";
    private static int proxyPort = 8080;
    private static boolean authEnabled = false;

    /**
     * Perform an HTTP GET operation by the specified url
     */
    public static HttpResult get(String url, HashMap<String, Object> headerMap) {
        HttpResult result = null;
        try {
            HttpGet get = new HttpGet(url);

            // add request header
            addHeaders(get, headerMap);

            // Both execution errors and conversion errors land in the outer catch and yield null
            // rather than an exception.
            HttpResponse response = getClient().execute(get);

            try {
                result = toHttpResult(response, get);
            } catch (Exception e) {
                // Aborting releases the pooled connection, which would otherwise stay leased
                // because nobody holds the response stream.
                get.abort();
                throw e;
            }

            // Runs after the response is wrapped. It closes connections idle for over 5 seconds,
            // while the connection backing this response is still leased and stays open.
            closeIdle();
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    /**
     * Perform an HTTP POST operation by the specified url
     * In this operation, the request body is uploaded from a stream
     */
    public static HttpResult postStream(String url, HashMap<String, Object> headerMap, InputStream in) {
        try {
            // The declared length is whatever in.available() reports at this moment; for a
            // FileInputStream this is normally the remaining file size.
            return postEntity(url, headerMap, new InputStreamEntity(in, in.available()));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                // The stream is closed whether or not the post succeeded. By then the entity has
                // already been written, because postEntity executes synchronously.
                in.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Perform an HTTP POST operation by the specified url
     * The request body is from a string
     */
    public static HttpResult postString(String url, HashMap<String, Object> headerMap, String content) {
        try {
            // buildStringEntity runs before postEntity and may add Content-Encoding to headerMap,
            // which addHeaders then sends with the request.
            return postEntity(url, headerMap, buildStringEntity(content, headerMap));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Perform an HTTP POST operation by the specified url
     * The requrest body is from a form
     */
    public static HttpResult postForm(String url, HashMap<String, Object> headerMap, HashMap<String, Object> form) {
        try {
            // The form map supplies only the body; headerMap still supplies the request headers.
            return postEntity(url, headerMap, buildFormEntity(form));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Execute the Http request, return the response.
     */
    public static HttpResult postEntity(String url, HashMap<String, Object> headers, HttpEntity entity) {
        try {
            HttpPost post = new HttpPost(url);
            post.setEntity(entity);
            // Add headers
            addHeaders(post, headers);

            HttpResponse response = getClient().execute(post);

            HttpResult result;
            try {
                result = toHttpResult(response, post);
            } catch (Exception e) {
                post.abort();
                throw e;
            }

            //release useless connection
            closeIdle();
            return result;
        } catch (Exception e) {
            // Besides logging, failures here show a debug toast through ToastUtils; get does not
            // do this.
            ToastUtils.showDebugToastText("ApacheRequest " + e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * convert httpResponse to HttpResult
     */
    private static HttpResult toHttpResult(HttpResponse response, HttpRequestBase request) throws Exception {
        Header[] headers = response.getAllHeaders();
        HttpEntity entity = response.getEntity();
        // A response without a body gets an empty entity, so the result still carries a readable
        // stream.
        if (entity == null) {
            entity = new ByteArrayEntity(new byte[0]);
        }
        final Header contentEncoding = entity.getContentEncoding();
        final String contentEncodingStr = contentEncoding != null ? contentEncoding.getValue() : null;

        InputStream content;
        // The body is unwrapped according to Content-Encoding, matching the Accept-Encoding gzip
        // header that addHeaders sends. Any other or missing encoding is passed through unchanged.
        if ("gzip".equalsIgnoreCase(contentEncodingStr)) {
            content = new GZIPInputStream(entity.getContent());
        } else if ("deflate".equalsIgnoreCase(contentEncodingStr)) {
            content = new InflaterInputStream(entity.getContent());
        } else {
            content = entity.getContent();
        }

        final int statusCode = response.getStatusLine().getStatusCode();
        // getContentLength is negative when the length is unknown, as with chunked bodies. For
        // gzip or deflate it is the encoded size, not the number of bytes readable from content.
        final int contentLength = (int) entity.getContentLength();

        HttpResult result = new HttpResult(statusCode, headers, content, contentLength, request);
        // HttpResult.getHeader matches names exactly, so only a header named exactly Accept-Ranges
        // with the value bytes sets this flag.
        result.setAcceptRanges("bytes".equals(result.getHeader("Accept-Ranges")));

        final Header contentType = entity.getContentType();
        final String contentTypeStr = contentType != null ? contentType.getValue() : null;
        result.setContentType(contentTypeStr);
        result.setContentEncoding(contentEncodingStr);
        result.setChunked(entity.isChunked());
        return result;
    }

    /**
     * Build the request body entity, if gzip enabled, would gzip it
     *
     * @param content   The content body
     * @param headerMap The request headers
     * @return The generated HttpEntity
     */
    private static HttpEntity buildStringEntity(String content, Map<String, Object> headerMap) throws Exception {

        HttpEntity entity = new StringEntity(content, "UTF-8");
        boolean gzipIt = false;
        if (headerMap != null) {
            // Compression is requested by putting post_content_gzip with the value gzip into the
            // header map.
            gzipIt = "gzip".equals(headerMap.get("post_content_gzip"));
        }
        if (gzipIt) {
            // The request would gzip only when its content length is larger
            // then 5000 bytes
            if (entity.getContentLength() > 5000) {
                BufferOutputStream bos = GzipUtils.gzipCompress(content);
                entity = new InputStreamEntity(new ByteArrayInputStream(bos.getBuffer()), bos.size());
                // This writes into the caller's map. headerMap is non-null here, because gzipIt
                // can only be true when it is.
                headerMap.put("Content-Encoding", "gzip");
            }
        }

        return entity;
    }

    /**
     * Build the request form entity
     */
    private static HttpEntity buildFormEntity(HashMap<String, Object> headerMap) throws Exception {
        final List<NameValuePair> params = new ArrayList<NameValuePair>();

        // Entries with null values are skipped, and a null or empty map yields an empty form body.
        if (headerMap != null && headerMap.size() > 0) {
            // Add each non-null entry as a form field
            Collection<String> keySet = headerMap.keySet();
            for (String key : keySet) {
                Object value = headerMap.get(key);
                if (value != null) {
                    // 如果是一个数组(或者集合)则转成json字符串
                    if (value.getClass().isArray() || value instanceof Collection) {
                        value = GsonUtils.toArrayString(value);
                    }
                    // Other values use toString; for example, Integer 5 becomes the field value 5.
                    params.add(new BasicNameValuePair(key, value.toString()));
                }
            }
        }
        return new UrlEncodedFormEntity(params, "UTF-8");
    }

    /**
     * Add the basic authentication part into the HttpRequest.
     */
    private static void addBasicAuth(HttpRequestBase request) {
        String credential = username + ":" + password;
        // Base64.DEFAULT appends a line break, which trim removes so the header value stays on one
        // line.
        BasicHeader header = new BasicHeader("Authorization", "Basic "
                + Base64.encodeToString(credential.getBytes(), Base64.DEFAULT).trim());

        request.addHeader(header);
    }

    /**
     * Add the Accept-Encoding header, the given headers and, if enabled, basic authorization to the request.
     */
    private static void addHeaders(HttpRequestBase request, HashMap<String, Object> headerMap) {
        // Always advertises gzip, which toHttpResult knows how to decode.
        request.addHeader(new BasicHeader("Accept-Encoding", "gzip"));
        if (headerMap != null) {
            Collection<String> keys = headerMap.keySet();
            for (String key : keys) {
                Object value = headerMap.get(key);
                // Each value is rendered with String.valueOf and appended with addHeader rather
                // than replacing an existing header.
                request.addHeader(new BasicHeader(key, String.valueOf(value)));
            }
        }
        if (isAuthEnabled()) {
            addBasicAuth(request);
        }
    }

    /**
     * Whether the authorization enabled or not.
     */
    public static boolean isAuthEnabled() {
        return authEnabled;
    }

    public static HttpResult postFile(String url, HashMap<String, Object> headerMap, String path) {
        try {
            // postStream closes the file stream. If the file cannot be opened, the exception is
            // caught here and null is returned.
            return postStream(url, headerMap, new FileInputStream(path));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static HttpClient createClient() {
        BasicHttpParams params = new BasicHttpParams();
        // The pool allows 800 connections in total and 400 per route. Waiting for a pooled
        // connection, connecting and reading each time out after 60 seconds.
        ConnManagerParams.setMaxTotalConnections(params, 800);
        ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(400));
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        // With expect-continue, a POST body is held back until the server answers 100 Continue.
        HttpProtocolParams.setUseExpectContinue(params, true);
        HttpProtocolParams.setUserAgent(params,
                "Mozilla/5.0 (Linux; U; Android 2.3.6; en-us; Nexus S Build/GRK39F) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
        ConnManagerParams.setTimeout(params, 60 * 1000);
        HttpConnectionParams.setConnectionTimeout(params, 60 * 1000);
        HttpConnectionParams.setSoTimeout(params, 60 * 1000);
        SchemeRegistry registry = new SchemeRegistry();

        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        // Only http and https are registered, with ports 80 and 443 used when a URL gives no port.
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        // An existing manager is reused, so any client built later shares the same connection
        // pool.
        if (connManager == null) {
            connManager = new ThreadSafeClientConnManager(params, registry);
        }
        return new DefaultHttpClient(connManager, params);
    }

    /**
     * Synchronized so that concurrent first calls create only one client.
     */
    private synchronized static HttpClient getClient() {
        if (client == null) {
            client = createClient();
        }
        return client;
    }

    private static void closeIdle() {
        // Requires connManager to exist, which holds because both callers invoke getClient first.
        connManager.closeIdleConnections(5000, TimeUnit.MILLISECONDS);
    }
}
