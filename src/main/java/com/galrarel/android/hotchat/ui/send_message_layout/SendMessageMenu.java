/*
 * Paged send-message menu that highlights the dot for the selected page and passes height changes
 * on to each grid page. ViewPager page selections go to updateDots, and setNewHeight forwards the
 * height to every SendMessageGridView in gridPages.
 */
package com.galrarel.android.hotchat.ui.send_message_layout;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galrarel.android.hotchat.R;

import java.util.ArrayList;

public class SendMessageMenu extends RelativeLayout implements ViewPager.OnPageChangeListener {

    private ArrayList<ImageView> pageDots = new ArrayList<ImageView>();

    private ArrayList<SendMessageGridView> gridPages;

    public SendMessageMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The dot whose index equals activeIndex gets the blue drawable and all others the normal one;
     * an index outside the list highlights none.
     */
    private void updateDots(int activeIndex) {
        for (int i = 0; i < pageDots.size(); i++) {
            pageDots.get(i).setBackgroundResource(
                    activeIndex == i ? R.drawable.icon_chat_blue_dot : R.drawable.img_expression_point_normal);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        updateDots(position);
    }

    /**
     * Does nothing while gridPages is null; otherwise each grid derives its own row spacing.
     */
    public void setNewHeight(int newHeight) {
        if (gridPages != null) {
            for (SendMessageGridView grid : gridPages) {
                grid.setNewHeight(newHeight);
            }
        }
    }
}
