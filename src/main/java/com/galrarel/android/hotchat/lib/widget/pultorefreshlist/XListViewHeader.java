/*
 * Header row for the pull-to-refresh lists, whose height follows the finger. onMeasure turns
 * visiableHeight plus top and bottom padding into an exact height spec. setState swaps between an
 * arrow with a hint and a progress bar, rotating the arrow when entering or leaving the ready
 * state. Child views and animations are prepared in onFinishInflate, so the header must come from
 * layout inflation.
 */
package com.galrarel.android.hotchat.lib.widget.pultorefreshlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.lib.util.Logger;

/**
 * 头部view
 *
 */
public class XListViewHeader extends RelativeLayout {

    // 箭头
    private ImageView arrowImage;

    // 提示文字
    private TextView hintText;

    // 进度加载
    private ProgressBar progressBar;

    // 旋转动画
    private Animation rotateUpAnim;

    private Animation rotateDownAnim;

    private int state = STATE_NORMAL;

    /**
     * Milliseconds for each arrow rotation.
     */
    private final int rotateDuration = 180;

    private int visiableHeight;

    public static final int STATE_NORMAL = 0;

    public static final int STATE_READY = 1;

    public static final int STATE_REFRESHING = 2;

    public XListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inverse of setAllHeight: content height plus vertical padding.
     */
    public int getAllHeight() {
        return visiableHeight + getPaddingTop() + getPaddingBottom();
    }

    public int getVisiableHeight() {
        return visiableHeight;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        arrowImage = (ImageView) findViewById(R.id.xlistview_header_arrow);
        hintText = (TextView) findViewById(R.id.xlistview_header_hint_textview);
        progressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);

        // Rotation about the arrow's center; setFillAfter keeps the arrow flipped after the
        // animation ends, until rotateDownAnim or clearAnimation turns it back.
        rotateUpAnim = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateUpAnim.setDuration(rotateDuration);
        rotateUpAnim.setFillAfter(true);

        rotateDownAnim = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateDownAnim.setDuration(rotateDuration);
        rotateDownAnim.setFillAfter(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: visiableHeight 50 with 10px top and bottom padding gives an exact spec of 70;
        // at 0, only the padding shows.
        int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(visiableHeight
                + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
    }

    /**
     * Takes a total height and keeps what is left after padding: with 10px on each side, 100
     * stores 80 and 15 stores 0. Unlike setVisiableHeight, it sets the field without calling
     * requestLayout.
     */
    public void setAllHeight(int height) {
        height -= getPaddingTop() + getPaddingBottom();
        if (height < 0) {
            height = 0;
        }

        Logger.info("list head", "2 : " + height);
        visiableHeight = height;
    }

    public void setState(int state) {
        // Repeated calls with the current state return here, so the arrow animation is not
        // restarted on every drag step.
        if (state == this.state)
            return;

        if (state == STATE_REFRESHING) {
            arrowImage.clearAnimation();
            arrowImage.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            arrowImage.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }

        switch (state) {
            case STATE_NORMAL:
                // Only a move from ready to normal rotates the arrow back; coming from refreshing
                // clears the animation, so the arrow reappears unrotated.
                if (this.state == STATE_READY) {
                    arrowImage.startAnimation(rotateDownAnim);
                }

                if (this.state == STATE_REFRESHING) {
                    arrowImage.clearAnimation();
                }

                hintText.setText(R.string.xlistview_header_hint_normal);
                break;

            case STATE_READY:
                if (this.state != STATE_READY) {
                    arrowImage.clearAnimation();
                    arrowImage.startAnimation(rotateUpAnim);
                    hintText.setText(R.string.xlistview_header_hint_ready);
                }
                break;

            case STATE_REFRESHING:
                hintText.setText(R.string.xlistview_header_hint_loading);

            default:
        }

        this.state = state;
    }

    /**
     * Negative heights, such as from an upward drag, become 0; requestLayout makes onMeasure apply
     * the new height.
     */
    public void setVisiableHeight(int height) {
        if (height < 0) {
            height = 0;
        }
        Logger.info("list head", "1 : " + height);
        visiableHeight = height;
        requestLayout();
    }
}
