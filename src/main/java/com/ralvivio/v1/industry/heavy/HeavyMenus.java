package com.ralvivio.v1.industry.heavy;

import com.ralvivio.v1.OukaMod;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

/** The heavy machines' menu types. */
public final class HeavyMenus {

    /** Process screen; the opening data is the machine position. */
    public static final ExtendedMenuType<HeavyMenu, BlockPos> PROCESS =
            Registry.register(
                    BuiltInRegistries.MENU,
                    OukaMod.id("heavy_process"),
                    new ExtendedMenuType<>(HeavyMenu::new, BlockPos.STREAM_CODEC)
            );

    private HeavyMenus() { }

    /**
     * Empty; calling it forces the static registration above to run during mod init.
     */
    public static void init() { }
}
