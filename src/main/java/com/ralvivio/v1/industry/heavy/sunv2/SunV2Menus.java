package com.ralvivio.v1.industry.heavy.sunv2;

import com.ralvivio.v1.OukaMod;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

/**
 * Menu type registrations for the sun V2.
 */
public final class SunV2Menus {

    /** Carries only the controller position: everything else is synced readings, and there are no items. */
    public static final ExtendedMenuType<SunV2Menu, BlockPos> CONTROLLER = Registry.register(
            BuiltInRegistries.MENU, OukaMod.id("sun_v2_controller"),
            new ExtendedMenuType<>((containerId, inventory, pos) -> new SunV2Menu(containerId, inventory, pos),
                    BlockPos.STREAM_CODEC));

    private SunV2Menus() {}

    public static void init() {
        // The class load is the registration.
    }
}
