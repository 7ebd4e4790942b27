/*
 * Tracks cumulative bytes received and sent by a fixed list of app packages. schedule takes one
 * sample and reposts itself hourly on a lazily created handler. Each sample loads the cached map
 * of records keyed by package name, creates a record for packages seen for the first time or
 * updates existing ones from the per-UID system counters, and then writes the map back to the
 * object cache. getTrafficRecords reads the same cached map and returns records in the order of
 * the apps list, skipping packages that have none.
 */
package com.galrarel.android.hotchat.server;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Handler;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TrafficMonitor {
    /**
     * Created on the first schedule call, so that call must run on a thread with a Looper.
     */
    private static Handler handler;
    /**
     * Tracked packages in display order. A package that is not installed never gets a record,
     * because its lookup fails.
     */
    public static final ArrayList<AppInfo> apps = new ArrayList<>();

    static {
        apps.add(new AppInfo("com.galrarel.android.hotchat", LibApplication.getStringRes(R.string.hot_chat)));
        apps.add(new AppInfo("com.tencent.mm", LibApplication.getStringRes(R.string.we_chat)));
        apps.add(new AppInfo("com.tencent.mobileqq", "QQ"));
        apps.add(new AppInfo("im.yixin", LibApplication.getStringRes(R.string.easy_chat)));
        apps.add(new AppInfo("com.facebook.katana", "Facebook"));
        apps.add(new AppInfo("com.whatsapp", "WhatsApp"));
        apps.add(new AppInfo("com.twitter.android", "Twitter"));
        apps.add(new AppInfo("jp.naver.line.android", "LINE"));
        apps.add(new AppInfo("com.instagram.android", "Instagram"));
        apps.add(new AppInfo("com.linkedin.android", LibApplication.getStringRes(R.string.ling_ying)));
    }

    public static List<AppTrafficRecord> getTrafficRecords() {
        // Before the first collection the cache holds nothing, and the method returns an empty
        // list.
        HashMap<String, AppTrafficRecord> records = (HashMap<String, AppTrafficRecord>) CacheManager.getObjectCache().get(CacheKey.TRAFFIC_STAT_DATA);
        List<AppTrafficRecord> infos = new ArrayList<>();
        if (records != null && records.size() > 0) {
            for (AppInfo appInfo: apps) {
                AppTrafficRecord r = records.get(appInfo.packageName);
                if (r != null) {
                    infos.add(r);
                }
            }
        }
        return infos;
    }

    public static void schedule(final Context context) {
        // There is no guard against repeat calls: each outside call to schedule starts another
        // hourly chain alongside any existing one.
        if (handler == null) {
            handler = new Handler();
        }
        collectTraffic(context);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                schedule(context);
            }
        }, 1000 * 60 * 60);
    }

    /**
     * The first sample only stores the raw counters as a baseline. rxTotal and txTotal stay at
     * zero until the next update.
     */
    private static void createRecord(AppInfo appInfo, PackageManager pm, HashMap<String, AppTrafficRecord> list, long time) {
        long[] traffics = queryUidTraffic(appInfo.packageName, pm);
        if (traffics != null) {
            list.put(appInfo.packageName, new AppTrafficRecord(appInfo, time, traffics[0], traffics[1]));
        }
    }

    private static void updateRecord(String packageName, PackageManager pm, AppTrafficRecord record, long time) {
        long[] traffics = queryUidTraffic(packageName, pm);
        if (traffics != null) {
            // timestamp is set only when the record is created, so interval is the time since the
            // first sample: about 1 h after the first update, about 2 h after the second.
            record.interval = time - record.timestamp;
            // Example: if the stored rx is 5,000 and the counter now reads 7,000, rxTotal grows by
            // 2,000 and 7,000 becomes the new baseline. If the counter now reads 1,200, the branch
            // below adds all 1,200. If either counter went down, both are treated as counted from
            // zero.
            if (traffics[0] >= record.rxBytes && traffics[1] >= record.txBytes) {
                record.rxTotal = record.rxTotal + traffics[0] - record.rxBytes;
                record.rxBytes = traffics[0];
                record.txTotal = record.txTotal + traffics[1] - record.txBytes;
                record.txBytes = traffics[1];
            } else {
                // The system counters were reset, so the current values are counted from zero
                record.rxTotal = record.rxTotal + traffics[0];
                record.rxBytes = traffics[0];
                record.txTotal = record.txTotal + traffics[1];
                record.txBytes = traffics[1];
            }
        }
    }

    private static long[] queryUidTraffic(String packageName, PackageManager pm) {
        long[] result = null;
        try {
            // A package that is not installed throws NameNotFoundException, and the method returns
            // null so callers skip it.
            int uid = pm.getPackageInfo(packageName, 0).applicationInfo.uid;
            result = new long[]{TrafficStats.getUidRxBytes(uid), TrafficStats.getUidTxBytes(uid)};
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public static void collectTraffic(Context context) {
        long start = System.currentTimeMillis();
        PackageManager pm = context.getPackageManager();

        // The cast assumes the cache entry is the map written at the end of this method. It is
        // null before the first collection.
        HashMap<String, AppTrafficRecord> list = (HashMap<String, AppTrafficRecord>) CacheManager.getObjectCache().get(CacheKey.TRAFFIC_STAT_DATA);
        if (list == null) {
            list = new HashMap<>();
        }

        for (AppInfo app: apps) {
            AppTrafficRecord record = list.get(app.packageName);
            if (record == null) {
                createRecord(app, pm, list, start);
            } else {
                updateRecord(app.packageName, pm, record, start);
            }
        }
        // The whole map is written back, so new and updated records are stored together.
        CacheManager.getObjectCache().put(CacheKey.TRAFFIC_STAT_DATA, list);
        Logger.info("traffic_stat", "cost time " + (System.currentTimeMillis() - start));
    }

    /**
     * Package name plus display name. The package name is the key of the cached record map.
     */
    public static class AppInfo implements Serializable{
        public String packageName;
        public String appName;

        public AppInfo(String packageName, String appName) {
            this.packageName = packageName;
            this.appName = appName;
        }
    }

    /**
     * rxBytes/txBytes hold the raw counters at the last sample, rxTotal/txTotal the bytes
     * accumulated since the first sample, timestamp the first sample time and interval the
     * milliseconds from then to the latest sample.
     */
    public static class AppTrafficRecord extends AppInfo {
        public long rxBytes;
        public long txBytes;
        public long rxTotal;
        public long txTotal;
        public long timestamp;
        public long interval;

        public AppTrafficRecord(AppInfo info, long time, long rx, long tx) {
            super(info.packageName, info.appName);
            this.timestamp = time;
            rxBytes = rx;
            txBytes = tx;
        }
    }
}
