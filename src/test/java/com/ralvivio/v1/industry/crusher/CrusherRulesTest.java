package com.ralvivio.v1.industry.crusher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.industry.T2Site;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The crusher's output path and its save: dust goes to the storage in front, a stored phase is wrapped into the cycle. */
class CrusherRulesTest {
    private final BlockPos base = T2Site.at(0, 0, 0, 10);

    @AfterEach
    void clear() {
        T2Site.clear(base.offset(-1, 0, -1), base.offset(1, 1, 1));
    }

    @Test
    void dustIsPushedIntoTheChestInFront() {
        T2Site.use(new ItemStack(OukaItems.HYDRAULIC_CRUSHER), base);
        HydraulicCrusherBlockEntity crusher = (HydraulicCrusherBlockEntity) T2Site.level().getBlockEntity(base);
        ChestBlockEntity chest = T2Site.chest(base.relative(crusher.facing()));
        T2Site.use(new ItemStack(Items.IRON_INGOT, 2), base);
        for (int i = 0; i < CrusherCycle.CYCLE * 2 + 2; i++) {
            crusher.receive(HydraulicCrusherBlockEntity.DRAW);
            T2Site.tick(1);
        }
        assertEquals(2, T2Site.count(chest, OukaItems.IRON_DUST));
        assertTrue(crusher.output().isEmpty());
    }

    @Test
    void savedStateComesBackWithThePhaseWrapped() {
        T2Site.use(new ItemStack(OukaItems.HYDRAULIC_CRUSHER), base);
        HydraulicCrusherBlockEntity crusher = (HydraulicCrusherBlockEntity) T2Site.level().getBlockEntity(base);
        T2Site.use(new ItemStack(Items.IRON_INGOT, 5), base);
        var registries = T2Site.level().registryAccess();
        CompoundTag saved = crusher.saveWithoutMetadata(registries);
        saved.putInt("phase", CrusherCycle.CYCLE + 1);

        HydraulicCrusherBlockEntity loaded = new HydraulicCrusherBlockEntity(base, crusher.getBlockState());
        loaded.loadWithComponents(saved, registries);
        assertEquals(1, loaded.phase());
        assertEquals(5, loaded.input().getCount());
        assertEquals(Items.IRON_INGOT, loaded.input().getItem());
    }
}
