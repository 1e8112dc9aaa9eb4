/** Stand-in for Minecraft's EntityDataSerializer (not the real class): how one type of synced entity value is copied. */
package net.minecraft.network.syncher;

import java.util.function.UnaryOperator;

/** A serializer of synced values of {@code T}; the stand-in keeps values in process and only copies them. */
public interface EntityDataSerializer<T> {
    /** A copy safe to hand to another side (immutable values return themselves). */
    T copy(T value);

    /** An accessor with this serializer and the given id. */
    default EntityDataAccessor<T> createAccessor(int id) {
        return new EntityDataAccessor<>(id, this);
    }

    /** A serializer of immutable values. */
    static <T> EntityDataSerializer<T> forValueType() {
        // Minecraft's forValueType takes a stream codec; this one encodes nothing.
        return value -> value;
    }

    /** A serializer copying values with the given function. */
    static <T> EntityDataSerializer<T> copying(UnaryOperator<T> copier) {
        return copier::apply;
    }
}
