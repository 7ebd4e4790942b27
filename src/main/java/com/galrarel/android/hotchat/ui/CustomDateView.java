/*
 * Shows a chat time that fades out on its own. setTime cancels any pending message 1, queues a new
 * one for 1500 ms later, restores full visibility and sets the text. When message 1 reaches
 * handleMessage, fadeOut runs a 500 ms alpha animation and hides the view, so each new setTime
 * postpones the fade.
 */
package com.galrarel.android.hotchat.ui;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.galrarel.android.hotchat.lib.util.MessageHandler;

/**
 * 显示日期的textview，显示一段时间后渐隐消失
 */
public class CustomDateView extends TextView implements MessageHandler.HandlerCallback {
    private MessageHandler handler = new MessageHandler(this);

    public CustomDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void fadeOut() {
        // 聊天日期view，闪一段时间后就消失
        AlphaAnimation anim = new AlphaAnimation(1, 0);
        anim.setDuration(500);
        anim.setFillAfter(true);
        startAnimation(anim);
        setVisibility(View.INVISIBLE);
    }

    private void showAgain() {
        // 聊天时间显示后，渐变消失做的动画没有清理，现在清除掉

        if(getAnimation() != null) {
            // Needed because setFillAfter keeps the faded alpha after the animation ends; making
            // the view VISIBLE alone would still draw it transparent.
            clearAnimation();
        }
        if(getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                fadeOut();
                break;

            default:
                break;
        }
    }

    /**
     * 设置时间，同时触发消失消息
     *
     * @param time
     */
    public void setTime(String time) {
        // Dropping the earlier message first means only the latest call's timer can hide the view,
        // so a fresh time is never cut short.
        handler.removeMessages(1);
        // 1.5秒后渐隐消失
        handler.sendEmptyMessageDelayed(1, 1500);
        showAgain();
        setText(time);

    }

}
