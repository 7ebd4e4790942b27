/*
 * Checks EventBus delivery. One observer subscribes directly and another through a chat
 * ObserverScope, both to the same event type, and both receive only events of that type. Removing
 * the scope silences only the scoped observer. Unsubscribing stops the plain one.
 */
package com.galrarel.android.hotchat.core.event;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Screens and the background service talk through the bus: delivery, unsubscribe and scopes. */
public class EventBusTest {

    /**
     * Records each delivery as "TYPE:payload", so the list's toString can be compared with a
     * literal.
     */
    private static class Recorder implements Observer {
        final List<Object> received = new ArrayList<Object>();

        @Override
        public void onEvent(EventType name, Object event) {
            received.add(name + ":" + event);
        }
    }

    @Test
    public void publishReachesSubscribersUntilTheyLeave() {
        EventBus bus = EventBus.getInstance();
        Recorder plain = new Recorder();
        Recorder scoped = new Recorder();
        ObserverScope scope = ObserverScope.createChatScope();
        bus.subscribe(EventType.ISSUE_ROOM_USER_CHANGED, plain);
        bus.subscribe(EventType.ISSUE_ROOM_USER_CHANGED, scoped, scope);

        bus.publish(EventType.ISSUE_ROOM_USER_CHANGED, "room1");
        // An event of a different type; the assertions below show that neither observer receives
        // it.
        bus.publish(EventType.ISSUE_DEL_ROOM_SUCCESS, "room2");
        assertEquals("[ISSUE_ROOM_USER_CHANGED:room1]", plain.received.toString());
        assertEquals("[ISSUE_ROOM_USER_CHANGED:room1]", scoped.received.toString());

        // Only the scope's subscription goes. room3 still reaches plain, whose size becomes 2,
        // while scoped stays at 1.
        bus.unsubscribeScope(scope);
        bus.publish(EventType.ISSUE_ROOM_USER_CHANGED, "room3");
        assertEquals(1, scoped.received.size());
        assertEquals(2, plain.received.size());

        bus.unsubscribe(plain);
        // After unsubscribe, room4 leaves plain at 2 deliveries.
        bus.publish(EventType.ISSUE_ROOM_USER_CHANGED, "room4");
        assertEquals(2, plain.received.size());
    }
}
