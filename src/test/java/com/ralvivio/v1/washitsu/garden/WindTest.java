/*
 * Tests the wind blocks in the client's copy of the world. Each block is set on the server, a
 * check confirms that only the client state yields a ticker, and then the game runs while the
 * client block entity's state is read. Each block is then placed again inside four horizontal
 * walls and must show no wind. After each test the centres and their four horizontal neighbours
 * are cleared, and the saved player is closed.
 */
package com.ralvivio.v1.washitsu.garden;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvivio.v1.SavedPlayer;
import com.ralvivio.v1.client.washitsu.WashitsuAmbience;
import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.common.registry.OukaBlocks;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Host;

/**
 * Job 48 (wind bells and streamers): on the client an iron furin in the open swings until it chimes and a koinobori
 * lifts its carp; walled in, neither feels wind. The blocks are placed on the server and tick in the client's copy.
 */
class WindTest {
    private static final BlockPos BELL = new BlockPos(5200, 100, 100);
    private static final BlockPos POLE = new BlockPos(5220, 100, 100);
    private Host host;
    private ServerLevel level;
    private ClientLevel world;
    private SavedPlayer saved;

    @BeforeEach
    void stand() throws Exception {
        host = Host.get();
        // Blocks are placed and removed through the server's overworld, while the block entities
        // under test are read from the client level below.
        level = host.server.overworld();
        world = host.minecraft.level;
        saved = new SavedPlayer(host.player);
    }

    @AfterEach
    void undo() {
        // Clears each centre and its four horizontal neighbours, which covers the walls that
        // wallIn may have built.
        for (BlockPos centre : new BlockPos[] {BELL, POLE}) {
            level.removeBlock(centre, false);
            for (Direction side : Direction.Plane.HORIZONTAL) {
                level.removeBlock(centre.relative(side), false);
            }
        }
        saved.close();
    }

    /**
     * Encloses the cell on its four horizontal sides only, leaving above and below open; the tests
     * expect openSides to be 0 afterwards.
     */
    private void wallIn(BlockPos centre) {
        for (Direction side : Direction.Plane.HORIZONTAL) {
            level.setBlock(centre.relative(side), OukaBlocks.HINOKI_ENGAWA.defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    /** Places the block on the server; only the client's copy gets a ticker. */
    private <T extends BlockEntity> void place(BlockPos pos, Block block, BlockEntityType<T> type) {
        BlockState state = block.defaultBlockState();
        level.setBlock(pos, state, Block.UPDATE_ALL);
        // The cast needs the block to implement EntityBlock; any other block fails here with a
        // ClassCastException.
        var entityBlock = (net.minecraft.world.level.block.EntityBlock) block;
        assertNull(entityBlock.getTicker(level, state, type), "the server should not tick it");
        // The client ticker is looked up with the client's own state at pos, not the server's
        // state.
        assertNotNull(entityBlock.getTicker(world, world.getBlockState(pos), type));
    }

    /** Runs the game for up to {@code ticks} ticks, or until {@code done} holds. */
    private void run(int ticks, java.util.function.BooleanSupplier done) {
        // done is checked before each tick, so a condition that already holds costs no ticks;
        // ticks caps the wait when it never holds.
        for (int i = 0; i < ticks && !done.getAsBoolean(); i++) {
            host.tick();
        }
    }

    @Test
    void anIronFurinInTheOpenChimesAndTheClientPlaysItButNotWhenWalledIn() {
        // Three blocks south of the bell, within hearing, so its chimes reach the client's play
        // counter.
        saved.standAt(BELL.getX() + 0.5, BELL.getY(), BELL.getZ() + 3.5);
        place(BELL, OukaBlocks.IRON_FURIN, OukaBlockEntities.IRON_FURIN);
        long chimes = WashitsuAmbience.chimes();
        IronFurinBlockEntity bell = (IronFurinBlockEntity) world.getBlockEntity(BELL);
        // At 20 ticks a second, 1200 ticks is the minute named in the failure message; the loop
        // stops at the first chime.
        run(1200, () -> bell.sway().chimes() > 0);
        assertEquals(4, bell.openSides());
        assertTrue(bell.sway().chimes() > 0, "an open furin never chimed in a minute");
        // The bell's own chime count and the client's play count must rise by the same amount, so
        // no chime is dropped or played twice.
        assertEquals(chimes + bell.sway().chimes(), WashitsuAmbience.chimes(), "every chime is played once");

        // The bell is removed before the walls go up and then placed anew, so a fresh block entity
        // starts with the walls already around it.
        level.removeBlock(BELL, false);
        wallIn(BELL);
        place(BELL, OukaBlocks.IRON_FURIN, OukaBlockEntities.IRON_FURIN);
        // The condition never holds, so this runs a full 200 ticks; the swing must still be
        // exactly 0.0.
        run(200, () -> false);
        IronFurinBlockEntity walled = (IronFurinBlockEntity) world.getBlockEntity(BELL);
        assertEquals(0, walled.openSides());
        assertEquals(0.0, walled.sway().magnitude(), "a walled-in furin swings");
    }

    @Test
    void aKoinoboriLiftsItsCarpInTheOpenAndHangsWhenWalledIn() {
        place(POLE, OukaBlocks.KOINOBORI_POLE, OukaBlockEntities.KOINOBORI_POLE);
        // Two ticks let the client copy tick before the lifts are read at partial tick 1.0.
        run(2, () -> false);
        float[] open = ((KoinoboriPoleBlockEntity) world.getBlockEntity(POLE)).shownLifts(1.0f).clone();
        for (float lift : open) {
            assertTrue(lift > 20f, "an open pole's carp hang at " + lift);
        }

        level.removeBlock(POLE, false);
        wallIn(POLE);
        place(POLE, OukaBlocks.KOINOBORI_POLE, OukaBlockEntities.KOINOBORI_POLE);
        run(2, () -> false);
        for (float lift : ((KoinoboriPoleBlockEntity) world.getBlockEntity(POLE)).shownLifts(1.0f)) {
            // Walled in, every carp's lift must stay below 3, far under the open pole's threshold
            // of 20.
            assertTrue(lift < 3f, "a walled-in pole's carp lift to " + lift);
        }
    }
}
