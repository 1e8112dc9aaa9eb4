/** Stand-in for Minecraft's Containers (not the real class): drops stacks and container contents into a level. */
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Spills items into the world as item entities. */
public final class Containers {
    private Containers() {
    }

    /** Drops the whole stack as one item entity at the position; the given stack is emptied. */
    public static void dropItemStack(Level level, double x, double y, double z, ItemStack stack) {
        if (stack.isEmpty()) {
            return;
        }
        // One entity at the exact point here; Minecraft splits the stack into randomly sized,
        // scattered, moving entities.
        ItemEntity entity = new ItemEntity(level, x, y, z, stack.copy());
        stack.setCount(0);
        level.addFreshEntity(entity);
    }

    /** Drops every slot of the container at the block position. */
    public static void dropContents(Level level, BlockPos pos, Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), container.getItem(i));
        }
    }

    /** Drops every stack of the list at the block position. */
    public static void dropContents(Level level, BlockPos pos, NonNullList<ItemStack> items) {
        for (ItemStack stack : items) {
            dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), stack);
        }
    }
}
