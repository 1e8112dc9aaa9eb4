/*
 * Covers two behaviours built around a fixed corner at X, Y, Z. The tatami tests lay mats with
 * floor() and then either tick the host until the stamina effect appears or call TatamiAura.apply
 * directly. apply returns whether the player stands in a room and grants STAMINA when it does. The
 * noren test lays a glass path under a noren hung below oak planks, walks the player into it by
 * holding the client's forward key, and then checks the client block entity's sway and the sound
 * packets the server sent. Teardown clears the mat area, removes the effect and teleports the
 * player back to where setup found it.
 */
package com.ralvivio.v1.washitsu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvivio.v1.SavedPlayer;
import com.ralvivio.v1.common.registry.OukaBlocks;
import com.ralvivio.v1.common.registry.OukaEffects;
import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.washitsu.block.IndigoNorenBlock;
import com.ralvivio.v1.washitsu.hanging.IndigoNorenBlockEntity;

import net.minecraft.client.Options;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Host;

/**
 * Job 45 (tatami room and stamina; noren): a player standing on eight connected mats gets stamina from the server tick;
 * a player walking into an indigo noren parts its flaps, and the server's push plays the brush sound to the player.
 */
class TatamiAuraTest {
    private static final int X = 3400;
    private static final int Y = 100;
    private static final int Z = 100;
    private Host host;
    private ServerPlayer player;
    private ServerLevel level;
    private Vec3 home;

    @BeforeEach
    void stand() throws Exception {
        host = Host.get();
        player = host.player;
        level = player.level();
        home = player.position();
        // The player stands on top of the first mat, at its centre.
        player.teleportTo(X + 0.5, Y + 1, Z + 0.5);
    }

    @AfterEach
    void undo() {
        // dz runs to 2, one row past floor()'s two rows, because the room test also puts a mat at
        // Z + 2.
        for (int dx = 0; dx < 4; dx++) {
            for (int dz = 0; dz < 3; dz++) {
                level.removeBlock(new BlockPos(X + dx, Y, Z + dz), false);
            }
        }
        player.removeEffect(OukaEffects.STAMINA);
        player.teleportTo(home.x, home.y, home.z);
    }

    /** A 4 by 2 floor of mats, the last one checkered, minus {@code missing} mats from the end. */
    private void floor(int missing) {
        // Mats fill row by row: i % 4 is the column and i / 4 the row, so i = 5 lands at (X + 1, Z
        // + 1), and the checkered mat i = 7 at (X + 3, Z + 1); missing = 1 leaves that corner
        // empty.
        for (int i = 0; i < 8 - missing; i++) {
            level.setBlock(new BlockPos(X + i % 4, Y, Z + i / 4),
                    (i == 7 ? OukaBlocks.CHECKERED_TATAMI : OukaBlocks.IGUSA_TATAMI).defaultBlockState(), 3);
        }
    }

    @Test
    void standingInARoomGrantsStaminaWithinOnePeriod() {
        floor(0);
        // The loop stops as soon as the effect appears, so at most PERIOD ticks pass.
        for (int i = 0; i < TatamiAura.PERIOD && !player.hasEffect(OukaEffects.STAMINA); i++) {
            host.tick();
        }
        assertTrue(player.hasEffect(OukaEffects.STAMINA));
        // The allowed gap of PERIOD covers the ticks the effect's duration has counted down since
        // it was granted.
        assertEquals(TatamiAura.DURATION, player.getEffect(OukaEffects.STAMINA).getDuration(), TatamiAura.PERIOD);
    }

    @Test
    void sevenMatsOrMatsOnAnotherLevelAreNoRoom() {
        floor(1);
        assertFalse(TatamiAura.apply(level, player), "seven mats are no room");
        // With seven mats, the missing corner is filled but one block higher, at Y + 1.
        level.setBlock(new BlockPos(X + 3, Y + 1, Z + 1), OukaBlocks.IGUSA_TATAMI.defaultBlockState(), 3);
        assertFalse(TatamiAura.apply(level, player), "a mat one level up does not join the room");
        level.removeBlock(new BlockPos(X + 3, Y + 1, Z + 1), false);
        // The eighth mat sits at (X, Z + 2), touching the row at (X, Z + 1) instead of filling the
        // gap, and still completes the room.
        level.setBlock(new BlockPos(X, Y, Z + 2), OukaBlocks.CHECKERED_TATAMI.defaultBlockState(), 3);
        assertTrue(TatamiAura.apply(level, player), "the eighth mat may sit anywhere along the floor");
        assertTrue(player.hasEffect(OukaEffects.STAMINA));
    }

    @Test
    void walkingIntoAnIndigoNorenPartsBothFlaps() {
        BlockPos noren = new BlockPos(X + 20, Y + 1, Z);
        Options keys = host.minecraft.options;
        try (SavedPlayer saved = new SavedPlayer(player)) {
            // Glass under the noren's column from Z - 1 to Z + 3 gives the player a floor from the
            // start point through the doorway.
            for (int dz = -1; dz <= 3; dz++) {
                level.setBlockAndUpdate(new BlockPos(noren.getX(), Y - 1, Z + dz), Blocks.GLASS.defaultBlockState());
            }
            level.setBlockAndUpdate(noren.above(), Blocks.OAK_PLANKS.defaultBlockState());
            level.setBlockAndUpdate(noren, OukaBlocks.INDIGO_NOREN.defaultBlockState().setValue(IndigoNorenBlock.FACING, Direction.NORTH));
            // The player starts two blocks south of the noren, facing north (yaw 180) toward it.
            saved.standAt(noren.getX() + 0.5, Y, Z + 2.5, 180.0F, 0.0F);
            // The block entity is read from the client-side level, not the server's, and its sway
            // must be at rest before walking.
            IndigoNorenBlockEntity seen = (IndigoNorenBlockEntity) host.minecraft.level.getBlockEntity(noren);
            assertTrue(seen.sway().resting());
            keys.keyUp.setDown(true);
            try {
                // Forward is held for up to 40 ticks, stopping early once both angles the test
                // reads are non-zero.
                for (int i = 0; i < 40 && (seen.sway().angle(0, 2, 1.0F) == 0 || seen.sway().angle(1, 2, 1.0F) == 0); i++) {
                    host.tick();
                }
            } finally {
                keys.keyUp.setDown(false);
                host.tick();
            }
            assertTrue(seen.sway().angle(0, 2, 1.0F) != 0 && seen.sway().angle(1, 2, 1.0F) != 0, "the flaps did not part");
            Vec3 centre = noren.getCenter();
            // The server must have sent the brush sound positioned exactly at the noren block's
            // centre.
            assertTrue(player.connection.sentPackets().stream().anyMatch(packet ->
                    packet instanceof ClientboundSoundPacket sound && sound.sound().value() == OukaSounds.NOREN_BRUSH
                            && centre.equals(new Vec3(sound.x(), sound.y(), sound.z()))),
                    "the server's push played the noren's brush to the player");
        } finally {
            // The glass path, noren and planks are removed even when an assertion above fails.
            for (int dz = -1; dz <= 3; dz++) {
                level.removeBlock(new BlockPos(noren.getX(), Y - 1, Z + dz), false);
            }
            level.removeBlock(noren, false);
            level.removeBlock(noren.above(), false);
        }
    }
}
