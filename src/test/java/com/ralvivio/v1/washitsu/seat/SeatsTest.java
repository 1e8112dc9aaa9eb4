/*
 * Tests sitting on cushions and on the zaisu. Most tests go through the player's item use; the
 * last uses real client mouse clicks, mouse movement and sneaking. Before each test the player's
 * position, game mode and main-hand item are remembered and the player is moved beside CUSHION.
 * After each test the player dismounts, any SeatEntity within four blocks of CUSHION is discarded,
 * the block is removed and those three values are restored. Seats.at and Seats.occupied are the
 * queries that find a block's seat entity.
 */
package com.ralvivio.v1.washitsu.seat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvivio.v1.SavedPlayer;
import com.ralvivio.v1.common.registry.OukaBlocks;
import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.washitsu.furniture.ZaisuKyosokuBlock;

import net.minecraft.client.Minecraft;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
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

/**
 * Job 46 (sitting on seats): an empty hand sits on a placed zabuton; one seat per cushion; no sitting without build
 * rights; on a zaisu the head turns only so far, and shift gets up to the front.
 */
class SeatsTest {
    private static final BlockPos CUSHION = new BlockPos(3500, 100, 100);
    private ServerPlayer player;
    private ServerLevel level;
    private Vec3 home;
    /**
     * The game mode from before the test, restored in undo because tests switch to survival or
     * adventure.
     */
    private GameType mode;
    private ItemStack held;

    @BeforeEach
    void remember() throws Exception {
        player = Host.get().player;
        level = player.level();
        home = player.position();
        mode = player.gameMode.getGameModeForPlayer();
        held = player.getItemInHand(InteractionHand.MAIN_HAND);
        player.teleportTo(CUSHION.getX() + 0.5, CUSHION.getY(), CUSHION.getZ() + 2.5);
    }

    @AfterEach
    void undo() {
        player.stopRiding();
        // Discards any seat within four blocks of the cushion, including one left by a test that
        // failed midway.
        for (SeatEntity seat : level.getEntitiesOfClass(SeatEntity.class, new AABB(CUSHION).inflate(4.0), e -> true)) {
            seat.discard();
        }
        level.removeBlock(CUSHION, false);
        player.setGameMode(mode);
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        player.teleportTo(home.x, home.y, home.z);
    }

    /**
     * Right-clicks the top face of CUSHION with stack in the main hand; the tests sit down by
     * passing an empty stack.
     */
    private void use(ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        player.gameMode.useItemOn(player, level, stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(CUSHION), Direction.UP, CUSHION, false));
    }

    @Test
    void anEmptyHandSitsOnThePlacedCushion() {
        player.setGameMode(GameType.SURVIVAL);
        // The cell is empty and so replaceable, so the placement lands at CUSHION itself rather
        // than the cell above it.
        use(new ItemStack(OukaItems.BROCADE_ZABUTON));
        assertSame(OukaBlocks.BROCADE_ZABUTON, level.getBlockState(CUSHION).getBlock());

        use(ItemStack.EMPTY);
        SeatEntity seat = Seats.at(level, CUSHION);
        assertTrue(seat != null && seat.hasPassenger(player));
        assertTrue(Seats.occupied(level, CUSHION));
        // A second empty-hand use while already seated must return the same seat entity rather
        // than spawn another one.
        use(ItemStack.EMPTY);
        assertSame(seat, Seats.at(level, CUSHION), "sitting again spawns no second seat");
    }

    @Test
    void aPlayerWhoMayNotBuildDoesNotSit() {
        // Flag 3 equals Block.UPDATE_ALL, which the other tests use; the cushion is set directly
        // because an adventure player could not place it.
        level.setBlock(CUSHION, OukaBlocks.BROCADE_ZABUTON.defaultBlockState(), 3);
        player.setGameMode(GameType.ADVENTURE);
        use(ItemStack.EMPTY);
        assertFalse(player.isPassenger());
        // A refused attempt must not spawn a seat and leave it empty.
        assertNull(Seats.at(level, CUSHION), "a refused attempt leaves no seat behind");
    }

    @Test
    void aPlayerOnTheZaisuTurnsItsHeadOnlySoFarAndShiftGetsItUpInFront() throws Exception {
        Host host = Host.get();
        Minecraft client = host.minecraft;
        BlockPos front = CUSHION.south();
        // try-with-resources closes the SavedPlayer at the end of this block, even when an
        // assertion fails.
        try (SavedPlayer saved = new SavedPlayer(player)) {
            // A floor from the chair's cell back to two blocks south of it, where the player stands facing north and
            // looking down at the floor under the chair's cell.
            for (int step = 0; step <= 2; step++) {
                // Each call moves one block further south, and only the last call, at z + 2.5,
                // sets where the player stays: yaw 180, looking north, and pitch 39, looking down.
                saved.standAt(CUSHION.getX() + 0.5, CUSHION.getY(), CUSHION.getZ() + step + 0.5, 180.0F, 39.0F);
            }
            player.setGameMode(GameType.SURVIVAL);
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(OukaItems.ZAISU_KYOSOKU));
            // The mouse starts at the origin, so the later moves to frame * 200 are measured from
            // a known point.
            client.mouseHandler.setPosition(0, 0);
            host.tick();
            // The first click places the zaisu from the item in hand at the floor cell the player
            // looks at.
            click(host);
            Direction facing = level.getBlockState(CUSHION).getValue(ZaisuKyosokuBlock.FACING);
            assertEquals(Direction.SOUTH, facing, "the zaisu is placed facing the player");

            // The second click hits the placed chair and sits the player on it; the extra tick
            // follows before the checks.
            click(host);
            host.tick();
            SeatEntity seat = Seats.at(level, CUSHION);
            assertTrue(seat != null && seat.hasPassenger(player));
            // The seated position is the cell's centre, 0.25 above the block's base.
            assertEquals(new Vec3(CUSHION.getX() + 0.5, CUSHION.getY() + 0.25, CUSHION.getZ() + 0.5), player.position(),
                    "the server's player sits on the seat");
            // For SOUTH, toYRot is 0 degrees, so the client's yaw must lie within 0.001 of 0.
            assertEquals(facing.toYRot(), client.player.getYRot(), 1.0e-3F, "the client player faces along the seat");

            // The mouse moves far to the right over ten frames (300 degrees); the head stops at the limit.
            for (int frame = 1; frame <= 10; frame++) {
                // Each frame puts the mouse 200 pixels further right, ending at 2000.
                client.mouseHandler.setPosition(frame * 200, 0);
                host.tick();
            }
            // The yaw relative to the seat is wrapped into the range -180 to 180, so it compares
            // directly with HEAD_LIMIT_DEGREES.
            assertEquals(SeatEntity.HEAD_LIMIT_DEGREES, Mth.wrapDegrees(client.player.getYRot() - facing.toYRot()),
                    1.0e-3F);

            // Sneak is held across two ticks before the server and client positions are checked.
            SavedPlayer.sneak(true);
            host.tick();
            host.tick();
            assertFalse(player.isPassenger());
            assertTrue(seat.isRemoved() && Seats.at(level, CUSHION) == null, "the seat is gone");
            // front is CUSHION.south(), the cell that the SOUTH-facing zaisu faces into.
            assertEquals(Vec3.atBottomCenterOf(front), player.position(), "the player gets up in front of the zaisu");
            assertFalse(client.player.isPassenger());
            assertEquals(Vec3.atBottomCenterOf(front), client.player.position(), "the client player stands there too");

            // Sneak is released and the mouse is recentred, so no held key or turned view carries
            // over.
            SavedPlayer.sneak(false);
            client.mouseHandler.setPosition(0, 0);
            host.tick();
        }
    }

    /** A click of the right mouse button at what the player looks at. */
    private static void click(Host host) {
        MouseButtonEvent right = new MouseButtonEvent(0, 0, 1);
        host.minecraft.mouseClicked(right);
        // A tick between press and release lets the client act on the held button before it is
        // released.
        host.tick();
        host.minecraft.mouseReleased(right);
    }
}
