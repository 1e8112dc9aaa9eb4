/** Stand-in for Minecraft's UseEffects component (not the real class): what using the item does to movement. */
package net.minecraft.world.item.component;

/** Whether the user may sprint, whether use interacts with vibrations, and the movement speed factor while using. */
public record UseEffects(boolean canSprint, boolean interactVibrations, float speedMultiplier) {
}
