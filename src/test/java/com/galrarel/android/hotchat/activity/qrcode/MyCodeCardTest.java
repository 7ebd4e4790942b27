/*
 * Checks that the user's QR card survives a round trip through the scanner, and that the scanner
 * refuses a picture with no code. Both tests open CaptureActivity through openScanner and feed it
 * a PNG through pickInScanner, which answers the scanner's ACTION_PICK with the file's URI. The
 * scanner decodes on a worker thread, so each test polls with 50 ms sleeps and main-looper idling
 * for up to about 10 seconds. Native graphics mode keeps the card's real pixels through PNG
 * compression.
 */
package com.galrarel.android.hotchat.activity.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.model.UserInfo;
import com.galrarel.android.hotchat.core.zxing.activity.CaptureActivity;

import com.galrarel.android.hotchat.testsupport.BoundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The QR card shows the user's code, and the scanner's gallery path decodes a picture
 * of it back to the same user for ParseQRCodeActivity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyCodeCardTest {

    private static CaptureActivity openScanner(Intent scan) {
        // The scanner's beep: the host's media player is told the clip's length.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                // MediaInfo takes a 150 ms duration and a preparation delay of 0;
                // ShadowMediaPlayer needs such info for the data source the beep sets.
                return new ShadowMediaPlayer.MediaInfo(150, 0);
            }
        });
        return Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
    }

    /** Saves the picture and hands it to the scanner as the gallery's pick. */
    private static void pickInScanner(CaptureActivity scanner, Bitmap picture) throws Exception {
        // Lossless PNG at quality 100 keeps the decoded pixels equal to the source bitmap's.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(png);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        scanner.findViewById(R.id.photo_album).performClick();
        // photo_album must start the gallery pick within the click, so the intent is taken without
        // waiting.
        Intent pick = shadowOf(scanner).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // receiveResult delivers RESULT_OK with the file URI as data, the way a gallery returns a
        // choice, and that starts decoding.
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
    }

    @Test
    public void cardCodeIsScannedBackToTheSameUser() throws Exception {
        CurrentUserManager.setCurrentUser(new UserInfo("u1", "hash", "token", "Ann", "", "2", "", "13800002222", "86",
                "0101", "10000001", "", "", "1", "", "0"));
        BoundService.bind();
        // The card encodes the current user's number, so the user is set before the card is built;
        // the bitmap read here is the one fed to the scanner.
        MyCodeCardActivity card = Robolectric.buildActivity(MyCodeCardActivity.class).setup().get();
        Bitmap code = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.iv_qr_image)).getDrawable()).getBitmap();

        // bottom_tv opens the scanner, and its start intent is reused to build the
        // CaptureActivity.
        card.findViewById(R.id.bottom_tv).performClick();
        pickInScanner(openScanner(shadowOf(card).getNextStartedActivity()), code);
        Intent parse = null;
        for (int i = 0; i < 200 && parse == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            // The parse screen is looked for on the application's started-activity queue, not on
            // the scanner's.
            parse = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(parse);
        // ParseQRCodeActivity is reached by this action string rather than by component; the
        // result must be hot_chat_user plus the number set above.
        assertEquals("com.galrarel.hotchat.activity.qrcode.ParseQRCodeActivity", parse.getAction());
        assertEquals("hot_chat_user:10000001", parse.getStringExtra("scan_code_result"));
    }

    /**
     * The decode worker is found by looking for any live thread with a stack frame in a nested or
     * anonymous class of CaptureActivity, whose names begin with the outer name plus $.
     */
    private static boolean scannerWorkerAlive() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(CaptureActivity.class.getName() + "$")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void pictureWithoutACodeIsRefusedAndItsWorkerEnds() throws Exception {
        // A plain white 200 by 200 bitmap holds no code for the decoder to find.
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);

        CaptureActivity scanner = openScanner(new Intent());
        pickInScanner(scanner, blank);
        // The wait runs until a toast exists and no scanner worker is left, so the checks see both
        // the error and the worker's end; 200 rounds of 50 ms cap the wait near 10 seconds.
        for (int i = 0; i < 200 && (ShadowToast.getLatestToast() == null || scannerWorkerAlive()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(scanner.getString(R.string.pic_format_error), ShadowToast.getTextOfLatestToast());
        assertFalse(scannerWorkerAlive());
    }
}
