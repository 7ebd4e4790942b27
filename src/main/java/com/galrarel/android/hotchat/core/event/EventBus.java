/*
 * Routes events from publishers to observers through one shared instance. subscribe files an
 * observer under an EventType, optionally tied to an ObserverScope. publish then calls onEvent on
 * each observer filed under that type, synchronously on the caller's thread. Unscoped
 * subscriptions also record the observer under its class name, so only a limited number of live
 * instances of one class may be subscribed; going past the limit throws. unsubscribe drops one
 * observer from every event type and frees its class slot. unsubscribeScope drops every
 * subscription made with a scope and then releases that scope's slot in ObserverScope.
 */
package com.galrarel.android.hotchat.core.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Process-wide bus that maps each event type to its subscriptions. publish walks a copy of the
 * HashSet, so subscribing or unsubscribing for that event inside onEvent takes effect from the
 * next publish.
 */
public final class EventBus
{
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static EventBus instance = new EventBus();

    /**
     * Subscription does not override equals, so these sets never merge duplicates on their own;
     * only the identity check in subscribe keeps one entry per observer.
     */
    private Map<EventType, Set<Subscription>> subscriptions;
    /**
     * Holds only instances subscribed without a scope, keyed by class name, and is used only for
     * the per-class limit.
     */
    private Map<String, Set<Observer>> observersByName;
    /**
     * Per-class limit overrides; a class with no entry gets a limit of 3.
     */
    private Map<String, Integer> maxRegistrations;

    public static EventBus getInstance()
    {
        return instance;
    }

    private EventBus()
    {
        this.subscriptions = new HashMap<EventType, Set<Subscription>>();
        this.observersByName = new HashMap<String, Set<Observer>>();
        this.maxRegistrations = new HashMap<String, Integer>();
    }

    /**
     * The observer is added before the check, so the limit counts it: with the default of 3, the
     * fourth distinct live instance of one class throws. Adding an instance already in the set
     * does not grow it, so subscribing the same object to several types counts once.
     */
    private void registerObserver(Observer observer)
    {
        String name = observer.getClass().getName();

        Set<Observer> observers = observersByName.get(name);
        if (observers == null) {
            observers = new HashSet<Observer>();
            observersByName.put(name, observers);
        }

        observers.add(observer);

        int limit = 3;
        if (maxRegistrations.get(name) != null) {
            limit = maxRegistrations.get(name);
        }

        if (observers.size() > limit) {
            throw new IllegalArgumentException("repeat register, observer = " + name);
        }
    }

    /**
     * Adds no subscription: it only delivers eventType, with null data, to whoever is subscribed
     * at that moment.
     */
    public void subscribe(EventType eventType)
    {
        publish(eventType, null);
    }

    public void subscribe(EventType eventType, Observer observer)
    {
        subscribe(eventType, observer, null);
    }

    /**
     * An observer already filed under this type is left as it is and keeps its first scope. Only
     * unscoped subscriptions count against the per-class limit; scoped ones are meant to be
     * released together through unsubscribeScope.
     */
    public void subscribe(EventType eventType, Observer observer, ObserverScope scope)
    {
        Set<Subscription> observers = subscriptions.get(eventType);
        if (observers == null) {
            observers = new HashSet<>();
            subscriptions.put(eventType, observers);
        }

        boolean found = false;
        for(Subscription subscription : observers) {
            // Matches by identity, not equals, so two equal but distinct observers can both
            // subscribe.
            if (subscription.observer == observer) {
                found = true;
                break;
            }
        }

        if (!found) {
            observers.add(new Subscription(observer, scope));
            if (scope == null) {
                registerObserver(observer);
            }
        }
    }

    public void publish(EventType eventType, Object data)
    {
        Set<Subscription> list = subscriptions.get(eventType);
        if (list == null) {
            return;
        }

        for(Subscription subscription : new ArrayList<Subscription>(list)) {
            subscription.observer.onEvent(eventType, data);
        }
    }

    /**
     * The scope is matched by identity and must not be null, because ObserverScope.remove reads
     * its type. Observers subscribed under a scope never took a class slot, so observersByName is
     * not touched here.
     */
    public void unsubscribeScope(ObserverScope scope)
    {
        Iterator<Set<Subscription>> subscriptionIterator = subscriptions.values().iterator();
        while(subscriptionIterator.hasNext()) {
            Iterator<Subscription> observerIterator = subscriptionIterator.next().iterator();
            while(observerIterator.hasNext()) {
                Subscription subscription = observerIterator.next();
                if (scope == subscription.scope) {
                    observerIterator.remove();
                }
            }
        }

        ObserverScope.remove(scope);
    }

    /**
     * Breaking after the first match in each set is enough, because subscribe keeps each observer
     * at most once per type. Removing the observer from observersByName frees its class slot for a
     * new instance.
     */
    public void unsubscribe(Observer observer)
    {
        Iterator<Set<Subscription>> subscriptionIterator = subscriptions.values().iterator();
        while(subscriptionIterator.hasNext()) {
            Iterator<Subscription> observerIterator = subscriptionIterator.next().iterator();
            while (observerIterator.hasNext()) {
                Subscription subscription = observerIterator.next();
                if (observer == subscription.observer) {
                    observerIterator.remove();
                    break;
                }
            }
        }

        String name = observer.getClass().getName();
        Set<Observer> observers = observersByName.get(name);
        if (observers != null) {
            observers.remove(observer);
        }
    }

    /**
     * Pairs an observer with the scope it was subscribed under; the scope is null for unscoped
     * subscriptions.
     */
    private final class Subscription
    {
        private Observer observer;
        private ObserverScope scope;

        private Subscription(Observer observer, ObserverScope scope)
        {
            this.observer = observer;
            this.scope = scope;
        }
    }
}
