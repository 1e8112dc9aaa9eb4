/** Stand-in for Minecraft's ItemUseAnimation (not the real class): the pose while using an item. */
package net.minecraft.world.item;

/** Animations played while an item is used. */
public enum ItemUseAnimation {
    NONE, EAT, DRINK, BLOCK, BOW, TRIDENT, CROSSBOW, SPYGLASS, TOOT_HORN, BRUSH, BUNDLE, SPEAR
}
