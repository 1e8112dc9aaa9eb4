/*
 * Registers the menu types for the sun core and the plant console. Each type builds its
 * client-side menu from a BlockPos decoded with BlockPos.STREAM_CODEC. As with the other
 * registries here, calling the empty init() loads the class and runs both registrations.
 */
package com.ralvivio.v1.industry.heavy.tier3b6;

import com.ralvivio.v1.OukaMod;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

/** 3B6 菜单注册。 */
public final class PowerMenus {
    /**
     * This factory uses SunMenu's client constructor, which gets no block entity, only the
     * position.
     */
    public static final ExtendedMenuType<SunMenu, BlockPos> SUN = Registry.register(
            BuiltInRegistries.MENU,
            OukaMod.id("sun_core"),
            new ExtendedMenuType<>(
                    (containerId, inventory, pos) -> new SunMenu(containerId, inventory, pos),
                    BlockPos.STREAM_CODEC));

    public static final ExtendedMenuType<ConsoleMenu, BlockPos> CONSOLE = Registry.register(
            BuiltInRegistries.MENU,
            OukaMod.id("plant_console"),
            new ExtendedMenuType<>(
                    (containerId, inventory, pos) -> new ConsoleMenu(containerId, inventory, pos),
                    BlockPos.STREAM_CODEC));

    private PowerMenus() {
    }

    public static void init() {}
}
