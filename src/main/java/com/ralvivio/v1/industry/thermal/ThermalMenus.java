/*
 * Registers the single menu type shared by the thermal engines, whose factory builds the
 * client-side ThermalMenu from the BlockPos that the server encodes with the stream codec when the
 * menu opens.
 */
package com.ralvivio.v1.industry.thermal;

import com.ralvivio.v1.OukaMod;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.player.Inventory;

/** The shared thermal menu type. */
public final class ThermalMenus {
    private ThermalMenus() {
    }

    public static final ExtendedMenuType<ThermalMenu, BlockPos> THERMAL = Registry.register(BuiltInRegistries.MENU,
            OukaMod.id("thermal_generator"),
            new ExtendedMenuType<>(ThermalMenus::createThermalMenu, BlockPos.STREAM_CODEC));

    /**
     * Empty on purpose: calling it loads the class, which runs the static registration of THERMAL.
     */
    public static void init() {
    }

    private static ThermalMenu createThermalMenu(int containerId,
            Inventory inventory, BlockPos pos) {
        return new ThermalMenu(THERMAL, containerId, inventory, pos);
    }
}
