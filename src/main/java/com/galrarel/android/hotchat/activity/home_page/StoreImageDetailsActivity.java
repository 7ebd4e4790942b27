/*
 * Shows one stored item from intent extras: the sender's avatar, name and time, an optional photo,
 * text and a voice clip. Tapping the voice row or icon plays the clip through an AudioPlayer that
 * is created on first use. Player callbacks lock and unlock the voice row, start or stop the icon
 * animation and update the minute label. A proximity sensor registered in onResume switches the
 * audio mode between in-call and normal, and onPause unregisters it and restores normal mode.
 * Pause and resume are also forwarded to the player, and onDestroy releases it.
 */
package com.galrarel.android.hotchat.activity.home_page;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.core.cache2.CloseItemStore;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.ui.audio.AudioPlayer;
import com.galrarel.android.hotchat.ui.audio.AudioPlayerController;
import com.galrarel.android.hotchat.ui.audio.PlaybackListener;
import com.galrarel.android.hotchat.ui.audio.PlaybackState;

public class StoreImageDetailsActivity extends BaseActivity implements SensorEventListener, View.OnClickListener, PlaybackListener {
    private AudioManager audioManager;
    private SensorManager sensorManager; //传感器管理器
    private Sensor proximitySensor; //距离传感器
    private AudioPlayerController voicePlayer;
    /**
     * Original clip length text; written back to the minute label whenever playback stops, pauses
     * with the activity or completes.
     */
    private String voiceTime;
    private String playAddress;
    /**
     * Must be an animation drawable, because onPlaybackStarted casts the icon's drawable to
     * AnimationDrawable and starts it.
     */
    private int voiceIconRes;

    /**
     * Locks the voice row while the track changes; onStateChanged or onPlaybackStarted unlocks it,
     * so taps in between are ignored.
     */
    @Override
    public void onTrackChanged() {
        //锁定语音
        if (findViewById(R.id.store_voice) != null) {
            findViewById(R.id.store_voice).setClickable(false);
        }
    }

    @Override
    public void onProgress(int maxLength, int playedLength, int minute) {
        //更新语音长度
        ((TextView) findViewById(R.id.store_minute)).setText(String.valueOf(minute));

    }

    @Override
    public void onStateChanged(PlaybackState state) {
        // Any state change unlocks the row, stops the icon animation and restores the static play
        // icon; the minute label is reset only for the three end states below.
        if (findViewById(R.id.store_voice) != null && !findViewById(R.id.store_voice).isClickable()) {
            findViewById(R.id.store_voice).setClickable(true);
        }
        if (findViewById(R.id.voice_icon) != null) {
            Drawable drawable = ((ImageView) findViewById(R.id.voice_icon)).getDrawable();
            if (drawable != null && drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).stop();
            }
            ((ImageView) findViewById(R.id.voice_icon)).setImageResource(R.drawable.icon_receive_play);
        }
        if (state == PlaybackState.STOP || state == PlaybackState.ACTIVITY_PAUSE || state == PlaybackState.COMPLETE) {
            ((TextView) findViewById(R.id.store_minute)).setText(voiceTime);
        }
    }

    /**
     * The player is created on the first tap and reused afterwards; onDestroy releases it.
     */
    public void playVoice(final String url) {
        if (voicePlayer == null) {
            voicePlayer = new AudioPlayer();
        }
        voicePlayer.play(this, url);
    }

    @Override
    public void onPlaybackStarted() {
        //解锁语音
        if (findViewById(R.id.store_voice) != null && !findViewById(R.id.store_voice).isClickable()) {
            findViewById(R.id.store_voice).setClickable(true);
        }
        if (findViewById(R.id.voice_icon) != null) {
            ((ImageView) findViewById(R.id.voice_icon)).setImageResource(voiceIconRes);
            ((AnimationDrawable) ((ImageView) findViewById(R.id.voice_icon)).getDrawable()).start();
        }
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * The icon and the whole voice row both play the same address; without an address a tap does
     * nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.voice_icon:
            case R.id.store_voice:
                if (playAddress != null) {
                    playVoice(playAddress);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_image_details);
        voiceIconRes = R.drawable.anim_receive_play;
        // The photo URL arrives in the extra named "position".
        String photoUrl = getIntent().getStringExtra("position");
        String width = getIntent().getStringExtra("width");
        String height = getIntent().getStringExtra("height");
        String textContent = getIntent().getStringExtra("text_content");
        String sex = getIntent().getStringExtra("sex");
        voiceTime = getIntent().getStringExtra("voice_time");
        playAddress = getIntent().getStringExtra("voice_play_address");
        String ayaNumber = getIntent().getStringExtra("ayaNumber");
        String storeTime = getIntent().getStringExtra("store_time");
        String name = getIntent().getStringExtra("name");

        TextView minuteView = (TextView) findViewById(R.id.store_minute);
        ImageView headView = (ImageView) findViewById(R.id.friend_head);
        TextView nameView = (TextView) findViewById(R.id.friend_name);
        TextView contentView = (TextView) findViewById(R.id.text_display);
        TextView detailsTimeView = (TextView) findViewById(R.id.store_details_time);
        // The avatar is loaded at 40dp square; a sex of "1" uses the women placeholder and any
        // other value, including null, uses the man placeholder.
        String avatarUrl = UploadResponse.buildUrl(ayaNumber);
        if ("1".equals(sex)) {
            ImageLoader.showImage(headView, avatarUrl, ScreenUtils.dpToPx(40.0F), ScreenUtils.dpToPx(40.0F), R.drawable.icon_women_default);
        } else {
            ImageLoader.showImage(headView, avatarUrl, ScreenUtils.dpToPx(40.0F), ScreenUtils.dpToPx(40.0F), R.drawable.icon_man_default);
        }
        nameView.setText(name);
        detailsTimeView.setText(storeTime);

        if (photoUrl != null) {
            findViewById(R.id.photo_show).setVisibility(View.VISIBLE);
            // Width and height may arrive as decimal text: "640.0" keeps the part before the first
            // dot and parses 640. When there is no dot, or the integer part is 0, the whole string
            // is parsed instead, so "0.5" ends in a NumberFormatException.
            int widthInt = 0;
            int heightInt = 0;
            if (width.indexOf(".") > 0) {
                widthInt = Integer.parseInt(width.substring(0, width.indexOf(".")));
            }
            if (height.indexOf(".") > 0) {
                heightInt = Integer.parseInt(height.substring(0, height.indexOf(".")));
            }
            if (widthInt > 0) {

            } else {
                widthInt = Integer.parseInt(width);
            }
            if (heightInt > 0) {

            } else {
                heightInt = Integer.parseInt(height);
            }
            ImageLoader.showImage(findViewById(R.id.photo_show), photoUrl, widthInt, heightInt, Color.parseColor("#EFEFF4"), true);
        } else {
            findViewById(R.id.photo_show).setVisibility(View.GONE);
        }
        if (textContent != null) {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(textContent);
        } else {
            contentView.setVisibility(View.GONE);
        }
        // The voice row is shown whenever a voice time is present, but playback also needs the
        // separate play address.
        if (voiceTime != null) {
            findViewById(R.id.store_voice).setVisibility(View.VISIBLE);
            minuteView.setText(voiceTime);
        } else {
            findViewById(R.id.store_voice).setVisibility(View.GONE);
        }
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.voice_icon).setOnClickListener(this);
        findViewById(R.id.store_voice).setOnClickListener(this);

        // Both managers are obtained here because onResume and onPause use them directly and
        // always run after onCreate.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE); //初始化音频管理器
        //初始化传感器相关
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE); //初始化传感器管理器
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (voicePlayer != null) {
            voicePlayer.release();
        }
    }

    @Override
    protected  void onPause(){
        super.onPause();
        // Unregistering and forcing normal mode keeps the device out of in-call routing once the
        // screen is no longer in front.
        sensorManager.unregisterListener(this); //注销传感器
        audioManager.setMode(AudioManager.MODE_NORMAL);
        if (voicePlayer != null) {
            voicePlayer.onActivityPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        sensorManager.registerListener(this, proximitySensor,
                SensorManager.SENSOR_DELAY_NORMAL); //注册传感器
        if (voicePlayer != null) {
            voicePlayer.onActivityResume();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // The first value is the reported distance. A reading at or beyond the sensor's maximum
        // range means nothing is near, so normal mode is used; anything closer switches to in-call
        // mode. Nothing changes while the stored item under this key is present.
        float range = sensorEvent.values[0];
        if (!CloseItemStore.contains("auto_switch_listen_audio_model")) {

            if (range >= proximitySensor.getMaximumRange()) { //若为远离
                audioManager.setMode(AudioManager.MODE_NORMAL);
            } else {
                audioManager.setMode(AudioManager.MODE_IN_CALL);
            }
        }
    }
}
