/*
 * Two checks on the hydraulic crusher. In the first, the crusher is powered for two full cycles
 * and must push its dust into a chest set up on its facing side, leaving its own output empty. In
 * the second, its saved tag is edited so the phase lies past the cycle length, then loaded into a
 * fresh block entity, which must bring back the wrapped phase and the input stack. The AfterEach
 * hook clears a 3 by 2 by 3 box around the base, which holds the chest on whichever horizontal
 * side the crusher faces.
 */
package com.ralvivio.v1.industry.crusher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.industry.MachineSite;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The crusher's output path and its save: dust goes to the storage in front, a stored phase is wrapped into the cycle. */
class CrusherRulesTest {
    private final BlockPos base = MachineSite.at(0, 0, 0, 10);

    @AfterEach
    void clear() {
        MachineSite.clear(base.offset(-1, 0, -1), base.offset(1, 1, 1));
    }

    @Test
    void dustIsPushedIntoTheChestInFront() {
        MachineSite.use(new ItemStack(OukaItems.HYDRAULIC_CRUSHER), base);
        HydraulicCrusherBlockEntity crusher = (HydraulicCrusherBlockEntity) MachineSite.level().getBlockEntity(base);
        // The chest goes wherever facing() points, so the test does not depend on the direction
        // the crusher was placed in.
        ChestBlockEntity chest = MachineSite.chest(base.relative(crusher.facing()));
        MachineSite.use(new ItemStack(Items.RAW_IRON, 2), base);
        // Each tick is powered. Two raw iron need two full cycles, and the two extra ticks leave
        // room for the push, so with a CYCLE of 40 the loop would run 82 ticks.
        for (int i = 0; i < CrusherCycle.CYCLE * 2 + 2; i++) {
            crusher.receive(HydraulicCrusherBlockEntity.DRAW);
            MachineSite.tick(1);
        }
        assertEquals(2, MachineSite.count(chest, OukaItems.IRON_DUST));
        // The output must be empty, so both dusts left the crusher rather than staying in it.
        assertTrue(crusher.output().isEmpty());
    }

    @Test
    void savedStateComesBackWithThePhaseWrapped() {
        MachineSite.use(new ItemStack(OukaItems.HYDRAULIC_CRUSHER), base);
        HydraulicCrusherBlockEntity crusher = (HydraulicCrusherBlockEntity) MachineSite.level().getBlockEntity(base);
        MachineSite.use(new ItemStack(Items.IRON_INGOT, 5), base);
        var registries = MachineSite.level().registryAccess();
        CompoundTag saved = crusher.saveWithoutMetadata(registries);
        // The phase is set to one past the cycle length. It must load back as 1, matching CYCLE +
        // 1 taken modulo CYCLE.
        saved.putInt("phase", CrusherCycle.CYCLE + 1);

        // A new block entity with the same block state, so load starts from a fresh instance
        // rather than the one that was saved.
        HydraulicCrusherBlockEntity loaded = new HydraulicCrusherBlockEntity(base, crusher.getBlockState());
        loaded.loadWithComponents(saved, registries);
        assertEquals(1, loaded.phase());
        assertEquals(5, loaded.input().getCount());
        assertEquals(Items.IRON_INGOT, loaded.input().getItem());
    }
}
