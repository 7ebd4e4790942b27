/*
 * Lets the user pick the notification sound: the app's built-in sound, the system default, or any
 * system notification ringtone. onCreate builds the list with the two fixed entries first and the
 * ringtones after them. It marks the saved choice and falls back to the built-in entry when
 * nothing matches. Tapping a row moves the selection and plays a preview through one shared
 * MediaPlayer. Save writes to NotificationVoiceState only when the selection differs from the one
 * loaded at start.
 */
package com.galrarel.android.hotchat.activity.setting;

import android.content.ContentUris;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;
import com.galrarel.android.hotchat.server.NotificationVoiceState;

import java.util.ArrayList;
import java.util.List;

public class NotificationListActivity extends BaseActivity implements MediaPlayer.OnPreparedListener, View.OnClickListener {

    /**
     * Index 0 is defaultItem, index 1 is followSystemItem, and the rest follow in the ringtone
     * cursor's order.
     */
    private List<RingtoneItem> items;
    /**
     * initialSelection is fixed after onCreate and lets save detect a change; currentSelection
     * follows taps. Both are non-null once onCreate finishes.
     */
    private RingtoneItem initialSelection, currentSelection;
    private RingtoneItem defaultItem;
    private RingtoneItem followSystemItem;
    private MediaPlayer mp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_list);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        items = new ArrayList<RingtoneItem>();

        defaultItem = new RingtoneItem();
        defaultItem.title = getString(R.string.default2);
        items.add(defaultItem);
        // The unset state takes priority, which is why each later check first tests
        // initialSelection == null.
        if (NotificationVoiceState.isUnset()) {
            defaultItem.selected = true;
            initialSelection = defaultItem;
            currentSelection = defaultItem;
        }

        followSystemItem = new RingtoneItem();
        followSystemItem.title = getString(R.string.follow_system);
        items.add(followSystemItem);
        if (initialSelection == null && NotificationVoiceState.isFollowSystem()) {
            followSystemItem.selected = true;
            initialSelection = followSystemItem;
            currentSelection = followSystemItem;
        }

        // 使用自定义铃声时，取出已保存的铃声名称，用于在列表中查找
        String chosenTitle = null;
        // For the two fixed choices chosenTitle stays null, and equals(null) is false, so no
        // ringtone gets matched below.
        if (initialSelection == null) {
            chosenTitle = NotificationVoiceState.get().getExtra();
        }
        RingtoneManager rtMan = new RingtoneManager(this);
        rtMan.setType(RingtoneManager.TYPE_NOTIFICATION);
        Cursor cursor = rtMan.getCursor();
        // Columns 0, 1 and 2 of the RingtoneManager cursor are its ID, title and collection URI.
        // Matching is by title, so a saved title that no longer exists matches nothing.
        while (cursor.moveToNext()) {
            RingtoneItem item = new RingtoneItem();
            item.id = cursor.getLong(0);
            item.title = cursor.getString(1);
            item.uri = cursor.getString(2);
            items.add(item);
            if (item.title.equals(chosenTitle)) {
                item.selected = true;
                currentSelection = item;
                initialSelection = item;
            }
        }

        // 用户由于某种原因把自定义铃声删除了，这时就使用默认的了
        if (initialSelection == null) {
            initialSelection = defaultItem;
            currentSelection = defaultItem;
        }

        ListView list = (ListView) findViewById(R.id.notification_list);
        list.setAdapter(new RingtoneAdapter());

        mp = new MediaPlayer();
        mp.setOnPreparedListener(this);
    }

    /**
     * 播放应用内置的“来新消息”声音
     */
    public void playIncomingSound() {
        // Each play method keeps the same order: stop if playing, reset, set the source, then
        // prepare. reset is required before a player that already had a source accepts a new one.
        // Exceptions are only printed, so no sound plays but the selection still changes. Playback
        // starts in onPrepared.
        if (mp.isPlaying()) {
            mp.stop();
        }
        mp.reset();
        try {
            AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.incoming);
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // MediaPlayer allows the caller to close the descriptor once setDataSource has
            // returned.
            afd.close();
            mp.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放自定义的通知声音
     */
    public void playRingtone(String uri, long id) {
        if (mp.isPlaying()) {
            mp.stop();
        }
        mp.reset();
        try {
            // The stored URI addresses the whole collection, so the row ID is appended to reach
            // the single ringtone.
            mp.setDataSource(NotificationListActivity.this, ContentUris.withAppendedId(Uri.parse(uri), id));
            mp.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放系统默认的通知声音
     */
    public void playSystemDefaultRingtone() {
        if (mp.isPlaying()) {
            mp.stop();
        }
        mp.reset();
        try {
            mp.setDataSource(NotificationListActivity.this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            mp.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            finish();
            break;
        case R.id.save:
            // This is an identity comparison. Example: the screen loads with follow system, the
            // user taps a ringtone and then follow system again; on save currentSelection is
            // initialSelection, so nothing is written.
            if (currentSelection != initialSelection) {
                if (currentSelection == defaultItem) {
                    NotificationVoiceState.clear();
                } else if (currentSelection == followSystemItem) {
                    NotificationVoiceState.setFollowSystem();
                } else {
                    NotificationVoiceState.save(currentSelection.uri, currentSelection.id, currentSelection.title);
                }
            }
            finish();
            break;
        default:
            break;

        }
    }

    class RingtoneAdapter extends ScrollAwareAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row gets a new click listener on every bind, so it always acts on the
            // item now at this position.
            if (convertView == null) {
                convertView = View.inflate(NotificationListActivity.this, R.layout.notification_voice_item, null);
            }
            final RingtoneItem item = items.get(position);
            ((TextView) convertView.findViewById(R.id.name)).setText(item.title);
            ((ImageView) convertView.findViewById(R.id.voice_choose)).setImageResource(
                            item.selected ? R.drawable.addfocuson_c : R.drawable.addfocuson_white);
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping the row that is already selected does nothing and replays nothing.
                    // Otherwise the old item is unmarked before currentSelection moves, and
                    // notifyDataSetChanged redraws every check icon.
                    if (!item.selected) {
                        item.selected = true;
                        currentSelection.selected = false;
                        currentSelection = item;
                        if (item == defaultItem) {
                            playIncomingSound();
                        } else if (item == followSystemItem) {
                            playSystemDefaultRingtone();
                        } else {
                            playRingtone(item.uri, item.id);
                        }
                        notifyDataSetChanged();
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * uri and id are filled only for cursor rows; the two fixed entries keep null and 0.
     */
    class RingtoneItem {
        String title;
        String uri;
        long id;
        boolean selected;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is stopped, released to free its resources, and then dropped.
        if (mp.isPlaying()) {
            mp.stop();
        }
        mp.release();
        mp = null;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }

}
