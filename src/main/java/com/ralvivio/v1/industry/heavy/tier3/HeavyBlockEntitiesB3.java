package com.ralvivio.v1.industry.heavy.tier3;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.common.registry.OukaBlocks;

import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Second batch of tier-3 types. It is registered only once something triggers its loading, such as
 * init.
 */
public final class HeavyBlockEntitiesB3 {

    private HeavyBlockEntitiesB3() {}

    /**
     * Both the id and the block must be new to this registry. A duplicate id fails at registration
     * time.
     */
    public static final BlockEntityType<CatalyticSmeltingFurnaceBlockEntity> SMELTING_FURNACE =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, OukaMod.id("catalytic_smelting_furnace"),
                    new BlockEntityType<>(CatalyticSmeltingFurnaceBlockEntity::new,
                            Set.of(OukaBlocks.CATALYTIC_SMELTING_FURNACE)));

    /**
     * Saved worlds refer to this id, so it has to stay stable.
     */
    public static final BlockEntityType<VacuumSinteringFurnaceBlockEntity> SINTERING_FURNACE =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, OukaMod.id("vacuum_sintering_furnace"),
                    new BlockEntityType<>(VacuumSinteringFurnaceBlockEntity::new,
                            Set.of(OukaBlocks.VACUUM_SINTERING_FURNACE)));

    public static final BlockEntityType<HotIsostaticPressBlockEntity> ISOSTATIC_PRESS =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, OukaMod.id("hot_isostatic_press"),
                    new BlockEntityType<>(HotIsostaticPressBlockEntity::new,
                            Set.of(OukaBlocks.HOT_ISOSTATIC_PRESS)));

    public static final BlockEntityType<RotaryCalcinerBlockEntity> CALCINER =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, OukaMod.id("rotary_calciner"),
                    new BlockEntityType<>(RotaryCalcinerBlockEntity::new,
                            Set.of(OukaBlocks.ROTARY_CALCINER)));

    public static final BlockEntityType<SuperconductingCoilWinderBlockEntity> COIL_WINDER =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, OukaMod.id("superconducting_coil_winder"),
                    new BlockEntityType<>(SuperconductingCoilWinderBlockEntity::new,
                            Set.of(OukaBlocks.SUPERCONDUCTING_COIL_WINDER)));

    /**
     * Does nothing itself. Calling it triggers the static registrations of this class.
     */
    public static void init() {
    }
}
