/*
 * Robolectric tests of the message-alert settings. Before each test the service is bound, a fresh
 * account signs in, and the stored alert switches and quiet-hours range are cleared, so each test
 * starts from defaults. Two tests change settings through the screens and then build a screen
 * again from the same intent to see the saved state. The third sets quiet hours across midnight
 * under a shifted time zone. It then posts likes to the stub backend over raw HTTP and checks that
 * the vibrator stays still until the quiet hours are turned off.
 */
package com.galrarel.android.hotchat.activity.setting;

import static com.galrarel.android.hotchat.core.account.AccountTestSupport.signIn;
import static com.galrarel.android.hotchat.core.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.chat.ChatTestSupport;
import com.galrarel.android.hotchat.core.api.ApiUrls;
import com.galrarel.android.hotchat.core.cache2.CloseItemStore;
import com.galrarel.android.hotchat.core.cache2.OpenItemStore;
import com.galrarel.android.hotchat.lib.crypto.Md5Util;
import com.galrarel.android.hotchat.server.BackgroundService;
import com.galrarel.android.hotchat.server.PraiseManager;
import com.galrarel.android.hotchat.testsupport.BoundService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import stubserver.Backend;

/**
 * The new-message switches and the alert sound; the do-not-disturb hours. Each choice is
 * shown again when the screens are opened anew.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MessageAlertsTest {

    /**
     * The account signed in by the setup; the midnight test logs the service in with its jid and
     * token and posts blogs as its aya.
     */
    private Backend.Account me;

    @Before
    public void bindService() throws Exception {
        BoundService.bind();
        // The static counter gives each test its own phone, e.g. 12300000001 for the first test
        // run and 12300000002 for the second.
        me = signIn("1230000000" + (++accounts), "pass123", "Nia");
        // the switches are kept for the device, not the account: each test starts with all on
        for (String item : new String[] {"new_message_notification", "new_message_voice", "new_message_vibration"}) {
            CloseItemStore.remove(item);
        }
        // quietHoursAreKept expects the time rows hidden at first, which needs no range saved.
        OpenItemStore.remove("set_not_remind_msg_time_range");
    }

    /**
     * Shared by all tests of the class and never reset; the midnight test also reuses it in the
     * friend's phone number.
     */
    private static int accounts;

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void switchesAndSoundAreKept() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The new-message row only starts MessageNotificationActivity; the test builds that
        // activity from the recorded intent, which it reuses below to open a second instance.
        settings.findViewById(R.id.set_msg_notificaton).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        ActivityController<MessageNotificationActivity> controller =
                Robolectric.buildActivity(MessageNotificationActivity.class, open).setup();
        MessageNotificationActivity alerts = controller.get();
        // With the switches cleared in setup, vibration starts selected; one tap turns it off.
        assertTrue(alerts.findViewById(R.id.global_note_msg_shake).isSelected());
        alerts.findViewById(R.id.global_note_msg_shake).performClick();
        assertFalse(alerts.findViewById(R.id.global_note_msg_shake).isSelected());

        // the sound list: "follow system" is picked and saved
        alerts.findViewById(R.id.global_note_msg_voice_type).performClick();
        NotificationListActivity sounds = Robolectric.buildActivity(NotificationListActivity.class,
                shadowOf(alerts).getNextStartedActivity()).setup().get();
        ListView list = (ListView) sounds.findViewById(R.id.notification_list);
        // Row 1 is built from the adapter and clicked directly, selecting the list's second entry.
        list.getAdapter().getView(1, null, list).performClick();
        sounds.findViewById(R.id.save).performClick();
        assertTrue(sounds.isFinishing());
        // Pausing and resuming lets the alert screen refresh after the sound list has saved and
        // finished; the label is read only afterwards.
        controller.pause().resume();
        assertEquals(alerts.getString(R.string.follow_system), text(alerts, R.id.voice_type));

        // switching all alerts off hides the rest
        alerts.findViewById(R.id.global_note_msg).performClick();
        // Once the master switch is off, the sound row is gone and the receive label reads
        // receive_off.
        assertEquals(View.GONE, alerts.findViewById(R.id.global_note_msg_voice).getVisibility());
        assertEquals(alerts.getString(R.string.receive_off), text(alerts, R.id.receive_msg_remind));

        // A new instance from the same intent shows only what was stored, so it proves both
        // switches and the sound were saved.
        MessageNotificationActivity again = Robolectric.buildActivity(MessageNotificationActivity.class, open).setup().get();
        assertFalse(again.findViewById(R.id.global_note_msg).isSelected());
        assertFalse(again.findViewById(R.id.global_note_msg_shake).isSelected());
        assertEquals(again.getString(R.string.follow_system), text(again, R.id.voice_type));
    }

    @Test
    public void quietHoursAreKept() {
        MessageNotificationActivity alerts = Robolectric.buildActivity(MessageNotificationActivity.class).setup().get();
        alerts.findViewById(R.id.action_no_disturbing).performClick();
        Intent open = shadowOf(alerts).getNextStartedActivity();
        MessageNoDisturbActivity quiet = Robolectric.buildActivity(MessageNoDisturbActivity.class, open).setup().get();
        assertEquals(View.GONE, quiet.findViewById(R.id.start_clock_disturb).getVisibility());
        quiet.findViewById(R.id.layout_select_time).performClick();
        // Tapping the row turns quiet hours on and shows the start and end rows.
        assertEquals(View.VISIBLE, quiet.findViewById(R.id.start_clock_disturb).getVisibility());

        pickTime(quiet, R.id.start_clock_disturb, 7, 5);
        pickTime(quiet, R.id.end_clock_disturb, 23, 5);
        String start = quiet.getString(R.string.antemeridiem) + "07:05";
        // The end label comes from the activity's own hour formatter, so the test does not depend
        // on how 23 o'clock is worded; the start is expected as antemeridiem plus a zero-padded
        // 07:05.
        String end = MessageNoDisturbActivity.formatHourLabel(23) + "05";
        assertEquals(start, text(quiet, R.id.tv_check_open));
        assertEquals(end, text(quiet, R.id.tv_check_close));

        MessageNoDisturbActivity again = Robolectric.buildActivity(MessageNoDisturbActivity.class, open).setup().get();
        // The fresh screen must show quiet hours on and the same two times, read from the stored
        // range.
        assertTrue(again.findViewById(R.id.layout_select_time).isSelected());
        assertEquals(start, text(again, R.id.tv_check_open));
        assertEquals(end, text(again, R.id.tv_check_close));
    }

    /**
     * Opens a time row's dialog, sets the time and presses OK. The looper is idled after the click
     * so the dialog exists, and again after OK so the chosen time reaches the labels; the row must
     * open a TimePickerDialog or the cast fails.
     */
    private static void pickTime(MessageNoDisturbActivity quiet, int row, int hour, int minute) {
        quiet.findViewById(row).performClick();
        ShadowLooper.idleMainLooper();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A friend's like on my post: the notice that makes the app alert. */
    private static String post(String url, String form) throws Exception {
        // Sends the form URL-encoded as a POST body and returns the whole response; the \A
        // delimiter makes Scanner read the stream as one token, and an empty body makes next()
        // throw.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = c.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    private static void likedBy(Backend.Account friend, String blogId, final int count) throws Exception {
        // The first like goes to the praise endpoint and any later one to review, each with the
        // friend's aya and the post id. The poll then waits until PraiseManager holds count
        // entries, so a call with count 2 expects one earlier notice.
        post(ApiUrls.BLOG_URL + (count == 1 ? "praise" : "review"), "from=" + friend.aya + "&id=" + blogId);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return PraiseManager.getFriendsPraises().size() == count;
            }
        });
    }

    @Test
    public void quietHoursAcrossMidnightHoldBackTheAlert() throws Exception {
        // The default zone is saved because the test replaces it for the whole JVM; the finally
        // block puts it back.
        TimeZone zone = TimeZone.getDefault();
        try {
            // the phone's clock reads 2 a.m. (or just past 3): inside the quiet hours 22:00 to 6:30
            int utcHour = (int) (System.currentTimeMillis() / 3600000L % 24);
            // Picks the whole-hour offset, from -12 to 11, that moves UTC to 2 a.m. With utcHour
            // 10: (2-10)%24 is -8, plus 36 is 28, mod 24 is 4, minus 12 is -8, so GMT-08:00. With
            // utcHour 15 it yields 11, and 15+11 is 26, which is 2.
            int offset = ((2 - utcHour) % 24 + 24 + 12) % 24 - 12;
            // %+03d writes a sign and two digits, giving for example GMT-08:00 or GMT+11:00.
            TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
            MessageNoDisturbActivity quiet = Robolectric.buildActivity(MessageNoDisturbActivity.class).setup().get();
            quiet.findViewById(R.id.layout_select_time).performClick();
            pickTime(quiet, R.id.start_clock_disturb, 22, 0);
            pickTime(quiet, R.id.end_clock_disturb, 6, 30);

            // bind hands back the BackgroundService, and the vibrator checked below is taken from
            // it.
            BackgroundService service = BoundService.bind();
            Vibrator vibrator = (Vibrator) service.getSystemService(Context.VIBRATOR_SERVICE);
            // Stopping any earlier vibration keeps the first assertion from seeing a leftover one.
            vibrator.cancel();
            service.login(me.jid, me.token);
            // The like notices reach the app over the service's session, so the test waits until
            // it is signed in before causing any.
            ChatTestSupport.waitUntilSignedIn(service);
            Backend.Account una = Backend.startOnce().createAccount("86", "1231000000" + accounts,
                    Md5Util.hexDigest("pass123"), "Una");
            // The new post's id is the run of digits after blogid, quoted or not; a reply of
            // {"blogid":"42"} gives 42.
            String blogId = post(ApiUrls.BLOG_URL + "addblog", "aya=" + me.aya + "&context=Snow")
                    .replaceAll(".*\"blogid\":\"?([0-9]+).*", "$1");
            likedBy(una, blogId, 1);
            // The like was counted but, inside the quiet hours, caused no vibration.
            assertFalse(shadowOf(vibrator).isVibrating());

            // with the quiet hours off, the next notice vibrates
            quiet.findViewById(R.id.layout_select_time).performClick();
            // alerts come at most one each 300 ms
            Thread.sleep(400);
            // The second notice is the one that must vibrate now that quiet hours are off.
            likedBy(una, blogId, 2);
            assertTrue(shadowOf(vibrator).isVibrating());
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
