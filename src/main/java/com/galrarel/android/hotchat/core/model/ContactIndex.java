/*
 * Builds an alphabetical contact index. Each ContactEntry first derives an index letter and pinyin
 * text from its name. sortEntries then orders the shared entries list, and buildPositions records
 * the first list position of each letter. computeIndexLetter must run on every entry before
 * sorting, and buildPositions must run after sortEntries, or the positions describe the old order.
 * IndexSets groups string sets under integer or string keys for each entry's friend, group, tag
 * and block data.
 */
package com.galrarel.android.hotchat.core.model;

import android.text.TextUtils;

import com.galrarel.android.hotchat.core.pinyin.PinyinHelper;

import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ContactIndex implements Serializable {

    private List<ContactEntry> entries;

    private Map<String, ContactEntry> nameMap;

    private Set<String> keySet;

    /**
     * Maps the char code of an index letter to the position of the first entry with that letter in
     * entries.
     */
    private Map<Integer, Integer> positionMap;

    public ContactIndex() {
        this.entries = new ArrayList<>();
        this.nameMap = new HashMap<>();
        this.keySet = new HashSet<>();
        this.positionMap = new HashMap<>();
    }

    /**
     * Lists of zero or one entry stay as they are. Every entry needs a non-null index letter,
     * since each comparison calls equals on it.
     */
    public void sortEntries() {
        if (entries == null || entries.size() <= 1) {
            return;
        }
        // Entries indexed under "#" go last, the rest by pinyin
        Collections.sort(entries, new Comparator<ContactEntry>() {
            @Override
            public int compare(ContactEntry lhs, ContactEntry rhs) {
                if (lhs.getIndexLetter().equals("#")) {
                    if (!rhs.getIndexLetter().equals("#")) {
                        return 1;
                    }
                } else if (rhs.getIndexLetter().equals("#")) {
                    return -1;
                }
                // Null pinyin text compares as the empty string, which sorts before any other
                // text. An entry whose empty name took the "#" branch may still have null
                // pinyinText.
                String lhsText = lhs.getPinyinText() == null ? "" : lhs.getPinyinText();
                String rhsText = rhs.getPinyinText() == null ? "" : rhs.getPinyinText();
                // Within the lettered group or within the "#" group, an English Collator decides
                // the order, so case weighs less than the base letters: "li" comes before "Wang".
                return Collator.getInstance(Locale.ENGLISH)
                        .compare(lhsText, rhsText);
            }
        });
    }

    public List<ContactEntry> getEntries() {
        return entries;
    }

    public Map<String, ContactEntry> getNameMap() {
        return nameMap;
    }

    /**
     * Clears the map before filling it, so a rebuild after re-sorting drops old starting
     * positions.
     */
    public void buildPositions() {
        if (entries == null) {
            return;
        }
        if (positionMap == null) {
            return;
        }
        positionMap.clear();
        int position = 0;
        for (ContactEntry entry : entries) {
            int key = entry.getIndexCode();
            // Only the first position for each code is kept: sorted letters A, A, B, # give {65:
            // 0, 66: 2, 35: 3}.
            if (!positionMap.containsKey(key)) {
                positionMap.put(key, position);
            }
            position++;
        }
    }

    public Map<Integer, Integer> getPositionMap() {
        return positionMap;
    }



    public static class IndexSets implements Serializable {

        private Map<Integer, Set<String>> idSets;

        private Map<String, Set<String>> nameSets;

        public Map<Integer, Set<String>> getIdSets() {
            return idSets;
        }

        public void setIdSets(Map<Integer, Set<String>> idSets) {
            this.idSets = idSets;
        }

        public Map<String, Set<String>> getNameSets() {
            return nameSets;
        }

        public void setNameSets(Map<String, Set<String>> nameSets) {
            this.nameSets = nameSets;
        }

        /**
         * Counts keys, not values, and a null map counts as zero, so a single key holding an empty
         * set already makes this false.
         */
        public boolean isEmpty() {
            int size = 0;
            if (idSets != null) {
                size += idSets.size();
            }
            if (nameSets != null) {
                size += nameSets.size();
            }
            return size == 0;
        }

        /**
         * Collects every set from both maps into a new set, so a value stored under two keys
         * appears once.
         */
        public Set<String> allValues() {
            Set<String> items = new HashSet<>();
            if (idSets != null) {
                for (Set<String> vals : idSets.values()) {
                    items.addAll(vals);
                }
            }
            if (nameSets != null) {
                for (Set<String> vals : nameSets.values()) {
                    items.addAll(vals);
                }
            }
            return items;
        }
    }


    public static class ContactEntry implements Serializable {

        private String uid;

        private String name;

        private String indexLetter;

        private String pinyinText;

        private IndexSets friendSets;

        private IndexSets groupSets;

        private IndexSets tagSets;

        private IndexSets blockSets;

        private String pinyin;

        private String section;

        public String getUid() {
            return uid;
        }

        public void setFriendSets(IndexSets indexSets) {
            this.friendSets = indexSets;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getName() {
            return name;
        }

        public void setBlockSets(IndexSets blockSets) {
            this.blockSets = blockSets;
        }

        public void setName(String name) {
            this.name = name;
        }

        public IndexSets getFriendSets() {
            return friendSets;
        }

        public void setGroupSets(IndexSets groupSets) {
            this.groupSets = groupSets;
        }

        public void setPinyin(String pinyin) {
            this.pinyin = pinyin;
        }

        public IndexSets getBlockSets() {
            return blockSets;
        }

        public void setTagSets(IndexSets tagSets) {
            this.tagSets = tagSets;
        }

        public void setSection(String section) {
            this.section = section;
        }

        public IndexSets getGroupSets() {
            return groupSets;
        }

        public IndexSets getTagSets() {
            return tagSets;
        }

        public String getPinyinText() {
            return pinyinText;
        }

        public String getIndexLetter() {
            return indexLetter;
        }

        /**
         * An empty or null name gets "#" and leaves pinyinText unchanged. Otherwise the pinyin is
         * stored, and its first character, upper-cased, becomes the letter when it is A to Z:
         * pinyin "zhang" gives "Z", and text starting with "3" gives "#".
         */
        public void computeIndexLetter() {
            if (TextUtils.isEmpty(name)) {
                indexLetter = "#";
                return;
            }
            pinyinText = PinyinHelper.toPinyin(name);
            String letter = pinyinText.substring(0, 1).toUpperCase();
            if (letter.matches( "[A-Z]")) {
                indexLetter = letter;
            } else {
                indexLetter = "#";
            }
        }

        /**
         * Returns the letter's char code, such as 65 for "A" or 35 for "#". It throws while
         * indexLetter is still null.
         */
        public int getIndexCode() {
            return indexLetter.charAt(0);
        }
    }
}
