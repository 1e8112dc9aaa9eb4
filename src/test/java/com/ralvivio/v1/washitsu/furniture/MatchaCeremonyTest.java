/*
 * Tests the matcha set's stages by clicking it with an empty hand and ticking the server. A click
 * starts WHISKING, and after the whisk time the set turns READY. A drink then heals the player to
 * full, gives haste and stores a cooldown end time on the player through the MATCHA_READY_AT
 * attachment. Setup saves the main-hand stack and health. Teardown restores both and clears the
 * attachment and haste, so a later test starts with no cooldown.
 */
package com.ralvivio.v1.washitsu.furniture;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvivio.v1.common.registry.OukaAttachments;
import com.ralvivio.v1.common.registry.OukaBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Host;

/** Job 47 (matcha ceremony): click to whisk, the set turns ready after the whisk time, drinking heals and hastes once per cooldown. */
class MatchaCeremonyTest {
    private static final BlockPos SET = new BlockPos(3600, 100, 100);
    private Host host;
    private ServerPlayer player;
    private ServerLevel level;
    private ItemStack held;
    private float health;

    @BeforeEach
    void place() throws Exception {
        host = Host.get();
        player = host.player;
        level = player.level();
        // The player's current item is kept so that teardown can put it back.
        held = player.getItemInHand(InteractionHand.MAIN_HAND);
        health = player.getHealth();
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        level.setBlock(SET, OukaBlocks.MATCHA_SET.defaultBlockState(), 3);
    }

    @AfterEach
    void undo() {
        level.removeBlock(SET, false);
        player.removeAttached(OukaAttachments.MATCHA_READY_AT);
        player.removeEffect(MobEffects.HASTE);
        player.setHealth(health);
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
    }

    /**
     * Every click is made with an empty stack. The stage is read from the set's block entity after
     * the click.
     */
    private MatchaCeremony.Stage click() {
        player.gameMode.useItemOn(player, level, ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(SET), Direction.UP, SET, false));
        return ((MatchaSetBlockEntity) level.getBlockEntity(SET)).stage();
    }

    private MatchaCeremony.Stage whisk() {
        assertEquals(MatchaCeremony.Stage.WHISKING, click());
        assertEquals(MatchaCeremony.Stage.WHISKING, click(), "clicks while whisking do nothing");
        // The loop runs WHISK_TICKS + 1 ticks, because the bound is inclusive. For WHISK_TICKS 40
        // it would tick 41 times, one past the whisk time.
        for (int i = 0; i <= MatchaCeremony.WHISK_TICKS; i++) {
            host.tick();
        }
        return ((MatchaSetBlockEntity) level.getBlockEntity(SET)).stage();
    }

    @Test
    void whiskThenDrinkOnceUntilTheCooldownEnds() {
        assertEquals(MatchaCeremony.Stage.READY, whisk());
        // Health is lowered to 5 first, so that healing to the maximum is visible.
        player.setHealth(5.0f);
        assertEquals(MatchaCeremony.Stage.IDLE, click());
        assertEquals(player.getMaxHealth(), player.getHealth());
        assertTrue(player.hasEffect(MobEffects.HASTE));
        // With no attachment the value reads 0, which would fail the cooldown check below.
        long readyAt = player.getAttachedOrElse(OukaAttachments.MATCHA_READY_AT, 0L);
        // A delta of 1 allows one tick of difference between when readyAt was set and when the
        // game time is read.
        assertEquals(MatchaCeremony.COOLDOWN_TICKS, readyAt - level.getGameTime(), 1);

        // Whisking works during the cooldown; only drinking is held back.
        assertEquals(MatchaCeremony.Stage.READY, whisk());
        player.setHealth(5.0f);
        assertEquals(MatchaCeremony.Stage.READY, click(), "on cooldown the tea stays ready");
        // No drink happened, so health stays at the 5 set above.
        assertEquals(5.0f, player.getHealth());
    }
}
