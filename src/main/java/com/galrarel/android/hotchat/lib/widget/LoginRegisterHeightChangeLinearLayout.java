package com.galrarel.android.hotchat.lib.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.galrarel.android.hotchat.lib.widget.prediction_height_change.PredictionHeightChangeLinearLayout;

/**
 * The root layout of the login and register screens: tells its listener when the offered height
 * shrinks (the keyboard came up) or grows again (it went away).
 */
public class LoginRegisterHeightChangeLinearLayout extends PredictionHeightChangeLinearLayout
        implements com.galrarel.android.hotchat.lib.widget.prediction_height_change.HeightChangeListener {

    public interface HeightChangeListener {
        void onHeightDecreased();

        void onHeightIncreased();
    }

    private HeightChangeListener listener;

    public LoginRegisterHeightChangeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeightChangeListener(HeightChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onHeightIncrease(int delta) {
        if (listener != null) {
            listener.onHeightIncreased();
        }
    }

    @Override
    public void onHeightDecrease(int delta) {
        if (listener != null) {
            listener.onHeightDecreased();
        }
    }
}
