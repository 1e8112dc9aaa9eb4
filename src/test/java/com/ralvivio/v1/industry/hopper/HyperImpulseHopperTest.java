package com.ralvivio.v1.industry.hopper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvivio.v1.common.component.HopperFilterComponent;
import com.ralvivio.v1.common.component.OukaDataComponents;
import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.industry.MachineSite;

import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 27: a hyper impulse hopper placed on a chest pulls from the chest above and pushes into the one below, through its filter. */
class HyperImpulseHopperTest {
    private final BlockPos base = MachineSite.at(4, 0, 0, 0);

    @AfterEach
    void clear() {
        MachineSite.clear(base.below(), base.above());
    }

    @Test
    void movesItemsFromChestAboveIntoChestBelow() {
        ChestBlockEntity below = MachineSite.chest(base.below());
        MachineSite.use(new ItemStack(OukaItems.HYPER_IMPULSE_HOPPER), base);
        HyperImpulseHopperBlockEntity hopper = assertInstanceOf(HyperImpulseHopperBlockEntity.class,
                MachineSite.level().getBlockEntity(base));
        assertEquals(Direction.DOWN, hopper.facing());
        ChestBlockEntity above = MachineSite.chest(base.above());
        above.setItem(0, new ItemStack(Items.GRAVEL, 10));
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
        item.set(OukaDataComponents.HOPPER_FILTER, new HopperFilterComponent(List.of(
                new HopperFilterComponent.Entry(0, ItemVariant.of(Items.SAND), HopperFilterMode.EXACT, Optional.empty()))));
        MachineSite.use(item, base);
        MachineSite.inMenu(base, menu -> assertTrue(assertInstanceOf(HopperFilterMenu.class, menu)
                .getSlot(HopperFilterMenu.GHOST_START).getItem().is(Items.SAND), "the menu does not show the filter"));
        ChestBlockEntity above = MachineSite.chest(base.above());
        above.setItem(0, new ItemStack(Items.GRAVEL, 4));
        above.setItem(1, new ItemStack(Items.SAND, 4));
        MachineSite.tick(60);
        assertEquals(4, MachineSite.count(below, Items.SAND));
        assertEquals(0, MachineSite.count(below, Items.GRAVEL));
        assertEquals(4, MachineSite.count(above, Items.GRAVEL));
    }
}
