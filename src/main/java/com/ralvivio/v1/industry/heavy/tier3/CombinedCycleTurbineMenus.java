/*
 * Registers the turbine's extended menu type under "combined_cycle_turbine"; its client factory
 * receives the base position decoded with BlockPos.STREAM_CODEC. Calling the empty init forces
 * class loading, which runs this static registration.
 */
package com.ralvivio.v1.industry.heavy.tier3;

import com.ralvivio.v1.OukaMod;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public final class CombinedCycleTurbineMenus {

    public static final ExtendedMenuType<CombinedCycleTurbineMenu, BlockPos> STATION =
            Registry.register(BuiltInRegistries.MENU,
                    OukaMod.id("combined_cycle_turbine"),
                    new ExtendedMenuType<>(
                            (containerId, inventory, pos) -> new CombinedCycleTurbineMenu(
                                    containerId, inventory, pos),
                            BlockPos.STREAM_CODEC));

    private CombinedCycleTurbineMenus() {}

    public static void init() {
    }
}
