/*
 * Builds a stellar reactor one block at a time from StellarGeometry's layout, then places the
 * controller item at the slot position. The test then checks, in order, that the structure forms,
 * that the fuel port's sided storage refuses gravel but takes deuterium cores, and that limit
 * payloads set the per-mille limit, with 1500 stored as 1000. Last, it clears one block and checks
 * that the reactor is no longer formed. Each later check needs the formed controller found by the
 * first.
 */
package com.ralvivio.v1.industry.heavy.stellar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvivio.v1.common.net.StellarLimitPayload;
import com.ralvivio.v1.common.registry.OukaBlocks;
import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.industry.MachineSite;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 37: a built stellar reactor forms, its fuel port takes only fusion cores, its limit slider is clamped, and a broken shell unforms it. */
class StellarReactorTest {
    private final BlockPos origin = MachineSite.at(17, 0, 0, 0);

    @AfterEach
    void clear() {
        // The far corner is origin plus one less than each size, so a box 3 wide spans offsets 0
        // to 2 on x and the whole reactor is cleared.
        MachineSite.clear(origin, origin.offset(StellarGeometry.WIDTH - 1, StellarGeometry.HEIGHT - 1,
                StellarGeometry.DEPTH - 1));
    }

    @Test
    void builtReactorFormsTakesFuelAndUnformsWhenBroken() {
        ServerLevel level = MachineSite.level();
        BlockPos controller = null;
        // Each index of the box is mapped by wanted(i, 0) to a part; any other part becomes AIR,
        // which is skipped rather than set.
        for (int i = 0; i < StellarGeometry.BOX; i++) {
            BlockPos at = StellarGeometry.at(origin, i);
            Block block = switch (StellarGeometry.wanted(i, 0)) {
                case CASING -> OukaBlocks.STELLAR_REACTOR_CASING;
                case GLASS -> OukaBlocks.STELLAR_REACTOR_GLASS;
                case FUEL_PORT -> OukaBlocks.STELLAR_REACTOR_FUEL_PORT;
                case POWER_PORT -> OukaBlocks.STELLAR_REACTOR_POWER_PORT;
                default -> Blocks.AIR;
            };
            // The slot index is only remembered, not filled, because the controller is placed
            // through its item below; if several indices were slots, the last one would win.
            if (StellarGeometry.isSlot(i, 0)) {
                controller = at;
            } else if (block != Blocks.AIR) {
                level.setBlock(at, block.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        MachineSite.use(new ItemStack(OukaItems.STELLAR_REACTOR_CONTROLLER), controller);
        // Ticking one past FORM_PERIOD means more than a full period has passed before formed() is
        // read.
        MachineSite.tick(StellarControllerBlockEntity.FORM_PERIOD + 1);
        StellarControllerBlockEntity reactor = (StellarControllerBlockEntity) level.getBlockEntity(controller);
        assertTrue(reactor.formed());

        // Entry 0 of PORTS is used as the fuel port; its x, y and z are offsets from origin, and
        // side is the face the storage is looked up from.
        StellarGeometry.Port fuel = StellarGeometry.PORTS.get(0);
        Storage<ItemVariant> port = ItemStorage.SIDED.find(level, origin.offset(fuel.x(), fuel.y(), fuel.z()), fuel.side());
        // Both inserts share one outer transaction that is committed at the end; 0 for gravel and
        // 3 of 3 cores show that the port filters by item.
        try (Transaction tx = Transaction.openOuter()) {
            assertEquals(0, port.insert(ItemVariant.of(Items.GRAVEL), 1, tx));
            assertEquals(3, port.insert(ItemVariant.of(OukaItems.FUSION_CORE_DEUTERIUM), 3, tx));
            tx.commit();
        }
        assertTrue(reactor.buffer().deuterium() > 0);

        // controller is reassigned in the loop, so it is not effectively final and a lambda cannot
        // capture it; this copy can be captured.
        BlockPos at = controller;
        MachineSite.near(at, () -> ClientPlayNetworking.send(new StellarLimitPayload(at, 400)));
        assertEquals(400, reactor.limitPermille());
        // 1500 is over the top and the limit reads 1000 afterwards, so an over-range value is
        // clamped, not refused.
        MachineSite.near(at, () -> ClientPlayNetworking.send(new StellarLimitPayload(at, 1500)));
        assertEquals(1000, reactor.limitPermille());

        // Clears the box's lowest corner and reads formed() after more than one SWEEP_PERIOD of
        // ticks.
        level.setBlock(origin, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        MachineSite.tick(StellarControllerBlockEntity.SWEEP_PERIOD + 1);
        assertFalse(reactor.formed());
    }
}
