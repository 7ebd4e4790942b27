package com.galrarel.android.hotchat.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.galrarel.android.hotchat.server.BackgroundService;

import org.jivesoftware.smack.SmackConfiguration;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric binds no service by itself: this creates the app's BackgroundService and hands its
 * binder to every activity that binds it, as the system would.
 */
public final class BoundService {
    private BoundService() {
    }

    /** One service a sandbox: what it registers on the app's EventBus outlives a test. */
    private static BackgroundService service;

    public static BackgroundService bind() {
        Application app = RuntimeEnvironment.getApplication();
        if (service == null) {
            // The XMPP connection takes its reply timeout when built; login sets the app's 30 s later.
            SmackConfiguration.setDefaultPacketReplyTimeout(30 * 1000);
            // The service's players keep the length of their sound (a raw resource) from here on.
            org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                    new org.robolectric.shadows.ShadowMediaPlayer.MediaInfoProvider() {
                        public org.robolectric.shadows.ShadowMediaPlayer.MediaInfo get(
                                org.robolectric.shadows.util.DataSource dataSource) {
                            return new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(150, 0);
                        }
                    });
            service = Robolectric.buildService(BackgroundService.class).create().get();
        }
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BackgroundService.class),
                service.onBind(new Intent(app, BackgroundService.class)));
        return service;
    }
}
