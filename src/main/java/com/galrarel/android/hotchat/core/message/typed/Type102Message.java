/*
 * Friend message of type "102" with a body, a detail, and a width and height kept as strings under
 * the JSON keys "data" through "data4". The constructor truncates both dimensions to their integer
 * part. The getters parse them back to int and fall back to fixed dp sizes, converted to pixels,
 * when parsing fails.
 */
package com.galrarel.android.hotchat.core.message.typed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;

public class Type102Message extends FriendMessage {
    @Expose
    @SerializedName("data")
    private String body;

    @Expose
    @SerializedName("data2")
    private String detail;

    @Expose
    @SerializedName("data3")
    private String width;

    @Expose
    @SerializedName("data4")
    private String height;

    public Type102Message(String body, String detail, String width, String height) {
        this.type = "102";
        this.body = body;
        this.detail = detail;

        // 去掉小数部分
        int widthPointIndex = width.indexOf(".");
        // Both arguments must be non-null; for example, "320.75" becomes "320" and "480" is kept
        // as is.
        if (widthPointIndex >= 0) {
            this.width = width.substring(0, widthPointIndex);
        } else {
            this.width = width;
        }

        int heightPointIndex = height.indexOf(".");
        if (heightPointIndex >= 0) {
            this.height = height.substring(0, heightPointIndex);
        } else {
            this.height = height;
        }
    }

    public String getBody() {
        return body;
    }

    public String getDetail() {
        return detail;
    }

    public int getWidth() {
        int widthInt;
        try {
            // Parsing through double also accepts a decimal string such as "320.5", giving 320;
            // unparsable text yields the 200 dp default in pixels.
            widthInt = (int) Double.parseDouble(width);
        } catch (NumberFormatException e) {
            widthInt = ScreenUtils.dpToPx(200.0F);
        }
        return widthInt;
    }

    public int getHeight() {
        int heightInt;
        try {
            // Same pattern as getWidth, with a 150 dp fallback.
            heightInt = (int) Double.parseDouble(height);
        } catch (NumberFormatException e) {
            heightInt = ScreenUtils.dpToPx(150.0F);
        }
        return heightInt;
    }
}
