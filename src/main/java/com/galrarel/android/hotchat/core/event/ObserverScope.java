/*
 * Gives out scope tokens that EventBus subscriptions can be tied to, so a group of subscriptions
 * can be dropped together. The static maps limit how many scopes of each ScopeType may be live at
 * once. A scope stays counted from its create call until EventBus.unsubscribeScope passes it to
 * remove. For example, a fourth createChatScope call while three chat scopes are live throws.
 */
package com.galrarel.android.hotchat.core.event;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class ObserverScope
{
    /**
     * Live scopes per type. A scope leaves this map only through remove.
     */
    private static Map<ScopeType, Set<ObserverScope>> scopeGroups;
    /**
     * MAIN, CHAT and CHAT_ROOM are capped at 3. SAFE_CHAT has no entry and falls back to the
     * default of 3 in register.
     */
    private static Map<ScopeType, Integer> scopeLimits;

    static {
        scopeGroups = new HashMap<ScopeType, Set<ObserverScope>>();
        scopeLimits = new HashMap<ScopeType, Integer>();

        scopeLimits.put(ScopeType.MAIN, 3);
        scopeLimits.put(ScopeType.CHAT, 3);
        scopeLimits.put(ScopeType.CHAT_ROOM, 3);
    }

    private ScopeType type;

    private ObserverScope(ScopeType type)
    {
        this.type = type;
    }

    /**
     * Scopes are compared by identity, so every creation takes a new slot. The scope is added
     * before the limit check and is taken out of the set again before the throw.
     */
    private static ObserverScope register(ObserverScope observer)
    {
        Set<ObserverScope> observers = scopeGroups.get(observer.getType());
        if (observers == null) {
            observers = new HashSet<ObserverScope>(3);
            scopeGroups.put(observer.getType(), observers);
        }

        observers.add(observer);

        int limit = 3;
        if (scopeLimits.get(observer.getType()) != null) {
            limit = scopeLimits.get(observer.getType());
        }

        if (observers.size() > limit) {
            observers.remove(observer);
            throw new IllegalArgumentException("repeat register, group = " + observer.getType());
        }

        return observer;
    }

    public static ObserverScope createMainScope()
    {
        return register(new ObserverScope(ScopeType.MAIN));
    }

    public static ObserverScope createChatScope()
    {
        return register(new ObserverScope(ScopeType.CHAT));
    }

    public static ObserverScope createChatRoomScope()
    {
        return register(new ObserverScope(ScopeType.CHAT_ROOM));
    }

    /**
     * Package-private so that only EventBus.unsubscribeScope releases a slot. A null argument
     * throws when its type is read. Removing a scope that was already removed does nothing.
     */
    static void remove(ObserverScope observer)
    {
        Set<ObserverScope> observers = scopeGroups.get(observer.getType());
        if (observers == null) return;

        observers.remove(observer);
    }

    private ScopeType getType()
    {
        return type;
    }
}
