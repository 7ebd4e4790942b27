/*
 * Friend message of type "104" with body, detail, note and remark strings, a read flag, and a
 * width and height kept as strings, each under its own "data" key. The constructor cuts the
 * dimensions to their integer part. getWidth and getHeight parse them back as float and fall back
 * to 150 dp and 100 dp in pixels. The six-argument constructor leaves the read flag null.
 */
package com.galrarel.android.hotchat.core.message.typed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;

public class Type104Message extends FriendMessage {
    @Expose
    @SerializedName("data")
    private String body;

    @Expose
    @SerializedName("data2")
    private String detail;

    @Expose
    @SerializedName("data3")
    private String note;

    @Expose
    @SerializedName("data4")
    private String remark;

    /**
     * 已读状态
     */
    @Expose
    @SerializedName("data7")
    private String readStatus;

    /**
     * The dimensions use the keys data5 and data6 while the read flag takes data7, so the key
     * numbers do not follow field order.
     */
    @Expose
    @SerializedName("data5")
    private String width;

    @Expose
    @SerializedName("data6")
    private String height;

    public Type104Message(String body, String detail, String note, String remark, String width, String height) {
        this(body, detail, note, remark, width, height, null);
    }

    public Type104Message(String body, String detail, String note, String remark, String width, String height, String readStatus) {
        this.type = "104";
        this.body = body;
        this.detail = detail;
        this.note = note;
        this.remark = remark;
        this.readStatus = readStatus;

        // 去掉小数部分
        int widthPointIndex = width.indexOf(".");
        // Truncates rather than rounds, so "150.9" is stored as "150"; both arguments must be
        // non-null.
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

    public String getNote() {
        return note;
    }

    public String getRemark() {
        return remark;
    }

    public int getWidth() {
        int widthInt;
        try {
            // Float parsing accepts decimals such as "150.9", truncating to 150; unparsable text
            // falls back to 150 dp converted to pixels.
            widthInt = (int) Float.parseFloat(width);
        } catch (NumberFormatException e) {
            widthInt = ScreenUtils.dpToPx(150.0F);
        }
        return widthInt;
    }

    public int getHeight() {
        int heightInt;
        try {
            heightInt = (int) Float.parseFloat(height);
        } catch (NumberFormatException e) {
            heightInt = ScreenUtils.dpToPx(100.0F);
        }
        return heightInt;
    }

    public void markRead() {
        readStatus = "read";
    }
}
