/*
 * Tests the go and shogi board by clicking chosen points on its block with an empty hand. Clicks
 * are given in board pixels: x and z count sixteenths of the block, and y sits at the board's top
 * surface, KayaGoShogiBoardBlock.TOP_PX. The row and column helper turns a grid intersection into
 * pixels through GoBoardGrid.linePx. Results are read from GoBoardBlockEntity's stones, count and
 * next turn, and from the block's MODE property. Setup saves and empties the main hand. Teardown
 * clears sneaking, removes the board and restores the hand.
 */
package com.ralvivio.v1.washitsu.garden;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralvivio.v1.SavedPlayer;
import com.ralvivio.v1.common.registry.OukaBlocks;
import com.ralvivio.v1.washitsu.block.BoardMode;
import com.ralvivio.v1.washitsu.block.KayaGoShogiBoardBlock;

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

/** Job 48 (go board): empty-hand clicks on the grid lay alternating stones; taken points, misses and side faces do nothing; a sneaking side click switches to shogi. */
class GoBoardTest {
    private static final BlockPos BOARD = new BlockPos(3700, 100, 100);
    private ServerPlayer player;
    private ServerLevel level;
    private ItemStack held;

    @BeforeEach
    void place() throws Exception {
        player = Host.get().player;
        level = player.level();
        held = player.getItemInHand(InteractionHand.MAIN_HAND);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        level.setBlock(BOARD, OukaBlocks.KAYA_GO_SHOGI_BOARD.defaultBlockState(), 3);
    }

    @AfterEach
    void undo() {
        // The sneak test leaves sneaking on, so it is turned off here before the next test.
        SavedPlayer.sneak(false);
        level.removeBlock(BOARD, false);
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
    }

    private GoBoardBlockEntity clickAt(double xPx, double zPx, Direction face) {
        // Dividing by 16 turns pixels into block offsets. For example, 8 px becomes 0.5, the
        // block's centre.
        Vec3 at = new Vec3(BOARD.getX() + xPx / 16.0, BOARD.getY() + KayaGoShogiBoardBlock.TOP_PX / 16.0,
                BOARD.getZ() + zPx / 16.0);
        player.gameMode.useItemOn(player, level, ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                new BlockHitResult(at, face, BOARD, false));
        return (GoBoardBlockEntity) level.getBlockEntity(BOARD);
    }

    private GoBoardBlockEntity click(int row, int column) {
        // The column gives the x pixel and the row gives the z pixel.
        return clickAt(GoBoardGrid.linePx(column), GoBoardGrid.linePx(row), Direction.UP);
    }

    @Test
    void stonesAlternateOnTheClickedIntersections() {
        // A stone is stored at index row * LINES + column, so (2, 3) is read at 2 * LINES + 3.
        assertEquals(GoBoardBlockEntity.BLACK, click(2, 3).stone(2 * GoBoardGrid.LINES + 3));
        // Intersection (8, 8) is checked at index POINTS - 1, the last one. The second stone is
        // white.
        assertEquals(GoBoardBlockEntity.WHITE, click(8, 8).stone(GoBoardGrid.POINTS - 1));
        GoBoardBlockEntity board = click(0, 0);
        assertEquals(GoBoardBlockEntity.BLACK, board.stone(0));
        // The turns go black, white, black, and all three stones remain.
        assertEquals(3, board.count());
    }

    @Test
    void takenPointsMissesAndSideFacesChangeNothing() {
        click(4, 4);
        GoBoardBlockEntity board = click(4, 4);
        assertEquals(1, board.count());
        // The second click on (4, 4) lays nothing, and the turn stays with white.
        assertEquals(GoBoardBlockEntity.WHITE, board.next(), "a click on a taken point keeps the turn");

        double between = (GoBoardGrid.linePx(0) + GoBoardGrid.linePx(1)) / 2.0 + GoBoardGrid.stepPx() / 4.0;
        // An x of 0.2 px lies near the block's west edge, outside the grid.
        assertEquals(1, clickAt(0.2, GoBoardGrid.linePx(0), Direction.UP).count(), "off the grid");
        // A z of 15.9 px is just short of the block's far edge, beyond the last line.
        assertEquals(1, clickAt(between + 0.4, 15.9, Direction.UP).count(), "past the last line");
        // A hit on the north face at a grid point lays nothing without sneaking.
        assertEquals(1, clickAt(GoBoardGrid.linePx(0), GoBoardGrid.linePx(0), Direction.NORTH).count());
        assertEquals(BoardMode.GO, level.getBlockState(BOARD).getValue(KayaGoShogiBoardBlock.MODE),
                "a side click without sneaking does not switch the game");
    }

    @Test
    void sneakingOnASideSwitchesToShogiAndClearsTheBoard() {
        click(4, 4);
        SavedPlayer.sneak(true);
        // The side click is made while sneaking. It switches MODE to shogi and removes the stone
        // laid at (4, 4).
        GoBoardBlockEntity board = clickAt(GoBoardGrid.linePx(0), GoBoardGrid.linePx(0), Direction.NORTH);
        assertEquals(BoardMode.SHOGI, level.getBlockState(BOARD).getValue(KayaGoShogiBoardBlock.MODE));
        assertEquals(0, board.count(), "the go stones stayed");
    }
}
