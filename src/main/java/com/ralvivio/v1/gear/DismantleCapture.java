package com.ralvivio.v1.gear;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Collects the item stacks spawned while the {@link ThermalDemolitionLaser} breaks a block, so they can go
 * straight to the player instead of being dropped into the world.
 */
public final class DismantleCapture {

    /** The stacks caught by the capture in progress, or {@code null} when no capture is open. */
    private static List<ItemStack> open;

    /**
     * Static-only holder; the capture state is one process-wide field, so nested or concurrent
     * breaks cannot each keep their own list.
     */
    private DismantleCapture() {}

    /** Opens the capture. Only one may be open at a time. */
    public static void begin() {
        if (open != null) throw new IllegalStateException("a dismantle capture is already open");
        open = new ArrayList<>();
    }

    /**
     * Closes the capture and returns the stacks caught since {@link #begin}. Every {@code begin()} must be followed by
     * an {@code end()}, otherwise all later item drops would keep being swallowed.
     */
    public static List<ItemStack> end() {
        // Calling end() with nothing open is allowed and yields an empty immutable list, so a
        // finally block can always call it.
        List<ItemStack> out = open == null ? List.of() : open;
        open = null;
        return out;
    }

    public static boolean active() {
        return open != null;
    }

    /**
     * Takes the stack of an item entity while a capture is open.
     *
     * @return {@code true} if the entity was captured and should not be spawned, {@code false} otherwise
     */
    public static boolean capture(Entity entity) {
        // Non-item entities are never swallowed, even while a capture is open.
        if (open == null || !(entity instanceof ItemEntity item)) return false;
        ItemStack stack = item.getItem();
        // The copy is kept, so later changes to the entity's stack do not reach the caught list.
        // Empty stacks are still reported as captured, so they are not spawned either.
        if (!stack.isEmpty()) open.add(stack.copy());
        return true;
    }
}
