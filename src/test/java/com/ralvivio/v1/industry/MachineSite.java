package com.ralvivio.v1.industry;

import com.ralvivio.v1.SavedPlayer;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import standin.Host;

/** Test site for the industry jobs: the shared game, and a player's hand placing and using blocks at x 2000..2999. */
public final class MachineSite {
    private MachineSite() {
    }

    public static Host host() {
        try {
            return Host.get();
        } catch (Exception e) {
            // Wraps the checked exception so the helpers below can be called without a throws
            // clause.
            throw new IllegalStateException(e);
        }
    }

    public static ServerLevel level() {
        return host().server.overworld();
    }

    /** The position {@code dx, dy, dz} inside this test's column of x 2000..2999 (one column of 40 blocks per slot). */
    public static BlockPos at(int slot, int dx, int dy, int dz) {
        // Each slot gets its own 40-block run of x; for example slot 3, dx 5 gives x 2125. Slots
        // 0..24 with dx under 40 stay within x 2999. y counts up from 64.
        return new BlockPos(2000 + slot * 40 + dx, 64 + dy, dz);
    }

    /** The player right-clicks the top of {@code pos} holding {@code stack} (in main hand, hand restored after). */
    public static InteractionResult use(ItemStack stack, BlockPos pos) {
        ServerPlayer player = host().player;
        // The previous hand item is put back in the finally, even when the use throws.
        ItemStack before = player.getItemInHand(InteractionHand.MAIN_HAND);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        try {
            // The hit is the centre of the block on its top face, not from inside the block.
            BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
            return player.gameMode.useItemOn(player, player.level(), stack, InteractionHand.MAIN_HAND, hit);
        } finally {
            player.setItemInHand(InteractionHand.MAIN_HAND, before);
        }
    }

    /**
     * The player, sneaking with an empty hand beside {@code pos}, right-clicks it and does {@code action} with the menu
     * then open; the menu is closed before shift is let go (a screen open takes the key's release).
     */
    public static void inMenu(BlockPos pos, Consumer<AbstractContainerMenu> action) {
        ServerPlayer player = host().player;
        SavedPlayer.sneak(true);
        try {
            near(pos, () -> {
                use(ItemStack.EMPTY, pos);
                // The menu is read after the click returns, so the action sees whatever the click
                // opened.
                action.accept(player.containerMenu);
            });
        } finally {
            // Closing runs even if the action throws, and before sneaking ends.
            player.closeContainer();
            SavedPlayer.sneak(false);
        }
    }

    /** Ticks the game (server, then client) {@code n} times. */
    public static void tick(int n) {
        for (int i = 0; i < n; i++) {
            host().tick();
        }
    }

    /**
     * Runs {@code action} with the player standing two blocks south of {@code pos} (on a glass floor if there is none),
     * then puts the player back.
     */
    public static void near(BlockPos pos, Runnable action) {
        ServerPlayer player = host().player;
        Vec3 was = player.position();
        // The floor is worked out before the teleport; a non-null result means a floor was placed
        // here, and only that one is removed afterwards.
        BlockPos floor = SavedPlayer.floorUnder(player, pos.getX() + 0.5, pos.getY(), pos.getZ() + 2.5);
        player.teleportTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 2.5);
        try {
            action.run();
        } finally {
            // The player goes back to the old spot before the floor is removed.
            player.teleportTo(was.x, was.y, was.z);
            if (floor != null) {
                level().removeBlock(floor, false);
            }
        }
    }

    /** Sets a chest at {@code pos} and returns it. */
    public static net.minecraft.world.level.block.entity.ChestBlockEntity chest(BlockPos pos) {
        // UPDATE_ALL notifies neighbours and sends the change to clients; the cast below expects a
        // chest block entity at the position.
        level().setBlock(pos, Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
        return (net.minecraft.world.level.block.entity.ChestBlockEntity) level().getBlockEntity(pos);
    }

    /** How many of {@code item} the container holds. */
    public static int count(net.minecraft.world.Container box, net.minecraft.world.item.Item item) {
        int n = 0;
        // Counts of the item in separate slots are added together, so split stacks count in full.
        for (int i = 0; i < box.getContainerSize(); i++) {
            if (box.getItem(i).is(item)) {
                n += box.getItem(i).getCount();
            }
        }
        return n;
    }

    /** Clears a box of blocks to air. */
    public static void clear(BlockPos from, BlockPos to) {
        // Both corners are included in the box.
        for (BlockPos p : BlockPos.betweenClosed(from, to)) {
            level().setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
    }
}
