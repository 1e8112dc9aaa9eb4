/*
 * Registers tier-3 heavy machine block entity types in the game's block-entity registry, one
 * static field per machine, each pairing an entity constructor with the single block it may attach
 * to. The registrations run in the static initializers, so they happen when the class is first
 * initialized, which calling the empty init method forces. Blocks read these fields in their
 * tickers and entities pass them to their super constructors, so a machine's block, entity and
 * type must all name the same field.
 */
package com.ralvivio.v1.industry.heavy.tier3;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.common.registry.OukaBlocks;

import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** Tier-3 heavy machines. */
public final class HeavyBlockEntities {

    /**
     * Private constructor, so the class is never instantiated and only its static registrations
     * matter.
     */
    private HeavyBlockEntities() {}

    /**
     * Each entry registers under the identifier OukaMod.id builds from the path, and these paths
     * share one registry with the B4 and B5 classes, so each must be unique across all three.
     * Set.of rejects null, so OukaBlocks.VACUUM_PUMP must already hold its block when this
     * initializer runs.
     */
    public static final BlockEntityType<VacuumPumpBlockEntity> VACUUM_PUMP =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, OukaMod.id("vacuum_pump"),
                    new BlockEntityType<>(VacuumPumpBlockEntity::new,
                            Set.of(OukaBlocks.VACUUM_PUMP)));

    /**
     * The constructor reference is stored, not called. An entity class that reads its own type
     * field in its constructor, as HeavyWaterElectrolyserBlockEntity does with ELECTROLYSER,
     * therefore finds that field already set when the game later creates an entity.
     */
    public static final BlockEntityType<GasCompressorBlockEntity> GAS_COMPRESSOR =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, OukaMod.id("gas_compressor"),
                    new BlockEntityType<>(GasCompressorBlockEntity::new,
                            Set.of(OukaBlocks.GAS_COMPRESSOR)));

    /**
     * The valid-block set ties this type to the coolant circulation pump block alone, so a second
     * block variant would have to be added to this set.
     */
    public static final BlockEntityType<CoolantCirculationPumpBlockEntity> COOLANT_PUMP =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, OukaMod.id("coolant_circulation_pump"),
                    new BlockEntityType<>(CoolantCirculationPumpBlockEntity::new,
                            Set.of(OukaBlocks.COOLANT_CIRCULATION_PUMP)));

    public static final BlockEntityType<SupersonicJetMillBlockEntity> JET_MILL =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, OukaMod.id("supersonic_jet_mill"),
                    new BlockEntityType<>(SupersonicJetMillBlockEntity::new,
                            Set.of(OukaBlocks.SUPERSONIC_JET_MILL)));

    public static final BlockEntityType<CryoOxygenExtractorBlockEntity> CRYO_EXTRACTOR =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, OukaMod.id("cryo_oxygen_extractor"),
                    new BlockEntityType<>(CryoOxygenExtractorBlockEntity::new,
                            Set.of(OukaBlocks.CRYO_OXYGEN_EXTRACTOR)));

    public static final BlockEntityType<GasCentrifugeTowerBlockEntity> GAS_CENTRIFUGE =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, OukaMod.id("gas_centrifuge_tower"),
                    new BlockEntityType<>(GasCentrifugeTowerBlockEntity::new,
                            Set.of(OukaBlocks.GAS_CENTRIFUGE_TOWER)));

    /**
     * HeavyWaterElectrolyserBlock reads this field for its ticker and
     * HeavyWaterElectrolyserBlockEntity reads it for its super call, so renaming or moving it
     * means updating both.
     */
    public static final BlockEntityType<HeavyWaterElectrolyserBlockEntity> ELECTROLYSER =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, OukaMod.id("heavy_water_electrolyser"),
                    new BlockEntityType<>(HeavyWaterElectrolyserBlockEntity::new,
                            Set.of(OukaBlocks.HEAVY_WATER_ELECTROLYSER)));

    public static final BlockEntityType<PyrolyticCarbonPressBlockEntity> CARBON_PRESS =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, OukaMod.id("pyrolytic_carbon_press"),
                    new BlockEntityType<>(PyrolyticCarbonPressBlockEntity::new,
                            Set.of(OukaBlocks.PYROLYTIC_CARBON_PRESS)));

    public static final BlockEntityType<ElectrolyticRefiningCellBlockEntity> REFINING_CELL =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, OukaMod.id("electrolytic_refining_cell"),
                    new BlockEntityType<>(ElectrolyticRefiningCellBlockEntity::new,
                            Set.of(OukaBlocks.ELECTROLYTIC_REFINING_CELL)));

    public static final BlockEntityType<CatalystPelletiserBlockEntity> PELLETISER =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, OukaMod.id("catalyst_pelletiser"),
                    new BlockEntityType<>(CatalystPelletiserBlockEntity::new,
                            Set.of(OukaBlocks.CATALYST_PELLETISER)));

    // Second batch of tier-3 types (B3).

    public static final BlockEntityType<CatalyticSmeltingFurnaceBlockEntity> SMELTING_FURNACE =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, OukaMod.id("catalytic_smelting_furnace"),
                    new BlockEntityType<>(CatalyticSmeltingFurnaceBlockEntity::new,
                            Set.of(OukaBlocks.CATALYTIC_SMELTING_FURNACE)));

    public static final BlockEntityType<VacuumSinteringFurnaceBlockEntity> SINTERING_FURNACE =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, OukaMod.id("vacuum_sintering_furnace"),
                    new BlockEntityType<>(VacuumSinteringFurnaceBlockEntity::new,
                            Set.of(OukaBlocks.VACUUM_SINTERING_FURNACE)));

    /**
     * HotIsostaticPressBlock keys its ticker on this field. Its entity must report this type, or
     * the ticker helper returns null and the press never ticks.
     */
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

    // Single-entry batch (B7).

    public static final BlockEntityType<CarbideForgeBlockEntity> CARBIDE_FORGE =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, OukaMod.id("carbide_forge"),
                    new BlockEntityType<>(CarbideForgeBlockEntity::new,
                            Set.of(OukaBlocks.CARBIDE_FORGE)));

    /**
     * The body is empty. Calling it only triggers class initialization, which runs every
     * Registry.register above in declaration order. Call it during mod setup, while the registry
     * still accepts entries. Once the class is initialized, later calls do nothing more.
     */
    public static void init() {
    }
}
