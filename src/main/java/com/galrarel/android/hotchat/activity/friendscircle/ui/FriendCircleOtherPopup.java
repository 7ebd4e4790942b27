/*
 * Full-screen popup offering delete, complain and cancel actions for a friend-circle post. The
 * identity string decides whether delete, complain or both stay visible. Taps on delete or
 * complain go to the PopupActionListener along with this popup, while cancel or the layout_null
 * area dismiss it directly.
 */
package com.galrarel.android.hotchat.activity.friendscircle.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.widget.dialog.BasePopupWindow;

public class FriendCircleOtherPopup extends BasePopupWindow implements View.OnClickListener {

    private PopupActionListener listener;

    public FriendCircleOtherPopup(Context context, String identity, PopupActionListener listener) {
        super();
        View contentView = View.inflate(context, R.layout.pop_friend_circle_other, null);
        contentView.findViewById(R.id.mine_blog_delete).setOnClickListener(this);
        contentView.findViewById(R.id.other_complain).setOnClickListener(this);
        contentView.findViewById(R.id.cancel).setOnClickListener(this);
        contentView.findViewById(R.id.layout_null).setOnClickListener(this);
        setContentView(contentView);
        this.listener = listener;

        // "1" keeps only delete and "2" keeps only complain; null or any other value leaves both
        // shown.
        if ("1".equals(identity)) {
            contentView.findViewById(R.id.other_complain).setVisibility(View.GONE);
        } else if ("2".equals(identity)) {
            contentView.findViewById(R.id.mine_blog_delete).setVisibility(View.GONE);
        }

        setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        setHeight(ViewGroup.LayoutParams.FILL_PARENT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.mine_blog_delete:
            // The popup is not dismissed here; the listener receives it so it can close it itself.
            // listener is used without a null check, so it must be non-null by the time delete or
            // complain is tapped.
            listener.onDeleteClick(this);
            break;
        case R.id.other_complain:
            listener.onComplainClick(this);
            break;
        case R.id.cancel:
        case R.id.layout_null:
            dismiss();
            break;
        }
    }

    public interface PopupActionListener {
        void onDeleteClick(FriendCircleOtherPopup pop);

        void onComplainClick(FriendCircleOtherPopup pop);
    }

}
