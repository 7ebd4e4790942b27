/*
 * Holds the signed-in user's profile, login values and privacy switches as strings. Many getters
 * are aliases: a large set of them return the hot chat number, photo, avatar and head-picture
 * names read headPortrait, gender maps to sex, birthday to age, and four region-code names to
 * region. Most fields have setters, but the hot chat number, country, email, level, QR code and
 * creation time come only from the constructor. The device id and the client version are computed
 * on each call instead of being read from fields.
 */
package com.galrarel.android.hotchat.core.model;

import com.galrarel.android.hotchat.lib.util.AppInfo;
import com.galrarel.android.hotchat.lib.util.PhoneUtils;

import java.io.Serializable;

public class UserInfo implements Serializable {

    /**
     * The XMPP name. getShortJid and getJid both return it, and setShortJid is its only setter.
     */
    private String shortJid;

    /**
     * Stored as given by the constructor or setPassword. getPassword, getPasswordHash and
     * getAccountType all return it.
     */
    private String password;

    private String sex;

    /**
     * Read by getRegion and also by getAreaCode, getCityCode, getProvinceId and getProvinceCode,
     * which all return this same value.
     */
    private String region;

    /**
     * Holds the birthday despite its name: getAge, getBirthday, setAge and setBirthday all read or
     * write this one field.
     */
    private String age;

    private String country;

    private String phone;

    /**
     * The hot chat number. No setter writes it, so it changes only when a new UserInfo is built.
     */
    private String hotchat;

    private String nickname;

    private String headPortrait;

    /**
     * The six extra fields start null and change only through their own setters.
     */
    private String extra3;

    private String extra4;

    private String extra5;

    private String extra6;

    private String extra2;

    private String signature;

    private String extra1;

    /**
     * Read by both getToken and getAuthToken, and replaced by setToken.
     */
    private String token;

    private String email;

    private String level;

    private String qrCode;

    private String createTime;

    /**
     * "0" while no email is bound.
     */
    private String emailStatus = "0";

    /**
     * Privacy switches as the server's item values ("1" on, "0" off): be_need_req, be_search,
     * be_sug and be_hide.
     */
    private String addMeNeedAuthorize = "0";

    /**
     * The constructor never sets these switches, so every new UserInfo starts with the initializer
     * values until the matching setter runs.
     */
    private String findMeByPhone = "1";

    private String recommendContactsToMe = "1";

    private String hideFromNearby = "0";

    /**
     * The text "null" until an inviter's code is accepted; InvitationCodeAcitivity offers the
     * code entry only then.
     */
    private String inviterCode = "null";

    /**
     * Built from a login or registration reply. shortJid is the XMPP name, hotchat the hot chat
     * number (aya), password the MD5 hash of the password, country the calling code, age the
     * birthday and region the region code. Signature and the extra fields start as given or null.
     */
    public UserInfo(String shortJid, String password, String token, String nickname, String headPortrait, String sex, String signature, String phone, String country, String region, String hotchat, String age, String email, String level, String qrCode, String createTime) {
        this.shortJid = shortJid;
        this.password = password;
        this.token = token;
        this.nickname = nickname;
        this.headPortrait = headPortrait;
        this.sex = sex;
        this.signature = signature;
        this.phone = phone;
        this.country = country;
        this.region = region;
        this.hotchat = hotchat;
        this.age = age;
        this.email = email;
        this.level = level;
        this.qrCode = qrCode;
        this.createTime = createTime;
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

    public String getNickname() {
        // Trims only on read: setNickname and setNickName store the text as given, getNickName and
        // getNick go through this method, and describe and toString print the raw field.
        return nickname == null ? null : nickname.trim();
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

    public void setShortJid(String shortJid) {
        this.shortJid = shortJid;
    }

    public String getJid() {
        return shortJid;
    }

    /**
     * The hot chat number (aya) identifies the user in the HTTP API. The names below all read it.
     */
    public String getUserId() {
        return hotchat;
    }

    public String getAya() {
        return hotchat;
    }

    public String getIya() {
        return hotchat;
    }

    public String getIyaId() {
        return hotchat;
    }

    public String getIyaNumber() {
        return hotchat;
    }

    public String getAyaNumber() {
        return hotchat;
    }

    public String getHotchatId() {
        return hotchat;
    }

    public String getRexinNum() {
        return hotchat;
    }

    public String getAccount() {
        return hotchat;
    }

    public String getAccountName() {
        return hotchat;
    }

    public String getAccountId() {
        return hotchat;
    }

    /**
     * Returns the hot chat number like the getters above. The token field is read only through
     * getToken and getAuthToken.
     */
    public String getSessionId() {
        return hotchat;
    }

    /**
     * A user's own invitation code is the hot chat number.
     */
    public String getInvitationCode() {
        return hotchat;
    }

    public String getUserTag() {
        return hotchat;
    }

    public String getLogTag() {
        return hotchat;
    }

    public String getToken() {
        return token;
    }

    public String getAuthToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPasswordHash() {
        return password;
    }

    /**
     * ModifyPasswordActivity sends this as the old password.
     */
    public String getAccountType() {
        return password;
    }

    public String getPhoto() {
        return headPortrait;
    }

    public String getAvatar() {
        return headPortrait;
    }

    public String getHeadPic() {
        return headPortrait;
    }

    public void setPhoto(String photo) {
        // Writes headPortrait, the same field that setHeadPortrait writes.
        this.headPortrait = photo;
    }

    public String getGender() {
        return sex;
    }

    /**
     * getGender, setGender, getSex and setSex all share the one sex field.
     */
    public void setGender(String gender) {
        this.sex = gender;
    }

    public String getNickName() {
        return getNickname();
    }

    public String getNick() {
        return getNickname();
    }

    public void setNickName(String nickName) {
        this.nickname = nickName;
    }

    public String getBirthday() {
        return age;
    }

    public void setBirthday(String birthday) {
        this.age = birthday;
    }

    public String getPhoneNumber() {
        return phone;
    }

    /**
     * The login id is the bound phone number.
     */
    public void setLid(String lid) {
        this.phone = lid;
    }

    public String getAreaCode() {
        return region;
    }

    public String getCityCode() {
        return region;
    }

    public String getProvinceId() {
        return region;
    }

    public String getProvinceCode() {
        return region;
    }

    public String getEmailStatus() {
        return emailStatus;
    }

    public void setEmailStatus(String emailStatus) {
        this.emailStatus = emailStatus;
    }

    /**
     * A second setter for emailStatus, so whichever of the two runs last wins.
     */
    public void setBindState(String bindState) {
        this.emailStatus = bindState;
    }

    public String getInviterCode() {
        return inviterCode;
    }

    public void setInviterCode(String inviterCode) {
        // Stored as given, so passing null stores a real null, which differs from the "null" text
        // the field starts with.
        this.inviterCode = inviterCode;
    }

    public String getAddMeNeedAuthorize() {
        return addMeNeedAuthorize;
    }

    public void setAddMeNeedAuthorize(String addMeNeedAuthorize) {
        this.addMeNeedAuthorize = addMeNeedAuthorize;
    }

    public String getFindMeByPhone() {
        return findMeByPhone;
    }

    public void setFindMeByPhone(String findMeByPhone) {
        this.findMeByPhone = findMeByPhone;
    }

    public String getRecommendContactsToMe() {
        return recommendContactsToMe;
    }

    public void setRecommendContactsToMe(String recommendContactsToMe) {
        this.recommendContactsToMe = recommendContactsToMe;
    }

    public String getHideFromNearby() {
        return hideFromNearby;
    }

    public void setHideFromNearby(String hideFromNearby) {
        this.hideFromNearby = hideFromNearby;
    }

    /**
     * This device's id, the one the XMPP resource is made from.
     */
    public String getDeviceId() {
        // Not stored in a field: each call asks PhoneUtils, so the value is not part of the
        // serialized object.
        return PhoneUtils.getDeviceId();
    }

    public String getClientVersion() {
        // Also computed on each call: the installed version code as a string, so code 42 gives
        // "42".
        return String.valueOf(AppInfo.getVersionCode());
    }

    public String describe() {
        StringBuilder sb = new StringBuilder();
        // Starts with a "User Info" line and then adds one "label : value" line per field, with no
        // newline after the age line. Null fields print as "null".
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
     * Lists the same fields as describe without its header, then adds a masked password, signature
     * and head portrait. None of the extra fields are printed.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // An unset password prints as the text "null" and a set one as six asterisks, so the
        // stored value never appears.
        sb.append("country : ").append(country).append("\n")
                .append("phone : ").append(phone).append("\n")
                .append("hotchat : ").append(hotchat).append("\n")
                .append("short jid : ").append(shortJid).append("\n")
                .append("nickname : ").append(nickname).append("\n")
                .append("sex : ").append(sex).append("\n")
                .append("region : ").append(region).append("\n")
                .append("age : ").append(age).append("\n")
                .append("password : ").append(password == null ? null : "******").append("\n")
                .append("signature : ").append(signature).append("\n")
                .append("head portrait address : ").append(headPortrait);
        return sb.toString();
    }
}
