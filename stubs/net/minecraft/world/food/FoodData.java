/** Stand-in for Minecraft's FoodData (not the real class): a player's hunger, saturation and exhaustion. */
package net.minecraft.world.food;

/** Food level (0-20), saturation (up to the food level) and exhaustion that drains them. */
public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;
    private float exhaustionLevel;

    public int getFoodLevel() {
        return foodLevel;
    }

    public void setFoodLevel(int level) {
        this.foodLevel = Math.max(0, Math.min(20, level));
    }

    public float getSaturationLevel() {
        return saturationLevel;
    }

    public void setSaturation(float saturation) {
        this.saturationLevel = Math.max(0.0F, Math.min(saturation, foodLevel));
    }

    /** Adds food and saturation. */
    public void eat(int food, float saturation) {
        setFoodLevel(foodLevel + food);
        setSaturation(saturationLevel + saturation);
    }

    /** Adds exhaustion; every 4 points costs a saturation point, or a food point when saturation is gone. */
    public void addExhaustion(float amount) {
        // Drains at once here. Minecraft only stores it, draining 4 per tick in tick().
        exhaustionLevel = Math.min(exhaustionLevel + amount, 40.0F);
        while (exhaustionLevel >= 4.0F) {
            exhaustionLevel -= 4.0F;
            if (saturationLevel > 0.0F) {
                saturationLevel = Math.max(saturationLevel - 1.0F, 0.0F);
            } else {
                foodLevel = Math.max(foodLevel - 1, 0);
            }
        }
    }

}
