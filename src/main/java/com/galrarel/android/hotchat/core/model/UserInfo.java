package com.galrarel.android.hotchat.core.model;

import java.io.Serializable;

/**
 * Every field is a plain string, and several have setters, so an instance can change after
 * construction.
 */
public class UserInfo implements Serializable {

    private String shortJid;

    private String password;

    private String sex;

    private String region;

    private String age;

    private String country;

    private String phone;

    private String hotchat;

    private String nickname;

    private String headPortrait;

    private String extra3;

    private String extra4;

    private String extra5;

    private String extra6;

    private String extra2;

    private String signature;

    private String extra1;

    /**
     * The extra parameters run 3, 4, 5, 6, 2, 1, not in number order, so check positions when
     * calling. Signature is not set here and starts null.
     */
    public UserInfo(String shortJid, String password, String sex, String region, String age, String country, String phone, String hotchat, String nickname, String headPortrait, String extra3, String extra4, String extra5, String extra6, String extra2, String extra1) {
        this.shortJid = shortJid;
        this.password = password;
        this.sex = sex;
        this.region = region;
        this.age = age;
        this.country = country;
        this.phone = phone;
        this.hotchat = hotchat;
        this.nickname = nickname;
        this.headPortrait = headPortrait;
        this.extra3 = extra3;
        this.extra4 = extra4;
        this.extra5 = extra5;
        this.extra6 = extra6;
        this.extra2 = extra2;
        this.extra1 = extra1;
    }

    public String getShortJid() {
        return shortJid;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getHotchat() {
        return hotchat;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getPassword() {
        return password;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getSex() {
        return sex;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getRegion() {
        return region;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAge() {
        return age;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getCountry() {
        return country;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getPhone() {
        return phone;
    }

    public void setHeadPortrait(String headPortrait) {
        this.headPortrait = headPortrait;
    }

    /**
     * Returns the nickname trimmed. The stored value is left as given.
     */
    public String getNickname() {
        return nickname.trim();
    }

    public void setExtra1(String extra1) {
        this.extra1 = extra1;
    }

    public String getSignature() {
        return signature;
    }

    public void setExtra3(String extra3) {
        this.extra3 = extra3;
    }

    public String getHeadPortrait() {
        return headPortrait;
    }

    public void setExtra4(String extra4) {
        this.extra4 = extra4;
    }

    public String getExtra1() {
        return extra1;
    }

    public void setExtra2(String extra2) {
        this.extra2 = extra2;
    }

    public String getExtra3() {
        return extra3;
    }

    public void setExtra5(String extra5) {
        this.extra5 = extra5;
    }

    public String getExtra4() {
        return extra4;
    }

    public void setExtra6(String extra6) {
        this.extra6 = extra6;
    }

    public String getExtra2() {
        return extra2;
    }

    public String getExtra5() {
        return extra5;
    }

    public String getExtra6() {
        return extra6;
    }

    /**
     * A "User Info" header line, then country through age, one per line. Null fields print as
     * "null", and the last line has no trailing newline.
     */
    public String describe() {
        StringBuilder sb = new StringBuilder();
        sb.append("User Info").append("\n")
                .append("country : ").append(country).append("\n")
                .append("phone : ").append(phone).append("\n")
                .append("hotchat : ").append(hotchat).append("\n")
                .append("short jid : ").append(shortJid).append("\n")
                .append("nickname : ").append(nickname).append("\n")
                .append("sex : ").append(sex).append("\n")
                .append("region : ").append(region).append("\n")
                .append("age : ").append(age);
        return sb.toString();
    }

    /**
     * Lists the same fields as describe without its header, then adds password, signature and head
     * portrait. None of the extra fields are printed.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("country : ").append(country).append("\n")
                .append("phone : ").append(phone).append("\n")
                .append("hotchat : ").append(hotchat).append("\n")
                .append("short jid : ").append(shortJid).append("\n")
                .append("nickname : ").append(nickname).append("\n")
                .append("sex : ").append(sex).append("\n")
                .append("region : ").append(region).append("\n")
                .append("age : ").append(age).append("\n")
                .append("password : ").append(password).append("\n")
                .append("signature : ").append(signature).append("\n")
                .append("head portrait address : ").append(headPortrait);
        return sb.toString();
    }
}
