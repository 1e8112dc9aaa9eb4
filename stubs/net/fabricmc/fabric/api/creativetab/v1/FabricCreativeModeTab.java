/** Stand-in for Fabric's creative tab helper (not the real class): starts a builder of a mod creative tab. */
package net.fabricmc.fabric.api.creativetab.v1;

import net.minecraft.world.item.CreativeModeTab;

/** Stand-in for Fabric's creative tab helper (not the real class): starts a builder of a mod creative tab. */
public final class FabricCreativeModeTab {
    private FabricCreativeModeTab() {
    }

    /** A builder of a new creative tab. */
    public static CreativeModeTab.Builder builder() {
        return CreativeModeTab.builder();
    }
}
