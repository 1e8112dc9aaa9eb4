package com.ralvivio.v1.industry.heavy.cellassembler;

import com.ralvivio.v1.OukaMod;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

/**
 * The cell assembler's menu type, registered when this class loads.
 */
public final class CellAssemblerMenus {
    /**
     * The controller block's GUI -- its position is the whole client payload:
     * the client rebuilds everything it needs from that one block position.
     */
    public static final ExtendedMenuType<CellAssemblerMenu, BlockPos> CONTROLLER = Registry.register(
            BuiltInRegistries.MENU,
            OukaMod.id("cell_assembler_controller"),
            new ExtendedMenuType<>((containerId, inventory, pos) -> new CellAssemblerMenu(containerId, inventory, pos), BlockPos.STREAM_CODEC)
    );

    /**
     * Static holder only.
     */
    private CellAssemblerMenus() {
    }

    /** Runs the class's static registration above. */
    public static void init() {
    }
}
