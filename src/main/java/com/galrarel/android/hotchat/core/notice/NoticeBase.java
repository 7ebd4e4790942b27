/*
 * Empty common supertype for the notice classes; it adds nothing to FriendMessage.
 */
package com.galrarel.android.hotchat.core.notice;

import com.galrarel.android.hotchat.core.message.typed.FriendMessage;

public class NoticeBase extends FriendMessage {
}
