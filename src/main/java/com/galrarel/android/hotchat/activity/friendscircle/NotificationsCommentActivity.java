/*
 * Shows one friends-circle or news post with its comments and praises, and lets the user post a
 * text or photo comment, praise or unpraise the post, and delete or report it. onCreate calls
 * initViews, which reads the intent extras and, when the network is up and a blog id was passed,
 * starts loadBlog. loadBlog turns the server response into the `blog` model, and fillBlogDetails
 * then renders it, wires the comment adapter and calls loadBlogReviews. The shared fields (`blog`,
 * `praiseNum`, `commentNum`, `praiseList`, `reviewList`) are edited locally as the user acts, and
 * setResultData hands them back to the caller when Back is pressed. Praise changes update the
 * screen and PraiseCollectionStore at once and are sent to the server as queued OrderManager
 * tasks.
 */
package com.galrarel.android.hotchat.activity.friendscircle;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.VideoActivity;
import com.galrarel.android.hotchat.activity.circleout.WebViewCircleActivity;
import com.galrarel.android.hotchat.activity.friendscircle.adapter.BlogReviewAdapter;
import com.galrarel.android.hotchat.activity.friendscircle.photo_with_mark.PhotoPagerActivity;
import com.galrarel.android.hotchat.activity.friendscircle.ui.FriendCircleOtherPopup;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.ApiUrls;
import com.galrarel.android.hotchat.core.api.BlogApi;
import com.galrarel.android.hotchat.core.api.NewsApi;
import com.galrarel.android.hotchat.core.cache2.PraiseCollectionStore;
import com.galrarel.android.hotchat.core.cache3.AudioRecorder;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.event.EventBus;
import com.galrarel.android.hotchat.core.event.EventType;
import com.galrarel.android.hotchat.core.event.Observer;
import com.galrarel.android.hotchat.core.model.News.NewsDetailResponse;
import com.galrarel.android.hotchat.core.model.blog.BlogStatsModel;
import com.galrarel.android.hotchat.core.model.blog.ChatMessage;
import com.galrarel.android.hotchat.core.model.blog.GetBlogResultsModel;
import com.galrarel.android.hotchat.core.upload.UploadListener;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.core.upload.UploadTask;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.emoticon.EmoticonTextView;
import com.galrarel.android.hotchat.lib.util.BitmapUtils;
import com.galrarel.android.hotchat.lib.util.ClickThrottle;
import com.galrarel.android.hotchat.lib.util.DebugUtils;
import com.galrarel.android.hotchat.lib.util.FileUtils;
import com.galrarel.android.hotchat.lib.util.GsonUtils;
import com.galrarel.android.hotchat.lib.util.KeyboardUtils;
import com.galrarel.android.hotchat.lib.util.ListViewUtils;
import com.galrarel.android.hotchat.lib.util.NetworkUtil;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.util.StringUtils;
import com.galrarel.android.hotchat.lib.util.TimeUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.lib.widget.ComputeListView;
import com.galrarel.android.hotchat.lib.widget.LoadingDialog;
import com.galrarel.android.hotchat.server.order.OrderData;
import com.galrarel.android.hotchat.server.order.OrderManager;
import com.galrarel.android.hotchat.server.order.impl.BasePraiseOrder;
import com.galrarel.android.hotchat.server.order.impl.PraiseCancelOrder;
import com.galrarel.android.hotchat.server.order.impl.PraiseOrder;
import com.galrarel.android.hotchat.ui.AudioRecorderView;
import com.galrarel.android.hotchat.ui.FriendsCirclePictureDisplay;
import com.galrarel.android.hotchat.ui.send_message_layout.CommentSendMessageLayout;
import com.galrarel.android.hotchat.widget.dialog.YesNoDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// 通知评论列表
public class NotificationsCommentActivity extends BaseActivity implements View.OnClickListener, Observer, AudioRecorderView.SendAudioListener {
    /**
     * Id from the "blog_id" intent extra; when it is empty, loadBlog is never started and the
     * screen stays unfilled.
     */
    private String blogId;

    private  String commentNum;      //评论列表的长度
    private String  praiseNum;       //点赞人数

    private TextView reviewTime;
    private TextView praisePeople;   //点击的几个最新点赞的人
    private List<BlogStatsModel.PraiseUser> praiseList = new ArrayList<>();

    private ImageView praiseButton;
    private ImageView praisePeopleImg;
    private ComputeListView reviewListView;
    private BlogReviewAdapter commentAdapter;
    private EditText inputBox;
    private CommentSendMessageLayout commentSendLayout;
    private LoadingDialog loadingDialog;
    private GetBlogResultsModel.BlogItem blog;
    /**
     * Uid of the commenter being replied to. An empty string means a plain comment on the post; it
     * is set by tapping someone else's review and reset after each successful send.
     */
    private String replyToUid = "";
    private EmoticonTextView blogContent;

    private ImageView newsIcon;
    private RelativeLayout videoFrame;
    private FriendsCirclePictureDisplay videoFirstFrame;


    /**
     * Md5 id of the last uploaded comment photo, sent as the picture field of the photo comment's
     * ChatMessage.
     */
    private String uploadedPic;
    private String uploadedExtra;


    /**
     * Cached pixel width of the R.string.thousand_praise sample text. Zero means it has not been
     * measured yet; see getPraiseTextWidth.
     */
    private int praiseTextWidth;

    /**
     * Up to five review items passed back to the caller in setResultData; copyReviewList rebuilds
     * it in place after each review load.
     */
    private List<GetBlogResultsModel.BlogReviewItem> reviewList;  //回复列表


    //相册
    @Override
    protected boolean shouldCutPhoto(Uri uri) {
        // Runs on a picked or captured photo: it reads the image size, uploads the file, and on
        // success posts a photo comment with that width and height. The upload runs
        // asynchronously, so false is returned before the upload finishes.
        final String filePath = DebugUtils.getFilePathFromUri(this, uri);

        // Only the decoded size is used here; it goes into the comment as its width and height
        // strings.
        BitmapUtils.DecodedBitmap bitmap = BitmapUtils.decodeBitmap(filePath);
        final int width = bitmap.getSize().getWidth();
        final int height = bitmap.getSize().getHeight();

        new UploadTask(filePath, new UploadListener() {
            @Override
            public void onStart() {
                ToastUtils.showProgressDialogMax(NotificationsCommentActivity.this, LibApplication.getStringRes(R.string.uploading), 100, false, false);
            }

            @Override
            public void onProgress(int progress) {
                ToastUtils.setProgressDialogProgress(progress);
            }

            @Override
            public void onSuccess(UploadResponse response) {
                ToastUtils.dismissProgressDialog();
                // The upload's md5 identifies the picture both in the local image cache check and
                // in the comment sent below.
                String picId = response.getInfo().getMd5();
                String cacheDir = ImageLoader.getCacheDir();
                // Copies the picked file into the image cache directory so the comment picture can
                // be shown without a download. On a failed copy the cache path is deleted, and the
                // same happens if the image is then not found under its md5.
                if (FileUtils.copyFile(filePath, cacheDir)) {
                    ToastUtils.showDebugToast(R.string.photo_copy_success);
                } else {
                    ToastUtils.showDebugToast(R.string.photo_copy_failure);
                    FileUtils.deletePath(cacheDir);
                }
                boolean isOk = ImageLoader.isImageCached(picId, cacheDir);
                if (!isOk) {
                    ToastUtils.showDebugToast(R.string.rename_fail);
                    FileUtils.deletePath(cacheDir);
                }

                // The comment is sent whatever the cache steps above reported. Only a failed
                // upload stops it.
                uploadedPic = response.getInfo().getMd5();
                uploadedExtra = "";
                ((EditText) findViewById(R.id.input_box)).setText(null);   //清空输入框

                // Photo comment: the message text is empty and the picture id, width and height
                // are filled, which is the reverse of sendCommentText.
                sendComment(new ChatMessage(
                        CurrentUserManager.getCurrentUser().getUserId(),
                        replyToUid, blog.getBlogId(), "",
                        uploadedPic, String.valueOf(width), String.valueOf(height), uploadedExtra));
            }

            @Override
            public void onFailure(UploadResponse response) {
                // Failure only closes the progress dialog. No comment is sent and `uploadedPic`
                // keeps its previous value.
                ToastUtils.dismissProgressDialog();
                ToastUtils.showToast(R.string.upload_fail);
            }

        }).execute();
        return false;
    }

    /**
     * Creates the loading dialog before initViews, because initViews may call loadBlog, and
     * loadBlog shows that dialog straight away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notifications_comment_activity);
        loadingDialog = new LoadingDialog(this, null);
        initViews();
        bindClickListeners();
    }


    /**
     * Receives the capture and pick requests published on the EventBus. It gets them only between
     * onResume and onPause, while this screen is subscribed.
     */
    @Override
    public void onEvent(EventType eventType, Object data) {
        switch (eventType) {
            case ISSUE_CAPTURE_PIC:     //拍照
                capturePicture();
                break;
            case ISSUE_PICK_PIC:     //从相册选取图片
                pickPicture();
                break;
        }
    }

    /**
     * Unsubscribing here makes sure a background instance never reacts to capture or pick events.
     * The adapter null check covers the case where fillBlogDetails never ran because loading was
     * skipped or failed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getInstance().unsubscribe(this);
        if (commentAdapter != null) {
            commentAdapter.pause();
        }
    }

    /**
     * Subscribes again for the capture and pick events on every resume, pairing with the
     * unsubscribe in onPause. It also refreshes the visible review rows once the adapter exists.
     */
    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getInstance().subscribe(EventType.ISSUE_CAPTURE_PIC, this);
        EventBus.getInstance().subscribe(EventType.ISSUE_PICK_PIC, this);

        if (commentAdapter != null) {
            commentAdapter.refreshVisibleItems();
        }
    }

    @Override
    public void onSendAudio(AudioRecorder.AudioFile audioFile) {

    }

    //设置点赞人
    public void showPraisePeople(String allPraisePeopleUid, int praiseNum, List<GetBlogResultsModel.BlogPraiseUser> praisePeopleList) {
        // Chooses how the comma-joined praiser names are shown, with two lines of the praise text
        // view as the budget. The available width is the screen width less 40dp of margins. Names
        // are measured with the view's own Paint, so the comparisons are in real pixels.
        int totlewidth = ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(40);

        int allPraisePeopleUidLength = allPraisePeopleUid.length();
        int allPraisePeopleUidRealwidth = (int) Layout.getDesiredWidth(allPraisePeopleUid, 0, allPraisePeopleUidLength, praisePeople.getPaint());

        // With more than nine praises, a count suffix made of the wait string, the number and the
        // people_praise string is always added. Its space is reserved with getPraiseTextWidth, and
        // when names plus that reserve do not fit in two lines, the names are cut by
        // ellipsizePraiseNames.
        if (praiseNum > 9) {
            String ruo = LibApplication.getStringRes(R.string.wait);
            String qun = LibApplication.getStringRes(R.string.people_praise);

            String temp2;
            temp2 = ruo + praiseNum + qun;
            //两行
            if (allPraisePeopleUidRealwidth + getPraiseTextWidth() < 2 * totlewidth) {
                praisePeople.setText(allPraisePeopleUid + temp2);
            } else {
                ellipsizePraiseNames(totlewidth, allPraisePeopleUidRealwidth, allPraisePeopleUidLength, praisePeopleList, temp2);
            }
        } else {
            // With nine or fewer praises, names that fit in two lines are shown alone, with no
            // suffix. Only when they overflow are they cut and the same count suffix appended.
            if (2 * totlewidth >= allPraisePeopleUidRealwidth) {
                praisePeople.setText(allPraisePeopleUid);
            } else {
                String ruo = LibApplication.getStringRes(R.string.wait);
                String qun = LibApplication.getStringRes(R.string.people_praise);
                String temp2 = ruo + praiseNum + qun;
                ellipsizePraiseNames(totlewidth, allPraisePeopleUidRealwidth, allPraisePeopleUidLength, praisePeopleList, temp2);
            }
        }
    }

    /**
     * Estimates how many characters fit in two lines minus the suffix reserve by assuming an even
     * width per character. It then drops names from the end until the remaining length falls below
     * that estimate. Example: a 1000px line, a 100px reserve, 10 names of 5 chars (length 59,
     * 2400px) give (1900/2400)*59 = 46. Removing names 9, 8, 7 leaves 54, 49, 44, so at i=7 names
     * 0..6 are joined and the suffix added.
     */
    private void ellipsizePraiseNames(int totlewidth, int allPraisePeopleUidRealwidth, int allPraisePeopleUidLength, List<GetBlogResultsModel.BlogPraiseUser> praisePeopleList, String suffix) {
        int temp = (int) (((float) (2 * totlewidth - getPraiseTextWidth()) / (float) allPraisePeopleUidRealwidth) * (float) allPraisePeopleUidLength);

        for (int i = praisePeopleList.size() - 1; i >= 0; i--) {
            String nickName = praisePeopleList.get(i).getNickName();
            // The running length subtracts only the nickname, not its comma, so the estimate runs
            // a little long and drops one name more than a strict count would.
            allPraisePeopleUidLength -= nickName.length();
            if (allPraisePeopleUidLength >= temp) {
                continue;
            }
            StringBuilder temppp = new StringBuilder();
            // Joins only the names before index i. The name whose removal took the length under
            // the limit is left out as well.
            for (int j = 0; j < i; j++) {
                temppp.append(praisePeopleList.get(j).getNickName()).append(",");
            }
            // Trims the trailing comma. When i is 0 the builder is empty and only the suffix is
            // shown.
            if (temppp.length() > 0) {
                temppp.setLength(temppp.length() - 1);
            }
            // If the running length never drops below the estimate, this line is never reached and
            // the text view keeps its previous text.
            praisePeople.setText(temppp.append(suffix).toString());
            break;
        }
    }

    /**
     * Binds the views and reads the intent. `blog` starts as the "friend_blog" extra, but loadBlog
     * replaces it on success, and that success path is the one that calls fillBlogDetails.
     */
    private void initViews() {
        praiseButton = (ImageView) findViewById(R.id.btn_praise);
        findViewById(R.id.btn_review).setOnClickListener(this);
        praisePeopleImg = (ImageView) findViewById(R.id.praise_people_img);
        reviewListView = (ComputeListView) findViewById(R.id.lv_blog_review_list);
        commentSendLayout = (CommentSendMessageLayout) findViewById(R.id.ly_blog_review_info);
        inputBox = (EditText) findViewById(R.id.input_box);
        reviewTime = (TextView) findViewById(R.id.review_time);
        praisePeople = (TextView) findViewById(R.id.praise_people);
        //照片界面
        videoFrame = (RelativeLayout) findViewById(R.id.video_frame);
        videoFirstFrame = (FriendsCirclePictureDisplay) findViewById(R.id.video_first_frame);
        //网站来源的界面
        newsIcon = (ImageView) findViewById(R.id.iv_news_icon);
        blogContent = (EmoticonTextView) findViewById(R.id.tv_friend_blog_context);
        findViewById(R.id.circle_more).setOnClickListener(this);
        blog = (GetBlogResultsModel.BlogItem) this.getIntent().getSerializableExtra("friend_blog");

        blogId = this.getIntent().getStringExtra("blog_id");

        // No load is started when offline or when no blog id was passed. In that case the review
        // header and input keep their layout visibility and no adapter is created.
        if (NetworkUtil.isNetworkAvailable() && !StringUtils.isEmpty(blogId)) {
            loadBlog(blogId);
        }
    }

    /**
     * Deletes the user's own post through BlogApi and closes the screen on success. The callback
     * is registered with addCallback and removed again in both outcomes.
     */
    private void deleteBlogData(String BlogId) {
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtils.showToast(R.string.no_network);
            return;
        }
        BlogApi.deleteBlog(CurrentUserManager.getCurrentUser().getUserId(), BlogId).execute(addCallback(new RequestCallback<BaseResponse>() {
            @Override
            public void onRequestSuccess(BaseResponse result) {
                finish();
                removeCallback(this);
            }

            @Override
            public void onRequestFailure(BaseResponse body) {
                ToastUtils.showToast(R.string.delete_data_failure);
                removeCallback(this);
            }
        }));
    }

    /**
     * Builds `reviewList` from the server comments, in server order. This happens before
     * loadBlogReviews reverses that list for the adapter. An item with no photo becomes type "0"
     * with its message, and any other becomes type "1" with the photo.
     */
    private void copyReviewList(List<BlogStatsModel.CommentItem> list) {
        // Clears the existing list in place, so any reference to the same list object sees the new
        // contents.
        reviewList.clear();  //清空 重新添加

        for (BlogStatsModel.CommentItem item : list) {
            GetBlogResultsModel.BlogReviewItem temp = new GetBlogResultsModel.BlogReviewItem();
            temp.setReviewId(item.getReviewId());
            //文字类
            if (TextUtils.isEmpty(item.getPhoto())) {  //如果图片为空 则为文字
                temp.setType("0");
                temp.setMsg(item.getMsg());
            } else {  //图片类
                temp.setType("1");
                temp.setPhoto(item.getPhoto());
            }

            //评论人的基本数据
            GetBlogResultsModel.BlogUserBrief blogReviewFromUser = new GetBlogResultsModel.BlogUserBrief();
            blogReviewFromUser.setAya(item.getFromUser().getAya());
            blogReviewFromUser.setPhoto(item.getFromUser().getPhoto());
            blogReviewFromUser.setNickName(item.getFromUser().getNickName());
            blogReviewFromUser.setSex(item.getFromUser().getSex());
            temp.setFromUser(blogReviewFromUser);

            //被评论人的基本数据
            GetBlogResultsModel.BlogUserInfo blogReviewToUser = new GetBlogResultsModel.BlogUserInfo();
            blogReviewToUser.setAya(item.getToUser().getAya());
            blogReviewToUser.setPhoto(item.getToUser().getPhoto());
            blogReviewToUser.setNickName(item.getToUser().getNickName());
            blogReviewToUser.setSex(item.getToUser().getSex());
            temp.setToUser(blogReviewToUser);

            // The limit check comes before the add, so at most five items are kept. For a list of
            // 7 comments, items 0 to 4 are added and the sixth pass breaks.
            if (reviewList.size() >= 5) {  //只显示5条评论
                break;
            }
            reviewList.add(temp);
        }
    }

    /**
     * Deletes a web-sourced post through NewsApi using the given owner, flag, blog id and site id,
     * and closes the screen on success.
     */
    private void deleteBlogReview(String owner, String Flag, String BlogId, String siteID) {
        NewsApi.deleteWebBlog(owner, Flag, BlogId, siteID).execute(addCallback(new RequestCallback<BaseResponse>() {
            @Override
            public void onRequestSuccess(BaseResponse result) {
                finish();
                removeCallback(this);
            }

            @Override
            public void onRequestFailure(BaseResponse body) {
                ToastUtils.showToast(R.string.delete_failue);
                removeCallback(this);
            }
        }));
    }

    /**
     * Fetches the comments and praise stats for the post and syncs the local state with them.
     * Offline, it only shows a toast.
     */
    private void loadBlogReviews(final String myUid, String blogId) {
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtils.showToast(R.string.no_network);
        } else {
            BlogApi.getReviews(myUid, blogId).execute(addCallback(new RequestCallback<BlogStatsModel>() {
                @Override
                public void onRequestSuccess(BlogStatsModel result) {
                    // The order matters: copyReviewList reads the server order first, and only
                    // then is the same list reversed in place for the adapter, so the result copy
                    // and the list shown are in opposite orders.
                    copyReviewList(result.getReviews());
                    Collections.reverse(result.getReviews());
                    commentAdapter.setBlog(result);
                    // Resizes the list to its full content height, then selects position
                    // getCount(), which scrolls to the end of the reversed list.
                    ListViewUtils.setListViewHeight(reviewListView);
                    reviewListView.setSelection(commentAdapter.getCount());
                    commentNum = result.getReviewCount();  //评论数
                    // `praiseNum` is taken from the stats' praise flag; praise() and
                    // cancelPraise() later parse it as an integer.
                    praiseNum = result.getPraiseFlag();    //点赞数

                    // 更新点赞数据  begin
                    praiseList = result.getPraiseList();
                    blog.getPraiseList().clear();
                    for (BlogStatsModel.PraiseUser user : praiseList) {
                        GetBlogResultsModel.BlogPraiseUser temp = new GetBlogResultsModel.BlogPraiseUser();
                        temp.setNickName(user.getNickName());
                        temp.setSex(user.getSex());
                        temp.setPhoto(user.getPhoto());
                        blog.getPraiseList().add(temp);
                    }
                    // 更新点赞数据  end

                    removeCallback(this);
                }
                @Override
                public void onRequestFailure(BlogStatsModel result) {
                    ToastUtils.showToast(R.string.request_data_fail);
                    removeCallback(this);
                }
            }));
        }
    }

    //加载本条新闻的详细信息
    private void loadBlog(final String blogId) {
        // Shows the loading dialog while the post detail is fetched; both callbacks dismiss it.
        loadingDialog.show();
        NewsApi.getSingleBlog(CurrentUserManager.getCurrentUser().getUserId(), blogId).execute(addCallback(new RequestCallback<NewsDetailResponse>() {

            @Override
            public void onRequestSuccess(NewsDetailResponse result) {
                loadingDialog.dismiss();
                // The review header and input bar are shown only after a successful load; on
                // failure they are hidden.
                findViewById(R.id.review_list_head).setVisibility(View.VISIBLE);
                findViewById(R.id.ly_blog_review_info).setVisibility(View.VISIBLE);
                //把这里的博客变成所需要的post格式
                GetBlogResultsModel.BlogItem temp = new GetBlogResultsModel.BlogItem();
                temp.setTurnFlag(result.getBody().getTurnCount());

                GetBlogResultsModel.BlogIndexInfo blogIndexInfo = new GetBlogResultsModel.BlogIndexInfo();
                blogIndexInfo.setOwner(result.getBody().getIndexInfo().getOwner());
                blogIndexInfo.setDescribe(result.getBody().getIndexInfo().getDescribe());
                blogIndexInfo.setTime(result.getBody().getIndexInfo().getTime());
                blogIndexInfo.setType(result.getBody().getIndexInfo().getType());
                temp.setIndexInfo(blogIndexInfo);
                temp.setSrcBlogId("");
                temp.setBlogId(blogId);

                //照片
                List<GetBlogResultsModel.PhotoResultInfo> photos = new ArrayList<>();

                // Each photo is copied together with its tag list (type, direction, label,
                // position), which the picture display and the photo pager use for the marks.
                for (NewsDetailResponse.DetailPhoto photo : result.getBody().getPhotos()) {

                    GetBlogResultsModel.PhotoResultInfo photoResultInfo = new GetBlogResultsModel.PhotoResultInfo();
                    photoResultInfo.setHeight(photo.getHeight());
                    photoResultInfo.setWidth(photo.getWidth());
                    photoResultInfo.setOwner(photo.getOwner());
                    photoResultInfo.setPicid(photo.getPicId());
                    photoResultInfo.setSize(photo.getSize());
                    photoResultInfo.setUrl(photo.getUrl());

                    List<GetBlogResultsModel.BlogPhotoTag> photoTag = new ArrayList<>();
                    for (NewsDetailResponse.DetailPhotoTag info : photo.getTags()) {

                        GetBlogResultsModel.BlogPhotoTag blogPhotoTag = new GetBlogResultsModel.BlogPhotoTag();
                        blogPhotoTag.setType(info.getType());
                        blogPhotoTag.setDirection(info.getDirection());
                        blogPhotoTag.setLabel(info.getLabel());
                        blogPhotoTag.setPosX(info.getPosX());
                        blogPhotoTag.setPosY(info.getPosY());

                        photoTag.add(blogPhotoTag);
                    }
                    photoResultInfo.setTagList(photoTag);
                    photos.add(photoResultInfo);
                }

                temp.setPhotos(photos);
                temp.setReviewFlag(result.getBody().getReviewCount());
                temp.setPraiseFlag(result.getBody().getPraiseCount());

                // 视频
                temp.setVideo(result.getBody().getVideo());

                GetBlogResultsModel.BlogUserProfile blogUserProfile = new GetBlogResultsModel.BlogUserProfile();
                blogUserProfile.setNickName(result.getBody().getUserInfo().getNickname());
                blogUserProfile.setPhoto(result.getBody().getUserInfo().getPhoto());
                temp.setUserInfo(blogUserProfile);

                temp.setContext(result.getBody().getContext());
                temp.setTime(result.getBody().getTime());
                temp.setOwner(result.getBody().getOwner());
                temp.setSrcType(result.getBody().getSrcType());
                temp.setUserType(result.getBody().getUsrType());
                temp.setPosition(result.getBody().getPosition());
                temp.setTitle(result.getBody().getTitle());
                temp.setPic(result.getBody().getPic());
                // This assignment replaces the empty source blog id set above with the response
                // value.
                temp.setSrcBlogId(result.getBody().getSrcBlogId());
                temp.setArticleUrl(result.getBody().getArticleUrl());
                temp.setSiteId(result.getBody().getSiteId());


                List<GetBlogResultsModel.BlogPraiseUser> photos2 = new ArrayList<>();
                // Only nickname, sex and photo are copied for praisers. findMyPraise later matches
                // the current user by nickname and photo alone.
                for (NewsDetailResponse.DetailUserInfo photo : result.getBody().getPraisers()) {
                    GetBlogResultsModel.BlogPraiseUser praiseList = new GetBlogResultsModel.BlogPraiseUser();
                    praiseList.setPhoto(photo.getPhoto());
                    praiseList.setSex(photo.getSex());
                    praiseList.setNickName(photo.getNickname());

                    photos2.add(praiseList);
                }
                temp.setPraiseList(photos2);


                // `blog` is replaced only here, on success, before fillBlogDetails renders it with
                // adapterChange false.
                blog = temp;  //赋值
                fillBlogDetails(blogId, false);
                removeCallback(this);
            }

            @Override
            public void onRequestFailure(NewsDetailResponse result) {
                loadingDialog.dismiss();
                // A failed load hides the review UI and reports the news item as deleted.
                findViewById(R.id.review_list_head).setVisibility(View.GONE);
                findViewById(R.id.ly_blog_review_info).setVisibility(View.GONE);
                ToastUtils.showToast(R.string.news_deleted);
                removeCallback(this);
            }
        }));
    }

    /**
     * Shows or hides the praise row from the post's praise count, which must be a numeric string
     * or parseInt throws. With a count of zero, the row, icon and names are hidden.
     */
    private void refreshPraiseText() {
        int praiseNum2 = Integer.parseInt(blog.getPraiseFlag());

        if (praiseNum2 == 0) {
            findViewById(R.id.ly_praise).setVisibility(View.GONE);
            praisePeopleImg.setVisibility(View.GONE);
            praisePeople.setVisibility(View.GONE);
        } else {
            findViewById(R.id.ly_praise).setVisibility(View.VISIBLE);
            praisePeople.setVisibility(View.VISIBLE);
            praisePeopleImg.setVisibility(View.VISIBLE);

            StringBuilder allPraisePeopleUid = new StringBuilder();

            int len = blog.getPraiseList().size();
            // With a positive count but an empty praiser list, the views become visible while the
            // names text is left as it was.
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    allPraisePeopleUid.append(blog.getPraiseList().get(i).getNickName()).append(",");
                }
                // Drops the trailing comma added after the last nickname.
                allPraisePeopleUid.setLength(allPraisePeopleUid.length() - 1);
                showPraisePeople(allPraisePeopleUid.toString(), praiseNum2, blog.getPraiseList());
            }
        }
    }

    /**
     * Measures the sample praise-count text once, with the praise view's Paint, and reuses the
     * result. A measured width of zero would cause it to be measured again on every call.
     */
    private int getPraiseTextWidth() {
        if (praiseTextWidth == 0) {
            String temp = LibApplication.getStringRes(R.string.thousand_praise);
            praiseTextWidth = (int) Layout.getDesiredWidth(temp, 0, temp.length(), praisePeople.getPaint());
        }
        return praiseTextWidth;
    }

    /**
     * Registers the activity as the click handler for these controls. The review button and the
     * more button are registered in initViews instead; all of them are handled in onClick.
     */
    private void bindClickListeners() {
        findViewById(R.id.ly_praise).setOnClickListener(this);
        findViewById(R.id.ly_blog_review_back).setOnClickListener(this);
        findViewById(R.id.send).setOnClickListener(this);
        findViewById(R.id.send_photo).setOnClickListener(this);
    }


    //更多
    private void showMoreDialog() {

        // The popup gets "1" when the post's index owner equals the current user id, and "2"
        // otherwise.
        String isPersonBlog = "2";    // 1：自己 2：其他
        if (blog.getIndexInfo().getOwner().equals(CurrentUserManager.getCurrentUser().getUserId())) {
            isPersonBlog = "1"; // 自己的Blog
        }

        FriendCircleOtherPopup friendCircleOtherPopup = new FriendCircleOtherPopup(this, isPersonBlog, new FriendCircleOtherPopup.PopupActionListener() {
            @Override
            public void onDeleteClick(FriendCircleOtherPopup popup) {

                // Chooses the delete request. For index type "0": a source type of "0" deletes the
                // post itself; otherwise a titled post goes through deleteBlogReview and an
                // untitled one through deleteComment. Any other index type deletes the post
                // through BlogApi.
                if (blog.getIndexInfo().getType().equals("0")) {
                    if (blog.getSrcType().equals("0"))
                        deleteBlogData(blog.getBlogId());
                    else
                        if (blog.getTitle() != null) {
                            deleteBlogReview(CurrentUserManager.getCurrentUser().getAya(), blog.getUserType(), blog.getBlogId(), blog.getSiteId());  //删除来源
                        } else {
                            deleteComment(blog.getBlogId(), blog.getSiteId());
                        }

                } else {  //外部网站类新闻的删除
                    deleteBlogData(blog.getBlogId());
                }
                popup.dismiss();
            }

            @Override
            public void onComplainClick(FriendCircleOtherPopup popup) {
                // Reporting passes the whole post as a serializable extra to ReportActivity.
                Intent intent = new Intent(NotificationsCommentActivity.this, ReportActivity.class).setFlags(0);
                intent.putExtra("friend_blog", (Serializable) blog);
                startActivity(intent);
                popup.dismiss();
            }
        });

        // The popup is shown full width, anchored on the content view.
        friendCircleOtherPopup.showFullWidthDropDown(getContentView());
    }

    /**
     * Deletes a news-source post by blog and site id and closes the screen on success. Failure
     * only removes the callback, with no toast.
     */
    private void deleteComment(String blogId, String siteId) {  // 删除评论
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtils.showToast(R.string.no_network);
            return;
        }

        NewsApi.deleteBlog(CurrentUserManager.getCurrentUser().getUserId(), blogId, siteId).execute(addCallback(new RequestCallback<BaseResponse>() {
            @Override
            public void onRequestSuccess(BaseResponse result) {
                finish();
                removeCallback(this);
            }

            @Override
            public void onRequestFailure(BaseResponse body) {
                removeCallback(this);
            }
        }));
    }

    /**
     * Sends the trimmed input as a text comment. A blank or whitespace-only input only shows a
     * toast. The input is cleared before the request, so the text is not restored if sending
     * fails.
     */
    private void sendCommentText() {
        String reviewMsg = ((EditText) findViewById(R.id.input_box)).getText().toString().trim();  //获取评论文本
        if (TextUtils.isEmpty(reviewMsg)) {
            ToastUtils.showToast(R.string.please_comment_information);
        } else {
            ((EditText) findViewById(R.id.input_box)).setText(null);   //清空输入框
            //发送 要评论的博客id，谁评论的，评论的内容
            sendComment(new ChatMessage(CurrentUserManager.getCurrentUser().getUserId(), replyToUid, blog.getBlogId(), reviewMsg, "", "", "", ""));
        }
    }

    /**
     * Posts a text or photo comment. On success it restores the default hint, clears `replyToUid`
     * so the next send is a plain comment, and reloads the reviews so the new one shows up.
     */
    private void sendComment(ChatMessage chatMessage) {  //评论
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtils.showToast(R.string.no_network);
        } else {
            BlogApi.addReview(chatMessage).execute(addCallback(new RequestCallback<BaseResponse>() {
                @Override
                public void onRequestSuccess(BaseResponse result) {
                    ((EditText) findViewById(R.id.input_box)).setHint(LibApplication.getStringRes(R.string.write_comments));   //恢复hint 从回复 ／／改成评论／／
                    commentSendLayout.showKeyboard();
                    ToastUtils.showDebugToast(R.string.blog_comment_success);
                    replyToUid = ""; //恢复成 ／／评论／／的状态
                    loadBlogReviews(CurrentUserManager.getCurrentUser().getUserId(), blog.getBlogId());
                    removeCallback(this);
                }

                @Override
                public void onRequestFailure(BaseResponse body) {
                    ToastUtils.showDebugToast(R.string.blog_comment_failed);
                    removeCallback(this);
                }
            }));
        }
    }

    /**
     * Dispatches the clicks registered in initViews and bindClickListeners. The more menu and text
     * sending check the network first; the other actions do not.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ly_blog_review_back:  //返回
                finish();
                break;
            case R.id.circle_more:   //更多
                if (NetworkUtil.isNetworkAvailable()) {
                    showMoreDialog();
                } else {
                    ToastUtils.showToast(R.string.no_network);
                }
                break;
            case R.id.btn_review:  //展开软键盘

                // The review button always starts a plain comment: it clears any reply target and
                // toggles the keyboard on the input box.
                replyToUid = "";
                ((EditText) findViewById(R.id.input_box)).setHint(LibApplication.getStringRes(R.string.post_comments));
                if (KeyboardUtils.isKeyboardShown(findViewById(R.id.input_box))) {
                    KeyboardUtils.hideKeyboard(findViewById(R.id.input_box));
                } else {
                    KeyboardUtils.showKeyboard(findViewById(R.id.input_box));
                }
                break;
            case R.id.ly_praise:
                Intent i = new Intent(this, PraiseListActivity.class);
                i.putExtra("blog_id", blog.getBlogId());
                // SINGLE_TOP reuses the praise list screen if it is already at the top of the
                // stack, instead of stacking a second copy.
                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
                break;
            case R.id.send_photo:  //选择图片
                pickPicture();
                break;
            case R.id.send:       //点击发送
                if (NetworkUtil.isNetworkAvailable()) {
                    sendCommentText();
                } else {
                    ToastUtils.showToast(R.string.no_network);
                }
                break;
        }
    }

    /**
     * Releases the adapter's resources; the null check covers screens that never reached
     * fillBlogDetails.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (commentAdapter != null) {
            commentAdapter.release();
        }
    }

    /**
     * Renders the loaded `blog` and sets up comments and praise. A praise found in the server list
     * marks the post as praised in PraiseCollectionStore, and the store then decides the button
     * state. loadBlogReviews starts mid-way, and its success callback uses `commentAdapter`, which
     * is assigned further down in this method.
     */
    public void fillBlogDetails(String blogID, boolean adapterChange) {
        if (findMyPraise() != null) {
            PraiseCollectionStore.add(blog.getBlogId());
        }
        if (PraiseCollectionStore.contains(blog.getBlogId())) {
            praiseButton.setSelected(true);
        } else {
            praiseButton.setSelected(false);
        }

        ImageView reviewHeadImg = (ImageView) findViewById(R.id.review_head_img);  // 评论头像
        TextView comment_num = (TextView) findViewById(R.id.comment_num);

        // The review count label is only made visible when the count is above zero; nothing here
        // hides it for zero.
        if (Integer.parseInt(blog.getReviewFlag()) > 0) { //评论数大于0的时候显示
            comment_num.setVisibility(View.VISIBLE);
            comment_num.setText(LibApplication.getStringFormat(R.string.all_review, blog.getReviewFlag()));
        }

        String photoUrl = UploadResponse.buildUrl(blog.getUserInfo().getPhoto());
        int size = ScreenUtils.dpToPx(30);
        // The avatar's placeholder follows sex: "1" gets the women's default icon and any other
        // value the men's.
        ImageLoader.showImage(reviewHeadImg, photoUrl, size, size, "1".equals(blog.getUserInfo().getSex()) ? R.drawable.icon_women_default : R.drawable.icon_man_default);
        ((TextView) findViewById(R.id.review_name)).setText(blog.getUserInfo().getNickName()); //昵称

        //时间
        if (blog.getIndexInfo().getType().equals("0")) {
            TimeUtils.setDateLabel(blog.getTime(), reviewTime);
        } else {
            TimeUtils.setDateLabel(blog.getIndexInfo().getTime(), reviewTime);
        }

        String o = blog.getContext();
        if (!TextUtils.isEmpty(o)) {// 新闻的博客内容
            blogContent.setVisibility(View.VISIBLE);
            blogContent.setText(o);
        } else {
            blogContent.setVisibility(View.GONE);
        }

        //网页来源的新闻
        if (blog.getIndexInfo().getType().equals("1")) {
            if (blog.getSiteId() != null && !blog.getSiteId().equals("023")) {
                findViewById(R.id.reprint).setVisibility(View.VISIBLE);

                int width = ScreenUtils.dpToPx(85);
                int height = ScreenUtils.dpToPx(70);

                ImageLoader.showImage(newsIcon, UploadResponse.buildUrl(blog.getPic()), width, height, R.drawable.icon_link);
                ((TextView) findViewById(R.id.tv_news_title)).setText(blog.getTitle());
                findViewById(R.id.reprint).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An empty site id means the source is gone, so a toast is shown instead
                        // of opening the web view.
                        if (TextUtils.isEmpty(blog.getSiteId())) {
                            ToastUtils.showToastText("此条信息已被删除");
                        } else {
                            Intent i = new Intent(NotificationsCommentActivity.this, WebViewCircleActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("blogid", blog.getBlogId());
                            i.putExtras(bundle);
                            startActivity(i);
                        }
                    }
                });
            } else {
                findViewById(R.id.reprint).setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(blog.getIndexInfo().getDescribe())) {
                findViewById(R.id.tv_describe).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tv_describe)).setText(blog.getIndexInfo().getDescribe());
            } else {
                findViewById(R.id.tv_describe).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.reprint).setVisibility(View.GONE);
            findViewById(R.id.tv_describe).setVisibility(View.GONE);
        }

        // A post with a video uses its first photo as the video's first frame, so at least one
        // photo is needed. Tapping opens VideoActivity, and the picture URL is passed only when
        // there is exactly one photo.
        if (!StringUtils.isEmpty(blog.getVideo())) {
            videoFrame.setVisibility(View.VISIBLE);
            ImageLoader.showImage(videoFirstFrame,
                    UploadResponse.buildUrl(blog.getPhotos().get(0).getUrl()),
                    ScreenUtils.getScreenWidth(),
                    ScreenUtils.getScreenHeight(),
                    Color.parseColor("#EFEFF4"),
                    true);

            videoFirstFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ToastUtils.showToast(R.string.play_video);
                    Intent intent = new Intent(NotificationsCommentActivity.this, VideoActivity.class);
                    if (blog.getPhotos().size() == 1)
                        intent.putExtra("pic_url", blog.getPhotos().get(0).getUrl());

                    intent.putExtra("video_url", blog.getVideo());
                    startActivity(intent);
                }
            });
        } else {
            // Without a video, the play icon is hidden and the photo grid is shown when there are
            // photos. Tapping opens the pager at the touched picture's index, and ClickThrottle
            // drops rapid repeat taps.
            findViewById(R.id.video_play).setVisibility(View.GONE);
            if (blog.getPhotos() != null && blog.getPhotos().size() > 0) {
                videoFrame.setVisibility(View.VISIBLE);
                if (blog.getPhotos().size() > 0) {
                    List<GetBlogResultsModel.PhotoResultInfo> photos = blog.getPhotos(); // 解析照片
                    videoFirstFrame.setDataBlog(photos, adapterChange);
                }

                videoFirstFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!ClickThrottle.isRapidClick()) {
                            int picIndex = videoFirstFrame.getTouchPicIndex();   //获取被点击的图片的Index

                            GetBlogResultsModel.BlogItem temp = blog;
                            List<GetBlogResultsModel.PhotoResultInfo> photoList = temp.getPhotos();

                            Intent intent = new Intent(NotificationsCommentActivity.this, PhotoPagerActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("photo_list", (Serializable) photoList);   //相册的图片总集合
                            bundle.putString("nick_name", temp.getUserInfo().getNickName());
                            bundle.putString("content", temp.getContext());
                            bundle.putString("friends_or_media_flag", "1");
                            bundle.putInt("position", picIndex);  //点击位置

                            bundle.putString("owner", temp.getIndexInfo().getOwner());
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                });
            }
        }

        refreshPraiseText();
        loadBlogReviews(CurrentUserManager.getCurrentUser().getUserId(), blogID);

        // Touching the check_touch area calls showKeyboard on the send layout. Returning false
        // leaves the touch to continue through normal handling.
        findViewById(R.id.check_touch).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                commentSendLayout.showKeyboard();
                return false;
            }
        });

        commentAdapter = new BlogReviewAdapter(this, blogID);
        commentAdapter.setListener(new BlogReviewAdapter.ReviewActionListener() {
            @Override
            public void onReviewClicked(BlogStatsModel.CommentItem review) {

                // Tapping another user's review makes the next comment a reply to them. Tapping
                // one's own review resets to a plain comment, since a user cannot reply to
                // themselves.
                if (!review.getFromUser().getAya().equals(CurrentUserManager.getCurrentUser().getUserId())) { //不是自己
                    replyToUid = review.getFromUser().getAya();
                    inputBox.setHint(LibApplication.getStringFormat(R.string.reply, review.getFromUser().getNickName()));
                } else {  //自己无法回复自己
                    replyToUid = "";
                    inputBox.setHint(LibApplication.getStringRes(R.string.write_comments));
                }
                commentSendLayout.hideInput();
            }

            @Override
            public void onReviewRemoved(String reviewNum) {
                // Keeps the returned comment count in step when the adapter reports that a review
                // was removed.
                commentNum = reviewNum;
            }
        });
        reviewListView.setAdapter(commentAdapter);

        uploadedPic = "";
        uploadedExtra = "";
        // These counters start from the post. loadBlogReviews overwrites them with server values
        // when it succeeds, and praise actions adjust `praiseNum`.
        commentNum = blog.getReviewFlag();

        praiseNum = blog.getPraiseFlag();
        reviewList = blog.getReviewList();

        // Repeats the selection from the start of this method; PraiseCollectionStore is the source
        // of the button state.
        if (PraiseCollectionStore.contains(blogID)) {  //是否本地点赞
            praiseButton.setSelected(true);
        } else {
            praiseButton.setSelected(false);
        }

        //点赞
        praiseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // An already praised post asks for confirmation before cancelPraise; an unpraised
                // one is praised at once.
                if (PraiseCollectionStore.contains(blog.getBlogId())) {
                    YesNoDialog dialog = new YesNoDialog(NotificationsCommentActivity.this);
                    dialog.setTitle(LibApplication.getStringRes(R.string.miss_praise));
                    dialog.setListener(new YesNoDialog.OnYesNoListener() {

                        @Override
                        public void onConfirm(YesNoDialog dialog) {
                            cancelPraise();
                        }

                        @Override
                        public void onCancel(YesNoDialog dialog) {

                        }
                    });
                    dialog.show();
                } else {
                    praise();
                }
            }
        });

    }

    // 点赞
    private void praise() {
        // Updates the screen first and then queues the server request. The user is added to both
        // praise lists only when findMyPraise finds no existing entry, which avoids a duplicate
        // name in the list. The count still goes up on every call.
        if (findMyPraise() == null) {
            String photo = CurrentUserManager.getCurrentUser().getPhoto();
            String sex = CurrentUserManager.getCurrentUser().getSex();
            String nickName = CurrentUserManager.getCurrentUser().getNickName();
            {
                BlogStatsModel.PraiseUser user = new BlogStatsModel.PraiseUser();
                user.setPhoto(photo);
                user.setSex(sex);
                user.setNickName(nickName);
                praiseList.add(user);
            }
            {
                GetBlogResultsModel.BlogPraiseUser user = new GetBlogResultsModel.BlogPraiseUser();
                user.setPhoto(photo);
                user.setSex(sex);
                user.setNickName(nickName);
                blog.getPraiseList().add(user);
            }
        }
        // `praiseNum` must be numeric here: "3" becomes "4", and a non-numeric value throws.
        praiseNum = String.valueOf(1 + Integer.parseInt(praiseNum));    //点赞数＋1
        praiseButton.setSelected(true);    //本地设置已点赞
        blog.setPraiseFlag(praiseNum);     //刷新本地信息
        refreshPraiseText();
        PraiseCollectionStore.add(blog.getBlogId());    //本地操作

        BasePraiseOrder.PraiseData data = new BasePraiseOrder.PraiseData();     //向服务器报送消息据
        data.fromIya = CurrentUserManager.getCurrentUser().getUserId();
        data.id = blog.getBlogId();
        // The order is queued with the praise URL and the cancelpraise URL as its opposite, both
        // carrying the same JSON payload of user id and blog id.
        OrderData orderData = new OrderData(CurrentUserManager.getCurrentUser().getUserId(), PraiseOrder.class.getName(), ApiUrls.BASE_URL + "praise",
                GsonUtils.getGson().toJson(data));
        orderData.setOppositeUrlApi(ApiUrls.BASE_URL + "cancelpraise");
        OrderManager.getInstance().addTask(orderData);  //把任务加入到队列、以便以后执行。

    }

    /**
     * Back stores the result data before finishing, so the caller receives the updated counts and
     * lists.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == event.KEYCODE_BACK) {
            setResultData();
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns the comment count, praise count, blog id, review list and praise list with
     * RESULT_OK. Nothing is set when no post is loaded.
     */
    private void setResultData() {
        if (blog != null) {
            Intent intent = new Intent();
            intent.putExtra("comment_num", commentNum);
            intent.putExtra("praise_num", praiseNum);
            intent.putExtra("comment_blog_id", blog.getBlogId());
            intent.putExtra("review_list", (Serializable) reviewList);
            intent.putExtra("praise_list", (Serializable) praiseList);
            setResult(RESULT_OK, intent);   //返回
        }
    }

    // 取消点赞
    private void cancelPraise() {
        // Decrements the count but never below zero: "0" becomes -1 and is clamped to "0", while
        // "5" becomes "4".
        int praiseNum2 = Integer.parseInt(praiseNum) - 1;    //点赞数- 1；
        praiseNum = String.valueOf(praiseNum2 < 0 ? 0 : praiseNum2);
        blog.setPraiseFlag(praiseNum);
        // 正常的赞信息
        GetBlogResultsModel.BlogPraiseUser blogPraiseUser = findMyPraise();  //找到当前点赞的用户
        // The blog's entry is found by nickname and photo, but the entry in `praiseList` below is
        // found by nickname alone, and only the first match is removed.
        if (blogPraiseUser != null) {    //不为空的时候移除本地的
            blog.getPraiseList().remove(blogPraiseUser);
        }

        // 取消点赞信息
        for (int i = 0; i < praiseList.size(); i++) {
            if (TextUtils.equals(praiseList.get(i).getNickName(),
                    CurrentUserManager.getCurrentUser().getNickName())) {
                praiseList.remove(i);
                break;
            }
        }

        praiseButton.setSelected(false);   //去掉点赞
        refreshPraiseText();
        // The local praised mark is cleared before the server request is queued, so the button and
        // store show the change right away.
        PraiseCollectionStore.remove(blog.getBlogId());   //删除这条data

        BasePraiseOrder.PraiseData data = new BasePraiseOrder.PraiseData();
        data.fromIya = CurrentUserManager.getCurrentUser().getUserId();
        data.id = blog.getBlogId();

        // Mirrors praise(): the cancelpraise URL is primary and praise is the opposite, with the
        // same payload of user id and blog id.
        OrderData orderData = new OrderData(
                CurrentUserManager.getCurrentUser().getUserId(),
                PraiseCancelOrder.class.getName(),
                ApiUrls.BASE_URL + "cancelpraise",
                GsonUtils.getGson().toJson(data));

        orderData.setOppositeUrlApi(ApiUrls.BASE_URL + "praise");
        OrderManager.getInstance().addTask(orderData);
    }

    // 查找当前用户的赞
    private GetBlogResultsModel.BlogPraiseUser findMyPraise() {
        // Finds the current user's praise in the blog's list by matching both nickname and photo,
        // not the user id. It returns the first match, or null when none matches.
        List<GetBlogResultsModel.BlogPraiseUser> list = blog.getPraiseList();
        for (GetBlogResultsModel.BlogPraiseUser praiseUser : list) {

            String targetName = praiseUser.getNickName();
            String targetPhoto = praiseUser.getPhoto();

            if (TextUtils.equals(targetName, CurrentUserManager.getCurrentUser().getNickName())
                    && TextUtils.equals(targetPhoto, CurrentUserManager.getCurrentUser().getPhoto())) {
                return praiseUser;          //本人的赞信息
            }
        }
        return null;
    }
}
