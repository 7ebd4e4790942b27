/*
 * Shows switches for new-message notifications, their sound and vibration, and friend-news
 * updates, plus links to the do-not-disturb and notification-sound screens. Each switch is stored
 * as a key in CloseItemStore that is present when the feature is off, so a view is selected when
 * its key is absent and every feature starts on. initViews wires the listeners, sets the selected
 * states and calls updateNotificationState, which hides the sound-related rows while notifications
 * are off. onResume refreshes the sound label from NotificationVoiceState.
 */
package com.galrarel.android.hotchat.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.core.cache2.CloseItemStore;
import com.galrarel.android.hotchat.server.NotificationVoiceState;

public class MessageNotificationActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout newMessageToggle;
    private RelativeLayout voiceToggle;
    private RelativeLayout vibrationToggle;

    private LinearLayout friendNewsToggle;

    private View voiceTypeLayout;
    private TextView setMsgRemindText;
    private TextView receiveMsgRemindText;


    private void initViews() {
        findViewById(R.id.back).setOnClickListener(this);

        newMessageToggle = (LinearLayout) findViewById(R.id.global_note_msg);
        newMessageToggle.setOnClickListener(this);

        voiceToggle = (RelativeLayout) findViewById(R.id.global_note_msg_voice);
        voiceToggle.setOnClickListener(this);

        vibrationToggle = (RelativeLayout) findViewById(R.id.global_note_msg_shake);
        vibrationToggle.setOnClickListener(this);

        friendNewsToggle = (LinearLayout) findViewById(R.id.friendsCir_msg_number);
        friendNewsToggle.setOnClickListener(this);

        setMsgRemindText = (TextView) findViewById(R.id.set_msg_remind);
        receiveMsgRemindText = (TextView) findViewById(R.id.receive_msg_remind);

        findViewById(R.id.action_no_disturbing).setOnClickListener(this);
        // Selected means enabled, which is the inverse of the key being present.
        newMessageToggle.setSelected(!CloseItemStore.contains("new_message_notification"));
        voiceToggle.setSelected(
                !CloseItemStore.contains("new_message_voice"));
        vibrationToggle.setSelected(
                !CloseItemStore.contains("new_message_vibration"));
        friendNewsToggle.setSelected(!CloseItemStore.contains("friend_news_update"));

        // Must be looked up before updateNotificationState runs, because that method changes its
        // visibility.
        voiceTypeLayout = findViewById(R.id.global_note_msg_voice_type);
        voiceTypeLayout.setOnClickListener(this);

        updateNotificationState();
    }


    public void updateNotificationState() {
        // With notifications off, the sound and vibration switches, the remind label and the
        // sound-type row are hidden together; their stored keys are left unchanged.
        if (CloseItemStore.contains("new_message_notification")) {
            voiceToggle.setVisibility(View.GONE);
            vibrationToggle.setVisibility(View.GONE);

            setMsgRemindText.setVisibility(View.GONE);
            voiceTypeLayout.setVisibility(View.GONE);
        } else {
            voiceToggle.setVisibility(View.VISIBLE);
            vibrationToggle.setVisibility(View.VISIBLE);

            setMsgRemindText.setVisibility(View.VISIBLE);
            voiceTypeLayout.setVisibility(View.VISIBLE);
        }

        if (CloseItemStore.contains("new_message_notification")) {
            receiveMsgRemindText.setText(R.string.receive_off);
        } else {
            receiveMsgRemindText.setText(R.string.receive_open);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.global_note_msg:
                // Toggling the master switch adds or removes its key, then re-runs
                // updateNotificationState so the dependent rows appear or disappear at once.
                if (CloseItemStore.contains("new_message_notification")) {
                    CloseItemStore.remove("new_message_notification");
                } else {
                    CloseItemStore.add("new_message_notification");
                }
                updateNotificationState();
                v.setSelected(!CloseItemStore.contains("new_message_notification"));
                break;

            case R.id.action_no_disturbing:
                startActivity((new Intent(this, MessageNoDisturbActivity.class)).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                break;
            case R.id.global_note_msg_voice:
                // The sound, vibration and friend-news switches flip only their own key and
                // selected state; they never change the visibility of other rows.
                if (CloseItemStore.contains("new_message_voice")) {
                    CloseItemStore.remove("new_message_voice");
                } else {
                    CloseItemStore.add("new_message_voice");
                }
                v.setSelected(!CloseItemStore.contains("new_message_voice"));
                break;

            case R.id.global_note_msg_shake:
                if (CloseItemStore.contains("new_message_vibration")) {
                    CloseItemStore.remove("new_message_vibration");
                } else {
                    CloseItemStore.add("new_message_vibration");
                }
                v.setSelected(!CloseItemStore.contains("new_message_vibration"));
                break;

            case R.id.global_note_msg_voice_type:
                startActivity(new Intent(this, NotificationListActivity.class));
                break;

            case R.id.friendsCir_msg_number:
                if (CloseItemStore.contains("friend_news_update")) {
                    CloseItemStore.remove("friend_news_update");
                } else {
                    CloseItemStore.add("friend_news_update");
                }
                v.setSelected(!CloseItemStore.contains("friend_news_update"));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_notification_activity);

        this.initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to this screen, so the label reflects a choice just made in
        // NotificationListActivity: the default text when unset, the follow-system text, or the
        // chosen sound's extra text.
        if (NotificationVoiceState.isUnset()) {
            ((TextView) findViewById(R.id.voice_type)).setText(R.string.default2);
        } else if (NotificationVoiceState.isFollowSystem()) {
            ((TextView) findViewById(R.id.voice_type)).setText(R.string.follow_system);
        } else {
            ((TextView) findViewById(R.id.voice_type)).setText(NotificationVoiceState.get().getExtra());
        }
    }
}
