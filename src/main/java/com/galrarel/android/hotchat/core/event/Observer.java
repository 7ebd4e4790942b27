/*
 * Callback that EventBus invokes from publish with the event type and its untyped data.
 */
package com.galrarel.android.hotchat.core.event;

public interface Observer
{
    public void onEvent(EventType name, Object event);
}
