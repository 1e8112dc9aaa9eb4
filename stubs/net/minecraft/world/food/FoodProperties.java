/** Stand-in for Minecraft's FoodProperties component (not the real class): what eating an item restores. */
package net.minecraft.world.food;

/** Food points and saturation restored, and whether it can be eaten when full. */
public record FoodProperties(int nutrition, float saturation, boolean canAlwaysEat) {
}
