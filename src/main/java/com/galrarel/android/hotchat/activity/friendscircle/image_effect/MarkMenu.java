/*
 * A full-screen, focusable popup with a transparent background; its two choice views call the
 * listener, and a tap anywhere else on its content closes it. Choosing an option does not dismiss
 * the popup, so it stays open unless the listener closes it.
 */
package com.galrarel.android.hotchat.activity.friendscircle.image_effect;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.galrarel.android.hotchat.R;

/**
 * The menu that opens where the user taps an edited photo: add a friend tag or a label/place
 * mark. Tapping outside the two choices closes it.
 */
public class MarkMenu extends PopupWindow implements View.OnClickListener {
    private MarkMenuListener listener;

    /**
     * Because the popup fills the screen, its content view catches every tap outside the two
     * choices.
     */
    public MarkMenu(Context context, MarkMenuListener listener) {
        super(View.inflate(context, R.layout.mark_menu, null), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        this.listener = listener;
        View view = getContentView();
        view.setOnClickListener(this);
        view.findViewById(R.id.mark_menu_friend).setOnClickListener(this);
        view.findViewById(R.id.mark_menu_label).setOnClickListener(this);
        setBackgroundDrawable(new ColorDrawable(0));
        // Being focusable lets the popup receive key events such as back.
        setFocusable(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.mark_menu_friend) {
            listener.onAddFriendTagClick();
        } else if (id == R.id.mark_menu_label) {
            listener.onLocationMarkClick();
        } else {
            dismiss();
        }
    }

    public interface MarkMenuListener {
        void onAddFriendTagClick();

        void onLocationMarkClick();
    }
}
