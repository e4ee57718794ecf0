/*
 * Stand-in for AndroidEventBus's EventBus (not served): getDefault(), register(Object), which
 * keeps the subscriber, and unregister(Object), which drops it. Nothing in the app posts events.
 */
package org.simple.eventbus;

import java.util.ArrayList;
import java.util.List;

public class EventBus {
    private static final EventBus DEFAULT = new EventBus();
    private final List<Object> subscribers = new ArrayList<>();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public synchronized void register(Object subscriber) {
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }
}
