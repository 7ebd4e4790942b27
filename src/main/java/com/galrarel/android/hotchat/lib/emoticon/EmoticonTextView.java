/*
 * Text view that renders emoticons through EmoticonSpanHelper on every setText and can skip its
 * movement method for one touch release. After suppressMovementOnNextTouch, the next ACTION_UP
 * reaches TextView with its movement method detached, so that release is not handled by it. The
 * method is then restored and the flag cleared.
 */
package com.galrarel.android.hotchat.lib.emoticon;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.galrarel.android.hotchat.ResourceIds;
import com.galrarel.android.hotchat.lib.emoticon.span.EmoticonSpanHelper;

import java.lang.reflect.Field;

public class EmoticonTextView extends TextView {
    /**
     * Set by suppressMovementOnNextTouch and cleared after the next ACTION_UP; down and move
     * events are unaffected.
     */
    private boolean suppressMovement;
    private int emoticonSize;

    public EmoticonTextView(Context context) {
        super(context);
        loadAttributes(null);
    }

    public EmoticonTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs);
    }

    public EmoticonTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(attrs);
    }

    private void loadAttributes(AttributeSet attrs) {
        if (attrs == null) {
            emoticonSize = (int) getTextSize();
        } else {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, ResourceIds.Styleables.Emoticon);
            emoticonSize = (int) ta.getDimension(0, getTextSize());
            ta.recycle();
        }
        // Text set by the TextView constructor ran before emoticonSize was known, so it is set
        // again at the loaded size.
        setText(getText());
    }

    public void suppressMovementOnNextTouch() {
        suppressMovement = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result;

        if (suppressMovement && event.getAction() == MotionEvent.ACTION_UP) {
            Field movField = null;
            MovementMethod oldMov = null;

            try {
                // Reads TextView's private mMovement field by reflection; if the field is missing,
                // the event is handled with the movement method still in place.
                movField = TextView.class.getDeclaredField("mMovement");
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }

            if (movField != null) {
                movField.setAccessible(true);

                try {
                    oldMov = (MovementMethod) movField.get(this);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

                try {
                    movField.set(this, null);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }

            // With the field nulled, TextView handles the release without its movement method.
            result = super.onTouchEvent(event);

            // Restores only a non-null previous value; if none was set, the field was already
            // null.
            if (movField != null && oldMov != null) {
                try {
                    movField.set(this, oldMov);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }

            // Cleared even if reflection failed, so suppression covers a single release only.
            suppressMovement = false;
        } else {
            result = super.onTouchEvent(event);
        }

        return result;
    }

    public void setEmoticonSize(int size) {
        this.emoticonSize = size;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (text == null) {
            text = "";
        }
        // The builder copies the text, so emoticon spans are added to this view's own copy rather
        // than the caller's object.
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        EmoticonSpanHelper.showEmoticons(getContext(), builder, emoticonSize);
        super.setText(builder, type);
    }
}
