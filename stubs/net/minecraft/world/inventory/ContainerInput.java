/** Stand-in for Minecraft's ContainerInput (not the real class): the kinds of click on a menu slot. */
package net.minecraft.world.inventory;

/** Slot click kinds. */
public enum ContainerInput {
    PICKUP, QUICK_MOVE, SWAP, CLONE, THROW, QUICK_CRAFT, PICKUP_ALL
}
