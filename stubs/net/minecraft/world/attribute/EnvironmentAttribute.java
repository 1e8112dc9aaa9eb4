/** Stand-in for Minecraft's EnvironmentAttribute (not the real class): a dimension-driven environment value. */
package net.minecraft.world.attribute;

/**
 * An environment attribute with its default value.
 *
 * @param <T> value type
 */
public record EnvironmentAttribute<T>(String id, T defaultValue) {
}
