/*
 * Inherits every field and JSON key of ShortFeedMessage and adds no members of its own.
 */
package com.galrarel.android.hotchat.core.message.notice;

public class ShortFeedNoticeMessage extends ShortFeedMessage {
}
