/*
 * Creates every block-entity type the mod uses and registers it. Each type links a factory that
 * builds its block entity to the set of blocks allowed to hold it. All the work happens in static
 * field initializers: each one calls Registry.register on the built-in block-entity registry and
 * keeps the returned type in a public constant for other code to read. Those initializers run
 * once, in textual order, when the class is first initialized, and a call to init() forces that.
 * Where several types reuse one block-entity class, a lambda factory passes in the type constant
 * or an extra argument such as a beacon kind or a slot count. Reading the block constants from
 * OukaBlocks initializes that class too, if it has not been initialized already.
 */
package com.ralvivio.v1.common.registry;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.common.beacon.OukaBeaconBlockEntity;
import com.ralvivio.v1.common.component.BeaconKind;
import com.ralvivio.v1.industry.accelerator.TachyonAcceleratorBlockEntity;
import com.ralvivio.v1.industry.assembly.AssemblyLineBlockEntity;
import com.ralvivio.v1.industry.assembly.AssemblyNgBlockEntity;
import com.ralvivio.v1.industry.assembly.cell.PrecisionAssemblyCellBlockEntity;
import com.ralvivio.v1.industry.bioreactor.BioReactorBlockEntity;
import com.ralvivio.v1.industry.centrifuge.CentrifugeBlockEntity;
import com.ralvivio.v1.industry.conveyor.ConveyorBlockEntity;
import com.ralvivio.v1.industry.conveyor.SorterBlockEntity;
import com.ralvivio.v1.industry.conveyor.SplitterBlockEntity;
import com.ralvivio.v1.industry.crafter.MolecularCrafterBlockEntity;
import com.ralvivio.v1.industry.crank.DynamoCrankBlockEntity;
import com.ralvivio.v1.industry.crank.HandCrankBlockEntity;
import com.ralvivio.v1.industry.crusher.HydraulicCrusherBlockEntity;
import com.ralvivio.v1.industry.cryo.BecCryoIceBlockEntity;
import com.ralvivio.v1.industry.desalinator.DesalinatorBlockEntity;
import com.ralvivio.v1.industry.drone.DronePortBlockEntity;
import com.ralvivio.v1.industry.fission.FissionCoreBlockEntity;
import com.ralvivio.v1.industry.foundry.FoundryBlockEntity;
import com.ralvivio.v1.industry.grinder.KineticStasisGrinderBlockEntity;
import com.ralvivio.v1.industry.harvester.StasisHarvesterBlockEntity;
import com.ralvivio.v1.industry.heavy.cellassembler.CellAssemblerControllerBlockEntity;
import com.ralvivio.v1.industry.heavy.resonance.EchoExcavatorBlockEntity;
import com.ralvivio.v1.industry.heavy.resonance.He3RefineryBlockEntity;
import com.ralvivio.v1.industry.heavy.stellar.StellarControllerBlockEntity;
import com.ralvivio.v1.industry.heavy.sunv2.SunV2ControllerBlockEntity;
import com.ralvivio.v1.industry.hopper.HyperImpulseHopperBlockEntity;
import com.ralvivio.v1.industry.iobus.VaultIoBusBlockEntity;
import com.ralvivio.v1.industry.lattice.AtomicLatticeCrafterBlockEntity;
import com.ralvivio.v1.industry.miner.ResonantMinerBlockEntity;
import com.ralvivio.v1.industry.overdrive.TachyonOverdriveBlockEntity;
import com.ralvivio.v1.industry.phaseminer.PhaseResonanceMinerBlockEntity;
import com.ralvivio.v1.industry.pipeline.CryoFluidPipeBlockEntity;
import com.ralvivio.v1.industry.pipeline.CryoFluidPumpBlockEntity;
import com.ralvivio.v1.industry.press.IsostaticPressBlockEntity;
import com.ralvivio.v1.industry.pylon.TeslaPylonBlockEntity;
import com.ralvivio.v1.industry.pylon.TeslaPylonV2BlockEntity;
import com.ralvivio.v1.industry.quarry.QuarryBlockEntity;
import com.ralvivio.v1.industry.silo.SiloControllerBlockEntity;
import com.ralvivio.v1.industry.skyport.SkyportBlockEntity;
import com.ralvivio.v1.industry.smes.SmesBatteryBlockEntity;
import com.ralvivio.v1.industry.socket.BatterySocketBlockEntity;
import com.ralvivio.v1.industry.solar.HeliostatBlockEntity;
import com.ralvivio.v1.industry.solar.MoltenSaltTowerBlockEntity;
import com.ralvivio.v1.industry.solar.SolarTowerBlockEntity;
import com.ralvivio.v1.industry.solar.TrackingHeliostatBlockEntity;
import com.ralvivio.v1.industry.synthesizer.CobblestoneSynthesizerBlockEntity;
import com.ralvivio.v1.industry.thermal.CryoThermalCoreBlockEntity;
import com.ralvivio.v1.industry.thermal.MhdMagmaChannelBlockEntity;
import com.ralvivio.v1.industry.thermal.ThermoacousticResonatorBlockEntity;
import com.ralvivio.v1.industry.thermal.TpvThermalCellBlockEntity;
import com.ralvivio.v1.industry.timber.TimberMillBlockEntity;
import com.ralvivio.v1.industry.transceiver.MatterTransceiverBlockEntity;
import com.ralvivio.v1.industry.ultracentrifuge.UltracentrifugeBlockEntity;
import com.ralvivio.v1.industry.vault.VaultControllerBlockEntity;
import com.ralvivio.v1.industry.wind.HayateBlockEntity;
import com.ralvivio.v1.industry.wind.WindTurbineBlockEntity;
import com.ralvivio.v1.sovereign.statue.WroughtIronStatueBlockEntity;
import com.ralvivio.v1.washitsu.display.DisplaySlotsBlockEntity;
import com.ralvivio.v1.washitsu.furniture.BrocadeZabutonBlockEntity;
import com.ralvivio.v1.washitsu.furniture.KiriTansuBlockEntity;
import com.ralvivio.v1.washitsu.furniture.MatchaSetBlockEntity;
import com.ralvivio.v1.washitsu.furniture.TablewareBlockEntity;
import com.ralvivio.v1.washitsu.furniture.UrushiJubakoBlockEntity;
import com.ralvivio.v1.washitsu.garden.GlassFurinBlockEntity;
import com.ralvivio.v1.washitsu.garden.GoBoardBlockEntity;
import com.ralvivio.v1.washitsu.garden.IronFurinBlockEntity;
import com.ralvivio.v1.washitsu.garden.KoinoboriPoleBlockEntity;
import com.ralvivio.v1.washitsu.garden.ShishiOdoshiBlockEntity;
import com.ralvivio.v1.washitsu.garden.WashitsuLampBlockEntity;
import com.ralvivio.v1.washitsu.hanging.BambooSudareBlockEntity;
import com.ralvivio.v1.washitsu.hanging.IndigoNorenBlockEntity;
import com.ralvivio.v1.washitsu.sliding.SlidingPanelBlockEntity;
import com.ralvivio.v1.washitsu.sliding.YukimiShojiBlockEntity;

import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Holds constants only. It is final with a private constructor, and its whole job is the
 * registration that runs on class initialization. Every field follows one pattern,
 * Registry.register(registry, id, new BlockEntityType<>(factory, validBlocks)). Register hands
 * back the same object it stored, so each constant is the exact instance the registry holds. Other
 * code compares against these constants when it checks a block entity's type.
 */
public final class OukaBlockEntities {

    /**
     * Private, because nothing here has instance state. Creating an instance would not register
     * anything a second time, since static initializers run once for each loaded class.
     */
    private OukaBlockEntities() {}

    /**
     * The plain beacon uses the two-argument constructor reference. HALO_BEACON below builds the
     * same class with BeaconKind.HALO passed in, so one class backs two separately registered
     * types. The string given to OukaMod.id is the key of this type in the registry, and each key
     * must be unique there; copying an entry without changing its id fails at registration. Saved
     * block entities name their type by this id. Renaming the Java field is therefore harmless,
     * but changing the string cuts off entities already saved under the old id.
     */
    public static final BlockEntityType<OukaBeaconBlockEntity> OUKA_BEACON =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("ouka_beacon"),
                    new BlockEntityType<>(OukaBeaconBlockEntity::new, Set.of(OukaBlocks.OUKA_BEACON)));

    // halo 灯塔 —— 共用 OukaBeaconBlockEntity，kind=HALO
    public static final BlockEntityType<OukaBeaconBlockEntity> HALO_BEACON =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("halo_beacon"),
                    new BlockEntityType<>(
                            (pos, state) -> new OukaBeaconBlockEntity(
                                    pos, state, BeaconKind.HALO
                            ),
                            Set.of(OukaBlocks.HALO_BEACON)));

    /**
     * The first pylon and the V2 pylon below are separate classes with separate types. They do not
     * share one class through a second factory, as the two quarry types do.
     */
    public static final BlockEntityType<TeslaPylonBlockEntity> TESLA_PYLON =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("tesla_pylon"),
                    new BlockEntityType<>(TeslaPylonBlockEntity::new, Set.of(OukaBlocks.TESLA_PYLON)));

    /**
     * The V2 pylon has its own id and its own valid-block set. Only TESLA_PYLON_V2 counts as a
     * valid holder of this type, and it is not a valid holder of TESLA_PYLON's type.
     */
    public static final BlockEntityType<TeslaPylonV2BlockEntity> TESLA_PYLON_V2 =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("tesla_pylon_v2"),
                    new BlockEntityType<>(TeslaPylonV2BlockEntity::new, Set.of(OukaBlocks.TESLA_PYLON_V2)));

    /**
     * Constructor-reference form: the type calls HydraulicCrusherBlockEntity::new with a BlockPos
     * and a BlockState whenever it creates a crusher entity, including when saved entities are
     * loaded. That constructor must therefore accept exactly those two arguments. The valid-block
     * set has one entry.
     */
    public static final BlockEntityType<HydraulicCrusherBlockEntity> HYDRAULIC_CRUSHER =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("hydraulic_crusher"),
                    new BlockEntityType<>(HydraulicCrusherBlockEntity::new, Set.of(OukaBlocks.HYDRAULIC_CRUSHER)));

    /**
     * Only the phase resonance miner block holds this type. Here the id matches the field name
     * apart from case, unlike several entries further down.
     */
    public static final BlockEntityType<PhaseResonanceMinerBlockEntity> PHASE_RESONANCE_MINER =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("phase_resonance_miner"),
                    new BlockEntityType<>(PhaseResonanceMinerBlockEntity::new, Set.of(OukaBlocks.PHASE_RESONANCE_MINER)));

    /**
     * The ultracentrifuge and the centrifuge below are separate classes and separate types, and no
     * block appears in both valid-block sets.
     */
    public static final BlockEntityType<UltracentrifugeBlockEntity> ULTRACENTRIFUGE =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("ultracentrifuge"),
                    new BlockEntityType<>(UltracentrifugeBlockEntity::new, Set.of(OukaBlocks.ULTRACENTRIFUGE)));

    /**
     * The field is CENTRIFUGE but the registry id is molecular_centrifuge. Java code goes through
     * the field, while saved data goes through the id, so a search for this machine needs both
     * names.
     */
    public static final BlockEntityType<CentrifugeBlockEntity> CENTRIFUGE =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("molecular_centrifuge"),
                    new BlockEntityType<>(CentrifugeBlockEntity::new, Set.of(OukaBlocks.CENTRIFUGE)));

    /**
     * The id blast_arc_foundry differs from the field name FOUNDRY. Leave the string alone when
     * refactoring, because it is the key that persists in saved data.
     */
    public static final BlockEntityType<FoundryBlockEntity> FOUNDRY =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("blast_arc_foundry"),
                    new BlockEntityType<>(FoundryBlockEntity::new,
                            Set.of(OukaBlocks.FOUNDRY)));

    /**
     * Another alias: the field is DESALINATOR and the registry path is hydro_vapor_desalinator.
     */
    public static final BlockEntityType<DesalinatorBlockEntity> DESALINATOR =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("hydro_vapor_desalinator"),
                    new BlockEntityType<>(DesalinatorBlockEntity::new, Set.of(OukaBlocks.DESALINATOR)));

    /**
     * The standard bore uses the plain constructor. QUARRY_V2 below passes the static factory
     * QuarryBlockEntity::v2 instead, so both types create objects of the same class. The two types
     * stay distinct, with different ids and different valid blocks.
     */
    public static final BlockEntityType<QuarryBlockEntity> QUARRY =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("sub_crustal_thermal_bore"),
                    new BlockEntityType<>(QuarryBlockEntity::new, Set.of(OukaBlocks.QUARRY)));

    // 极速款 —— 与普通款共用 BE 类，经 QuarryBlockEntity::v2 构造
    public static final BlockEntityType<QuarryBlockEntity> QUARRY_V2 =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("sub_crustal_thermal_bore_v2"),
                    new BlockEntityType<>(QuarryBlockEntity::v2,
                            Set.of(OukaBlocks.QUARRY_V2)));

    /**
     * FISSION_CORE is registered as heavy_duty_fission_core and accepts only the FISSION_CORE
     * block.
     */
    public static final BlockEntityType<FissionCoreBlockEntity> FISSION_CORE =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("heavy_duty_fission_core"),
                    new BlockEntityType<>(FissionCoreBlockEntity::new, Set.of(OukaBlocks.FISSION_CORE)));

    /**
     * BIOREACTOR is registered as bio_reactor_culture_vat, with one valid block and a plain
     * constructor reference.
     */
    public static final BlockEntityType<BioReactorBlockEntity> BIOREACTOR =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("bio_reactor_culture_vat"),
                    new BlockEntityType<>(BioReactorBlockEntity::new, Set.of(OukaBlocks.BIOREACTOR)));

    /**
     * The field is SOLAR_TOWER and the id is solar_thermal_tower. The molten-salt tower and both
     * heliostats below come from the same package but each has its own class and type.
     */
    public static final BlockEntityType<SolarTowerBlockEntity> SOLAR_TOWER =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("solar_thermal_tower"),
                    new BlockEntityType<>(SolarTowerBlockEntity::new, Set.of(OukaBlocks.SOLAR_TOWER)));

    /**
     * The hand crank and the dynamo crank below share a package but are separate classes and
     * types, each limited to its own block. The field name HAND_CRANK_GENERATOR matches both its
     * id and its block constant.
     */
    public static final BlockEntityType<HandCrankBlockEntity> HAND_CRANK_GENERATOR =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("hand_crank_generator"),
                    new BlockEntityType<>(HandCrankBlockEntity::new, Set.of(OukaBlocks.HAND_CRANK_GENERATOR)));

    /**
     * Dynamo crank type. Its id, field and block constant all use the same name.
     */
    public static final BlockEntityType<DynamoCrankBlockEntity> DYNAMO_CRANK =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("dynamo_crank"),
                    new BlockEntityType<>(DynamoCrankBlockEntity::new, Set.of(OukaBlocks.DYNAMO_CRANK)));

    /**
     * The basic turbine and the Hayate turbine below are separate classes, so a change to one
     * never reaches the other through a shared type.
     */
    public static final BlockEntityType<WindTurbineBlockEntity> WIND_TURBINE =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("wind_turbine"),
                    new BlockEntityType<>(WindTurbineBlockEntity::new, Set.of(OukaBlocks.WIND_TURBINE)));

    /**
     * Registered as wind_turbine_hayate. Only WIND_TURBINE_HAYATE counts as a valid holder of this
     * type.
     */
    public static final BlockEntityType<HayateBlockEntity> WIND_TURBINE_HAYATE =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("wind_turbine_hayate"),
                    new BlockEntityType<>(HayateBlockEntity::new,
                            Set.of(OukaBlocks.WIND_TURBINE_HAYATE)));

    /**
     * Fixed heliostat. TRACKING_HELIOSTAT below is a different class with its own type and id.
     */
    public static final BlockEntityType<HeliostatBlockEntity> HELIOSTAT =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("heliostat"),
                    new BlockEntityType<>(HeliostatBlockEntity::new, Set.of(OukaBlocks.HELIOSTAT)));

    /**
     * The field is MOLTEN_SALT_TOWER but the block is MOLTEN_SALT_SOLAR_TOWER, and the id follows
     * the block's longer name.
     */
    public static final BlockEntityType<MoltenSaltTowerBlockEntity> MOLTEN_SALT_TOWER =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("molten_salt_solar_tower"),
                    new BlockEntityType<>(MoltenSaltTowerBlockEntity::new,
                            Set.of(OukaBlocks.MOLTEN_SALT_SOLAR_TOWER)));

    /**
     * Tracking heliostat type, with one valid block and a plain constructor reference.
     */
    public static final BlockEntityType<TrackingHeliostatBlockEntity> TRACKING_HELIOSTAT =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("tracking_heliostat"),
                    new BlockEntityType<>(TrackingHeliostatBlockEntity::new,
                            Set.of(OukaBlocks.TRACKING_HELIOSTAT)));

    /** 锻铁像 BE */
    public static final BlockEntityType<WroughtIronStatueBlockEntity> WROUGHT_IRON_STATUE =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("wrought_iron_statue"),
                    new BlockEntityType<>(WroughtIronStatueBlockEntity::new,
                            Set.of(OukaBlocks.WROUGHT_IRON_STATUE)));

    /**
     * TIMBER_MILL is registered as automated_timber_mill.
     */
    public static final BlockEntityType<TimberMillBlockEntity> TIMBER_MILL =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("automated_timber_mill"),
                    new BlockEntityType<>(TimberMillBlockEntity::new, Set.of(OukaBlocks.TIMBER_MILL)));

    /**
     * DRONE_PORT is registered as logistics_drone_port. The skyport below is a separate class even
     * though both ids start with logistics.
     */
    public static final BlockEntityType<DronePortBlockEntity> DRONE_PORT =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("logistics_drone_port"),
                    new BlockEntityType<>(DronePortBlockEntity::new, Set.of(OukaBlocks.DRONE_PORT)));

    /**
     * Here the field LOGISTICS_SKYPORT matches its id, while the class is named just
     * SkyportBlockEntity.
     */
    public static final BlockEntityType<SkyportBlockEntity> LOGISTICS_SKYPORT =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("logistics_skyport"),
                    new BlockEntityType<>(SkyportBlockEntity::new, Set.of(OukaBlocks.LOGISTICS_SKYPORT)));

    // 精密组装线
    public static final BlockEntityType<AssemblyLineBlockEntity> ASSEMBLY_LINE =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("precision_assembly_line"),
                    new BlockEntityType<>(AssemblyLineBlockEntity::new, Set.of(OukaBlocks.ASSEMBLY_LINE)));

    // 精密组装线升级款
    public static final BlockEntityType<AssemblyNgBlockEntity> ASSEMBLY_LINE_NG =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("assembly_line_ng"),
                    new BlockEntityType<>(AssemblyNgBlockEntity::new, Set.of(OukaBlocks.ASSEMBLY_LINE_NG)));

    // 精密组装池
    public static final BlockEntityType<PrecisionAssemblyCellBlockEntity> PRECISION_ASSEMBLY_CELL =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("precision_assembly_cell"),
                    new BlockEntityType<>(PrecisionAssemblyCellBlockEntity::new, Set.of(OukaBlocks.PRECISION_ASSEMBLY_CELL)));

    // SMES 电池块各档 —— 共用 SmesBatteryBlockEntity
    public static final BlockEntityType<SmesBatteryBlockEntity> SMES_BATTERY =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("smes_battery"),
                    new BlockEntityType<>(SmesBatteryBlockEntity::new,
                            Set.of(
                                    OukaBlocks.SMES_BATTERY_LITE,
                                    OukaBlocks.SMES_BATTERY,
                                    OukaBlocks.SMES_BATTERY_PLUS,
                                    OukaBlocks.SMES_BATTERY_SUPER,
                                    OukaBlocks.SMES_BATTERY_MAX,
                                    OukaBlocks.SMES_BATTERY_ULTRA,
                                    OukaBlocks.SMES_BATTERY_ULTRAFAST,
                                    OukaBlocks.SMES_BATTERY_ULTRACORE,
                                    OukaBlocks.SMES_BATTERY_ULTIMATE,
                                    OukaBlocks.SMES_BATTERY_WONDER_FULL,
                                    OukaBlocks.SMES_BATTERY_PREMIUM,
                                    OukaBlocks.SMES_BATTERY_MYTHOS)));

    /**
     * The socket type is separate from the SMES type above, and neither valid-block set contains a
     * block from the other.
     */
    public static final BlockEntityType<BatterySocketBlockEntity> BATTERY_SOCKET =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("battery_socket"),
                    new BlockEntityType<>(BatterySocketBlockEntity::new,
                            Set.of(OukaBlocks.BATTERY_SOCKET)));

    // 共享储罐控制器
    public static final BlockEntityType<VaultControllerBlockEntity> VAULT_CONTROLLER =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("vault_controller"),
                    new BlockEntityType<>(VaultControllerBlockEntity::new,
                            Set.of(OukaBlocks.VAULT_CONTROLLER)));

    // 异界载物仓控制器
    public static final BlockEntityType<SiloControllerBlockEntity> SUBSPACE_SILO_CONTROLLER =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("subspace_silo_controller"),
                    new BlockEntityType<>(SiloControllerBlockEntity::new,
                            Set.of(OukaBlocks.SUBSPACE_SILO_CONTROLLER)));

    // 传送带：普通款 + V2 升级款共用同一 BE
    public static final BlockEntityType<ConveyorBlockEntity> CONVEYOR =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("maglev_conveyor"),
                    new BlockEntityType<>(ConveyorBlockEntity::new,
                            Set.of(OukaBlocks.CONVEYOR, OukaBlocks.CONVEYOR_V2)));

    /**
     * The splitter keeps its own type. Only CONVEYOR and CONVEYOR_V2 share the conveyor type
     * registered just above.
     */
    public static final BlockEntityType<SplitterBlockEntity> SPLITTER =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("maglev_splitter"),
                    new BlockEntityType<>(SplitterBlockEntity::new, Set.of(OukaBlocks.SPLITTER)));

    /**
     * SORTER is registered as spectral_sorter.
     */
    public static final BlockEntityType<SorterBlockEntity> SORTER =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("spectral_sorter"),
                    new BlockEntityType<>(SorterBlockEntity::new, Set.of(OukaBlocks.SORTER)));

    // 障子 / 襖（滑动门扇）—— lambda 显式传入各自的 type
    public static final BlockEntityType<SlidingPanelBlockEntity> SHOJI_SCREEN =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("shoji_screen"),
                    new BlockEntityType<>((pos, state) -> new SlidingPanelBlockEntity(OukaBlockEntities.SHOJI_SCREEN, pos, state),
                            Set.of(OukaBlocks.SHOJI_SCREEN)));

    /**
     * Same pattern as SHOJI_SCREEN. The lambda reads OukaBlockEntities.FUSUMA_SCREEN only when it
     * creates an entity, and by then this initializer has already stored the field. Using the bare
     * field name inside its own initializer, even within a lambda, is a self-reference the
     * compiler rejects, which is why the name is qualified with the class. If the factory ran
     * during static initialization, before the assignment, it would pass null.
     */
    public static final BlockEntityType<SlidingPanelBlockEntity> FUSUMA_SCREEN =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("fusuma_screen"),
                    new BlockEntityType<>((pos, state) -> new SlidingPanelBlockEntity(OukaBlockEntities.FUSUMA_SCREEN, pos, state),
                            Set.of(OukaBlocks.FUSUMA_SCREEN)));

    // 簾 / 暖簾
    public static final BlockEntityType<BambooSudareBlockEntity> BAMBOO_SUDARE =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("bamboo_sudare"),
                    new BlockEntityType<>(BambooSudareBlockEntity::new, Set.of(OukaBlocks.BAMBOO_SUDARE)));

    /**
     * A plain constructor reference, so IndigoNorenBlockEntity's two-argument constructor gets its
     * type without taking one as a parameter.
     */
    public static final BlockEntityType<IndigoNorenBlockEntity> INDIGO_NOREN =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("indigo_noren"),
                    new BlockEntityType<>(IndigoNorenBlockEntity::new, Set.of(OukaBlocks.INDIGO_NOREN)));

    // 借用 DisplaySlotsBlockEntity，4 个展示槽
    public static final BlockEntityType<DisplaySlotsBlockEntity> ZELKOVA_CHABUDAI =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("zelkova_chabudai"),
                    new BlockEntityType<>((pos, state) -> new DisplaySlotsBlockEntity(OukaBlockEntities.ZELKOVA_CHABUDAI, pos, state, 4),
                            Set.of(OukaBlocks.ZELKOVA_CHABUDAI)));

    /**
     * The zabuton, tansu, matcha set and jubako each have a dedicated class, so each uses a
     * constructor reference with no type argument.
     */
    public static final BlockEntityType<BrocadeZabutonBlockEntity> BROCADE_ZABUTON =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("brocade_zabuton"),
                    new BlockEntityType<>(BrocadeZabutonBlockEntity::new, Set.of(OukaBlocks.BROCADE_ZABUTON)));

    /**
     * KIRI_TANSU has one valid block and its own class.
     */
    public static final BlockEntityType<KiriTansuBlockEntity> KIRI_TANSU =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("kiri_tansu"),
                    new BlockEntityType<>(KiriTansuBlockEntity::new, Set.of(OukaBlocks.KIRI_TANSU)));

    /**
     * MATCHA_SET has one valid block and its own class.
     */
    public static final BlockEntityType<MatchaSetBlockEntity> MATCHA_SET =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("matcha_set"),
                    new BlockEntityType<>(MatchaSetBlockEntity::new, Set.of(OukaBlocks.MATCHA_SET)));

    /**
     * URUSHI_JUBAKO has one valid block and its own class.
     */
    public static final BlockEntityType<UrushiJubakoBlockEntity> URUSHI_JUBAKO =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("urushi_jubako"),
                    new BlockEntityType<>(UrushiJubakoBlockEntity::new, Set.of(OukaBlocks.URUSHI_JUBAKO)));

    // 刀掛台 —— 借用 DisplaySlotsBlockEntity，2 个展示槽
    public static final BlockEntityType<DisplaySlotsBlockEntity> KATANAKAKE_STAND =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("katanakake_stand"),
                    new BlockEntityType<>((pos, state) -> new DisplaySlotsBlockEntity(OukaBlockEntities.KATANAKAKE_STAND, pos, state, 2),
                            Set.of(OukaBlocks.KATANAKAKE_STAND)));

    // 方行灯 —— WashitsuLampBlockEntity
    public static final BlockEntityType<WashitsuLampBlockEntity> SQUARE_ANDON =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("square_andon"),
                    new BlockEntityType<>((pos, state) -> new WashitsuLampBlockEntity(OukaBlockEntities.SQUARE_ANDON, pos, state),
                            Set.of(OukaBlocks.SQUARE_ANDON)));

    // 六角雪洞 —— 同上
    public static final BlockEntityType<WashitsuLampBlockEntity> ROKKAKU_BONBORI =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("rokkaku_bonbori"),
                    new BlockEntityType<>((pos, state) -> new WashitsuLampBlockEntity(OukaBlockEntities.ROKKAKU_BONBORI, pos, state),
                            Set.of(OukaBlocks.ROKKAKU_BONBORI)));

    /**
     * Shishi-odoshi type, with a constructor reference and a class no other block here uses.
     */
    public static final BlockEntityType<ShishiOdoshiBlockEntity> SHISHI_ODOSHI =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("shishi_odoshi"),
                    new BlockEntityType<>(ShishiOdoshiBlockEntity::new, Set.of(OukaBlocks.SHISHI_ODOSHI)));

    /**
     * The iron furin is a different class from the glass furin registered near the end, so the two
     * have separate types and ids.
     */
    public static final BlockEntityType<IronFurinBlockEntity> IRON_FURIN =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("iron_furin"),
                    new BlockEntityType<>(IronFurinBlockEntity::new, Set.of(OukaBlocks.IRON_FURIN)));

    /**
     * The field and id say kaya_go_shogi_board while the class is GoBoardBlockEntity, so the id
     * follows the block, not the class.
     */
    public static final BlockEntityType<GoBoardBlockEntity> KAYA_GO_SHOGI_BOARD =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("kaya_go_shogi_board"),
                    new BlockEntityType<>(GoBoardBlockEntity::new, Set.of(OukaBlocks.KAYA_GO_SHOGI_BOARD)));

    // 物质收发机各档共用 MatterTransceiverBlockEntity
    public static final BlockEntityType<MatterTransceiverBlockEntity> MATTER_TRANSCEIVER =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("matter_transceiver"),
                    new BlockEntityType<>(MatterTransceiverBlockEntity::new,
                            Set.of(OukaBlocks.MATTER_TRANSCEIVER,
                                    OukaBlocks.MATTER_TRANSCEIVER_MAX,
                                    OukaBlocks.MATTER_TRANSCEIVER_ULTRA,
                                    OukaBlocks.MATTER_TRANSCEIVER_ULTRAFAST,
                                    OukaBlocks.MATTER_TRANSCEIVER_ULTRACORE,
                                    OukaBlocks.MATTER_TRANSCEIVER_ULTIMATE,
                                    OukaBlocks.MATTER_TRANSCEIVER_WONDER_FULL,
                                    OukaBlocks.MATTER_TRANSCEIVER_PREMIUM,
                                    OukaBlocks.MATTER_TRANSCEIVER_MYTHOS)));

    /**
     * RESONANT_MINER is tied to the block RESONANT_MINER_HEAD, and its id resonant_miner_head also
     * follows the block's name.
     */
    public static final BlockEntityType<ResonantMinerBlockEntity> RESONANT_MINER =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("resonant_miner_head"),
                    new BlockEntityType<>(ResonantMinerBlockEntity::new,
                            Set.of(OukaBlocks.RESONANT_MINER_HEAD)));

    /**
     * The IO bus type is separate from VAULT_CONTROLLER, and the two valid-block sets share no
     * block.
     */
    public static final BlockEntityType<VaultIoBusBlockEntity> VAULT_IO_BUS =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("vault_io_bus"),
                    new BlockEntityType<>(VaultIoBusBlockEntity::new, Set.of(OukaBlocks.VAULT_IO_BUS)));

    // 多方块结构的控制器 BE
    public static final BlockEntityType<StellarControllerBlockEntity> STELLAR_REACTOR_CONTROLLER =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("stellar_reactor_controller"),
                    new BlockEntityType<>(StellarControllerBlockEntity::new,
                            java.util.Set.of(OukaBlocks.STELLAR_REACTOR_CONTROLLER)));

    /**
     * Like the other controller entries, this writes java.util.Set in full. It is the same Set as
     * the import, and Set.of behaves identically.
     */
    public static final BlockEntityType<SunV2ControllerBlockEntity> SUN_V2_CONTROLLER =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("sun_v2_controller"),
                    new BlockEntityType<>(SunV2ControllerBlockEntity::new,
                            java.util.Set.of(OukaBlocks.SUN_V2_CONTROLLER)));

    /**
     * The only valid holder is the CELL_ASSEMBLER_CONTROLLER block.
     */
    public static final BlockEntityType<CellAssemblerControllerBlockEntity> CELL_ASSEMBLER_CONTROLLER =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("cell_assembler_controller"),
                    new BlockEntityType<>(CellAssemblerControllerBlockEntity::new,
                            java.util.Set.of(OukaBlocks.CELL_ASSEMBLER_CONTROLLER)));

    // 回响挖掘机
    public static final BlockEntityType<EchoExcavatorBlockEntity> ECHO_EXCAVATOR =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("echo_excavator_controller"),
                    new BlockEntityType<>(EchoExcavatorBlockEntity::new,
                            java.util.Set.of(OukaBlocks.ECHO_EXCAVATOR_CONTROLLER)));

    /**
     * HE3_REFINERY is registered as he3_refinery_controller and accepts only
     * HE3_REFINERY_CONTROLLER.
     */
    public static final BlockEntityType<He3RefineryBlockEntity> HE3_REFINERY =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("he3_refinery_controller"),
                    new BlockEntityType<>(He3RefineryBlockEntity::new,
                            java.util.Set.of(OukaBlocks.HE3_REFINERY_CONTROLLER)));

    /**
     * Nine hopper tiers share one type and one class, so the type alone cannot tell the tiers
     * apart. Set.of throws IllegalArgumentException for a repeated block and NullPointerException
     * for a null one, and either would abort class initialization. Every listed constant must
     * therefore be distinct and non-null when this line runs. A new tier's block must be added
     * here, or it will not be a valid holder of this type.
     */
    public static final BlockEntityType<HyperImpulseHopperBlockEntity> HYPER_IMPULSE_HOPPER =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("hyper_impulse_hopper"),
                    new BlockEntityType<>(HyperImpulseHopperBlockEntity::new,
                            Set.of(
                                    OukaBlocks.HYPER_IMPULSE_HOPPER,
                                    OukaBlocks.HYPER_IMPULSE_HOPPER_MAX,
                                    OukaBlocks.HYPER_IMPULSE_HOPPER_ULTRA,
                                    OukaBlocks.HYPER_IMPULSE_HOPPER_ULTRAFAST,
                                    OukaBlocks.HYPER_IMPULSE_HOPPER_ULTRACORE,
                                    OukaBlocks.HYPER_IMPULSE_HOPPER_ULTIMATE,
                                    OukaBlocks.HYPER_IMPULSE_HOPPER_WONDER_FULL,
                                    OukaBlocks.HYPER_IMPULSE_HOPPER_PREMIUM,
                                    OukaBlocks.HYPER_IMPULSE_HOPPER_MYTHOS
                            )));

    /**
     * Cobblestone synthesizer type, with one valid block and a constructor reference.
     */
    public static final BlockEntityType<CobblestoneSynthesizerBlockEntity> COBBLESTONE_SYNTHESIZER =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("cobblestone_synthesizer"),
                    new BlockEntityType<>(CobblestoneSynthesizerBlockEntity::new,
                            java.util.Set.of(OukaBlocks.COBBLESTONE_SYNTHESIZER)));

    // 分子微型合成机
    public static final BlockEntityType<MolecularCrafterBlockEntity> MOLECULAR_MICRO_CRAFTER =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("molecular_micro_crafter"),
                    new BlockEntityType<>(MolecularCrafterBlockEntity::new, Set.of(OukaBlocks.MOLECULAR_MICRO_CRAFTER)));

    /**
     * The accelerator and the overdrive below are separate classes with separate types and ids.
     */
    public static final BlockEntityType<TachyonAcceleratorBlockEntity> TACHYON_ACCELERATOR =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("tachyon_accelerator"),
                    new BlockEntityType<>(TachyonAcceleratorBlockEntity::new, Set.of(OukaBlocks.TACHYON_ACCELERATOR)));

    // 加速器升级壳（过载引擎）
    public static final BlockEntityType<TachyonOverdriveBlockEntity> TACHYON_OVERDRIVE =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("tachyon_overdrive"),
                    new BlockEntityType<>(TachyonOverdriveBlockEntity::new, Set.of(OukaBlocks.TACHYON_OVERDRIVE)));

    /**
     * The atomic lattice crafter is a different class and type from MOLECULAR_MICRO_CRAFTER above.
     */
    public static final BlockEntityType<AtomicLatticeCrafterBlockEntity> ATOMIC_LATTICE_CRAFTER =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("atomic_lattice_crafter"),
                    new BlockEntityType<>(AtomicLatticeCrafterBlockEntity::new, Set.of(OukaBlocks.ATOMIC_LATTICE_CRAFTER)));

    /**
     * The pipe and the pump below each have their own type, with no shared class.
     */
    public static final BlockEntityType<CryoFluidPipeBlockEntity> CRYO_FLUID_PIPE =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("cryo_fluid_pipe"),
                    new BlockEntityType<>(CryoFluidPipeBlockEntity::new, Set.of(OukaBlocks.CRYO_FLUID_PIPE)));

    /**
     * Pump type, limited to CRYO_FLUID_PUMP.
     */
    public static final BlockEntityType<CryoFluidPumpBlockEntity> CRYO_FLUID_PUMP =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("cryo_fluid_pump"),
                    new BlockEntityType<>(CryoFluidPumpBlockEntity::new, Set.of(OukaBlocks.CRYO_FLUID_PUMP)));

    /**
     * Grinder type, one valid block.
     */
    public static final BlockEntityType<KineticStasisGrinderBlockEntity> KINETIC_STASIS_GRINDER =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("kinetic_stasis_grinder"),
                    new BlockEntityType<>(KineticStasisGrinderBlockEntity::new, Set.of(OukaBlocks.KINETIC_STASIS_GRINDER)));

    /**
     * Harvester type, one valid block.
     */
    public static final BlockEntityType<StasisHarvesterBlockEntity> STASIS_HARVESTER =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("stasis_harvester"),
                    new BlockEntityType<>(StasisHarvesterBlockEntity::new, Set.of(OukaBlocks.STASIS_HARVESTER)));

    /**
     * Press type, one valid block.
     */
    public static final BlockEntityType<IsostaticPressBlockEntity> ISOSTATIC_PRESS =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("isostatic_press"),
                    new BlockEntityType<>(IsostaticPressBlockEntity::new, Set.of(OukaBlocks.ISOSTATIC_PRESS)));

    /**
     * Reuses SlidingPanelBlockEntity like the shoji and fusuma screens. The lambda passes
     * HISHI_GOSHI_SHOJI, so each entity is built with this type and not with another sliding-panel
     * type.
     */
    public static final BlockEntityType<SlidingPanelBlockEntity> HISHI_GOSHI_SHOJI =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("hishi_goshi_shoji"),
                    new BlockEntityType<>((pos, state) -> new SlidingPanelBlockEntity(OukaBlockEntities.HISHI_GOSHI_SHOJI, pos, state),
                            Set.of(OukaBlocks.HISHI_GOSHI_SHOJI)));

    /**
     * The field is declared as BlockEntityType<SlidingPanelBlockEntity>, but its factory builds
     * YukimiShojiBlockEntity. That compiles only because YukimiShojiBlockEntity is a
     * SlidingPanelBlockEntity. Code that goes through YUKIMI_SHOJI sees the entity as
     * SlidingPanelBlockEntity and needs a cast to reach members of the subclass.
     */
    public static final BlockEntityType<SlidingPanelBlockEntity> YUKIMI_SHOJI =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("yukimi_shoji"),
                    new BlockEntityType<>((pos, state) -> new YukimiShojiBlockEntity(OukaBlockEntities.YUKIMI_SHOJI, pos, state),
                            Set.of(OukaBlocks.YUKIMI_SHOJI)));

    /**
     * Another SlidingPanelBlockEntity type, using the same deferred self-reference through the
     * class name.
     */
    public static final BlockEntityType<SlidingPanelBlockEntity> TAIKO_FUSUMA =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("taiko_fusuma"),
                    new BlockEntityType<>((pos, state) -> new SlidingPanelBlockEntity(OukaBlockEntities.TAIKO_FUSUMA, pos, state),
                            Set.of(OukaBlocks.TAIKO_FUSUMA)));

    /**
     * The misu blind builds BambooSudareBlockEntity through a three-argument constructor that
     * takes MISU_BLIND as its type. BAMBOO_SUDARE uses the two-argument constructor instead. So
     * the class has both forms, and the blind and the sudare have separate registered types.
     */
    public static final BlockEntityType<BambooSudareBlockEntity> MISU_BLIND =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("misu_blind"),
                    new BlockEntityType<>((pos, state) -> new BambooSudareBlockEntity(OukaBlockEntities.MISU_BLIND, pos, state),
                            Set.of(OukaBlocks.MISU_BLIND)));

    /**
     * Sliding-panel type for the sembon-goshi door, with the type passed through the qualified
     * field.
     */
    public static final BlockEntityType<SlidingPanelBlockEntity> SEMBON_GOSHI_DOOR =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("sembon_goshi_door"),
                    new BlockEntityType<>((pos, state) -> new SlidingPanelBlockEntity(OukaBlockEntities.SEMBON_GOSHI_DOOR, pos, state),
                            Set.of(OukaBlocks.SEMBON_GOSHI_DOOR)));

    /**
     * Sliding-panel type for the asanoha shoji, built the same way.
     */
    public static final BlockEntityType<SlidingPanelBlockEntity> ASANOHA_SHOJI =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("asanoha_shoji"),
                    new BlockEntityType<>((pos, state) -> new SlidingPanelBlockEntity(OukaBlockEntities.ASANOHA_SHOJI, pos, state),
                            Set.of(OukaBlocks.ASANOHA_SHOJI)));

    /**
     * Sliding-panel type for the amado shutter, built the same way.
     */
    public static final BlockEntityType<SlidingPanelBlockEntity> AMADO_SHUTTER =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("amado_shutter"),
                    new BlockEntityType<>((pos, state) -> new SlidingPanelBlockEntity(OukaBlockEntities.AMADO_SHUTTER, pos, state),
                            Set.of(OukaBlocks.AMADO_SHUTTER)));

    // 展示类家具共用 DisplaySlotsBlockEntity，末参为槽位数
    public static final BlockEntityType<DisplaySlotsBlockEntity> RADEN_BUNDAI =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("raden_bundai"),
                    new BlockEntityType<>((pos, state) -> new DisplaySlotsBlockEntity(OukaBlockEntities.RADEN_BUNDAI, pos, state, 2),
                            Set.of(OukaBlocks.RADEN_BUNDAI)));

    /**
     * Three display slots. The last constructor argument sets the count for each type separately,
     * so the six display types here range from one to four slots.
     */
    public static final BlockEntityType<DisplaySlotsBlockEntity> CHIGAI_DANA =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("chigai_dana"),
                    new BlockEntityType<>((pos, state) -> new DisplaySlotsBlockEntity(OukaBlockEntities.CHIGAI_DANA, pos, state, 3),
                            Set.of(OukaBlocks.CHIGAI_DANA)));

    /**
     * Display type with a single slot.
     */
    public static final BlockEntityType<DisplaySlotsBlockEntity> KARIN_PLANK_STAND =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("karin_plank_stand"),
                    new BlockEntityType<>((pos, state) -> new DisplaySlotsBlockEntity(OukaBlockEntities.KARIN_PLANK_STAND, pos, state, 1),
                            Set.of(OukaBlocks.KARIN_PLANK_STAND)));

    /**
     * Also a single slot, in a separate type from KARIN_PLANK_STAND even though the class and slot
     * count are the same.
     */
    public static final BlockEntityType<DisplaySlotsBlockEntity> KENDAI_LECTERN =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("kendai_lectern"),
                    new BlockEntityType<>((pos, state) -> new DisplaySlotsBlockEntity(OukaBlockEntities.KENDAI_LECTERN, pos, state, 1),
                            Set.of(OukaBlocks.KENDAI_LECTERN)));

    // 3 个装饰块复用 TablewareBlockEntity
    public static final BlockEntityType<TablewareBlockEntity> GOLD_CHAGAMA =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("gold_chagama"),
                    new BlockEntityType<>((pos, state) -> new TablewareBlockEntity(OukaBlockEntities.GOLD_CHAGAMA, pos, state),
                            Set.of(OukaBlocks.GOLD_CHAGAMA)));

    /**
     * TablewareBlockEntity built with OZEN_TRAY as its type. GOLD_CHAGAMA above and TOKKURI_SET
     * below are separate types of the same class.
     */
    public static final BlockEntityType<TablewareBlockEntity> OZEN_TRAY =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("ozen_tray"),
                    new BlockEntityType<>((pos, state) -> new TablewareBlockEntity(OukaBlockEntities.OZEN_TRAY, pos, state),
                            Set.of(OukaBlocks.OZEN_TRAY)));

    /**
     * Third tableware type, built with TOKKURI_SET as its type.
     */
    public static final BlockEntityType<TablewareBlockEntity> TOKKURI_SET =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("tokkuri_set"),
                    new BlockEntityType<>((pos, state) -> new TablewareBlockEntity(OukaBlockEntities.TOKKURI_SET, pos, state),
                            Set.of(OukaBlocks.TOKKURI_SET)));

    /**
     * Glass furin type, separate from IRON_FURIN.
     */
    public static final BlockEntityType<GlassFurinBlockEntity> GLASS_FURIN =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("glass_furin"),
                    new BlockEntityType<>(GlassFurinBlockEntity::new, Set.of(OukaBlocks.GLASS_FURIN)));

    /**
     * Koinobori pole type, with one valid block and a constructor reference.
     */
    public static final BlockEntityType<KoinoboriPoleBlockEntity> KOINOBORI_POLE =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("koinobori_pole"),
                    new BlockEntityType<>(KoinoboriPoleBlockEntity::new, Set.of(OukaBlocks.KOINOBORI_POLE)));

    /**
     * Registered as bec_cryo_ice with one valid block.
     */
    public static final BlockEntityType<BecCryoIceBlockEntity> BEC_CRYO_ICE =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("bec_cryo_ice"),
                    new BlockEntityType<>(BecCryoIceBlockEntity::new, Set.of(OukaBlocks.BEC_CRYO_ICE)));

    /**
     * MHD magma channel type, limited to its own block.
     */
    public static final BlockEntityType<MhdMagmaChannelBlockEntity> MHD_MAGMA_CHANNEL =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("mhd_magma_channel"),
                    new BlockEntityType<>(MhdMagmaChannelBlockEntity::new,
                            Set.of(OukaBlocks.MHD_MAGMA_CHANNEL)));

    /**
     * Thermoacoustic resonator type, limited to its own block.
     */
    public static final BlockEntityType<ThermoacousticResonatorBlockEntity> THERMOACOUSTIC_RESONATOR =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("thermoacoustic_resonator"),
                    new BlockEntityType<>(ThermoacousticResonatorBlockEntity::new,
                            Set.of(OukaBlocks.THERMOACOUSTIC_RESONATOR)));

    /**
     * Empty on purpose. Calling a static method initializes the class, which runs every static
     * field initializer here once, including the two declared after this method. Later calls do
     * nothing. The caller must invoke it during mod initialization, while the built-in registries
     * still accept new entries. Reading any constant first would also initialize the class, but
     * init makes that happen at a point the caller chooses.
     */
    public static void init() {
        // 触发类加载 → 静态字段 Registry.register
    }

    /**
     * Declared after init() but initialized along with the other fields, since class
     * initialization runs static initializers in textual order wherever the methods sit.
     */
    public static final BlockEntityType<CryoThermalCoreBlockEntity> CRYO_THERMAL_CORE =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("cryo_thermal_core"),
                    new BlockEntityType<>(CryoThermalCoreBlockEntity::new,
                            Set.of(OukaBlocks.CRYO_THERMAL_CORE)));

    /**
     * As the last field in textual order, this type is registered after all the others. New
     * entries added below it would register after it.
     */
    public static final BlockEntityType<TpvThermalCellBlockEntity> TPV_THERMAL_CELL =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    OukaMod.id("tpv_thermal_cell"),
                    new BlockEntityType<>(TpvThermalCellBlockEntity::new,
                            Set.of(OukaBlocks.TPV_THERMAL_CELL)));
}
