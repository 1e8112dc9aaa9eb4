/** Stand-in for Minecraft's PlacementInfo (not the real class): the ingredients a recipe places in a grid. */
package net.minecraft.world.item.crafting;

import java.util.List;

/** Ingredients of a recipe for grid placement, or not placeable at all. */
public final class PlacementInfo {
    /** A recipe that cannot be placed. */
    public static final PlacementInfo NOT_PLACEABLE = new PlacementInfo(List.of(), true);

    private final List<Ingredient> ingredients;
    private final boolean impossible;

    private PlacementInfo(List<Ingredient> ingredients, boolean impossible) {
        this.ingredients = ingredients;
        this.impossible = impossible;
    }

    public static PlacementInfo create(Ingredient ingredient) {
        return new PlacementInfo(List.of(ingredient), false);
    }

    public static PlacementInfo create(List<Ingredient> ingredients) {
        return new PlacementInfo(List.copyOf(ingredients), false);
    }

    public List<Ingredient> ingredients() {
        return ingredients;
    }

}
