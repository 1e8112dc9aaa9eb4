/*
 * Lays a 5 by 5 sheet of water one block below the site and places a desalinator over it. It
 * powers the desalinator for three ticks with DesalinatorPump.BUFFER each time. A survival player
 * holding an empty bucket then uses it on the desalinator and must end up holding a water bucket.
 * The AfterEach hook clears from one block below to four above, two blocks out on each side, which
 * takes in the water layer.
 */
package com.ralvivio.v1.industry.desalinator;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvivio.v1.SavedPlayer;
import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.industry.MachineSite;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 23: the desalinator draws from the water sources below it, and an empty bucket takes a bucket of it. */
class DesalinatorTest {
    private final BlockPos base = MachineSite.at(31, 0, 0, 0);

    @AfterEach
    void clear() {
        MachineSite.clear(base.offset(-2, -1, -2), base.offset(2, 4, 2));
    }

    @Test
    void pumpsThePoolBelowIntoABucket() {
        ServerLevel level = MachineSite.level();
        // betweenClosed includes both corners, so this sets 25 water blocks at y − 1.
        for (BlockPos p : BlockPos.betweenClosed(base.offset(-2, -1, -2), base.offset(2, -1, 2))) {
            level.setBlock(p, Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
        }
        MachineSite.use(new ItemStack(OukaItems.DESALINATOR), base);
        DesalinatorBlockEntity station = assertInstanceOf(DesalinatorBlockEntity.class, level.getBlockEntity(base));
        // Three ticks, each given BUFFER first, to fill the tank before the bucket is used.
        for (int i = 0; i < 3; i++) {
            station.receive(DesalinatorPump.BUFFER);
            MachineSite.tick(1);
        }
        ServerPlayer player = MachineSite.host().player;
        try (SavedPlayer saved = new SavedPlayer(player)) {
            // In survival, filling the bucket replaces the one held, so the main hand itself can
            // be checked.
            player.setGameMode(GameType.SURVIVAL);
            // The player stands two and a half blocks along z from the site, centred on x, facing
            // the block it clicks.
            saved.standAt(base.getX() + 0.5, base.getY(), base.getZ() + 2.5);
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BUCKET));
            // Uses the held bucket on the top face of the base.
            player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(base), Direction.UP, base, false));
            assertTrue(player.getMainHandItem().is(Items.WATER_BUCKET), "the tank gave no water");
        }
    }
}
