/*
 * Robolectric tests drive the collection screen, StoreActivity, against the stub backend. Before
 * each test alice collects three items: a text, a voice note and a photo. Helpers open the screen,
 * wait for its rows, fetch rows from the wrapped adapter and pick long-press menu actions. Each
 * test then checks what a tap starts or returns, and checks the backend state behind it. The voice
 * test also plugs in a fake media file and a fake proximity sensor.
 */
package com.galrarel.android.hotchat.activity.home_page;

import static com.galrarel.android.hotchat.activity.friendscircle.CircleTestSupport.signIn;
import static com.galrarel.android.hotchat.activity.friendscircle.CircleTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.MainActivity;
import com.galrarel.android.hotchat.activity.SelectedFriendActivity;
import com.galrarel.android.hotchat.activity.circleout.WebViewCircleActivity;
import com.galrarel.android.hotchat.core.api.BlogApi;
import com.galrarel.android.hotchat.core.api.NewsApi;
import com.galrarel.android.hotchat.core.api.PublicAccountApi;
import com.galrarel.android.hotchat.core.cache3.AudioRecorder;
import com.galrarel.android.hotchat.core.model.News.AyaRecord;
import com.galrarel.android.hotchat.core.network.upload.UploadUrls;
import com.galrarel.android.hotchat.testsupport.BoundService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import stubserver.Backend;

/**
 * My collection lists what I collected; items open, return to a chat, are deleted,
 * forwarded or posted to the friends circle, and are found by a search; a voice note plays and
 * the proximity sensor switches to the earpiece.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {

    /**
     * Used both as the collected text and as the text the detail and search screens must show.
     */
    private static final String TEXT = "Tea at the old bridge";

    private Backend.Account alice;

    /**
     * Items are collected in the order text, voice, photo. The list shows the newest first, so row
     * 0 is the photo, row 1 the voice note and row 2 the text.
     */
    @Before
    public void setUp() throws Exception {
        alice = signIn(Backend.startOnce());
        BoundService.bind();
        collect("0", new AyaRecord.MediaData(alice.aya, TEXT, "", "", "", "", ""));
        // The "5" is the voice length; the detail screen shows it as its minutes text.
        collect("1", new AyaRecord.MediaData(alice.aya, "voice/clip.amr", "", "", "", "5", ""));
        collect("3", new AyaRecord.MediaData(alice.aya, "pics/bridge.jpg", "", "640", "480", "", "1000"));
    }

    private void collect(String type, AyaRecord.MediaData data) throws Exception {
        NewsApi.uploadStore(new AyaRecord(alice.aya, type, data)).executeSync();
    }

    /**
     * Asks the backend directly, so a deletion is checked on the server and not only in the list.
     */
    private int storedCount() throws Exception {
        return PublicAccountApi.getMyStore(alice.aya).executeSync().getStoreList().size();
    }

    /** StoreActivity as its callers start it; waits for the three items (newest first). */
    private StoreActivity openStore(Intent intent) throws Exception {
        return openStore(intent, 3);
    }

    /**
     * Counts only the wrapped adapter, so the header rows of the list are not counted.
     */
    private StoreActivity openStore(Intent intent, final int count) throws Exception {
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class, intent).setup().get();
        final ListAdapter items = items(store);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return items.getCount() == count;
            }
        });
        return store;
    }

    private static ListAdapter items(StoreActivity store) {
        ListView list = (ListView) store.findViewById(R.id.storelist);
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /**
     * Builds a new row view from the wrapped adapter, so index 0 is the first item and not a
     * header.
     */
    private static View row(StoreActivity store, int index) {
        return items(store).getView(index, null, (ListView) store.findViewById(R.id.storelist));
    }

    private static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Long-presses a row and picks an action of its menu. */
    private static void choose(View row, int action) {
        shadowOf(row).getOnLongClickListener().onLongClick(row);
        ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.id_listview);
        menu.performItemClick(menu.getAdapter().getView(action, null, menu), action, action);
    }

    @Test
    public void collectionOpensItemsAndPlaysVoice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, StoreActivity.class);
        intent.putExtra("ayaNumber", alice.aya);
        StoreActivity store = openStore(intent);

        row(store, 2).performClick();
        StoreImageDetailsActivity text = Robolectric.buildActivity(StoreImageDetailsActivity.class,
                next(store, StoreImageDetailsActivity.class)).setup().get();
        assertEquals(TEXT, ((TextView) text.findViewById(R.id.text_display)).getText().toString());

        // The voice note, already downloaded, plays; the earpiece is used while held to the ear
        row(store, 1).performClick();
        Intent voiceIntent = next(store, StoreImageDetailsActivity.class);
        // Builds the local path from the same resolved voice URL the screen gets. An empty file at
        // that path stands in for the downloaded note, so the screen has a file to play.
        String path = AudioRecorder.getPath(UploadUrls.resolveUrl(voiceIntent.getStringExtra("voice_play_address")));
        new File(path).getParentFile().mkdirs();
        new FileOutputStream(path).close();
        // Registers a 5000 ms length and no prepare delay for that file, so the shadow MediaPlayer
        // accepts it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
        ActivityController<StoreImageDetailsActivity> controller =
                Robolectric.buildActivity(StoreImageDetailsActivity.class, voiceIntent);
        // The sensor is added before setup(), so it already exists when the activity looks for it
        // during creation.
        SensorManager sensors = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        // With a range of 5, a reading of 0 is near the ear and 5 is far. The test expects near to
        // switch to MODE_IN_CALL and far back to MODE_NORMAL.
        shadowOf(proximity).setMaximumRange(5f);
        shadowOf(sensors).addSensor(proximity);
        StoreImageDetailsActivity voice = controller.setup().get();
        assertEquals("5", ((TextView) voice.findViewById(R.id.store_minute)).getText().toString());
        voice.findViewById(R.id.store_voice).performClick();
        // Runs the main looper tasks that playback starts, so the icon shows the play animation
        // before the check.
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.anim_receive_play,
                shadowOf(((ImageView) voice.findViewById(R.id.voice_icon)).getDrawable()).getCreatedFromResId());
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        shadowOf(sensors).sendSensorEventToListeners(new SensorEvent(proximity, 3, 0L, new float[] {0f}), proximity);
        assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
        shadowOf(sensors).sendSensorEventToListeners(new SensorEvent(proximity, 3, 0L, new float[] {5f}), proximity);
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
    }

    @Test
    public void collectedArticleOpens() throws Exception {
        Backend backend = Backend.startOnce();
        Backend.Account daily = backend.content.createPublicAccount("Daily", "news");
        // The returned article id is expected back as "blogid", and the site id "000" as
        // "blog_siteid".
        String article = backend.content.publishArticle(daily, "000", "Headline", "Text", "");
        // as WebViewCircleActivity collects an article
        collect("5", new AyaRecord.MediaData(daily.aya, article, "", "", "", "", ""));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreActivity.class);
        intent.putExtra("ayaNumber", alice.aya);
        StoreActivity store = openStore(intent, 4);
        View row = row(store, 0);
        assertEquals("Headline", ((TextView) row.findViewById(R.id.news_title)).getText().toString());
        row.performClick();
        Intent open = next(store, WebViewCircleActivity.class);
        assertEquals(article, open.getStringExtra("blogid"));
        assertEquals("000", open.getStringExtra("blog_siteid"));
    }

    @Test
    public void itemsAreDeletedForwardedAndPosted() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreActivity.class);
        intent.putExtra("ayaNumber", alice.aya);
        StoreActivity store = openStore(intent);

        // Forward on the text row starts the friend picker with the text in "txt".
        choose(row(store, 2), 1);
        assertEquals(TEXT, next(store, SelectedFriendActivity.class).getStringExtra("txt"));

        // Post on the photo row starts MainActivity only after the post call finishes, so the test
        // waits for a started activity before popping it.
        choose(row(store, 0), 3);
        final StoreActivity shown = store;
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(shown).peekNextStartedActivity() != null;
            }
        });
        assertEquals(3, next(store, MainActivity.class).getIntExtra("select_tab", 0));
        // The post should leave exactly one blog on alice's timeline.
        assertEquals(1, BlogApi.getAllBlogs(alice.aya, alice.aya, "-1", "0", "10").executeSync().getBlogs().size());

        // The delete comes last, so the earlier row indexes still point at the same items.
        // Deleting the text row leaves 2 items, both in the list and on the backend.
        choose(row(store, 2), 0);
        final ListAdapter items = items(store);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return items.getCount() == 2;
            }
        });
        assertEquals(2, storedCount());
    }

    @Test
    public void chatPicksACollectedPhoto() throws Exception {
        // as BaseChatActivity asks for a collected item
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreActivity.class);
        // In pick mode the tapped item is handed back to the caller as a result, and no detail
        // screen is started.
        intent.putExtra("select_collect", true);
        intent.putExtra("ayaNumber", "1");
        StoreActivity store = openStore(intent);
        row(store, 0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(store).getResultCode());
        Intent result = shadowOf(store).getResultIntent();
        // The photo was collected as type "3" but comes back as type 4, with its address in
        // "data1" and its width in "width".
        assertEquals(4, result.getIntExtra("type", 0));
        assertEquals("pics/bridge.jpg", result.getStringExtra("data1"));
        assertEquals("640", result.getStringExtra("width"));
    }

    @Test
    public void searchFindsACollectedText() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreActivity.class);
        intent.putExtra("ayaNumber", alice.aya);
        StoreActivity store = openStore(intent);
        ((ListView) store.findViewById(R.id.storelist)).getAdapter().getView(0, null, null)
                .findViewById(R.id.all_search).performClick();
        final SearchStoreActivity search = Robolectric.buildActivity(SearchStoreActivity.class,
                next(store, SearchStoreActivity.class)).setup().get();
        final ListView list = (ListView) search.findViewById(R.id.list);
        // Types the query and searches again on every poll, so a search that ran before the data
        // arrived is retried. "BRIDGE" matches "bridge" in the text despite the different case.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                ((EditText) search.findViewById(R.id.input_box)).setText("BRIDGE");
                search.findViewById(R.id.search).performClick();
                return list.getAdapter().getCount() == 1;
            }
        });
        View found = list.getAdapter().getView(0, null, list);
        assertEquals(TEXT, ((TextView) found.findViewById(R.id.info)).getText().toString());
        found.findViewById(R.id.collection).performClick();
        assertEquals(TEXT, next(search, StoreImageDetailsActivity.class).getStringExtra("text_content"));
    }
}
