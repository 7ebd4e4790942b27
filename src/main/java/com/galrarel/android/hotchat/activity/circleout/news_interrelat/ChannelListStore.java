/*
 * Keeps the user's chosen channel list and the list of other channels in the shared object cache,
 * under separate keys. Reading the user list when nothing is cached fills in a fixed default set
 * of 19 channels and caches it, so later reads return that stored list. Reading the other list
 * when nothing is cached stores and returns an empty list. The save methods overwrite whatever
 * list is under their key, so callers read a list, change it and then save it back.
 */
package com.galrarel.android.hotchat.activity.circleout.news_interrelat;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.model.ChannelItem;
import com.galrarel.android.hotchat.lib.LibApplication;

import java.util.ArrayList;
import java.util.List;

public class ChannelListStore {

    /**
     * Looks up the cache key twice: once for the null check, then again to fetch the stored value
     * and cast it to a channel list.
     */
    public static List<ChannelItem> getUserChannels() {
        List<ChannelItem> userChannelList;
        if (CacheManager.getObjectSubCache().get(CacheKey.USER_CHANNEL_LIST) != null) {
            userChannelList = (List<ChannelItem>) CacheManager.getObjectSubCache().get(CacheKey.USER_CHANNEL_LIST);

        } else {
            userChannelList = new ArrayList<ChannelItem>();
            // initDefaultChannels also puts the new list into the cache, so this branch runs only
            // until something is stored under the user-channel key.
            initDefaultChannels(userChannelList);
        }
        return userChannelList;
    }

    public static void saveUserChannels(List<ChannelItem> userChannelList) {
        CacheManager.getObjectSubCache().put(CacheKey.USER_CHANNEL_LIST, userChannelList);
    }


    /**
     * Unlike the user list, a missing entry here is not filled with defaults; an empty list is
     * cached at once and returned.
     */
    public static List<ChannelItem> getOtherChannels() {
        List<ChannelItem> otherChannelList;
        if (CacheManager.getObjectSubCache().get(CacheKey.OTHER_CHANNEL_LIST) != null) {
            otherChannelList = (List<ChannelItem>) CacheManager.getObjectSubCache().get(CacheKey.OTHER_CHANNEL_LIST);
        } else {
            otherChannelList = new ArrayList<ChannelItem>();
            CacheManager.getObjectSubCache().put(CacheKey.OTHER_CHANNEL_LIST, otherChannelList);
        }
        return otherChannelList;
    }

    /**
     * Replaces the list stored under the other-channel key as a whole; nothing from the previous
     * list is merged in.
     */
    public static void saveOtherChannels(List<ChannelItem> otheroChannelList) {
        CacheManager.getObjectSubCache().put(CacheKey.OTHER_CHANNEL_LIST, otheroChannelList);
    }

    /**
     * Appends 19 channels in order, each with a fixed id string, a name read from string
     * resources, a position counting from 1 to 19, and a final argument of 1. It then stores the
     * list under the user-channel key. The list passed in is changed in place.
     */
    private static void initDefaultChannels(List<ChannelItem> userChannelList) {
        userChannelList.add(new ChannelItem("023", LibApplication.getStringRes(R.string.find), 1, 1));
        userChannelList.add(new ChannelItem("024", LibApplication.getStringRes(R.string.follow), 2, 1));
        userChannelList.add(new ChannelItem("000", LibApplication.getStringRes(R.string.global_recommend), 3, 1));
        userChannelList.add(new ChannelItem("017", LibApplication.getStringRes(R.string.global_recreation), 4, 1));
        userChannelList.add(new ChannelItem("016", LibApplication.getStringRes(R.string.global_fashion), 5, 1));
        userChannelList.add(new ChannelItem("002", LibApplication.getStringRes(R.string.global_finance), 6, 1));
        userChannelList.add(new ChannelItem("004", LibApplication.getStringRes(R.string.global_sports), 7, 1));
        userChannelList.add(new ChannelItem("008", LibApplication.getStringRes(R.string.global_tech), 8, 1));
        userChannelList.add(new ChannelItem("001", LibApplication.getStringRes(R.string.global_car), 9, 1));
        userChannelList.add(new ChannelItem("020", LibApplication.getStringRes(R.string.global_digital), 10, 1));
        userChannelList.add(new ChannelItem("003", LibApplication.getStringRes(R.string.global_internation), 11, 1));
        userChannelList.add(new ChannelItem("021", LibApplication.getStringRes(R.string.global_movie), 12, 1));
        userChannelList.add(new ChannelItem("022", LibApplication.getStringRes(R.string.global_game), 13, 1));
        userChannelList.add(new ChannelItem("005", LibApplication.getStringRes(R.string.global_health), 14, 1));
        userChannelList.add(new ChannelItem("006", LibApplication.getStringRes(R.string.global_education), 15, 1));
        userChannelList.add(new ChannelItem("007", LibApplication.getStringRes(R.string.global_society), 16, 1));
        userChannelList.add(new ChannelItem("009", LibApplication.getStringRes(R.string.global_military), 17, 1));
        userChannelList.add(new ChannelItem("015", LibApplication.getStringRes(R.string.global_cate), 18, 1));
        // Adding further defaults here means continuing the position count from 20, so the order
        // stays unbroken.
        userChannelList.add(new ChannelItem("018", LibApplication.getStringRes(R.string.global_travel), 19, 1));


        //默认若干频道
        CacheManager.getObjectSubCache().put(CacheKey.USER_CHANNEL_LIST, userChannelList);

    }
}
