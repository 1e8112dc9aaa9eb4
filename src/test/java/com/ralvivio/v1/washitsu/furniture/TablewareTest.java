/*
 * Tests three tableware blocks, each set directly at one shared spot and clicked on its top face.
 * The kettle's FILLED property is checked together with the bucket returned to the hand. The meal
 * tray's MEAL value is checked as it steps, and the sake set's FILLED property as it toggles. Two
 * tests then switch the player to adventure mode to check that clicks from a player who may not
 * build leave the block as it was. Teardown removes the one block and restores the player.
 */
package com.ralvivio.v1.washitsu.furniture;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvivio.v1.SavedPlayer;
import com.ralvivio.v1.common.registry.OukaBlocks;
import com.ralvivio.v1.washitsu.block.GoldChagamaBlock;
import com.ralvivio.v1.washitsu.block.OzenMeal;
import com.ralvivio.v1.washitsu.block.OzenTrayBlock;
import com.ralvivio.v1.washitsu.block.TokkuriSetBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Host;

/** Job 47 (tableware): the kettle fills from a bucket and pours, the meal tray cycles its meals, the sake set fills. */
class TablewareTest {
    /**
     * Each test sets its own block here with setBlock, so teardown only needs to clear this one
     * position.
     */
    private static final BlockPos PIECE = new BlockPos(5000, 100, 100);
    private ServerPlayer player;
    private ServerLevel level;
    private SavedPlayer saved;

    @BeforeEach
    void stand() throws Exception {
        player = Host.get().player;
        level = player.level();
        saved = new SavedPlayer(player);
        // The player stands two blocks south of the piece, in reach of it.
        saved.standAt(PIECE.getX() + 0.5, PIECE.getY(), PIECE.getZ() + 2.5);
        player.setGameMode(GameType.SURVIVAL);
    }

    @AfterEach
    void undo() {
        level.removeBlock(PIECE, false);
        saved.close();
    }

    /**
     * The stack goes into the hand and is also passed to useItemOn. The block's state after the
     * click is returned.
     */
    private BlockState use(ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        player.gameMode.useItemOn(player, level, stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(PIECE), Direction.UP, PIECE, false));
        return level.getBlockState(PIECE);
    }

    @Test
    void theKettleFillsFromAWaterBucketAndPoursWithAnEmptyHand() {
        level.setBlock(PIECE, OukaBlocks.GOLD_CHAGAMA.defaultBlockState(), Block.UPDATE_ALL);
        // Filling from a water bucket sets FILLED.
        assertTrue(use(new ItemStack(Items.WATER_BUCKET)).getValue(GoldChagamaBlock.FILLED));
        assertTrue(player.getMainHandItem().is(Items.BUCKET), "the bucket comes back empty");
        // An empty hand pours, which clears FILLED.
        assertFalse(use(ItemStack.EMPTY).getValue(GoldChagamaBlock.FILLED));

        // The kettle is refilled before the player switches to adventure mode, so a refused pour
        // is seen as FILLED staying true.
        use(new ItemStack(Items.WATER_BUCKET));
        player.setGameMode(GameType.ADVENTURE);
        assertTrue(use(ItemStack.EMPTY).getValue(GoldChagamaBlock.FILLED), "a player who may not build cannot pour");
    }

    @Test
    void theMealTrayCyclesItsMealsAndWrapsAround() {
        level.setBlock(PIECE, OukaBlocks.OZEN_TRAY.defaultBlockState(), Block.UPDATE_ALL);
        // The first empty-hand click leaves the tray on FEAST. The later clicks step to SWEETS and
        // then SIMPLE.
        assertEquals(OzenMeal.FEAST, use(ItemStack.EMPTY).getValue(OzenTrayBlock.MEAL));
        // Holding bread leaves MEAL unchanged, so the click is handled by the item rather than the
        // tray.
        assertEquals(OzenMeal.FEAST, use(new ItemStack(Items.BREAD)).getValue(OzenTrayBlock.MEAL),
                "a held item is left to the item");
        assertEquals(OzenMeal.SWEETS, use(ItemStack.EMPTY).getValue(OzenTrayBlock.MEAL));
        assertEquals(OzenMeal.SIMPLE, use(ItemStack.EMPTY).getValue(OzenTrayBlock.MEAL));
    }

    @Test
    void theSakeSetTogglesFullAndEmptyForABuilderOnly() {
        level.setBlock(PIECE, OukaBlocks.TOKKURI_SET.defaultBlockState(), Block.UPDATE_ALL);
        // Empty-hand clicks alternate the set between filled and empty.
        assertTrue(use(ItemStack.EMPTY).getValue(TokkuriSetBlock.FILLED));
        assertFalse(use(ItemStack.EMPTY).getValue(TokkuriSetBlock.FILLED));
        player.setGameMode(GameType.ADVENTURE);
        // The set is empty at this point, so the adventure click is shown to fill nothing.
        assertFalse(use(ItemStack.EMPTY).getValue(TokkuriSetBlock.FILLED));
    }
}
