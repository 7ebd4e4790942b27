/*
 * Holds five strings that identify a conversation and compares two keys field by field, trimming
 * the name when it is read.
 */
package com.galrarel.android.hotchat.core.model;

import android.text.TextUtils;

import java.io.Serializable;

public class ConversationKey implements Serializable {

    private String f1;

    private String f2;

    private String f3;

    private String f4;

    private String f5;

    /**
     * Stores the arguments as given: jid in f1, aya in f2 and name in f3, untrimmed.
     */
    public ConversationKey(String jid, String aya, String name, String f4, String f5) {
        this.f1 = jid;

        this.f2 = aya;
        this.f3 = name;
        this.f4 = f4;
        this.f5 = f5;
    }

    public String getJid() {
        return f1;
    }

    /**
     * Compares all five fields. Null matches only null. Both keys' f3 are read through getName,
     * so they are trimmed.
     */
    public boolean sameAs(ConversationKey other) {
        return other != null && TextUtils.equals(other.getJid(), f1)
                && TextUtils.equals(other.getAya(), f2)
                && TextUtils.equals(other.getF4(), f4)
                && TextUtils.equals(other.getF5(), f5)
                && TextUtils.equals(other.getName(), getName());
    }

    public String getAya() {
        return f2;
    }

    public String getName() {
        // Trims only on read, so " Tom " and "Tom" count as the same name in sameAs.
        return f3 == null ? null : f3.trim();
    }

    public String getF4() {
        return f4;
    }

    public String getF5() {
        return f5;
    }
}
