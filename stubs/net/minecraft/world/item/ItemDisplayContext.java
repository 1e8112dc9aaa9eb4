/** Stand-in for Minecraft's ItemDisplayContext (not the real class): where an item model is shown. */
package net.minecraft.world.item;

/** Places an item can be drawn. */
public enum ItemDisplayContext {
    NONE, THIRD_PERSON_LEFT_HAND, THIRD_PERSON_RIGHT_HAND, FIRST_PERSON_LEFT_HAND, FIRST_PERSON_RIGHT_HAND,
    HEAD, GUI, GROUND, FIXED, ON_SHELF
}
