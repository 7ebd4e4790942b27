/*
 * Text view that renders emoticons through EmoticonSpanHelper and sizes its own height from a line
 * count computed at the screen width less its parent's horizontal padding. Every setText goes
 * through the emoticon pass, and onMeasure keeps the measured width but replaces the height.
 */
package com.galrarel.android.hotchat.lib.emoticon;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrarel.android.hotchat.ResourceIds;
import com.galrarel.android.hotchat.lib.emoticon.span.EmoticonSpanHelper;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;

/**
 * 可以展示表情的文本，高度按文本宽度计算
 */
public class EmoticonListViewText extends TextView {
    /**
     * Emoticon size in pixels from the Emoticon styleable's first attribute, defaulting to the
     * text size.
     */
    private int emoticonSize;

    public EmoticonListViewText(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs);
    }

    public EmoticonListViewText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(attrs);
    }


    /**
     * 测量文本实际高度
     */
    private float measureTextHeight(String text) {
        // Requires an Activity context and a LinearLayout parent; other hosts fail these casts
        // with ClassCastException.
        Activity activity = (Activity) getContext();
        float m_screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        float paddingLeftWidth = ((LinearLayout) getParent()).getPaddingLeft();
        float paddingRightWidth = ((LinearLayout) getParent()).getPaddingRight();
        // The width used is the screen width less the parent's padding, not this view's own width,
        // so the result assumes the view spans its parent.
        float textContainWidth = m_screenWidth - paddingLeftWidth - paddingRightWidth;
        // The line count comes from laying the text out at the available width, so word wrapping
        // and newlines are counted.
        int realTextAreaLines = new StaticLayout(text, getPaint(), (int) textContainWidth,
                Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false).getLineCount();
        // One line's span from ascent to descent times the line count: ascent -20 and descent 5
        // give 25px per line, or 75px for 3 lines.
        float currActualTextHeight = (getPaint().getFontMetrics().descent - getPaint().getFontMetrics().ascent) *
                realTextAreaLines;
        return currActualTextHeight;
    }

    /**
     * 加载属性
     */
    private void loadAttributes(AttributeSet attrs) {
        if (attrs == null) {
            emoticonSize = (int) getTextSize();
        } else {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, ResourceIds.Styleables.Emoticon);
            emoticonSize = (int) ta.getDimension(0, getTextSize());
            ta.recycle();
        }
        // The TextView constructor sets text before emoticonSize is assigned, so the text is set
        // again to be processed at the loaded size.
        setText(getText());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getLayout() != null) {
            // Overrides the height only once a layout exists, adding compound padding and a 3dp
            // margin to the rounded-up text height.
            int height = (int) Math.ceil(measureTextHeight(getText().toString())) + getCompoundPaddingTop() + getCompoundPaddingBottom() + ScreenUtils
                    .dpToPx(3);
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Null becomes empty text. The builder copy receives the emoticon spans before it is
        // handed to TextView.
        if (text == null) {
            text = "";
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        EmoticonSpanHelper.showEmoticons(getContext(), builder, emoticonSize);
        super.setText(builder, type);

    }

    /**
     * Takes effect at the next setText; the current text keeps its old emoticon size.
     */
    public void setEmoticonSize(int size) {
        this.emoticonSize = size;
    }

}
