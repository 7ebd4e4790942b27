/*
 * Tracks praise notifications in two layers. A counter object holding the count, the latest
 * target, the praised flag and a timestamp lives in the object sub-cache under PRAISE_OR_COMMENT.
 * getInstance returns that object or a fresh unsaved one, so a mutator's change persists only if
 * it puts the object back. Individual records are rows in push_friends_praise or push_news_praise,
 * scoped to the current user and mirrored newest first by soft-referenced lists. ensureUser drops
 * those lists when the user changes, and the list getters reload them from the database on demand.
 */
package com.galrarel.android.hotchat.server;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.xmpp.PacketParser;
import com.galrarel.android.hotchat.core.message.BaseMessage;
import com.galrarel.android.hotchat.core.message.notice.ArticleMessage;
import com.galrarel.android.hotchat.core.message.notice.ArticleNoticeMessage;
import com.galrarel.android.hotchat.core.message.notice.DefaultFeedMessage;
import com.galrarel.android.hotchat.core.message.notice.FeedMessage;
import com.galrarel.android.hotchat.core.message.notice.ShortFeedMessage;
import com.galrarel.android.hotchat.core.message.notice.ShortFeedNoticeMessage;
import com.galrarel.android.hotchat.core.model.TimeInfo;
import com.galrarel.android.hotchat.lib.util.StringUtils;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class PraiseManager implements Serializable {
	/**
	 * One stored praise row; id is the table's autoincrement key, which markRead uses to find both
	 * the row and its cached copy.
	 */
	public static class PraiseRecord {
		long id;
		private BaseMessage target;
		private int state;//0未读, 1已读
		
		public BaseMessage getTarget() {
			return target;
		}
		
		public void setState(int state) {
			this.state = state;
		}
		
		public int getState() {
			return this.state;
		}
		
		public long getId() {
			return this.id;
		}
	}
	
	private int count;
	private TimeInfo praiseTimer = new TimeInfo();
	private BaseMessage praiseTarget;
	private boolean praised;
	/**
	 * The garbage collector may clear these lists at any time; a null reference and a cleared
	 * referent both mean the list is reloaded from the database.
	 */
	private static SoftReference<List<PraiseRecord>> friendsPraiseCache;
	private static SoftReference<List<PraiseRecord>> newsPraiseCache;
	private static String userKey;//当前用户标识
	
	/**
	 * Rows start unread (state 0) and are tagged with the current user id so getUserWhereClause
	 * can filter them; returns the new row id, or -1 if SQLite rejected the insert.
	 */
	private static long insertPraise(String table, String info) {
		SQLiteDatabase db = PushMessageDbHelper.getInstance().getWritableDatabase();
		ContentValues v = new ContentValues();
		v.put("info", info);
		v.put("state", 0);
		v.put("user", CurrentUserManager.getCurrentUser().getUserId());
		long id = db.insert(table, null, v);
		db.close();
		return id;
	}
	
	/**
	 * Returns a copy, so callers can't add or remove cached entries, but the records are shared
	 * and setState changes the cached ones.
	 */
	public static List<PraiseRecord> getFriendsPraises() {
		return new ArrayList<PraiseManager.PraiseRecord>(getFriendsCache());
	}
	
	/**
	 * Ordered by id descending so the newest row comes first, which matches addPraise inserting at
	 * index 0; each info string is parsed back into a message with PacketParser.
	 */
	private static List<PraiseRecord> queryPraises(String table) {
		List<PraiseRecord> list = new ArrayList<PraiseManager.PraiseRecord>();
		SQLiteDatabase db = PushMessageDbHelper.getInstance().getReadableDatabase();
		Cursor c = db.query(table,
				new String[] {"id", "info", "state"},
				PushMessageDbHelper.getUserWhereClause(),
				null,
				null,
				null,
				"id desc");
		if(c != null) {
			while(c.moveToNext()) {
				PraiseRecord r = new PraiseRecord();
				r.id = c.getInt(0);
				r.target = PacketParser.parse(c.getString(1));
				r.state = c.getInt(2);
				list.add(r);
			}
			c.close();
		}
		
		db.close();
		return list;
	}
	
	public static void setCount(int count) {
		PraiseManager o = getInstance();
	    o.count = count;
		CacheManager.getObjectSubCache().put(CacheKey.PRAISE_OR_COMMENT, o);
	}
	
	/**
	 * Every message type raises the count and becomes the target, but only a FeedMessage or an
	 * ArticleMessage gets a stored record.
	 */
	public static void addPraise(BaseMessage msg) {
		PraiseManager.ensureUser();
		
		PraiseManager o = getInstance();
	    o.count++;
	    o.praiseTarget = msg;
	    o.praised = true;
	    long millis = 0;
	    if(msg instanceof FeedMessage) {
	    	millis = ((FeedMessage) msg).getTimestamp();
	    } else if(msg instanceof ShortFeedMessage) {
	    	millis = ((ShortFeedMessage) msg).getTimestamp();
	    } else if(msg instanceof ArticleMessage) {
	    	millis = ((ArticleMessage) msg).getTimestamp();
	    }
	    // The message timestamp is multiplied by 1000 before it is stored, e.g. 1500 becomes
	    // 1500000; types other than the three listed keep 0.
	    o.praiseTimer.setTimestamp(millis * 1000);
		CacheManager.getObjectSubCache().put(CacheKey.PRAISE_OR_COMMENT, o);
		
		PraiseRecord r = new PraiseRecord();
		r.state = 0;
		r.target = msg;
		if(msg instanceof FeedMessage) {
			r.id = insertPraise("push_friends_praise", msg.toString());
			// The row is written first, and a list that is not loaded is left alone, because the
			// next getFriendsCache query will read the new row.
			List<PraiseRecord> cache = friendsPraiseCache == null ? null : friendsPraiseCache.get();
			if(cache != null) {
				cache.add(0, r);
			}
		} else if(msg instanceof ArticleMessage) {
			r.id = insertPraise("push_news_praise", msg.toString());
			List<PraiseRecord> cache = newsPraiseCache == null ? null : newsPraiseCache.get();
			if(cache != null) {
				cache.add(0, r);
			}
		}
	}
	
	private static void clearCache(SoftReference<List<PraiseRecord>> ref) {
		if(ref != null) {
			List<PraiseRecord> cache = ref.get();
			if(cache != null) {
				cache.clear();
			}
		}
	}

	/**
	 * Empties the cached list in place and deletes only the current user's rows, so other users'
	 * praises remain.
	 */
	private static void clearPraises(SoftReference<List<PraiseRecord>> ref, String table) {
		if(ref != null) {
			List<PraiseRecord> cache = ref.get();
			if(cache != null) {
				cache.clear();
			}
		}
		
		SQLiteDatabase db = PushMessageDbHelper.getInstance().getWritableDatabase();
		db.delete(table, PushMessageDbHelper.getUserWhereClause(), null);
		db.close();
	}

	/**
	 * The cached copy is found by id and the row is updated by id alone; the loop stops at the
	 * first match because ids are unique keys.
	 */
	private static void markPraiseRead(SoftReference<List<PraiseRecord>> ref, String table, long id) {
		if(ref != null) {
			List<PraiseRecord> cache = ref.get();
			if(cache != null) {
				for(PraiseRecord r : cache) {
					if(r.id == id) {
						r.state = 1;
						break;
					}
				}
			}
		}
		
		SQLiteDatabase db = PushMessageDbHelper.getInstance().getWritableDatabase();
		ContentValues v = new ContentValues();
		v.put("state", 1);
		db.update(table, v, "id = " + id, null);
		db.close();
	}
	
	/**
	 * The count and target are reset only when the target belongs to the list being cleared
	 * (FeedMessage for friends, ArticleMessage for news); the table rows are deleted either way.
	 */
	public static void clearPraiseTarget(boolean isFriendsPraise) {
		PraiseManager o = getInstance();
	    if(o.praiseTarget != null) {
	    	if(isFriendsPraise ? o.praiseTarget instanceof FeedMessage : o.praiseTarget instanceof ArticleMessage) {
	    		o.praiseTarget = null;
	    		o.count = 0;
	    		CacheManager.getObjectSubCache().put(CacheKey.PRAISE_OR_COMMENT, o);
	    	}
	    }
	    
	    if(isFriendsPraise) {
	    	clearPraises(friendsPraiseCache, "push_friends_praise");
	    } else {
	    	clearPraises(newsPraiseCache, "push_news_praise");
	    }
	}
	
	public static void markRead(boolean isFriendsPraise, long praiseId) {
		PraiseManager.ensureUser();
		if(isFriendsPraise) {
			markPraiseRead(friendsPraiseCache, "push_friends_praise", praiseId);
		} else {
			markPraiseRead(newsPraiseCache, "push_news_praise", praiseId);
		}
	}
	
	/**
	 * Two feed praises match when both have a sender and content with the same sender getAya and
	 * the same content getBlogId; a DefaultFeedMessage on either side never matches.
	 */
	private static boolean isSameFriendsPraise(BaseMessage a, BaseMessage b) {
		if(a instanceof DefaultFeedMessage || b instanceof DefaultFeedMessage) {
			return false;
		}
		if(!(a instanceof FeedMessage && b instanceof FeedMessage)) {
			return false;
		}
		if(((FeedMessage) a).getSender() == null || ((FeedMessage) a).getContent() == null) {
			return false;
		}
		if(((FeedMessage) b).getSender() == null || ((FeedMessage) b).getContent() == null) {
			return false;
		}
		String userId1 = ((FeedMessage)a).getSender().getAya();
		String bulletinSerialNumber1 = ((FeedMessage)a).getContent().getBlogId();
		String userId2 = ((FeedMessage)b).getSender().getAya();
		String bulletinSerialNumber2 = ((FeedMessage)b).getContent().getBlogId();
		return TextUtils.equals(userId1, userId2) && TextUtils.equals(bulletinSerialNumber1, bulletinSerialNumber2);
	}

	/**
	 * Same rule for articles, where an ArticleNoticeMessage never matches.
	 */
	private static boolean isSameNewsPraise(BaseMessage a, BaseMessage b) {
		if(a instanceof ArticleNoticeMessage || b instanceof ArticleNoticeMessage) {
			return false;
		}
		if(!(a instanceof ArticleMessage && b instanceof ArticleMessage)) {
			return false;
		}
		if(((ArticleMessage)a).getSender() == null || ((ArticleMessage)a).getContent() == null) {
			return false;
		}
		if(((ArticleMessage)b).getSender() == null || ((ArticleMessage)b).getContent() == null) {
			return false;
		}
		String userId1 = ((ArticleMessage)a).getSender().getAya();
		String bulletinSerialNumber1 = ((ArticleMessage)a).getContent().getBlogId();
		String userId2 = ((ArticleMessage)b).getSender().getAya();
		String bulletinSerialNumber2 = ((ArticleMessage)b).getContent().getBlogId();
		return TextUtils.equals(userId1, userId2) && TextUtils.equals(bulletinSerialNumber1, bulletinSerialNumber2);
	}

	/**
	 * Same rule for short feeds, where a ShortFeedNoticeMessage never matches.
	 */
	private static boolean isSameCommentPraise(BaseMessage a, BaseMessage b) {
		if(a instanceof ShortFeedNoticeMessage || b instanceof ShortFeedNoticeMessage) {
			return false;
		}
		if(!(a instanceof ShortFeedMessage && b instanceof ShortFeedMessage)) {
			return false;
		}
		if(((ShortFeedMessage)a).getSender() == null || ((ShortFeedMessage)a).getContent() == null) {
			return false;
		}
		if(((ShortFeedMessage)b).getSender() == null || ((ShortFeedMessage)b).getContent() == null) {
			return false;
		}
		String userId1 = ((ShortFeedMessage)a).getSender().getAya();
		String bulletinSerialNumber1 = ((ShortFeedMessage)a).getContent().getBlogId();
		String userId2 = ((ShortFeedMessage)b).getSender().getAya();
		String bulletinSerialNumber2 = ((ShortFeedMessage)b).getContent().getBlogId();
		return TextUtils.equals(userId1, userId2) && TextUtils.equals(bulletinSerialNumber1, bulletinSerialNumber2);
	}
	
	public static List<PraiseRecord> getNewsPraises() {
		return new ArrayList<PraiseManager.PraiseRecord>(getNewsCache());
	}

	public static BaseMessage getTarget() {
		PraiseManager o = getInstance();
		return o.praiseTarget;
	}

	/**
	 * Compares only against the latest stored target, so a praise that matches an earlier one is
	 * not reported as a duplicate.
	 */
	public static boolean isDuplicatePraise(BaseMessage ct) {
		BaseMessage target = getTarget();
		if(target != null) {
			return isSameFriendsPraise(target, ct) || isSameNewsPraise(target, ct) || isSameCommentPraise(target, ct);
		}
		return false;
	}
	
	public static int getCount() {
		PraiseManager o = getInstance();
		return o.count;
	}
	
	public static boolean isPraised() {
		PraiseManager o = getInstance();
		return o.praised;
	}

	/**
	 * Clears the flag and the count but keeps the target and the timestamp, so isDuplicatePraise
	 * still sees the last target.
	 */
	public static void reset() {
		PraiseManager o = getInstance();
		o.praised = false;
		o.count = 0;
		CacheManager.getObjectSubCache().put(CacheKey.PRAISE_OR_COMMENT, o);
	}

	public static TimeInfo getPraiseTimer() {
		PraiseManager o = getInstance();
		return o.praiseTimer;
	}
	
	/**
	 * The first call only records the user, and later calls compare against it.
	 */
	private static void ensureUser() {
		if(userKey == null) {
			userKey = CurrentUserManager.getCurrentUser().getUserId();
		} else if(!StringUtils.isEqual(userKey, CurrentUserManager.getCurrentUser().getUserId())) {
			// Dropped, not emptied: an empty cached list would be returned as is and the new
			// user's rows would never be read from the database.
			friendsPraiseCache = null;
			newsPraiseCache = null;
			userKey = CurrentUserManager.getCurrentUser().getUserId();
		}
	}
	
	/**
	 * A missing cache entry yields defaults (count 0, no target, not praised) without storing
	 * them.
	 */
	private static PraiseManager getInstance() {
		PraiseManager o = (PraiseManager) CacheManager.getObjectSubCache().get(CacheKey.PRAISE_OR_COMMENT);
		if(o == null) {
			o = new PraiseManager();
		}
		return o;
	}

	/**
	 * Returns the live cached list; the public getter wraps it in a copy.
	 */
	private static List<PraiseRecord> getFriendsCache() {
		PraiseManager.ensureUser();
		
		List<PraiseRecord> list;
		if(friendsPraiseCache != null) {
			list = friendsPraiseCache.get();
		} else {
			list = null;
		}
		if(list != null) {
			return list;
		}
		list = queryPraises("push_friends_praise");
		friendsPraiseCache = new SoftReference<List<PraiseRecord>>(list);
		return list;
	}
	
	/**
	 * Same flow as getFriendsCache, for the news table.
	 */
	private static List<PraiseRecord> getNewsCache() {
		PraiseManager.ensureUser();
		
		List<PraiseRecord> list;
		if(newsPraiseCache != null) {
			list = newsPraiseCache.get();
		} else {
			list = null;
		}
		if(list != null) {
			return list;
		}
		list = queryPraises("push_news_praise");
		newsPraiseCache = new SoftReference<List<PraiseRecord>>(list);
		return list;
	}
}
