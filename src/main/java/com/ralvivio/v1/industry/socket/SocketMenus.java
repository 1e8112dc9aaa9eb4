package com.ralvivio.v1.industry.socket;

import com.ralvivio.v1.OukaMod;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

/** Registers the socket's menu type. */
public final class SocketMenus {
    /** The client reads the opening position back out of the open packet's extra data. */
    public static final ExtendedMenuType<SocketMenu, BlockPos> SOCKET =
            Registry.register(BuiltInRegistries.MENU, OukaMod.id("battery_socket"),
                    new ExtendedMenuType<>((id, inv, pos) -> new SocketMenu(id, inv, pos), BlockPos.STREAM_CODEC));

    private SocketMenus() {}

    /**
     * Calling this loads the class, so the static registration above runs.
     */
    public static void init() {
    }
}
