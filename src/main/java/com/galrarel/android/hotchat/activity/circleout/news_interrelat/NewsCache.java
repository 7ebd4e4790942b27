/*
 * Caches news feeds per category in one map stored under a single cache key, and records viewed
 * document ids in a second map used as a set. Each writer reads its map, creates one if none is
 * cached, changes it and puts it back, so the first write stores a new map.
 */
package com.galrarel.android.hotchat.activity.circleout.news_interrelat;

import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.model.News.NewsFeedResponse;
import com.galrarel.android.hotchat.lib.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class NewsCache {

    /**
     * Returns null both when no map is cached and when the category has no entry; the temporary
     * empty map only lets the lookup run.
     */
    public static NewsFeedResponse getNews(String catId) {
        Map<String, NewsFeedResponse> map = (Map<String, NewsFeedResponse>) CacheManager.getObjectSubCache().get(CacheKey.NEWS_MAP);
        if (map == null) {
            map = new HashMap<String, NewsFeedResponse>();
        }

        if (map.get(catId) != null) {
            return map.get(catId);
        } else {
            return null;
        }
    }

    /**
     * Drops every cached feed by storing a new empty map, but only when the item's time string is
     * non-empty; otherwise the cache is left as it is.
     */
    public static void resetNewsMap(NewsFeedResponse.NewsItem newsItem) {
        if (!StringUtils.isEmpty(newsItem.getTime())) {
            Map<String, NewsFeedResponse> map = new HashMap<String, NewsFeedResponse>();
            CacheManager.getObjectSubCache().put(CacheKey.NEWS_MAP, map);
        }


    }

    /**
     * For a category already cached, the headlines are replaced and the new items are merged into
     * the existing list. With [a, b] stored and [c] arriving, isAddFront gives [c, a, b] and false
     * gives [a, b, c]. Items are not de-duplicated. A category seen for the first time stores the
     * given response object itself.
     */
    public static void cacheNews(NewsFeedResponse newsFeedResponse, String catId, boolean isAddFront) {
        Map<String, NewsFeedResponse> map = (Map<String, NewsFeedResponse>) CacheManager.getObjectSubCache().get(CacheKey.NEWS_MAP);
        if (map == null) {
            map = new HashMap<String, NewsFeedResponse>();
        }

        NewsFeedResponse newsResponse = map.get(catId);

        if (newsResponse != null) {
            newsResponse.setHeadlines(newsFeedResponse.getHeadlines());
            if (isAddFront) {
                newsResponse.getNewsItems().addAll(0, newsFeedResponse.getNewsItems());
            } else {
                newsResponse.getNewsItems().addAll(newsFeedResponse.getNewsItems());
            }


            map.put(catId, newsResponse);
            CacheManager.getObjectSubCache().put(CacheKey.NEWS_MAP, map);
        } else {
            map.put(catId, newsFeedResponse);
            CacheManager.getObjectSubCache().put(CacheKey.NEWS_MAP, map);
        }

    }


    /**
     * The id is stored as both key and value; a repeated id leaves the map unchanged, but the map
     * is still written back.
     */
    public static void markNewsSeen(String docId) {
        Map<String, String> docIdMap = (Map<String, String>) CacheManager.getObjectSubCache().get(CacheKey.HAVE_SEEN_NEWS);
        if (docIdMap == null) {
            docIdMap = new HashMap<String, String>();
        }
        if (!docIdMap.containsKey(docId)) {
            docIdMap.put(docId, docId);
        }
        CacheManager.getObjectSubCache().put(CacheKey.HAVE_SEEN_NEWS, docIdMap);
    }

    /**
     * Only reads: a missing map counts as nothing seen and is not stored.
     */
    public static boolean isNewsSeen(String docId) {
        Map<String, String> docIdMap = (Map<String, String>) CacheManager.getObjectSubCache().get(CacheKey.HAVE_SEEN_NEWS);
        if (docIdMap == null) {
            docIdMap = new HashMap<String, String>();
        }
        return docIdMap.containsKey(docId);
    }
}
