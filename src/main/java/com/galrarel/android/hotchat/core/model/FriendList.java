/*
 * Holds a parsed friend-list response (friends, a friend-to-group map, group names with an "order"
 * entry, and remarks keyed by aya) and derives lookup maps, sorted order, section offsets and
 * groups from it. normalizeFriends must run first, because it fills the aya, jid and phone maps
 * that buildGroups and removeFriend read, and it sets the remarks that change display names.
 * updateSortKeys must run before sortFriendsByName and rebuildSectionIndex, because both read the
 * pinyin and initial it computes. Sorting must come before the section index so that each initial
 * forms one contiguous run. addFriend and removeFriend keep the list, the maps and the group
 * member lists in step.
 */
package com.galrarel.android.hotchat.core.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.pinyin.PinyinHelper;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.Logger;
import com.galrarel.android.hotchat.lib.util.NumberFormatter;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FriendList extends BaseResponse {

	/**
	 * Raw entries from "buddys"; until normalizeFriends runs, this may still hold entries with
	 * missing fields.
	 */
	@Expose
	@SerializedName("buddys")
	private List<Friend> friends = new ArrayList<>();
	
	/**
	 * Filled only by normalizeFriends and addFriend; if two friends share an aya, the later one
	 * wins.
	 */
	private Map<String, Friend> friendsByAya = new HashMap<>();
	
	private Map<String, Friend> friendsByPhone = new HashMap<>();
	
	private Map<String, Friend> friendsByJid = new HashMap<>();
	
	/**
	 * Maps the char code of an initial to the list position of the first friend with that initial,
	 * for example 'A' (65) to 0.
	 */
	private Map<Integer, Integer> sectionIndex = new HashMap<>();
	
	/**
	 * Friend aya to group id, so in this data a friend maps to at most one group.
	 */
	@Expose
	@SerializedName("g_buddy")
	private Map<String, String> friendGroups;

	/**
	 * Group id to group name, plus a special "order" key whose value is a pipe-separated list of
	 * group ids.
	 */
	@Expose
	@SerializedName("groups")
	private Map<String, String> groupNames;
	
	/**
	 * Aya to remark text, applied to friends by normalizeFriends.
	 */
	@Expose
	@SerializedName("mn")
	private Map<String, String> nicknames;
	
	/**
	 * Not read from JSON; buildGroups rebuilds this list and groupsById together.
	 */
	private List<Group> groups = new ArrayList<>();
	
	private Map<String, Group> groupsById = new HashMap<>();
	
	public List<Friend> getFriends() {
		return friends;
	}
	
	public Map<String, Friend> getFriendsByAya() {
		return friendsByAya;
	}
	
	public Map<String, Friend> getFriendsByJid() {
		return friendsByJid;
	}
	
	public Map<String, Friend> getFriendsByPhone() {
		return friendsByPhone;
	}
	
	public Map<Integer, Integer> getSectionIndex() {
		return sectionIndex;
	}
	
	/**
	 * The display-name check runs before any remarks are applied, so it tests the nickname alone;
	 * a friend with an empty nickname is dropped even if a remark exists.
	 */
	public void normalizeFriends() {
		long now = System.currentTimeMillis();
		List<Friend> removeList = new ArrayList<>();
		Friend aFriend;
		for (Iterator<Friend> it = friends.iterator(); it.hasNext();) {
			aFriend = it.next();
			if (TextUtils.isEmpty(aFriend.getPhone()) || TextUtils.isEmpty(aFriend.getAya()) || TextUtils.isEmpty(aFriend.getJid()) || TextUtils.isEmpty(aFriend.getDisplayName())) {
				// Dropped entries are collected here and removed after the loop, since the loop
				// never calls it.remove().
				removeList.add(aFriend);
			} else {
				// Every kept friend gets the same timestamp, taken once before the loop.
				aFriend.setTimestamp(now);
				friendsByAya.put(aFriend.getAya(), aFriend);
				friendsByJid.put(aFriend.getJid(), aFriend);
				friendsByPhone.put(aFriend.getPhone(), aFriend);
			}
		}
		
		// set remarks
		if (nicknames != null) {
			// Remarks for an aya that has no kept friend are ignored.
			for (String userAya : nicknames.keySet()) {
				Friend exist = friendsByAya.get(userAya);
				if (exist != null) {
					exist.setRemark(nicknames.get(userAya).trim());
				}
			}
		}
		
		if (removeList.size() > 0) {
			friends.removeAll(removeList);
			
			// Debug toast reporting how many entries were dropped.
			ToastUtils.showDebugToastText(LibApplication.getStringRes(R.string.find) + removeList.size() + LibApplication.getStringRes(R.string.number_of_error));
		}
	}
	
	public void removeEmptyGroups() {
		if (groups != null) {
			Group group;
			// Walks backwards so that removing index i does not shift the entries still to be
			// checked.
			for (int i = groups.size() - 1; i >= 0; i--) {
				group = groups.get(i);
				if ((group == null) || (group.getMemberIds() == null) || (group.getMemberIds().size() < 1)) {
					groups.remove(i);
				}
			}
		}
	}
	
	
	public void updateSortKeys() {
		if (friends != null) {
			for (Friend aFriend : friends) {
				aFriend.computeInitial();
			}
		}
	}
	
	/**
	 * Friends whose initial is "#" sort after all others; every other pair, and two "#" friends,
	 * compare by pinyin with an English-locale Collator.
	 */
	public void sortFriendsByName() {
		if (friends != null) {
			Collections.sort(friends, new Comparator<FriendList.Friend>() {

				@Override
				public int compare(Friend lhs, Friend rhs) {
					if (lhs.getInitial().equals("#") && !rhs.getInitial().equals("#")) {
						return 1;
					} else if (!lhs.getInitial().equals("#") && rhs.getInitial().equals("#")) {
						return -1;
					} else {
						return Collator.getInstance(Locale.ENGLISH).compare(lhs.getPinyin(), rhs.getPinyin());
					}
				}
			});
			
		}
	}
	
	/**
	 * Example: initials A, A, B, # in that order give {65:0, 66:2, 35:3}. getSectionKey fails if
	 * computeInitial has not run yet.
	 */
	public void rebuildSectionIndex() {
		sectionIndex.clear();
		
		int index = 0;
		int sectionKey;
		for (Friend aFriend : friends) {
			sectionKey = aFriend.getSectionKey();
			if (!sectionIndex.containsKey(sectionKey)) {
				sectionIndex.put(sectionKey, index);
			}
			
			index++;
		}
	}
	
	public List<Group> getGroups() {
		return groups;
	}
	
	public Map<String, Group> getGroupsById() {
		return groupsById;
	}
	
	/**
	 * Clears and rebuilds the groups from groupNames, then assigns members through friendGroups.
	 * If groupNames is null or empty, no groups remain.
	 */
	public void buildGroups() {
		groupsById.clear();
		groups.clear();
		
		if ((groupNames != null) && (groupNames.size() > 0)) {
			Group group;
			Map<String, Integer> indexMap = new HashMap<>();
			for (String groupId : groupNames.keySet()) {
				// The "order" entry is parsed into indexMap and does not become a group.
				if ("order".equals(groupId)) {
					parseOrder(groupNames.get(groupId), indexMap);
				} else {
					group = new Group();
					group.setGroupId(groupId);
					group.setGroupName(groupNames.get(groupId));
					groups.add(group);
					groupsById.put(groupId, group);
				}
			}
			
			// Runs after the loop, so indexMap is complete wherever the "order" key fell during
			// iteration; with no "order" key, indexMap stays empty and sortGroups leaves the
			// groups unsorted.
			sortGroups(indexMap);
			
			if (friendGroups != null) {
				String friendId;
				String groupId;
				Group targetGroup;
				Friend targetFriend;
				for (Iterator<String> it = friendGroups.keySet().iterator(); it.hasNext();) {
				  friendId = it.next();
				  groupId = friendGroups.get(friendId);
				  
				  targetGroup = groupsById.get(groupId);
				  // Unknown groups and friends are logged and skipped, so memberIds only ever
				  // holds ayas present in friendsByAya.
				  if (targetGroup != null) {
					  targetFriend = friendsByAya.get(friendId);
					  if (targetFriend != null) {
						  targetGroup.getMemberIds().add(friendId);
						  targetFriend.setGroupId(groupId);
					  } else {
						  Logger.info("friends_list", "not exist friend hotchat:" + friendId);
					  }
				  } else {
					  Logger.info("friends_list", "not exist group id:" + groupId);
				  }
				}
			}
		}
	}
	
	/**
	 * Sorts only when the order map has as many entries as there are groups and holds every group
	 * id. Otherwise groups keep map iteration order and a debug toast is shown.
	 */
	public void sortGroups(final Map<String, Integer> indexMap) {
		if (groups.size() != indexMap.size() || !hasOrderForAllGroups(indexMap)) {
			ToastUtils.showDebugToastText("group order error!");
		} else {
			Collections.sort(groups, new Comparator<Group>() {

				private int compareByOrder(Group lhs, Group rhs) {
					// Indices come from parseOrder and are 0 or more, so the subtraction stays
					// small and never overflows.
					return indexMap.get(lhs.getGroupId()) - indexMap.get(rhs.getGroupId());
				}
				
				@Override
				public int compare(Group lhs, Group rhs) {
					return compareByOrder(lhs, rhs);
				}
			});
		}
	}
	
	private boolean hasOrderForAllGroups(Map<String, Integer> indexMap) {
		for (Group group : groups) {
			if (!indexMap.containsKey(group.getGroupId())) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Gives each key its list position, for example [x, y] becomes {x:0, y:1}; a repeated key
	 * keeps its last position.
	 */
	public void fillIndexMap(List<String> keys, Map<String, Integer> outIndexMap) {
		int index = 0;
		for (String key : keys) {
			outIndexMap.put(key, index);
			
			index++;
		}
	}
	
	/**
	 * convert order string to index map
	 */
	public void parseOrder(String orderStr, Map<String, Integer> outIndexMap) {
		outIndexMap.clear();
		
		// Splits on a literal pipe; empty segments are skipped without using an index, so "|a||b|"
		// becomes {a:0, b:1}, and "a|b|a" becomes {a:2, b:1}.
		String[] values = orderStr.split("[|]");
		int index = 0;
		for (String value : values) {
			if (!TextUtils.isEmpty(value)) {
				outIndexMap.put(value, index++);
			}
		}
	}
	
	/**
	 * Returns null when the response or its user is null. The new friend is appended unsorted,
	 * with no initial, remark, group or timestamp, so updateSortKeys, sorting and
	 * rebuildSectionIndex must run again before it is shown in sections.
	 */
	public Friend addFriend(AddFriendResponse addFriendResp) {
		Friend friend = null;
		if ((addFriendResp != null) && (addFriendResp.getUser() != null)) {
			// If the list is null, the three maps are replaced with empty ones as well.
			if (friends == null) {
				friends = new ArrayList<>();
				friendsByAya = new HashMap<>();
				friendsByPhone = new HashMap<>();
				friendsByJid = new HashMap<>();
			}
			
			friend = new Friend();
			friend.countryCode = addFriendResp.getUser().getCountryCode();
			friend.phone = addFriendResp.getUser().getPhone();
			friend.aya = addFriendResp.getUser().getAya();
			friend.jid = addFriendResp.getUser().getJid();
			friend.gender = addFriendResp.getUser().getGender();
			friend.signature = addFriendResp.getUser().getSignature();
			friend.region = addFriendResp.getUser().getRegion();
			friend.birthday = addFriendResp.getUser().getBirthday();
			friend.nickName = addFriendResp.getUser().getNickName();
			friend.photo = addFriendResp.getUser().getPhoto();
			
			friendsByAya.put(friend.aya, friend);
			friendsByPhone.put(friend.phone, friend);
			friendsByJid.put(friend.jid, friend);
			
			friends.add(friend);
		}
		
		return friend;
	}
	
	/**
	 * The list entry is matched by aya rather than by identity, and only the first match is
	 * removed.
	 */
	public void removeFriend(Friend friend) {
		if (friend != null) {
			friendsByJid.remove(friend.getJid());
			friendsByAya.remove(friend.getAya());
			friendsByPhone.remove(friend.getPhone());

			for (Iterator<Friend> it = friends.iterator(); it.hasNext();) {
				if(TextUtils.equals((it.next()).getAya(), friend.getAya())){
					it.remove();
					break;
				}
			}
			
			String groupId = friend.getGroupId();
			if (!TextUtils.isEmpty(groupId)) {
				// In this class groupId is only assigned in buildGroups, and always to an id
				// present in groupsById.
				groupsById.get(groupId).getMemberIds().remove(friend.getAya());
			}
		}
	}
	
	/**
	 * One contact: JSON fields plus local state (checked selection flag, group id, pinyin,
	 * initial, remark, timestamp).
	 */
	public static class Friend implements Serializable {
		private boolean checked;
		@Expose
		@SerializedName("cc")
		private String countryCode;
		@Expose
		@SerializedName("phone")
		private String phone;
		@Expose
		@SerializedName("aya")
		private String aya;
		@Expose
		@SerializedName("jid")
		private String jid;
		@Expose
		@SerializedName("sex")
		private String gender;
		@Expose
		@SerializedName("signature")
		private String signature;
		@Expose
		@SerializedName("region")
		private String region;
		@Expose
		@SerializedName("dob")
		private String birthday;
		@Expose
		@SerializedName("nn")
		private String nickName;
		@Expose
		@SerializedName("photo")
		private String photo;
		private String groupId;
		private String pinyin;
		private String initial;
		
		/**
		 * Starts empty, so getDisplayName falls back to the nickname.
		 */
		private String remark = "";
		
		private long timestamp;
		
		public void setTimestamp(long timestamp) {
			this.timestamp = timestamp;
		}
		
		public void setCountryCode(String countryCode) {
			this.countryCode = countryCode;
		}
		
		public void setChecked(boolean checked) {
			this.checked = checked;
		}
		
		public boolean isChecked() {
			return checked;
		}
		
		public String getCountryCode() {
			return countryCode;
		}
		
		public void setPhone(String phone) {
			this.phone = phone;
		}
		
		public String getPhone() {
			return phone;
		}
		
		public void setSignature(String signature) {
			this.signature = signature;
		}
		
		public String getAya() {
			return aya;
		}
		
		public void setPhoto(String logo) {
			this.photo = logo;
		}
		
		public String getSignature() {
			return signature;
		}
		
		public void setGender(String gender) {
			this.gender = gender;
		}
		
		public String getJid() {
			return jid;
		}
		
		public void setRegion(String region) {
			this.region = region;
		}
		
		public String getPhoto() {
			return photo;
		}
		
		public void setBirthday(String birthday) {
			this.birthday = birthday;
		}
		
		public String getGender() {
			return gender;
		}
		
		public void setGroupId(String groupId) {
			this.groupId = groupId;
		}
		
		public String getRegion() {
			return region;
		}
		
		public void setNickName(String nickName) {
			this.nickName = nickName;
		}
		
		public String getBirthday() {
			return birthday;
		}
		
		public long getTimestamp() {
			return timestamp;
		}
		
		/**
		 * Null becomes an empty string, and the value is trimmed.
		 */
		public void setRemark(String remark) {
			if (remark == null) {
				remark = "";
			}
			remark = remark.trim();
			this.remark = remark;
		}
		
		public String getGroupId() {
			return groupId;
		}
		
		/**
		 * A null nickname is stored back as an empty string; the returned value is trimmed, but
		 * the field itself keeps any spaces.
		 */
		public String getNickName() {
			if (this.nickName == null) {
				this.nickName = "";
			}
			
			return this.nickName.trim();
		}
		
		public String getRemark() {
			return remark;
		}
		
		/**
		 * Example: remark "" and nickname " Bob " give "Bob"; remark "Boss" gives "Boss".
		 */
		public String getDisplayName() {
			String remark = getRemark();
			
			return TextUtils.isEmpty(remark) ? getNickName() : remark;
		}
		
		public String getPinyin() {
			return pinyin;
		}
		
		public String getInitial() {
			return initial;
		}
		
		/**
		 * Char code of the initial, for example 'B' gives 66 and '#' gives 35; initial is null
		 * until computeInitial runs.
		 */
		public int getSectionKey() {
			return ((int)initial.charAt(0));
		}
		
		/**
		 * Defaults to pinyin "" and initial "#". The initial becomes the upper-cased first pinyin
		 * character only when that character is A to Z, so pinyin starting with "z" gives "Z".
		 * All-digit pinyin keeps "#".
		 */
		public void computeInitial() {
			pinyin = "";
			initial = "#";
			String name = getDisplayName().trim();
			if (!TextUtils.isEmpty(name)) {
				pinyin = PinyinHelper.toPinyin(name);
				
				if (NumberFormatter.isDigits(pinyin)) {
					return;
				}
				
				String iniChar = pinyin.substring(0, 1).toUpperCase();
				
				if (iniChar.matches("[A-Z]")) {
					initial = iniChar;
				}
			}
		}
		
	}
	
	/**
	 * A named group whose memberIds list holds friend ayas; it starts empty and is filled by
	 * buildGroups.
	 */
	public static class Group implements Serializable {
		private String groupId;
		private String groupName;
		private List<String> memberIds = new ArrayList<>();
		
		public String getGroupId() {
			return groupId;
		}
		
		public void setGroupId(String groupId) {
			this.groupId = groupId;
		}
		
		public String getGroupName() {
			return groupName;
		}
		
		public void setGroupName(String groupName) {
			this.groupName = groupName;
		}
		
		public List<String> getMemberIds() {
			return memberIds;
		}
		
	}
	
}
