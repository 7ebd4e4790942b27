/*
 * Kinds of ObserverScope; ObserverScope limits each kind separately.
 */
package com.galrarel.android.hotchat.core.event;

public enum ScopeType
{
    MAIN,
    CHAT,
    CHAT_ROOM,
    SAFE_CHAT
}
