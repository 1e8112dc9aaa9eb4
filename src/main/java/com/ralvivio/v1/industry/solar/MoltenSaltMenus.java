package com.ralvivio.v1.industry.solar;

import com.ralvivio.v1.OukaMod;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

/**
 * Menu type of the molten-salt tower readout. The payload is the tower's origin block.
 */
public final class MoltenSaltMenus {
    /**
     * The lambda reads MOLTEN_SALT only when a menu is built, after the field is assigned. The
     * payload position travels with BlockPos.STREAM_CODEC.
     */
    public static final ExtendedMenuType<MoltenSaltMenu, BlockPos> MOLTEN_SALT = Registry.register(
            BuiltInRegistries.MENU,
            OukaMod.id("molten_salt_solar_tower"),
            new ExtendedMenuType<>(
                    (containerId, inventory, pos) -> new MoltenSaltMenu(MoltenSaltMenus.MOLTEN_SALT, containerId, inventory, pos),
                    BlockPos.STREAM_CODEC));

    private MoltenSaltMenus() {}

    /** Loads the class, which registers the type. */
    public static void init() {}
}
