/*
 * Lists the chat sessions held in ChatData's unknown-user store and opens the sender's profile
 * when a row is tapped. The list is reloaded from that store on every onResume, after the clear
 * button empties the store, and when onMessageReceived gets a FriendMessage while this activity is
 * the current one in ActivityStack. The other MessageListener callbacks have empty bodies, so
 * sent, queued, status, read and receipt events change nothing on this screen.
 */
package com.galrarel.android.hotchat.activity.near;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.adapter.SingleChatAdapter;
import com.galrarel.android.hotchat.helper.FriendProfileOpener;
import com.galrarel.android.hotchat.core.ActivityStack;
import com.galrarel.android.hotchat.core.chat.db.ChatData;
import com.galrarel.android.hotchat.core.chat.db.ChatMessage;
import com.galrarel.android.hotchat.core.xmpp.MessageListener;
import com.galrarel.android.hotchat.core.message.BaseMessage;
import com.galrarel.android.hotchat.core.message.SourceType;
import com.galrarel.android.hotchat.core.xmpp.message.friend.FriendMessage;
import com.galrarel.android.hotchat.core.model.UserInfo2;

/**
 * 最近访者的列表
 */
public class NearByGreetListActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, MessageListener {

    /**
     * 最近访者列表适配器
     */
    private SingleChatAdapter greetAdapter;

    /**
     * 初始化所有的控件基本信息
     */
    private void initViews() {
        // 初始化附近招呼列表数据
        ListView listView = (ListView) findViewById(R.id.near_greet_list);
        // The adapter starts empty. onResume, which runs after onCreate, fills it for the first
        // time.
        greetAdapter = new SingleChatAdapter(this);
        listView.setAdapter(greetAdapter);
        listView.setOnItemClickListener(this);
        // 初始化按钮监听
        findViewById(R.id.near_greet_list_back).setOnClickListener(this);
        findViewById(R.id.btn_greet_list_clear).setOnClickListener(this);
    }

    /**
     * 更新访客列表
     */
    private void refreshGreetList() {
        // Replaces the adapter's data with the current unknown-user sessions, then notifies the
        // list so it redraws.
        greetAdapter.setChats(ChatData.getUnknownUserInstance().getSessions());
        greetAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回按钮
            case R.id.near_greet_list_back:
                finish();
                break;
            // 清空按钮
            case R.id.btn_greet_list_clear:
                // Clears every unknown-user session from the store before refreshing, so the list
                // empties at once.
                ChatData.getUnknownUserInstance().clearAll();
                refreshGreetList();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.near_by_greet_list);
        initViews();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only sessions whose stored message is a FriendMessage open a profile; other message
        // types are ignored. Picture, nickname, signature and the receiver id used as sort key all
        // come from that message.
        ChatMessage message = greetAdapter.getChatAt(position);
        String userId = message.getJid();
        BaseMessage baseMessage = message.getMessage();
        if (baseMessage instanceof FriendMessage) {
            String userPic = ((FriendMessage) baseMessage).getPhoto();
            String userNickName = ((FriendMessage) baseMessage).getNickName();
            String userSign = ((FriendMessage) baseMessage).getSignature();
            UserInfo2 tempUser = new UserInfo2(7, userId, userSign);
            tempUser.setNickName(userNickName);
            tempUser.setGender(userPic);
            tempUser.setSortKey(((FriendMessage) baseMessage).getReceiverId());
            FriendProfileOpener.openFriendProfile(tempUser, new FriendProfileOpener.ContextFriendCallback(this));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume picks up sessions that were added or removed while another
        // screen was in front.
        refreshGreetList();
    }

    /**
     * Left empty: of the listener events, only onMessageReceived triggers a refresh on this
     * screen.
     */
    @Override
    public void onMessageSent(final String fromBareJid, final long time, final int toIncrease, final BaseMessage message,
            final int isFirst, final String destUser) {

    }

    @Override
    public void onMessageStatus(final String fromBareJid, final String sessionId, final Integer messageType,
            final BaseMessage message, final Long status) {

    }

    @Override
    public void onOfflineMessageSent(final String fromBareJid, final String sessionId, final Integer messageType,
            final SourceType mediaType) {

    }

    @Override
    public void onMessageQueued(final String fromJid, final long time, final int toIncrease, final BaseMessage message,
            final int isFirst, final String destUser) {

    }

    @Override
    public void onTargetRead(final String sessionId, final String messageId) {

    }

    @Override
    public void onTargetReceipt(final String fromBareJid, final String sessionId, final Integer messageType,
            final SourceType mediaType) {

    }

    @Override
    public void onMessageReceived(final String fromJid, final long time, final int toIncrease, final BaseMessage message,
            final int isFirst, final String destUser) {
        // 当前界面可见且收到招呼消息时刷新列表
        if (ActivityStack.getInstance().isCurrentActivity(this) && message instanceof FriendMessage) {
            // The current-activity check keeps instances in the background from reloading. The
            // refresh in onResume catches any messages missed meanwhile.
            refreshGreetList();
        }
    }

}
