package com.galrarel.android.hotchat.core.pinyin;

import android.icu.text.Transliterator;

import java.util.ArrayList;

/**
 * Splits text into tokens: runs of Latin (ASCII) characters, single Chinese characters with their
 * toneless pinyin, and other characters as they are. The pinyin comes from the platform's ICU
 * "Han-Latin" transliteration.
 */
public class PinyinTable {

    public static class Token {
        public static final int LATIN = 1;
        public static final int PINYIN = 2;
        public static final int UNKNOWN = 3;

        public int type;
        public String text;
        public String pinyin;

        Token(int type, String text, String pinyin) {
            this.type = type;
            this.text = text;
            this.pinyin = pinyin;
        }
    }

    private static PinyinTable instance;

    private final Transliterator transliterator;

    private PinyinTable() {
        transliterator = Transliterator.getInstance("Han-Latin/Names; Latin-ASCII");
    }

    public static synchronized PinyinTable getInstance() {
        if (instance == null) {
            instance = new PinyinTable();
        }
        return instance;
    }

    /**
     * Returns the tokens of content in order, or an empty list for null or empty content.
     */
    public ArrayList<Token> lookup(String content) {
        ArrayList<Token> tokens = new ArrayList<Token>();
        if (content == null || content.length() == 0) {
            return tokens;
        }
        StringBuilder latin = new StringBuilder();
        for (int i = 0; i < content.length(); i++) {
            char c = content.charAt(i);
            if (c < 0x80) {
                latin.append(c);
                continue;
            }
            if (latin.length() > 0) {
                tokens.add(new Token(Token.LATIN, latin.toString(), latin.toString()));
                latin.setLength(0);
            }
            String text = String.valueOf(c);
            String pinyin = isHan(c) ? transliterate(text) : null;
            if (pinyin != null) {
                tokens.add(new Token(Token.PINYIN, text, pinyin));
            } else {
                tokens.add(new Token(Token.UNKNOWN, text, text));
            }
        }
        if (latin.length() > 0) {
            tokens.add(new Token(Token.LATIN, latin.toString(), latin.toString()));
        }
        return tokens;
    }

    private static boolean isHan(char c) {
        return Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN;
    }

    /**
     * The pinyin in upper case, or null when the character has none.
     */
    private synchronized String transliterate(String text) {
        String result = transliterator.transliterate(text).trim();
        if (result.length() == 0 || result.equals(text)) {
            return null;
        }
        return result.toUpperCase();
    }
}
