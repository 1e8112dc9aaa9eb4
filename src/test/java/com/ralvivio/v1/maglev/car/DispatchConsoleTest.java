/*
 * Checks that a stop coil placed beside a surveyed line joins it as a station, and that a consist
 * card used on the dispatch console deploys a consist there. The line is laid by placing two
 * guideway nodes 200 blocks apart and clicking each with the survey transit. undo removes any
 * consist on the line, the blocks, and the coil and nodes from the track graph, then gives back
 * the held item.
 */
package com.ralvivio.v1.maglev.car;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvivio.v1.common.registry.OukaBlocks;
import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.maglev.track.TrackGraph;
import com.ralvivio.v1.maglev.track.TrackLine;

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

/** Job 49 (stop coils, deploy): a stop coil placed beside a surveyed line makes a station, and a card at the console deploys a consist there. */
class DispatchConsoleTest {
    private static final BlockPos A = new BlockPos(3760, 100, 500);
    private static final BlockPos B = A.east(200);
    /**
     * One block south of the line's midpoint; the console stands three blocks further south.
     */
    private static final BlockPos COIL = A.east(100).south();
    private static final BlockPos CONSOLE = COIL.south(3);
    private ServerPlayer player;
    private ServerLevel level;
    private ItemStack held;

    @BeforeEach
    void remember() throws Exception {
        player = Host.get().player;
        level = player.level();
        // The main-hand stack, given back in undo because use replaces it.
        held = player.getItemInHand(InteractionHand.MAIN_HAND);
    }

    @AfterEach
    void undo() {
        TrackGraph graph = TrackGraph.get(level);
        // Looked up before nodeRemoved(A) takes A out of the graph.
        TrackLine line = graph.lineOfNode(A);
        ConsistLedger ledger = ConsistLedger.get(level);
        if (line != null && ledger.onLine(line.id) != null) {
            ledger.remove(level, ledger.onLine(line.id));
        }
        for (BlockPos pos : new BlockPos[] {CONSOLE, COIL, B, A}) {
            level.removeBlock(pos, false);
        }
        graph.coilRemoved(COIL);
        graph.nodeRemoved(B);
        graph.nodeRemoved(A);
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
    }

    /**
     * Puts the stack in the main hand and uses it on the block's top face at its centre.
     */
    private void use(ItemStack stack, BlockPos pos) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        player.gameMode.useItemOn(player, level, stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    @Test
    void aCardAtTheConsoleDeploysAConsistAtThePlacedStopCoil() {
        ItemStack transit = new ItemStack(OukaItems.RYUSEI_SURVEY_TRANSIT);
        for (BlockPos node : new BlockPos[] {A, B}) {
            level.setBlock(node, OukaBlocks.RYUSEI_GUIDEWAY_NODE.defaultBlockState(), 3);
            use(transit, node);
        }
        TrackLine line = TrackGraph.get(level).lineOfNode(A);
        assertNotNull(line);
        use(new ItemStack(OukaItems.RYUSEI_STOP_COIL), COIL);
        assertTrue(level.getBlockState(COIL).is(OukaBlocks.RYUSEI_STOP_COIL));
        // A coil that joined no line maps to -1, so the check fails with its message instead of
        // throwing.
        assertEquals(line.id, TrackGraph.get(level).lineOfCoil(COIL) == null ? -1 : TrackGraph.get(level).lineOfCoil(COIL).id,
                "a stop coil placed within reach of the line joins it as a station");

        level.setBlock(CONSOLE, OukaBlocks.RYUSEI_DISPATCH_CONSOLE.defaultBlockState(), 3);
        ItemStack card = new ItemStack(OukaItems.RYUSEI_CONSIST_CARD);
        use(card, CONSOLE);
        Consist consist = ConsistLedger.get(level).onLine(line.id);
        assertNotNull(consist);
        // The consist starts at station 0, the line's only stop coil.
        assertEquals(0, consist.station);
        // The card passed to use is the stack that gets consumed, so it is empty afterwards.
        assertTrue(card.isEmpty(), "the card is used up by a deploy");
    }
}
