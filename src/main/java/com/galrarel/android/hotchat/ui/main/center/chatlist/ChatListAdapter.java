/*
 * Builds the rows of the chat list by merging group conversations, one-to-one sessions, at most
 * one push notice, at most one team message and pending safe-chat invitations into one list, and
 * draws each row by its runtime type. reloadData pulls the data from the shared stores and then
 * calls rebuildDisplayList, which fills displayList and sorts it with pinned items first. getView
 * binds each row from displayList and wires clicks that open the matching activity, plus a long
 * press that opens a menu to pin, unpin or delete the entry. The pinned keys live in topList,
 * which is stored in the object cache under CacheKey.TOP_LIST so pins survive a reload. reloadData
 * must run before rows are drawn or sorted, because isTop reads topList and the constructor never
 * sets it.
 */
package com.galrarel.android.hotchat.ui.main.center.chatlist;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.HotChatTeamMsgListActivity;
import com.galrarel.android.hotchat.activity.PushMsgListActivity;
import com.galrarel.android.hotchat.activity.chat.ChatActivity;
import com.galrarel.android.hotchat.activity.chat.MultiChatActivity;
import com.galrarel.android.hotchat.activity.safe_chat.SafeChatActivity;
import com.galrarel.android.hotchat.activity.safe_chat.SafeChatRegistry;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache2.MsgNotRemindStore;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.chat.db.ChatData;
import com.galrarel.android.hotchat.core.chat.db.ChatMessage;
import com.galrarel.android.hotchat.core.chatroom.db.MessageCache;
import com.galrarel.android.hotchat.core.chatroom.db.RoomInfo;
import com.galrarel.android.hotchat.core.event.EventBus;
import com.galrarel.android.hotchat.core.event.EventType;
import com.galrarel.android.hotchat.core.account.FriendManager;
import com.galrarel.android.hotchat.core.message.BaseMessage;
import com.galrarel.android.hotchat.core.message.notice.ArticleMessage;
import com.galrarel.android.hotchat.core.message.notice.ArticleNoticeMessage;
import com.galrarel.android.hotchat.core.message.notice.DefaultFeedMessage;
import com.galrarel.android.hotchat.core.message.notice.FeedMessage;
import com.galrarel.android.hotchat.core.message.notice.ShortFeedMessage;
import com.galrarel.android.hotchat.core.message.notice.ShortFeedNoticeMessage;
import com.galrarel.android.hotchat.core.message.notice.Type20000Message;
import com.galrarel.android.hotchat.core.message.typed.Type101Message;
import com.galrarel.android.hotchat.core.message.typed.Type102Message;
import com.galrarel.android.hotchat.core.message.typed.Type103Message;
import com.galrarel.android.hotchat.core.message.typed.Type104Message;
import com.galrarel.android.hotchat.core.message.typed.Type105Message;
import com.galrarel.android.hotchat.core.message.typed.Type106Message;
import com.galrarel.android.hotchat.core.message.typed.Type108Message;
import com.galrarel.android.hotchat.core.message2.MessageIdRequest;
import com.galrarel.android.hotchat.core.model.TimeInfo;
import com.galrarel.android.hotchat.core.network.transfer.UploadManager;
import com.galrarel.android.hotchat.core.notice.NoticeBase;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.lib.util.ViewSizeUtils;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;
import com.galrarel.android.hotchat.server.ChatDraftStore;
import com.galrarel.android.hotchat.server.HotChatTeamMessages;
import com.galrarel.android.hotchat.server.PraiseManager;
import com.galrarel.android.hotchat.ui.GroupChatIcon2;
import com.galrarel.android.hotchat.ui.chat_items.ChatNotifyView;
import com.galrarel.android.hotchat.widget.dialog.choice.ChoiceDialog;
import com.galrarel.android.hotchat.widget.dialog.choice.ItemSelectListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChatListAdapter extends ScrollAwareAdapter {

    /**
     * Merged and sorted rows that getCount and getView read by position. It is only refilled by
     * rebuildDisplayList, apart from the single removal the delete menu action makes.
     */
    private List<Object> displayList = new ArrayList<>();

    /**
     * Sets the day boundaries used for time labels and converts the 4 dp gap shown next to the
     * resend icon into pixels once.
     */
    public ChatListAdapter(Context context) {
        super(context);
        updateDayBoundaries();
        drawablePadding = ScreenUtils.dpToPx(4.0F);
    }

    /**
     * Called after an invitation is accepted or rejected. Rebuilding is needed because
     * rebuildDisplayList reads SafeChatRegistry afresh, so the invitation row disappears only
     * after the list is rebuilt.
     */
    private void removeSafeSession(String jid) {
        SafeChatRegistry.removeSession(jid);
        rebuildDisplayList();
        notifyDataSetChanged();
    }

    /**
     * Menu positions map to the text ids set below: 0 toggles the pin and 1 deletes the
     * conversation. Each branch updates both the backing store and this adapter's own lists, so
     * the change shows at once and also holds after the next reloadData.
     */
    private void showItemMenu(String title, final Object item) {
        ChoiceDialog<Object> dialog = new ChoiceDialog<Object>(context, new ItemSelectListener<Object>() {

            @Override
            public void onItemSelected(Dialog dialog, PopupWindow window, int position, String name, String rightName, long id, Object obj) {
                switch (position) {

                    // The pin state changes the sort order, so the list is rebuilt rather than
                    // just redrawn. topList is then stored again under TOP_LIST, and the next
                    // reloadData reads that stored list back.
                    case 0: {
                        if (isTop(item)) {
                            removeTop(item);
                        } else {
                            addTop(item);
                        }
                        rebuildDisplayList();
                        notifyDataSetChanged();
                        CacheManager.getObjectSubCache().put(CacheKey.TOP_LIST, topList);
                        break;
                    }
                    case 1: {
                        // For a saved room the conversation is only marked as read; otherwise it
                        // is removed from MessageCache. Both paths publish the same delete event
                        // with the room jid and false. The room is also taken out of roomList, and
                        // its draft is dropped, so a later rebuild does not bring the row back.
                        if (item instanceof RoomInfo) {
                            String jid = ((RoomInfo) item).getShortRoomJid();
                            if (((RoomInfo) item).isSave()) {
                                MessageCache.getInstance().markAsRead(jid);
                                EventBus.getInstance().publish(EventType.ISSUE_DEL_ROOM_ITEM_IN_CHAT_PANEL, new Object[]{jid, false});
                            } else {
                                MessageCache.getInstance().removeConversation(jid);
                                EventBus.getInstance().publish(EventType.ISSUE_DEL_ROOM_ITEM_IN_CHAT_PANEL, new Object[]{jid, false});
                            }
                            roomList.remove(item);
                            ChatDraftStore.removeDraft(jid);
                        } else if (item instanceof ChatMessage) {
                            // Removes the session and zeroes its unread count in ChatData before
                            // removing it from chatSessions, so the badge total and this list
                            // agree.
                            ChatData.getFriendInstance().removeSession(((ChatMessage) item).getJid());
                            ChatData.getFriendInstance().setUnreadCount(((ChatMessage) item).getJid(), 0);
                            chatSessions.remove(item);
                            ChatDraftStore.removeDraft(((ChatMessage) item).getJid());
                        } else {
                            // The team row and the push row have no store entry to remove.
                            // Clearing their source and nulling the field keeps rebuildDisplayList
                            // from adding them again.
                            if (item instanceof Type20000Message) {
                                HotChatTeamMessages.clearUnread();
                                hotChatTeamMessage = null;
                            } else {
                                PraiseManager.reset();
                                pushMessage = null;
                            }
                        }
                        // A single removal keeps the rest of the order unchanged, so no re-sort is
                        // needed before redrawing.
                        displayList.remove(item);
                        notifyDataSetChanged();
                        EventBus.getInstance().publish(EventType.ISSUE_MESSAGE_LIST_CHANGED, null);
                        break;
                    }
                    case 2: {
                        if (item instanceof RoomInfo) {
                            MessageCache.getInstance().insertTestMessage(((RoomInfo) item).getShortRoomJid(),
                                    CurrentUserManager.getCurrentUser().getJid(), 1000);
                        } else {
                            if (item instanceof ChatMessage) {
                                ChatData.getFriendInstance().sendTestMessages(((ChatMessage) item).getJid(), 1000);
                            }
                        }
                        break;
                    }
                }
            }
        });
        dialog.setTitleColor(0xFF4B5883);
        dialog.setTitle(title);
        // The first entry's label follows the current pin state, so position 0 reads as either
        // unpin or pin.
        final int[] texts = {isTop(item) ? R.string.cancel_top : R.string.move_top, R.string.delete_chat};
        dialog.getListController().setTextIds(texts);
        dialog.show();
    }

    /**
     * Keys of pinned items: a room's short jid, a chat's jid, or one of the two fixed keys for the
     * team row and the push row. It is loaded in reloadData and persisted through CacheManager
     * after each toggle.
     */
    private List<String> topList;

    /**
     * Maps an item to its pin key in the same way as addTop and removeTop. The instanceof tests
     * run in a fixed order, and that order decides which key an object matching several types
     * gets. Any other type is never pinned.
     */
    private boolean isTop(Object item) {
        boolean isTop;
        if (item instanceof RoomInfo) {
            isTop = topList.contains(((RoomInfo) item).getShortRoomJid());
        } else if (item instanceof ChatMessage) {
            isTop = topList.contains(((ChatMessage) item).getJid());
        } else if (item instanceof Type20000Message) {
            isTop = topList.contains("msg_hot_chat_team_id");
        } else if (item instanceof BaseMessage) {
            isTop = topList.contains("msg_push_id");
        } else {
            isTop = false;
        }
        return isTop;
    }

    /**
     * Returns a time in seconds, packed into an int, for ordering. ChatMessage, team and safe-chat
     * times are divided by 1000, while the three feed types use getTimestamp unchanged. Anything
     * else gets Integer.MAX_VALUE, so under the descending sort it comes first within its pinned
     * or unpinned group.
     */
    private int sortKey(Object item) {
        int topKey;
        if (item instanceof ChatMessage) {
            topKey = (int) (((ChatMessage) item).getTimestamp().getTimestamp() / 1000);
        } else if (item instanceof FeedMessage) {
            topKey = (int) ((FeedMessage) item).getTimestamp();
        } else if (item instanceof ShortFeedMessage) {
            topKey = (int) ((ShortFeedMessage) item).getTimestamp();
        } else if (item instanceof ArticleMessage) {
            topKey = (int) ((ArticleMessage) item).getTimestamp();
        } else if (item instanceof Type20000Message) {
            topKey = (int) (HotChatTeamMessages.getMessageTimes().getTimestamp() / 1000);
        } else if (item instanceof SafeChatRegistry.SafeChatSession) {
            topKey = (int) (((SafeChatRegistry.SafeChatSession) item).getStartTime() / 1000);
        } else {
            topKey = Integer.MAX_VALUE;
        }
        return topKey;
    }

    /**
     * Rooms are added only when isShow is true. Every other source is added in full, and null
     * singletons are skipped, so no null ever reaches the comparator.
     */
    private void rebuildDisplayList() {
        displayList.clear();
        for (RoomInfo roomInfo : roomList) {
            if (roomInfo.isShow()) displayList.add(roomInfo);
        }
        displayList.addAll(chatSessions);
        if (pushMessage != null) displayList.add(pushMessage);
        if (hotChatTeamMessage != null) displayList.add(hotChatTeamMessage);
        displayList.addAll(SafeChatRegistry.getSessions());

        // Pinned items come before unpinned ones, and each group is ordered by descending sortKey;
        // for example, unpinned keys 100 and 200 sort as 200 then 100. The position of a key
        // inside topList plays no part in the order.
        Collections.sort(displayList, new Comparator<Object>() {

            @Override
            public int compare(Object lhs, Object rhs) {
                int comparator;
                if (isTop(lhs) && isTop(rhs)) {
                    comparator = Integer.compare(sortKey(rhs), sortKey(lhs));
                } else if (isTop(lhs)) {
                    comparator = -1;
                } else if (isTop(rhs)) {
                    comparator = 1;
                } else {
                    comparator = Integer.compare(sortKey(rhs), sortKey(lhs));
                }
                return comparator;
            }
        });
    }

    /**
     * Room and chat keys are inserted at the front, while the two fixed keys are appended. Callers
     * check isTop first, so a key is not added twice through the menu.
     */
    private void addTop(Object item) {
        if (item instanceof RoomInfo) {
            topList.add(0, ((RoomInfo) item).getShortRoomJid());
        } else if (item instanceof ChatMessage) {
            topList.add(0, ((ChatMessage) item).getJid());
        } else if (item instanceof Type20000Message) {
            topList.add("msg_hot_chat_team_id");
        } else if (item instanceof BaseMessage) {
            topList.add("msg_push_id");
        }
    }

    // Records this press and allows it only if the oldest recorded press is more than 500 ms old.
    private boolean isClickAllowed() {
        // With two slots, the previous press moves into slot 0 and the new press goes into slot 1.
        // For presses at uptime 1000 and 1300, 1000 is not below 1300 - 500 = 800, so the second
        // press is refused. The first press only compares against the initial 0.
        int count = clickTimes.length;
        System.arraycopy(clickTimes, 1, clickTimes, 0, count - 1);
        clickTimes[count - 1] = SystemClock.uptimeMillis();
        long min = clickTimes[0];
        return min < SystemClock.uptimeMillis() - 500;
    }

    /**
     * Mirrors isTop's key mapping, except that every type not matched earlier falls to the push
     * key. List.remove(Object) returns whether the key was present.
     */
    private boolean removeTop(Object item) {
        boolean removed;
        if (item instanceof RoomInfo) {
            removed = topList.remove(((RoomInfo) item).getShortRoomJid());
        } else if (item instanceof ChatMessage) {
            removed = topList.remove(((ChatMessage) item).getJid());
        } else if (item instanceof Type20000Message) {
            removed = topList.remove("msg_hot_chat_team_id");
        } else {
            removed = topList.remove("msg_push_id");
        }
        return removed;
    }

    /**
     * chatSessions and roomList are replaced by the lists that ChatData and MessageCache return in
     * reloadData.
     */
    private List<ChatMessage> chatSessions = new ArrayList<>();
    private List<RoomInfo> roomList = new ArrayList<>();
    /**
     * A null value means the push row or the team row is not shown.
     */
    private BaseMessage pushMessage;
    private Type20000Message hotChatTeamMessage;
    /**
     * Reference times for the day labels in getView, set by updateDayBoundaries.
     */
    private TimeInfo today = new TimeInfo();
    private TimeInfo yesterday = new TimeInfo();
    private TimeInfo dayBeforeYesterday = new TimeInfo();
    /**
     * The two most recent long-press times used by isClickAllowed, oldest first.
     */
    long[] clickTimes = new long[2];
    private int drawablePadding;

    /**
     * The values stored are now, now minus 24 hours and now minus 48 hours. Only their calendar
     * date and year are compared in getView, so the labels follow the day on which this method
     * last ran.
     */
    public void updateDayBoundaries() {
        long todayStart = System.currentTimeMillis();
        today.setTimestamp(todayStart);
        long yesterdayStart = todayStart - 24 * 60 * 60 * 1000;
        yesterday.setTimestamp(yesterdayStart);
        long dayBeforeYesterdayStart = yesterdayStart - 24 * 60 * 60 * 1000;
        dayBeforeYesterday.setTimestamp(dayBeforeYesterdayStart);
    }

    /**
     * The cached list is created and stored when absent. This way the list that later toggles
     * modify is the same instance held in the cache.
     */
    public void reloadData() {
        topList = (ArrayList) CacheManager.getObjectSubCache().get(CacheKey.TOP_LIST);
        if (topList == null) {
            topList = new ArrayList<>();
            CacheManager.getObjectSubCache().put(CacheKey.TOP_LIST, topList);
        }
        chatSessions = ChatData.getFriendInstance().getSessions();
        roomList = MessageCache.getInstance().getConversations();
        // The push and team fields are only assigned when their store reports something to show.
        if (PraiseManager.isPraised()) {
            pushMessage = PraiseManager.getTarget();
        }
        if (HotChatTeamMessages.hasUnread()) {
            hotChatTeamMessage = HotChatTeamMessages.getLastMessage();
        }
        rebuildDisplayList();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Treats a missing list as empty.
        return displayList == null ? 0 : displayList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // The group icon sizes are set only when a row is inflated, since recycled rows keep them.
        if (view == null) {
            view = View.inflate(context, R.layout.chat_user_item, null);
            GroupChatIcon2 icon = (GroupChatIcon2) view.findViewById(R.id.icon_group_chat);
            icon.setSizes(42, 1, 8);
        }
        final Object item = displayList.get(position);
        // Recycled rows carry the previous item's state. The background, both icons and, further
        // down, the badge, buttons and preview text are therefore reset for every bind.
        view.setBackgroundResource(isTop(item) ? R.drawable.xml_top_list_background : R.drawable.xml_chatlist_background);
        ImageView avatar = (ImageView) view.findViewById(R.id.icon_chat);
        avatar.setVisibility(View.INVISIBLE);
        GroupChatIcon2 chatIcon = (GroupChatIcon2) view.findViewById(R.id.icon_group_chat);
        chatIcon.setVisibility(View.INVISIBLE);
        // Pinned rows sort first, so position topList.size() - 1 is the last pinned row when every
        // pinned key has a displayed row. For example, with 3 pinned keys, row 2 shows the end
        // line in place of the middle line.
        if (isTop(item) && position == topList.size() - 1) {
            view.findViewById(R.id.middle_line).setVisibility(View.GONE);
            view.findViewById(R.id.end_line).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.middle_line).setVisibility(View.VISIBLE);
            view.findViewById(R.id.end_line).setVisibility(View.GONE);
        }
        String title;
        if (item instanceof RoomInfo) {
            String subject = ((RoomInfo) item).getNick();
            // A room without a nick is titled with its member names from MessageCache.
            if (TextUtils.isEmpty(subject)) {
                subject = MessageCache.getInstance().getMemberNames(((RoomInfo) item).getShortRoomJid());
            }
            title = subject;
            chatIcon.setVisibility(View.VISIBLE);
            chatIcon.setMembers(MessageCache.getInstance().getMembers(((RoomInfo) item).getShortRoomJid()), ((RoomInfo) item).getShortAdminJid());
            if (MsgNotRemindStore.contains(((RoomInfo) item).getShortRoomJid())) {
                view.findViewById(R.id.not_remind).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.not_remind).setVisibility(View.GONE);
            }
        } else if (item instanceof ChatMessage) {
            // The avatar falls back to a female or male default picture chosen from the friend's
            // recorded sex. The same rule applies to safe-chat invitations below.
            title = FriendManager.getFriendName(((ChatMessage) item).getJid());
            int defaultDrawable = FriendManager.isFriendFemale(((ChatMessage) item).getJid()) ?
                    R.drawable.icon_women_default : R.drawable.icon_man_default;
            avatar.setVisibility(View.VISIBLE);
            ImageLoader.showImage(avatar, FriendManager.getFriendPhotoUrl(((ChatMessage) item).getJid()),
                    ViewSizeUtils.getViewWidth(avatar), ViewSizeUtils.getViewHeight(avatar), defaultDrawable);
            if (MsgNotRemindStore.contains(((ChatMessage) item).getJid())) {
                view.findViewById(R.id.not_remind).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.not_remind).setVisibility(View.GONE);
            }
        } else if (item instanceof Type20000Message) {
            avatar.setVisibility(View.VISIBLE);
            avatar.setImageResource(R.drawable.icon_hot_chat_team);
            title = context.getString(R.string.hot_chat_team);
            view.findViewById(R.id.not_remind).setVisibility(View.GONE);
        } else if (item instanceof SafeChatRegistry.SafeChatSession) {
            title = ((SafeChatRegistry.SafeChatSession) item).getNickname();
            int defaultDrawable = FriendManager.isFriendFemale(((SafeChatRegistry.SafeChatSession) item).getJid()) ?
                    R.drawable.icon_women_default : R.drawable.icon_man_default;
            avatar.setVisibility(View.VISIBLE);
            ImageLoader.showImage(avatar, ((SafeChatRegistry.SafeChatSession) item).getPhotoUrl(),
                    ViewSizeUtils.getViewWidth(avatar), ViewSizeUtils.getViewHeight(avatar), defaultDrawable);
            view.findViewById(R.id.not_remind).setVisibility(View.GONE);
        } else {
            avatar.setVisibility(View.VISIBLE);
            avatar.setImageResource(R.drawable.icon_msg_push);
            title = context.getString(R.string.msg_notify);
            view.findViewById(R.id.not_remind).setVisibility(View.GONE);
        }
        ((TextView) view.findViewById(R.id.tv_receive_user_name)).setText(title);
        TextView timeText = (TextView) view.findViewById(R.id.time);
        TimeInfo time = null;
        // Rooms match the ChatMessage branch here only if RoomInfo is a ChatMessage. A BaseMessage
        // that is not a team message takes the praise timer.
        if (item instanceof ChatMessage) {
            time = ((ChatMessage) item).getTimestamp();
        } else if (item instanceof Type20000Message) {
            time = HotChatTeamMessages.getMessageTimes();
        } else if (item instanceof BaseMessage) {
            time = PraiseManager.getPraiseTimer();
        } else if (item instanceof SafeChatRegistry.SafeChatSession) {
            time = ((SafeChatRegistry.SafeChatSession) item).getRecord();
        }
        // A missing time or a zero time leaves the text unchanged. On today's date the label goes
        // by elapsed minutes: under 5 shows just now, and under 60 shows the minutes; for example,
        // 130 minutes shows 130 / 60 = 2 hours. Yesterday and the day before get their own labels,
        // an older date in another year shows the full ISO date, and one in this year shows the
        // short date.
        if (time != null && time.getTimestamp() != 0) {
            if (TextUtils.equals(time.getIsoDate(), today.getIsoDate())) {
                long interval = System.currentTimeMillis() - time.getTimestamp();
                interval = interval / 60000;
                if (interval < 5) {
                    timeText.setText(R.string.just_now);
                } else if (interval < 60) {
                    timeText.setText(interval + LibApplication.getStringRes(R.string.minute));
                } else {
                    timeText.setText(interval / 60 + LibApplication.getStringRes(R.string.hour));
                }
            } else if (TextUtils.equals(time.getIsoDate(), yesterday.getIsoDate())) {
                timeText.setText(R.string.yesterday);
            } else if (TextUtils.equals(time.getIsoDate(), dayBeforeYesterday.getIsoDate())) {
                timeText.setText(R.string.dayBeforeYesterday);
            } else if (!TextUtils.equals(time.getYear(), today.getYear())) {
                timeText.setText(time.getIsoDate());
            } else {
                timeText.setText(time.getShortDate());
            }
        }
        // This flag selects the resend icon and the padding set after the preview text.
        boolean draft = false;
        ((TextView) view.findViewById(R.id.tv_receive_user_message)).setText("");
        if (item instanceof ChatMessage) {
            boolean group = item instanceof RoomInfo;
            String jid = group ? ((RoomInfo) item).getShortRoomJid() : ((ChatMessage) item).getJid();
            // A stored draft replaces the last-message preview, and only the draft label is
            // colored red.
            if (ChatDraftStore.hasDraft(jid)) {
                String draftLabel = LibApplication.getStringRes(R.string.chat_draft);
                String content = ChatDraftStore.getDraft(jid);
                SpannableString ss = new SpannableString(draftLabel + " " + content);
                ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
                ss.setSpan(span, 0, draftLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((TextView) view.findViewById(R.id.tv_receive_user_message)).setText(ss);
            } else {
                BaseMessage content = ((ChatMessage) item).getMessage();
                String pre = "";
                // Group previews are prefixed with the sender's resolved nick and " : ".
                if (group) {
                    String member = MessageCache.getInstance().resolveNick(((RoomInfo) item).getShortRoomJid(), ((RoomInfo) item).getJid(), null);
                    pre = member + " : ";
                }
                if (content instanceof Type101Message) {
                    ((TextView) view.findViewById(R.id.tv_receive_user_message)).setText(pre + ((Type101Message) content).getBody());
                } else if (content instanceof NoticeBase) {
                    ((TextView) view.findViewById(R.id.tv_receive_user_message)).setText(
                            ChatNotifyView.notifyText((RoomInfo) item, ((RoomInfo) item).getShortRoomJid()));
                } else if (content instanceof MessageIdRequest) {
                    String jid1 = item instanceof RoomInfo ? ((RoomInfo) item).getShortRoomJid() : null;
                    ((TextView) view.findViewById(R.id.tv_receive_user_message)).setText(ChatNotifyView.revocationText(((ChatMessage) item), jid1));
                } else if (content instanceof Type102Message) {
                    ((TextView) view.findViewById(R.id.tv_receive_user_message)).setText(pre + context.getString(R.string.send_pic));
                } else if (content instanceof Type103Message) {
                    ((TextView) view.findViewById(R.id.tv_receive_user_message)).setText(pre + context.getString(R.string.send_audio));
                } else if (content instanceof Type104Message) {
                    ((TextView) view.findViewById(R.id.tv_receive_user_message)).setText(pre + context.getString(R.string.send_video));
                } else if (content instanceof Type106Message) {
                    ((TextView) view.findViewById(R.id.tv_receive_user_message)).setText(pre + context.getString(R.string.send_address));
                } else if (content instanceof Type105Message) {
                    ((TextView) view.findViewById(R.id.tv_receive_user_message)).setText(pre + context.getString(R.string.send_business_card));
                } else if (content instanceof Type108Message) {
                    ((TextView) view.findViewById(R.id.tv_receive_user_message)).setText(pre + context.getString(R.string.iya_link));
                }
                // A message with status 4 and no upload in progress, or with status 0, sets the
                // flag that shows the resend icon.
                if (content != null && ((((ChatMessage) item).getStatus() == 4 &&
                        UploadManager.getInstance().isUploading(((ChatMessage) item).getMessage()) == false) ||
                        ((ChatMessage) item).getStatus() == 0)) {
                    draft = true;
                }
            }
        } else if (item instanceof Type20000Message) {
            ((TextView) view.findViewById(R.id.tv_receive_user_message)).setText(((Type20000Message) item).getBody());
        } else if (item instanceof BaseMessage) {
            ((TextView) view.findViewById(R.id.tv_receive_user_message)).setText("");
            // Feed, short feed and article notices show the sender's nick followed by comment or
            // praise text. The notice subtypes DefaultFeedMessage, ShortFeedNoticeMessage and
            // ArticleNoticeMessage select the comment text. A notice with no sender keeps an empty
            // preview.
            if (item instanceof FeedMessage) {
                FeedMessage.FeedSender sender = ((FeedMessage) item).getSender();
                if (sender != null) {
                    ((TextView) view.findViewById(R.id.tv_receive_user_message)).setText(sender.getNickname() +
                            (item instanceof DefaultFeedMessage ? context.getString(R.string.comment_to_you) : context.getString(R.string.praise_to_you)));
                }
            } else if (item instanceof ShortFeedMessage) {
                ShortFeedMessage.ShortSender sender = ((ShortFeedMessage) item).getSender();
                if (sender != null) {
                    ((TextView) view.findViewById(R.id.tv_receive_user_message)).setText(sender.getNickname() +
                            (item instanceof ShortFeedNoticeMessage ? context.getString(R.string.comment_to_you) : context.getString(R.string.praise_to_you)));
                }
            } else if (item instanceof ArticleMessage) {
                ArticleMessage.ArticleSender sender = ((ArticleMessage) item).getSender();
                if (sender != null) {
                    ((TextView) view.findViewById(R.id.tv_receive_user_message)).setText(sender.getNickname() +
                            (item instanceof ArticleNoticeMessage ? context.getString(R.string.comment_to_you) : context.getString(R.string.praise_to_you)));
                }
            }
        } else if (item instanceof SafeChatRegistry.SafeChatSession) {
            // The screen width is converted to dp; for example, a 360 dp screen gets the long
            // invitation text and a 320 dp screen gets the short one.
            float width = ScreenUtils.getScreenWidth() / ScreenUtils.getDensity();
            ((TextView) view.findViewById(R.id.tv_receive_user_message)).setText(width > 320 ? R.string.invite_safe_chat : R.string.invite_safe_chat_short);
        }
        // The agree and reject buttons stay hidden and the time stays visible unless the row is an
        // invitation, which undoes any state left over from a recycled invitation row.
        view.findViewById(R.id.agree).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.reject).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.time).setVisibility(View.VISIBLE);
        if (item instanceof SafeChatRegistry.SafeChatSession) {
            final SafeChatRegistry.SafeChatSession session = (SafeChatRegistry.SafeChatSession) item;
            view.findViewById(R.id.agree).setVisibility(View.VISIBLE);
            view.findViewById(R.id.reject).setVisibility(View.VISIBLE);
            view.findViewById(R.id.time).setVisibility(View.GONE);
            // Clears the listeners that a recycled row may still hold from another item.
            view.setOnClickListener(null);
            view.setOnLongClickListener(null);
            view.findViewById(R.id.agree).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((BaseActivity) context).getService().acceptSafeChat(session.getJid());
                    ((BaseActivity) context).findViewById(R.id.time).setVisibility(View.VISIBLE);
                    // The invitation is removed from the registry and the list before
                    // SafeChatActivity opens for that jid with FLAG_ACTIVITY_CLEAR_TOP.
                    removeSafeSession(session.getJid());
                    context.startActivity(new Intent(context, SafeChatActivity.class)
                            .putExtra("jid", session.getJid())
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
            });
            view.findViewById(R.id.reject).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((BaseActivity) context).getService().rejectSafeChat(session.getJid());
                    ((BaseActivity) context).findViewById(R.id.time).setVisibility(View.VISIBLE);
                    // Rejecting only tells the service and removes the row; no activity opens.
                    removeSafeSession(session.getJid());
                }
            });
        }
        ((TextView) view.findViewById(R.id.tv_receive_user_message)).setCompoundDrawablesWithIntrinsicBounds(draft ? R.drawable.icon_resend : 0, 0, 0, 0);
        ((TextView) view.findViewById(R.id.tv_receive_user_message)).setCompoundDrawablePadding(draft ? drawablePadding : 0);
        // Rooms and chats take the count from the message itself. The team row and push row take
        // theirs from their stores, and invitations have none.
        int unReadCount;
        if (item instanceof ChatMessage) {
            ChatMessage message = (ChatMessage) item;
            unReadCount = message.getUnreadCount();
        } else if (item instanceof Type20000Message) {
            unReadCount = HotChatTeamMessages.getUnreadCount();
        } else if (item instanceof BaseMessage) {
            unReadCount = PraiseManager.getCount();
        } else {
            unReadCount = 0;
        }
        // A count of 0 hides the badge. Counts above 99 show "99+", so 150 displays as 99+.
        view.findViewById(R.id.unread_count).setVisibility(unReadCount != 0 ?
                View.VISIBLE : View.INVISIBLE);
        if (unReadCount > 0) {
            if (unReadCount > 99) {
                ((TextView) view.findViewById(R.id.unread_count)).setText("99+");
            } else {
                ((TextView) view.findViewById(R.id.unread_count)).setText(unReadCount + "");
            }
        }
        // A tap opens the screen for the item's type. A one-to-one chat opens only if the jid is
        // still in the friend list; otherwise a toast is shown.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (item == null) {
                    return;
                }
                if (item instanceof RoomInfo) {
                    Intent intent = new Intent(context, MultiChatActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    String jid = ((RoomInfo) item).getShortRoomJid();
                    intent.putExtra("jid", jid);
                    context.startActivity(intent);
                } else if (item instanceof ChatMessage) {
                    if (FriendManager.findFriendByJid(((ChatMessage) item).getJid()) == null) {
                        ToastUtils.showToast(R.string.not_friend_not_chat);
                    } else {
                        Intent intent = new Intent(context, ChatActivity.class);
                        String jid = ((ChatMessage) item).getJid();
                        intent.putExtra("jid", jid);
                        context.startActivity(intent);
                    }
                } else if (item instanceof Type20000Message) {
                    context.startActivity(new Intent(context, HotChatTeamMsgListActivity.class));
                } else if (item instanceof BaseMessage) {
                    // Feed messages pass "0" to the push list, and every other push message passes
                    // "1".
                    String type = item instanceof FeedMessage ? "0" : "1";
                    context.startActivity(new Intent(context, PushMsgListActivity.class).putExtra("push_msg_from_flag", type));
                }
            }
        });
        // The title is copied into a final local so the anonymous listener can pass it to the
        // menu.
        final String title1 = title;
        // Returning true consumes the press even when isClickAllowed refuses it, so a quick repeat
        // press does nothing.
        view.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (isClickAllowed()) {
                    showItemMenu(title1, item);
                }
                return true;
            }
        });
        return view;
    }
}
