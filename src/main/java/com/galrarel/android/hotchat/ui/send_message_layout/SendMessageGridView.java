/*
 * Grid of send-message menu entries that turns a tap on an entry into an EventType handed to the
 * EventBus singleton. setData stores the list and builds the adapter from that same list, so a
 * click position indexes the entry that was drawn there. setNewHeight spreads spare height as
 * vertical spacing between rows.
 */
package com.galrarel.android.hotchat.ui.send_message_layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.galrarel.android.hotchat.core.event.EventBus;
import com.galrarel.android.hotchat.core.event.EventType;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;

import java.util.List;

public class SendMessageGridView extends GridView implements AdapterView.OnItemClickListener {

    /**
     * Null until setData runs; onItemClick reads it by position, so setData must precede any
     * click.
     */
    private List<SendMessageMenuItem> menuItems;

    /**
     * Looks up the tapped entry's SendMessageItemType and passes the matching EventType to
     * EventBus; each of the eight enum constants has its own case. SendMessageLayout subscribes an
     * observer to ISSUE_SEND_AUDIO and ISSUE_SEND_EXPRESSION in setObserverGroup.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SendMessageItemType type = menuItems.get(position).getType();
        switch (type) {
            case CAPTURE_PICTURE: // take photo
                EventBus.getInstance().subscribe(EventType.ISSUE_CAPTURE_PIC);
                break;
            case PICK_PICTURE: // pick photo
                EventBus.getInstance().subscribe(EventType.ISSUE_PICK_PIC);
                break;
            case AUDIO: // open audio record
                EventBus.getInstance().subscribe(EventType.ISSUE_SEND_AUDIO);
                break;
            case VIDEO: // open send video
                EventBus.getInstance().subscribe(EventType.ISSUE_SEND_VIDEO);
                break;
            case LOCATION: // open location
                EventBus.getInstance().subscribe(EventType.ISSUE_SEND_LOCATION);
                break;
            case BUSINESS_CARD: // open business card interface
                EventBus.getInstance().subscribe(EventType.ISSUE_SEND_BUSINESS_CARD);
                break;
            case STORE: // open collection interface
                EventBus.getInstance().subscribe(EventType.ISSUE_SEND_COLLECT);
                break;
            case EXPRESSION: // open expression interface
                EventBus.getInstance().subscribe(EventType.ISSUE_SEND_EXPRESSION);
                break;
            default:
                break;
        }
    }
    
    public void setData(List<SendMessageMenuItem> menuItems) {
        this.menuItems = menuItems;
        // Adapter and click handler share one list, so later changes to it affect both.
        this.setAdapter(new SendMessageMenuAdapter(getContext(), menuItems));
    }
    
    /**
     * Subtracts a 200dp base and splits what is left into three gaps, using integer division.
     * Example at a density where 200dp is 400px: newHeight 700 gives (700 - 400) / 3 = 100px
     * spacing, while 402 gives 0 and the existing spacing is kept.
     */
    public void setNewHeight(int newHeight) {
        int spacing = (newHeight - ScreenUtils.dpToPx(200)) / 3;
        if (spacing > 0) {
            setVerticalSpacing(spacing);
        }
    }

    public SendMessageGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registers itself as the item-click handler, so onItemClick runs for every tap in the
        // grid.
        setOnItemClickListener(this);
    }
}
