/*
 * Drives the channel page under Robolectric against the stub backend. After signing in, it builds
 * ChannelActivity, long-presses the user's channel grid to enter edit mode, taps the fourth
 * channel and pauses the page. The checks then read the shared ChannelListStore lists and the
 * static ChannelActivity.channelsChanged flag, so the result is judged by the state the page
 * leaves behind rather than by its views.
 */
package com.galrarel.android.hotchat.activity.circleout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.testsupport.BoundService;
import com.galrarel.android.hotchat.activity.circleout.news_interrelat.ChannelListStore;
import com.galrarel.android.hotchat.activity.my_wallet.WalletTestSupport;
import com.galrarel.android.hotchat.core.model.ChannelItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubserver.Backend;

/**
 * The user's channels are edited on the channel page and kept for the news feed.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ChannelActivityTest {

    @Before
    public void bindService() {
        // Runs before each test, so the binding is in place before setup() creates the activity.
        BoundService.bind();
    }

    /**
     * Matches on the id string rather than on the object, so a channel counts as present even if
     * the store holds a different ChannelItem instance; an empty list gives false.
     */
    private static boolean contains(java.util.List<ChannelItem> list, String id) {
        for (ChannelItem c : list) {
            if (c.getId().equals(id)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void channelMovedOutInEditModeIsKeptForTheFeed() throws Exception {
        WalletTestSupport.signIn(Backend.startOnce());
        ActivityController<ChannelActivity> controller = Robolectric.buildActivity(ChannelActivity.class).setup();
        ChannelActivity page = controller.get();
        GridView mine = (GridView) page.findViewById(R.id.userGridView);
        // Position 3 is the fourth channel, so the user grid must hold at least four channels; the
        // item is captured before editing so its id can be looked up after the move.
        ChannelItem fourth = (ChannelItem) mine.getAdapter().getItem(3);

        // a long press turns editing on; then a tap moves a channel out instead of opening it
        mine.getOnItemLongClickListener().onItemLongClick(mine, null, 3, 3);
        assertEquals(View.VISIBLE, page.findViewById(R.id.channel_save).getVisibility());
        assertEquals(page.getString(R.string.drag_sorting), ((TextView) page.findViewById(R.id.change_txt)).getText().toString());
        // Lets work posted by the long press run before the tap, so the tap sees edit mode already
        // on.
        ShadowLooper.idleMainLooper();
        mine.performItemClick(mine.getChildAt(3), 3, 3);
        ShadowLooper.idleMainLooper();
        // The store and flag are checked only after pause(), so the assertions cover what the page
        // holds once it leaves the foreground.
        controller.pause();

        // Moving a channel out must leave the page open, unlike a tap outside edit mode.
        assertFalse(page.isFinishing());
        assertFalse(contains(ChannelListStore.getUserChannels(), fourth.getId()));
        assertTrue(contains(ChannelListStore.getOtherChannels(), fourth.getId()));
        assertTrue(ChannelActivity.channelsChanged);
    }
}
