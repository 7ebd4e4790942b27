/*
 * Adapter that draws each SendMessageMenuItem as an icon with a name, reusing recycled views. The
 * list it is given is read directly for the count and for each row.
 */
package com.galrarel.android.hotchat.ui.send_message_layout;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;

import java.util.List;

public class SendMessageMenuAdapter extends ScrollAwareAdapter {
    
    private List<SendMessageMenuItem> menuItems;
    
    public SendMessageMenuAdapter(Context context, List<SendMessageMenuItem> menuItems) {
        super(context);
        this.menuItems = menuItems;
    }

    @Override
    public int getCount() {
        // Reads the live list, so the count follows any change made to it.
        return menuItems.size();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled view when one is offered; new rows are inflated without a parent, and
        // the icon and name are set again on every call.
        View view = convertView != null ? convertView : View.inflate(context, R.layout.send_message_menu_item, null);
        SendMessageMenuItem data = menuItems.get(position);
        ((ImageView)view.findViewById(R.id.icon)).setImageResource(data.getIconRes());
        ((TextView)view.findViewById(R.id.name)).setText(data.getNameRes());
        return view;
    }
}
