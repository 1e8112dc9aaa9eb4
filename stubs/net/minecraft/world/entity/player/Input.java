/** Stand-in for Minecraft's Input (not the real class): the movement keys a player holds, as the client sends them. */
package net.minecraft.world.entity.player;

/** The held movement keys. */
public record Input(boolean forward, boolean backward, boolean left, boolean right, boolean jump, boolean shift,
        boolean sprint) {
}
