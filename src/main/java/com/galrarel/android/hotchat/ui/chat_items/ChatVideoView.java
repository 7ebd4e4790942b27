/*
 * Shows a video message as a sized thumbnail with an icon overlay, and either an upload indicator
 * or tap and long-press actions. bind sizes the views from the message's width and height, then
 * splits on status. Status 4 shows the local thumbnail and hands the progress views to
 * VideoUploadTask; any other status loads the uploaded thumbnail and wires the player and the
 * menu. Progress is drawn by the UploadProgressUpdater built in onFinishInflate, which also holds
 * the retry listener. The padding hooks pass a corner code to setBubbleCorners after the base
 * padding.
 */
package com.galrarel.android.hotchat.ui.chat_items;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.SelectedFriendActivity;
import com.galrarel.android.hotchat.activity.VideoActivity;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.cache3.VideoDownloader;
import com.galrarel.android.hotchat.core.chat.db.ChatMessage;
import com.galrarel.android.hotchat.core.message.typed.Type104Message;
import com.galrarel.android.hotchat.core.network.transfer.VideoUploadTask;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.core.network.upload.UploadUrls;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.BitmapUtils.ImageSize;
import com.galrarel.android.hotchat.lib.util.ColorPalette;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.lib.widget.RoundImageView7;
import com.galrarel.android.hotchat.lib.widget.RoundUploadProgressView2;
import com.galrarel.android.hotchat.lib.widget.UploadProgressView;
import com.galrarel.android.hotchat.widget.dialog.choice.ChoiceDialog;
import com.galrarel.android.hotchat.widget.dialog.choice.ItemSelectListener;

import java.util.List;

public class ChatVideoView extends BaseChatItemView {

    private ImageView picView;

    private View videoIconView;

    private View uploadProgressLayout;

    private UploadProgressUpdater uploadProgressUpdater;

    public ChatVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * When the view has no layout params yet, new ones are created with the computed size;
     * otherwise the existing params object is changed in place.
     */
    private void setViewSize(View view, ImageSize imageSize) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(imageSize.getWidth(), imageSize.getHeight()));
        } else {
            params.width = imageSize.getWidth();
            params.height = imageSize.getHeight();
        }
    }

    @Override
    protected void applyLeadingPadding(ChatMessage chatMessage) {
        super.applyLeadingPadding(chatMessage);
        // The casts require picView to be a RoundImageView7 and the R.id.upload_progress view a
        // RoundUploadProgressView2, otherwise ClassCastException is thrown. The progress view is
        // looked up again on every call.
        setBubbleCorners(1, (RoundImageView7) picView,
                (RoundUploadProgressView2) findViewById(R.id.upload_progress),
                chatMessage);
    }

    @Override
    protected void applyTrailingPadding(ChatMessage chatMessage) {
        super.applyTrailingPadding(chatMessage);
        setBubbleCorners(2, (RoundImageView7) picView,
                (RoundUploadProgressView2) findViewById(R.id.upload_progress),
                chatMessage);
    }

    @Override
    protected void applyMiddlePadding(ChatMessage chatMessage) {
        super.applyMiddlePadding(chatMessage);
        setBubbleCorners(4, (RoundImageView7) picView,
                (RoundUploadProgressView2) findViewById(R.id.upload_progress),
                chatMessage);
    }

    @Override
    protected void applyCompactPadding(ChatMessage chatMessage) {
        super.applyCompactPadding(chatMessage);
        setBubbleCorners(3, (RoundImageView7) picView,
                (RoundUploadProgressView2) findViewById(R.id.upload_progress),
                chatMessage);
    }

    @Override
    public void bind(final ChatMessage chatMessage, int position,
                         List<ChatMessage> source) {
        super.bind(chatMessage, position, source);
        // avatar
        bindAvatar(chatMessage);

        // video
        final Type104Message message = (Type104Message) chatMessage
                .getMessage();
        // The thumbnail, the icon overlay and, while uploading, the progress layout all get this
        // same size, so they stay aligned.
        final ImageSize imageSize = calculateImageSize(message.getWidth(), message.getHeight());

        setViewSize(picView, imageSize);
        if (videoIconView != null) {
            setViewSize(videoIconView, imageSize);
        }
        // Hidden first on every bind, so a recycled row that showed an upload does not keep the
        // indicator for a finished message.
        if (uploadProgressLayout != null) {
            uploadProgressLayout.setVisibility(View.GONE);
        }
        // Status 4 is shown as an upload in progress. The local path in getRemark is loaded with a
        // placeholder color from ColorPalette.nextColor, and both handlers are cleared so the
        // player and menu can't be opened meanwhile.
        if (chatMessage.getStatus() == 4) {
            ImageLoader.showImage3(picView,
                    message.getRemark(),
                    imageSize.getWidth(), imageSize.getHeight(),
                    Color.parseColor(ColorPalette.nextColor()), true);
            picView.setOnClickListener(null);
            picView.setOnLongClickListener(null);
            setViewSize(uploadProgressLayout, imageSize);

            // uploading indicator
            uploadProgressLayout.setVisibility(View.VISIBLE);
            // Passes the message body, this view and the updater to VideoUploadTask.attachView, so
            // the updater's callbacks can redraw this row's progress views.
            VideoUploadTask.attachView(message.getBody(), this, uploadProgressUpdater);
        } else {
            // For any other status, getRemark is turned into a full thumbnail URL by
            // UploadResponse.buildUrl and loaded with the fixed placeholder color 0xffefeff4.
            final String picUrl = UploadResponse.buildUrl(message.getRemark());

            ImageLoader.showImage(picView, picUrl, imageSize.getWidth(), imageSize.getHeight(),
                    0xffefeff4, true);

            picView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mark read
                    message.markRead();
                    // The message is marked read and saved before the player opens. VideoActivity
                    // receives the raw remark and body, not the URL built above.
                    saveMessageContent(chatMessage, message);
                    Intent videoIntent = new Intent(getContext(),
                            VideoActivity.class);
                    videoIntent.putExtra("pic_url", message.getRemark());
                    videoIntent.putExtra("video_url", message.getBody());
                    getContext().startActivity(videoIntent);
                }
            });

            // long click
            picView.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    if (safeChat) {
                        ToastUtils.showToast(R.string.disable_option_in_safe);
                    } else {
                        ChoiceDialog<Object> dialog = new ChoiceDialog<Object>(
                                getContext(),
                                new ItemSelectListener<Object>() {

                                    @Override
                                    public void onItemSelected(Dialog dialog,
                                                               PopupWindow popup, int position, String label,
                                                               String key, long id, Object tag) {
                                        // Codes: 1 collect, 2 forward, 3 download, 4 resend, 5
                                        // revoke. Code 0 (copy) falls to default. setMenuItemsWithSave fills
                                        // menuActions.
                                        switch (menuActions.get(position)) {
                                            case 1:
                                                // Collects with first argument "2" and every video
                                                // field; width and height become strings by
                                                // concatenation with an empty string.
                                                collectMessage(
                                                        "2",
                                                        chatMessage,
                                                        message.getBody(),
                                                        message.getRemark(),
                                                        "" + message.getWidth(),
                                                        ""
                                                                + message
                                                                .getHeight(),
                                                        message.getDetail(),
                                                        message.getNote());
                                                break;
                                            case 3:
                                                // The body is resolved into a URL with
                                                // UploadUrls.resolveUrl before it is handed to
                                                // VideoDownloader.
                                                VideoDownloader.downloadVideo(getContext(),
                                                        UploadUrls.resolveUrl(message.getBody()));
                                                break;
                                            case 2:
                                                //发消息别人
                                                Intent intent = new Intent(
                                                        getContext(),
                                                        SelectedFriendActivity.class);
                                                // The forward extras carry the raw body and remark,
                                                // the sender jid, width and height as strings,
                                                // duration from getDetail and size from getNote, the
                                                // same fields that collect uses.
                                                intent.putExtra("forward",
                                                        "cha_list_forward");
                                                intent.putExtra("video_url",
                                                        message.getBody());
                                                intent.putExtra("picture_url",
                                                        message.getRemark());
                                                intent.putExtra("hotchat",
                                                        CurrentUserManager
                                                                .getCurrentUser()
                                                                .getHotchatId());
                                                intent.putExtra("jid",
                                                        chatMessage.getJid());
                                                intent.putExtra("width",
                                                        "" + message.getWidth());
                                                intent.putExtra("height",
                                                        "" + message.getHeight());
                                                intent.putExtra("duration",
                                                        message.getDetail());
                                                intent.putExtra("size",
                                                        message.getNote());
                                                getContext()
                                                        .startActivity(intent);
                                                break;
                                            case 4:
                                                if (resendListener != null) {
                                                    resendListener.onResendRequest(
                                                            chatMessage, true);
                                                }
                                                break;
                                            case 5:
                                                requestRevocation(chatMessage);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });
                        dialog.setTitle(LibApplication.getStringRes(
                                R.string.hint));
                        dialog.setTitleColor(0xff4b5883);
                        // setMenuItemsWithSave must fill menuLabels and menuActions together before setItems,
                        // because a selection indexes menuActions by position.
                        setMenuItemsWithSave(chatMessage);
                        dialog.getListController().setTexts(
                                menuLabels.toArray(new String[menuLabels
                                        .size()]));
                        dialog.show();
                    }
                    // Returning true consumes the long press, so the click handler that opens the
                    // player does not also run.
                    return true;
                }
            });
        }

        // Only direction 1 messages get a send status; this runs after both the uploading and the
        // uploaded branch.
        if (chatMessage.getDirection() == 1) {
            updateSendStatus(chatMessage, position);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        picView = (ImageView) findViewById(R.id.pic);
        videoIconView = findViewById(R.id.icon_video);
        uploadProgressLayout = findViewById(R.id.upload_progress_layout);
        // Built once for each view and reused on every bind; this is the callback bind attaches to
        // the upload task.
        uploadProgressUpdater = new UploadProgressUpdater(
                (TextView) findViewById(R.id.upload_progress_txt),
                (UploadProgressView) findViewById(R.id.upload_progress));
    }

    /**
     * Must be called after inflation: uploadProgressUpdater is created in onFinishInflate and is
     * null before it.
     */
    public void setOnUpdateListRequestListener(BaseChatItemView.RetryListener listener) {
        uploadProgressUpdater.setListener(listener);
    }

}
