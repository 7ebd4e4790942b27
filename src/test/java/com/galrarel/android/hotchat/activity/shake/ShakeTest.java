package com.galrarel.android.hotchat.activity.shake;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import stubserver.Backend;

/** J51: a hard shake takes a fix and shows the one person who shook at the same time. */
@RunWith(RobolectricTestRunner.class)
public class ShakeTest {

    @Test
    public void shakeShowsTheOtherShaker() throws Exception {
        Backend backend = Backend.startOnce();
        Backend.Account me = backend.createAccount("86", "13900005101", "hash", "Me");
        Backend.Account other = backend.createAccount("86", "13900005102", "hash", "Shaker");
        ShakeApi.shake(new NearPeopleRequest(other.aya, 39.9187, 116.3975)).executeSync();
        CurrentUserManager.setCurrentUser(new UserInfo(me.jid, "hash", me.token, "Me", "", "1", "", me.phone, "86",
                "", me.aya, "", "", "1", "", "0"));

        Context app = RuntimeEnvironment.getApplication();
        DeviceLocation.fixAt(39.9087, 116.3975);
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));

        BoundService.bind();
        SensorActivity activity = Robolectric.buildActivity(SensorActivity.class).setup().get();
        // The first shake starts the history; the second is shown in place.
        for (int shake = 0; shake < 2; shake++) {
            SensorEvent event = SensorEventBuilder.newBuilder(sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    new float[] {20f, 0f, 9.8f}).build();
            shadowOf(sensorManager).sendSensorEventToListeners(event);
            for (int i = 0; i < 100; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ly_shake_one_person).getVisibility());
        assertEquals("Shaker", ((TextView) activity.findViewById(R.id.tv_shake_name)).getText().toString());
    }
}
