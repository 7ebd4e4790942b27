/*
 * Builds POST requests for public account and profile features: stores, user info, share lists,
 * fans and follows, followed brands, photo deletion and profile background. Endpoints come from
 * four ApiUrls prefixes (store, user, public account and pub), so a path name alone does not show
 * which base it uses. Most methods send named query fields, with "fromaya" and "toaya" naming the
 * viewer and the viewed account. deletePic instead sends a model as the JSON body.
 */
package com.galrarel.android.hotchat.core.api;

import com.galrarel.android.hotchat.core.callback.BaseRequest;
import com.galrarel.android.hotchat.core.callback.PostRequest;
import com.galrarel.android.hotchat.core.model.News.StoreListModel;
import com.galrarel.android.hotchat.core.model.publicaccount.AyaPhotos;
import com.galrarel.android.hotchat.core.model.publicaccount.FanFlag;
import com.galrarel.android.hotchat.core.model.publicaccount.FanList;
import com.galrarel.android.hotchat.core.model.publicaccount.FansListData;
import com.galrarel.android.hotchat.core.model.publicaccount.FollowListData;
import com.galrarel.android.hotchat.core.model.publicaccount.ShareList;
import com.galrarel.android.hotchat.core.model.publicaccount.UserProfile;

public class PublicAccountApi {
    /**
     * Only "aya" is sent; cancelMyStore replies with the same StoreListModel type.
     */
    public static BaseRequest<StoreListModel> getMyStore(String aya) {
        return new PostRequest<StoreListModel>(StoreListModel.class, ApiUrls.STORE_URL + "get_mystore")
                .addQuery("aya", aya);
    }

    /**
     * The reply is parsed as UserProfile, the same model that deletePic and setBackground return.
     */
    public static BaseRequest<UserProfile> getUserInfo(String ayaFrom, String ayaTo) {
        return new PostRequest<UserProfile>(UserProfile.class, ApiUrls.USER_URL + "get_usr_info")
                .addQuery("fromaya", ayaFrom).addQuery("toaya", ayaTo);
    }

    /**
     * Unlike getFans and getFollowed, this listing takes no direction field; offset and reqlen are
     * passed through as strings.
     */
    public static BaseRequest<ShareList> getShareUsers(String aya, String tag,
                                                       String offset, String reqlen) {
        return new PostRequest<ShareList>(ShareList.class, ApiUrls.PUBLIC_ACCOUNT_URL + "get_shareusr")
                .addQuery("aya", aya).addQuery("tag", tag)
                .addQuery("offset", offset).addQuery("reqlen", reqlen);
    }

    /**
     * Paging strings are forwarded unchanged. getFollowed takes the identical five fields and
     * differs only in path and reply type.
     */
    public static BaseRequest<FansListData> getFans(String ayaFrom, String ayaTo,
                                                          String offset, String direction, String reqlen) {
        return new PostRequest<FansListData>(FansListData.class, ApiUrls.PUB_URL + "pub_getfans")
                .addQuery("fromaya", ayaFrom).addQuery("toaya", ayaTo)
                .addQuery("offset", offset).addQuery("direction", direction).addQuery("reqlen", reqlen);
    }

    /**
     * The AyaPhotos model is sent whole as the JSON body, and the reply is parsed as a UserProfile.
     */
    public static BaseRequest<UserProfile> deletePic(AyaPhotos ayaPhotos) {
        return new PostRequest<UserProfile>(UserProfile.class, ApiUrls.PUBLIC_ACCOUNT_URL + "del_pic").setJsonBody(ayaPhotos);
    }

    /**
     * followAccount and cancelFollow send the same pair of ids and both parse the reply as a
     * FanFlag.
     */
    public static BaseRequest<FanFlag> followAccount(String ayaFrom, String ayaTo) {
        return new PostRequest<FanFlag>(FanFlag.class, ApiUrls.PUB_URL + "pub_follow")
                .addQuery("fromaya", ayaFrom).addQuery("toaya", ayaTo);
    }

    public static BaseRequest<FollowListData> getFollowed(String ayaFrom, String ayaTo,
                                                         String offset, String direction, String reqlen) {
        return new PostRequest<FollowListData>(FollowListData.class, ApiUrls.PUB_URL + "pub_getfollowed")
                .addQuery("fromaya", ayaFrom).addQuery("toaya", ayaTo)
                .addQuery("offset", offset).addQuery("direction", direction).addQuery("reqlen", reqlen);
    }

    public static BaseRequest<FanFlag> cancelFollow(String ayaFrom, String ayaTo) {
        return new PostRequest<FanFlag>(FanFlag.class, ApiUrls.PUB_URL + "pub_cancelfollow")
                .addQuery("fromaya", ayaFrom).addQuery("toaya", ayaTo);
    }

    /**
     * Brand follows are keyed by "aya" and the brand name "bname"; adding and deleting both reply
     * with a FanList.
     */
    public static BaseRequest<FanList> addFollowBrand(String aya, String bname) {
        return new PostRequest<FanList>(FanList.class, ApiUrls.PUBLIC_ACCOUNT_URL + "add_followBrand")
                .addQuery("aya", aya).addQuery("bname", bname);
    }

    public static BaseRequest<FanList> deleteFollowBrand(String aya, String bname) {
        return new PostRequest<FanList>(FanList.class, ApiUrls.PUBLIC_ACCOUNT_URL + "del_followBrand")
                .addQuery("aya", aya).addQuery("bname", bname);
    }

    /**
     * The store id parameter sid is sent under the key "storeid".
     */
    public static BaseRequest<StoreListModel> cancelMyStore(String aya, String sid) {
        return new PostRequest<StoreListModel>(StoreListModel.class, ApiUrls.STORE_URL + "cancel_mystore")
                .addQuery("aya", aya).addQuery("storeid", sid);
    }

    /**
     * Only the image name is carried, under "background"; the request holds no image data.
     */
    public static BaseRequest<UserProfile> setBackground(String aya, String imgName) {
        return new PostRequest<UserProfile>(UserProfile.class, ApiUrls.USER_URL + "set_mebackground")
                .addQuery("aya", aya).addQuery("background", imgName);
    }
}
