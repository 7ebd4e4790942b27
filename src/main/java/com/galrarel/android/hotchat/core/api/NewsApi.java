/*
 * Builds POST requests for feed, post, review, praise, follow, store and ad endpoints; each static
 * method creates a fresh PostRequest typed with its reply class and returns it, keeping no state.
 * Most attach their arguments as query pairs under fixed keys, while uploadStore and showNews
 * instead hand an object to setJsonBody. The paged listings share one key set, a cursor under
 * offset plus direction and reqlen, all passed through as the caller's strings. follow and
 * followUser, cancelFollow and cancelFollowUser, and getMyBlogs and getUserBlogs each hit one path
 * with different reply classes, so the method chosen decides how that reply is parsed.
 */
package com.galrarel.android.hotchat.core.api;

import com.galrarel.android.hotchat.core.callback.BaseRequest;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.PostRequest;
import com.galrarel.android.hotchat.core.model.NearbyQuery;
import com.galrarel.android.hotchat.core.model.IfansResponse;
import com.galrarel.android.hotchat.core.model.News.AyaRecord;
import com.galrarel.android.hotchat.core.model.News.EmptyNewsResponse;
import com.galrarel.android.hotchat.core.model.News.FollowPersonsModel;
import com.galrarel.android.hotchat.core.model.News.IncomeSummary;
import com.galrarel.android.hotchat.core.model.News.NewsContentsResultModel;
import com.galrarel.android.hotchat.core.model.News.NewsDetailResponse;
import com.galrarel.android.hotchat.core.model.News.NewsFeedResponse;
import com.galrarel.android.hotchat.core.model.News.PraiseListResponse;
import com.galrarel.android.hotchat.core.model.News.PublisherResponse;
import com.galrarel.android.hotchat.core.model.News.ReviewListResponse;
import com.galrarel.android.hotchat.core.model.News.StoreListModel;
import com.galrarel.android.hotchat.core.model.blog.PraiseCountModel;

public class NewsApi {
    /**
     * Store calls use STORE_BASE_URL; cancelStore below removes an entry by storeid.
     */
    public static BaseRequest<StoreListModel> uploadStore(AyaRecord record){
        PostRequest<StoreListModel> postRequest = new PostRequest<>(StoreListModel.class, ApiUrls.STORE_BASE_URL + "up_mystore");
        // The request parameters are taken from the record object
        return postRequest.setJsonBody(record);
    }

    /**
     * The only method here that reads from NEWS_BASE_URL.
     */
    public static BaseRequest<NewsDetailResponse> getSingleBlog(String aya, String blogId){
        return new PostRequest<NewsDetailResponse>(NewsDetailResponse.class, ApiUrls.NEWS_BASE_URL + "get_singelblog")
                .addQuery("aya", aya)
                .addQuery("blogid", blogId);
    }

    /**
     * Deletion needs siteid as well as blogid; deleteWebBlog uses another path under the same base
     * with a different key set.
     */
    public static BaseRequest<BaseResponse> deleteBlog(String aya, String blogId, String siteId){
        return new PostRequest<BaseResponse>(BaseResponse.class, ApiUrls.PUB_BASE_URL + "pub_del_blog")
                .addQuery("aya", aya)
                .addQuery("blogid", blogId)
                .addQuery("siteid", siteId);
    }

    /**
     * The five arguments are packed into a NearbyQuery and sent as a JSON body, not as query
     * pairs; the coordinates arrive here as doubles, whereas the ad calls take them as strings.
     */
    public static BaseRequest<NewsContentsResultModel> showNews(String aya, String lastReviewId, String lastBlogId, double longitude, double latitude){
        PostRequest<NewsContentsResultModel> postRequest = new PostRequest<NewsContentsResultModel>(NewsContentsResultModel.class, ApiUrls.PUB_BASE_URL + "pub_shownews");
        return postRequest.setJsonBody(new NearbyQuery(aya, lastReviewId, lastBlogId, longitude, latitude));
    }

    /**
     * siteid goes under offset and count under reqlen, both as the caller's strings with no
     * parsing.
     */
    public static BaseRequest<FollowPersonsModel> getNewFollowedBlogs(String aya, String siteid, String direction, String count){
        return new PostRequest<FollowPersonsModel>(FollowPersonsModel.class, ApiUrls.PUB_BASE_URL + "pub_get_newfollowedBlog")
                .addQuery("aya", aya)
                .addQuery("offset", siteid)
                .addQuery("direction", direction)
                .addQuery("reqlen", count);
    }

    /**
     * Same paging keys as getSiteBlogs and getMyBlogs, plus typeid; getMyBlogs sends its typeid
     * value under usrtype instead.
     */
    public static BaseRequest<NewsFeedResponse> getFindBlogs(String aya, String typeid, String siteid, String direction, String count){
        return new PostRequest<NewsFeedResponse>(NewsFeedResponse.class, ApiUrls.PUB_BASE_URL + "pub_get_find")
                .addQuery("aya", aya)
                .addQuery("typeid", typeid)
                .addQuery("offset", siteid)
                .addQuery("direction", direction)
                .addQuery("reqlen", count);
    }

    /**
     * audioTime and videoTime become decimal strings by concatenation, so 15 is sent as "15";
     * reviewOneBlog sends the same keys to pub_reviewone.
     */
    public static BaseRequest<EmptyNewsResponse> reviewBlog(String fromAya, String toAya, String blogId, String msg, String audioPath, String videoPath, int audioTime, int videoTime){
        return new PostRequest<EmptyNewsResponse>(EmptyNewsResponse.class, ApiUrls.PUB_BASE_URL + "pub_review")
                .addQuery("fromaya", fromAya)
                .addQuery("toaya", toAya)
                .addQuery("blogid", blogId)
                .addQuery("msg", msg)
                .addQuery("photo", audioPath)
                .addQuery("video", videoPath)
                .addQuery("width", audioTime + "")
                .addQuery("high", videoTime + "");
    }

    /**
     * clickAd, lookAd and regAd send the same eleven keys and differ only in path; aya goes as
     * usrid, address as areas and publisherAya as newsowner, and every value, coordinates
     * included, is the caller's string.
     */
    public static BaseRequest<IncomeSummary> clickAd(String aya, String sex, String age, String address, String planId, String adId, String publisherAya, String siteid, String blogId, String longitude, String latitude){
        return new PostRequest<IncomeSummary>(IncomeSummary.class, ApiUrls.AD_BASE_URL + "clickad")
                .addQuery("usrid", aya)
                .addQuery("sex", sex)
                .addQuery("age", age)
                .addQuery("areas", address)
                .addQuery("planid", planId)
                .addQuery("adid", adId)
                .addQuery("newsowner", publisherAya)
                .addQuery("siteid", siteid)
                .addQuery("blogid", blogId)
                .addQuery("longitude", longitude)
                .addQuery("latitude", latitude);
    }

    /**
     * The reply is parsed as BaseResponse, unlike uploadStore's StoreListModel.
     */
    public static BaseRequest<BaseResponse> cancelStore(String aya, String storeid){
        return new PostRequest<BaseResponse>(BaseResponse.class, ApiUrls.STORE_BASE_URL + "cancel_mystore").addQuery("aya", aya).addQuery("storeid", storeid);
    }

    /**
     * Posts to the url the caller gives rather than to an ApiUrls path, so the caller picks host
     * and endpoint; the reply is still parsed as PraiseCountModel.
     */
    public static BaseRequest<PraiseCountModel> fetchBlogFromUrl(String url, String aya, String blogid){
        return new PostRequest<PraiseCountModel>(PraiseCountModel.class, url)
                .addQuery("aya", aya)
                .addQuery("blogid", blogid);
    }

    /**
     * Goes to web_del_blog and sends no aya, unlike deleteBlog.
     */
    public static BaseRequest<BaseResponse> deleteWebBlog(String key, String pwd, String blogId, String siteId){
        return new PostRequest<BaseResponse>(BaseResponse.class, ApiUrls.PUB_BASE_URL + "web_del_blog")
                .addQuery("username", key)
                .addQuery("usrtype", pwd)
                .addQuery("blogid", blogId)
                .addQuery("siteid", siteId);
    }
    /**
     * Same paging query as getFindBlogs, sent to pub_get_siteblog.
     */
    public static BaseRequest<NewsFeedResponse> getSiteBlogs(String aya, String typeid, String siteid, String direction, String count){
        return new PostRequest<NewsFeedResponse>(NewsFeedResponse.class, ApiUrls.PUB_BASE_URL + "pub_get_siteblog")
                .addQuery("aya", aya)
                .addQuery("typeid", typeid)
                .addQuery("offset", siteid)
                .addQuery("direction", direction)
                .addQuery("reqlen", count);
    }

    /**
     * Same fields as clickAd, sent to the lookad path.
     */
    public static BaseRequest<IncomeSummary> lookAd(String aya, String sex, String age, String address, String planId, String adId, String publisherAya, String siteid, String blogId, String longitude, String latitude){
        return new PostRequest<IncomeSummary>(IncomeSummary.class, ApiUrls.AD_BASE_URL + "lookad")
                .addQuery("usrid", aya)
                .addQuery("sex", sex)
                .addQuery("age", age)
                .addQuery("areas", address)
                .addQuery("planid", planId)
                .addQuery("adid", adId)
                .addQuery("newsowner", publisherAya)
                .addQuery("siteid", siteid)
                .addQuery("blogid", blogId)
                .addQuery("longitude", longitude)
                .addQuery("latitude", latitude);
    }
    /**
     * Identical to reviewBlog except that it targets pub_reviewone.
     */
    public static BaseRequest<EmptyNewsResponse> reviewOneBlog(String fromAya, String toAya, String blogId, String msg, String audioPath, String videoPath, int audioTime, int videoTime){
        return new PostRequest<EmptyNewsResponse>(EmptyNewsResponse.class, ApiUrls.PUB_BASE_URL + "pub_reviewone")
                .addQuery("fromaya", fromAya)
                .addQuery("toaya", toAya)
                .addQuery("blogid", blogId)
                .addQuery("msg", msg)
                .addQuery("photo", audioPath)
                .addQuery("video", videoPath)
                .addQuery("width", audioTime + "")
                .addQuery("high", videoTime + "");
    }

    /**
     * Same path and keys as followUser; this variant parses the reply as BaseResponse, followUser
     * as IfansResponse.
     */
    public static BaseRequest<BaseResponse> follow(String fromAya, String toAya){
        return new PostRequest<BaseResponse>(BaseResponse.class, ApiUrls.PUB_BASE_URL + "pub_follow")
                .addQuery("fromaya", fromAya)
                .addQuery("toaya", toAya);
    }

    /**
     * Both blogId and reviewId are sent, so the target is one review within one post.
     */
    public static BaseRequest<PraiseCountModel> addPraiseReview(String fromAya, String blogId, String reviewId){
        return new PostRequest<PraiseCountModel>(PraiseCountModel.class, ApiUrls.PUB_BASE_URL + "pub_add_PraiseReview")
                .addQuery("fromaya", fromAya)
                .addQuery("blogid", blogId)
                .addQuery("reviewid", reviewId);
    }

    /**
     * describe and turnType are passed through unchanged.
     */
    public static BaseRequest<BaseResponse> turnBlog(String aya, String blogId, String describe, String turnType){
        return new PostRequest<BaseResponse>(BaseResponse.class, ApiUrls.PUB_BASE_URL + "pub_turn")
                .addQuery("aya", aya)
                .addQuery("blogid", blogId)
                .addQuery("describe", describe)
                .addQuery("turntype", turnType);
    }

    /**
     * The typeid argument is sent under the usrtype key, not typeid.
     */
    public static BaseRequest<NewsFeedResponse> getMyBlogs(String aya, String typeid, String siteid, String direction, String count){
        return new PostRequest<NewsFeedResponse>(NewsFeedResponse.class, ApiUrls.PUB_BASE_URL + "pub_get_myblog")
                .addQuery("aya", aya)
                .addQuery("usrtype", typeid)
                .addQuery("offset", siteid)
                .addQuery("direction", direction)
                .addQuery("reqlen", count);
    }

    /**
     * One user's posts (pub_get_myblog, keys as in getMyBlogs), read as feed items for the
     * following-feed rows.
     */
    public static BaseRequest<FollowPersonsModel> getUserBlogs(String aya, String usrtype, String offset, String direction, String count){
        return new PostRequest<FollowPersonsModel>(FollowPersonsModel.class, ApiUrls.PUB_BASE_URL + "pub_get_myblog")
                .addQuery("aya", aya)
                .addQuery("usrtype", usrtype)
                .addQuery("offset", offset)
                .addQuery("direction", direction)
                .addQuery("reqlen", count);
    }

    /**
     * The regad path, with the same field set as clickAd.
     */
    public static BaseRequest<IncomeSummary> regAd(String aya, String sex, String age, String address, String planId, String adId, String publisherAya, String siteid, String blogId, String longitude, String latitude){
        return new PostRequest<IncomeSummary>(IncomeSummary.class, ApiUrls.AD_BASE_URL + "regad")
                .addQuery("usrid", aya)
                .addQuery("sex", sex)
                .addQuery("age", age)
                .addQuery("areas", address)
                .addQuery("planid", planId)
                .addQuery("adid", adId)
                .addQuery("newsowner", publisherAya)
                .addQuery("siteid", siteid)
                .addQuery("blogid", blogId)
                .addQuery("longitude", longitude)
                .addQuery("latitude", latitude);
    }

    /**
     * Same path as cancelFollowUser, with the reply read as BaseResponse instead of IfansResponse.
     */
    public static BaseRequest<BaseResponse> cancelFollow(String fromAya, String toAya){
        return new PostRequest<BaseResponse>(BaseResponse.class, ApiUrls.PUB_BASE_URL + "pub_cancelfollow")
                .addQuery("fromaya", fromAya)
                .addQuery("toaya", toAya);
    }

    /**
     * The only method that uses REVIEW_BASE_URL, though its path keeps the pub_ prefix.
     */
    public static BaseRequest<BaseResponse> deleteReview(String aya, String blogid, String reviewid){
        return new PostRequest<BaseResponse>(BaseResponse.class, ApiUrls.REVIEW_BASE_URL + "pub_del_review")
                .addQuery("aya", aya)
                .addQuery("blogid", blogid)
                .addQuery("reviewid", reviewid);
    }

    /**
     * Keyed by fromaya rather than aya, as getReviews is.
     */
    public static BaseRequest<PraiseListResponse> getPraises(String fromAya, String blogId, String siteid, String direction, String count){
        return new PostRequest<PraiseListResponse>(PraiseListResponse.class, ApiUrls.PUB_BASE_URL + "pub_getpraise")
                .addQuery("fromaya", fromAya)
                .addQuery("blogid", blogId)
                .addQuery("offset", siteid)
                .addQuery("direction", direction)
                .addQuery("reqlen", count);
    }

    /**
     * IfansResponse counterpart of follow on the same pub_follow path.
     */
    public static BaseRequest<IfansResponse> followUser(String fromAya, String toAya){
        return new PostRequest<IfansResponse>(IfansResponse.class, ApiUrls.PUB_BASE_URL + "pub_follow")
                .addQuery("fromaya", fromAya)
                .addQuery("toaya", toAya);
    }

    /**
     * Uses PUB_ACCOUNT_BASE_URL; userId is sent as usrid.
     */
    public static BaseRequest<PublisherResponse> getPubAccountInfo(String aya, String usrtype, String userId){
        return new PostRequest<PublisherResponse>(PublisherResponse.class, ApiUrls.PUB_ACCOUNT_BASE_URL + "getPubAcountInfo")
                .addQuery("aya", aya)
                .addQuery("usrtype", usrtype)
                .addQuery("usrid", userId);
    }

    /**
     * Same keys and paging as getPraises, sent to pub_get_review.
     */
    public static BaseRequest<ReviewListResponse> getReviews(String fromAya, String blogId, String siteid, String direction, String count){
        return new PostRequest<ReviewListResponse>(ReviewListResponse.class, ApiUrls.PUB_BASE_URL + "pub_get_review")
                .addQuery("fromaya", fromAya)
                .addQuery("blogid", blogId)
                .addQuery("offset", siteid)
                .addQuery("direction", direction)
                .addQuery("reqlen", count);
    }

    /**
     * IfansResponse counterpart of cancelFollow on the same path.
     */
    public static BaseRequest<IfansResponse> cancelFollowUser(String fromAya, String toAya){
        return new PostRequest<IfansResponse>(IfansResponse.class, ApiUrls.PUB_BASE_URL + "pub_cancelfollow")
                .addQuery("fromaya", fromAya)
                .addQuery("toaya", toAya);
    }

    /**
     * Sends aya and blogId to pub_look; the reply is parsed as IncomeSummary, the class the ad
     * calls also use.
     */
    public static BaseRequest<IncomeSummary> lookBlog(String aya, String blogId){
        return new PostRequest<IncomeSummary>(IncomeSummary.class, ApiUrls.PUB_BASE_URL + "pub_look")
                .addQuery("aya", aya)
                .addQuery("blogid", blogId);
    }

}
