/*
 * Chooses one POST body kind per request by a fixed priority: a string body first, then a form
 * map, then a file path, then a stream, and otherwise an empty string body. Setters return this,
 * so chained calls keep the PostRequest type, and the base class's formParams go with every
 * variant.
 */
package com.galrarel.android.hotchat.core.callback;

import com.galrarel.android.hotchat.lib.net.http.HttpResult;
import com.galrarel.android.hotchat.lib.net.http.HttpUtil;
import com.galrarel.android.hotchat.lib.util.GsonUtils;

import java.io.InputStream;
import java.util.HashMap;

/**
 * Builds a POST request
 */
public class PostRequest<R extends BaseResponse> extends BaseRequest<R> {

    private String body;
    private String filePath;
    private HashMap<String, Object> form;
    private InputStream stream;

    public PostRequest(Class<R> cls, String apiUrl) {
        super(cls, apiUrl);
    }

    /**
     * Serialises the object with the shared Gson instance and records a Content-Type entry in
     * formParams, which is passed with the request.
     */
    public PostRequest<R> setJsonBody(Object object) {
        setBody(GsonUtils.getGson().toJson(object));
        addForm("Content-Type", "application/json");
        return this;
    }

    /**
     * Same as BaseRequest.addQuery, typed so that chained calls keep a PostRequest.
     */
    @Override
    public PostRequest<R> addQuery(String name, Object value) {
        super.addQuery(name, value);
        return this;
    }

    /**
     * Set the request body
     */
    public PostRequest<R> setBody(String body) {
        this.body = body;
        return this;
    }

    /**
     * Add a form field
     */
    public PostRequest<R> addFormField(String name, String value) {
        // Created lazily, so a null form means no field was added; buildRequest relies on that
        // null check.
        if (form == null)
            form = new HashMap<String, Object>();

        form.put(name, value);
        return this;
    }

    @Override
    protected HttpResult buildRequest() {
        HttpResult response;
        // Only the first non-null source is used: for example, setting both a body and form fields
        // sends the body and ignores the form.
        if (null != body)
            response = HttpUtil.postString(requestUrl, formParams, body);
        else if (null != form)
            response = HttpUtil.postForm(requestUrl, formParams, form);
        else if (null != filePath)
            response = HttpUtil.postFile(requestUrl, formParams, filePath);
        else if (null != stream)
            response = HttpUtil.postStream(requestUrl, formParams, stream);
        else
            response = HttpUtil.postString(requestUrl, formParams, "");
        return response;
    }

}
