/*
 * Builds a maglev line by setting two guideway nodes 40 blocks apart and using the survey transit
 * item on each one as the player. It then ticks the host in whole sync periods. Each check
 * compares the server graph's line revision with the copy in ClientLines and with what TrackSync
 * records as sent to that player. Setup keeps the held item and position, and teardown restores
 * both and removes the nodes from the world and the graph.
 */
package com.ralvivio.v1.client.maglev.track;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.ralvivio.v1.common.registry.OukaBlocks;
import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.maglev.track.TrackGraph;
import com.ralvivio.v1.maglev.track.TrackLine;
import com.ralvivio.v1.maglev.track.TrackSync;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Host;

/** Job 50 (the client's copy of the lines): a surveyed line reaches the client within a sync period, and its removal follows. */
class ClientLinesTest {
    private static final BlockPos A = new BlockPos(3900, 100, 300);
    private static final BlockPos B = A.east(40);
    private Host host;
    private ServerPlayer player;
    private ServerLevel level;
    private ItemStack held;
    private Vec3 home;

    @BeforeEach
    void survey() throws Exception {
        host = Host.get();
        player = host.player;
        level = player.level();
        held = player.getItemInHand(InteractionHand.MAIN_HAND);
        home = player.position();
        // The player is moved between the two nodes, 10.5 blocks east of A and 2 above it, before
        // surveying.
        player.teleportTo(A.getX() + 10.5, A.getY() + 2, A.getZ() + 3.5);
        ItemStack transit = new ItemStack(OukaItems.RYUSEI_SURVEY_TRANSIT);
        player.setItemInHand(InteractionHand.MAIN_HAND, transit);
        for (BlockPos node : new BlockPos[] {A, B}) {
            // Flag 3 updates neighbours and sends the change to clients.
            level.setBlock(node, OukaBlocks.RYUSEI_GUIDEWAY_NODE.defaultBlockState(), 3);
            player.gameMode.useItemOn(player, level, transit, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(node), Direction.UP, node, false));
        }
    }

    @AfterEach
    void undo() {
        TrackGraph graph = TrackGraph.get(level);
        for (BlockPos node : new BlockPos[] {A, B}) {
            level.removeBlock(node, false);
            // The graph is told of each removal as well as the world, so no line outlives the
            // test.
            graph.nodeRemoved(node);
        }
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        player.teleportTo(home.x, home.y, home.z);
    }

    private int clientRevision(int lineId) {
        for (int i = 0; i < ClientLines.count(); i++) {
            if (ClientLines.lineIdAt(i) == lineId) {
                return ClientLines.revisionAt(i);
            }
        }
        // Integer.MIN_VALUE marks a line the client does not hold, after a linear scan of all
        // ClientLines entries.
        return Integer.MIN_VALUE;
    }

    private void period() {
        // One period is TrackSync.PERIOD_TICKS host ticks, the window in which a change must reach
        // the client.
        for (int i = 0; i < TrackSync.PERIOD_TICKS; i++) {
            host.tick();
        }
    }

    @Test
    void aSurveyedLineReachesTheClientAndItsRemovalFollows() {
        TrackGraph graph = TrackGraph.get(level);
        TrackLine line = graph.lineOfNode(A);
        assertNotNull(line);
        period();
        assertEquals(line.revision, clientRevision(line.id));
        // The server's record of what it sent must match the revision too, not only the client's
        // copy.
        assertEquals(line.revision, TrackSync.sentRevision(player, line.id));

        // Removing node B breaks the line, so after one more period its id must be gone from the
        // client.
        graph.nodeRemoved(B);
        period();
        assertEquals(Integer.MIN_VALUE, clientRevision(line.id), "a line that is gone leaves the client's copy");
    }
}
