/*
 * Runs the main screen's bottom tab bar and the unread badge on its chats tab. A click does not
 * mark its tab directly: it publishes ISSUE_CLICK_SWITCH_PAGE, and the highlight moves only when
 * that event comes back through EventBus to onEvent. Because of this the bar follows a page switch
 * published from anywhere, but only after setObserverGroup has subscribed it. The badge is
 * recomputed from the friend chat and group message caches on every other subscribed event.
 */
package com.galrarel.android.hotchat.ui.main.bottom;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.chat.db.ChatData;
import com.galrarel.android.hotchat.core.chatroom.db.MessageCache;
import com.galrarel.android.hotchat.core.event.EventBus;
import com.galrarel.android.hotchat.core.event.EventType;
import com.galrarel.android.hotchat.core.event.Observer;
import com.galrarel.android.hotchat.core.event.ObserverScope;

/**
 * The main screen's bottom bar: five tabs (0 chats, 1 contacts, 2 friends circle, 3 news, 4 mine)
 * whose clicks publish ISSUE_CLICK_SWITCH_PAGE with the page index, and the unread badge of the
 * chats tab. The news page is selected first, as CenterPageController starts on it.
 */
public class MainTabView extends LinearLayout implements View.OnClickListener, Observer {

    /**
     * The order of the ids is the page index that is published and compared; onClick finds that
     * index from the clicked view's id.
     */
    private static final int[] TAB_IDS = {R.id.tab_chat, R.id.tab_contacts, R.id.tab_friends_circle,
            R.id.tab_news, R.id.tab_mine};

    private TextView unreadCount;
    /**
     * Changed only by updateSelection, which runs in the constructor and on
     * ISSUE_CLICK_SWITCH_PAGE events, never straight from a click.
     */
    private int selectedTab = -1;

    public MainTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.main_tab_view, this);
        for (int id : TAB_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        unreadCount = (TextView) findViewById(R.id.tab_unread_count);
        // Marks tab 3 without publishing anything.
        updateSelection(3);
    }

    /**
     * Without this call the highlight stays on tab 3 and the badge is never updated. The badge is
     * refreshed once at the end because unread counts may already exist before any event arrives.
     */
    public void setObserverGroup(ObserverScope scope) {
        EventBus.getInstance().subscribe(EventType.ISSUE_CLICK_SWITCH_PAGE, this, scope);
        EventBus.getInstance().subscribe(EventType.ISSUE_RECEIPT_MESSAGE, this, scope);
        EventBus.getInstance().subscribe(EventType.ISSUE_RECEIPT_ROOM_MESSAGE, this, scope);
        EventBus.getInstance().subscribe(EventType.ISSUE_MESSAGE_LIST_CHANGED, this, scope);
        EventBus.getInstance().subscribe(EventType.ISSUE_READ_DATABASE_COMPLETED, this, scope);
        EventBus.getInstance().subscribe(EventType.ISSUE_ROOM_LIST_CHANGED, this, scope);
        refreshUnreadCounts();
    }

    /**
     * "select_tab" counts the tabs from 1 (3 = friends circle, 4 = news); without it the tab stays.
     */
    public void setSelectTab(Intent intent) {
        int tab = intent.getIntExtra("select_tab", 0);
        // For example, select_tab 4 becomes switchTo(3), the news page; a missing extra (0) or any
        // value above 5 does nothing.
        if (tab >= 1 && tab <= TAB_IDS.length) {
            switchTo(tab - 1);
        }
    }

    /**
     * The chats badge: unread one-to-one and group messages together, 99+ above 99.
     */
    public void refreshUnreadCounts() {
        int count = ChatData.getFriendInstance().getTotalUnreadCount()
                + MessageCache.getInstance().getTotalUnreadCount();
        // For example, 120 unread messages show "99+", and 0 hides the badge.
        unreadCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        unreadCount.setText(count > 99 ? "99+" : String.valueOf(count));
    }

    private void switchTo(int tab) {
        // Clicking the tab that is already selected publishes nothing.
        if (tab != selectedTab) {
            EventBus.getInstance().publish(EventType.ISSUE_CLICK_SWITCH_PAGE, Integer.valueOf(tab));
        }
    }

    private void updateSelection(int tab) {
        selectedTab = tab;
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_IDS[i]).setSelected(i == tab);
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == v.getId()) {
                switchTo(i);
                break;
            }
        }
    }

    @Override
    public void onEvent(EventType event, Object data) {
        if (EventType.ISSUE_CLICK_SWITCH_PAGE.equals(event)) {
            // The payload is unboxed as the page index to highlight.
            updateSelection((Integer) data);
        } else {
            // Each of the other subscribed events can change unread counts, so all of them
            // recompute the badge.
            refreshUnreadCounts();
        }
    }
}
