/*
 * Shows the comments on one blog post, whose id comes from the "blog_id" extra, and posts new text
 * or picture comments to it. initViews wires up the list and the input box, then calls
 * loadComments, which fetches the reviews through BlogApi and passes the result to
 * BlogReviewAdapter. sendTextComment, and the upload success inside onPictureCropped, each build a
 * ChatMessage and pass it to publishComment, which reloads the list when the post succeeds.
 * replyToUserId is shared state: tapping another user's comment sets it, and a send or a
 * successful post clears it. Each request callback is registered with addCallback and removes
 * itself with removeCallback once it finishes.
 */
package com.galrarel.android.hotchat.activity.circleout;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.friendscircle.PraiseListActivity;
import com.galrarel.android.hotchat.activity.friendscircle.adapter.BlogReviewAdapter;
import com.galrarel.android.hotchat.core.api.BlogApi;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.model.blog.BlogStatsModel;
import com.galrarel.android.hotchat.core.model.blog.ChatMessage;
import com.galrarel.android.hotchat.core.upload.UploadListener;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.core.upload.UploadTask;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.BitmapUtils;
import com.galrarel.android.hotchat.lib.util.FileUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.ui.send_message_layout.CommentSendMessageLayout;

/**
 * 朋友圈评论页面
 *
 */
public class FriendsCommentActivity extends BaseActivity implements View.OnClickListener {

    private ListView commentListView;
    private BlogReviewAdapter commentAdapter;
    private CommentSendMessageLayout commentInputLayout;
    private Handler handler;
    /**
     * An empty string means a plain comment on the post; otherwise this holds the user id of the
     * comment author being replied to.
     */
    private String replyToUserId = "";
    private String blogId = null;
    private String praiseFlag = "0";//是否已经赞过
    /**
     * Read when the activity object is constructed, before onCreate runs, so a current user must
     * already exist at that point.
     */
    private String currentUserId = CurrentUserManager.getCurrentUser().getUserId();
    /**
     * Holds the server md5 of the last uploaded picture; it is cleared after a successful post.
     */
    private String uploadedPictureUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends_comment);
        initViews();
    }

    private void initViews() {

        blogId = getIntent().getStringExtra("blog_id");
        // getStringExtra returns null when the extra is missing, which replaces the "0" default.
        praiseFlag = getIntent().getStringExtra("ipraise");

        handler = new Handler();


        commentListView = (ListView) findViewById(R.id.lv_blog_review_list);
        LinearLayout headerLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.blog_review_activity_list_head, null);
        // The header is inflated without a parent and added before setAdapter is called.
        commentListView.addHeaderView(headerLayout);
        findViewById(R.id.ly_praise).setOnClickListener(this);

        commentAdapter = new BlogReviewAdapter(this, blogId);
        commentAdapter.setListener(new BlogReviewAdapter.ReviewActionListener() {
            @Override
            public void onReviewClicked(BlogStatsModel.CommentItem review) {
                // Tapping someone else's comment makes that author the reply target and puts their
                // nickname in the hint; tapping your own comment clears the target.
                if (!review.getFromUser().getAya().equals(currentUserId)) {
                    replyToUserId = review.getFromUser().getAya();
                    ((EditText) findViewById(R.id.input_box)).setHint(LibApplication.getStringFormat(R.string.reply, review.getFromUser().getNickName()));
                } else {
                    replyToUserId = "";
                    ((EditText) findViewById(R.id.input_box)).setHint(LibApplication.getStringRes(R.string.write_comments));
                }
            }

            @Override
            public void onReviewRemoved(String reviewId) {

            }
        });

        commentListView.setAdapter(commentAdapter);
        ((EditText) findViewById(R.id.input_box)).setHint(LibApplication.getStringRes(R.string.edit_message));

        // Focus is requested so the input box is ready for typing as soon as the screen opens.
        findViewById(R.id.input_box).setFocusable(true);
        findViewById(R.id.input_box).setFocusableInTouchMode(true);
        findViewById(R.id.input_box).requestFocus();
        findViewById(R.id.input_box).requestFocusFromTouch();


        findViewById(R.id.ly_blog_review_back).setOnClickListener(this);
        findViewById(R.id.send).setOnClickListener(this);
        findViewById(R.id.send_photo).setOnClickListener(this);
        commentInputLayout = (CommentSendMessageLayout) findViewById(R.id.ly_blog_review_info);
        // 触摸该区域时调起输入键盘
        findViewById(R.id.check_touch).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                commentInputLayout.showKeyboard();
                // Returning false does not consume the touch, so the view's normal touch handling
                // still runs after the keyboard is shown.
                return false;
            }
        });

        loadComments();
    }

    private void publishComment(ChatMessage chatMessage) {
        BlogApi.addReview(chatMessage).execute(addCallback(new RequestCallback<BaseResponse>() {

            @Override
            public void onRequestSuccess(BaseResponse result) {
                ((EditText) findViewById(R.id.input_box)).setHint(LibApplication.getStringRes(R.string.write_comments));
                commentInputLayout.showKeyboard();
                // Both fields are reset so the next message starts as a plain comment with no
                // picture; the hint ends up as edit_message because it is set a second time below.
                uploadedPictureUrl = "";
                replyToUserId = "";
                ToastUtils.showDebugToast(R.string.blog_comment_success);
                ((EditText) findViewById(R.id.input_box)).setHint(LibApplication.getStringRes(R.string.edit_message));

                // 稍后刷新评论列表
                handler.postDelayed(new Runnable() {
                    public void run() {
                        loadComments();
                    }
                }, 5);
                // Here this is the request callback, which unregisters itself once the result is
                // handled.
                removeCallback(this);
            }

            @Override
            public void onRequestFailure(BaseResponse failureResponse) {
                ToastUtils.showDebugToast(R.string.blog_comment_failed);
                removeCallback(this);
            }
        }));
    }

    private void sendTextComment() {
        // The text is trimmed, so input of only whitespace counts as empty and shows a prompt
        // instead of being sent.
        String commentContent = ((EditText) findViewById(R.id.input_box)).getText().toString().trim();
        if (TextUtils.isEmpty(commentContent)) {
            ToastUtils.showToast(R.string.please_comment_information);
        } else {
            ((EditText) findViewById(R.id.input_box)).setText(null);
            // In a text comment the content goes in the fourth argument and the last four
            // arguments are empty; the input box was cleared just before.
            ChatMessage chatMessage = new ChatMessage(CurrentUserManager.getCurrentUser().getUserId(),
                    replyToUserId, blogId, commentContent, "",
                    "", "", "");
            publishComment(chatMessage);
        }
    }

    private void loadComments() {
        BlogApi.getReviews(currentUserId, blogId).execute(addCallback(new RequestCallback() {

            @Override
            public void onRequestSuccess(BaseResponse result) {
                // Both outcomes are cast to BlogStatsModel, so the API is expected to return that
                // type on success and on failure.
                onBlogLoaded((BlogStatsModel) result);
            }

            @Override
            public void onRequestFailure(BaseResponse failureResponse) {
                onBlogLoadFailed((BlogStatsModel) failureResponse);
            }

            public void onBlogLoaded(BlogStatsModel blog) {
                // The adapter is reattached to the list before setBlog supplies the new data.
                commentListView.setAdapter(commentAdapter);
                commentAdapter.setBlog(blog);
                removeCallback(this);
            }

            public void onBlogLoadFailed(BlogStatsModel failureResponse) {
                removeCallback(this);
            }
        }));
    }

    @Override
    protected void onPictureCropped(final String lastImageUrl) {
        // When capturePic is set, capturedFile is deleted; the cropped image at lastImageUrl is
        // the file that gets uploaded.
        if (capturePic) {
            FileUtils.deleteFile(capturedFile);
        }
        // The image is decoded only to read its pixel width and height, which are sent with the
        // comment as strings.
        BitmapUtils.DecodedBitmap dbmp = BitmapUtils.decodeBitmap(lastImageUrl);
        final int width = dbmp.getSize().getWidth();
        final int height = dbmp.getSize().getHeight();
        UploadListener uploadListener = new UploadListener() {

            @Override
            public void onStart() {
                // The progress dialog has a maximum of 100, and onProgress passes each value
                // straight to it.
                ToastUtils.showProgressDialogMax(FriendsCommentActivity.this, LibApplication.getStringRes(R.string.uploading), 100, false, false);
            }

            @Override
            public void onProgress(int progress) {
                ToastUtils.setProgressDialogProgress(progress);
            }

            @Override
            public void onSuccess(UploadResponse response) {

                ToastUtils.dismissProgressDialog();
                // If the image is not found under its md5 in the cache, a debug toast is shown and
                // the local file is deleted; the comment is still posted with that md5.
                if (!ImageLoader.isImageCached(response.getInfo().getMd5(), lastImageUrl)) {
                    ToastUtils.showDebugToast(R.string.rename_fail);
                    FileUtils.deletePath(lastImageUrl);
                }
                uploadedPictureUrl = response.getInfo().getMd5();
                // In a picture comment the text is empty, and the md5, width and height fill the
                // positions that a text comment leaves empty.
                ChatMessage chatMessage = new ChatMessage(CurrentUserManager.getCurrentUser().getUserId(), replyToUserId, blogId, "", uploadedPictureUrl, String.valueOf(width), String.valueOf(height), "");
                publishComment(chatMessage);

            }

            @Override
            public void onFailure(UploadResponse response) {
                // On failure no comment is posted and replyToUserId is kept for the next attempt.
                ToastUtils.dismissProgressDialog();
                ToastUtils.showToast(R.string.upload_fail);

            }
        };
        new UploadTask(lastImageUrl, uploadListener).execute();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ly_blog_review_back:
                finish();
                break;
            case R.id.send:// 发送评论
                sendTextComment();
                // sendTextComment has already built its message with the old target, so this only
                // affects later messages; the target is also cleared when nothing was sent because
                // the input was empty.
                replyToUserId = "";
                break;
            case R.id.ly_praise:
                Intent intent = new Intent(this, PraiseListActivity.class);
                intent.putExtra("blog_id", blogId);
                // FLAG_ACTIVITY_SINGLE_TOP reuses a PraiseListActivity that is already on top
                // instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;
            case R.id.send_photo:
                pickPicture();
                break;
            default:
                break;
        }
    }
}
