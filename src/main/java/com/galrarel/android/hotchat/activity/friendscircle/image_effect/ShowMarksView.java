package com.galrarel.android.hotchat.activity.friendscircle.image_effect;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;

import java.util.List;

/**
 * A layer of marks over a photo. It measures itself to the size set with setHopeWidth and
 * setHopeHeight (the area the photo fills), and places each mark as a label whose point is at
 * the mark's position: in the left zones ("0", "3") the label runs to the right of the point, in
 * the right zones ("2", "5") to its left, otherwise it is centred on it.
 */
public class ShowMarksView extends FrameLayout {
    private int hopeWidth;
    private int hopeHeight;
    private List<PhotoMark> shownMarks;
    private OnMarkClickListener markClickListener;

    public ShowMarksView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHopeWidth(int hopeWidth) {
        this.hopeWidth = hopeWidth;
    }

    public void setHopeHeight(int hopeHeight) {
        this.hopeHeight = hopeHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (hopeWidth > 0 && hopeHeight > 0) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(hopeWidth, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(hopeHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Builds a label for a mark at (x, y) in this view. The label is not added.
     */
    protected TextView createMarkView(String text, String zone, float x, float y) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setSingleLine(true);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        view.setTextColor(getResources().getColor(R.color.white));
        view.setBackgroundColor(0x99000000);
        int pad = (int) (4 * getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad / 2, pad, pad / 2);
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        float left;
        if ("0".equals(zone) || "3".equals(zone)) {
            left = x;
        } else if ("2".equals(zone) || "5".equals(zone)) {
            left = x - width;
        } else {
            left = x - width / 2f;
        }
        float top = y - height / 2f;
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.LEFT | Gravity.TOP);
        params.leftMargin = (int) Math.max(0, left);
        params.topMargin = (int) Math.max(0, top);
        view.setLayoutParams(params);
        return view;
    }

    /**
     * Shows the marks of a published photo; a tap on one is handed to the listener.
     */
    public void showMarks(List<PhotoMark> marks, OnMarkClickListener listener) {
        this.shownMarks = marks;
        this.markClickListener = listener;
        refreshMarks();
    }

    /**
     * Lays the shown marks out again for the current size.
     */
    public void refreshMarks() {
        if (shownMarks == null) {
            requestLayout();
            return;
        }
        removeAllViews();
        int width = hopeWidth > 0 ? hopeWidth : getWidth();
        int height = hopeHeight > 0 ? hopeHeight : getHeight();
        for (final PhotoMark mark : shownMarks) {
            TextView view = createMarkView(mark.content, mark.direction, mark.x * width, mark.y * height);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (markClickListener != null) {
                        markClickListener.onMarkClick(mark);
                    }
                }
            });
            addView(view);
        }
    }

    public interface OnMarkClickListener {
        void onMarkClick(PhotoMark mark);
    }
}
