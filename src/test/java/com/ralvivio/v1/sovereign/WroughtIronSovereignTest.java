/*
 * Spawns the boss from its egg and follows its wake-up through SovereignState. It stays DORMANT
 * beside a creative player, becomes AWAKENING within WAKE_SCAN_TICKS once that player is in
 * survival, shows its boss bar to that player, and reaches COMBAT after AWAKEN_TICKS more.
 * bosses() finds sovereigns near the floor block, both to pick up the spawned one and to discard
 * every one in teardown. The player's health is recorded in setup and set back in teardown, along
 * with the floor block's removal.
 */
package com.ralvivio.v1.sovereign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvivio.v1.SavedPlayer;
import com.ralvivio.v1.common.registry.OukaBlocks;
import com.ralvivio.v1.common.registry.OukaItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Host;

/** Job 44 (Wrought Iron Sovereign): the egg spawns it dormant; only a survival player near it wakes it into combat. */
class WroughtIronSovereignTest {
    private static final BlockPos FLOOR = new BlockPos(4300, 100, 0);
    private Host host;
    private ServerPlayer player;
    private ServerLevel level;
    private SavedPlayer saved;
    private float health;

    @BeforeEach
    void remember() throws Exception {
        host = Host.get();
        player = host.player;
        level = player.level();
        saved = new SavedPlayer(player);
        health = player.getHealth();
        level.setBlock(FLOOR, OukaBlocks.HEAVY_CORE_BLOCK.defaultBlockState(), 3);
    }

    @AfterEach
    void undo() {
        for (WroughtIronSovereignEntity boss : bosses()) {
            boss.discard();
        }
        level.removeBlock(FLOOR, false);
        player.setHealth(health);
        saved.close();
    }

    private List<WroughtIronSovereignEntity> bosses() {
        // The box is the floor block grown by 8 on every side, a 17-block cube, and the filter
        // accepts every sovereign inside it.
        return level.getEntitiesOfClass(WroughtIronSovereignEntity.class, new AABB(FLOOR).inflate(8.0), e -> true);
    }

    private void tick(int n) {
        for (int i = 0; i < n; i++) {
            host.tick();
        }
    }

    @Test
    void theEggSpawnsADormantSovereignThatASurvivalPlayerNearbyWakes() {
        player.setGameMode(GameType.CREATIVE);
        // The player stands four blocks south of the floor and faces north (yaw 180), toward it.
        saved.standAt(FLOOR.getX() + 0.5, FLOOR.getY() + 1, FLOOR.getZ() + 4.5, 180.0F, 0.0F);
        ItemStack egg = new ItemStack(OukaItems.WROUGHT_IRON_SOVEREIGN_SPAWN_EGG);
        player.setItemInHand(InteractionHand.MAIN_HAND, egg);
        // The egg is used on the floor's top face, so exactly one boss appears above it.
        player.gameMode.useItemOn(player, level, egg, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(FLOOR), Direction.UP, FLOOR, false));
        assertEquals(1, bosses().size());
        WroughtIronSovereignEntity boss = bosses().get(0);

        // Ten ticks near a creative player must leave it dormant.
        tick(10);
        assertEquals(SovereignState.DORMANT, boss.state(), "a creative player does not wake it");

        player.setGameMode(GameType.SURVIVAL);
        // One full scan period is enough for the now-survival player to be noticed.
        tick(SovereignRules.WAKE_SCAN_TICKS);
        assertEquals(SovereignState.AWAKENING, boss.state());
        assertTrue(boss.barShownTo(player), "the boss bar is shown to the player who woke it");
        // One tick past the awakening length, so the state must already be COMBAT.
        tick(SovereignRules.AWAKEN_TICKS + 1);
        assertEquals(SovereignState.COMBAT, boss.state());
    }
}
