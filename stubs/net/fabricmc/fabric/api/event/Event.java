/**
 * Stand-in for Fabric's event (not the real class): keeps the listeners in registration order and hands out an
 * invoker, built from the current listeners, that calls them in order.
 */
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Stand-in for Fabric's event (not the real class): keeps the listeners in registration order and hands out an
 * invoker, built from the current listeners, that calls them in order.
 */
public final class Event<T> {
    private final Function<T[], T> invokerFactory;
    private final java.util.function.IntFunction<T[]> arrays;
    private final List<T> listeners = new ArrayList<>();
    private T invoker;

    Event(java.util.function.IntFunction<T[]> arrays, Function<T[], T> invokerFactory) {
        this.arrays = arrays;
        this.invokerFactory = invokerFactory;
        this.invoker = invokerFactory.apply(arrays.apply(0));
    }

    /** Adds a listener; it runs after those registered before it. */
    public synchronized void register(T listener) {
        if (listener == null) {
            throw new NullPointerException("listener");
        }
        // Order is registration order only; unlike Fabric's event, this stub has no phases.
        listeners.add(listener);
        invoker = invokerFactory.apply(listeners.toArray(arrays.apply(0)));
    }

    /** The callback that runs every listener in order. */
    public T invoker() {
        return invoker;
    }
}
