/*
 * Tests the water-garden blocks by placing them at fixed, far-off positions and using items on
 * them through the player's server game mode, as a click would. Some tests then read block state
 * directly. Others run game ticks and compare the client's static drip or strike counters with
 * their values from before. Those counters keep counting across tests, so each test reads a
 * starting value rather than assuming zero. After each test every test position is cleared and the
 * SavedPlayer made beforehand is closed.
 */
package com.ralvivio.v1.washitsu.garden;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvivio.v1.SavedPlayer;
import com.ralvivio.v1.client.washitsu.SuikinkutsuAmbience;
import com.ralvivio.v1.client.washitsu.SuikinkutsuCycle;
import com.ralvivio.v1.client.washitsu.WashitsuAmbience;
import com.ralvivio.v1.common.registry.OukaBlocks;
import com.ralvivio.v1.washitsu.ShishiOdoshiCycle;
import com.ralvivio.v1.washitsu.block.SuikinkutsuBlock;
import com.ralvivio.v1.washitsu.block.TsukubaiBasinBlock;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Host;

/** Job 48 (water garden): the basin takes and gives water by bucket, the water harp drips beside water, the deer-scarer strikes once a cycle. */
class WaterGardenTest {
    private static final BlockPos BASIN = new BlockPos(5100, 100, 100);
    /**
     * One block east of the basin, so the basin is its direct neighbour; SuikinkutsuBlock.watered
     * is checked at this position.
     */
    private static final BlockPos PLATE = BASIN.east();
    /**
     * Kept apart from the basin and plate so the deer-scarer test shares no cells with them.
     */
    private static final BlockPos SHISHI = new BlockPos(5120, 100, 100);
    private Host host;
    private ServerPlayer player;
    private ServerLevel level;
    private SavedPlayer saved;

    @BeforeEach
    void stand() throws Exception {
        host = Host.get();
        player = host.player;
        level = player.level();
        saved = new SavedPlayer(player);
        saved.standAt(BASIN.getX() + 0.5, BASIN.getY(), BASIN.getZ() + 2.5);
        // Survival mode makes bucket use swap the held item as in normal play, which the bucket
        // assertions rely on.
        player.setGameMode(GameType.SURVIVAL);
    }

    @AfterEach
    void undo() {
        // Every position is cleared even if this test never used it, so a failed test leaves no
        // block behind.
        for (BlockPos pos : new BlockPos[] {BASIN, PLATE, SHISHI}) {
            level.removeBlock(pos, false);
        }
        saved.close();
    }

    /**
     * Simulates a right-click at the centre of pos, hitting its top face, with stack in the main
     * hand; the server game mode then runs both the block's and the item's reactions.
     */
    private void use(BlockPos pos, ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        player.gameMode.useItemOn(player, level, stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    @Test
    void theBasinFillsFromAWaterBucketAndIsDrawnWithAnEmptyOne() {
        level.setBlock(BASIN, OukaBlocks.TSUKUBAI_BASIN.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(PLATE, OukaBlocks.SUIKINKUTSU.defaultBlockState(), Block.UPDATE_ALL);
        // A water bucket should set FILLED and leave an empty bucket in hand, and the plate placed
        // to the east then counts as watered.
        use(BASIN, new ItemStack(Items.WATER_BUCKET));
        assertTrue(level.getBlockState(BASIN).getValue(TsukubaiBasinBlock.FILLED));
        assertTrue(player.getMainHandItem().is(Items.BUCKET));
        assertTrue(SuikinkutsuBlock.watered(level, PLATE), "a filled basin beside the plate waters it");

        // Drawing with an empty bucket reverses all three: FILLED clears, the hand holds a water
        // bucket again and the plate dries.
        use(BASIN, new ItemStack(Items.BUCKET));
        assertFalse(level.getBlockState(BASIN).getValue(TsukubaiBasinBlock.FILLED));
        assertTrue(player.getMainHandItem().is(Items.WATER_BUCKET), "drawing gives the water back");
        assertFalse(SuikinkutsuBlock.watered(level, PLATE));
    }

    @Test
    void theWaterHarpDripsOnTheClientOnlyWhileWatered() {
        // Three blocks south of the plate, so its drips fall within the player's hearing on the
        // client.
        saved.standAt(PLATE.getX() + 0.5, PLATE.getY(), PLATE.getZ() + 3.5);
        level.setBlock(PLATE, OukaBlocks.SUIKINKUTSU.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(BASIN, OukaBlocks.TSUKUBAI_BASIN.defaultBlockState(), Block.UPDATE_ALL);
        long drops = SuikinkutsuAmbience.drops();
        // Runs two ticks past FIRST_MAX_TICKS with the basin still empty; the drip total must not
        // move.
        for (int i = 0; i < SuikinkutsuCycle.FIRST_MAX_TICKS + 2; i++) {
            host.tick();
        }
        assertEquals(drops, SuikinkutsuAmbience.drops(), "a dry plate dripped");

        use(BASIN, new ItemStack(Items.WATER_BUCKET));
        // The wait adds WATER_CHECK_TICKS to the same window, giving the plate time to register
        // the filled basin before a drip is required.
        for (int i = 0; i < SuikinkutsuCycle.WATER_CHECK_TICKS + SuikinkutsuCycle.FIRST_MAX_TICKS + 2; i++) {
            host.tick();
        }
        assertTrue(SuikinkutsuAmbience.drops() > drops, "a watered plate in earshot never dripped");
    }

    @Test
    void theDeerScarerStrikesOncePerCycleOnTheClientAndRemembersWhatItPlayed() {
        // The client's copy of the level; its game time is compared with the block entity's
        // lastHeard below.
        ClientLevel world = host.minecraft.level;
        saved.standAt(SHISHI.getX() + 0.5, SHISHI.getY(), SHISHI.getZ() + 3.5);
        level.setBlock(SHISHI, OukaBlocks.SHISHI_ODOSHI.defaultBlockState(), Block.UPDATE_ALL);
        long strikes = WashitsuAmbience.strikes();
        // One full PERIOD_TICKS within hearing must add exactly one strike to the running total.
        for (int i = 0; i < ShishiOdoshiCycle.PERIOD_TICKS; i++) {
            host.tick();
        }
        assertEquals(strikes + 1, WashitsuAmbience.strikes());
        // lastHeard on the client's block entity must equal the client game time read after the
        // loop ends.
        assertEquals(world.getGameTime(), ((ShishiOdoshiBlockEntity) world.getBlockEntity(SHISHI)).lastHeard());

        // Moves five blocks beyond SHISHI_HEAR_DISTANCE along z; a second full period there must
        // leave the strike total unchanged.
        saved.standAt(SHISHI.getX() + 0.5, SHISHI.getY(), SHISHI.getZ() + WashitsuAmbience.SHISHI_HEAR_DISTANCE + 5);
        for (int i = 0; i < ShishiOdoshiCycle.PERIOD_TICKS; i++) {
            host.tick();
        }
        assertEquals(strikes + 1, WashitsuAmbience.strikes(), "a strike out of earshot was played");
    }
}
