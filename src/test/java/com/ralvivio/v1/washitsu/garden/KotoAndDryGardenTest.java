/*
 * Tests the koto, which takes two cells, and raked gravel, each placed by using its item on engawa
 * floor blocks. Every click hits the top face of its block. The koto test finds both cells by
 * scanning, then checks that a sneaking empty-hand click retunes both cells for a builder and is
 * refused in adventure mode. The gravel test checks that new gravel copies its neighbour's PATTERN
 * and AXIS, that a plain click steps the pattern and that a sneaking click turns the axis.
 * Teardown clears a 5 by 5 area, two blocks high, around each floor spot.
 */
package com.ralvivio.v1.washitsu.garden;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvivio.v1.SavedPlayer;
import com.ralvivio.v1.common.registry.OukaBlocks;
import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.washitsu.block.KotoTuning;
import com.ralvivio.v1.washitsu.block.KotoZitherBlock;
import com.ralvivio.v1.washitsu.block.RakePattern;
import com.ralvivio.v1.washitsu.block.RakedGravelBlock;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Host;

/** Job 48 (koto, dry garden): sneaking retunes both cells of a placed koto; raked gravel continues its neighbour's path and is raked by hand. */
class KotoAndDryGardenTest {
    private static final BlockPos KOTO_GROUND = new BlockPos(5300, 99, 100);
    private static final BlockPos GRAVEL_GROUND = new BlockPos(5320, 99, 100);
    private final List<BlockPos> placed = new ArrayList<>();
    private ServerPlayer player;
    private ServerLevel level;
    private SavedPlayer saved;

    @BeforeEach
    void stand() throws Exception {
        player = Host.get().player;
        level = player.level();
        saved = new SavedPlayer(player);
        player.setGameMode(GameType.SURVIVAL);
    }

    @AfterEach
    void undo() {
        for (BlockPos ground : new BlockPos[] {KOTO_GROUND, GRAVEL_GROUND}) {
            // The box reaches two blocks out on x and z, and from the floor layer up one. That
            // covers every floor, koto or gravel block the tests place.
            for (BlockPos pos : BlockPos.betweenClosed(ground.offset(-2, 0, -2), ground.offset(2, 1, 2))) {
                level.removeBlock(pos, false);
            }
        }
        saved.close();
    }

    private void ground(BlockPos pos) {
        level.setBlock(pos, OukaBlocks.HINOKI_ENGAWA.defaultBlockState(), Block.UPDATE_ALL);
    }

    private void use(BlockPos pos, ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        player.gameMode.useItemOn(player, level, stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos).add(0, 0.5, 0), Direction.UP, pos, false));
    }

    @Test
    void sneakingRetunesBothCellsOfAPlacedKotoForABuilderOnly() {
        // A 5 by 5 floor lets the koto's second cell find ground on whichever side it is placed.
        for (BlockPos pos : BlockPos.betweenClosed(KOTO_GROUND.offset(-2, 0, -2), KOTO_GROUND.offset(2, 0, 2))) {
            // betweenClosed reuses one mutable position, so each position is made immutable before
            // it is kept.
            ground(pos.immutable());
        }
        // The player stands 3.5 blocks south of the floor centre, facing north.
        saved.standAt(KOTO_GROUND.getX() + 0.5, KOTO_GROUND.getY() + 1, KOTO_GROUND.getZ() + 3.5, 180f, 0f);
        use(KOTO_GROUND, new ItemStack(OukaItems.KOTO_ZITHER));
        List<BlockPos> cells = new ArrayList<>();
        // The layer above the floor is scanned, so the test does not depend on which side the
        // second cell lies.
        for (BlockPos pos : BlockPos.betweenClosed(KOTO_GROUND.offset(-2, 1, -2), KOTO_GROUND.offset(2, 1, 2))) {
            if (level.getBlockState(pos).is(OukaBlocks.KOTO_ZITHER)) {
                cells.add(pos.immutable());
            }
        }
        assertEquals(2, cells.size(), "the koto takes two cells");

        SavedPlayer.sneak(true);
        // Clicking one cell while sneaking retunes the cell that was clicked and, as the loop
        // checks, the other cell too.
        use(cells.get(0), ItemStack.EMPTY);
        for (BlockPos cell : cells) {
            assertEquals(KotoTuning.KUMOI, level.getBlockState(cell).getValue(KotoZitherBlock.TUNING));
        }
        player.setGameMode(GameType.ADVENTURE);
        // Sneaking is still on, so only the adventure game mode stops this retune.
        use(cells.get(1), ItemStack.EMPTY);
        assertEquals(KotoTuning.KUMOI, level.getBlockState(cells.get(1)).getValue(KotoZitherBlock.TUNING),
                "a player who may not build retuned it");
    }

    @Test
    void rakedGravelContinuesItsNeighboursPathAndIsRakedByHand() {
        BlockPos first = GRAVEL_GROUND.above();
        BlockPos next = first.east();
        ground(GRAVEL_GROUND);
        ground(GRAVEL_GROUND.east());
        // The first gravel is set directly with axis Z and the WAVE pattern, as the neighbour for
        // the placed one to copy.
        level.setBlock(first, OukaBlocks.RAKED_GRAVEL.defaultBlockState()
                .setValue(RakedGravelBlock.AXIS, Direction.Axis.Z)
                .setValue(RakedGravelBlock.PATTERN, RakePattern.WAVE), Block.UPDATE_ALL);
        saved.standAt(next.getX() + 0.5, next.getY(), next.getZ() + 3.5, 180f, 0f);
        // Using the item on the floor east of the first gravel places the new gravel at next,
        // beside it.
        use(GRAVEL_GROUND.east(), new ItemStack(OukaItems.RAKED_GRAVEL));
        assertTrue(level.getBlockState(next).is(OukaBlocks.RAKED_GRAVEL), "the gravel was not placed");
        assertEquals(RakePattern.WAVE, level.getBlockState(next).getValue(RakedGravelBlock.PATTERN));
        assertEquals(Direction.Axis.Z, level.getBlockState(next).getValue(RakedGravelBlock.AXIS));

        use(next, ItemStack.EMPTY);
        // A plain empty-hand click steps the pattern from WAVE to DOUBLE_WAVE.
        assertEquals(RakePattern.DOUBLE_WAVE, level.getBlockState(next).getValue(RakedGravelBlock.PATTERN));
        SavedPlayer.sneak(true);
        use(next, ItemStack.EMPTY);
        // The sneaking click turns the axis from Z to X.
        assertEquals(Direction.Axis.X, level.getBlockState(next).getValue(RakedGravelBlock.AXIS));
        assertEquals(RakePattern.DOUBLE_WAVE, level.getBlockState(next).getValue(RakedGravelBlock.PATTERN),
                "turning the axis keeps the pattern");
    }
}
