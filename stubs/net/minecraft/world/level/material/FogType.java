/** Stand-in for Minecraft's FogType (not the real class): what the camera is inside. */
package net.minecraft.world.level.material;

/**
 * Fog kind around the camera.
 */
public enum FogType {
    LAVA, WATER, POWDER_SNOW, ATMOSPHERIC, NONE
}
