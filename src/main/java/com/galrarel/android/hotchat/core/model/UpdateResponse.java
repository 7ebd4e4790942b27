/*
 * Reads an update-check reply: a have_new flag and a VersionData block. The block's numeric
 * strings are parsed on demand and compared with the installed version code from AppInfo. Parse
 * failures fall back to a fixed result instead of throwing.
 */
package com.galrarel.android.hotchat.core.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.lib.util.AppInfo;
import com.galrarel.android.hotchat.lib.util.NumberFormatter;

import java.io.Serializable;

public class UpdateResponse extends BaseResponse {

    @Expose
    @SerializedName("have_new")
    private String haveNew;

    @Expose
    @SerializedName("v_data")
    private VersionData versionData;

    public boolean hasNew() {
        // True only for the exact string "1"; null, "true" or " 1" all give false.
        return TextUtils.equals("1", haveNew);
    }

    public VersionData getVersionData() {
        return versionData;
    }

    public class VersionData implements Serializable {

        @Expose
        @SerializedName("vn")
        private String versionName;

        @Expose
        @SerializedName("vc")
        private String versionCode;

        @Expose
        @SerializedName("s")
        private String size;

        @Expose
        @SerializedName("cl")
        private String changeLog;

        @Expose
        @SerializedName("url")
        private String url;

        @Expose
        @SerializedName("ugc")
        private String ugc;

        /**
         * A null or non-numeric ugc counts as 0. The result is true when the installed code is at
         * or below that bound: with installed code 42, a ugc of "45" or "42" gives true and "41"
         * gives false.
         */
        public boolean isUpgradable() {
            int upgradeBar;
            try {
                upgradeBar = Integer.parseInt(ugc);
            } catch (NumberFormatException e) {
                upgradeBar = 0;
            }
            return AppInfo.getVersionCode() <= upgradeBar;
        }

        /**
         * Returned as the raw string, while hasNew parses it.
         */
        public String getVersionCode() {
            return versionCode;
        }

        /**
         * True when the offered version code is above the installed one; a missing or
         * non-numeric code offers nothing.
         */
        public boolean hasNew() {
            try {
                return Integer.parseInt(versionCode) > AppInfo.getVersionCode();
            } catch (NumberFormatException e) {
                return false;
            }
        }

        public String getVersionName() {
            return versionName;
        }

        public String getSize() {
            if (size == null) return "";
            try {
                // Numeric sizes go to NumberFormatter. Anything else is shown raw with a "B"
                // suffix, so "1.5M" becomes "1.5MB".
                int length = Integer.parseInt(size);
                return NumberFormatter.formatFileSize(length);
            } catch (NumberFormatException e) {
                return size + "B";
            }
        }

        public String getChangeLog() {
            return changeLog;
        }

        public String getUrl() {
            return url;
        }
    }
}
