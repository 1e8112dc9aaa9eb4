/*
 * Tests a hopper between two chests and a conveyor belt. The hopper tests place a chest below,
 * then the hopper, then a chest above, and tick until items move down: once unfiltered, and once
 * with a filter carried in the item's data component. The belt tests stand the player on the
 * conveyor, drop a stack, and tick until it reaches the chest the belt faces. One belt test tracks
 * how low the stack goes; the other counts draws of the BELT_ITEM pipeline.
 */
package com.ralvivio.v1.industry.hopper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.commands.CommandEncoder;
import com.ralvivio.v1.SavedPlayer;
import com.ralvivio.v1.client.render.OukaPipelines;
import com.ralvivio.v1.common.component.HopperFilterComponent;
import com.ralvivio.v1.common.component.OukaDataComponents;
import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.industry.MachineSite;
import com.ralvivio.v1.industry.conveyor.ConveyorBlock;

import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Job 27: a hyper impulse hopper placed on a chest pulls from the chest above and pushes into the one below, through its
 * filter; a stack dropped on a maglev conveyor lands on it and rides the belt into a chest, drawn by the belt item
 * instancer on the way.
 */
class HyperImpulseHopperTest {
    /**
     * Hopper column: a chest at below(), the hopper here, and a chest at above().
     */
    private final BlockPos base = MachineSite.at(4, 0, 0, 0);

    private final BlockPos belt = MachineSite.at(4, 10, 0, 0);

    @AfterEach
    void clear() {
        MachineSite.clear(base.below(), base.above());
        MachineSite.clear(belt.offset(-1, 0, -1), belt.offset(1, 0, 1));
    }

    @Test
    void movesItemsFromChestAboveIntoChestBelow() {
        // The chest below is placed before the hopper, and facing() must then be DOWN.
        ChestBlockEntity below = MachineSite.chest(base.below());
        MachineSite.use(new ItemStack(OukaItems.HYPER_IMPULSE_HOPPER), base);
        HyperImpulseHopperBlockEntity hopper = assertInstanceOf(HyperImpulseHopperBlockEntity.class,
                MachineSite.level().getBlockEntity(base));
        assertEquals(Direction.DOWN, hopper.facing());
        ChestBlockEntity above = MachineSite.chest(base.above());
        above.setItem(0, new ItemStack(Items.GRAVEL, 10));
        // Ticks at most 200 times, stopping as soon as all 10 gravel are below.
        for (int i = 0; i < 200 && MachineSite.count(below, Items.GRAVEL) < 10; i++) {
            MachineSite.tick(1);
        }
        assertEquals(10, MachineSite.count(below, Items.GRAVEL));
        assertEquals(0, MachineSite.count(above, Items.GRAVEL));
        assertEquals(10, hopper.moved());
    }

    @Test
    void filterCarriedOnTheItemLetsOnlyItsKindThrough() {
        ChestBlockEntity below = MachineSite.chest(base.below());
        ItemStack item = new ItemStack(OukaItems.HYPER_IMPULSE_HOPPER);
        // One entry, at slot 0, matching sand EXACT with no extra data; it rides on the item
        // stack, not on the block.
        item.set(OukaDataComponents.HOPPER_FILTER, new HopperFilterComponent(List.of(
                new HopperFilterComponent.Entry(0, ItemVariant.of(Items.SAND), HopperFilterMode.EXACT, Optional.empty()))));
        MachineSite.use(item, base);
        // The menu's first ghost slot must show sand, which shows the filter reached the placed
        // hopper from the item.
        MachineSite.inMenu(base, menu -> assertTrue(assertInstanceOf(HopperFilterMenu.class, menu)
                .getSlot(HopperFilterMenu.GHOST_START).getItem().is(Items.SAND), "the menu does not show the filter"));
        ChestBlockEntity above = MachineSite.chest(base.above());
        above.setItem(0, new ItemStack(Items.GRAVEL, 4));
        above.setItem(1, new ItemStack(Items.SAND, 4));
        // After a fixed 60 ticks, all four sand must be below and the four gravel must never have
        // left the chest above.
        MachineSite.tick(60);
        assertEquals(4, MachineSite.count(below, Items.SAND));
        assertEquals(0, MachineSite.count(below, Items.GRAVEL));
        assertEquals(4, MachineSite.count(above, Items.GRAVEL));
    }

    @Test
    void aStackDroppedOnAMaglevConveyorLandsOnItAndRidesIntoTheChestAtItsEnd() {
        ServerPlayer player = MachineSite.host().player;
        MachineSite.use(new ItemStack(OukaItems.CONVEYOR), belt);
        // The end chest sits one block along the belt's FACING.
        ChestBlockEntity end = MachineSite.chest(belt.relative(MachineSite.level().getBlockState(belt).getValue(ConveyorBlock.FACING)));
        try (SavedPlayer saved = new SavedPlayer(player)) {
            // The player stands on the belt, looks straight down and throws a stack at its feet.
            saved.standAt(belt.getX() + 0.5, belt.getY() + 6 / 16.0, belt.getZ() + 0.5, 0.0F, 90.0F);
            MachineSite.tick(2);
            player.drop(new ItemStack(Items.GRAVEL, 8), false);
            // The belt block grown three up and then inflated 64 both ways, so any dropped item in
            // that column is found.
            AABB above = new AABB(belt).expandTowards(0, 3, 0);
            // Starts at MAX_VALUE so the first item reading replaces it.
            double lowest = Double.MAX_VALUE;
            for (int i = 0; i < 200 && MachineSite.count(end, Items.GRAVEL) < 8; i++) {
                MachineSite.tick(1);
                for (ItemEntity item : MachineSite.level().getEntitiesOfClass(ItemEntity.class, above.inflate(0, 64, 0))) {
                    lowest = Math.min(lowest, item.getY());
                }
            }
            // The target is the height the player stood at, for example 0.375 above a belt at Y 0;
            // since lowest is a minimum, it can equal that only if no item ever went below it.
            assertEquals(belt.getY() + 6 / 16.0, lowest, 1e-6, "the stack did not come to rest on the belt");
            assertEquals(8, MachineSite.count(end, Items.GRAVEL));
            // No item entities may remain in the column once the chest holds all eight.
            assertTrue(MachineSite.level().getEntitiesOfClass(ItemEntity.class, above.inflate(0, 64, 0)).isEmpty(),
                    "items were left lying about");
        }
    }

    @Test
    void aStackRidingAConveyorInViewIsDrawnByTheBeltInstancer() {
        ServerPlayer player = MachineSite.host().player;
        MachineSite.use(new ItemStack(OukaItems.CONVEYOR), belt);
        ChestBlockEntity end = MachineSite.chest(belt.relative(MachineSite.level().getBlockState(belt).getValue(ConveyorBlock.FACING)));
        // Its per-pipeline draw counts are compared before and after the stack rides the belt.
        CommandEncoder encoder = RenderSystem.getDevice().createCommandEncoder();
        try (SavedPlayer saved = new SavedPlayer(player)) {
            // The player stands on the belt looking down at it and throws a stack at its feet; each tick ends with a
            // frame, some of them while the stack rides the belt into the chest at its end.
            saved.standAt(belt.getX() + 0.5, belt.getY() + 6 / 16.0, belt.getZ() + 0.5, 0.0F, 90.0F);
            MachineSite.tick(2);
            // getOrDefault gives 0 when the belt pipeline has not drawn yet.
            int before = encoder.drawsByPipeline().getOrDefault(OukaPipelines.BELT_ITEM.getLocation(), 0);
            player.drop(new ItemStack(Items.GRAVEL, 1), false);
            // Stops once the single gravel is in the chest, after at most 200 ticks.
            for (int i = 0; i < 200 && MachineSite.count(end, Items.GRAVEL) < 1; i++) {
                MachineSite.tick(1);
            }
            assertEquals(1, MachineSite.count(end, Items.GRAVEL));
            assertTrue(encoder.drawsByPipeline().getOrDefault(OukaPipelines.BELT_ITEM.getLocation(), 0) > before,
                    "the stack on the belt was not drawn by the belt instancer");
        }
    }
}
