/*
 * Hosts a two-page voice-message panel: page 0 records while the button is held down, and page 1
 * starts recording on a tap and stops on a later tap. After recording, the user can play the clip
 * back and then send or discard it. Each inner controller starts and stops AudioRecorder and
 * drives one MediaPlayer that both share. When it starts, a controller copies its own volume
 * meter, progress bar and itself (as `timer`) into the outer fields. A MessageHandler loop that
 * ticks every 40 ms reads those fields to update the timer, playback progress and volume.
 * resetToPrepare returns to the idle panel, stops the recorder and player, cancels every loop and
 * can delete the file.
 */
package com.galrarel.android.hotchat.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.cache3.AudioRecorder;
import com.galrarel.android.hotchat.lib.util.DebugUtils;
import com.galrarel.android.hotchat.lib.util.FileUtils;
import com.galrarel.android.hotchat.lib.util.Logger;
import com.galrarel.android.hotchat.lib.util.MessageHandler;
import com.galrarel.android.hotchat.lib.util.NumberFormatter;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.lib.widget.ProgressView;
import com.galrarel.android.hotchat.lib.widget.ViewPagerAdapter;
import com.galrarel.android.hotchat.lib.widget.VolumeSizeView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the pager listener and as the callback for the shared handler, so every tick arrives in
 * handleMessage here.
 */
public class AudioRecorderView extends FrameLayout implements ViewPager.OnPageChangeListener, MessageHandler.HandlerCallback {
    private View talkTab;
    private View recordTab;
    /**
     * Holds the last recording for both controllers. It is cleared after a send so that
     * resetToPrepare will not delete the sent file through this field.
     */
    private AudioRecorder.AudioFile currentRecord;
    private View dotView;
    private VolumeSizeView volumeView;
    private ProgressView progressView;
    private MediaPlayer mediaPlayer;
    private SendAudioListener sendListener;
    /**
     * This is the controller whose elapsed count and time label the handler loops update.
     * updateRecordTimer and updatePlayProgress do nothing while it is null.
     */
    private RecordTimerHost timer;
    /**
     * This is the wall-clock time of the next timer tick. Each tick adds 40 ms to it, so a late
     * tick is followed by a shorter delay and the ticks do not drift.
     */
    private long nextTick;
    private MessageHandler handler;

    public AudioRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new MessageHandler(this);
    }

    /**
     * Splits whole seconds into minutes and the remainder. For example, 75 gives min 1 and sec 15,
     * formatted with one and two digits.
     */
    private void showTime(int sec, TextView view) {
        int min = sec / 60;
        sec -= min * 60;
        view.setText(NumberFormatter.lastDigits(min, 1) + " : " + NumberFormatter.lastDigits(sec, 2));
    }

    /**
     * A null file is rejected without a toast. A duration of 1 or less, or a file that is absent
     * on disk, is rejected with a toast explaining why.
     */
    private boolean isRecordValid(AudioRecorder.AudioFile file) {
        if (file == null) return false;
        if (file.getDuration() <= 1L) {
            ToastUtils.showToast(R.string.record_time_hint);
            return false;
        }
        if (!FileUtils.fileExists(file.getPath())) {
            ToastUtils.showToast(R.string.write_file_error_check_permission);
            return false;
        }
        return true;
    }

    private void ensurePlayer() {
        if (mediaPlayer == null)
            mediaPlayer = new MediaPlayer();
    }

    /**
     * Cancels all three loops. scheduleProgressUpdate and startTimer call this first, so starting
     * one loop also stops the volume loop.
     */
    private void removeTimerMessages() {
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);
    }

    /**
     * Seeds nextTick one period ahead so that updateRecordTimer can measure each delay against
     * absolute time.
     */
    private void startTimer() {
        removeTimerMessages();
        nextTick = System.currentTimeMillis() + 40L;
        handler.sendEmptyMessageDelayed(1, 40L);
    }

    private void scheduleProgressUpdate() {
        removeTimerMessages();
        handler.sendEmptyMessageDelayed(2, 40);
    }

    private void setClickTalkEvent(View view) {
        view.setOnClickListener(new ClickTalkController());
    }

    private void setPressedTalkEvent(View view) {
        PressTalkController controller = new PressTalkController();
        view.setOnLongClickListener(controller);
        view.setOnTouchListener(controller);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Page 0 is the press-to-talk page and page 1 is the click-to-record page. Creating the
        // controllers looks up their panels through this view, so those panels must already be
        // inflated here.
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        View talkView = View.inflate(getContext(), R.layout.audio_record_talkback, null);
        setPressedTalkEvent(talkView.findViewById(R.id.press_talk));
        View recordView = View.inflate(getContext(), R.layout.audio_record2, null);
        setClickTalkEvent(recordView.findViewById(R.id.click_talk));
        List<View> views = new ArrayList<View>();
        views.add(talkView);
        views.add(recordView);
        ViewPagerAdapter adapter = new ViewPagerAdapter(views);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
        talkTab = findViewById(R.id.talkback);
        // Starts with tab 0 and the dot selected, which matches onPageSelected(0).
        talkTab.setSelected(true);
        dotView = findViewById(R.id.audio_dot);
        dotView.setSelected(true);
        recordTab = findViewById(R.id.audio_record);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Offsets at or near zero are skipped. Otherwise the talk tab's left margin shrinks as the
        // record tab's right margin grows. For example, if 40dp is 120px and the offset is 0.5,
        // both margins become 60.
        if (positionOffset > 0.0001f) {
            int altitude = ScreenUtils.dpToPx(40.0f);
            int delta = (int) (altitude * positionOffset);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) talkTab.getLayoutParams();
            layoutParams.leftMargin = altitude - delta;
            talkTab.requestLayout();
            layoutParams = (LinearLayout.LayoutParams) recordTab.getLayoutParams();
            layoutParams.rightMargin = delta;
            recordTab.requestLayout();
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (position == 0) {
            talkTab.setSelected(true);
            dotView.setSelected(true);
            recordTab.setSelected(false);
        } else {
            talkTab.setSelected(false);
            dotView.setSelected(false);
            recordTab.setSelected(true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * A null listener is allowed; in that case, sends are skipped and the record is only cleaned
     * up.
     */
    public void setOnSendAudioRequestListener(SendAudioListener listener) {
        sendListener = listener;
    }

    /**
     * Tap mode. The first tap starts recording; a tap on the centre area or send then stops it.
     * After that, the centre area toggles playback. hasRecording is true while the recorder runs,
     * and needsPrepare is true until the player has loaded the current record.
     */
    private class ClickTalkController implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, View.OnClickListener, AudioRecorder.RecordCallback, RecordTimerHost {
        private TextView timeView;
        private VolumeSizeView volumeView;
        private View playHint;
        private int elapsed;
        private ProgressView progressView;
        private boolean needsPrepare;
        private boolean hasRecording;
        private View centerArea;
        private View cancelButton;

        public ClickTalkController() {
            View container = findViewById(R.id.click_audio_record);
            timeView = (TextView) container.findViewById(R.id.time);
            centerArea = container.findViewById(R.id.click_center_area);
            centerArea.setOnClickListener(this);
            volumeView = (VolumeSizeView) container.findViewById(R.id.show_volume_size);
            progressView = (ProgressView) container.findViewById(R.id.progress);
            playHint = container.findViewById(R.id.prepare_play);
            cancelButton = container.findViewById(R.id.cancel);
            cancelButton.setOnClickListener(this);
            container.findViewById(R.id.send).setOnClickListener(this);
            cancelButton.setClickable(false);
        }

        @Override
        public int advanceElapsed() {
            // Each call adds one 40 ms period, which matches the delay the handler uses between
            // ticks.
            elapsed += 40;
            return elapsed;
        }

        @Override
        public TextView getTimeView() {
            return timeView;
        }

        @Override
        public void onStart() {
            // startTimer clears pending messages, and the volume loop is queued after it so that
            // it survives that clearing.
            elapsed = 0;
            showTime(0, timeView);
            startTimer();
            handler.sendEmptyMessageDelayed(3, 40);
        }

        @Override
        public void onFinish(AudioRecorder.AudioFile audioFile) {
            showRecord(audioFile);
        }

        /**
         * Shows the final length in whole seconds; for example, an elapsed value of 3240 shows 3.
         * Setting needsPrepare makes the next centre tap load the player, and clearing
         * hasRecording makes that tap play instead of stopping.
         */
        private void showRecord(AudioRecorder.AudioFile audioFile) {
            removeTimerMessages();
            showTime((int) (elapsed * 0.001f), timeView);
            elapsed = 0;
            volumeView.setSize(0.0f);
            progressView.setVisibility(View.GONE);
            playHint.setVisibility(View.VISIBLE);
            currentRecord = audioFile;
            needsPrepare = true;
            hasRecording = false;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // This id belongs to the page-1 button wired in setClickTalkEvent, so this case
                // starts a new recording.
                case R.id.click_talk:
                    switchToClickMode();
                    break;
                case R.id.click_center_area:
                    if (hasRecording) {
                        onTalkReleased();
                    } else {
                        togglePlayback();
                    }
                    break;
                case R.id.cancel:
                    cancelRecording();
                    break;
                case R.id.send:
                    // If recording is still running, it is stopped first. An invalid result has
                    // already been reset by onTalkReleased, so nothing is sent.
                    if (!hasRecording || onTalkReleased()) {
                        if (currentRecord != null && sendListener != null) {
                            sendListener.onSendAudio(currentRecord);
                            // Cleared before cancelRecording so that its deletion step does not
                            // remove the file just handed to the listener.
                            currentRecord = null;
                        }
                        cancelRecording();
                    }
                    break;
            }
        }

        /**
         * Stops the recorder and validates the result. An invalid but non-null file is stored in
         * currentRecord only so that cancelRecording deletes it. Returns whether the recording was
         * usable.
         */
        private boolean onTalkReleased() {
            AudioRecorder.AudioFile file = AudioRecorder.stopRecord();
            boolean valid = isRecordValid(file);
            if (valid) {
                showRecord(file);
            } else {
                if (file != null)
                    currentRecord = file;
                cancelRecording();
            }
            return valid;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            removeTimerMessages();
            elapsed = 0;
            // When playback ends, the label shows the clip's total length in seconds rather than
            // the elapsed time.
            showTime((int) (mediaPlayer.getDuration() * 0.001f), timeView);
            playHint.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            // Re-enables the centre area that preparePlayer disabled, then starts playback from
            // zero along with the progress loop.
            centerArea.setClickable(true);
            cancelButton.setClickable(true);
            elapsed = 0;
            showTime(0, timeView);
            mediaPlayer.start();
            playHint.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
            progressView.setProgress(0.0f);
            scheduleProgressUpdate();
        }

        private void switchToClickMode() {
            // Begins recording with this controller as the callback. It then hands this
            // controller's meter, progress bar and timer role to the outer fields so that the
            // handler loops update this panel.
            AudioRecorder.startRecord(null, this);
            findViewById(R.id.prepare_audio_record).setVisibility(View.GONE);
            findViewById(R.id.pressed_audio_record).setVisibility(View.GONE);
            findViewById(R.id.click_audio_record).setVisibility(View.VISIBLE);
            progressView.setVisibility(View.VISIBLE);
            playHint.setVisibility(View.GONE);
            cancelButton.setClickable(true);
            AudioRecorderView.this.progressView = progressView;
            AudioRecorderView.this.volumeView = volumeView;
            timer = this;
            showTime(0, timeView);
            hasRecording = true;
        }

        private void preparePlayer() {
            // The centre area stays unclickable until onPrepared runs, or until an IOException
            // restores it. The player is reset because it may still hold an earlier source.
            centerArea.setClickable(false);
            ensurePlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            if (currentRecord != null) {
                try {
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(currentRecord.getPath());
                    mediaPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                    centerArea.setClickable(true);
                }
            }
        }

        /**
         * The first tap after a recording loads the player. Later taps pause playback (stopping
         * the loops) or resume it (restarting the progress loop).
         */
        private void togglePlayback() {
            if (needsPrepare) {
                preparePlayer();
                needsPrepare = false;
            } else {
                if (mediaPlayer.isPlaying()) {
                    playHint.setVisibility(View.VISIBLE);
                    progressView.setVisibility(View.GONE);
                    mediaPlayer.pause();
                    removeTimerMessages();
                } else {
                    playHint.setVisibility(View.GONE);
                    progressView.setVisibility(View.VISIBLE);
                    mediaPlayer.start();
                    scheduleProgressUpdate();
                }
            }
        }
    }

    /**
     * Hold mode. A long press starts recording, and finger moves track the zone relative to the
     * button. Releasing above it previews the clip, releasing below deletes it, and releasing on
     * it sends. hasRecord is true while a finished clip is waiting for its first playback load.
     */
    private class PressTalkController implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, AudioRecorder.RecordCallback, RecordTimerHost {
        private int elapsed;
        private View sendOrCancelView;
        private View center;
        private View top;
        private View releaseHint;
        private View bottom;
        private ProgressView progressView;
        private VolumeSizeView volumeView;
        private TextView time;
        /**
         * This is the playback time view. timeLabel switches to it once a recording has ended.
         */
        private TextView playTimeView;
        private View playHint;
        private boolean pressing;
        /**
         * The finger's Y position from the previous move event, relative to the pressed view. It
         * is compared with the new position to detect zone crossings.
         */
        private float y;
        private TextView timeLabel;
        /**
         * The pressed view's height, captured at long press. It marks the lower edge of the send
         * zone.
         */
        private int height;
        /**
         * True after a recording finishes, until the first centre tap starts loading the player.
         */
        private boolean hasRecord;

        public PressTalkController() {
            View container = findViewById(R.id.pressed_audio_record);
            top = container.findViewById(R.id.pressed_top_area);
            releaseHint = container.findViewById(R.id.txt_release_to_listener_left);
            playTimeView = (TextView) container.findViewById(R.id.time_play);
            bottom = container.findViewById(R.id.pressed_bottom_area);
            bottom.setOnClickListener(this);
            bottom.setClickable(false);
            center = container.findViewById(R.id.pressed_center_area);
            center.setOnClickListener(this);
            center.setClickable(false);
            volumeView = (VolumeSizeView) container.findViewById(R.id.show_volume_size);
            time = (TextView) container.findViewById(R.id.time_audio_record);
            progressView = (ProgressView) container.findViewById(R.id.play_progress);
            playHint = container.findViewById(R.id.prepare_play);
            sendOrCancelView = container.findViewById(R.id.send_or_cancel);
            container.findViewById(R.id.cancel).setOnClickListener(this);
            container.findViewById(R.id.send).setOnClickListener(this);
            timeLabel = time;
            showTime(0, timeLabel);
        }

        // public interface

        @Override
        public int advanceElapsed() {
            elapsed += 40;
            return elapsed;
        }

        @Override
        public TextView getTimeView() {
            return timeLabel;
        }

        @Override
        public void onStart() {
            elapsed = 0;
            // Points the timer back at the recording time view, since a previous playback may have
            // left it on playTimeView.
            timeLabel = time;
            showTime(0, timeLabel);
            startTimer();
            handler.sendEmptyMessageDelayed(3, 40);
        }

        @Override
        public void onFinish(AudioRecorder.AudioFile audioFile) {
            // If the recorder delivers a file, the panel moves to preview without loading the
            // player, so the first centre tap loads it. A null file resets the panel instead.
            pressing = false;
            removeTimerMessages();
            currentRecord = audioFile;
            volumeView.setSize(0.0f);
            if (currentRecord != null) {
                hasRecord = true;
                top.setBackgroundColor(0xFF009DFB);
                bottom.setBackgroundColor(0xFFFFFFFF);
                center.setBackgroundColor(0xFF009DFB);
                progressView.setVisibility(View.GONE);
                playHint.setVisibility(View.VISIBLE);
                center.setClickable(true);
                bottom.setClickable(true);
                switchToPlayback(false);
            } else {
                cancelRecording();
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.pressed_bottom_area:
                    cancelRecording();
                    break;
                case R.id.pressed_center_area:
                    // The first tap loads the clip, and taps stay disabled until onPrepared
                    // re-enables them. On failure, the hasRecord state is restored so that the
                    // next tap retries the load.
                    if (hasRecord) {
                        hasRecord = false;
                        center.setClickable(false);
                        bottom.setClickable(false);
                        try {
                            mediaPlayer.reset();
                            mediaPlayer.setDataSource(currentRecord.getPath());
                            mediaPlayer.prepare();
                        } catch (IOException e) {
                            e.printStackTrace();
                            hasRecord = true;
                            center.setClickable(true);
                            bottom.setClickable(true);
                        }
                    } else {
                        if (mediaPlayer.isPlaying()) {
                            progressView.setVisibility(View.GONE);
                            playHint.setVisibility(View.VISIBLE);
                            removeTimerMessages();
                            mediaPlayer.pause();
                        } else {
                            progressView.setVisibility(View.VISIBLE);
                            playHint.setVisibility(View.GONE);
                            scheduleProgressUpdate();
                            mediaPlayer.start();
                        }
                    }
                    break;
                case R.id.cancel:
                    cancelRecording();
                    break;
                case R.id.send:
                    // currentRecord is cleared after the handoff so that cancelRecording does not
                    // delete the sent file.
                    if (currentRecord != null && sendListener != null) {
                        sendListener.onSendAudio(currentRecord);
                        currentRecord = null;
                    }
                    cancelRecording();
                    break;
            }
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Points the timer at the playback label and shows the clip's full length.
            elapsed = 0;
            timeLabel = playTimeView;
            showTime((int) (mediaPlayer.getDuration() * 0.001f), timeLabel);
            removeTimerMessages();
            progressView.setVisibility(View.GONE);
            playHint.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean onLongClick(View v) {
            // Recording starts before the UI switches to the held state. The view's height is
            // captured here to define the touch zones for the rest of the gesture.
            AudioRecorder.startRecord(null, this);

            pressing = true;
            height = v.getHeight();

            bottom.setVisibility(View.VISIBLE);
            sendOrCancelView.setVisibility(View.GONE);
            top.setBackgroundColor(0xFFFFFFFF);
            releaseHint.setVisibility(View.VISIBLE);
            setReleaseHint(false);
            playTimeView.setVisibility(View.GONE);
            bottom.setBackgroundColor(0xFFFFFFFF);
            bottom.setClickable(false);
            setDeleteHint(false);
            center.setBackgroundColor(0xFF009DFB);
            center.setClickable(false);
            volumeView.setVisibility(View.VISIBLE);
            time.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
            playHint.setVisibility(View.GONE);

            // Creates the player and binds it to this controller now, so the later centre taps and
            // switchToPlayback can use it.
            ensurePlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);

            DebugUtils.vibrate(getContext(), 0L);

            findViewById(R.id.prepare_audio_record).setVisibility(View.GONE);
            findViewById(R.id.click_audio_record).setVisibility(View.GONE);
            findViewById(R.id.pressed_audio_record).setVisibility(View.VISIBLE);
            showTime(0, time);

            // Hands this controller's meter, progress bar and timer role to the outer fields that
            // the handler loops read.
            AudioRecorderView.this.volumeView = volumeView;
            AudioRecorderView.this.progressView = progressView;
            timer = this;

            // Returning true consumes the long press, so no plain click follows the release.
            return true;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            // Starts the playback progress loop from zero on the playback label, and re-enables
            // the taps that were disabled during loading.
            elapsed = 0;
            timeLabel = playTimeView;
            showTime(0, timeLabel);
            progressView.setProgress(0f);
            scheduleProgressUpdate();
            progressView.setVisibility(View.VISIBLE);
            playHint.setVisibility(View.GONE);
            mediaPlayer.start();
            center.setClickable(true);
            bottom.setClickable(true);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Acts only while pressing is set, which happens in onLongClick. Returning false lets
            // the view's own long-click detection keep receiving events.
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    if (pressing) {
                        handleMove(event);
                        // Prevents the parent, such as the pager, from taking over the drag while
                        // the finger moves between zones.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (pressing) {
                        // Cleared before handling so that a following cancel event for the same
                        // gesture is ignored.
                        pressing = false;
                        handleRelease(event);
                    }
                    break;
            }
            return false;
        }

        // private

        // Above the button means "listen", below it means "delete"; only crossings repaint.
        private void handleMove(MotionEvent event) {
            float delta = event.getY();
            if (delta < 0.0f) {
                // Repaints only when crossing a zone edge. For example, with a height of 100,
                // moving from y 10 to -5 highlights the top and shows the listen hint once.
                if (y >= 0.0f) {
                    top.setBackgroundColor(0xFF009DFB);
                    setReleaseHint(true);
                    setDeleteHint(false);
                }
            } else if (delta > height) {
                if (y <= height) {
                    center.setBackgroundColor(0xFF009DFB);
                    bottom.setBackgroundColor(0xFF009DFB);
                    setReleaseHint(false);
                    setDeleteHint(true);
                }
            } else {
                if (y < 0.0f) {
                    top.setBackgroundColor(0xFFFFFFFF);
                    setReleaseHint(false);
                    setDeleteHint(false);
                } else if (y > height) {
                    center.setBackgroundColor(0xFF009DFB);
                    bottom.setBackgroundColor(0xFFFFFFFF);
                    setReleaseHint(false);
                    setDeleteHint(false);
                }
            }
            // Remembered for the next move, so the following event can tell whether a zone edge
            // was crossed.
            y = delta;
        }

        private void setReleaseHint(boolean on) {
            styleReleaseHint(on, (TextView) releaseHint);
        }

        private void styleReleaseHint(boolean on, TextView view) {
            view.setTextColor(getResources().getColor(on ? R.color.white : R.color.audio_color_black));
            view.setText(on ? R.string.release_to_listener : R.string.listener);
        }

        private void handleRelease(MotionEvent event) {
            removeTimerMessages();
            // Stops recording at release, then chooses what to do by where the finger lifted:
            // above previews a valid clip, below deletes it, and inside sends it if it is valid
            // and a listener is set.
            currentRecord = AudioRecorder.stopRecord();
            volumeView.setSize(0.0f);
            if (currentRecord != null) {
                float delta = event.getY();
                if (delta < 0.0f) {
                    if (isRecordValid(currentRecord)) {
                        switchToPlayback(true);
                    } else {
                        cancelRecording();
                    }
                } else if (delta > height) {
                    cancelRecording();
                } else {
                    if (isRecordValid(currentRecord) && sendListener != null) {
                        sendListener.onSendAudio(currentRecord);
                        // Cleared so that the cancelRecording call that follows does not delete
                        // the file that was sent.
                        currentRecord = null;
                    }
                    cancelRecording();
                }
            } else {
                cancelRecording();
            }
        }

        private void setDeleteHint(boolean on) {
            styleDeleteHint(on, (TextView) bottom.findViewById(R.id.release_delete_left));
        }

        private void styleDeleteHint(boolean on, TextView view) {
            view.setTextColor(getResources().getColor(on ? R.color.white : R.color.audio_color_black));
            view.setText(on ? R.string.release_to_delete : R.string.delete_down);
        }

        /**
         * Shows the recorded length, then resets elapsed so that playback counts from zero. With
         * prepare set to true, it loads the clip right away with taps disabled. An IOException
         * falls back to the hasRecord state so that a centre tap can retry.
         */
        private void switchToPlayback(boolean prepare) {
            try {
                releaseHint.setVisibility(View.GONE);
                playTimeView.setVisibility(View.VISIBLE);
                bottom.setVisibility(View.GONE);
                sendOrCancelView.setVisibility(View.VISIBLE);
                timeLabel = playTimeView;
                showTime((int) (elapsed * 0.001f), timeLabel);
                elapsed = 0;
                volumeView.setVisibility(View.GONE);
                time.setVisibility(View.GONE);
                if (prepare) {
                    progressView.setVisibility(View.VISIBLE);
                    playHint.setVisibility(View.GONE);
                    center.setClickable(false);
                    bottom.setClickable(false);
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(currentRecord.getPath());
                    mediaPlayer.prepare();
                }
            } catch (IOException e) {
                e.printStackTrace();
                hasRecord = true;
                center.setClickable(true);
                bottom.setClickable(true);
            }
        }
    }

    /**
     * Shared by both controllers so that the handler loops can advance and display time without
     * knowing which mode is active.
     */
    private interface RecordTimerHost {
        int advanceElapsed();

        TextView getTimeView();
    }

    /**
     * Caps the display at 60 s and shows progress as a fraction of that cap; for example, 15000 ms
     * gives 0.25. The next delay is nextTick minus the current time, so a late tick shortens the
     * following wait.
     */
    void updateRecordTimer() {
        if (timer != null) {
            int elapsed = timer.advanceElapsed();
            if (elapsed > 60000)
                elapsed = 60000;
            showTime(elapsed / 1000, timer.getTimeView());
            if (progressView != null && progressView.getVisibility() == View.VISIBLE)
                progressView.setProgress(elapsed / 60000.0f);
            nextTick += 40L;
            long dt = nextTick - System.currentTimeMillis();
            handler.sendEmptyMessageDelayed(1, dt);
        }
    }

    // 1: recording timer, 2: playback progress, 3: volume meter
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1)
            updateRecordTimer();
        else if (msg.what == 2)
            updatePlayProgress();
        else if (msg.what == 3)
            updateVolume();
    }

    public boolean resetToPrepare(boolean delete) {
        // Returns false and does nothing if the idle panel is already showing, which makes
        // repeated calls harmless.
        if (findViewById(R.id.prepare_audio_record).getVisibility() != VISIBLE) {
            findViewById(R.id.prepare_audio_record).setVisibility(View.VISIBLE);
            findViewById(R.id.pressed_audio_record).setVisibility(View.GONE);
            findViewById(R.id.click_audio_record).setVisibility(View.GONE);
            AudioRecorder.AudioFile file = AudioRecorder.stopRecord();
            if (file != null)
                currentRecord = file;
            if (mediaPlayer != null) {
                try {
                    // The stop call is guarded because MediaPlayer throws IllegalStateException
                    // when stopped from a state that does not allow it, such as before it has been
                    // prepared.
                    mediaPlayer.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
            if (volumeView != null)
                volumeView.setSize(0.0f);
            // Cancels every loop. The volume loop would otherwise reschedule itself indefinitely.
            removeTimerMessages();
            if (currentRecord != null) {
                if (delete)
                    FileUtils.deletePath(currentRecord.getPath());
                currentRecord = null;
            }
            return true;
        } else
            return false;
    }

    /**
     * Progress is position divided by duration, and the label counts down. For example, a duration
     * of 8000 and a position of 3000 give 0.375 and 5 seconds.
     */
    void updatePlayProgress() {
        if (timer != null) {
            float position = mediaPlayer.getCurrentPosition();
            progressView.setProgress(position / mediaPlayer.getDuration());
            showTime((int) ((mediaPlayer.getDuration() - position) * 0.001f), timer.getTimeView());
            handler.sendEmptyMessageDelayed(2, 40);
        }
    }

    void updateVolume() {
        // Amplitudes below 1000 count as silence. Drops are limited to 1000 per tick, so the meter
        // decays smoothly: a level of 9000 followed by a reading of 2000 shows 8000. The size is
        // scaled by 30000, so 15000 gives 0.5.
        int amplitude = AudioRecorder.getMaxAmplitude();
        Logger.info("cg", "max " + amplitude);
        if (amplitude < 1000)
            amplitude = 0;
        if (volumeLevel > amplitude && volumeLevel - amplitude > 1000)
            amplitude = volumeLevel - 1000;
        volumeLevel = amplitude;
        volumeView.setSize(amplitude / 30000f);
        handler.sendEmptyMessageDelayed(3, 40);
    }

    /**
     * The last amplitude shown. updateVolume uses it to limit how fast the meter falls.
     */
    private int volumeLevel;

    /**
     * Releases the player that ensurePlayer creates lazily. It does nothing if no player was ever
     * created.
     */
    public void releasePlayer() {
        if (mediaPlayer != null)
            mediaPlayer.release();
    }

    /**
     * Resets to the idle panel and deletes the current file. Returns false if the panel was
     * already idle.
     */
    public boolean cancelRecording() {
        return resetToPrepare(true);
    }

    /**
     * Receives a finished recording. The view clears its reference before resetting, so the file
     * is not deleted afterwards.
     */
    public interface SendAudioListener {
        void onSendAudio(AudioRecorder.AudioFile audioFile);
    }
}
