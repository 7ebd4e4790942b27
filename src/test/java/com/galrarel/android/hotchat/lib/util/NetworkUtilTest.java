/*
 * Sets the application's ConnectivityManager to four active network states in turn, through its
 * Robolectric shadow, and checks NetworkUtil's two answers after each. Connected Wi-Fi and
 * connected mobile count as available, each with its matching type. A disconnected network, or no
 * active network at all, reports unavailable and TYPE_NONE. The NetworkUtil calls take no
 * arguments, so each check reflects the info set just before it.
 */
package com.galrarel.android.hotchat.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galrarel.android.hotchat.lib.LibApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The network answers every request screen checks first, and the reconnect interval reads as
 * Wi-Fi (type 2).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LibApplication.class)
public class NetworkUtilTest {

    /**
     * Replaces the active network info on the shadow of the application's ConnectivityManager.
     */
    private void setActiveNetwork(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    @Test
    public void answersFollowTheActiveNetwork() {
        // The arguments are the detailed state, the network type, subtype 0, an is-available flag
        // of true, and the state.
        setActiveNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(NetworkUtil.isNetworkAvailable());
        assertEquals(NetworkUtil.TYPE_WIFI, NetworkUtil.getNetworkType());

        setActiveNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(NetworkUtil.isNetworkAvailable());
        assertEquals(NetworkUtil.TYPE_MOBILE, NetworkUtil.getNetworkType());

        // The type is Wi-Fi and the available flag is true, yet the state is DISCONNECTED.
        // Unavailable then shows that the connection state decides the answer.
        setActiveNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(NetworkUtil.isNetworkAvailable());
        assertEquals(NetworkUtil.TYPE_NONE, NetworkUtil.getNetworkType());

        // No active network at all must give unavailable and TYPE_NONE, not an exception.
        setActiveNetwork(null);
        assertFalse(NetworkUtil.isNetworkAvailable());
        assertEquals(NetworkUtil.TYPE_NONE, NetworkUtil.getNetworkType());
    }
}
