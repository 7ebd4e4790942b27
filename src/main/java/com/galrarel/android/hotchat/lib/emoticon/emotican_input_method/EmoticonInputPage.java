/*
 * Shows a fixed set of emoticon items as a grid of centred text cells and reports taps. setData
 * supplies the items and setNewHeight splits the page height over the four rows; both refresh the
 * inner adapter, which reads the shared items and rowHeight fields each time it builds a cell. A
 * tap goes through onItemClick to the listener.
 */
package com.galrarel.android.hotchat.lib.emoticon.emotican_input_method;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.galrarel.android.hotchat.lib.emoticon.EmoticonInputMethod;
import com.galrarel.android.hotchat.lib.emoticon.emotican_input_method.model.EmoticonItem;

/**
 * One page of the emoticon keyboard: its items in 7 columns and 4 rows; a tap hands the item to
 * the listener.
 */
public class EmoticonInputPage extends GridView implements AdapterView.OnItemClickListener {

    private static final int COLUMNS = 7;
    private static final int ROWS = 4;

    /**
     * Starts empty, and setData turns null into an empty array, so the adapter and onItemClick
     * never dereference a null array.
     */
    private EmoticonItem[] items = new EmoticonItem[0];
    private EmoticonInputMethod.OnEmoticonClickListener listener;
    /**
     * Zero until setNewHeight; while it is zero, cells keep the TextView's own height.
     */
    private int rowHeight;
    private final PageAdapter adapter = new PageAdapter();

    public EmoticonInputPage(Context context) {
        super(context);
        setNumColumns(COLUMNS);
        setGravity(Gravity.CENTER);
        setSelector(android.R.color.transparent);
        setOnItemClickListener(this);
        setAdapter(adapter);
    }

    public void setData(EmoticonItem[] items) {
        this.items = items == null ? new EmoticonItem[0] : items;
        adapter.notifyDataSetChanged();
    }

    public void setOnEmoticonClickedListener(EmoticonInputMethod.OnEmoticonClickListener listener) {
        this.listener = listener;
    }

    /**
     * The page's height in pixels, shared by its four rows.
     */
    public void setNewHeight(int height) {
        // Integer division drops the remainder: a height of 410 gives rows of 102 pixels, leaving
        // 2 pixels unused.
        rowHeight = height / ROWS;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are dropped when no listener is set or the position lies past the current items.
        if (listener != null && position < items.length) {
            listener.onEmoticonClicked(items[position]);
        }
    }

    private class PageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled cell when it is a TextView, and sets gravity, size and text again
            // so no old state shows.
            TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
            view.setGravity(Gravity.CENTER);
            view.setTextSize(24);
            view.setText(items[position].getText());
            if (rowHeight > 0) {
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, rowHeight));
            }
            return view;
        }
    }
}
