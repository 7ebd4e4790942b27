package com.galrarel.android.hotchat.lib.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

public class StringUtils {

    /**
     * True for null and for the empty text.
     */
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /**
     * Null-safe equality: two nulls are equal, a null and a text are not.
     */
    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * True when value is one of the array's elements.
     */
    public static boolean contains(int[] array, int value) {
        if (array != null) {
            for (int element : array) {
                if (element == value) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The parts joined by the separator, each through String.valueOf.
     */
    public static String join(String separator, Collection<?> parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(String.valueOf(part));
        }
        return sb.toString();
    }

    /**
     * True for an http or https address.
     */
    public static boolean isUrl(String s) {
        return s != null && (s.startsWith("http://") || s.startsWith("https://"));
    }

    /**
     * Reads the stream to its end as UTF-8 and closes it.
     */
    public static String readStream(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * The server's reply when it reports {"result":"success"}; null for a failure or a reply that
     * is not such JSON.
     */
    public static String parseResponse(String response) {
        if (isEmpty(response)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(response);
            return "success".equals(json.optString("result")) ? response : null;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The text with the part from start up to end characters before its end drawn at sizeDp,
     * e.g. ("+0.50 yuan", 14, 0, 5) enlarges "+0.50". A range that is empty or out of the text
     * leaves it plain.
     */
    public static SpannableString highlight(String text, int sizeDp, int start, int end) {
        SpannableString span = new SpannableString(text);
        int stop = text.length() - end;
        if (start >= 0 && start < stop) {
            span.setSpan(new AbsoluteSizeSpan(sizeDp, true), start, stop, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }
}
