/*
 * Feeds a ListView from a ChoiceListController, reading the item texts, icons and style values
 * from the controller on every call. The item count and each row's text come from the string array
 * if one is set, otherwise from the string resource ids. The row layout depends on the list's
 * choice mode.
 */
package com.galrarel.android.hotchat.widget.dialog.choice;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;

public class ChoiceAdapter extends ScrollAwareAdapter {
    private ChoiceListController controller;

    public ChoiceAdapter(ChoiceListController controller) {
        this.controller = controller;
    }

    @Override
    public int getCount() {
        int[] textIds = controller.getTextIds();
        String[] texts = controller.getTexts();

        // Plain strings take priority over resource ids: with 3 texts and 5 textIds the count is
        // 3, and with neither set it is 0.
        return texts != null ? texts.length : textIds != null ? textIds.length : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] textIds = controller.getTextIds();
        String[] texts = controller.getTexts();
        int[] iconIds = controller.getIconIds();
        ListView listView = controller.getListView();

        // The layout is chosen only when a row is first inflated; recycled rows keep their layout,
        // so the choice mode should be set before the list is filled.
        if (convertView == null) {
            convertView = View.inflate(listView.getContext(),
                    listView.getChoiceMode() == AbsListView.CHOICE_MODE_SINGLE ?
                            R.layout.layout_list_single_choice_item :
                            R.layout.layout_text_list_item, null);
        }

        // For the background, text size and text colour, zero means "not set" and leaves the
        // layout's own value in place.
        if (controller.getBackgroundRes() != 0) {
            convertView.setBackgroundResource(controller.getBackgroundRes());
        }

        if (texts != null) {
            ((TextView) convertView.findViewById(R.id.txt)).setText(texts[position]);
        } else if (textIds != null) {
            ((TextView) convertView.findViewById(R.id.txt)).setText(textIds[position]);
        }

        // TextView.setTextSize with a plain number treats it as sp.
        if (controller.getTextSize() != 0) {
            ((TextView) convertView.findViewById(R.id.txt)).setTextSize(controller.getTextSize());
        }

        if (controller.getTextColor() != 0) {
            ((TextView) convertView.findViewById(R.id.txt)).setTextColor(controller.getTextColor());
        }

        // This runs after the plain colour, so a colour state list wins when both are set.
        if (controller.getTextColorList() != null) {
            ((TextView) convertView.findViewById(R.id.txt)).setTextColor(controller.getTextColorList());
        }

        // Icons are shown only outside single-choice mode, and iconIds needs an entry for every
        // row position.
        if (iconIds != null && listView.getChoiceMode() != AbsListView.CHOICE_MODE_SINGLE) {
            ImageView icon = (ImageView) convertView.findViewById(R.id.img);
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(iconIds[position]);
        }

        return convertView;
    }
}
