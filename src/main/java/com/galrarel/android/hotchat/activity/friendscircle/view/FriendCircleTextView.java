/*
 * Plain-text friend-circle post view that adds nothing to FriendCircleBaseView beyond its
 * inflation constructor.
 */
package com.galrarel.android.hotchat.activity.friendscircle.view;

import android.content.Context;
import android.util.AttributeSet;

public class FriendCircleTextView extends FriendCircleBaseView {

    public FriendCircleTextView(Context context, AttributeSet attrs){
        super(context, attrs);
    }
}
