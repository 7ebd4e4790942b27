package com.galrarel.android.hotchat.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The application's start reads assets/config.xml and assets/channel: the values there, not
 * AppConfig's field defaults, are in force afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    @Test
    public void startAppliesConfigXmlAndChannelAssets() {
        RuntimeEnvironment.getApplication();
        // Both differ from the defaults (log_write_disk true, enable_enter_test_activity false).
        assertFalse(AppConfig.isLogWriteDisk());
        assertTrue(AppConfig.isEnableEnterTestActivity());
        assertEquals("127.0.0.1", AppConfig.getServerHost());
        // "hotchat_1": the text after the last underscore.
        assertEquals("1", AppConfig.getChannel());
    }
}
