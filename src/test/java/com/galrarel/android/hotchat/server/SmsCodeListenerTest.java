/*
 * Feeds two SMS broadcasts to the listening SmsCodeListener and checks that only the one
 * containing the app's signature string yields a code. receive wraps a hand-built PDU in an
 * SMS_RECEIVED intent and runs the main looper, so the receiver has handled the message before
 * getCode is read.
 */
package com.galrarel.android.hotchat.server;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.galrarel.android.hotchat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * The verification code is taken from an incoming SMS that carries the app's signature
 * (R.string.sms_galrarel): the digits between the colon and the following period.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsCodeListenerTest {

    @Test
    public void extractsCodeFromSignedSmsOnly() {
        String signature = RuntimeEnvironment.getApplication().getString(R.string.sms_galrarel);
        SmsCodeListener listener = SmsCodeListener.getInstance();
        listener.startListening();

        // This body has no signature, so the code stays empty even though digits follow a colon.
        receive("10690001", "Your code: 111111. Valid for 5 minutes.");
        assertEquals("", listener.getCode());

        receive("10690001", signature + " Your verification code: 482913. Valid for 5 minutes.");
        assertEquals("482913", listener.getCode());
    }

    private static void receive(String from, String body) {
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[] {deliverPdu(from, body)});
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // The broadcast is delivered on the main looper; without idling, getCode would be read
        // before the receiver ran.
        ShadowLooper.idleMainLooper();
    }

    /** A GSM SMS-DELIVER PDU with a UCS-2 body and no service centre address. */
    private static byte[] deliverPdu(String from, String body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A zero-length service centre address comes first, as the PDU carries none.
        out.write(0x00);
        // First octet of the SMS-DELIVER.
        out.write(0x04);
        // The sender length counts digits, not bytes, and is followed by its type-of-address
        // octet.
        out.write(from.length());
        out.write(0x81);
        // Numbers are packed two digits per byte with each pair swapped, padded with F when the
        // count is odd: 10690001 gives 01 96 00 10.
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        out.write(0x00);
        // Protocol identifier, then the data coding scheme for UCS-2, which matches the UTF-16BE
        // body.
        out.write(0x08);
        byte[] stamp = {0x62, 0x21, 0x61, 0x01, 0x00, 0x00, 0x00};
        // Fills the fixed seven-byte service centre timestamp field.
        out.write(stamp, 0, stamp.length);
        byte[] text = body.getBytes(Charset.forName("UTF-16BE"));
        // User data length in bytes. The 39-character unsigned body is 78 bytes, and for a longer
        // length only the low eight bits are written.
        out.write(text.length);
        out.write(text, 0, text.length);
        return out.toByteArray();
    }
}
