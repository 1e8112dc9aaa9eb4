/*
 * Sets one shelter glass block and tries three breakers on it in turn: a survival player at
 * permission 0, an explosion, then the same player at permission 2. The first break must fail,
 * leave the glass and spawn a ShelterFieldEntity at it; the blast must clear an ordinary neighbour
 * yet spare both shelter blocks; the level 2 break must leave air. The player's permission level
 * is read first and put back in the finally block.
 */
package com.ralvivio.v1.common.shelter;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvivio.v1.SavedPlayer;
import com.ralvivio.v1.common.registry.OukaBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.ServerExplosion;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.Host;

/** Job 12: a shelter block survives a non-operator's break (the field flashes) and an explosion, and gives way to a gamemaster's. */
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
            // destroyBlock gives false when the break is refused.
            assertFalse(host.player.gameMode.destroyBlock(glass));
            assertTrue(level.getBlockState(glass).is(OukaBlocks.SHELTER_GLASS), "a non-operator broke shelter glass");
            assertFalse(level.getEntitiesOfClass(ShelterFieldEntity.class, new AABB(glass)).isEmpty(), "the field did not flash");

            level.setBlockAndUpdate(glass.above(), OukaBlocks.OPERATING_SHELTER_BLOCK.defaultBlockState());
            // The engawa east of the glass is an ordinary block for the blast, so its loss shows
            // the explosion was strong enough to break blocks there.
            level.setBlockAndUpdate(glass.east(), OukaBlocks.HINOKI_ENGAWA.defaultBlockState());
            // Power 4, centred one block north of the glass, so the glass, the block above it and
            // the engawa all lie within reach.
            new ServerExplosion(level, null, Vec3.atCenterOf(glass.north()), 4.0F).explode();
            assertTrue(level.getBlockState(glass.east()).isAir(), "the blast missed");
            assertTrue(level.getBlockState(glass).is(OukaBlocks.SHELTER_GLASS), "an explosion broke shelter glass");
            assertTrue(level.getBlockState(glass.above()).is(OukaBlocks.OPERATING_SHELTER_BLOCK), "an explosion broke a shelter block");
            // Removed so the glass is the only shelter block left for the last break.
            level.removeBlock(glass.above(), false);

            // Level 2 must be enough to break shelter glass.
            host.player.setPermissionLevel(2);
            host.player.gameMode.destroyBlock(glass);
            assertTrue(level.getBlockState(glass).isAir(), "a gamemaster could not break shelter glass");
        } finally {
            host.player.setPermissionLevel(permission);
        }
    }
}
