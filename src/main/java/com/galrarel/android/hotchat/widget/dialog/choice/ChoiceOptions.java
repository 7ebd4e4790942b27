/*
 * Holds the settings that a choice list reads by position: parallel arrays of icons, texts,
 * sub-texts, ids and data items, plus style values, the selection listener and the dialog or popup
 * window that hosts the list. ChoiceAdapter reads these values while drawing rows, and
 * ChoiceListController reads them when an item is tapped.
 */
package com.galrarel.android.hotchat.widget.dialog.choice;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.widget.PopupWindow;

public class ChoiceOptions<T> {
    /**
     * Each array is indexed by item position and lines up with texts or textIds; a null array
     * means that attribute is absent.
     */
    protected int[] iconIds;
    protected int[] textIds;
    protected String[] texts;
    protected String[] subTexts;
    protected long[] ids;
    protected T[] data;

    /**
     * For backgroundRes, textSize and textColor, zero means "not set"; textColorList is applied
     * only when it is non-null.
     */
    protected ColorStateList textColorList;
    protected int backgroundRes;
    protected int textSize;
    protected int textColor;

    protected ItemSelectListener<T> listener;
    /**
     * Either dialog or window may be null; the non-null one is closed after a selection.
     */
    protected Dialog dialog;
    protected PopupWindow window;

    public ChoiceOptions(Dialog dialog, PopupWindow window) {
        this.dialog = dialog;
        this.window = window;
    }

    public void setListener(ItemSelectListener<T> listener) {
        this.listener = listener;
    }

    /**
     * These base setters only store the array; ChoiceListController overrides them to refresh its
     * adapter as well.
     */
    public void setTextIds(int[] textIds) {
        this.textIds = textIds;
    }

    public void setTexts(String[] texts) {
        this.texts = texts;
    }

    public int[] getIconIds() {
        return iconIds;
    }

    public int[] getTextIds() {
        return textIds;
    }

    public String[] getTexts() {
        return texts;
    }

    public int getBackgroundRes() {
        return backgroundRes;
    }

    public int getTextColor() {
        return textColor;
    }

    public ColorStateList getTextColorList() {
        return textColorList;
    }

    public int getTextSize() {
        return textSize;
    }
}
