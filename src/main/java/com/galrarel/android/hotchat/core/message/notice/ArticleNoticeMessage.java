/*
 * Inherits every field and JSON key of ArticleMessage and adds no members of its own.
 */
package com.galrarel.android.hotchat.core.message.notice;

public class ArticleNoticeMessage extends ArticleMessage {
}
