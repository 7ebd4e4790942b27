package com.galrarel.android.hotchat.ui.chat_items;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.SelectedFriendActivity;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.chat.db.ChatMessage;
import com.galrarel.android.hotchat.core.message.BaseMessage;
import com.galrarel.android.hotchat.core.message.typed.Type103Message;
import com.galrarel.android.hotchat.core.network.transfer.AudioUploadTask;
import com.galrarel.android.hotchat.core.network.transfer.MessageType;
import com.galrarel.android.hotchat.core.network.transfer.TransferCallback;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.Logger;
import com.galrarel.android.hotchat.lib.util.NumberParser;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.ui.audio.AudioPlayerController;
import com.galrarel.android.hotchat.ui.audio.PlaybackListener;
import com.galrarel.android.hotchat.ui.audio.PlaybackState;
import com.galrarel.android.hotchat.widget.dialog.choice.ChoiceDialog;
import com.galrarel.android.hotchat.widget.dialog.choice.ItemSelectListener;

import java.util.List;

/**
 * 语音消息
 */
public class ChatAudioView extends BaseChatItemView implements TransferCallback, PlaybackListener {

    private TextView durationView;
    private View clickPlayArea;
    private View unreadAudioView;
    private View uploadAnimalView;

    private ImageView playAnimalView;

    private String currentDuration;
    private int playAnimRes;
    private int idleIconRes;

    protected RetryListener updateListListener;
    protected AudioPlayerController playActionListener;

    public ChatAudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only direction 0 messages toggle the unread marker. Other directions leave its visibility as
     * it is.
     */
    private void updateUnreadVisibility(ChatMessage info, Type103Message dto, View unreadAudioView) {

        if (info.getDirection() == 0) {
            if (dto.isRead()) {
                unreadAudioView.setVisibility(View.GONE);
            } else {
                unreadAudioView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void applyLeadingPadding(ChatMessage bean) {
        super.applyLeadingPadding(bean);

        View itemView = findViewById(R.id.click_play_area);

        setBubbleBackground(1, itemView, bean);
        // Padding is reset after the bubble background is set. On Android, setting a background
        // can apply the drawable's own padding.
        itemView.setPadding(0, 0, 0, 0);
    }

    @Override
    public void onTrackChanged() {
        if (clickPlayArea != null)
            clickPlayArea.setClickable(false);
    }

    @Override
    public void onProgress(int position, int allPosition, int duration) {
        // Shows the duration argument as given. The position arguments are ignored.
        durationView.setText(LibApplication.getStringFormat(R.string.audio_time, duration));
    }

    @Override
    public void bind(final ChatMessage info, int position, List<ChatMessage> dataList) {
        super.bind(info, position, dataList);
        bindAvatar(info);
        final Type103Message dto = (Type103Message) info.getMessage();
        updateUnreadVisibility(info, dto, unreadAudioView);
        // A recycled view may still be the controller's listener for another message. It is
        // detached here and only re-attached below if this item's URL is the one loaded.
        if (playActionListener.getListener() == this)
            playActionListener.setListener(null);

        final int idle = info.getDirection() == 1 ?
                R.drawable.icon_sent_play : R.drawable.icon_receive_play;
        final int anim = info.getDirection() == 1 ?
                R.drawable.anim_sent_play : R.drawable.anim_receive_play;

        //更具聊天记录的时间设置聊天记录的长短
        ViewGroup.LayoutParams ps = clickPlayArea.getLayoutParams();
        // Width grows linearly up to 30 seconds, starting from 80dp, over a range of screen width
        // minus 180dp. For example, with a 1080px screen at 3x density, min is 240 and the range
        // is 540. 15s gives 240 + 540*15/30 = 510px, and 30s or more gives 780px. A duration of 0
        // or less keeps 100dp.
        if (ps != null) {
            int minLength = ScreenUtils.dpToPx(80);  // 语音消息最短长度
            int diffLength = ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(100) - minLength; // 消息最大长度范围
            int width = ScreenUtils.dpToPx(100); // 无时长时的长度
            int duration = NumberParser.parseInt(dto.getDetail(), null);
            if (duration > 0) {
                width = minLength + diffLength;
                if (duration < 30) {
                    // The multiplication comes before the division so integer math doesn't
                    // truncate the ratio to 0.
                    width = minLength + diffLength * duration / 30; // 以30秒为标准取消息长度线形比例
                }
            }
            ps.width = width;
            clickPlayArea.setLayoutParams(ps);
        }

        // This item's URL matches the controller's current track. Its icons and duration are
        // stored so later callbacks draw this message.
        if (TextUtils.equals(dto.getBody(), playActionListener.getUrl())) {
            // 当前自己的消息需要更新状态

            currentDuration = dto.getDetail();
            idleIconRes = idle;
            playAnimRes = anim;

            playActionListener.setListener(this);
            if (playActionListener.isPlaying()) {
                playAnimalView.setImageResource(anim);
                ((AnimationDrawable) playAnimalView.getDrawable()).start();

                // Remaining whole seconds. For example, a 12500ms track at 4300ms gives 12 - 4 =
                // 8.
                int tempTimeDur = playActionListener.getDuration() / 1000 - playActionListener.getCurrentPosition() / 1000;
                durationView.setText(LibApplication.getStringFormat(R.string.audio_time, tempTimeDur));

            } else {
                Drawable drawable = playAnimalView.getDrawable();
                if (drawable != null && drawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) drawable).stop();
                }
                playAnimalView.setImageResource(idle);

                // A track paused mid-way shows the time left. A completed or unstarted track shows
                // the stored duration text instead.
                if (playActionListener.getCurrentPosition() > 0 && !playActionListener.isCompleted()) {
                    int totalSecond = playActionListener.getDuration() / 1000;
                    int playedSecond = playActionListener.getCurrentPosition() / 1000;
                    durationView.setText(LibApplication.getStringFormat(R.string.audio_time, totalSecond - playedSecond));
                } else {
                    durationView.setText(LibApplication.getStringFormat(R.string.audio_time2, dto.getDetail()));
                }

            }
        } else {
            Drawable drawable = playAnimalView.getDrawable();
            if (drawable != null && drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).stop();
            }
            playAnimalView.setImageResource(idle);
            durationView.setText(LibApplication.getStringFormat(R.string.audio_time2, dto.getDetail()));

        }

        // For status 4, clicks and long presses are removed and this view follows the upload as
        // both container and callback.
        if (info.getStatus() != 4) {
            clickPlayArea.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (playActionListener != null) {
                        idleIconRes = idle;
                        playAnimRes = anim;

                        currentDuration = dto.getDetail();

                        playActionListener.play(ChatAudioView.this, dto.getBody());
                    }
                }
            });
            clickPlayArea.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (safeChat) {
                        ToastUtils.showToast(R.string.disable_option_in_safe);
                        return true;
                    }

                    ChoiceDialog dialog = new ChoiceDialog<Object>(getContext(), new ItemSelectListener<Object>() {
                        @Override
                        public void onItemSelected(Dialog dialog, PopupWindow popupWindow, int which, String text1,
                                                   String text2, long id, Object object) {
                            // Codes as in the address view. The forward path sends only the URL
                            // and duration.
                            int action = menuActions.get(which);
                            switch (action) {
                                case 1:
                                    // "1" is the collect type for audio. The duration goes in the
                                    // fifth extra slot.
                                    collectMessage("1", info, dto.getBody(), "", "",
                                            "",
                                            dto.getDetail(), "");
                                    break;
                                case 2:
                                    Intent intent = new Intent(getContext(), SelectedFriendActivity.class);
                                    intent.putExtra("forward", "cha_list_forward");
                                    intent.putExtra("forward", "cha_list_forward");
                                    intent.putExtra("audio_url", dto.getBody());
                                    intent.putExtra("duration", dto.getDetail());
                                    intent.putExtra("hotchat", CurrentUserManager.getCurrentUser().getUserId());
                                    getContext().startActivity(intent);
                                    break;
                                case 4:
                                    if (resendListener != null)
                                        resendListener.onResendRequest(info,true);
                                    break;
                                case 5:
                                    requestRevocation(info);
                                    break;
                            }
                        }
                    });
                    dialog.setTitle(LibApplication.getStringRes(R.string.hint));
                    dialog.setTitleColor(0xFF4B5883);

                    setMenuItemsWithoutSave(info);

                    dialog.getListController().setTexts(menuLabels.toArray(new String[menuLabels.size()]));
                    dialog.show();
                    return true;
                }
            });
        } else {
            clickPlayArea.setOnClickListener(null);
            clickPlayArea.setOnLongClickListener(null);
            AudioUploadTask.attachListener(dto.getBody(), this, this);
        }

        if (info.getDirection() == 1) {
            updateSendStatus(info, position);
        }

    }

    @Override
    public void onStateChanged(PlaybackState state) {
        // Any state change re-enables clicks and returns the icon to the idle image stored at bind
        // or click time.
        if(clickPlayArea!=null && !clickPlayArea.isClickable())
            clickPlayArea.setClickable(true);
        if(playAnimalView != null) {
            Drawable drawable = playAnimalView.getDrawable();
            if (drawable != null && drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).stop();
            }
            playAnimalView.setImageResource(idleIconRes);
        }

        if (state == PlaybackState.STOP || state == PlaybackState.ACTIVITY_PAUSE ||
                state == PlaybackState.COMPLETE) {
            durationView.setText(LibApplication.getStringFormat(R.string.audio_time2, currentDuration));

            // After a track completes, the next item is played automatically. This happens only if
            // that item exists, has direction 0, and is an unread Type103Message. The list is then
            // refreshed and scrolled down by one row.
            if (state == PlaybackState.COMPLETE && messageList.size() > position + 1) {
                ChatMessage next = messageList.get(position + 1);
                if (next.getDirection() == 0) {
                    BaseMessage baseMessage = next.getMessage();
                    if (baseMessage instanceof Type103Message && !((Type103Message) baseMessage).isRead()) {
                        Type103Message msg = (Type103Message)baseMessage;
                        // It is started with a null view, so this view does not become its
                        // listener.
                        playActionListener.play(null, msg.getBody());

                        updateListListener.onRetry();

                        ViewParent parent = getParent();
                        // Walks up the parents because the ListView may not be the direct parent.
                        // If none is found, no scrolling happens.
                        while (parent != null && !(parent instanceof ListView)) {
                            parent = parent.getParent();
                        }
                        if (parent != null) {
                            ListView lv = (ListView) parent;
                            lv.setSelection(lv.getFirstVisiblePosition() + 1);
                        }
                    }
                }

            }
        }

        // Asks music players listening for this action to resume. It pairs with the pause sent in
        // onPlaybackStarted and is sent on every state change.
        Intent intent = new Intent("com.android.music.musicservicecommand");
        intent.putExtra("command", "resume");
        getContext().sendBroadcast(intent);
    }

    @Override
    protected void applyTrailingPadding(ChatMessage bean) {
        super.applyTrailingPadding(bean);
        View itemView = findViewById(R.id.click_play_area);

        setBubbleBackground(2, itemView, bean);
        itemView.setPadding(0, 0, 0, 0);
    }

    @Override
    protected void applyMiddlePadding(ChatMessage bean) {
        super.applyMiddlePadding(bean);
        View itemView = findViewById(R.id.click_play_area);

        setBubbleBackground(4, itemView, bean);
        itemView.setPadding(0, 0, 0, 0);
    }

    @Override
    protected void applyCompactPadding(ChatMessage bean) {
        super.applyCompactPadding(bean);
        View itemView = findViewById(R.id.click_play_area);

        setBubbleBackground(3, itemView, bean);
        itemView.setPadding(0, 0, 0, 0);
    }

    @Override
    protected boolean canResend(ChatMessage chatInfo) {
        // Audio items never offer resend through this check.
        return false;
    }

    @Override
    public void onPlaybackStarted() {
        // The first start marks the message read, saves that state, and hides the unread marker.
        // Later plays skip all three.
        Type103Message dto = (Type103Message) currentMessage.getMessage();
        if(!dto.isRead()) {
            dto.markRead();
            saveMessageContent(currentMessage, dto);
            updateUnreadVisibility(currentMessage, dto, unreadAudioView);
        }

        if(clickPlayArea!=null && !clickPlayArea.isClickable())
            clickPlayArea.setClickable(true);
        if(playAnimalView != null) {
            playAnimalView.setImageResource(playAnimRes);
            ((AnimationDrawable) playAnimalView.getDrawable()).start();
        }

        Intent intent = new Intent("com.android.music.musicservicecommand");
        intent.putExtra("command", "pause");
        getContext().sendBroadcast(intent);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        playAnimalView = (ImageView) findViewById(R.id.play_animal);
        durationView = (TextView) findViewById(R.id.duration);
        clickPlayArea = findViewById(R.id.click_play_area);
        unreadAudioView = findViewById(R.id.unread_audio);
        uploadAnimalView = findViewById(R.id.upload_animal);
    }

    public void setOnPlayActionRequestListener(AudioPlayerController l) {
        playActionListener = l;
    }

    public void setOnUpdateListRequestListener(RetryListener l) {
        updateListListener = l;
    }

    @Override
    public void onTaskStateChanged(View container, MessageType type, int progress) {
        Logger.info("upload", "update view " + progress);
        if (progress == -1) {
            updateListListener.onRetry();
            uploadAnimalView.setVisibility(View.GONE);
            againSendView.setVisibility(View.VISIBLE);
        } else if (progress == 100) {
            uploadAnimalView.setVisibility(View.GONE);
            againSendView.setVisibility(View.GONE);
        } else {
            uploadAnimalView.setVisibility(View.VISIBLE);
            againSendView.setVisibility(View.GONE);
        }
    }
}
