/*
 * Shows one blog post with its comments and praise, and lets the user comment with text or a
 * photo, praise, cancel praise, delete or report the post. The post arrives either as a serialized
 * BlogItem extra or is fetched by id in loadBlog, which converts the response; once the post
 * exists, both paths go through bindBlogData. bindBlogData fills the header and praise line,
 * creates the comment adapter and requests comments through loadBlogComments. Sending a comment
 * goes through sendComment, which reloads the comments on success. Praise changes update the local
 * lists and PraiseCollectionStore first, then queue an order with OrderManager. Leaving returns
 * counts and lists through setResultData, and a successful delete sets the static resultBlogId
 * before closing.
 */
package com.galrarel.android.hotchat.activity.friendscircle;

import android.content.Intent;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.friendscircle.adapter.BlogReviewAdapter;
import com.galrarel.android.hotchat.activity.friendscircle.local_photo.ReviewPhotoActivity;
import com.galrarel.android.hotchat.activity.friendscircle.ui.FriendCircleOtherPopup;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.ApiUrls;
import com.galrarel.android.hotchat.core.api.BlogApi;
import com.galrarel.android.hotchat.core.api.NewsApi;
import com.galrarel.android.hotchat.core.cache2.PraiseCollectionStore;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.cache3.AudioRecorder;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.event.EventBus;
import com.galrarel.android.hotchat.core.event.EventType;
import com.galrarel.android.hotchat.core.event.Observer;
import com.galrarel.android.hotchat.core.model.News.NewsDetailResponse;
import com.galrarel.android.hotchat.core.model.News.NewsDetailResponse.DetailPhoto;
import com.galrarel.android.hotchat.core.model.News.NewsDetailResponse.DetailPhotoTag;
import com.galrarel.android.hotchat.core.model.News.NewsDetailResponse.DetailUserInfo;
import com.galrarel.android.hotchat.core.model.blog.BlogStatsModel;
import com.galrarel.android.hotchat.core.model.blog.BlogStatsModel.CommentItem;
import com.galrarel.android.hotchat.core.model.blog.BlogStatsModel.PraiseUser;
import com.galrarel.android.hotchat.core.model.blog.ChatMessage;
import com.galrarel.android.hotchat.core.model.blog.GetBlogResultsModel;
import com.galrarel.android.hotchat.core.model.blog.GetBlogResultsModel.BlogIndexInfo;
import com.galrarel.android.hotchat.core.model.blog.GetBlogResultsModel.BlogPhotoTag;
import com.galrarel.android.hotchat.core.model.blog.GetBlogResultsModel.BlogPraiseUser;
import com.galrarel.android.hotchat.core.model.blog.GetBlogResultsModel.BlogReviewItem;
import com.galrarel.android.hotchat.core.model.blog.GetBlogResultsModel.BlogUserBrief;
import com.galrarel.android.hotchat.core.model.blog.GetBlogResultsModel.BlogUserInfo;
import com.galrarel.android.hotchat.core.model.blog.GetBlogResultsModel.BlogUserProfile;
import com.galrarel.android.hotchat.core.model.blog.GetBlogResultsModel.PhotoResultInfo;
import com.galrarel.android.hotchat.core.upload.UploadListener;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.core.upload.UploadTask;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.emoticon.EmoticonTextView;
import com.galrarel.android.hotchat.lib.util.BitmapUtils;
import com.galrarel.android.hotchat.lib.util.BitmapUtils.DecodedBitmap;
import com.galrarel.android.hotchat.lib.util.FileUtils;
import com.galrarel.android.hotchat.lib.util.GsonUtils;
import com.galrarel.android.hotchat.lib.util.KeyboardUtils;
import com.galrarel.android.hotchat.lib.util.ListViewUtils;
import com.galrarel.android.hotchat.lib.util.NetworkUtil;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.util.TimeUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.lib.util.ViewAnimUtil;
import com.galrarel.android.hotchat.lib.widget.ComputeListView;
import com.galrarel.android.hotchat.server.order.OrderData;
import com.galrarel.android.hotchat.server.order.OrderManager;
import com.galrarel.android.hotchat.server.order.impl.BasePraiseOrder.PraiseData;
import com.galrarel.android.hotchat.server.order.impl.PraiseCancelOrder;
import com.galrarel.android.hotchat.server.order.impl.PraiseOrder;
import com.galrarel.android.hotchat.ui.AudioRecorderView.SendAudioListener;
import com.galrarel.android.hotchat.ui.send_message_layout.CommentSendMessageLayout;
import com.galrarel.android.hotchat.widget.dialog.YesNoDialog;
import com.galrarel.android.hotchat.widget.dialog.YesNoDialog.OnYesNoListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 博客评论详情
 */
public class BlogCommentActivity extends BaseActivity implements OnClickListener, Observer, SendAudioListener {
    /**
     * 操作了需要回退到列表的博客的id
     */
    public static String resultBlogId = "";
    /**
     * 评论列表
     */
    private List<BlogReviewItem> reviewList;
    /**
     * 赞过列表
     */
    private List<PraiseUser> praiseList = new ArrayList<PraiseUser>();
    /**
     * Post shown on this screen. When no "friend_blog" extra was passed it stays null until
     * loadBlog succeeds, which is why showMoreMenu and setResultData check it before use.
     */
    private GetBlogResultsModel.BlogItem blog;
    private ComputeListView commentListView;
    /**
     * 回复对象的id，为空表示直接评论
     */
    private String replyToId = "";
    private ImageView praiseButton;
    private EditText inputBox;
    /**
     * 已上传的评论图片名
     */
    private String uploadedPhotoName;
    /**
     * Tag sent with a photo comment. It is reset to empty in bindBlogData and again before each
     * photo comment is built.
     */
    private String photoTag;
    /**
     * 评论数
     */
    private String commentCount;
    /**
     * 赞数
     */
    private String praiseCount;
    /**
     * 评论列表适配器
     */
    private BlogReviewAdapter reviewAdapter;
    private TextView reviewTime;
    private TextView praisePeopleText;
    private CommentSendMessageLayout sendMessageLayout;
    /**
     * 赞头像
     */
    private ImageView praisePeopleImg;
    private EmoticonTextView contentText;

    /**
     * Looks up the views, then chooses where the post comes from. A BlogItem serialized under
     * "friend_blog" is bound at once; otherwise the id under "blog_id" is fetched, and binding
     * happens only when that response arrives.
     */
    private void initViews() {
        praiseButton = (ImageView) findViewById(R.id.btn_praise);
        findViewById(R.id.btn_review).setOnClickListener(this);
        praisePeopleImg = (ImageView) findViewById(R.id.praise_people_img);
        commentListView = (ComputeListView) findViewById(R.id.lv_blog_review_list);
        sendMessageLayout = (CommentSendMessageLayout) findViewById(R.id.ly_blog_review_info);
        inputBox = (EditText) findViewById(R.id.input_box);
        reviewTime = (TextView) findViewById(R.id.review_time);
        praisePeopleText = (TextView) findViewById(R.id.praise_people);
        contentText = (EmoticonTextView) findViewById(R.id.content);
        findViewById(R.id.circle_more).setOnClickListener(this);

        // 如果bloginfo为空，则从网络获取博客信息
        blog = (GetBlogResultsModel.BlogItem) getIntent().getSerializableExtra("friend_blog");
        if (blog == null) {
            loadBlog(getIntent().getStringExtra("blog_id"));
        }
        else {
            bindBlogData(blog.getBlogId());
        }
    }

    /**
     * 赞过的标题过多时，展示的文字做的截断处理
     *
     * @param px
     *            单行可用宽度
     * @param praiseTextWidth
     *            赞过标题的长度
     * @param praiseTextLength
     *            赞过标题的字符长度
     * @param praiseList
     *            赞过列表
     * @param postfix
     *            后缀
     */
    private void truncatePraiseNames(int px, int praiseTextWidth, int praiseTextLength,
            List<BlogPraiseUser> praiseList, String postfix) {
        // Converts the room of two lines, less the width reserved for the count suffix, into a
        // character budget using the measured text's characters per pixel. Example: px 600,
        // reserved 100, text 2200 px wide for 110 chars gives (1200 - 100) / 2200 * 110 = 55
        // characters.
        int targetWidth = (int) ((float) (px*2 - getPraiseTextWidth()) / praiseTextWidth * praiseTextLength);
        // Walks the names from the end, subtracting each name's length, until the remaining length
        // drops under the budget. The name at index i is the one whose removal got below it, so
        // only names before i are kept. If the budget is never reached, the text view is left
        // unchanged.
        for (int i = praiseList.size() - 1; i >= 0; i--) {
            int nameLength = praiseList.get(i).getNickName().length();
            praiseTextLength -= nameLength;
            if (praiseTextLength < targetWidth) {
                // Kept names are joined with a full-width comma, the trailing separator is removed
                // and the count suffix is appended, so a cut list always ends with the postfix.
                StringBuilder stringBuilder = new StringBuilder();
                for (int j = 0; j < i; j++) {
                    stringBuilder.append(praiseList.get(j).getNickName());
                    stringBuilder.append("，");
                }
                if (stringBuilder.length() > 0) {
                    stringBuilder.setLength(stringBuilder.length() - 1);
                }
                stringBuilder.append(postfix);
                praisePeopleText.setText(stringBuilder.toString());
                break;
            }
        }
    }

    /**
     * 发送评论请求
     */
    private void sendComment(ChatMessage reviewInfo) {
        // 校验网络
        if (!NetworkUtil.isNetworkAvailable()) {
            // Without a network nothing is sent. sendTextComment has already cleared the input box
            // by the time it calls here.
            ToastUtils.showToast(R.string.no_network);
            return;
        }
        // 添加回调
        BlogApi.addReview(reviewInfo).execute(addCallback(new RequestCallback<BaseResponse>() {
            @Override
            public void onRequestFailure(BaseResponse response) {
                // Each handler removes its own callback after running, undoing the addCallback
                // registration made when the request was executed.
                ToastUtils.showDebugToast(R.string.blog_comment_failed);
                removeCallback(this);
            }

            @Override
            public void onRequestSuccess(BaseResponse response) {
                ((EditText) findViewById(R.id.input_box)).setHint(LibApplication.getStringRes(R.string.write_comments));
                // On success the reply target is cleared and the comments are reloaded from the
                // server rather than the new one being appended locally. The reload also refreshes
                // the comment count and praise data.
                sendMessageLayout.showKeyboard();
                ToastUtils.showDebugToast(R.string.blog_comment_success);
                // 清除replyId字段
                replyToId = "";
                // 刷新评论列表
                loadBlogComments(CurrentUserManager.getCurrentUser().getAya(), blog.getBlogId());
                removeCallback(this);
            }
        }));
    }

    /**
     * 删除评论
     */
    private void deleteComment(final String blogId, String commentId) {
        // Deletes an entry through NewsApi using the current user's aya, the post id and
        // commentId; the only caller passes the post's site id as commentId.
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtils.showToast(R.string.no_network);
            return;
        }
        NewsApi.deleteBlog(CurrentUserManager.getCurrentUser().getAya(), blogId, commentId)
                .execute(addCallback(new RequestCallback<BaseResponse>() {
            @Override
            public void onRequestFailure(BaseResponse response) {
                removeCallback(this);
            }

            @Override
            public void onRequestSuccess(BaseResponse response) {
                // finish() only schedules the close, so resultBlogId is still assigned afterwards
                // and the list screen can learn which post was affected.
                finish();
                resultBlogId = blogId;
                removeCallback(this);
            }
        }));
    }

    /**
     * Deletes a shared web post identified by the owner's aya, user type, post id and site id. A
     * failure shows a toast; success closes the screen and records the post id in resultBlogId.
     */
    private void deleteReply(String aya, String type, final String blogId, String siteId) {
        NewsApi.deleteWebBlog(aya, type, blogId, siteId).execute(addCallback(new RequestCallback<BaseResponse>() {
            @Override
            public void onRequestFailure(BaseResponse response) {
                ToastUtils.showToast(R.string.delete_failue);
                removeCallback(this);
            }

            @Override
            public void onRequestSuccess(BaseResponse response) {
                finish();
                resultBlogId = blogId;
                removeCallback(this);
            }
        }));
    }

    /**
     * 将replylist转换为bloginfolist 并只取前5条
     */
    private void fillReviewList(List<CommentItem> list) {
        // Rebuilds reviewList in place. After bindBlogData this list is the post's own review
        // list, so the post object changes as well, and it is the list sent back in setResultData.
        reviewList.clear();
        for (CommentItem item : list) {
            BlogReviewItem reviewInfo = new BlogReviewItem();
            reviewInfo.setReviewId(item.getReviewId());
            // A comment without a photo becomes type "0" carrying its text. A comment with a photo
            // becomes type "1" carrying only the photo name.
            if (TextUtils.isEmpty(item.getPhoto())) {
                reviewInfo.setType("0");
                reviewInfo.setMsg(item.getMsg());
            }
            else {
                reviewInfo.setType("1");
                reviewInfo.setPhoto(item.getPhoto());
            }
            BlogUserBrief reviewerInfo = new BlogUserBrief();
            reviewerInfo.setAya(item.getFromUser().getAya());
            reviewerInfo.setPhoto(item.getFromUser().getPhoto());
            reviewerInfo.setNickName(item.getFromUser().getNickName());
            reviewerInfo.setSex(item.getFromUser().getSex());
            reviewInfo.setFromUser(reviewerInfo);

            BlogUserInfo userInfo = new BlogUserInfo();
            userInfo.setAya(item.getToUser().getAya());
            userInfo.setPhoto(item.getToUser().getPhoto());
            userInfo.setNickName(item.getToUser().getNickName());
            userInfo.setSex(item.getToUser().getSex());
            reviewInfo.setToUser(userInfo);

            // The cap is checked before adding, so at most five items from the head of the given
            // list are kept. With seven comments, the loop stops while converting the sixth.
            if (reviewList.size() >= 5) {
                break;
            }
            reviewList.add(reviewInfo);
        }
    }

    /**
     * 加载评论
     */
    private void loadBlogComments(String aya, String blogId) {
        // With no network the reload is skipped, and the adapter and counts keep their previous
        // values.
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtils.showToast(R.string.no_network);
            return;
        }
        BlogApi.getReviews(aya, blogId).execute(addCallback(new RequestCallback() {
            public void handleSuccess(BlogStatsModel response) {
                // fillReviewList runs before the in-place reversal, so the five-item summary keeps
                // server order while the adapter receives the reversed list.
                fillReviewList(response.getReviews());
                Collections.reverse(response.getReviews()); // 注意,需要倒序显示
                reviewAdapter.setBlog(response);
                // The list's height is set to fit all its rows, then the selection moves to the
                // last row of the reversed list.
                ListViewUtils.setListViewHeight(commentListView);
                commentListView.setSelection(reviewAdapter.getCount());
                // 更新评论数和赞过数，回退至列表时刷新
                commentCount = response.getReviewCount();
                // praiseCount is taken from the response's praise flag, and praiseList is replaced
                // by the server's list rather than merged with it.
                praiseCount = response.getPraiseFlag();
                praiseList = response.getPraiseList();
                // 更新博客赞过列表
                blog.getPraiseList().clear();
                for (PraiseUser praiseUser : praiseList) {
                    BlogPraiseUser blogPraiseUser = new BlogPraiseUser();
                    blogPraiseUser.setNickName(praiseUser.getNickName());
                    blogPraiseUser.setSex(praiseUser.getSex());
                    blogPraiseUser.setPhoto(praiseUser.getPhoto());
                    blog.getPraiseList().add(blogPraiseUser);
                }
                removeCallback(this);
            }

            public void handleFailure(BlogStatsModel response) {
                ToastUtils.showToast(R.string.request_data_fail);
                removeCallback(this);
            }

            // The raw RequestCallback receives a BaseResponse, and both paths cast it to
            // BlogStatsModel before handling it.
            @Override
            public void onRequestFailure(BaseResponse response) {
                handleFailure((BlogStatsModel) response);
            }

            @Override
            public void onRequestSuccess(BaseResponse response) {
                handleSuccess((BlogStatsModel) response);
            }
        }));
    }

    /**
     * 上传评论图片
     */
    private void uploadPhoto(final String photoPath) {
        // 获取照片宽高
        DecodedBitmap bitmap = BitmapUtils.decodeBitmap(photoPath);
        // Width and height are read from the local file before uploading because they travel with
        // the comment message built in onSuccess.
        final int width = bitmap.getSize().getWidth();
        final int height = bitmap.getSize().getHeight();

        // 上传图片，到回调中完成请求
        UploadTask uploadTask = new UploadTask(photoPath, new UploadListener() {
            @Override
            public void onStart() {
                // Opens a progress dialog with a maximum of 100, which onProgress then updates.
                ToastUtils.showProgressDialogMax(BlogCommentActivity.this,
                        LibApplication.getStringRes(R.string.uploading), 100, false, false);
            }

            @Override
            public void onProgress(int progress) {
                ToastUtils.setProgressDialogProgress(progress);
            }

            @Override
            public void onSuccess(UploadResponse response) {
                ToastUtils.dismissProgressDialog();
                // The server returns the file's MD5, which serves both as the image cache key and
                // as the photo name sent in the comment.
                String newImgUrl = response.getInfo().getMd5();
                String cacheFile = ImageLoader.getCacheDir();
                // 将选择的图片的文件名和内容 复制到一个新的文件
                if (FileUtils.copyFile(photoPath, cacheFile)) {
                    ToastUtils.showDebugToast(R.string.photo_copy_success);
                }
                else {
                    ToastUtils.showDebugToast(R.string.photo_copy_failure);
                    FileUtils.deletePath(cacheFile);
                }
                // 重命名 复制图片文件
                if (!ImageLoader.isImageCached(newImgUrl, cacheFile)) {
                    ToastUtils.showDebugToast(R.string.rename_fail);
                    FileUtils.deletePath(cacheFile);
                }
                uploadedPhotoName = response.getInfo().getMd5();
                photoTag = "";
                ((EditText) findViewById(R.id.input_box)).setText(null); // 清空输入框

                // A photo comment carries an empty text field, plus the photo name, width and
                // height as strings, the tag and the current reply target.
                ChatMessage reviewInfo = new ChatMessage(CurrentUserManager.getCurrentUser().getAya(), replyToId,
                        blog.getBlogId(), "", uploadedPhotoName, String.valueOf(width), String.valueOf(height),
                        photoTag);
                sendComment(reviewInfo);
            }

            @Override
            public void onFailure(UploadResponse response) {
                // On upload failure the dialog is closed and no comment is sent.
                ToastUtils.dismissProgressDialog();
                ToastUtils.showToast(R.string.upload_fail);
            }
        });
        uploadTask.execute();
    }

    /**
     * 删除主题
     */
    private void deleteBlog(final String blogId) {
        // 校验网络
        if (!NetworkUtil.isNetworkAvailable()) {
            // Without a network the post is not deleted and the screen stays open.
            ToastUtils.showToast(R.string.no_network);
            return;
        }
        // 添加回调
        BlogApi.deleteBlog(CurrentUserManager.getCurrentUser().getAya(), blogId)
                .execute(addCallback(new RequestCallback<BaseResponse>() {
            @Override
            public void onRequestFailure(BaseResponse response) {
                ToastUtils.showToast(R.string.delete_data_failure);
                removeCallback(this);
            }

            @Override
            public void onRequestSuccess(BaseResponse response) {
                // As with the other deletes, resultBlogId is set after finish() so the list screen
                // can drop the deleted post.
                finish();
                resultBlogId = blogId;
                removeCallback(this);
            }
        }));
    }

    /**
     * 加载单条博客信息，并转换为BlogItem
     */
    private void loadBlog(final String blogId) {
        // Fetches a single post and maps the detail response, field by field, into the BlogItem
        // shape the rest of the screen uses, then binds it.
        NewsApi.getSingleBlog(CurrentUserManager.getCurrentUser().getAya(), blogId)
                .execute(addCallback(new RequestCallback() {
            public void handleSuccess(NewsDetailResponse response) {
                GetBlogResultsModel.BlogItem blogItem = new GetBlogResultsModel.BlogItem();
                blogItem.setTurnFlag(response.getBody().getTurnCount());

                BlogIndexInfo indexInfo = new BlogIndexInfo();
                indexInfo.setOwner(response.getBody().getIndexInfo().getOwner());
                indexInfo.setDescribe(response.getBody().getIndexInfo().getDescribe());
                indexInfo.setTime(response.getBody().getIndexInfo().getTime());
                indexInfo.setType(response.getBody().getIndexInfo().getType());

                blogItem.setIndexInfo(indexInfo);
                blogItem.setSrcBlogId("");
                blogItem.setBlogId(blogId);
                List<PhotoResultInfo> photos = new ArrayList<PhotoResultInfo>();
                List<BlogPhotoTag> photoTags;
                // Each photo is copied together with its tags. A fresh tag list is created for
                // each photo, so photos never share a tag list.
                for (DetailPhoto detailPhoto : response.getBody().getPhotos()) {
                    PhotoResultInfo photo = new PhotoResultInfo();
                    photo.setHeight(detailPhoto.getHeight());
                    photo.setWidth(detailPhoto.getWidth());
                    photo.setOwner(detailPhoto.getOwner());
                    photo.setPicid(detailPhoto.getPicId());
                    photo.setSize(detailPhoto.getSize());
                    photo.setUrl(detailPhoto.getUrl());
                    photoTags = new ArrayList<BlogPhotoTag>();
                    for (DetailPhotoTag detailPhotoTag : detailPhoto.getTags()) {
                        BlogPhotoTag blogPhotoTag = new BlogPhotoTag();
                        blogPhotoTag.setType(detailPhotoTag.getType());
                        blogPhotoTag.setDirection(detailPhotoTag.getDirection());
                        blogPhotoTag.setLabel(detailPhotoTag.getLabel());
                        blogPhotoTag.setPosX(detailPhotoTag.getPosX());
                        blogPhotoTag.setPosY(detailPhotoTag.getPosY());
                        photoTags.add(blogPhotoTag);
                    }
                    photo.setTagList(photoTags);
                    photos.add(photo);
                }
                blogItem.setPhotos(photos);
                blogItem.setReviewFlag(response.getBody().getReviewCount()); // 留言数
                blogItem.setPraiseFlag(response.getBody().getPraiseCount()); // 赞数
                blogItem.setVideo(response.getBody().getVideo());

                BlogUserProfile userInfo = new BlogUserProfile();
                userInfo.setNickName(response.getBody().getUserInfo().getNickname());
                userInfo.setPhoto(response.getBody().getUserInfo().getPhoto());
                blogItem.setUserInfo(userInfo);

                blogItem.setContext(response.getBody().getContext()); // 博客信息
                blogItem.setTime(response.getBody().getTime());

                blogItem.setOwner(response.getBody().getOwner());
                blogItem.setSrcType(response.getBody().getSrcType());
                blogItem.setUserType(response.getBody().getUsrType());
                blogItem.setPosition(response.getBody().getPosition());
                blogItem.setTitle(response.getBody().getTitle());
                blogItem.setPic(response.getBody().getPic());
                blogItem.setSrcBlogId(response.getBody().getSrcBlogId());
                blogItem.setArticleUrl(response.getBody().getArticleUrl());
                blogItem.setSiteId(response.getBody().getSiteId());

                // Praisers fill two parallel lists: the post's BlogPraiseUser list and a new
                // praiseList. The new praiseList replaces any earlier one and is what
                // setResultData returns.
                List<BlogPraiseUser> praiseUsers = new ArrayList<BlogPraiseUser>();
                praiseList = new ArrayList<PraiseUser>();
                for (DetailUserInfo detailUserInfo : response.getBody().getPraisers()) {
                    // 补充博客赞过信息
                    BlogPraiseUser blogPraiseUser = new BlogPraiseUser();
                    blogPraiseUser.setPhoto(detailUserInfo.getPhoto());
                    blogPraiseUser.setSex(detailUserInfo.getSex());
                    blogPraiseUser.setNickName(detailUserInfo.getNickname());
                    praiseUsers.add(blogPraiseUser);
                    // 同时给PraiseList更新
                    PraiseUser praiseUser = new PraiseUser();
                    praiseUser.setPhoto(detailUserInfo.getPhoto());
                    praiseUser.setSex(detailUserInfo.getSex());
                    praiseUser.setNickName(detailUserInfo.getNickname());
                    praiseList.add(praiseUser);
                }
                blogItem.setPraiseList(praiseUsers);
                // blog must be assigned before bindBlogData, because every binding step reads it.
                blog = blogItem;

                bindBlogData(blogId);
                removeCallback(this);
            }

            // On failure nothing is bound, so blog stays null and the views stay empty.
            public void handleFailure(NewsDetailResponse response) {
                removeCallback(this);
            }

            @Override
            public void onRequestFailure(BaseResponse response) {
                handleFailure((NewsDetailResponse) response);
            }

            @Override
            public void onRequestSuccess(BaseResponse response) {
                handleSuccess((NewsDetailResponse) response);
            }
        }));
    }

    private void refreshPraiseInfo() {
        // praiseFlag holds the praise count as text, and a count of 0 hides the praise row.
        // parseInt throws if the text is not numeric.
        int praiseTimes = Integer.parseInt(blog.getPraiseFlag());
        if (praiseTimes == 0) {
            findViewById(R.id.ly_praise).setVisibility(View.GONE);
        }
        else {
            findViewById(R.id.ly_praise).setVisibility(View.VISIBLE);

            // 设置赞集合
            StringBuilder praiseStringBuilder = new StringBuilder();
            int praiseSize = blog.getPraiseList().size();
            if (praiseSize > 0) {
                for (int i = 0; i < praiseSize; i++) {
                    String friendName = blog.getPraiseList().get(i).getNickName();
                    // If the current user's nickname appears among the praisers, the post is
                    // recorded in PraiseCollectionStore so the praise button shows as selected.
                    if (TextUtils.equals(friendName, CurrentUserManager.getCurrentUser().getNickName())) {
                        PraiseCollectionStore.add(blog.getBlogId());
                    }
                    praiseStringBuilder.append(friendName);
                    praiseStringBuilder.append(",");
                }
                // Drops the trailing comma. This is reached only with at least one name, so the
                // builder is never empty here. A non-zero count with an empty list leaves the row
                // visible with its previous text.
                praiseStringBuilder.setLength(praiseStringBuilder.length() - 1);
                showPraisePeople(praiseStringBuilder.toString(), praiseTimes, (blog.getPraiseList()));
            }
        }
    }

    /**
     * Chooses between showing the full name list, the full list plus a count suffix, or a
     * truncated list plus the suffix, based on the measured width of the names.
     */
    public void showPraisePeople(String praiseString, int praiseCount, List<BlogPraiseUser> praisesList) {
        int width = ScreenUtils.getScreenWidth();
        // The available width is the screen width less 40 dp, and the text may use two lines,
        // which is why the comparisons below double it.
        int contentWidth = width - ScreenUtils.dpToPx(40);
        int length = praiseString.length();
        int textWidth = (int) Layout.getDesiredWidth(praiseString, 0, length, praisePeopleText.getPaint());

        // Above 9 praisers the suffix is always shown: with the full names if they plus the
        // reserved suffix width fit in two lines, otherwise with the names truncated. At 9 or
        // fewer, the plain names are shown unless they exceed two lines, in which case they are
        // cut and the suffix is added.
        if (praiseCount > 9) {
            String postfix = LibApplication.getStringRes(R.string.wait) + praiseCount
                    + LibApplication.getStringRes(R.string.people_praise);
            if (getPraiseTextWidth() + textWidth < contentWidth*2) {
                praisePeopleText.setText(praiseString + postfix);
            }
            else {
                truncatePraiseNames(contentWidth, textWidth, length, praisesList, postfix);
            }
        }
        else {
            if (contentWidth*2 < textWidth) {
                String postfix = LibApplication.getStringRes(R.string.wait) + praiseCount
                        + LibApplication.getStringRes(R.string.people_praise);
                truncatePraiseNames(contentWidth, textWidth, length, praisesList, postfix);
            }
            else {
                praisePeopleText.setText(praiseString);
            }
        }
    }

    /**
     * Cached pixel width of the thousand_praise string, used as the room reserved for the count
     * suffix; 0 means it has not been measured yet.
     */
    private int praiseTextWidth;

    private int getPraiseTextWidth() {
        if (praiseTextWidth == 0) {
            // Measures with praisePeopleText's paint, so this can only run after initViews has
            // looked that view up.
            String thousandTip = LibApplication.getStringRes(R.string.thousand_praise);
            praiseTextWidth = (int) Layout.getDesiredWidth(thousandTip, 0, thousandTip.length(),
                    praisePeopleText.getPaint());
        }
        return praiseTextWidth;
    }

    /**
     * Fills the header, praise state and comment list for the current post, wires the comment
     * adapter and the praise button, and resets the per-post state: comment and praise counts,
     * reviewList, and the pending photo name and tag.
     */
    public void bindBlogData(final String blogId) {
        // 判断是否赞过
        if (findMyPraise() != null) {
            PraiseCollectionStore.add(blog.getBlogId());
        }

        // 如果已经存在被赞数据库
        if (PraiseCollectionStore.contains(blog.getBlogId())) {
            praiseButton.setSelected(true);
        }
        else {
            praiseButton.setSelected(false);
        }

        ImageView reviewHeadImg = (ImageView) findViewById(R.id.review_head_img);
        TextView commentNumView = (TextView) findViewById(R.id.comment_num);

        // The comment count line is only made visible when the count is above 0; nothing here
        // hides it again.
        if (Integer.parseInt(blog.getReviewFlag()) > 0) {
            commentNumView.setVisibility(View.VISIBLE);
            commentNumView.setText(LibApplication.getStringFormat(R.string.all_review, blog.getReviewFlag()));
        }

        // 获取头像完整Url
        String photoUrl = UploadResponse.buildUrl(blog.getUserInfo().getPhoto());
        // The avatar is requested at 30 dp square. Sex "1" selects the women placeholder, and any
        // other value selects the men placeholder.
        int perferSize = ScreenUtils.dpToPx(30);
        // 设置头像显示
        ImageLoader.showImage(reviewHeadImg, photoUrl, perferSize, perferSize,
                "1".equals(blog.getUserInfo().getSex()) ? R.drawable.icon_women_default : R.drawable.icon_man_default);
        ((TextView) findViewById(R.id.review_name)).setText(blog.getUserInfo().getNickName());
        // 更新时间
        if (blog.getIndexInfo().getType().equals("0")) {
            // Posts whose index type is "0" show the post's own time; others show the index
            // entry's time.
            TimeUtils.setDateLabel(blog.getTime(), reviewTime);
        }
        else {
            TimeUtils.setDateLabel(blog.getIndexInfo().getTime(), reviewTime);
        }
        // 设置标题
        String title = blog.getContext();
        if (!TextUtils.isEmpty(title)) {
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(title);
        }

        // 更新点赞状态
        refreshPraiseInfo();
        // 加载评论
        loadBlogComments(CurrentUserManager.getCurrentUser().getAya(), blogId);
        findViewById(R.id.check_touch).setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                sendMessageLayout.showKeyboard();
                // Returning false lets the touch carry on to the view's other handling while the
                // keyboard is shown.
                return false;
            }
        });

        // The adapter is created after the comment request has been started, and that request's
        // success handler uses both this adapter and reviewList, which is assigned further down.
        reviewAdapter = new BlogReviewAdapter(this, blogId);
        reviewAdapter.setListener(new BlogReviewAdapter.ReviewActionListener() {
            @Override
            public void onReviewClicked(CommentItem reviewInfo) {
                // 点击评论人名，回复该条评论
                if (!reviewInfo.getFromUser().getAya().equals(CurrentUserManager.getCurrentUser().getAya())) {
                    // Clicking another user's comment aims the reply at that user's aya and puts
                    // their name in the hint. Clicking one's own comment falls back to a plain
                    // comment.
                    replyToId = reviewInfo.getFromUser().getAya();
                    inputBox.setHint(LibApplication.getStringFormat(R.string.reply, reviewInfo.getFromUser()
                            .getNickName()));
                }
                else {
                    replyToId = "";
                    inputBox.setHint(LibApplication.getStringRes(R.string.write_comments));
                }
                sendMessageLayout.hideInput();
            }

            @Override
            public void onReviewRemoved(String count) {
                // The adapter reports the new count as text, and that becomes the comment count
                // returned to the list screen.
                commentCount = count;
                // reviewList goes back to the feed: refill it from the comments left (shown reversed)
                List<CommentItem> left = new ArrayList<CommentItem>();
                // The adapter holds the reversed list, so reading it from the last index to the
                // first restores server order before fillReviewList keeps the first five.
                for (int i = reviewAdapter.getCount() - 1; i >= 0; i--) {
                    left.add((CommentItem) reviewAdapter.getItem(i));
                }
                fillReviewList(left);
            }
        });
        commentListView.setAdapter(reviewAdapter);

        uploadedPhotoName = "";
        photoTag = "";

        // 默认对该条博客的操作
        commentCount = blog.getReviewFlag();
        praiseCount = blog.getPraiseFlag();
        // reviewList now points at the post's own list, so later fillReviewList calls edit the
        // post object too.
        reviewList = blog.getReviewList();

        // 如果赞过了，则改变图标
        if (PraiseCollectionStore.contains(blogId)) {
            praiseButton.setSelected(true);
        }
        else {
            praiseButton.setSelected(false);
        }
        praiseButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 校验是否赞过
                if (PraiseCollectionStore.contains(blog.getBlogId())) {
                    // 取消赞
                    YesNoDialog dialog = new YesNoDialog(BlogCommentActivity.this);
                    // When the post is already praised, cancelling requires confirmation in a
                    // yes/no dialog, and declining does nothing.
                    dialog.setTitle(LibApplication.getStringRes(R.string.miss_praise));
                    dialog.setListener(new OnYesNoListener() {
                        @Override
                        public void onConfirm(YesNoDialog dialog) {
                            cancelPraise();
                        }

                        @Override
                        public void onCancel(YesNoDialog dialog) {
                        }
                    });
                    dialog.show();
                }
                else {
                    // 添加赞
                    addPraise();
                    // Praise is applied without confirmation, and the button plays an animation.
                    ViewAnimUtil.play(praiseButton);
                }
            }
        });
    }

    /**
     * Sends the four remaining clickable views to onClick; btn_review and circle_more are wired in
     * initViews.
     */
    private void bindClickListeners() {
        findViewById(R.id.ly_praise).setOnClickListener(this);
        findViewById(R.id.ly_blog_review_back).setOnClickListener(this);
        findViewById(R.id.send).setOnClickListener(this);
        findViewById(R.id.send_photo).setOnClickListener(this);
    }

    private void showMoreMenu() {
        // The menu needs the post's owner and type, so it is not shown until a post has been
        // bound.
        if (blog == null) {
            return;
        }
        String reviewType = "";
        // The popup receives type "1" when the current user owns the post and type "2" otherwise.
        if (blog.getIndexInfo().getOwner().equals(CurrentUserManager.getCurrentUser().getAya())) {
            reviewType = "1";
        }
        else {
            reviewType = "2";
        }
        FriendCircleOtherPopup popup = new FriendCircleOtherPopup(this, reviewType,
                new FriendCircleOtherPopup.PopupActionListener() {
            @Override
            public void onDeleteClick(FriendCircleOtherPopup popup) {
                // Index type "0" with source type "0" deletes the post itself. Other source types
                // delete through deleteReply when a title is present, otherwise through
                // deleteComment with the site id. Any other index type deletes the post.
                if (blog.getIndexInfo().getType().equals("0")) {
                    if (blog.getSrcType().equals("0")) {
                        deleteBlog(blog.getBlogId());
                    }
                    else {
                        if (blog.getTitle() != null) {
                            deleteReply(CurrentUserManager.getCurrentUser().getAya(),
                                    blog.getUserType(), blog.getBlogId(), blog.getSiteId());
                        }
                        else {
                            deleteComment(blog.getBlogId(), blog.getSiteId());
                        }
                    }
                }
                else {
                    deleteBlog(blog.getBlogId());
                }
                popup.dismiss();
            }

            @Override
            public void onComplainClick(FriendCircleOtherPopup popup) {
                // Reporting opens ReportActivity with the whole post passed under "friend_blog".
                Intent intent = new Intent(BlogCommentActivity.this, ReportActivity.class).setFlags(0);
                intent.putExtra("friend_blog", blog);
                startActivity(intent);
                popup.dismiss();
            }
        });
        popup.showFullWidthDropDown(getContentView());
    }

    private void sendTextComment() {
        // Whitespace-only input counts as empty and only shows a prompt.
        String text = ((EditText) findViewById(R.id.input_box)).getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            ToastUtils.showToast(R.string.please_comment_information);
        }
        else {
            ((EditText) findViewById(R.id.input_box)).setText(null);

            // A text comment sends empty photo name, width, height and tag fields, plus the
            // current reply target.
            ChatMessage reviewInfo = new ChatMessage(CurrentUserManager.getCurrentUser().getAya(), replyToId,
                    blog.getBlogId(), text, "", "", "", "");
            sendComment(reviewInfo);
        }
    }

    /**
     * Packs the comment and praise counts, the post id, the five-item review summary and the
     * praise list as the activity's result. It is called from both the back key and the back
     * button.
     */
    private void setResultData() {
        if (blog != null) {
            Intent intent = new Intent();
            intent.putExtra("comment_num", commentCount);
            intent.putExtra("praise_num", praiseCount);
            intent.putExtra("comment_blog_id", blog.getBlogId());
            // Both lists are cast to Serializable for the intent. praiseList is whichever list was
            // last assigned: by loadBlog, by the comment reload, or the initial empty one.
            intent.putExtra("review_list", (Serializable) this.reviewList);
            intent.putExtra("praise_list", (Serializable) this.praiseList);
            // No result is set while blog is still null.
            setResult(RESULT_OK, intent);
        }
    }

    /**
     * 返回已赞的对象，如果没有赞，返回约定为null
     */
    private BlogPraiseUser findMyPraise() {
        // A praise entry counts as the current user's only when both nickname and photo match;
        // otherwise the method returns null.
        for (BlogPraiseUser blogPraiseUser : blog.getPraiseList()) {
            if (TextUtils.equals(blogPraiseUser.getNickName(), CurrentUserManager.getCurrentUser().getNickName())
                    && TextUtils.equals(blogPraiseUser.getPhoto(), CurrentUserManager.getCurrentUser().getPhoto())) {
                return blogPraiseUser;
            }
        }
        return null;
    }

    private void addPraise() {
        // The user is added to both lists only if no matching entry exists, but the count below is
        // raised either way, for example "3" becomes "4".
        if (findMyPraise() == null) {
            String photo = CurrentUserManager.getCurrentUser().getPhoto();
            String sex = CurrentUserManager.getCurrentUser().getSex();
            String nickName = CurrentUserManager.getCurrentUser().getNickName();

            PraiseUser praiseUser = new PraiseUser();
            praiseUser.setPhoto(photo);
            praiseUser.setSex(sex);
            praiseUser.setNickName(nickName);
            praiseList.add(praiseUser);

            BlogPraiseUser blogPraiseUser = new BlogPraiseUser();
            blogPraiseUser.setPhoto(photo);
            blogPraiseUser.setSex(sex);
            blogPraiseUser.setNickName(nickName);
            blog.getPraiseList().add(blogPraiseUser);
        }
        // 点赞数自加1
        praiseCount = String.valueOf(Integer.parseInt(praiseCount) + 1);
        praiseButton.setSelected(true);
        // The post's praise flag must be updated before refreshPraiseInfo, which reads it to
        // decide visibility and the suffix count.
        blog.setPraiseFlag(praiseCount);
        refreshPraiseInfo();

        // 添加点赞记录到数据库
        PraiseCollectionStore.add(blog.getBlogId());
        // 让赞同步到后台
        PraiseData praiseData = new PraiseData();
        praiseData.fromIya = CurrentUserManager.getCurrentUser().getAya();
        praiseData.id = blog.getBlogId();

        // The praise is not sent here. It is queued to OrderManager with the praise URL and with
        // cancelpraise as the opposite call, after the UI and store have already been updated.
        OrderData orderData = new OrderData(CurrentUserManager.getCurrentUser().getAya(), PraiseOrder.class.getName(),
                ApiUrls.BLOG_URL + "praise", GsonUtils.getGson().toJson(praiseData));
        orderData.setOppositeUrlApi(ApiUrls.BLOG_URL + "cancelpraise");
        OrderManager.getInstance().addTask(orderData);
    }

    private void cancelPraise() {
        // 赞数自减1
        int tempCount = Integer.parseInt(praiseCount) - 1;
        // The count is clamped at zero: "0" gives -1, which is stored as "0".
        praiseCount = String.valueOf(tempCount < 0 ? 0 : tempCount);
        blog.setPraiseFlag(praiseCount);
        // 修改BlogInfo 和 praiseList
        BlogPraiseUser myBlogPraise = findMyPraise();
        if (myBlogPraise != null) {
            // The post's list is matched by nickname and photo, while the loop below drops only
            // the first praiseList entry with the current nickname.
            blog.getPraiseList().remove(myBlogPraise);
        }
        for (int i = 0; i < praiseList.size(); i++) {
            if (TextUtils.equals(praiseList.get(i).getNickName(), CurrentUserManager.getCurrentUser().getNickName())) {
                praiseList.remove(i);
                break;
            }
        }
        praiseButton.setSelected(false);
        refreshPraiseInfo();
        // 从数据库删除点赞记录
        PraiseCollectionStore.remove(blog.getBlogId());

        PraiseData praiseData = new PraiseData();
        praiseData.fromIya = CurrentUserManager.getCurrentUser().getAya();
        praiseData.id = blog.getBlogId();

        // Mirrors addPraise: cancelpraise is the queued action and praise is the opposite call.
        OrderData orderData = new OrderData(CurrentUserManager.getCurrentUser().getAya(),
                PraiseCancelOrder.class.getName(), ApiUrls.BLOG_URL + "cancelpraise",
                GsonUtils.getGson().toJson(praiseData));
        orderData.setOppositeUrlApi(ApiUrls.BLOG_URL + "praise");
        OrderManager.getInstance().addTask(orderData);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, which looks up views and may start loading the
        // post.
        setContentView(R.layout.blog_comment_activity);
        initViews();
        bindClickListeners();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 is the one used to open the photo picker in onClick, and its result
        // carries the chosen file under "selected_photo_path".
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2:
                    uploadPhoto(data.getStringExtra("selected_photo_path"));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (reviewAdapter != null) {
            // The adapter exists only once a post has been bound, hence the null checks here and
            // in onResume and onPause.
            reviewAdapter.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Picture events are subscribed on resume and dropped in onPause, so they are handled only
        // while this screen is in the foreground.
        EventBus.getInstance().subscribe(EventType.ISSUE_CAPTURE_PIC, this);
        EventBus.getInstance().subscribe(EventType.ISSUE_PICK_PIC, this);
        if (reviewAdapter != null) {
            reviewAdapter.refreshVisibleItems();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getInstance().unsubscribe(this);
        if (reviewAdapter != null) {
            reviewAdapter.pause();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The result is set before super handles the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the back key records the result; any other key is passed straight to the
            // superclass.
            setResultData();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.send_photo: {
                Intent intent = new Intent();
                intent.setClass(this, ReviewPhotoActivity.class);
                startActivityForResult(intent, 2);
                break;
            }
            case R.id.send: {
                sendTextComment();
                break;
            }
            case R.id.btn_review: {
                // Resets the reply target and toggles the keyboard for a plain comment on the
                // post.
                replyToId = ""; // 清空
                ((EditText) findViewById(R.id.input_box))
                        .setHint(LibApplication.getStringRes(R.string.post_comments));
                if (KeyboardUtils.isKeyboardShown(findViewById(R.id.input_box))) {
                    KeyboardUtils.hideKeyboard(findViewById(R.id.input_box));
                }
                else {
                    KeyboardUtils.showKeyboard(findViewById(R.id.input_box));
                }
                break;
            }
            case R.id.ly_blog_review_back: {
                // The result is stored before finish() so the caller receives the current counts
                // and lists.
                setResultData();
                finish();
                break;
            }
            case R.id.circle_more: {
                showMoreMenu();
                break;
            }
            case R.id.ly_praise: {
                // Opens the full praiser list for this post; FLAG_ACTIVITY_SINGLE_TOP reuses that
                // screen if it is already on top.
                Intent praiseList = new Intent(this, PraiseListActivity.class);
                praiseList.putExtra("blog_id", blog.getBlogId());
                praiseList.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(praiseList);
                break;
            }
        }
    }

    @Override
    public void onEvent(EventType eventType, Object data) {
        // Sends the two subscribed picture events to capturePicture and pickPicture; any other
        // event type is ignored.
        switch (eventType) {
            case ISSUE_CAPTURE_PIC:
                capturePicture();
                break;
            case ISSUE_PICK_PIC:
                pickPicture();
                break;
        }
    }

    @Override
    public void onSendAudio(AudioRecorder.AudioFile audioFile) {
    }

}
