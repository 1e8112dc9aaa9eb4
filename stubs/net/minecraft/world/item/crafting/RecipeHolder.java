/** Stand-in for Minecraft's RecipeHolder (not the real class): a recipe with its registry key. */
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceKey;

/** A loaded recipe and the key it was loaded under. */
public record RecipeHolder<T extends Recipe<?>>(ResourceKey<Recipe<?>> id, T value) {
    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof RecipeHolder<?> other && id.equals(other.id());
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id.identifier().toString();
    }
}
