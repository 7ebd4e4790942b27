package com.galrarel.android.hotchat.ui.letterview;

/**
 * One row of a letter-indexed list: its name, the letter it is filed under ("A" to "Z", or "#")
 * and two free texts the screen fills (the country list keeps the dialing code in pinyin and the
 * English name in remark).
 */
public class SortModel {

    private String name;
    private String pinyin;
    private String remark;
    private String sortLetter;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSortLetter() {
        return sortLetter;
    }

    public void setSortLetter(String sortLetter) {
        this.sortLetter = sortLetter;
    }
}
