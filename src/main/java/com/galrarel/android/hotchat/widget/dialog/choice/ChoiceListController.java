/*
 * Connects a ListView to a ChoiceAdapter and turns item taps into ItemSelectListener calls. It
 * inherits the item arrays and style values from ChoiceOptions and refreshes the adapter whenever
 * the text arrays change. After a valid tap it dismisses whichever dialog or popup window it was
 * given.
 */
package com.galrarel.android.hotchat.widget.dialog.choice;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

public class ChoiceListController<T> extends ChoiceOptions<T> implements AdapterView.OnItemClickListener {
    private ListView listView;
    private ChoiceAdapter adapter;

    public ChoiceListController(ListView listView, Dialog dialog, PopupWindow window) {
        super(dialog, window);

        this.listView = listView;
        adapter = new ChoiceAdapter(this);
        // The adapter reads back from this controller, so setting any array or style value here
        // changes the rows on the next refresh.
        this.listView.setAdapter(adapter);
        this.listView.setOnItemClickListener(this);
    }

    @Override
    public void setTextIds(int[] textIds) {
        super.setTextIds(textIds);
        // Without notifyDataSetChanged the list would keep showing the old count and rows.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setTexts(String[] texts) {
        super.setTexts(texts);
        adapter.notifyDataSetChanged();
    }

    public ListView getListView() {
        return listView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            // Header rows shift the click positions; with one header, a tap at position 3 maps to
            // item 2.
            position -= listView.getHeaderViewsCount();
            if (position < 0 || position >= adapter.getCount()) {
                // A tap on a header or footer returns here without dismissing anything.
                return;
            }
            // The text falls back from the strings to the resource-id strings to "", and subTexts,
            // ids and data default to "", 0 and null; any array that is set must be at least as
            // long as the item count.
            listener.onItemSelected(dialog, window, position,
                    texts == null ? textIds == null ? "" : listView.getContext().getString(textIds[position]) : texts[position],
                    subTexts == null ? "" : subTexts[position], ids == null ? 0 : ids[position],
                    this.data == null ? null : this.data[position]);
        }
        // Dismissal runs even when no listener is set, so a tap always closes the container.
        if (dialog != null) {
            dialog.dismiss();
        }
        if (window != null) {
            window.dismiss();
        }
    }

}
