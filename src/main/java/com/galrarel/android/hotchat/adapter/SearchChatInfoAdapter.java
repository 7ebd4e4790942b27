/*
 * Searches chat history for text messages whose body contains a keyword, and lists each hit with
 * the sender's name, avatar, time and body. setChatInfos supplies the full history, and
 * setContactMap supplies a member map for chat rooms. The SearchFilter from getFilter scans the
 * history off the main thread and returns the matches together with their original indexes.
 * publishResults swaps these into the displayed lists and tells the SearchResultListener whether
 * there are results. Each row finds its sender from the current user, a room member or a friend,
 * depending on the message direction and whether a member map is set.
 */
package com.galrarel.android.hotchat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.account.FriendManager;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.chat.db.ChatMessage;
import com.galrarel.android.hotchat.core.message.BaseMessage;
import com.galrarel.android.hotchat.core.message.typed.Type101Message;
import com.galrarel.android.hotchat.core.chatroom.db.MessageCache;
import com.galrarel.android.hotchat.core.chatroom.db.RoomMember;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.util.StringUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchChatInfoAdapter extends ScrollAwareAdapter implements Filterable {
    /**
     * This is the unfiltered history, read only by the filter; the rows on screen come from
     * filteredInfos.
     */
    private List<ChatMessage> chatInfos;
    private List<ChatMessage> filteredInfos = new ArrayList<>();
    /**
     * Holds the index in chatInfos of each entry in filteredInfos, kept in step so getItemId can
     * map a hit back to the full history.
     */
    private List<Integer> filteredPositions = new ArrayList<>();
    private SearchFilter filter;
    private SearchResultListener resultListener;
    private Map<String, RoomMember> contactMap;

    public SearchChatInfoAdapter(Context context, SearchResultListener resultListener) {
        super(context);
        this.resultListener = resultListener;
    }

    public List<ChatMessage> refreshVisibleItems() {
        // Returns the unfiltered history, not the rows currently shown.
        return chatInfos;
    }

    public void setChatInfos(List<ChatMessage> chatInfos) {
        this.chatInfos = chatInfos;
    }

    public void setContactMap(Map<String, RoomMember> contactMap) {
        this.contactMap = contactMap;
    }

    @Override
    public int getCount() {
        // Counts only the filtered hits, so the list stays empty until a search publishes results.
        return filteredInfos == null ? 0 : filteredInfos.size();
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new SearchFilter();
        }

        return filter;
    }

    @Override
    public long getItemId(int position) {
        // For example, if the messages at indexes 2 and 6 of the history match, row 1 has id 6.
        return filteredPositions.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_search_chatinfo_result, null);
        }

        String userName = "";
        String headPortrait = "";
        boolean isFemale = false;
        ChatMessage con = filteredInfos.get(position);
        if (con.getDirection() == 1) { //我发出的消息
            userName = CurrentUserManager.getCurrentUser().getNick();
            headPortrait = UploadResponse.buildUrl(CurrentUserManager.getCurrentUser().getHeadPortrait());
            isFemale = "1".equals(CurrentUserManager.getCurrentUser().getSex());
        } else if (con.getDirection() == 0) { //别人发来的消息
            // A non-null contactMap means the records come from a chat room. The sender (a room
            // nick or short jid) must then be a member in the map.
            if (contactMap != null) { // 聊天室的聊天记录
                RoomMember member = MessageCache.findMember(contactMap, con.getJid());
                // A non-empty friend remark for the member's account is shown instead of the
                // member's room nick.
                String nick = FriendManager.getFriendRemark(member.getHotchat());
                userName = TextUtils.isEmpty(nick) ? member.getNick() : nick;
                headPortrait = UploadResponse.buildUrl(member.getHeadPortrait());
                isFemale = "1".equals(member.getSex());
            } else { //普通聊天记录
                userName = FriendManager.getFriendName(con.getJid());
                headPortrait = FriendManager.getFriendPhotoUrl(con.getJid());
                isFemale = FriendManager.isFriendFemale(con.getJid());
            }
        }

        ((TextView) convertView.findViewById(R.id.tv_search_chat_info_name)).setText(userName);
        ImageLoader.showImage(convertView.findViewById(R.id.iv_search_chat_info), headPortrait, ScreenUtils.dpToPx(35.0F), ScreenUtils.dpToPx(35.0F),
                isFemale ? R.drawable.icon_women_default : R.drawable.icon_man_default);
        ((TextView) convertView.findViewById(R.id.tv_search_chat_info_time)).setText(con.getTimestamp().getShortDateTime());
        ((TextView) convertView.findViewById(R.id.tv_search_chat_info_message)).setText(((Type101Message) con.getMessage()).getBody());

        return convertView;
    }

    /**
     * 根据关键字过滤聊天记录：过滤单人聊天,过滤聊天室聊天
     */

    class SearchFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence con) {
            // Runs on the Filter's worker thread. Both the query and the bodies are lowercased,
            // and the query is also trimmed, so "  Hi " becomes "hi" and matches a body of "Hi
            // there".
            String condition = con.toString().trim().toLowerCase();
            FilterResults results = new FilterResults();
            if (StringUtils.isEmpty(condition)) {
                // The count carries a status code for publishResults: -2 means an empty query, and
                // -1 means no history has been set yet.
                results.count = -2;
            } else if (chatInfos == null) {
                results.count = -1;
            } else {
                // These local lists shadow the fields so the worker thread never changes the lists
                // being drawn; they are swapped in later on the main thread.
                List<ChatMessage> filteredInfos = new ArrayList<>();
                List<Integer> filteredPositions = new ArrayList<>();
                for (int i = 0, n = chatInfos.size(); i < n; ++i) {
                    ChatMessage chatInfo = chatInfos.get(i);
                    BaseMessage message = chatInfo.getMessage();
                    if (message instanceof Type101Message) {
                        if (((Type101Message) message).getBody().toLowerCase().contains(condition)) {
                            filteredInfos.add(chatInfo);
                            filteredPositions.add(i);
                        }
                    }
                }
                results.count = filteredInfos.size();
                if (results.count > 0) {
                    // Both lists travel in one array because FilterResults has a single values
                    // slot. With no hits, values stays unset.
                    Object[] filteredObjs = new Object[]{filteredInfos, filteredPositions};
                    results.values = filteredObjs;
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence condition, FilterResults results) {
            // Every status branch clears the hits. An empty query and missing history both report
            // true to the listener, and only zero hits reports false.
            if (results.count == -2) {
                filteredInfos.clear();
                resultListener.onHasResults(true);
            } else if (results.count == -1) {
                filteredInfos.clear();
                resultListener.onHasResults(true);
                ToastUtils.showToast(R.string.loading_data);
            } else if (results.count == 0) {
                filteredInfos.clear();
                resultListener.onHasResults(false);
            } else {
                Object[] filteredObjs = (Object[]) results.values;
                filteredInfos = (List<ChatMessage>) filteredObjs[0];
                filteredPositions = (List<Integer>) filteredObjs[1];
                resultListener.onHasResults(true);
            }

            // Runs on the main thread after the lists are replaced, so getCount and getView read
            // the new hits.
            notifyDataSetChanged();
        }
    }

    public interface SearchResultListener {
        void onHasResults(boolean hasResults);
    }
}
