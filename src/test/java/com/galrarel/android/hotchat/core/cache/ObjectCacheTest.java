/*
 * Checks the object cache behind the mute and chat background stores. A value written to a store
 * must still be readable after the memory layer is dropped. Values put under one user's sub cache
 * must be hidden under another user and come back when the first user is selected again.
 * CacheManager.clearAll must remove stored values before it calls its completion callback. Both
 * tests poll, because the writes and the clearing finish asynchronously.
 */
package com.galrarel.android.hotchat.core.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galrarel.android.hotchat.core.cache2.ChatBackgroundStore;
import com.galrarel.android.hotchat.core.cache2.MsgNotRemindStore;
import com.galrarel.android.hotchat.core.cache3.CacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The object caches behind the settings stores (mute, chat background, ...): values outlive the
 * memory cache, each user has his own sub cache, and clearing all caches forgets them.
 */
@RunWith(RobolectricTestRunner.class)
public class ObjectCacheTest {

    /** Disk writes run on ImageExecutor; read back once the memory copy is gone. */
    private static boolean mutedAfterMemoryLoss(String jid) throws InterruptedException {
        // Polls up to 100 rounds of 20 ms, about two seconds. Each round drops the memory copy
        // first, so contains can only succeed from the persisted copy.
        for (int i = 0; i < 100; i++) {
            CacheManager.getObjectCache().clearMemory();
            if (MsgNotRemindStore.contains(jid)) {
                return true;
            }
            Thread.sleep(20);
        }
        // False means no persisted copy showed up within the time budget.
        return false;
    }

    @Test
    public void storesSurviveMemoryLossPerUser() throws Exception {
        MsgNotRemindStore.add("friend1@chat.example");
        assertTrue(mutedAfterMemoryLoss("friend1@chat.example"));

        CacheManager.initObjectSubCache("userA");
        ChatBackgroundStore.put("friend1", "/sdcard/bg.jpg");
        CacheManager.initObjectSubCache("userB");
        // Selecting userB must hide userA's entry, so null here shows the sub caches are kept
        // apart.
        assertNull(ChatBackgroundStore.get("friend1"));
        // The 200 ms pause lets the asynchronous write of userA's entry finish before userA is
        // selected again.
        Thread.sleep(200);
        CacheManager.initObjectSubCache("userA");
        assertEquals("/sdcard/bg.jpg", ChatBackgroundStore.get("friend1"));
    }

    @Test
    public void clearAllForgetsEverything() throws Exception {
        MsgNotRemindStore.add("friend2@chat.example");
        assertTrue(mutedAfterMemoryLoss("friend2@chat.example"));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-slot array, so the anonymous Runnable can set a flag the test thread reads.
        final boolean[] done = new boolean[1];
        CacheManager.clearAll(activity, new Runnable() {
            @Override
            public void run() {
                done[0] = true;
            }
        });
        // Waits up to 200 rounds of 20 ms. Idling the main looper runs any work posted to the main
        // thread, such as the completion callback.
        for (int i = 0; i < 200 && !done[0]; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done[0]);
        // After clearing, the id that was found muted earlier must be gone.
        assertFalse(MsgNotRemindStore.contains("friend2@chat.example"));
    }
}
