/*
 * A full-screen popup menu that passes each button press on to a MoreMenuListener and then
 * dismisses itself. The caller supplies the listener in the constructor and then shows the popup.
 * Each of the five menu buttons calls its matching listener method, while the layout_null area
 * only closes the popup.
 */
package com.galrarel.android.hotchat.activity.near;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.widget.dialog.BasePopupWindow;

/**
 * 更多按钮的弹出界面
 */
public class NearByMorePopup extends BasePopupWindow implements View.OnClickListener {

    private MoreMenuListener listener;

    /**
     * The context is cast to Activity to read the display size, so it must be an Activity. The
     * popup is sized to the full display width and height.
     */
    public NearByMorePopup(final Context context, final MoreMenuListener listener) {
        this.listener = listener;

        final View contentView = View.inflate(context, R.layout.near_by_more_pop, null);
        contentView.findViewById(R.id.btn_near_female).setOnClickListener(this);
        contentView.findViewById(R.id.btn_near_male).setOnClickListener(this);
        contentView.findViewById(R.id.btn_near_all).setOnClickListener(this);
        contentView.findViewById(R.id.btn_near_call).setOnClickListener(this);
        contentView.findViewById(R.id.btn_near_exist).setOnClickListener(this);
        contentView.findViewById(R.id.layout_null).setOnClickListener(this);
        setContentView(contentView);
        setWidth(((Activity) context).getWindowManager().getDefaultDisplay().getWidth());
        setHeight(((Activity) context).getWindowManager().getDefaultDisplay().getHeight());
        setTouchable(true);
        setFocusable(true);
        // An empty bitmap drawable gives the window a non-null background that draws nothing.
        setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));

    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.layout_null:
                dismiss();
                break;
            case R.id.btn_near_female:
                listener.onFemaleSelected();
                break;
            case R.id.btn_near_male:
                listener.onMaleSelected();
                break;
            case R.id.btn_near_all:
                listener.onAllSelected();
                break;
            case R.id.btn_near_call:
                listener.onCallSelected();
                break;
            case R.id.btn_near_exist:
                listener.onExistSelected();
                break;
        }
        // Every click, whichever view it came from, ends by dismissing the popup after the
        // listener has run.
        dismiss();
    }

    /**
     * Implemented by the caller. NearByActivity uses it to change its gender filter, open the
     * greeting list or finish.
     */
    public interface MoreMenuListener {

        /**
         * 只看女生
         */
        void onFemaleSelected();

        /**
         * 只看男生
         */
        void onMaleSelected();

        /**
         * 显示全部
         */
        void onAllSelected();

        /**
         * 最近访客
         */
        void onCallSelected();

        /**
         * 离开
         */
        void onExistSelected();

    }

}
