/*
 * One Robolectric test of the shake screen. Other users' shakes are sent straight to the stub
 * backend with ShakeApi. The device is then given a location fix and an accelerometer, and one
 * strong sensor event acts as the user's shake. With one other shaker the screen's one-person
 * panel must show that name; after a third user shakes, the next shake must start
 * ShakePersonListActivity exactly once.
 */
package com.galrarel.android.hotchat.activity.shake;

import static com.galrarel.android.hotchat.core.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.ShakeApi;
import com.galrarel.android.hotchat.core.model.NearPeopleRequest;
import com.galrarel.android.hotchat.core.model.UserInfo;

import com.galrarel.android.hotchat.testsupport.BoundService;
import com.galrarel.android.hotchat.testsupport.DeviceLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.concurrent.Callable;

import stubserver.Backend;

/**
 * A hard shake takes a fix and shows the one person who shook at the same time; with several,
 * their list opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ShakeTest {

    @Test
    public void shakeShowsTheOtherShaker() throws Exception {
        Backend backend = Backend.startOnce();
        Backend.Account me = backend.createAccount("86", "13900005101", "hash", "Me");
        Backend.Account other = backend.createAccount("86", "13900005102", "hash", "Shaker");
        // The other shake is 0.01 degrees of latitude north of the device fix below, about 1.1 km.
        ShakeApi.shake(new NearPeopleRequest(other.aya, 39.9187, 116.3975)).executeSync();
        // The current user is set directly with the backend account's jid, token, phone and aya,
        // without a log-in.
        CurrentUserManager.setCurrentUser(new UserInfo(me.jid, "hash", me.token, "Me", "", "1", "", me.phone, "86",
                "", me.aya, "", "", "1", "", "0"));

        Context app = RuntimeEnvironment.getApplication();
        DeviceLocation.fixAt(39.9087, 116.3975);
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Registers an accelerometer so shake can find it through getDefaultSensor.
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));

        BoundService.bind();
        final SensorActivity activity = Robolectric.buildActivity(SensorActivity.class).setup().get();
        shake(sensorManager);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.ly_shake_one_person).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("Shaker", ((TextView) activity.findViewById(R.id.tv_shake_name)).getText().toString());

        // a third person shakes too: the next shake finds two, whose list opens once
        Backend.Account third = backend.createAccount("86", "13900005103", "hash", "Third");
        // The third shake is 0.001 degrees of longitude east of the fix.
        ShakeApi.shake(new NearPeopleRequest(third.aya, 39.9087, 116.3985)).executeSync();
        shake(sensorManager);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // peek leaves the intent in place, so the next line still reads it.
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        assertEquals(ShakePersonListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A second read is null, so the list was started only once for this shake.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Sends one accelerometer reading to each registered listener: 20 on x plus 9.8 on z, about
     * gravity; the activity must take it as a hard shake.
     */
    private static void shake(SensorManager sensorManager) {
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[] {20f, 0f, 9.8f}).build());
    }
}
