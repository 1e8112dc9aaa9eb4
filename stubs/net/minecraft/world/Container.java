/** Stand-in for Minecraft's Container (not the real class): a fixed number of item stack slots. */
package net.minecraft.world;

import java.util.Iterator;
import java.util.NoSuchElementException;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Slots of item stacks, read and written by index. */
public interface Container extends Iterable<ItemStack> {
    /** Extra reach allowed when checking a player is close enough. */
    int DEFAULT_DISTANCE_BUFFER = 4;

    int getContainerSize();

    boolean isEmpty();

    ItemStack getItem(int slot);

    ItemStack removeItem(int slot, int amount);

    ItemStack removeItemNoUpdate(int slot);

    void setItem(int slot, ItemStack stack);

    void setChanged();

    /** Empties every slot. */
    void clearContent();

    /** Whether the player may still use this container. */
    default boolean stillValid(Player player) {
        return true;
    }

    /** Largest stack a slot holds. */
    default int getMaxStackSize() {
        return 99;
    }

    /** Largest stack of this item a slot holds. */
    default int getMaxStackSize(ItemStack stack) {
        return Math.min(getMaxStackSize(), stack.getMaxStackSize());
    }

    default boolean canPlaceItem(int slot, ItemStack stack) {
        return true;
    }

    default boolean canTakeItem(Container target, int slot, ItemStack stack) {
        return true;
    }

    default void startOpen(Player player) {
    }

    default void stopOpen(Player player) {
    }

    /** Counts the items of the given kind over all slots. */
    default int countItem(net.minecraft.world.item.Item item) {
        int total = 0;
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack stack = getItem(i);
            if (stack.is(item)) {
                total += stack.getCount();
            }
        }
        return total;
    }

    @Override
    default Iterator<ItemStack> iterator() {
        return new Iterator<>() {
            private int index;

            @Override
            public boolean hasNext() {
                return index < getContainerSize();
            }

            @Override
            public ItemStack next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                return getItem(index++);
            }
        };
    }

    /** Whether the block entity is still in its level and the player is close enough. */
    static boolean stillValidBlockEntity(BlockEntity blockEntity, Player player) {
        return stillValidBlockEntity(blockEntity, player, DEFAULT_DISTANCE_BUFFER);
    }

    /** Whether the block entity is still in its level and the player within the given reach buffer. */
    static boolean stillValidBlockEntity(BlockEntity blockEntity, Player player, float distance) {
        var level = blockEntity.getLevel();
        BlockPos pos = blockEntity.getBlockPos();
        if (level == null || level.getBlockEntity(pos) != blockEntity) {
            return false;
        }
        return player.canInteractWithBlock(pos, distance);
    }
}
