package com.ralvivio.v1.common.shelter;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvivio.v1.SavedPlayer;
import com.ralvivio.v1.common.registry.OukaBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.Test;

import standin.Host;

/** Job 12: a shelter block survives a non-operator's break and gives way to a gamemaster's. */
class ShelterEventsTest {

    @Test
    void onlyGamemastersBreakShelterBlocks() throws Exception {
        Host host = Host.get();
        ServerLevel level = host.server.overworld();
        BlockPos glass = new BlockPos(1450, 100, 50);
        int permission = host.player.getPermissionLevel();
        try (SavedPlayer saved = new SavedPlayer(host.player)) {
            host.player.setGameMode(GameType.SURVIVAL);
            level.setBlockAndUpdate(glass, OukaBlocks.SHELTER_GLASS.defaultBlockState());
            host.player.setPermissionLevel(0);
            assertFalse(host.player.gameMode.destroyBlock(glass));
            assertTrue(level.getBlockState(glass).is(OukaBlocks.SHELTER_GLASS), "a non-operator broke shelter glass");

            host.player.setPermissionLevel(2);
            host.player.gameMode.destroyBlock(glass);
            assertTrue(level.getBlockState(glass).isAir(), "a gamemaster could not break shelter glass");
        } finally {
            host.player.setPermissionLevel(permission);
        }
    }
}
