package com.ralvivio.v1.industry.heavy.stellar;

import com.ralvivio.v1.OukaMod;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

/** The controller's menu type. */
public final class StellarMenus {
    /** Typed over the controller's position: the client opens the screen from the position alone. */
    public static final ExtendedMenuType<StellarMenu, BlockPos> CONTROLLER = Registry.register(
            BuiltInRegistries.MENU,
            OukaMod.id("stellar_reactor_controller"),
            new ExtendedMenuType<>(StellarMenu::new, BlockPos.STREAM_CODEC));

    /**
     * Static holder only.
     */
    private StellarMenus() {
    }

    /**
     * Must be called during startup so CONTROLLER is registered before any menu opens.
     */
    public static void init() {
        // Loading the class registers it.
    }
}
