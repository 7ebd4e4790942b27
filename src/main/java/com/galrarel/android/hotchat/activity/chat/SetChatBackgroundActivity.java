/*
 * Lets the user pick, shoot or reset a chat background image and stores its path. background_type
 * 0 or 1 keeps the path per chat in ChatBackgroundStore under chat_jid and then returns to
 * ChatActivity or MultiChatActivity. Type 2 keeps one general path through SettingAttribute's
 * loadLanguageCode and saveLanguageCode and then finishes. In every case the previously stored
 * file is deleted before the new path is saved or cleared.
 */
package com.galrarel.android.hotchat.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.core.cache2.ChatBackgroundStore;
import com.galrarel.android.hotchat.core.cache2.SettingAttribute;
import com.galrarel.android.hotchat.lib.util.FileUtils;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;

/**
 * 聊天背景设置界面
 */
public class SetChatBackgroundActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Stays 2 (general) when the Intent has no background_type; other values outside 0..2 change
     * nothing when a picture is cropped or reset.
     */
    private int backgroundType = 2;// 要设置的背景：0 单聊，1 群聊，2 通用
    private String chatJid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_chat_background);
        backgroundType = getIntent().getIntExtra("background_type", 2);
        chatJid = getIntent().getStringExtra("chat_jid");
        ((RelativeLayout) findViewById(R.id.select_photo_chat_background)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.photograph_chat_background)).setOnClickListener(this);
        findViewById(R.id.set_chat_back).setOnClickListener(this);
        // The crop area matches the screen height less 105 dp, relative to the width. On a
        // 1080x1920 screen at density 3: (1920 - 315) / 1080 ≈ 1.49.
        cropAreaRatio = (float) (ScreenUtils.getScreenHeight() - ScreenUtils.dpToPx(105.0F)) / (float) ScreenUtils.getScreenWidth();
        findViewById(R.id.default_chat_background).setOnClickListener(this);
    }


    @Override
    protected void onPictureCropped(String bitmapPath) {
        super.onPictureCropped(bitmapPath);
        // A camera capture's temporary file is deleted once the cropped copy exists.
        if (capturePic) {
            FileUtils.deleteFile(capturedFile);
        }
        if (backgroundType == 0 || backgroundType == 1) {
            // The old background file for this chat is deleted before the new path replaces it in
            // the store.
            FileUtils.deletePath(ChatBackgroundStore.get(chatJid));
            ChatBackgroundStore.put(chatJid, bitmapPath);
            Intent intent =new Intent();
            // CLEAR_TOP with SINGLE_TOP returns to the existing chat activity and closes this
            // screen and anything above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if(backgroundType == 0){
                startActivity(intent.setClass(this, ChatActivity.class));
            } else if(backgroundType == 1){
                startActivity(intent.setClass(this, MultiChatActivity.class));
            }
        } else if (backgroundType == 2) {
            FileUtils.deletePath(SettingAttribute.loadLanguageCode());
            SettingAttribute.saveLanguageCode(bitmapPath);
            finish();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.set_chat_back:
                finish();
                break;
            case R.id.photograph_chat_background:
                capturePicture();
                break;
            case R.id.select_photo_chat_background:
                pickPicture();
                break;
            case R.id.default_chat_background:
                // Reset deletes the stored file and removes the per-chat entry, or saves null for
                // the general background, so the default applies again.
                if (backgroundType == 0 || backgroundType == 1) {
                    FileUtils.deletePath(ChatBackgroundStore.get(chatJid));
                    ChatBackgroundStore.remove(chatJid);
                    Intent intent =new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    if(backgroundType == 0){
                        startActivity(intent.setClass(this, ChatActivity.class));
                    } else if(backgroundType == 1){
                        startActivity(intent.setClass(this, MultiChatActivity.class));
                    }
                } else if (backgroundType == 2) {
                    FileUtils.deletePath(SettingAttribute.loadLanguageCode());
                    SettingAttribute.saveLanguageCode(null);
                    finish();
                }
                break;
        }
    }
}
