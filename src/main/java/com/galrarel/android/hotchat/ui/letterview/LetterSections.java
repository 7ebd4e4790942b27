package com.galrarel.android.hotchat.ui.letterview;

import android.widget.SectionIndexer;

/**
 * The section names of the letter-indexed lists: "A" to "Z" and "#" for names that start with no
 * letter. Each section's code (what getPositionForSection takes) is its letter's char.
 */
public class LetterSections {

    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    /**
     * The same letters for every list, so an adapter may cache them while its rows change.
     */
    public static String[] createSections(SectionIndexer indexer) {
        return LETTERS.clone();
    }
}
