/** Stand-in for Minecraft's WorldData (not the real class): the saved settings of a world. */
package net.minecraft.world.level.storage;

/**
 * World settings; the stand-in keeps only the name.
 */
@FunctionalInterface
public interface WorldData {
    String getLevelName();
}
