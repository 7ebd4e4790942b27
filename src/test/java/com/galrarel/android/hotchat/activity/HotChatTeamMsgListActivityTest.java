/*
 * Checks that the team-message list screen shows each stored message and clears the unread count
 * once it opens. After binding the service, the test signs in and stores one message with an
 * unread count of 1. It then builds the activity through its full lifecycle and reads the list's
 * adapter directly, so no layout pass is needed.
 */
package com.galrarel.android.hotchat.activity;

import static com.galrarel.android.hotchat.core.account.AccountTestSupport.signIn;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.message.notice.Type20000Message;
import com.galrarel.android.hotchat.server.HotChatTeamMessages;
import com.galrarel.android.hotchat.testsupport.BoundService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/**
 * The Hot Chat team messages list shows the stored messages and marks them read.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HotChatTeamMsgListActivityTest {

    @Before
    public void bindService() {
        BoundService.bind();
    }

    @Test
    public void listsTheTeamMessages() throws Exception {
        signIn("12900000001", "pass123", "Oz");
        HotChatTeamMessages.saveMessage(new Type20000Message("Welcome to Hot Chat"));
        // The count is set to 1 so the last assertion shows that opening the screen brought it to
        // 0, not the starting state.
        HotChatTeamMessages.setUnreadCount(1);

        HotChatTeamMsgListActivity activity = Robolectric.buildActivity(HotChatTeamMsgListActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.msg_list);
        assertEquals(1, list.getAdapter().getCount());
        // getView with a null convertView inflates a fresh row, so the body text can be read
        // without the list being laid out.
        TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.team_msg_body);
        assertEquals("Welcome to Hot Chat", row.getText().toString());
        assertEquals(0, HotChatTeamMessages.getUnreadCount());
    }
}
