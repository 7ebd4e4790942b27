/*
 * Writes a known line into the app's log file, turns log upload on and schedules an upload. It
 * then polls the local Backend's file host until the same text comes back under the MD5 of that
 * content.
 */
package com.galrarel.android.hotchat.server;

import static org.junit.Assert.assertEquals;

import com.galrarel.android.hotchat.core.api.ApiUrls;
import com.galrarel.android.hotchat.lib.crypto.Md5Util;
import com.galrarel.android.hotchat.lib.net.http.HttpResult;
import com.galrarel.android.hotchat.lib.net.http.HttpUtil;
import com.galrarel.android.hotchat.lib.util.AppConfig;
import com.galrarel.android.hotchat.lib.util.Logger;
import com.galrarel.android.hotchat.lib.util.StringUtils;
import com.galrarel.android.hotchat.testsupport.BoundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileWriter;
import java.lang.reflect.Field;

import stubserver.Backend;

/** With log upload on (config.xml's log_upload), the app's log goes to the server, which keeps it. */
@RunWith(RobolectricTestRunner.class)
public class LogUploaderTest {

    @Test
    public void theLogIsUploadedAndKept() throws Exception {
        Backend.startOnce();
        BoundService.bind();
        // AppConfig keeps the flag in a private static field, so it is set by reflection, with
        // null as the receiver because the field is static.
        Field upload = AppConfig.class.getDeclaredField("logUpload");
        upload.setAccessible(true);
        upload.set(null, true);
        String log = "2026-12-16 12:00:00 chat: connection lost";
        FileWriter w = new FileWriter(Logger.logFile);
        w.write(log);
        w.close();

        // The upload runs off the test thread, which is why the result is polled rather than read
        // at once.
        LogUploader.getInstance().scheduleUpload();

        // the server keeps an upload under its MD5
        String url = ApiUrls.FILE_HOST + "/file/" + Md5Util.hexDigest(log);
        String kept = null;
        // Polls at most 300 times at 50 ms, about 15 seconds, and stops as soon as the text
        // matches.
        for (int i = 0; i < 300 && !log.equals(kept); i++) {
            Thread.sleep(50);
            HttpResult r = HttpUtil.get(url, null);
            // A missing response or a missing body both count as not yet kept.
            kept = r == null || r.getContent() == null ? null : StringUtils.readStream(r.getContent());
        }
        assertEquals(log, kept);
    }
}
