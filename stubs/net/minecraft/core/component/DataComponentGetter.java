/** Stand-in for Minecraft's DataComponentGetter (not the real class): reads data components by type. */
package net.minecraft.core.component;

/** Something components can be read from. */
public interface DataComponentGetter {
    /** The value of a component, or null when absent. */
    <T> T get(DataComponentType<? extends T> type);

    /** The value of a component, or the fallback when absent. */
    default <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }
}
