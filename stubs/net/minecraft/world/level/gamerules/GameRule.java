/** Stand-in for Minecraft's GameRule (not the real class): a named game rule with its default value. */
package net.minecraft.world.level.gamerules;

/**
 * A game rule id and default value.
 *
 * @param <T> value type
 */
public record GameRule<T>(String id, T defaultValue) {
}
