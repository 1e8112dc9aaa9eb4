/** Stand-in for Minecraft's ItemCooldowns (not the real class): per-item use cooldowns counted in ticks. */
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

/** Cooldowns by item, ending at a tick count. */
public class ItemCooldowns {
    private final Map<Item, int[]> cooldowns = new HashMap<>();
    private int tickCount;

    /** Whether the stack's item is cooling down. */
    public boolean isOnCooldown(ItemStack stack) {
        return getCooldownPercent(stack, 0.0F) > 0.0F;
    }

    /** The share of the cooldown still left (0 when none). */
    public float getCooldownPercent(ItemStack stack, float partialTick) {
        // Keyed by item, unlike Minecraft, which keys by the stack's cooldown group.
        int[] span = cooldowns.get(stack.getItem());
        if (span == null) {
            return 0.0F;
        }
        float total = span[1] - span[0];
        float left = span[1] - (tickCount + partialTick);
        return Math.max(0.0F, Math.min(1.0F, left / total));
    }

    /** Starts a cooldown of the given ticks on the stack's item. */
    public void addCooldown(ItemStack stack, int ticks) {
        if (ticks > 0) {
            cooldowns.put(stack.getItem(), new int[] {tickCount, tickCount + ticks});
        }
    }

    /** Advances one tick and drops finished cooldowns. */
    public void tick() {
        tickCount++;
        cooldowns.values().removeIf(span -> span[1] <= tickCount);
    }
}
