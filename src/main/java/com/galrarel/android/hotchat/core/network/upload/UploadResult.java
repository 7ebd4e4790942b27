/*
 * Carries an upload's status, a message and the file URL read from JSON; status 1 means success.
 */
package com.galrarel.android.hotchat.core.network.upload;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UploadResult {
    private int status;

    private String message;

    @Expose
    @SerializedName("fileUrl")
    private String fileUrl;

    public String getFileUrl() {
        return fileUrl;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Status becomes 1 only when a non-empty file URL was parsed; otherwise it stays 0, which
     * isSuccess treats as failure.
     */
    public void applyStatus() {
        if (!TextUtils.isEmpty(fileUrl))
            setStatus(1);
    }

    public boolean isSuccess() {
        return status == 1;
    }

}
