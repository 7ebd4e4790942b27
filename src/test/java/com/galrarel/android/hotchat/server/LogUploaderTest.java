package com.galrarel.android.hotchat.server;

import static org.junit.Assert.assertEquals;

import com.galrarel.android.hotchat.core.api.ApiUrls;
import com.galrarel.android.hotchat.lib.net.http.HttpUtil;
import com.galrarel.android.hotchat.lib.util.StringUtils;
import com.galrarel.android.hotchat.testsupport.BoundService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;

import stubserver.Backend;

/** A log file posted as LogUploader posts it is kept by the server, which serves it back. */
@RunWith(RobolectricTestRunner.class)
public class LogUploaderTest {

    @Test
    public void anUploadedLogIsKept() throws Exception {
        Backend.startOnce();
        BoundService.bind();
        String log = "2026-12-16 12:00:00 chat: connection lost";
        String reply = StringUtils.parseResponse(StringUtils.readStream(HttpUtil.postStream(ApiUrls.UPLOAD_LOG_URL,
                null, new ByteArrayInputStream(log.getBytes("UTF-8"))).getContent()));
        String url = ApiUrls.FILE_HOST + new JSONObject(reply).getString("fileUrl");
        assertEquals(log, StringUtils.readStream(HttpUtil.get(url, null).getContent()));
    }
}
