/** Stand-in for Minecraft's PlayerModelPart (not the real class): skin layers a player can toggle. */
package net.minecraft.world.entity.player;

/** Toggleable skin layers. */
public enum PlayerModelPart {
    CAPE, JACKET, LEFT_SLEEVE, RIGHT_SLEEVE, LEFT_PANTS_LEG, RIGHT_PANTS_LEG, HAT;

    public int getMask() {
        return 1 << ordinal();
    }
}
