/*
 * Appends a map of query parameters to a URL, form-encoding each key and value as UTF-8 in the
 * map's iteration order.
 */
package com.galrarel.android.hotchat.lib.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class UrlUtils {

    public static String appendParams(String url, Map<String, Object> params) {
        // A null or empty map returns the URL unchanged.
        if (params == null || params.size() == 0) {
            return url;
        }

        List<NameValuePair> pairs = new ArrayList<NameValuePair>(params.size());
        Set<String> keys = params.keySet();
        for (String key : keys) {
            // String.valueOf turns a null value into the text "null".
            pairs.add(new BasicNameValuePair(key, String.valueOf(params.get(key))));
        }

        StringBuilder builder = new StringBuilder(url);
        if (pairs.size() > 0) {
            // Adds ? when the URL has none and & when a query already has content, but nothing
            // when the URL ends in ? or &; e.g. a/b?x=1 plus {y:2} gives a/b?x=1&y=2.
            int questionIndex = builder.indexOf("?");
            if (questionIndex == -1) {
                builder.append("?");
            } else if (questionIndex < builder.length() - 1 && !url.endsWith("&")){
                builder.append("&");
            }
            builder.append(URLEncodedUtils.format(pairs, "UTF-8"));
        }

        return builder.toString();
    }

}
