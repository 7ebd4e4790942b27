/*
 * Footer row for the pull-to-load lists. It can collapse to zero height without leaving the list,
 * exposes its bottom padding for the lists' spring-back animation, and switches between a hint
 * text and a progress-plus-text loading display. Child views are looked up in onFinishInflate, so
 * the footer must be inflated from a layout before setState is called.
 */
package com.galrarel.android.hotchat.lib.widget.pultorefreshlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;

public class XListViewFooter extends RelativeLayout {

    public static final int STATE_NORMAL = 0;

    public static final int STATE_LOADING = 2;

    // 提示文字
    private TextView hintView;

    // 正在加载时显示的进度
    private View progressBar;

    private View loadText;

    private boolean hidden;

    public XListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void hideContent() {
        progressBar.setVisibility(View.INVISIBLE);
        loadText.setVisibility(View.INVISIBLE);
    }

    private void showContent() {
        progressBar.setVisibility(View.VISIBLE);
        loadText.setVisibility(View.VISIBLE);
    }

    public void hide() {
        hidden = true;
        requestLayout();
    }

    public void show() {
        hidden = false;
        requestLayout();
    }

    public int getPaddingBottomSize() {
        return getPaddingBottom();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        progressBar = findViewById(R.id.xlistview_footer_progressbar);
        loadText = findViewById(R.id.xlistview_footer_load_text);
        hintView = (TextView) findViewById(R.id.xlistview_footer_hint_textview);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When hidden, an exact zero height spec keeps the footer in the list while it takes no
        // space; show() and hide() request layout so this re-measure happens.
        if (hidden) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Negative values are ignored, and the call also sets left, top and right padding to zero.
     */
    public void setPaddingBottom(int bottom) {
        if (bottom >= 0) {
            setPadding(0, 0, 0, bottom);
        }
    }

    /**
     * Every call first hides both the hint and the loading content, then shows one of them: 1
     * gives the ready hint, STATE_LOADING the progress and load text, and any other value the
     * normal hint.
     */
    public void setState(int state) {
        hintView.setVisibility(View.INVISIBLE);
        hideContent();

        if (state == 1) {
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(R.string.xlistview_footer_hint_ready);
        } else if (state == 2) {
            showContent();
        } else {
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(R.string.xlistview_footer_hint_normal);
        }
    }
}
