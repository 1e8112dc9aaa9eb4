/** Stand-in for GeckoLib's DataTicket (not the real class): a typed key for data carried on a render state. */
package com.geckolib.constant.dataticket;

import java.util.Objects;

/**
 * A key naming one piece of render data and its type; tickets with the same id and type are equal.
 */
public final class DataTicket<D> {
    private final String id;
    private final Class<? extends D> objectType;

    private DataTicket(String id, Class<? extends D> objectType) {
        this.id = id;
        this.objectType = objectType;
    }

    /** A ticket for values of the given type. */
    public static <D> DataTicket<D> create(String id, Class<? extends D> objectType) {
        return new DataTicket<>(id, objectType);
    }

    /** The ticket's id. */
    public String id() {
        return id;
    }

    /** The type of the values it carries. */
    public Class<? extends D> objectType() {
        return objectType;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof DataTicket<?> ticket
                && id.equals(ticket.id) && objectType.equals(ticket.objectType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, objectType);
    }

    @Override
    public String toString() {
        return "DataTicket[" + id + "]";
    }
}
