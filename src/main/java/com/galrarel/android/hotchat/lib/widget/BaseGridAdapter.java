package com.galrarel.android.hotchat.lib.widget;

import android.content.Context;
import android.widget.BaseAdapter;

/**
 * The base of the grids of picked photos: keeps the context the cells are made with.
 */
public abstract class BaseGridAdapter extends BaseAdapter {

    protected Context context;

    public BaseGridAdapter(Context context) {
        this.context = context;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
