/*
 * Checks that the survey transit links guideway nodes into one line, click by click, and refuses a
 * node too close to the last one. The transit stack stays in the main hand and carries the last
 * linked node as its anchor component, which each click starts from. Four nodes on one east-west
 * row are placed before the test and removed, together with their graph entries, after it.
 */
package com.ralvivio.v1.maglev.track;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ralvivio.v1.common.component.OukaDataComponents;
import com.ralvivio.v1.common.registry.OukaBlocks;
import com.ralvivio.v1.common.registry.OukaItems;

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

/** Job 49 (lay track): the survey transit links guideway nodes into a line, refusing a gap under the spacing rule. */
class SurveyTransitTest {
    private static final BlockPos A = new BlockPos(3800, 100, 100);
    private static final BlockPos B = A.east(32);
    /**
     * Only 8 blocks past B; D is 32 blocks past B and 24 past TOO_CLOSE.
     */
    private static final BlockPos TOO_CLOSE = B.east(8);
    private static final BlockPos D = B.east(32);
    private static final BlockPos[] NODES = {A, B, TOO_CLOSE, D};
    private ServerPlayer player;
    private ServerLevel level;
    private ItemStack held;
    /**
     * One stack is used for every click, so the anchor written by one click is read by the next.
     */
    private final ItemStack transit = new ItemStack(OukaItems.RYUSEI_SURVEY_TRANSIT);

    @BeforeEach
    void nodes() throws Exception {
        player = Host.get().player;
        level = player.level();
        held = player.getItemInHand(InteractionHand.MAIN_HAND);
        player.setItemInHand(InteractionHand.MAIN_HAND, transit);
        for (BlockPos node : NODES) {
            level.setBlock(node, OukaBlocks.RYUSEI_GUIDEWAY_NODE.defaultBlockState(), 3);
        }
    }

    @AfterEach
    void undo() {
        TrackGraph graph = TrackGraph.get(level);
        for (BlockPos node : NODES) {
            level.removeBlock(node, false);
            graph.nodeRemoved(node);
        }
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
    }

    private void click(BlockPos node) {
        player.gameMode.useItemOn(player, level, transit, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(node), Direction.UP, node, false));
    }

    private BlockPos anchor() {
        // The position held in the stack's survey anchor component.
        return transit.get(OukaDataComponents.RYUSEI_SURVEY_ANCHOR).pos();
    }

    @Test
    void clicksLinkNodesIntoOneLineAndRefuseATooShortGap() {
        TrackGraph graph = TrackGraph.get(level);
        // The first click only sets the anchor, since a single node makes no line.
        click(A);
        assertEquals(A, anchor());
        assertNull(graph.lineOfNode(A));
        // Linking A to B, 32 blocks apart, creates the line and moves the anchor on to B.
        click(B);
        TrackLine line = graph.lineOfNode(A);
        assertNotNull(line);
        assertEquals(B, anchor(), "the anchor moves on to the linked node");

        // The gap from B is too short, so TOO_CLOSE stays off any line and the anchor stays on B.
        click(TOO_CLOSE);
        assertNull(graph.lineOfNode(TOO_CLOSE), "8 blocks is under the 16-block spacing");
        assertEquals(B, anchor(), "a refusal keeps the anchor");

        // D is linked from B, not from TOO_CLOSE, and joins the same line, whose nodes are A, B
        // and D in that order as packed block positions.
        click(D);
        assertEquals(line.id, graph.lineOfNode(D).id);
        assertArrayEquals(new long[] {A.asLong(), B.asLong(), D.asLong()}, graph.line(line.id).nodes);
    }
}
