/*
 * Converts text to lowercase pinyin using tokens from PinyinTable. For each token, its pinyin form
 * is used when it has one; otherwise its original text is kept. A null or empty token list gives
 * an empty string.
 */
package com.galrarel.android.hotchat.core.pinyin;

import java.util.ArrayList;

public class PinyinHelper
{

    /**
     * 返回转换过后的拼音
     */
    public static String toPinyin(String content)
    {
        ArrayList<PinyinTable.Token> tokens = PinyinTable.getInstance().lookup(content);
        StringBuilder ret = new StringBuilder();
        if (tokens != null && tokens.size() > 0) {
            for (PinyinTable.Token token : tokens) {
                // type 2: token has a pinyin form
                if (2 == token.type) {
                    ret.append(token.pinyin);
                } else {
                    ret.append(token.text);
                }
            }
        }

        // Lowercasing runs after joining, so kept text is lowercased as well as pinyin.
        return ret.toString().toLowerCase();
    }
}
