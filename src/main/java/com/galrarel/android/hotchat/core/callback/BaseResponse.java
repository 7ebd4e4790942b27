/*
 * Holds the common status fields of a server reply: an integer code plus info and result strings
 * mapped from JSON. Code 1 means success and is set by resolveStatus when result is "success";
 * BaseRequest assigns -1 and -2 for connection and parse failures.
 */
package com.galrarel.android.hotchat.core.callback;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BaseResponse implements Serializable {

    private int code;
    @SerializedName("info")
    @Expose
    private String info;
    @Expose
    @SerializedName("result")
    private String result;

    public void setCode(int code) {
        this.code = code;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setResult(String result) {
        this.result = result;
    }


    /**
     * Only promotes the code to 1; any other result leaves the code as it was.
     */
    public void resolveStatus() {
        if ("success".equals(result))
            setCode(1);

    }

    public String getInfo() {
        return info;
    }

    public int getCode() {
        return code;
    }

    public boolean isConnectionError() {
        return code == -1;
    }

    /**
     * Never null, so callers can compare or display it without a check.
     */
    public String getResult() {
        return result == null ? "" : result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder(BaseResponse.class.getSimpleName());
        sb.append("{mCode=").append(code);
        sb.append(", mResult='").append(result).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
