/*
 * Shows the team message list held by HotChatTeamMessages, with back, email-unbind,
 * forgot-password and feedback buttons. onCreate wires the buttons, attaches a TeamMsgAdapter,
 * subscribes to the team-message push event on EventBus and zeroes the unread count, and onDestroy
 * unsubscribes. The list is reloaded through refreshMsgList in onResume, which also does the first
 * fill after onCreate, and whenever a push event arrives, so the adapter follows the current
 * contents of HotChatTeamMessages.
 */
package com.galrarel.android.hotchat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.adapter.TeamMsgAdapter;
import com.galrarel.android.hotchat.activity.login.ForgetPasswordActivity;
import com.galrarel.android.hotchat.activity.setting.HelpFeedbackActivity;
import com.galrarel.android.hotchat.core.api.AccountApi;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.event.EventBus;
import com.galrarel.android.hotchat.core.event.EventType;
import com.galrarel.android.hotchat.core.event.Observer;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.server.HotChatTeamMessages;

/**
 * 火聊团队消息列表
 */
public class HotChatTeamMsgListActivity extends BaseActivity implements View.OnClickListener,Observer {
    private TeamMsgAdapter adapter; // 消息数据adapter

    /**刷新消息列表*/
    private void refreshMsgList(){
    	adapter.setItems(HotChatTeamMessages.getMessages());
		adapter.notifyDataSetChanged();
    }
    @Override
    public void onEvent(EventType eventType,Object arg) {
        // Events of any other type are ignored, so only team-message pushes trigger a reload.
        if (EventType.ISSUE_HOT_CHAT_TEAM_MSG_PUSH.equals(eventType)){
            refreshMsgList();
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.back:{
                finish();
                break;
            }
            case R.id.unbind_potion:{//解除绑定
                // Sends an unbind request for the logged-in user's id; the callback is wrapped by
                // addCallback and each outcome calls removeCallback on itself, so it is released
                // whether the request succeeds or fails.
                AccountApi.unbindEmail(CurrentUserManager.getCurrentUser().getUserId())
                        .execute(addCallback(new RequestCallback<BaseResponse>() {
                            @Override
                            public void onRequestFailure(BaseResponse bean) {
                                // On failure nothing is shown and the screen stays open.
                                removeCallback(this);
                            }

                            @Override
                            public void onRequestSuccess(BaseResponse bean) {
                                removeCallback(this);
                                ToastUtils.showToast(R.string.remove_bound_ok);
                                // Marks the cached current user's bind state as "0" locally before
                                // closing, so screens that read this user object see the new state
                                // without reloading it.
                                CurrentUserManager.getCurrentUser().setBindState("0");
                                finish();
                            }
                        }));
                break;
            }
            case R.id.forget_password:{ //忘记密码
                // FLAG_ACTIVITY_SINGLE_TOP reuses an existing instance when it is already at the
                // top of the task instead of stacking a duplicate.
                startActivity(new Intent(this, ForgetPasswordActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                break;
            }
            case R.id.abnormal_feedback:{ //异常反馈
                Intent intent=new Intent(this, HelpFeedbackActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("help_feedback","2");
                startActivity(intent);
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hot_chat_msg_list);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.forget_password).setOnClickListener(this);
        findViewById(R.id.unbind_potion).setOnClickListener(this);
        findViewById(R.id.abnormal_feedback).setOnClickListener(this);

        adapter = new TeamMsgAdapter(this);
        ((ListView)findViewById(R.id.msg_list)).setAdapter(adapter);
        EventBus.getInstance().subscribe(EventType.ISSUE_HOT_CHAT_TEAM_MSG_PUSH, this);

        // The unread counter is reset once, when the screen is created; later resumes do not reset
        // it again.
        HotChatTeamMessages.setUnreadCount(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the subscribe in onCreate so the bus stops delivering events to this activity
        // once it is destroyed.
        EventBus.getInstance().unsubscribe(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshMsgList();
    }
}
