/*
 * Full-screen popup that asks whether to log out, quit the app or stay. The two buttons only
 * forward to the listener, which must dismiss the popup itself. A tap on the surrounding empty
 * area dismisses it directly.
 */
package com.galrarel.android.hotchat.activity.setting;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.widget.dialog.BasePopupWindow;

/**
 * 点击退出的时候弹出的退出确认框
 */
public class ExitConfirmPopup extends BasePopupWindow implements View.OnClickListener {

    private ExitConfirmListener listener;

    public interface ExitConfirmListener {
        void onExitLogin(ExitConfirmPopup popup);

        void onCancel(ExitConfirmPopup popup);
    }

    /**
     * Width and height are both MATCH_PARENT, so the layout's empty area covers the whole screen
     * and can catch taps outside the buttons.
     */
    public ExitConfirmPopup(final Context context, ExitConfirmListener listener) {
        View view = View.inflate(context, R.layout.pop_set_exit, null);
        view.findViewById(R.id.exit_login).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        view.findViewById(R.id.layout_null).setOnClickListener(this);
        setContentView(view);
        this.listener = listener;

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
// 退出登录，并返回登录界面
        case R.id.exit_login:
        	listener.onExitLogin(ExitConfirmPopup.this);
            break;
// 取消，直接退出程序
        case R.id.cancel:
        	listener.onCancel(ExitConfirmPopup.this);
            break;
            
        // The empty backdrop area closes the popup without notifying the listener.
        case R.id.layout_null:
        	dismiss();
        	break;
        default:
            break;
        }
    }
}
