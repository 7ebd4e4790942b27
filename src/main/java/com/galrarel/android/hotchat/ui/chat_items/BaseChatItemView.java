/*
 * Base row view for a chat list that decides, for each bound message, whether to show a timestamp,
 * how much padding to use and whether the avatar shows, by comparing the message with its
 * neighbours. Callers must configure the view first: setRoomShortJid with a non-null value selects
 * group-room mode, and otherwise setFriend must supply the one-to-one partner. setHotChatDate and,
 * for index 0, the previous-message provider must also be set before bind. bind sets the
 * avatarVisible flag and selfAvatarUrl that bindAvatar reads, so the protected helpers such as
 * bindAvatar and updateSendStatus belong after bind. Clicks and long clicks on the avatar act on
 * the message from the latest bind.
 */
package com.galrarel.android.hotchat.ui.chat_items;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.core.api.NewsApi;
import com.galrarel.android.hotchat.core.cache2.ShowRoomNickStore;
import com.galrarel.android.hotchat.core.chat.db.ChatData;
import com.galrarel.android.hotchat.core.chat.db.ChatMessage;
import com.galrarel.android.hotchat.core.chatroom.db.MessageCache;
import com.galrarel.android.hotchat.core.chatroom.db.RoomMember;
import com.galrarel.android.hotchat.core.message.BaseMessage;
import com.galrarel.android.hotchat.core.message.TextMessage;
import com.galrarel.android.hotchat.core.notice.NoticeBase;
import com.galrarel.android.hotchat.core.message2.MessageIdRequest;
import com.galrarel.android.hotchat.core.event.EventBus;
import com.galrarel.android.hotchat.core.event.EventType;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.account.FriendManager;
import com.galrarel.android.hotchat.core.account.UnknownUserCache;
import com.galrarel.android.hotchat.core.model.ConversationKey;
import com.galrarel.android.hotchat.core.model.FriendList;
import com.galrarel.android.hotchat.core.model.News.AyaRecord;
import com.galrarel.android.hotchat.core.model.News.StoreListModel;
import com.galrarel.android.hotchat.core.model.TimeInfo;
import com.galrarel.android.hotchat.core.model.UserInfo2;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.network.transfer.UploadManager;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.util.StringUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.lib.util.ViewSizeUtils;
import com.galrarel.android.hotchat.lib.util.BitmapUtils.ImageSize;
import com.galrarel.android.hotchat.lib.widget.RoundImageView7;
import com.galrarel.android.hotchat.lib.widget.RoundUploadProgressView2;
import com.galrarel.android.hotchat.helper.FriendProfileOpener;

import java.util.ArrayList;
import java.util.List;

public class BaseChatItemView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Static and not final: every constructor writes the same 12dp value here, and
     * setBubbleCorners reads it for all instances.
     */
    protected static int cornerRadius;
    /**
     * Bubble limits are fixed once, when the class loads, as fractions of the screen size. On a
     * 1080px-wide screen the width range is about 388.8 to 432px.
     */
    protected static final float minBubbleWidth = ScreenUtils.getScreenWidth() * 0.36f;
    protected static final float maxBubbleWidth = ScreenUtils.getScreenWidth() * 0.4f;
    protected static final float minBubbleHeight = ScreenUtils.getScreenHeight() * 0.2f;
    protected static final float maxBubbleHeight = ScreenUtils.getScreenHeight() * 0.24f;

    /**
     * These dp sizes are converted to pixels once, when the class loads, and are shared by all
     * rows.
     */
    protected static final int spacingXL = ScreenUtils.dpToPx(30.0F);
    protected static final int spacingL = ScreenUtils.dpToPx(20.0F);
    protected static final int paddingTopLarge = ScreenUtils.dpToPx(16.0F);
    protected static final int spacingM = ScreenUtils.dpToPx(12.0F);
    protected static final int spacingS = ScreenUtils.dpToPx(8.0F);
    protected static final int spacingTiny = ScreenUtils.dpToPx(7.0F);
    protected static final int paddingBottomLarge = ScreenUtils.dpToPx(5.0F);

    protected static final int paddingHorizontal = ScreenUtils.dpToPx(4.0F);
    protected static final int paddingTopSmall = ScreenUtils.dpToPx(2.0F);
    protected static final int paddingBottomSmall = ScreenUtils.dpToPx(1.0F);

    /**
     * Menu labels are resolved once in the static block below and copied into menuLabels by the
     * setMenuItems methods.
     */
    protected static final String copyLabel;
    protected static final String collectLabel;
    protected static final String transpondLabel;
    protected static final String saveToPhoneLabel;
    protected static final String repeatSentLabel;
    protected static final String revocationLabel;

    static {
        copyLabel = LibApplication.getStringRes(R.string.copy);
        collectLabel = LibApplication.getStringRes(R.string.collect);
        transpondLabel = LibApplication.getStringRes(R.string.transpond);
        saveToPhoneLabel = LibApplication.getStringRes(R.string.save_to_phone);
        repeatSentLabel = LibApplication.getStringRes(R.string.repeat_sent);
        revocationLabel = LibApplication.getStringRes(R.string.revocation);
    }

    /**
     * These child views are found by id in onFinishInflate. Only headPortraitView is null-checked
     * there, while bind and updateSendStatus use the others directly.
     */
    protected TextView dateView;
    protected ImageView sendStatusView;
    protected ImageView headPortraitView;
    protected TextView nickView;
    protected View againSendView;
    /**
     * Parallel lists: the label at position i belongs to the action code at position i. The codes
     * are 1 collect, 2 transpond, 3 save to phone, 4 resend and 5 revoke.
     */
    protected final List<String> menuLabels = new ArrayList<>();
    protected final List<Integer> menuActions = new ArrayList<>();

    /**
     * bind calls previousMessageProvider without a null check at index 0, whereas resendListener
     * and headPortraitLongClickListener are checked before use.
     */
    protected HeadPortraitLongClickListener headPortraitLongClickListener;
    protected ResendListener resendListener;
    protected PreviousMessageProvider previousMessageProvider;
    /**
     * Written by every bind and read later by onClick and onLongClick, so those handlers always
     * act on the last bound message.
     */
    protected ChatMessage currentMessage;
    /**
     * The reference date that bindDateText compares each message timestamp against when choosing
     * the date format.
     */
    protected TimeInfo hotChatDate;
    protected List<ChatMessage> messageList;
    protected FriendList.Friend friend;
    /**
     * A non-null value switches every lookup to group-room mode, and null means a one-to-one chat
     * that relies on friend.
     */
    protected String roomShortJid;
    protected String selfAvatarUrl;
    protected String friendAvatarUrl;
    /**
     * When set, avatar taps only show a toast, and the send-status icon follows the message status
     * instead of the unread index.
     */
    protected boolean safeChat;
    /**
     * Set by the apply*Padding methods during bind and read by bindAvatar to show or hide the
     * avatar and the room nick.
     */
    protected boolean avatarVisible;
    protected int position;

    public BaseChatItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lets this row take focus before its children, so focusable children inside the row do
        // not receive focus first.
        setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        // Overwrites the shared static radius. Every instance writes the same value, so later
        // constructors do not change it.
        cornerRadius = ScreenUtils.dpToPx(12.0F);
    }

    // ---- logic ----

    // True when the message is more than two minutes newer than the previous one.
    private boolean isTimeGap(ChatMessage message, ChatMessage previous) {
        // 2 * 60 * 1000 = 120000 ms. For example, messages at 10:00:00 and 10:02:01 differ by
        // 121000 ms and count as a gap, while exactly two minutes does not.
        return (message.getTimestamp().getTimestamp() - previous.getTimestamp().getTimestamp()) > 2 * 60 * 1000;
    }

    /**
     * In rooms, senders match by jid. In one-to-one chats they match by direction, since only two
     * parties exist. With neither mode configured the result is false.
     */
    private boolean isSameSender(ChatMessage prev, ChatMessage curr) {
        boolean result = false;

        if (roomShortJid != null) {
            if (StringUtils.isEqual(prev.getJid(), curr.getJid())) {
                result = true;
            }
        } else if (friend != null) {
            if (prev.getDirection() == curr.getDirection()) {
                result = true;
            }
        }

        return result;
    }

    /**
     * bind passes (current, next), so this asks whether the next message starts a new group. That
     * is true when the next message is more than 120000 ms later, comes from another sender, or
     * has special content.
     */
    private boolean isNewGroupStart(ChatMessage prev, ChatMessage curr) {
        return (curr.getTimestamp().getTimestamp() - prev.getTimestamp().getTimestamp()) > 2 * 60 * 1000
                || !isSameSender(prev, curr) || isSpecialContent(curr);
    }

    /**
     * Notices, id requests and text messages count as special. A special message never continues
     * the run of the message before it, and a special previous message ends that run.
     */
    private boolean isSpecialContent(ChatMessage message) {
        BaseMessage baseMessage = message.getMessage();
        boolean result = false;
        if (baseMessage instanceof NoticeBase || baseMessage instanceof MessageIdRequest || baseMessage instanceof TextMessage) {
            result = true;
        }
        return result;
    }

    /**
     * Same year and same short date shows only the time. Same year on another day shows the short
     * date-time. Any other year shows the full date-time. The comparisons are between strings, so
     * they depend on TimeInfo's formatting.
     */
    private void bindDateText(ChatMessage message) {
        dateView.setVisibility(VISIBLE);
        if (StringUtils.isEqual(message.getTimestamp().getYear(), hotChatDate.getYear())) {
            if (StringUtils.isEqual(message.getTimestamp().getShortDate(), hotChatDate.getShortDate())) {
                dateView.setText(message.getTimestamp().getTime());
            } else {
                dateView.setText(message.getTimestamp().getShortDateTime());
            }
        } else {
            dateView.setText(message.getTimestamp().getFullDateTime());
        }
    }

    /**
     * Uses userInfo's phone as the jid, so callers must set the phone first; both calls in onClick
     * do. A friend match fills the signature and aya, a cached unknown user fills only the aya,
     * and with no match the object is left unchanged.
     */
    private void setFriendInfo(UserInfo2 userInfo) {
        FriendList.Friend friend = FriendManager.findFriendByJid(userInfo.getPhone());
        if (friend != null) {
            userInfo.setSignature(friend.getPhone());
            userInfo.setAya(friend.getAya());
        } else {
            ConversationKey conversationKey = UnknownUserCache.getUnknownUser(userInfo.getPhone());
            if (conversationKey != null) {
                userInfo.setAya(conversationKey.getAya());
            }
        }
    }

    // Scales the image size so its longer side falls within the bubble limits.
    protected ImageSize calculateImageSize(int oldWidth, int oldHeight) {
        // Width governs when width >= height, and height governs otherwise. Scaling up to the
        // minimum happens first, then scaling down to the maximum, and the other side scales by
        // the same ratio, truncated to int. With a 1000px-wide screen (min 360, max 400), 200x100
        // becomes 360x180 and 800x600 becomes 400x300. A 0x0 input gives the minimum width and
        // height 0, because the float 0/0 is NaN, which casts to 0.
        int newWidth, newHeight;
        if (oldWidth >= oldHeight) {
            if (oldWidth < minBubbleWidth) {
                newHeight = (int) ((oldHeight * minBubbleWidth) / oldWidth);
                newWidth = (int) minBubbleWidth;
                oldHeight = newHeight;
                oldWidth = newWidth;
            }

            if (oldWidth > maxBubbleWidth) {
                newHeight = (int) ((oldHeight * maxBubbleWidth) / oldWidth);
                newWidth = (int) maxBubbleWidth;
                oldHeight = newHeight;
                oldWidth = newWidth;
            }
        } else {
            if (oldHeight < minBubbleHeight) {
                newWidth = (int) ((oldWidth * minBubbleHeight) / oldHeight);
                newHeight = (int) minBubbleHeight;
                oldHeight = newHeight;
                oldWidth = newWidth;
            }

            if (oldHeight > maxBubbleHeight) {
                newWidth = (int) ((oldWidth * maxBubbleHeight) / oldHeight);
                newHeight = (int) maxBubbleHeight;
                oldHeight = newHeight;
                oldWidth = newWidth;
            }
        }

        return new ImageSize(oldWidth, oldHeight);
    }

    /**
     * Only incoming messages (direction 0) get a name looked up; outgoing ones return defaultName.
     * In rooms the sender is the member with that short jid or room nick; no match keeps
     * defaultName. One-to-one chats require friend to be set.
     */
    protected String resolveSenderName(ChatMessage message, String defaultName) {
        // In rooms the name comes from the member's hotchat value. In one-to-one chats it is the
        // friend's aya.
        if (message.getDirection() == 0) {
            if (roomShortJid != null) {
                RoomMember member = MessageCache.getInstance().findMember(roomShortJid, message.getJid());
                if (member != null) {
                    defaultName = member.getHotchat();
                }
            } else {
                defaultName = friend.getAya();
            }
        }
        return defaultName;
    }

    /**
     * bubbleStyle 1 is a single bubble, and 2, 3 and 4 are the top, center and bottom of a run.
     * Direction 1 picks the out drawables and any other direction the in drawables. Any other
     * style leaves the container's current background in place.
     */
    protected void setBubbleBackground(int bubbleStyle, View container, ChatMessage message) {
        if (bubbleStyle == 1) {
            if (message.getDirection() == 1) {
                container.setBackgroundResource(R.drawable.bg_chat_out_single);
            } else {
                container.setBackgroundResource(R.drawable.bg_chat_in_single);
            }
        } else if (bubbleStyle == 2) {
            if (message.getDirection() == 1) {
                container.setBackgroundResource(R.drawable.bg_chat_out_top);
            } else {
                container.setBackgroundResource(R.drawable.bg_chat_in_top);
            }
        } else if (bubbleStyle == 3) {
            if (message.getDirection() == 1) {
                container.setBackgroundResource(R.drawable.bg_chat_out_center);
            } else {
                container.setBackgroundResource(R.drawable.bg_chat_in_center);
            }
        } else if (bubbleStyle == 4) {
            if (message.getDirection() == 1) {
                container.setBackgroundResource(R.drawable.bg_chat_out_bottom);
            } else {
                container.setBackgroundResource(R.drawable.bg_chat_in_bottom);
            }
        }
    }

    /**
     * The incoming radii are the outgoing ones with the first two and the last two values swapped,
     * so the squared corners are mirrored. progressView is only changed for outgoing messages, and
     * incoming messages leave it as it was.
     */
    protected void setBubbleCorners(int bubbleStyle, RoundImageView7 roundImageView, RoundUploadProgressView2 progressView, ChatMessage message) {
        if (bubbleStyle == 1) {
            roundImageView.setCornerRadii(cornerRadius, cornerRadius, cornerRadius, cornerRadius);
            if (message.getDirection() == 1) {
                progressView.setCornerRadii(cornerRadius, cornerRadius, cornerRadius, cornerRadius);
            }
        } else if (bubbleStyle == 2) {
            if (message.getDirection() == 1) {
                roundImageView.setCornerRadii(cornerRadius, cornerRadius, cornerRadius, 0);
                progressView.setCornerRadii(cornerRadius, cornerRadius, cornerRadius, 0);
            } else {
                roundImageView.setCornerRadii(cornerRadius, cornerRadius, 0, cornerRadius);
            }
        } else if (bubbleStyle == 3) {
            if (message.getDirection() == 1) {
                roundImageView.setCornerRadii(cornerRadius, 0, cornerRadius, 0);
                progressView.setCornerRadii(cornerRadius, 0, cornerRadius, 0);
            } else {
                roundImageView.setCornerRadii(0, cornerRadius, 0, cornerRadius);
            }
        } else if (bubbleStyle == 4) {
            if (message.getDirection() == 1) {
                roundImageView.setCornerRadii(cornerRadius, 0, cornerRadius, cornerRadius);
                progressView.setCornerRadii(cornerRadius, 0, cornerRadius, cornerRadius);
            } else {
                roundImageView.setCornerRadii(0, cornerRadius, cornerRadius, cornerRadius);
            }
        }
    }

    /**
     * Avatar shown, 16dp top and 5dp bottom. bind uses this for a message that both starts a run
     * and is followed by a new group, that is, a standalone message.
     */
    protected void applyLeadingPadding(ChatMessage message) {
        avatarVisible = true;
        setPadding(paddingHorizontal, paddingTopLarge, paddingHorizontal, paddingBottomLarge);
    }

    /**
     * Avatar shown, 16dp top and only 1dp bottom, so the next message in the same run sits close.
     * Used for the first message of a run that continues.
     */
    protected void applyTrailingPadding(ChatMessage message) {
        avatarVisible = true;
        setPadding(paddingHorizontal, paddingTopLarge, paddingHorizontal, paddingBottomSmall);
    }

    /**
     * Avatar hidden, 2dp top and 5dp bottom. Used for the last message of a run, which continues
     * the previous message while the next one starts a new group.
     */
    protected void applyMiddlePadding(ChatMessage message) {
        avatarVisible = false;
        setPadding(paddingHorizontal, paddingTopSmall, paddingHorizontal, paddingBottomLarge);
    }

    /**
     * Avatar hidden, 2dp top and 1dp bottom. Used for a message inside a run, with the same sender
     * before and after.
     */
    protected void applyCompactPadding(ChatMessage message) {
        avatarVisible = false;
        setPadding(paddingHorizontal, paddingTopSmall, paddingHorizontal, paddingBottomSmall);
    }

    /**
     * Status 0, or status 4 while nothing is uploading for that message, counts as failed and
     * shows the resend button. Status 4 during an active upload does not. In rooms sendStatusView
     * is never touched here. Index is compared with the friend chat's unread index.
     */
    protected void updateSendStatus(final ChatMessage message, int index) {
        if ((message.getStatus() == 4 && !UploadManager.getInstance().isUploading(message.getMessage())) || message.getStatus() == 0) {
            againSendView.setVisibility(View.VISIBLE);
            // The listener is replaced on every call, so the button always resends the message
            // from the latest bind. It always reports self as false.
            againSendView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (resendListener != null) {
                        resendListener.onResendRequest(message, false);
                    }
                }
            });
            if (roomShortJid == null) {
                sendStatusView.setVisibility(INVISIBLE);
            }
        } else {
            againSendView.setVisibility(View.GONE);
            againSendView.setOnClickListener(null);
            if (roomShortJid == null) {
                // Status 4 hides the icon in one-to-one chats whether or not the failure branch
                // was taken.
                if (message.getStatus() == 4) {
                    sendStatusView.setVisibility(INVISIBLE);
                } else {
                    if (safeChat) {
                        if (message.getStatus() == 2) {
                            sendStatusView.setVisibility(VISIBLE);
                            sendStatusView.setImageResource(R.drawable.icon_receive);
                        } else {
                            sendStatusView.setVisibility(VISIBLE);
                            sendStatusView.setImageResource(R.drawable.icon_send);
                        }
                    } else {
                        // Without safe chat, any row at or below the unread index shows the
                        // receive icon. Rows above it show the send icon whatever their status is.
                        if (ChatData.getFriendInstance().getUnreadIndex() >= index) {
                            sendStatusView.setVisibility(VISIBLE);
                            sendStatusView.setImageResource(R.drawable.icon_receive);
                        } else {
                            if (message.getStatus() == 2) {
                                sendStatusView.setVisibility(VISIBLE);
                                sendStatusView.setImageResource(R.drawable.icon_send);
                            } else {
                                sendStatusView.setVisibility(VISIBLE);
                                sendStatusView.setImageResource(R.drawable.icon_send);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Call this after bind, which sets avatarVisible, and after setFriend in one-to-one chats. In
     * rooms the avatar URL comes from the first match among the current user, the room member, a
     * friend and the unknown-user cache, or null. Gender "1" picks the women placeholder.
     */
    protected void bindAvatar(ChatMessage message) {
        if (roomShortJid != null) {
            String jid = message.getJid();
            RoomMember member = MessageCache.getInstance().findMember(roomShortJid, jid);
            String headPortraitUrl;
            boolean isGirl;

            if (avatarVisible) {
                headPortraitView.setVisibility(VISIBLE);
                // The long-click handler is only attached in group-room mode. One-to-one avatars
                // get no long-click handling from this class.
                headPortraitView.setOnLongClickListener(this);
                if (CurrentUserManager.getCurrentUser().getJid().equals(jid)) {
                    // Set at the end of every bind from the current user's photo, so this branch
                    // relies on bind having run first.
                    headPortraitUrl = selfAvatarUrl;
                    isGirl = "1".equals(CurrentUserManager.getCurrentUser().getGender());
                } else {
                    if (member != null) {
                        headPortraitUrl = UploadResponse.buildUrl(member.getHeadPortrait());
                        isGirl = "1".equals(member.getSex());
                    } else {
                        FriendList.Friend friend = FriendManager.findFriendByJid(jid);
                        if (friend != null) {
                            headPortraitUrl = UploadResponse.buildUrl(friend.getPhoto());
                            isGirl = "1".equals(friend.getGender());
                        } else {
                            ConversationKey conversationKey = UnknownUserCache.getUnknownUser(jid);
                            if (conversationKey != null) {
                                headPortraitUrl = UploadResponse.buildUrl(conversationKey.getF4());
                                isGirl = "1".equals(conversationKey.getF5());
                            } else {
                                headPortraitUrl = null;
                                isGirl = false;
                            }
                        }
                    }
                }

                ImageLoader.showImage(headPortraitView, headPortraitUrl, ViewSizeUtils.getViewWidth(headPortraitView), ViewSizeUtils.getViewHeight(headPortraitView), isGirl ? R.drawable.icon_women_default : R.drawable.icon_man_default);
            } else {
                headPortraitView.setVisibility(INVISIBLE);
            }

            // Only incoming room messages touch nickView. For outgoing ones it keeps whatever
            // visibility and text it already had.
            if (message.getDirection() == 0) {
                if (ShowRoomNickStore.contains(roomShortJid) && avatarVisible) {
                    nickView.setVisibility(VISIBLE);
                    String nickName = null;
                    if (member != null) {
                        // A friend remark keyed by the member's hotchat value wins. An empty
                        // remark falls back to the member's room nick.
                        nickName = FriendManager.getFriendRemark(member.getHotchat());
                        if (TextUtils.isEmpty(nickName)) {
                            nickName = member.getNick();
                        }
                    } else {
                        nickName = FriendManager.getFriendRemarkByJid(message.getJid());
                    }
                    nickView.setText(nickName);
                } else {
                    nickView.setVisibility(GONE);
                }
            }
        } else {
            if (avatarVisible) {
                headPortraitView.setVisibility(VISIBLE);
                String headPortraitUrl;
                boolean isGirl;

                if (message.getDirection() == 0) {
                    // Computed once in setFriend, unlike selfAvatarUrl, which is rebuilt on every
                    // bind.
                    headPortraitUrl = friendAvatarUrl;
                    isGirl = StringUtils.isEqual(friend.getGender(), "1");
                } else {
                    headPortraitUrl = selfAvatarUrl;
                    isGirl = "1".equals(CurrentUserManager.getCurrentUser().getGender());
                }

                ImageLoader.showImage(headPortraitView, headPortraitUrl, ViewSizeUtils.getViewWidth(headPortraitView), ViewSizeUtils.getViewHeight(headPortraitView), isGirl ? R.drawable.icon_women_default : R.drawable.icon_man_default);
            } else {
                headPortraitView.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Persists messageInstance.toString() under the message's packet id. Rooms write to the room
     * cache, and one-to-one chats write to the friend chat store.
     */
    protected void saveMessageContent(ChatMessage message, BaseMessage messageInstance) {
        if (roomShortJid != null) {
            MessageCache.getInstance().updateMessage(message.getPacketId(), messageInstance.toString());
        } else {
            ChatData.getFriendInstance().updateMessageText(message.getPacketId(), messageInstance.toString());
        }
    }

    protected void collectMessage(String fileType, ChatMessage message, String textContent, String longitude, String latitude, String downloadUrl, String duration, String fileSize) {
        // The uploader is always the current user. The recorded sender is resolved by
        // resolveSenderName, which returns the current user's own aya for outgoing messages.
        String ayaStr = CurrentUserManager.getCurrentUser().getAya();
        String friendAya = resolveSenderName(message, ayaStr);
        AyaRecord.MediaData mediaData = new AyaRecord.MediaData(friendAya, textContent, longitude, latitude, downloadUrl, duration, fileSize);
        // getContext() must be a BaseActivity. The callback is registered there and removed after
        // success or failure. Responses are cast to StoreListModel, and failure shows no
        // toast.
        NewsApi.uploadStore(new AyaRecord(ayaStr, fileType, mediaData))
                .execute(((BaseActivity) getContext()).addCallback(new RequestCallback() {
            // These two handlers are only reached through the overridden onRequestSuccess and
            // onRequestFailure below, which cast the response.
            public void onCollectSucceeded(StoreListModel response) {
                ToastUtils.showToast(R.string.collect_succeed);
                if (BaseChatItemView.this.getContext() != null) {
                    ((BaseActivity) BaseChatItemView.this.getContext()).removeCallback(this);
                }
            }

            public void onCollectFailed(StoreListModel response) {
                if (BaseChatItemView.this.getContext() != null) {
                    ((BaseActivity) BaseChatItemView.this.getContext()).removeCallback(this);
                }
            }

            @Override
            public void onRequestFailure(BaseResponse response) {
                onCollectFailed((StoreListModel) response);
            }

            @Override
            public void onRequestSuccess(BaseResponse response) {
                onCollectSucceeded((StoreListModel) response);
            }
        }));
    }

    protected void requestRevocation(ChatMessage message) {
        // This is the same failed-message test as in updateSendStatus. Failed messages publish
        // nothing.
        if ((message.getStatus() == 4 && !UploadManager.getInstance().isUploading(message.getMessage()))
                || message.getStatus() == 0) {
            return;
        }

        boolean isGroup = roomShortJid != null;
        // One-to-one chats need friend to be set here. The event payload order is packet id, then
        // receiver, then the group flag.
        String receiver = isGroup ? roomShortJid : friend.getJid();
        String packetId = message.getPacketId();

        EventBus.getInstance().publish(EventType.ISSUE_REVOCATION_REQUEST, new Object[]{packetId, receiver, isGroup});
    }

    /**
     * Every status except 4 allows resending, including status 0.
     */
    protected boolean canResend(ChatMessage message) {
        return message.getStatus() != 4;
    }

    /**
     * Only outgoing messages that are neither status 0 nor status 4 can be revoked. Unlike
     * requestRevocation, this excludes status 4 even while an upload is running.
     */
    protected boolean canRevoke(ChatMessage message) {
        return message.getStatus() != 4
                && message.getStatus() != 0
                && message.getDirection() == 1;
    }

    // ---- UI interaction ----

    @Override
    public void onClick(View v) {
        // Reached from avatar taps wired in onFinishInflate. Safe chats only show a toast, and
        // every other case opens a profile built from currentMessage.
        if (safeChat) {
            ToastUtils.showToast(R.string.normal_chat_watch_user);
        } else {
            UserInfo2 userInfo = new UserInfo2();
            // Every profile opened from here is marked with status 2.
            userInfo.setStatus(2);
            if (roomShortJid != null) {
                userInfo.setPhone(currentMessage.getJid());
                RoomMember member = MessageCache.getInstance().findMember(roomShortJid, currentMessage.getJid());
                if (member != null) {
                    userInfo.setAya(member.getHotchat());
                    userInfo.setNickName(member.getNick());
                    userInfo.setPhoto(member.getHeadPortrait());
                    userInfo.setGender(member.getSex());
                    // Room member data fills the profile directly. Without a member, setFriendInfo
                    // falls back to the friend list, then the unknown-user cache, using the jid
                    // set above.
                    userInfo.setVerified(member.getNeedAuthorize());
                } else {
                    setFriendInfo(userInfo);
                }
            } else if (currentMessage.getDirection() == 1) {
                // Outgoing one-to-one messages describe the current user and leave the profile's
                // phone unset.
                userInfo.setAya(CurrentUserManager.getCurrentUser().getAya());
                userInfo.setNickName(CurrentUserManager.getCurrentUser().getNickName());
                userInfo.setPhoto(CurrentUserManager.getCurrentUser().getPhoto());
                userInfo.setGender(CurrentUserManager.getCurrentUser().getGender());
            } else {
                userInfo.setPhone(currentMessage.getJid());
                setFriendInfo(userInfo);
            }
            FriendProfileOpener.openFriendProfile(userInfo, new FriendProfileOpener.ContextFriendCallback(getContext()));
        }
    }

    /**
     * Runs once after inflation, before any bind. Only the avatar gets a null check, so layouts
     * without it still inflate, but bind still expects the date view.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        dateView = (TextView) findViewById(R.id.date);
        headPortraitView = (ImageView) findViewById(R.id.icon_head_portrait);
        if (headPortraitView != null) {
            headPortraitView.setOnClickListener(this);
        }
        nickView = (TextView) findViewById(R.id.nick);
        againSendView = findViewById(R.id.again_send);
        sendStatusView = (ImageView) findViewById(R.id.send_status);
    }

    /**
     * Returns true only when a listener consumed the event. Otherwise the long press is left to
     * default handling.
     */
    @Override
    public boolean onLongClick(View v) {
        boolean consumed = false;

        if (headPortraitLongClickListener != null) {
            headPortraitLongClickListener.onHeadPortraitLongClick(currentMessage);
            consumed = true;
        }

        return consumed;
    }

    // ---- setters / bind ----

    public void bind(ChatMessage message, int index, List<ChatMessage> list) {
        // At index 0 the previous message comes from the provider, which must be set and may
        // return null for no earlier message. The next message is null for the last item. The date
        // is hidden first and only shown by bindDateText. For example, take three non-special
        // messages from one friend at 10:00:00, 10:00:30 and 10:05:00. The first shows the date
        // with trailing padding, the second gets middle padding with no avatar, and the third
        // passes the 120000 ms gap, so it shows the date with leading padding.
        currentMessage = message;
        position = index;
        messageList = list;

        ChatMessage prevMessage;
        if (index == 0) {
            prevMessage = previousMessageProvider.getPreviousMessage();
        } else {
            prevMessage = list.get(index - 1);
        }

        ChatMessage nextMessage = null;
        if (list.size() > index + 1) {
            nextMessage = list.get(index + 1);
        }

        dateView.setVisibility(GONE);

        // With no neighbours at all, the message is shown as a standalone bubble with its date.
        if (prevMessage == null && nextMessage == null) {
            bindDateText(message);
            applyLeadingPadding(message);
        } else if (prevMessage == null) {
            bindDateText(message);
            if (isNewGroupStart(message, nextMessage)) {
                applyLeadingPadding(message);
            } else {
                applyTrailingPadding(message);
            }
        } else if (nextMessage == null) {
            if (isTimeGap(message, prevMessage)) {
                bindDateText(message);
                applyLeadingPadding(message);
            } else {
                // Following the same sender continues the run unless the previous message was
                // special. Otherwise the message starts its own run.
                if (isSameSender(message, prevMessage) && !isSpecialContent(prevMessage)) {
                    applyMiddlePadding(message);
                } else {
                    applyLeadingPadding(message);
                }
            }
        } else {
            boolean timeGap = isTimeGap(message, prevMessage);
            boolean sameSender = isSameSender(message, prevMessage);
            boolean groupStart = isNewGroupStart(message, nextMessage);

            if (timeGap) {
                bindDateText(message);
                if (groupStart) {
                    applyLeadingPadding(message);
                } else {
                    applyTrailingPadding(message);
                }
            } else if (sameSender && !isSpecialContent(prevMessage)) {
                if (groupStart) {
                    applyMiddlePadding(message);
                } else {
                    applyCompactPadding(message);
                }
            } else {
                if (groupStart) {
                    applyLeadingPadding(message);
                } else {
                    applyTrailingPadding(message);
                }
            }
        }

        // Rebuilt on every bind, so a changed profile photo of the current user shows after the
        // next bind.
        selfAvatarUrl = UploadResponse.buildUrl(CurrentUserManager.getCurrentUser().getPhoto());
    }

    public void setRoomShortJid(String jid) {
        roomShortJid = jid;
    }

    /**
     * friendInfo must be non-null. The friend's avatar URL is derived once here and reused by
     * every later bindAvatar call.
     */
    public void setFriend(FriendList.Friend friendInfo) {
        friend = friendInfo;
        friendAvatarUrl = UploadResponse.buildUrl(friendInfo.getPhoto());
    }

    /**
     * Must be set before bind, since bindDateText reads it whenever a date is shown.
     */
    public void setHotChatDate(TimeInfo today) {
        hotChatDate = today;
    }

    public void setIsSafeChat(boolean flag) {
        safeChat = flag;
    }

    public void setOnResendMsgRequestListener(ResendListener listener) {
        resendListener = listener;
    }

    /**
     * Registers the provider that bind asks for the message before index 0.
     */
    public void setOnRequestSaveChatInfoListener(PreviousMessageProvider provider) {
        previousMessageProvider = provider;
    }

    public void setOnLongClickHeadPortraitListener(HeadPortraitLongClickListener listener) {
        headPortraitLongClickListener = listener;
    }

    /**
     * Clears both lists before refilling, so repeated calls never duplicate entries. Resend and
     * revoke are appended only when canResend and canRevoke allow them.
     */
    protected void setMenuItemsWithSave(ChatMessage message) {
        menuLabels.clear();
        menuActions.clear();
        menuLabels.add(collectLabel);
        menuActions.add(1);
        menuLabels.add(transpondLabel);
        menuActions.add(2);
        menuLabels.add(saveToPhoneLabel);
        menuActions.add(3);

        if (canResend(message)) {
            menuLabels.add(repeatSentLabel);
            menuActions.add(4);
        }
        if (canRevoke(message)) {
            menuLabels.add(revocationLabel);
            menuActions.add(5);
        }
    }

    /**
     * Same as setMenuItemsWithSave without save to phone (3), so positions no longer equal codes.
     */
    protected void setMenuItemsWithoutSave(ChatMessage message) {
        // The clear-and-refill order matches setMenuItemsWithSave, keeping the labels and codes
        // aligned by position.
        menuLabels.clear();
        menuActions.clear();
        menuLabels.add(collectLabel);
        menuActions.add(1);
        menuLabels.add(transpondLabel);
        menuActions.add(2);

        if (canResend(message)) {
            menuLabels.add(repeatSentLabel);
            menuActions.add(4);
        }
        if (canRevoke(message)) {
            menuLabels.add(revocationLabel);
            menuActions.add(5);
        }
    }

    // ---- interfaces ----

    public interface PreviousMessageProvider {
        /**
         * Returns the message just before the first list item, or null when there is none, which
         * bind treats as the start of the conversation.
         */
        ChatMessage getPreviousMessage();
    }

    /**
     * Receives currentMessage from onLongClick, which is only attached to room avatars.
     */
    public interface HeadPortraitLongClickListener {
        void onHeadPortraitLongClick(ChatMessage msg);
    }

    public interface RetryListener {
        void onRetry();
    }

    public interface RefreshListener {
        void onRefresh();
    }

    /**
     * updateSendStatus always passes false for self when the resend button is tapped.
     */
    public interface ResendListener {
        void onResendRequest(ChatMessage message, boolean self);
    }
}
