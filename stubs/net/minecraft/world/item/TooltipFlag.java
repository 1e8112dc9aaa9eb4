/** Stand-in for Minecraft's TooltipFlag (not the real class): whether tooltips are advanced and in creative. */
package net.minecraft.world.item;

/** Tooltip detail settings. */
public interface TooltipFlag {
    TooltipFlag NORMAL = () -> false;
    TooltipFlag ADVANCED = () -> true;

    boolean isAdvanced();

    /**
     * Always false, unlike Minecraft.
     */
    default boolean isCreative() {
        return false;
    }
}
