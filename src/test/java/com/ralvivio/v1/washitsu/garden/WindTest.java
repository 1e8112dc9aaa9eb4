package com.ralvivio.v1.washitsu.garden;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvivio.v1.client.washitsu.WashitsuAmbience;
import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.common.registry.OukaBlocks;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Host;

/**
 * Job 48 (wind bells and streamers): on the client an iron furin in the open swings until it chimes and a koinobori
 * lifts its carp; walled in, neither feels wind. The blocks' client tickers are run as the level would run them.
 */
class WindTest {
    private static final BlockPos BELL = new BlockPos(5200, 100, 100);
    private static final BlockPos POLE = new BlockPos(5220, 100, 100);
    private Host host;
    private Minecraft client;
    private ClientLevel world;
    private Vec3 clientWas;

    @BeforeEach
    void stand() throws Exception {
        host = Host.get();
        client = host.minecraft;
        world = client.level;
        clientWas = client.player.position();
    }

    @AfterEach
    void undo() {
        for (BlockPos centre : new BlockPos[] {BELL, POLE}) {
            world.removeBlock(centre, false);
            for (Direction side : Direction.Plane.HORIZONTAL) {
                world.removeBlock(centre.relative(side), false);
            }
        }
        client.player.setPos(clientWas);
    }

    private static void wallIn(ClientLevel world, BlockPos centre) {
        for (Direction side : Direction.Plane.HORIZONTAL) {
            world.setBlock(centre.relative(side), OukaBlocks.HINOKI_ENGAWA.defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    /** Places the block in the client level and returns its client ticker (the server level must get none). */
    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> BlockEntityTicker<T> place(BlockPos pos, Block block, BlockEntityType<T> type) {
        BlockState state = block.defaultBlockState();
        world.setBlock(pos, state, Block.UPDATE_ALL);
        var entityBlock = (net.minecraft.world.level.block.EntityBlock) block;
        assertNull(entityBlock.getTicker(host.server.overworld(), state, type), "the server should not tick it");
        BlockEntityTicker<T> ticker = entityBlock.getTicker(world, state, type);
        assertNotNull(ticker);
        return ticker;
    }

    /** Runs the game with the block's client ticker for up to {@code ticks} ticks, or until {@code done} holds. */
    private <T extends BlockEntity> void run(BlockPos pos, BlockEntityTicker<T> ticker, int ticks,
            java.util.function.BooleanSupplier done) {
        @SuppressWarnings("unchecked")
        T entity = (T) world.getBlockEntity(pos);
        for (int i = 0; i < ticks && !done.getAsBoolean(); i++) {
            ticker.tick(world, pos, world.getBlockState(pos), entity);
            host.tick();
        }
    }

    @Test
    void anIronFurinInTheOpenChimesAndTheClientPlaysItButNotWhenWalledIn() {
        client.player.setPos(BELL.getX() + 0.5, BELL.getY(), BELL.getZ() + 3.5);
        var ticker = place(BELL, OukaBlocks.IRON_FURIN, OukaBlockEntities.IRON_FURIN);
        long chimes = WashitsuAmbience.chimes();
        IronFurinBlockEntity bell = (IronFurinBlockEntity) world.getBlockEntity(BELL);
        run(BELL, ticker, 1200, () -> bell.sway().chimes() > 0);
        assertEquals(4, bell.openSides());
        assertTrue(bell.sway().chimes() > 0, "an open furin never chimed in a minute");
        assertEquals(chimes + bell.sway().chimes(), WashitsuAmbience.chimes(), "every chime is played once");

        world.removeBlock(BELL, false);
        wallIn(world, BELL);
        ticker = place(BELL, OukaBlocks.IRON_FURIN, OukaBlockEntities.IRON_FURIN);
        run(BELL, ticker, 200, () -> false);
        IronFurinBlockEntity walled = (IronFurinBlockEntity) world.getBlockEntity(BELL);
        assertEquals(0, walled.openSides());
        assertEquals(0.0, walled.sway().magnitude(), "a walled-in furin swings");
    }

    @Test
    void aKoinoboriLiftsItsCarpInTheOpenAndHangsWhenWalledIn() {
        var ticker = place(POLE, OukaBlocks.KOINOBORI_POLE, OukaBlockEntities.KOINOBORI_POLE);
        run(POLE, ticker, 2, () -> false);
        float[] open = ((KoinoboriPoleBlockEntity) world.getBlockEntity(POLE)).shownLifts(1.0f).clone();
        for (float lift : open) {
            assertTrue(lift > 20f, "an open pole's carp hang at " + lift);
        }

        world.removeBlock(POLE, false);
        wallIn(world, POLE);
        ticker = place(POLE, OukaBlocks.KOINOBORI_POLE, OukaBlockEntities.KOINOBORI_POLE);
        run(POLE, ticker, 2, () -> false);
        for (float lift : ((KoinoboriPoleBlockEntity) world.getBlockEntity(POLE)).shownLifts(1.0f)) {
            assertTrue(lift < 3f, "a walled-in pole's carp lift to " + lift);
        }
    }
}
