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
     * The level argument is 0 and the timeout argument is 14.
     */
    public static final TicketType TYPE = new TicketType(0, 14);

    private RyuseiTicketType() {}

    /**
     * Must be called during mod initialisation, before any ticket of this type is added.
     */
    public static void register() {
        Registry.register(BuiltInRegistries.TICKET_TYPE, OukaMod.id("ryusei"), TYPE);
    }
}
