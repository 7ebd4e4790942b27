package com.galrarel.android.hotchat.core.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * There is no equals or hashCode, so hash maps and sets match keys by identity, not by sameAs.
 */
public class ConversationKey implements Serializable {

    private String f1;

    private String f2;

    private String f3;

    private String f4;

    private String f5;

    public ConversationKey(String f1, String f2, String f3, String f4, String f5) {
        this.f1 = f1;

        this.f2 = f2;
        this.f3 = f3;
        this.f4 = f4;
        this.f5 = f5;
    }

    public String getF1() {
        return f1;
    }

    /**
     * Compares all five fields. Null matches only null. Both keys' f3 are read through getF3,
     * so they are trimmed.
     */
    public boolean sameAs(ConversationKey other) {
        return other != null && TextUtils.equals(other.getF1(), f1)
                && TextUtils.equals(other.getF2(), f2)
                && TextUtils.equals(other.getF4(), f4)
                && TextUtils.equals(other.getF5(), f5)
                && TextUtils.equals(other.getF3(), getF3());
    }

    public String getF2() {
        return f2;
    }

    /**
     * Trims on every read. The stored f3 keeps its surrounding whitespace.
     */
    public String getF3() {
        return f3 == null ? null : f3.trim();
    }

    public String getF4() {
        return f4;
    }

    public String getF5() {
        return f5;
    }
}
