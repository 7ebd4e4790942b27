/*
 * Tests GeneralActivity (HD-photo switch and cache clearing), SetChatFontSizeActivity, and the
 * help pages opened from AboutIyaActivity, with a fresh signed-in account from the @Before method.
 * A saved setting is checked by building a second instance of the same screen and reading its
 * state back. The help pages are checked by fetching the WebView's last URL over HTTP from the
 * stub backend.
 */
package com.galrarel.android.hotchat.activity.setting;

import static com.galrarel.android.hotchat.core.account.AccountTestSupport.signIn;
import static com.galrarel.android.hotchat.core.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.SetChatFontSizeActivity;
import com.galrarel.android.hotchat.core.cache3.VideoDownloader;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.testsupport.BoundService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stubserver.Backend;

/**
 * The general settings (HD photo switch, clearing the cache, chat font size) and the help
 * pages reached from About, served by the backend.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GeneralSettingsTest {

    /**
     * Set anew before each test; the feedback URL check needs its aya.
     */
    private Backend.Account account;

    @Before
    public void bindService() throws Exception {
        BoundService.bind();
        // The sign-in runs after binding, so every test starts logged in.
        account = signIn("12200000001", "pass123", "Ola");
    }

    /**
     * Creates the folder if needed and writes a one-byte file, so there is something to clear. The
     * file is returned so the test can check it was deleted.
     */
    private static File cached(String dir, String name) throws Exception {
        new File(dir).mkdirs();
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(1);
        out.close();
        return file;
    }

    @Test
    public void switchesFontSizeAndCacheClearing() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.set_general).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        GeneralActivity general = Robolectric.buildActivity(GeneralActivity.class, open).setup().get();
        // A single click flips the HD-photo switch. A second GeneralActivity built from the same
        // intent must read it back as not selected, which shows the value was saved.
        general.findViewById(R.id.media_news_pic_model).performClick();
        assertFalse(Robolectric.buildActivity(GeneralActivity.class, open).setup().get()
                .findViewById(R.id.media_news_pic_model).isSelected());

        // One file in the image cache and one in the video folder; clearing must delete both.
        final File image = cached(LibApplication.getInstance().getDataCacheDir() + "image", "a.jpg");
        final File video = cached(VideoDownloader.getVideoDir(), "b.mp4");
        general.findViewById(R.id.clean_storage_space).performClick();
        // Clearing asks for confirmation in a popup window. Clicking the confirm view inside it
        // starts the clearing, which ends with the clear_finish toast.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.clear_storage_sapace).performClick();
        final String cleared = general.getString(R.string.clear_finish);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return cleared.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(image.exists());
        assertFalse(video.exists());

        // chat font size, as the chat settings open it
        SetChatFontSizeActivity font = Robolectric.buildActivity(SetChatFontSizeActivity.class).setup().get();
        ((SeekBar) font.findViewById(R.id.adjust_size)).setProgress(9);
        // A fresh instance reads back the saved progress of 9.
        SetChatFontSizeActivity again = Robolectric.buildActivity(SetChatFontSizeActivity.class).setup().get();
        assertEquals(9, ((SeekBar) again.findViewById(R.id.adjust_size)).getProgress());
        // The sample text size in pixels divided by scaledDensity gives sp. Progress 9 must map to
        // 20 sp, within 0.01.
        assertEquals(20f, ((TextView) again.findViewById(R.id.info1)).getTextSize()
                / again.getResources().getDisplayMetrics().scaledDensity, 0.01f);
    }

    @Test
    public void aboutOpensTheIntroductionAndFeedbackPages() throws Exception {
        AboutIyaActivity about = Robolectric.buildActivity(AboutIyaActivity.class).setup().get();
        about.findViewById(R.id.tv_function_introduction).performClick();
        HelpFeedbackActivity intro = Robolectric.buildActivity(HelpFeedbackActivity.class,
                shadowOf(about).getNextStartedActivity()).setup().get();
        // The shadow WebView only records the URL it was given, so the page is fetched directly
        // and its text checked.
        String url = shadowOf((WebView) intro.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(fetch(url).contains("Introduction"));

        about.findViewById(R.id.tv_feedback).performClick();
        HelpFeedbackActivity feedback = Robolectric.buildActivity(HelpFeedbackActivity.class,
                shadowOf(about).getNextStartedActivity()).setup().get();
        url = shadowOf((WebView) feedback.findViewById(R.id.webView)).getLastLoadedUrl();
        // The feedback URL carries the signed-in user's aya as userId.
        assertTrue(url.contains("userId=" + account.aya));
        assertTrue(fetch(url).contains("Feedback"));
    }

    private static String fetch(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        try {
            // Delimiter "\A" matches only at the start of input, so next() returns the whole body
            // as one token. An empty body throws NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } finally {
            // Closed in finally, so the stream is released even when reading throws.
            in.close();
        }
    }
}
