/*
 * Edit text that applies EmoticonSpanHelper.showEmoticons to its own content on every text change.
 * The emoticon size is read from the Emoticon styleable's first attribute, defaulting to the text
 * size.
 */
package com.galrarel.android.hotchat.lib.emoticon;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

import com.galrarel.android.hotchat.ResourceIds;
import com.galrarel.android.hotchat.lib.emoticon.span.EmoticonSpanHelper;

public class EmoticonEditText extends EditText {
    private int emoticonSize;

    public EmoticonEditText(Context context) {
        super(context);
        emoticonSize = (int) getTextSize();
    }

    public EmoticonEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs);
    }

    public EmoticonEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(attrs);
    }

    private void loadAttributes(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, ResourceIds.Styleables.Emoticon);
        emoticonSize = (int) ta.getDimension(0, getTextSize());
        ta.recycle();
        // Re-setting the current text fires onTextChanged again, so content set before
        // emoticonSize was loaded is processed at the loaded size.
        setText(getText());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // Works on the live Editable, so spans land in the edited text itself rather than a copy.
        EmoticonSpanHelper.showEmoticons(getContext().getApplicationContext(), getText(), emoticonSize);
    }

    /**
     * The new size applies from the next text change; existing content is not reprocessed.
     */
    public void setEmoticonSize(int size) {
        this.emoticonSize = size;
    }
}
