/*
 * Searches one conversation's stored messages and reopens the chat at a picked result. chat_type
 * '0' reads a single chat from ChatData; any other value reads a room from MessageCache and also
 * gives the room's member map to the adapter. A background thread fills SearchChatInfoAdapter
 * while a spinner turns, then hides the spinner on the UI thread. Each edit of the search box
 * reruns the adapter's filter, and onHasResults shows the hint only when nothing matches.
 */
package com.galrarel.android.hotchat.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.adapter.SearchChatInfoAdapter;
import com.galrarel.android.hotchat.core.chat.db.ChatData;
import com.galrarel.android.hotchat.core.chatroom.db.MessageCache;

/**
 * 聊天记录查询界面
 */
public class SearchChatDataActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, SearchChatInfoAdapter.SearchResultListener {

    private SearchChatInfoAdapter resultAdapter;
    /**
     * Only one of the two jids is set, chosen by chat_type.
     */
    private String chatType, multiChatJid, singleChatJid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_chat_data_activity);
        resultAdapter = new SearchChatInfoAdapter(this, this);
        chatType = getIntent().getStringExtra("chat_type");
        // The spinner starts before loading begins, so it stays visible until the worker thread
        // finishes.
        showLoading();
        if (chatType.equals("0")) {
            singleChatJid = getIntent().getStringExtra("jid");
            loadSingleChatData();
        } else {
            multiChatJid = getIntent().getStringExtra("jid");
            resultAdapter.setContactMap(MessageCache.getInstance().getMemberMap(multiChatJid));
            loadMultiChatData();
        }
        findViewById(R.id.back).setOnClickListener(this);
        ListView listView = (ListView) findViewById(R.id.search_result_list);
        listView.setAdapter(resultAdapter);
        listView.setOnItemClickListener(this);
        EditText keySearch = (EditText) findViewById(R.id.et_search_chat_data);

        keySearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every change using the whole current text.
                resultAdapter.getFilter().filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 显示进度条
     */

    private void showLoading() {
        View loading = findViewById(R.id.loading);
        loading.setVisibility(View.VISIBLE);
        Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.animation_rotate);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        // Linear interpolation keeps the rotation at a constant speed.
        loading.startAnimation(rotateAnimation);
    }

    /**
     * 取消进度条显示
     */
    private void hideLoading() {
        View loading = findViewById(R.id.loading);
        // Guarded on visibility, so a second call does nothing.
        if (loading.getVisibility() == View.VISIBLE) {
            loading.clearAnimation();
            loading.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 非同步读取当前聊天记录
     */
    private void loadSingleChatData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The message list is read and handed to the adapter on the worker thread; only
                // hiding the spinner is posted to the UI thread.
                resultAdapter.setChatInfos(ChatData.getFriendInstance().getMessages(singleChatJid));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                    }
                });
            }
        }).start();
    }

    /**
     * 非同步读取当前聊天会话记录
     */
    private void loadMultiChatData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                resultAdapter.setChatInfos(MessageCache.getInstance().getMessages(multiChatJid));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                    }
                });
            }
        }).start();
    }

    /**
     * 搜索结果返回情况实时监控，根据返回内容的多少，显示不同的提示语句
     */
    @Override
    public void onHasResults(boolean hasResults) {
        findViewById(R.id.tv_search_hint).setVisibility(hasResults ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * 处理聊天记录搜索结果选择事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
        // The adapter's item id, not the list row, is what goes to the chat as 'position'.
        int position = (int) resultAdapter.getItemId(i);
        Intent intent;
        if (chatType.equals("0")) {
            // The adapter's refreshVisibleItems result is stored as pending messages for this jid
            // before the chat is opened.
            ChatData.getFriendInstance().setPendingMessages(singleChatJid, resultAdapter.refreshVisibleItems());
            intent = new Intent(this, ChatActivity.class);
            intent.putExtra("jid", singleChatJid);
            intent.putExtra("position", position);
            // CLEAR_TOP with SINGLE_TOP brings back an existing chat activity in the task and
            // clears the activities above it, instead of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } else {
            MessageCache.getInstance().setPendingMessages(multiChatJid, resultAdapter.refreshVisibleItems());
            intent = new Intent(this, MultiChatActivity.class);
            intent.putExtra("jid", multiChatJid);
            intent.putExtra("position", position);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }
}
