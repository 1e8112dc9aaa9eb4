/*
 * Runs /ouka code through the dispatcher as a level 0 source on a cleared BeaconSite floor. The
 * first test expects a wrong code to fail and place nothing, GiftTuning.CODE to succeed with a
 * non-empty chest one block ahead of the player, and a second redemption to fail. The second test
 * uses a separate player and expects redemption to fail where no chest can stand and then succeed
 * over the site, which shows a failed attempt stores no use of the code.
 */
package com.ralvivio.v1.common.gift;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.ralvivio.v1.SavedPlayer;
import com.ralvivio.v1.RecordingSource;
import com.ralvivio.v1.common.beacon.BeaconSite;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import standin.Host;

/** Job 4: {@code /ouka code <code>} gives each player one chest of rolled stacks. */
class GiftCommandTest {

    @Test
    void codeRedeemsOnceIntoAChestInFrontOfThePlayer() throws Exception {
        Host host = Host.get();
        ServerLevel level = host.server.overworld();
        // Radius 5 around (1005, 15) gives a floor at y 99 and five layers of air above, around
        // the player's spot.
        BeaconSite.site(level, 1005, 15, 5);
        try (SavedPlayer saved = new SavedPlayer(host.player)) {
            host.player.setGameMode(GameType.SURVIVAL);
            // Facing south (+z): the first spot tried is one block ahead.
            saved.standAt(1005.5, 100, 14.5, 0, 0);
            RecordingSource source = new RecordingSource(host.server, host.player, 0);
            var commands = host.server.getCommands();

            assertEquals(0, commands.performPrefixedCommand(source, "ouka code WRONG-0000"));
            assertTrue(level.getBlockState(new BlockPos(1005, 100, 15)).isAir(), "a wrong code placed something");

            assertEquals(1, commands.performPrefixedCommand(source, "ouka code " + GiftTuning.CODE),
                    source.lines.toString());
            // Yaw 0 faces +z, so from z 14.5 the spot one block ahead is z 15 at the player's feet
            // level, y 100.
            BlockPos left = new BlockPos(1005, 100, 15);
            assertTrue(level.getBlockState(left).is(Blocks.CHEST), level.getBlockState(left).toString());
            Container chest = (Container) level.getBlockEntity(left);
            assertFalse(chest.isEmpty(), "the gift chest is empty");

            // The same player and code a second time must give result 0.
            assertEquals(0, commands.performPrefixedCommand(source, "ouka code " + GiftTuning.CODE),
                    "the gift was given twice");
        }
    }

    @Test
    void noRoomRecordsNothingSoTheCodeWorksLater() throws Exception {
        Host host = Host.get();
        ServerLevel level = host.server.overworld();
        BeaconSite.site(level, 1025, 15, 5);
        // A fresh player, so the host player's redemption in the first test cannot be what makes
        // the code fail here.
        ServerPlayer other = new ServerPlayer(host.server, level,
                new GameProfile(UUID.nameUUIDFromBytes("t1-gift".getBytes()), "Gifted"));
        RecordingSource source = new RecordingSource(host.server, other, 0);
        var commands = host.server.getCommands();
        // Over the void: no floor to stand a chest on.
        other.snapTo(1045.5, 100, 14.5, 0, 0);
        assertEquals(0, commands.performPrefixedCommand(source, "ouka code " + GiftTuning.CODE));

        // Back over the site cleared at x 1025; success after the failure above shows that failure
        // was not counted as a use.
        other.snapTo(1025.5, 100, 14.5, 0, 0);
        assertEquals(1, commands.performPrefixedCommand(source, "ouka code " + GiftTuning.CODE), source.lines.toString());
    }
}
