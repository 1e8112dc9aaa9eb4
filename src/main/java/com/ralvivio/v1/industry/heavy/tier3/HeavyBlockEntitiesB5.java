/*
 * Registers five more heavy machine block entity types, including the ion implanter, in the shared
 * block-entity registry, each set by a static initializer that runs on first class initialization.
 * HighPressureIonImplanterBlock and its entity both read ION_IMPLANTER from here, not from
 * HeavyBlockEntities.
 */
package com.ralvivio.v1.industry.heavy.tier3;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.common.registry.OukaBlocks;

import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class HeavyBlockEntitiesB5 {

    /**
     * Not instantiable; holds static registrations only.
     */
    private HeavyBlockEntitiesB5() {}

    public static final BlockEntityType<CrystalPullingFurnaceBlockEntity> CRYSTAL_FURNACE =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, OukaMod.id("crystal_pulling_furnace"),
                    new BlockEntityType<>(CrystalPullingFurnaceBlockEntity::new,
                            Set.of(OukaBlocks.CRYSTAL_PULLING_FURNACE)));

    public static final BlockEntityType<LaserAblationBedBlockEntity> LASER_BED =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, OukaMod.id("laser_ablation_bed"),
                    new BlockEntityType<>(LaserAblationBedBlockEntity::new,
                            Set.of(OukaBlocks.LASER_ABLATION_BED)));

    /**
     * HighPressureIonImplanterBlock's ticker and its entity's super call both read this field, so
     * moving it to another holder class means updating both.
     */
    public static final BlockEntityType<HighPressureIonImplanterBlockEntity> ION_IMPLANTER =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, OukaMod.id("high_pressure_ion_implanter"),
                    new BlockEntityType<>(HighPressureIonImplanterBlockEntity::new,
                            Set.of(OukaBlocks.HIGH_PRESSURE_ION_IMPLANTER)));

    public static final BlockEntityType<AutoCalibrationManipulatorBlockEntity> MANIPULATOR =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, OukaMod.id("auto_calibration_manipulator"),
                    new BlockEntityType<>(AutoCalibrationManipulatorBlockEntity::new,
                            Set.of(OukaBlocks.AUTO_CALIBRATION_MANIPULATOR)));

    public static final BlockEntityType<CleanroomFilterUnitBlockEntity> CLEANROOM =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, OukaMod.id("cleanroom_filter_unit"),
                    new BlockEntityType<>(CleanroomFilterUnitBlockEntity::new,
                            Set.of(OukaBlocks.CLEANROOM_FILTER_UNIT)));

    /**
     * Empty; calling it initializes the class and runs the registrations above.
     */
    public static void init() {
    }
}
