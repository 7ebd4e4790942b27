/*
 * Builds an HTTP request from a base URL, path segments and query and form parameters, sends it
 * through a subclass's buildRequest, and turns the reply into a typed response object. executeSync
 * must set requestUrl before buildRequest reads it, and execute hands the same object to a
 * RequestTask that calls executeSync off the main thread. Failures do not surface as exceptions:
 * handleResponse returns an instance of the response class, with code -1 when no reply came and -2
 * when the reply could not be parsed.
 */
package com.galrarel.android.hotchat.core.callback;

import android.text.TextUtils;

import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.net.http.HttpResult;
import com.galrarel.android.hotchat.lib.util.GsonUtils;
import com.galrarel.android.hotchat.lib.util.StringUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.lib.util.UrlUtils;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class BaseRequest<R extends BaseResponse> {

    /**
     * Assigned by executeSync just before buildRequest, which subclasses read; null until the
     * first execution.
     */
    protected String requestUrl;
    private String baseUrl;
    /**
     * Joined with "/" after the base URL by buildUrl; an empty list leaves the base URL unchanged.
     */
    private ArrayList<Object> pathSegments = new ArrayList<>();
    private HashMap<String, Object> queryParams = new HashMap<String, Object>();
    /**
     * Protected so subclasses can pass it to HttpUtil on every call; values are stored as strings.
     */
    protected HashMap<String, Object> formParams = new HashMap<String, Object>();
    /**
     * Used both for Gson parsing and for reflective instantiation in createResponseInstance, so
     * the fallback path needs an accessible no-arg constructor.
     */
    private Class<R> responseClass;

    public BaseRequest(Class<R> cls, String apiUrl) {
        responseClass = cls;
        baseUrl = apiUrl;
    }

    /**
     * Adds a query parameter
     */
    public BaseRequest<R> addQuery(String name, Object value) {
        // Null values and values whose toString is empty are dropped; a repeated name overwrites
        // the earlier value.
        if (!isBlank(value))
            queryParams.put(name, value.toString());

        return this;
    }

    private boolean isBlank(Object value) {
        return value == null || TextUtils.isEmpty(value.toString());
    }

    /**
     * Performs a request synchronously on the calling thread
     */
    public R executeSync() {
        // Order matters: subclass buildRequest implementations read requestUrl, so it must be
        // assigned first.
        requestUrl = buildUrl();
        return handleResponse(buildRequest());
    }

    /**
     * Performs a request asynchronously (not on the main thread)
     */
    public void execute(RequestCallback<R> listener) {
        execute(listener, true);
    }

    /**
     * With useSoftRef true the task keeps the callback only through a SoftReference, so a listener
     * held nowhere else may be collected, and then no callback fires.
     */
    public void execute(RequestCallback<R> listener, boolean useSoftRef) {
        RequestTask<R> handler = new RequestTask<R>(this, listener, useSoftRef);
        handler.execute();
    }

    /**
     * Add a form field
     */
    public BaseRequest<R> addForm(String name, Object value) {
        if (!isBlank(value))
            formParams.put(name, String.valueOf(value));
        return this;
    }


    /**
     * Executes the HTTP request
     */
    protected abstract HttpResult buildRequest();

    /**
     * Three outcomes: a parsed result gets resolveStatus applied; no reply gives code -1 with the
     * cannot-connect text in both result and info; a reply that parses to null gives code -2, the
     * HTTP status code in result and a generic message in info. Returns null only when reflective
     * creation also fails.
     */
    private R handleResponse(HttpResult response) {
        R result = parseResponse(response);
        if (result == null) {
            result = createResponseInstance();
            if (result != null) {
                if (response == null) {
                    result.setCode(-1);
                    String result_info = LibApplication.getStringRes(com.galrarel.android.hotchat.R.string.cannot_connect_server);
                    result.setResult(result_info);
                    result.setInfo(result.getResult());
                    // request cannot connect server
                    ToastUtils.showDebugToastText(requestUrl + "\n" + result_info);
                } else {
                    result.setCode(-2);
                    String result_info = LibApplication.getStringFormat(com.galrarel.android.hotchat.R.string.cannot_parse_data_http_code,
                            response.getStatusCode());
                    result.setResult(result_info);
                    result.setInfo(LibApplication.getStringRes(com.galrarel.android.hotchat.R.string.cannot_parse_data));
                    // request cannot parse response data
                    ToastUtils.showDebugToastText(requestUrl + "\n" + result_info);
                }
            }
        } else {
            result.resolveStatus();
            // Any code other than 1 is reported in a debug toast, but the result is still returned
            // to the caller.
            if (result.getCode() != 1) {
                ToastUtils.showDebugToastText("request fail, code = " + result.getCode() + " , url = " + requestUrl);
            }
        }
        return result;
    }

    private String buildUrl() {
        String url = getBaseUrl();
        String path = StringUtils.join("/", pathSegments);
        if (!TextUtils.isEmpty(path))
            url += "/" + path;
        url = UrlUtils.appendParams(url, queryParams);
        return url;
    }

    /**
     * Overridable, so a subclass can supply a base URL other than the one given to the
     * constructor.
     */
    protected String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Returns null for a missing reply, for JSON that throws while parsing, and for content Gson
     * maps to null, such as an empty body. Once a reply exists, its content stream is closed in
     * every case.
     */
    protected R parseResponse(HttpResult response) {
        if (response == null)
            return null;

        R result = null;
        try {
            String jsonString = StringUtils.readStream(response.getContent());
            result = GsonUtils.getGson().fromJson(jsonString, responseClass);
        } catch (Exception e) {
            ToastUtils.showDebugToastText("Request " + e);
            e.printStackTrace();
        } finally {
            try {
                response.getContent().close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns null, after a debug toast, when the class cannot be instantiated reflectively;
     * callers check for null.
     */
    protected R createResponseInstance() {
        R response = null;
        try {
            response = responseClass.newInstance();
        } catch (InstantiationException e) {
            ToastUtils.showDebugToastText("Request " + e);
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            ToastUtils.showDebugToastText("Request " + e);
            e.printStackTrace();
        }
        return response;
    }


}
