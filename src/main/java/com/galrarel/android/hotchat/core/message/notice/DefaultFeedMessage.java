/*
 * Inherits every field and JSON key of FeedMessage and adds no members of its own.
 */
package com.galrarel.android.hotchat.core.message.notice;

public class DefaultFeedMessage extends FeedMessage {}
