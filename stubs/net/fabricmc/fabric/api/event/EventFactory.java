/** Stand-in for Fabric's event factory (not the real class): builds array-backed events. */
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.function.Function;

/** Stand-in for Fabric's event factory (not the real class): builds array-backed events. */
public final class EventFactory {
    private EventFactory() {
    }

    /** An event whose invoker is made by {@code invokerFactory} from the array of listeners. */
    @SuppressWarnings("unchecked")
    public static <T> Event<T> createArrayBacked(Class<? super T> type, Function<T[], T> invokerFactory) {
        return new Event<>(n -> (T[]) Array.newInstance(type, n), invokerFactory);
    }
}
