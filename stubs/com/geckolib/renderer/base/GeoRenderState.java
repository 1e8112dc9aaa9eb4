/** Stand-in for GeckoLib's GeoRenderState (not the real class): render data keyed by data tickets. */
package com.geckolib.renderer.base;

import com.geckolib.constant.dataticket.DataTicket;

import java.util.Map;

/**
 * A render state that carries GeckoLib data; Minecraft's block entity and entity render states implement it (see
 * CONTRACTS.md item 8), each backing it with its own map.
 */
public interface GeoRenderState {
    /** The map holding this state's data. */
    Map<DataTicket<?>, Object> getDataMap();

    /** Stores a value under the ticket, replacing any earlier one. */
    default <D> void addGeckolibData(DataTicket<D> ticket, D data) {
        getDataMap().put(ticket, data);
    }

    /** The value under the ticket, or null if none was added. */
    @SuppressWarnings("unchecked")
    default <D> D getGeckolibData(DataTicket<D> ticket) {
        return (D) getDataMap().get(ticket);
    }

    /** The value under the ticket, or the fallback if none was added. */
    default <D> D getOrDefaultGeckolibData(DataTicket<D> ticket, D fallback) {
        D data = getGeckolibData(ticket);
        return data == null ? fallback : data;
    }

    /** True if a value was added under the ticket. */
    default boolean hasGeckolibData(DataTicket<?> ticket) {
        return getDataMap().containsKey(ticket);
    }
}
