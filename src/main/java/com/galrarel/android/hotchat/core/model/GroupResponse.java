/*
 * Carries one group from the reply's "group" object. getGroup returns null when the key is absent.
 */
package com.galrarel.android.hotchat.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galrarel.android.hotchat.core.callback.BaseResponse;

import java.io.Serializable;

public class GroupResponse extends BaseResponse {

    @Expose
    @SerializedName("group")
    private GroupBrief group;

    public GroupBrief getGroup() {
        return group;
    }

    public static class GroupBrief implements Serializable {

        /**
         * Because it is an int, gid reads as 0 when the key is missing rather than null.
         */
        @Expose
        @SerializedName("gid")
        private int gid;

        @Expose
        @SerializedName("gn")
        private String groupName;

        /**
         * order keeps the raw string from the reply, with no parsing.
         */
        @Expose
        @SerializedName("order")
        private String order;

        public int getGid() {
            return gid;
        }

        public String getGroupName() {
            return groupName;
        }

        public String getOrder() {
            return order;
        }
    }
}
