/*
 * Builds POST requests for the blog feature: posting entries and reviews, reading feeds and
 * reviews, deleting, and listing who praised an entry. Two styles are mixed: addBlog and addReview
 * serialize a whole model as the JSON body, while the others send named query fields. Every
 * request is typed with the model class its reply is parsed into. All but getBlog target a path
 * under the blog prefix from ApiUrls.
 */
package com.galrarel.android.hotchat.core.api;

import com.galrarel.android.hotchat.core.callback.BaseRequest;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.PostRequest;
import com.galrarel.android.hotchat.core.model.blog.BlogEntry;
import com.galrarel.android.hotchat.core.model.blog.BlogPost;
import com.galrarel.android.hotchat.core.model.blog.BlogStatsModel;
import com.galrarel.android.hotchat.core.model.blog.ChatMessage;
import com.galrarel.android.hotchat.core.model.blog.FriendListModel;
import com.galrarel.android.hotchat.core.model.blog.GetBlogResultsModel;
import com.galrarel.android.hotchat.core.model.blog.PraiseCountModel;
import com.galrarel.android.hotchat.core.model.blog.ReviewCountModel;

public class BlogApi {
    /**
     * 添加内容
     */
    public static BaseRequest<BlogEntry> addBlog(BlogPost blogModel) {
        // The whole model is sent as the JSON body instead of being split into separate query fields.
        return new PostRequest<BlogEntry>(BlogEntry.class, ApiUrls.BLOG_URL + "addblog").setJsonBody(blogModel);
    }

    /**
     * The message model is sent whole as the JSON body, and the reply is read only as a generic
     * BaseResponse.
     */
    public static BaseRequest<BaseResponse> addReview(ChatMessage msg) {
        return new PostRequest<BaseResponse>(BaseResponse.class, ApiUrls.BLOG_URL + "review").setJsonBody(msg);
    }

    /**
     * The requesting user goes under "fromaya" here, whereas getBlog sends the same role under
     * "from".
     */
    public static BaseRequest<BlogStatsModel> getReviews(String aya, String blogId) {
        return new PostRequest<BlogStatsModel>(BlogStatsModel.class, ApiUrls.BLOG_URL + "getreview")
                .addQuery("fromaya", aya).addQuery("id", blogId);
    }

    /**
     * The endpoint is supplied entirely by the caller, so this request can be pointed at any URL;
     * only the "from" and "id" fields are fixed.
     */
    public static BaseRequest<PraiseCountModel> getBlog(String url, String aya, String blogId) {
        return new PostRequest<PraiseCountModel>(PraiseCountModel.class, url)
                .addQuery("from", aya).addQuery("id", blogId);
    }

    /**
     * Paging values arrive as strings and are forwarded untouched, leaving offset, direction and
     * reqlen for the server to interpret. getAllBlogs adds a second user, "toaya", on top of the
     * same paging fields.
     */
    public static BaseRequest<GetBlogResultsModel> getFriendsBlogs(String aya, String offset, String direction, String reqlen) {
        return new PostRequest<GetBlogResultsModel>(GetBlogResultsModel.class, ApiUrls.BLOG_URL + "getpyq")
                .addQuery("aya", aya).addQuery("offset", offset)
                .addQuery("direction",direction).addQuery("reqlen", reqlen);
    }


    public static BaseRequest<GetBlogResultsModel> getAllBlogs(String ayaFrom, String ayaTo, String offset, String direction, String reqlen) {
        return new PostRequest<GetBlogResultsModel>(GetBlogResultsModel.class, ApiUrls.BLOG_URL + "getallblog")
                .addQuery("fromaya", ayaFrom).addQuery("toaya", ayaTo).addQuery("offset", offset)
                .addQuery("direction",direction).addQuery("reqlen", reqlen);
    }

    public static BaseRequest<BaseResponse> deleteBlog(String aya, String blogId) {
        return new PostRequest<BaseResponse>(BaseResponse.class, ApiUrls.BLOG_URL + "delblog")
                .addQuery("aya", aya).addQuery("id", blogId);
    }

    /**
     * The blog id goes out as "blogid" here, not "id" as in deleteBlog, and the reply is parsed as
     * a ReviewCountModel.
     */
    public static BaseRequest<ReviewCountModel> deleteReview(String aya, String blogId, String reviewId) {
        return new PostRequest<ReviewCountModel>(ReviewCountModel.class, ApiUrls.BLOG_URL + "delreview")
                .addQuery("aya", aya).addQuery("blogid", blogId).addQuery("reviewid", reviewId);
    }

    /**
     * The viewer goes under "fromaya" and the entry under "id"; the reply is parsed as a
     * FriendListModel.
     */
    public static BaseRequest<FriendListModel> getPraiseList(String fromAya, String id) {
        return new PostRequest<FriendListModel>(FriendListModel.class, ApiUrls.BLOG_URL + "getpraiselist")
                .addQuery("fromaya", fromAya).addQuery("id", id);
    }
}
