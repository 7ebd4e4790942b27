/*
 * Describes one group from a reply: its "rn" name, its "admin" value and its member list.
 */
package com.galrarel.android.hotchat.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GroupInfo implements Serializable {

    public String getRoomName() {
        return roomName;
    }

    public String getAdmin() {
        return admin;
    }

    public List<RoomMember> getMembers() {
        // A missing "members" key gives a new empty list on each call, so anything added to it is
        // lost.
        if (members == null) {
            return new ArrayList<>();
        }
        return members;
    }

    @Expose
    @SerializedName("rn")
    private String roomName;

    @Expose
    @SerializedName("admin")
    private String admin;

    @Expose
    @SerializedName("members")
    private List<RoomMember> members;

}
