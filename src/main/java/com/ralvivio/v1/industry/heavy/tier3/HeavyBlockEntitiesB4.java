/*
 * Registers six more heavy machine block entity types, from the fractionating tower to the drone
 * station, in the same block-entity registry as HeavyBlockEntities. Each field is set by a static
 * initializer, so the registrations run when the class is first initialized, which the empty init
 * method triggers.
 */
package com.ralvivio.v1.industry.heavy.tier3;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.common.registry.OukaBlocks;

import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class HeavyBlockEntitiesB4 {

    /**
     * Not instantiable; only the static fields matter.
     */
    private HeavyBlockEntitiesB4() {}

    /**
     * No path here may repeat one registered in HeavyBlockEntities or HeavyBlockEntitiesB5, since
     * all three classes write to the same registry.
     */
    public static final BlockEntityType<SuperconductingFractionatingTowerBlockEntity> FRACTIONATING_TOWER =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, OukaMod.id("superconducting_fractionating_tower"),
                    new BlockEntityType<>(SuperconductingFractionatingTowerBlockEntity::new,
                            Set.of(OukaBlocks.SUPERCONDUCTING_FRACTIONATING_TOWER)));

    public static final BlockEntityType<PlasmaArcGasifierBlockEntity> GASIFIER =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, OukaMod.id("plasma_arc_gasifier"),
                    new BlockEntityType<>(PlasmaArcGasifierBlockEntity::new,
                            Set.of(OukaBlocks.PLASMA_ARC_GASIFIER)));

    public static final BlockEntityType<SyngasSynthesisReactorBlockEntity> SYNGAS_REACTOR =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, OukaMod.id("syngas_synthesis_reactor"),
                    new BlockEntityType<>(SyngasSynthesisReactorBlockEntity::new,
                            Set.of(OukaBlocks.SYNGAS_SYNTHESIS_REACTOR)));

    public static final BlockEntityType<GasTurbineGeneratorBlockEntity> GAS_TURBINE =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, OukaMod.id("gas_turbine_generator"),
                    new BlockEntityType<>(GasTurbineGeneratorBlockEntity::new,
                            Set.of(OukaBlocks.GAS_TURBINE_GENERATOR)));

    public static final BlockEntityType<CombinedCycleTurbineBlockEntity> COMBINED_CYCLE =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, OukaMod.id("combined_cycle_turbine"),
                    new BlockEntityType<>(CombinedCycleTurbineBlockEntity::new,
                            Set.of(OukaBlocks.COMBINED_CYCLE_TURBINE)));

    /**
     * Each type accepts only its one OukaBlocks block, so a second block variant would have to be
     * added to this set.
     */
    public static final BlockEntityType<PipeInspectionDroneStationBlockEntity> DRONE_STATION =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, OukaMod.id("pipe_inspection_drone_station"),
                    new BlockEntityType<>(PipeInspectionDroneStationBlockEntity::new,
                            Set.of(OukaBlocks.PIPE_INSPECTION_DRONE_STATION)));

    /**
     * Calling this forces the static initializers above to run in order. It has to run before any
     * of these blocks is placed or ticked, because their tickers read these fields.
     */
    public static void init() {
    }
}
