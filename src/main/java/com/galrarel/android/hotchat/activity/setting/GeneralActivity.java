/*
 * Shows general settings with two on/off switches and entry points for setting the chat
 * background, clearing storage and clearing chat records. Each switch is kept as the presence or
 * absence of a key in CloseItemStore. A switch shows as selected when its key is absent, and each
 * tap flips the key and then re-reads the store. The two clear actions open an EmptyChatPopup and
 * perform the clean only from the matching confirm callback.
 */
package com.galrarel.android.hotchat.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.chat.EmptyChatPopup;
import com.galrarel.android.hotchat.activity.chat.SetChatBackgroundActivity;
import com.galrarel.android.hotchat.core.cache2.CloseItemStore;
import com.galrarel.android.hotchat.core.cache3.CacheCleaner;
import com.galrarel.android.hotchat.core.cache3.ChatDataCleaner;

public class GeneralActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the popup opened most recently. The listeners dismiss it through this field, so they
     * always act on the latest popup.
     */
    private EmptyChatPopup chatClearDialog;
    private RelativeLayout receiverModelSwitch;
    private LinearLayout hdPhotoSwitch;

    private void initViews() {
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.public_set_chat_bg).setOnClickListener(this);
        findViewById(R.id.clean_chat_record).setOnClickListener(this);
        findViewById(R.id.clean_storage_space).setOnClickListener(this);
        receiverModelSwitch = (RelativeLayout) findViewById(R.id.public_receiver_model);
        hdPhotoSwitch = (LinearLayout) findViewById(R.id.media_news_pic_model);

        hdPhotoSwitch.setOnClickListener(this);
        receiverModelSwitch.setOnClickListener(this);
        // Initial state is read from the store, so the switches reflect choices saved earlier.
        receiverModelSwitch.setSelected(!CloseItemStore.contains("auto_switch_listen_audio_model"));
        hdPhotoSwitch.setSelected(!CloseItemStore.contains("global_media_hd_photo_model"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.public_set_chat_bg:
                startActivity(new Intent(this, SetChatBackgroundActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("background_type", 2));
                break;
            case R.id.public_receiver_model:
                // Toggle: an existing key is removed and a missing key is added. Selection is then
                // set from the store's new state instead of the old view state.
                if (CloseItemStore.contains("auto_switch_listen_audio_model")) {
                    CloseItemStore.remove("auto_switch_listen_audio_model");
                } else {
                    CloseItemStore.add("auto_switch_listen_audio_model");
                }

                v.setSelected(!CloseItemStore.contains("auto_switch_listen_audio_model"));
                break;
            case R.id.media_news_pic_model:
                if (CloseItemStore.contains("global_media_hd_photo_model")) {
                    CloseItemStore.remove("global_media_hd_photo_model");
                } else {
                    CloseItemStore.add("global_media_hd_photo_model");
                }

                v.setSelected(!CloseItemStore.contains("global_media_hd_photo_model"));
                break;
            case R.id.clean_storage_space:
                // Only onCancel and onClearStorage are overridden, so this popup, opened with the
                // "7" argument, can only cancel or clear the cache.
                chatClearDialog = new

                        EmptyChatPopup(this, new EmptyChatPopup.EmptyChatListenerAdapter() {
                    @Override
                    public void onCancel() {
                        chatClearDialog.dismiss();
                    }

                    @Override
                    public void onClearStorage() {
                        CacheCleaner.clearCache(GeneralActivity.this);
                        chatClearDialog.dismiss();
                    }
                }, "7");
                chatClearDialog.showFullWidthDropDown(getContentView());
                break;
            case R.id.clean_chat_record:
                // This popup uses the "4" argument and handles onClearAllRecords, which wipes chat
                // data before dismissing.
                chatClearDialog = new
                        EmptyChatPopup(this, new EmptyChatPopup.EmptyChatListenerAdapter() {
                    @Override
                    public void onCancel() {
                        chatClearDialog.dismiss();
                    }

                    @Override
                    public void onClearAllRecords() {
                        ChatDataCleaner.clearChat(GeneralActivity.this);
                        chatClearDialog.dismiss();
                    }
                }, "4");
                chatClearDialog.showFullWidthDropDown(getContentView());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general);
        initViews();
    }
}
