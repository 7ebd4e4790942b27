/*
 * Comment input bar for a blog. It toggles between the soft keyboard and an emoticon panel, and
 * swaps a photo button for the send button as text is typed. Text is posted through NewsApi. The
 * host supplies the blog with setBlogTarget, the reply target with setReplyTarget or
 * setCommentMode, and a CommentResultListener with setInterface. On send, isComment picks
 * reviewOneBlog for a new comment or reviewBlog for a reply, and canSend blocks repeat sends until
 * a request callback resets it. The callbacks are registered on the host BaseActivity and remove
 * themselves when they finish.
 */
package com.galrarel.android.hotchat.activity.circleout.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.friendscircle.local_photo.ReviewPhotoActivity;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.NewsApi;
import com.galrarel.android.hotchat.core.model.News.EmptyNewsResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.emoticon.EmoticonHelper;
import com.galrarel.android.hotchat.lib.emoticon.EmoticonInputMethod;
import com.galrarel.android.hotchat.lib.emoticon.emotican_input_method.model.EmoticonItem;
import com.galrarel.android.hotchat.lib.util.KeyboardUtils;
import com.galrarel.android.hotchat.lib.util.StringUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

/**
 *contentActivity中媒体评论输入框的发送,包括表情和照片
 */
public class MediaReviewSendLayout extends LinearLayout implements View.OnClickListener,
        EmoticonInputMethod.OnEmoticonClickListener {
    private EmoticonInputMethod emoticonInputMethod;
    private EditText inputBox;
    private boolean emoticonVisible;
    private String currentUserId;//回复者id
    private int blogType;//转发帖类型
    private int blogPosition;//展示在news界面上的第几条新闻
    private TextView sendButton;
    private ImageView sendPhotoIcon;
    /**
     * False while a request is in flight; cleared in onClick and set back to true by both
     * callbacks of both send methods.
     */
    private boolean canSend = true;
    private boolean isComment = true;//判断是评论还是回复
    private String replyToName = "";//被回复者名字
    private String replyToId = "";//被回复者id
    private String blogId = "";//媒体id
    private String shortReplyName = "";//回复用户名字 name <8
    private CommentResultListener resultListener;//在activity中判断是否刷新当前的blog评论

    public MediaReviewSendLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read once at construction, so a current user must already be available when the layout
        // is inflated.
        currentUserId = CurrentUserManager.getCurrentUser().getUserId();
    }

    /**
     * Clears the text and sets the hint from replyToName. If replyToName equals the current user's
     * id, the plain comment prompt is shown and no short name is sent; otherwise the hint becomes
     * "@ " plus the name.
     */
    public void resetInputBox() {
        ((EditText) findViewById(R.id.input_box)).setText("");
        if (replyToName.equals(currentUserId)) {
            shortReplyName = "";
            ((EditText) findViewById(R.id.input_box))
                    .setHint(LibApplication.getStringRes(R.string.post_comments));
        } else {
            ((EditText) findViewById(R.id.input_box)).setHint("@ " + replyToName);
            // Names longer than 8 characters are not sent as the short name: a 10-character name
            // gives "" and a 5-character name is kept.
            shortReplyName = replyToName.length() > 8 ? "" : replyToName;
        }
        // Acts as a toggle: an open keyboard is closed along with the emoticon panel, otherwise
        // the keyboard is opened.
        if (KeyboardUtils.isKeyboardShown(findViewById(R.id.input_box))) {
            hideAllInputs();
        } else {
            switchToKeyboard();
        }
    }

    @Override
    public void onDeleteClicked(View v) {
        // Emoticon edits go to inputBox, which is only assigned in onFinishInflate.
        EmoticonHelper.sendDeleteKey(inputBox);
    }

    @Override
    public void onEmoticonClicked(EmoticonItem emoticon) {
        EmoticonHelper.insertEmoticon(inputBox, emoticon);
    }

    /**
     * Posts a top-level comment via reviewOneBlog with the current blog and reply fields. The
     * callback is wrapped by the host's addCallback, so getContext() must be a BaseActivity.
     */
    public void sendComment(String editText) {
        NewsApi.reviewOneBlog(currentUserId, shortReplyName, replyToId, editText, blogId, "",
                blogType, blogPosition).execute(((BaseActivity) getContext())
                .addCallback(new RequestCallback<EmptyNewsResponse>() {
                    @Override
                    public void onRequestSuccess(EmptyNewsResponse response) {
                        // Re-enables sending and returns to comment mode before the text is
                        // cleared and the hint reset.
                        canSend = true;
                        ToastUtils.showDebugToast(R.string.blog_comment_success);
                        isComment = true;
                        ((EditText) findViewById(R.id.input_box)).setText("");
                        ((EditText) findViewById(R.id.input_box))
                                .setHint(LibApplication.getStringRes(R.string.edit_message));
                        // Reports true for a new comment, so setInterface must have been called;
                        // the callback then unregisters itself from the activity.
                        resultListener.onCommentSent(true);
                        ((BaseActivity) getContext()).removeCallback(this);
                    }

                    @Override
                    public void onRequestFailure(EmptyNewsResponse response) {
                        // On failure the typed text is kept so it can be sent again; only the hint
                        // and flags are reset.
                        ToastUtils.showDebugToast(R.string.blog_comment_failed);
                        canSend = true;
                        isComment = true;
                        ((EditText) findViewById(R.id.input_box))
                                .setHint(LibApplication.getStringRes(R.string.edit_message));
                        ((BaseActivity) getContext()).removeCallback(this);
                    }
                }));
    }

    public void setBlogTarget(String blogId, int blogType, int blogPosition) {
        this.blogId = blogId;
        this.blogType = blogType;
        this.blogPosition = blogPosition;
    }

    public void setReplyTarget(String name, String user) {
        replyToName = name;
        replyToId = user;
    }

    public void setCommentMode(boolean comment, String shortName) {
        isComment = comment;
        shortReplyName = shortName;
    }

    public void hideAllInputs() {
        KeyboardUtils.hideKeyboard(inputBox);
        emoticonInputMethod.setVisibility(View.GONE);
        emoticonVisible = false;
    }

    /**
     * Same flow as sendComment but through reviewBlog, reporting false to the listener on success.
     */
    public void sendReply(String editText) {
        NewsApi.reviewBlog(currentUserId, shortReplyName, replyToId, editText, blogId, "",
                blogType, blogPosition).execute(((BaseActivity) getContext())//回复这条评论
                .addCallback(new RequestCallback<EmptyNewsResponse>() {
                    @Override
                    public void onRequestSuccess(EmptyNewsResponse response) {
                        canSend = true;
                        isComment = true;
                        ((EditText) findViewById(R.id.input_box)).setText("");
                        ((EditText) findViewById(R.id.input_box))
                                .setHint(LibApplication.getStringRes(R.string.edit_message));
                        resultListener.onCommentSent(false);
                        ((BaseActivity) getContext()).removeCallback(this);
                    }

                    @Override
                    public void onRequestFailure(EmptyNewsResponse response) {
                        // Unlike sendComment's failure path, this leaves both the text and the
                        // hint unchanged.
                        ToastUtils.showDebugToast(R.string.blog_comment_failed);
                        canSend = true;
                        isComment = true;
                        ((BaseActivity) getContext()).removeCallback(this);
                    }
                }));
    }

    /**
     * Keyboard and emoticon panel are kept exclusive, and emoticonVisible tracks the panel so the
     * emoticon button can toggle it.
     */
    public void switchToKeyboard() {
        KeyboardUtils.showKeyboard(inputBox);
        emoticonInputMethod.setVisibility(View.GONE);
        emoticonVisible = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.input_box:
                switchToKeyboard();
                break;
            case R.id.send:
                if (canSend) {
                    // Trimmed before the empty check, so whitespace-only input counts as empty and
                    // is not sent.
                    String editText = ((EditText) findViewById(R.id.input_box)).getText()
                            .toString().trim();
                    // 判断内容是否为空
                    if (TextUtils.isEmpty(editText)) {
                        ToastUtils.showToast(R.string.please_comment_information);
                        return;
                    }
                    // Set before the request starts, so a second tap during the request is
                    // ignored.
                    canSend = false;
                    if (isComment) {//对文章的评论
                        // In comment mode replyToName becomes the short name unless it equals the
                        // current user's id; this assignment has no 8-character limit, unlike
                        // resetInputBox.
                        if (!StringUtils.isEqual(currentUserId, replyToName)) {
                            shortReplyName = replyToName;
                        }
                        sendComment(editText);
                    } else {
                        sendReply(editText);
                    }
                }
                break;
            case R.id.icon_emoticon:
                // Opening the emoticon toggle shows the photo button and hides send whatever the
                // text is; typing again flips them back through the text watcher.
                sendPhotoIcon.setVisibility(View.VISIBLE);
                sendButton.setVisibility(View.INVISIBLE);
                if (emoticonVisible) {
                    switchToKeyboard();
                } else {
                    KeyboardUtils.hideKeyboard(inputBox);
                    emoticonInputMethod.setVisibility(View.VISIBLE);
                    emoticonVisible = true;
                }
                break;
            case R.id.send_photo:
                Intent intent = new Intent();
                intent.setClass(getContext(), ReviewPhotoActivity.class);
                ((Activity) getContext()).startActivityForResult(intent, 2);
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        findViewById(R.id.icon_emoticon).setOnClickListener(this);
        findViewById(R.id.send).setOnClickListener(this);
        findViewById(R.id.send_photo).setOnClickListener(this);
        // Every view field is resolved here, so clicks and emoticon callbacks work only after
        // inflation from XML.
        inputBox = (EditText) findViewById(R.id.input_box);
        sendPhotoIcon = (ImageView) findViewById(R.id.send_photo);
        sendButton = (TextView) findViewById(R.id.send);
        emoticonInputMethod = (EmoticonInputMethod) findViewById(R.id.input_method);
        emoticonInputMethod.setOnEmoticonClickedListener(this);
        inputBox.setOnClickListener(this);
        inputBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text shows the photo button and hides send; any character reverses that.
                if (TextUtils.isEmpty(s.toString())) {
                    sendPhotoIcon.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.INVISIBLE);
                } else {
                    sendPhotoIcon.setVisibility(View.INVISIBLE);
                    sendButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Must be set before a send completes, since both success callbacks call the listener without
     * a null check.
     */
    public void setInterface(CommentResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public interface CommentResultListener {
        void onCommentSent(boolean isNewComment);
    }
}
