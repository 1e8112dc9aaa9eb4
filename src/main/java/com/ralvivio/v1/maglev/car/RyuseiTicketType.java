package com.ralvivio.v1.maglev.car;

import com.ralvivio.v1.OukaMod;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.TicketType;

/**
 * The chunk ticket type that keeps the chunks along a consist's way loaded.
 */
public final class RyuseiTicketType {

    /**
     * No timeout; the chunks are loaded and simulated and keep their dimension active.
     */
    public static final TicketType TYPE = new TicketType(0,
            TicketType.FLAG_LOADING | TicketType.FLAG_SIMULATION | TicketType.FLAG_KEEP_DIMENSION_ACTIVE);

    private RyuseiTicketType() {}

    /**
     * Must be called during mod initialisation, before any ticket of this type is added.
     */
    public static void register() {
        Registry.register(BuiltInRegistries.TICKET_TYPE, OukaMod.id("ryusei"), TYPE);
    }
}
