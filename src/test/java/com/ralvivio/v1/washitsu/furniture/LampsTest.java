/*
 * Tests the two-block bonbori lamp and the koro incense burner through a survival player's clicks.
 * Each use hits the top face of a block and returns that block's state afterwards. The bonbori
 * test checks the LIT property and light emission on both halves. The koro test checks LIT, the
 * cost to the held flint and bucket, and, after client ticks, the puff counter kept by
 * WashitsuAmbience. Teardown clears both lamp halves, the floor and the koro, then restores the
 * player.
 */
package com.ralvivio.v1.washitsu.furniture;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvivio.v1.SavedPlayer;
import com.ralvivio.v1.client.washitsu.WashitsuAmbience;
import com.ralvivio.v1.common.registry.OukaBlocks;
import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.washitsu.block.CeladonKoroBlock;
import com.ralvivio.v1.washitsu.block.RokkakuBonboriBlock;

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

/** Job 47 (lamps, incense burner): a bonbori's halves switch together; the koro is lit by fire only and smokes on the client. */
class LampsTest {
    /**
     * The bonbori item is used on this floor block, so its lower half sits one block up and its
     * upper half two blocks up.
     */
    private static final BlockPos GROUND = new BlockPos(5020, 99, 100);
    /**
     * The koro has its own spot ten blocks east, away from the lamp.
     */
    private static final BlockPos KORO = new BlockPos(5030, 100, 100);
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
        // The player stands on top of GROUND's level, two blocks south of it.
        saved.standAt(GROUND.getX() + 0.5, GROUND.getY() + 1, GROUND.getZ() + 2.5);
        player.setGameMode(GameType.SURVIVAL);
    }

    @AfterEach
    void undo() {
        // The list covers both bonbori halves, the floor under them and the koro.
        for (BlockPos pos : new BlockPos[] {GROUND.above(2), GROUND.above(), GROUND, KORO}) {
            level.removeBlock(pos, false);
        }
        saved.close();
    }

    /**
     * The state after the click is returned, so each assertion reads the result in a single call.
     */
    private BlockState use(BlockPos pos, ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        player.gameMode.useItemOn(player, level, stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        return level.getBlockState(pos);
    }

    @Test
    void aBonboriPlacedByItsItemSwitchesBothHalvesFromEither() {
        level.setBlock(GROUND, OukaBlocks.HINOKI_ENGAWA.defaultBlockState(), Block.UPDATE_ALL);
        use(GROUND, new ItemStack(OukaItems.ROKKAKU_BONBORI));
        BlockPos lower = GROUND.above();
        BlockPos upper = lower.above();
        assertTrue(level.getBlockState(upper).is(OukaBlocks.ROKKAKU_BONBORI), "the upper half was not placed");
        // A freshly placed lamp is lit, and its upper half then emits RokkakuBonboriBlock.LIGHT.
        assertEquals(RokkakuBonboriBlock.LIGHT, level.getLightEmission(upper));

        // A click on the lower half turns off the lower half itself and, as the next line checks,
        // the upper half too.
        assertFalse(use(lower, ItemStack.EMPTY).getValue(RokkakuBonboriBlock.LIT));
        assertFalse(level.getBlockState(upper).getValue(RokkakuBonboriBlock.LIT), "the upper half stayed lit");
        assertEquals(0, level.getLightEmission(upper));

        // Clicking the other half switches both back on. Even when lit, the lower half emits 0.
        assertTrue(use(upper, ItemStack.EMPTY).getValue(RokkakuBonboriBlock.LIT));
        assertTrue(level.getBlockState(lower).getValue(RokkakuBonboriBlock.LIT));
        assertEquals(0, level.getLightEmission(lower), "only the shade gives light");

        // In adventure mode the player may not build, yet the switch still works.
        player.setGameMode(GameType.ADVENTURE);
        assertTrue(use(lower, ItemStack.EMPTY).getValue(RokkakuBonboriBlock.LIT), "a non-builder switched it");
    }

    @Test
    void theKoroIsLitWithFlintPutOutWithWaterAndItsSmokeRisesOnTheClient() {
        level.setBlock(KORO, OukaBlocks.CELADON_KORO.defaultBlockState(), Block.UPDATE_ALL);
        // An empty hand leaves the koro unlit.
        assertFalse(use(KORO, ItemStack.EMPTY).getValue(CeladonKoroBlock.LIT), "a bare hand lit it");
        assertTrue(use(KORO, new ItemStack(Items.FLINT_AND_STEEL)).getValue(CeladonKoroBlock.LIT));
        // A new flint and steel starts with 0 damage, so one lighting brings it to 1.
        assertEquals(1, player.getMainHandItem().getDamageValue(), "lighting costs the flint one use");
        assertFalse(use(KORO, new ItemStack(Items.WATER_BUCKET)).getValue(CeladonKoroBlock.LIT));
        // The water bucket comes back as an empty bucket after putting the koro out.
        assertTrue(player.getMainHandItem().is(Items.BUCKET));

        // The player moves 3.5 blocks south of the koro's centre, so the client view takes it in.
        saved.standAt(KORO.getX() + 0.5, KORO.getY(), KORO.getZ() + 3.5);
        use(KORO, new ItemStack(Items.FLINT_AND_STEEL));
        // The counter is read before the ticks, so only puffs made during the four ticks count.
        long puffs = WashitsuAmbience.puffs();
        for (int i = 0; i < 4; i++) {
            host.tick();
        }
        assertTrue(WashitsuAmbience.puffs() > puffs, "a lit koro in view gave no smoke");

        use(KORO, new ItemStack(Items.WATER_BUCKET));
        // One tick passes before the baseline is read, so the four counted ticks start after the
        // put-out state has had a tick to take effect.
        host.tick();
        puffs = WashitsuAmbience.puffs();
        for (int i = 0; i < 4; i++) {
            host.tick();
        }
        assertEquals(puffs, WashitsuAmbience.puffs(), "a koro put out still smokes");
    }
}
