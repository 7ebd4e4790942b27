/*
 * Shows a font-size popup with a seek bar when this image is tapped. Each seek change saves the
 * new level and passes EventType.ISSUE_CHAT_FONT to the event bus. The popup is dismissed through
 * handler message 1, five seconds after it opens or after the finger leaves the slider. Any
 * pending dismissal is cancelled while the user is dragging or changing the value.
 */
package com.galrarel.android.hotchat.ui;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.cache2.SettingAttribute;
import com.galrarel.android.hotchat.core.event.EventType;
import com.galrarel.android.hotchat.core.event.EventBus;
import com.galrarel.android.hotchat.lib.util.MessageHandler;
import com.galrarel.android.hotchat.widget.dialog.BasePopupWindow;

public class ChatFontSetView extends ImageView implements View.OnClickListener, MessageHandler.HandlerCallback {
    private BasePopupWindow fontPopup;
    private MessageHandler handler;

    public ChatFontSetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registers through the superclass because this class's own setOnClickListener ignores its
        // argument.
        super.setOnClickListener(this);
        handler = new MessageHandler(this);
    }

    @Override
    public void onClick(View v) {
        showFontPopup();
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
    }

    private void showFontPopup() {
        View view = View.inflate(getContext(), R.layout.font_set_layout, null);
        SeekBar seekBar = (SeekBar) view.findViewById(R.id.adjust_size);
        // The seek bar starts at font size 11
        seekBar.setProgress(SettingAttribute.loadFontSizeLevel() - 11);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Converts the seek bar position back to a font level; for example, progress 3
                // gives level 14.
                SettingAttribute.saveFontSizeLevel(progress + 11);
                EventBus.getInstance().subscribe(EventType.ISSUE_CHAT_FONT);
                // Cancels the pending dismissal so the popup stays open while the value changes.
                // The timer restarts when tracking stops.
                handler.removeMessages(1);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                handler.removeMessages(1);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Re-arms the five-second auto-dismiss once the finger lifts.
                handler.sendEmptyMessageDelayed(1, 5000);
            }
        });
        fontPopup = new BasePopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        fontPopup.applyDefaults();
        fontPopup.showAsDropDown(this);
        // Arms the auto-dismiss at opening, so the popup closes even if the slider is never
        // touched.
        handler.sendEmptyMessageDelayed(1, 5000);
    }

    void dismissFontPopup() {
        // Only dismisses a popup that is still showing. The reference is then cleared.
        if (fontPopup != null && fontPopup.isShowing()) {
            fontPopup.dismiss();
            fontPopup = null;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Message 1 is the only message posted here; it is the delayed auto-dismiss.
        if (msg.what == 1)
            dismissFontPopup();
    }
}
