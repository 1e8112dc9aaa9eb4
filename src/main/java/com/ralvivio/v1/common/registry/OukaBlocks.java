/*
 * Creates the mod's blocks and registers them in the built-in block registry when the class is
 * first initialised, keeping each as a public constant. Java runs static initialisers in source
 * order. So the three tier maps are built first, then the static block registers one alloy block
 * per alloy tier, then each field below registers in turn. The hopper and SMES helpers also file
 * their block into a tier map as they go. Every block goes through register, which derives a key
 * from the path, stamps it on a newly built properties object, then builds and registers the
 * block. The properties helpers set strength and occlusion per family of blocks.
 */
package com.ralvivio.v1.common.registry;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.common.beacon.OukaBeaconBlock;
import com.ralvivio.v1.common.component.BeaconKind;
import com.ralvivio.v1.common.metallurgy.OukaAlloyTier;
import com.ralvivio.v1.common.shelter.OperatingShelterBlock;
import com.ralvivio.v1.common.shelter.ShelterGlassBlock;
import com.ralvivio.v1.industry.accelerator.TachyonAcceleratorBlock;
import com.ralvivio.v1.industry.assembly.AssemblyLineBlock;
import com.ralvivio.v1.industry.assembly.AssemblyNgBlock;
import com.ralvivio.v1.industry.assembly.cell.PrecisionAssemblyCellBlock;
import com.ralvivio.v1.industry.bioreactor.BioReactorBlock;
import com.ralvivio.v1.industry.centrifuge.CentrifugeBlock;
import com.ralvivio.v1.industry.conveyor.ConveyorBlock;
import com.ralvivio.v1.industry.conveyor.ConveyorV2Block;
import com.ralvivio.v1.industry.conveyor.SorterBlock;
import com.ralvivio.v1.industry.conveyor.SplitterBlock;
import com.ralvivio.v1.industry.crafter.MolecularCrafterBlock;
import com.ralvivio.v1.industry.crank.DynamoCrankBlock;
import com.ralvivio.v1.industry.crank.HandCrankBlock;
import com.ralvivio.v1.industry.crusher.HydraulicCrusherBlock;
import com.ralvivio.v1.industry.cryo.BecCryoIceBlock;
import com.ralvivio.v1.industry.desalinator.DesalinatorBlock;
import com.ralvivio.v1.industry.drone.DronePortBlock;
import com.ralvivio.v1.industry.fission.FissionCoreBlock;
import com.ralvivio.v1.industry.foundry.FoundryBlock;
import com.ralvivio.v1.industry.grinder.KineticStasisGrinderBlock;
import com.ralvivio.v1.industry.harvester.StasisHarvesterBlock;
import com.ralvivio.v1.industry.heavy.cellassembler.CellAssemblerControllerBlock;
import com.ralvivio.v1.industry.heavy.cellassembler.CellAssemblerGeometry;
import com.ralvivio.v1.industry.heavy.cellassembler.CellAssemblerGlassBlock;
import com.ralvivio.v1.industry.heavy.cellassembler.CellAssemblerPartBlock;
import com.ralvivio.v1.industry.heavy.cryo.CryoCompressorBlock;
import com.ralvivio.v1.industry.heavy.cryo.CryoSynthesizerBlock;
import com.ralvivio.v1.industry.heavy.cryo.StabilisedFrostedIceBlock;
import com.ralvivio.v1.industry.heavy.resonance.ResonanceCasingBlock;
import com.ralvivio.v1.industry.heavy.resonance.ResonanceControllerBlock;
import com.ralvivio.v1.industry.heavy.resonance.ResonanceGlassBlock;
import com.ralvivio.v1.industry.heavy.resonance.ResonanceKind;
import com.ralvivio.v1.industry.heavy.resonance.ResonancePart;
import com.ralvivio.v1.industry.heavy.stellar.StellarControllerBlock;
import com.ralvivio.v1.industry.heavy.stellar.StellarGeometry;
import com.ralvivio.v1.industry.heavy.stellar.StellarGlassBlock;
import com.ralvivio.v1.industry.heavy.stellar.StellarPartBlock;
import com.ralvivio.v1.industry.heavy.sunv2.SunV2ControllerBlock;
import com.ralvivio.v1.industry.heavy.sunv2.SunV2Geometry;
import com.ralvivio.v1.industry.heavy.sunv2.SunV2GlassBlock;
import com.ralvivio.v1.industry.heavy.sunv2.SunV2PartBlock;
import com.ralvivio.v1.industry.heavy.tier3.AutoCalibrationManipulatorBlock;
import com.ralvivio.v1.industry.heavy.tier3.CarbideForgeBlock;
import com.ralvivio.v1.industry.heavy.tier3.CatalystPelletiserBlock;
import com.ralvivio.v1.industry.heavy.tier3.CatalyticSmeltingFurnaceBlock;
import com.ralvivio.v1.industry.heavy.tier3.CleanroomFilterUnitBlock;
import com.ralvivio.v1.industry.heavy.tier3.CombinedCycleTurbineBlock;
import com.ralvivio.v1.industry.heavy.tier3.CoolantCirculationPumpBlock;
import com.ralvivio.v1.industry.heavy.tier3.CryoOxygenExtractorBlock;
import com.ralvivio.v1.industry.heavy.tier3.CrystalPullingFurnaceBlock;
import com.ralvivio.v1.industry.heavy.tier3.ElectrolyticRefiningCellBlock;
import com.ralvivio.v1.industry.heavy.tier3.GasCentrifugeTowerBlock;
import com.ralvivio.v1.industry.heavy.tier3.GasCompressorBlock;
import com.ralvivio.v1.industry.heavy.tier3.GasTurbineGeneratorBlock;
import com.ralvivio.v1.industry.heavy.tier3.HeavyWaterElectrolyserBlock;
import com.ralvivio.v1.industry.heavy.tier3.HighPressureIonImplanterBlock;
import com.ralvivio.v1.industry.heavy.tier3.HotIsostaticPressBlock;
import com.ralvivio.v1.industry.heavy.tier3.LaserAblationBedBlock;
import com.ralvivio.v1.industry.heavy.tier3.PipeInspectionDroneStationBlock;
import com.ralvivio.v1.industry.heavy.tier3.PlasmaArcGasifierBlock;
import com.ralvivio.v1.industry.heavy.tier3.PyrolyticCarbonPressBlock;
import com.ralvivio.v1.industry.heavy.tier3.RotaryCalcinerBlock;
import com.ralvivio.v1.industry.heavy.tier3.SuperconductingCoilWinderBlock;
import com.ralvivio.v1.industry.heavy.tier3.SuperconductingFractionatingTowerBlock;
import com.ralvivio.v1.industry.heavy.tier3.SupersonicJetMillBlock;
import com.ralvivio.v1.industry.heavy.tier3.SyngasSynthesisReactorBlock;
import com.ralvivio.v1.industry.heavy.tier3.VacuumPumpBlock;
import com.ralvivio.v1.industry.heavy.tier3.VacuumSinteringFurnaceBlock;
import com.ralvivio.v1.industry.heavy.tier3b6.ArtificialSunCoreBlock;
import com.ralvivio.v1.industry.heavy.tier3b6.CoolingTowerBlock;
import com.ralvivio.v1.industry.heavy.tier3b6.IndustrialFlywheelStorageBlock;
import com.ralvivio.v1.industry.heavy.tier3b6.MoltenSaltExchangerBlock;
import com.ralvivio.v1.industry.heavy.tier3b6.PlantControlConsoleBlock;
import com.ralvivio.v1.industry.hopper.HopperTier;
import com.ralvivio.v1.industry.hopper.HyperImpulseHopperBlock;
import com.ralvivio.v1.industry.iobus.VaultIoBusBlock;
import com.ralvivio.v1.industry.lattice.AtomicLatticeCrafterBlock;
import com.ralvivio.v1.industry.miner.ResonantMinerBlock;
import com.ralvivio.v1.industry.overdrive.TachyonOverdriveBlock;
import com.ralvivio.v1.industry.phaseminer.PhaseResonanceMinerBlock;
import com.ralvivio.v1.industry.pipeline.CryoFluidPipeBlock;
import com.ralvivio.v1.industry.pipeline.CryoFluidPumpBlock;
import com.ralvivio.v1.industry.press.IsostaticPressBlock;
import com.ralvivio.v1.industry.pylon.TeslaPylonBlock;
import com.ralvivio.v1.industry.pylon.TeslaPylonV2Block;
import com.ralvivio.v1.industry.quarry.QuarryBlock;
import com.ralvivio.v1.industry.quarry.QuarryV2Block;
import com.ralvivio.v1.industry.silo.SiloControllerBlock;
import com.ralvivio.v1.industry.silo.SiloGlassBlock;
import com.ralvivio.v1.industry.silo.SiloPartBlock;
import com.ralvivio.v1.industry.silo.SiloPattern;
import com.ralvivio.v1.industry.skyport.SkyportBlock;
import com.ralvivio.v1.industry.smes.SmesBatteryBlock;
import com.ralvivio.v1.industry.smes.SmesTier;
import com.ralvivio.v1.industry.socket.BatterySocketBlock;
import com.ralvivio.v1.industry.solar.HeliostatBlock;
import com.ralvivio.v1.industry.solar.MoltenSaltTowerBlock;
import com.ralvivio.v1.industry.solar.SolarTowerBlock;
import com.ralvivio.v1.industry.solar.TrackingHeliostatBlock;
import com.ralvivio.v1.industry.synthesizer.CobblestoneSynthesizerBlock;
import com.ralvivio.v1.industry.thermal.CryoThermalCoreBlock;
import com.ralvivio.v1.industry.thermal.MhdMagmaChannelBlock;
import com.ralvivio.v1.industry.thermal.ThermoacousticResonatorBlock;
import com.ralvivio.v1.industry.thermal.TpvThermalCellBlock;
import com.ralvivio.v1.industry.timber.TimberMillBlock;
import com.ralvivio.v1.industry.transceiver.MatterTransceiverBlock;
import com.ralvivio.v1.industry.transceiver.TransceiverTier;
import com.ralvivio.v1.industry.ultracentrifuge.UltracentrifugeBlock;
import com.ralvivio.v1.industry.vault.VaultControllerBlock;
import com.ralvivio.v1.industry.vault.VaultGlassBlock;
import com.ralvivio.v1.industry.vault.VaultPartBlock;
import com.ralvivio.v1.industry.vault.VaultPattern;
import com.ralvivio.v1.industry.wind.HayateBlock;
import com.ralvivio.v1.industry.wind.WindTurbineBlock;
import com.ralvivio.v1.maglev.car.DispatchConsoleBlock;
import com.ralvivio.v1.maglev.track.StopCoilBlock;
import com.ralvivio.v1.sorcery.ward.SigilMarkBlock;
import com.ralvivio.v1.sovereign.door.TreasuryDoorBlock;
import com.ralvivio.v1.sovereign.statue.WroughtIronStatueBlock;
import com.ralvivio.v1.washitsu.block.AmadoShutterBlock;
import com.ralvivio.v1.washitsu.block.AsanohaShojiBlock;
import com.ralvivio.v1.washitsu.block.BambooFenceCloseBlock;
import com.ralvivio.v1.washitsu.block.BambooFenceOpenBlock;
import com.ralvivio.v1.washitsu.block.BambooIkebanaBlock;
import com.ralvivio.v1.washitsu.block.BambooSudareBlock;
import com.ralvivio.v1.washitsu.block.BronzeTsuriDoroBlock;
import com.ralvivio.v1.washitsu.block.CeladonKoroBlock;
import com.ralvivio.v1.washitsu.block.CheckeredTatamiBlock;
import com.ralvivio.v1.washitsu.block.ChigaiDanaBlock;
import com.ralvivio.v1.washitsu.block.ChochinLanternBlock;
import com.ralvivio.v1.washitsu.block.FusumaScreenBlock;
import com.ralvivio.v1.washitsu.block.GlassFurinBlock;
import com.ralvivio.v1.washitsu.block.GoldChagamaBlock;
import com.ralvivio.v1.washitsu.block.GoldLeafByobuBlock;
import com.ralvivio.v1.washitsu.block.GravelCurbBlock;
import com.ralvivio.v1.washitsu.block.HishiGoshiShojiBlock;
import com.ralvivio.v1.washitsu.block.IkoGarmentRackBlock;
import com.ralvivio.v1.washitsu.block.IndigoNorenBlock;
import com.ralvivio.v1.washitsu.block.IronFurinBlock;
import com.ralvivio.v1.washitsu.block.KakejikuScrollBlock;
import com.ralvivio.v1.washitsu.block.KamoiBlock;
import com.ralvivio.v1.washitsu.block.KarinPlankStandBlock;
import com.ralvivio.v1.washitsu.block.KatanakakeStandBlock;
import com.ralvivio.v1.washitsu.block.KayaGoShogiBoardBlock;
import com.ralvivio.v1.washitsu.block.KendaiLecternBlock;
import com.ralvivio.v1.washitsu.block.KoinoboriPoleBlock;
import com.ralvivio.v1.washitsu.block.KotoZitherBlock;
import com.ralvivio.v1.washitsu.block.MakuraByobuBlock;
import com.ralvivio.v1.washitsu.block.MatchaSetBlock;
import com.ralvivio.v1.washitsu.block.MisuBlindBlock;
import com.ralvivio.v1.washitsu.block.OkiDoroLanternBlock;
import com.ralvivio.v1.washitsu.block.OzenTrayBlock;
import com.ralvivio.v1.washitsu.block.RadenBundaiBlock;
import com.ralvivio.v1.washitsu.block.RakedGravelBlock;
import com.ralvivio.v1.washitsu.block.RokkakuBonboriBlock;
import com.ralvivio.v1.washitsu.block.SanzonStoneTriadBlock;
import com.ralvivio.v1.washitsu.block.SembonGoshiDoorBlock;
import com.ralvivio.v1.washitsu.block.ShikiiSillBlock;
import com.ralvivio.v1.washitsu.block.ShishiOdoshiBlock;
import com.ralvivio.v1.washitsu.block.ShoinDeskWindowBlock;
import com.ralvivio.v1.washitsu.block.ShojiScreenBlock;
import com.ralvivio.v1.washitsu.block.SquareAndonBlock;
import com.ralvivio.v1.washitsu.block.SuikinkutsuBlock;
import com.ralvivio.v1.washitsu.block.TaikoFusumaBlock;
import com.ralvivio.v1.washitsu.block.TatamiBlock;
import com.ralvivio.v1.washitsu.block.TokkuriSetBlock;
import com.ralvivio.v1.washitsu.block.TsuitateScreenBlock;
import com.ralvivio.v1.washitsu.block.TsukubaiBasinBlock;
import com.ralvivio.v1.washitsu.block.VermilionRailingBlock;
import com.ralvivio.v1.washitsu.block.YukimiShojiBlock;
import com.ralvivio.v1.washitsu.block.YukimiToroBlock;
import com.ralvivio.v1.washitsu.block.ZelkovaChabudaiBlock;
import com.ralvivio.v1.washitsu.furnishing.LitBlock;
import com.ralvivio.v1.washitsu.furnishing.LitDecision;
import com.ralvivio.v1.washitsu.furniture.BrocadeZabutonBlock;
import com.ralvivio.v1.washitsu.furniture.KiriTansuBlock;
import com.ralvivio.v1.washitsu.furniture.UrushiJubakoBlock;
import com.ralvivio.v1.washitsu.furniture.ZaisuKyosokuBlock;
import com.ralvivio.v1.wonder.workbench.WonderWorkbenchBlock;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

/**
 * The mod's blocks. Registration order follows field order at class load; the id paths become
 * permanent registry names. Block entity types in {@link OukaBlockEntities} refer to these fields.
 */
public final class OukaBlocks {

    /** The alloy blocks, one per tier, under each tier's {@link OukaAlloyTier#blockId()}. */
    public static final Map<OukaAlloyTier, Block> ALLOY_BLOCKS = new EnumMap<>(OukaAlloyTier.class);
    /** The hopper blocks by tier; filled as the hopper fields below register. */
    public static final Map<HopperTier, HyperImpulseHopperBlock> HYPER_IMPULSE_HOPPERS = new EnumMap<>(HopperTier.class);
    /** The SMES battery blocks by tier; filled as the battery fields below register. */
    public static final Map<SmesTier, SmesBatteryBlock> SMES_BATTERIES = new EnumMap<>(SmesTier.class);

    static {
        // This runs after the three maps above are assigned and before any block field below,
        // because static initialisers execute in textual order. The alloy blocks are therefore the
        // first blocks this class registers. values() walks the tiers in declaration order. Each
        // tier supplies its own id, hardness and blast resistance, so adding a tier adds an alloy
        // block with no other edit here.
        for (OukaAlloyTier tier : OukaAlloyTier.values()) {
            // These are plain Block instances, so an alloy block differs from another only by its
            // strength pair. The two-argument strength sets hardness and blast resistance
            // separately; machine() uses the one-argument form, which sets both to the same value.
            // Two tiers returning the same blockId would collide on one registry key.
            ALLOY_BLOCKS.put(tier, register(tier.blockId(), Block::new,
                    BlockBehaviour.Properties.of().strength(tier.hardness(), tier.blastResistance())));
        }
    }

    /**
     * This line uses the one-argument constructor, while HALO_BEACON passes BeaconKind.HALO
     * explicitly. The kind the short form picks is decided inside OukaBeaconBlock. The two beacons
     * share one class but get separate instances and separate registry ids.
     */
    public static final OukaBeaconBlock OUKA_BEACON = register("ouka_beacon", OukaBeaconBlock::new, machine());
    public static final OukaBeaconBlock HALO_BEACON = register("halo_beacon", p -> new OukaBeaconBlock(p, BeaconKind.HALO), machine());
    /**
     * A plain full cube under solid(). Unlike the machine blocks around it, it keeps normal face
     * occlusion, and its hardness is 5.0 rather than 3.5.
     */
    public static final Block HEAVY_CORE_BLOCK = register("heavy_core_block", Block::new, solid());
    public static final TeslaPylonBlock TESLA_PYLON = register("tesla_pylon", TeslaPylonBlock::new, machine());
    public static final TeslaPylonV2Block TESLA_PYLON_V2 = register("tesla_pylon_v2", TeslaPylonV2Block::new, machine());
    /**
     * Each multiblock family follows one layout. Casing and port blocks share a part class that is
     * told its role by the Part constant passed in, and they use solid(). Glass and controller
     * blocks use machine(), whose noOcclusion keeps neighbouring faces drawn behind see-through or
     * modelled blocks.
     */
    public static final CellAssemblerPartBlock CELL_ASSEMBLER_CASING = register("cell_assembler_casing", p -> new CellAssemblerPartBlock(CellAssemblerGeometry.Part.CASING, p), solid());
    public static final CellAssemblerGlassBlock CELL_ASSEMBLER_GLASS = register("cell_assembler_glass", CellAssemblerGlassBlock::new, machine());
    /**
     * The input and output ports are the same class as the casing; only the Part constant differs.
     * Code that tells them apart has to use that value or the block instance, not the block's
     * class.
     */
    public static final CellAssemblerPartBlock CELL_ASSEMBLER_INPUT_PORT = register("cell_assembler_input_port", p -> new CellAssemblerPartBlock(CellAssemblerGeometry.Part.INPUT_PORT, p), solid());
    public static final CellAssemblerPartBlock CELL_ASSEMBLER_OUTPUT_PORT = register("cell_assembler_output_port", p -> new CellAssemblerPartBlock(CellAssemblerGeometry.Part.OUTPUT_PORT, p), solid());
    /**
     * The controller uses machine(), like the glass. It breaks at strength 3.5, against 5.0 for
     * the casing and ports around it.
     */
    public static final CellAssemblerControllerBlock CELL_ASSEMBLER_CONTROLLER = register("cell_assembler_controller", CellAssemblerControllerBlock::new, machine());
    /**
     * The resonance family takes its part enum from ResonancePart rather than a nested Part type.
     * The casing class is reused for both ports below.
     */
    public static final ResonanceCasingBlock RESONANCE_CASING = register("resonance_casing", p -> new ResonanceCasingBlock(ResonancePart.CASING, p), solid());
    public static final ResonanceGlassBlock RESONANCE_GLASS = register("resonance_glass", ResonanceGlassBlock::new, machine());
    public static final ResonanceCasingBlock RESONANCE_INPUT_PORT = register("resonance_input_port", p -> new ResonanceCasingBlock(ResonancePart.INPUT_PORT, p), solid());
    public static final ResonanceCasingBlock RESONANCE_OUTPUT_PORT = register("resonance_output_port", p -> new ResonanceCasingBlock(ResonancePart.OUTPUT_PORT, p), solid());
    /**
     * Both resonance controllers are ResonanceControllerBlock and differ only by the ResonanceKind
     * passed in. Each kind gets its own registry entry, and any difference in how they act lies in
     * how that class uses the kind.
     */
    public static final ResonanceControllerBlock ECHO_EXCAVATOR_CONTROLLER = register("echo_excavator_controller", p -> new ResonanceControllerBlock(ResonanceKind.ECHO_EXCAVATOR, p), machine());
    public static final ResonanceControllerBlock HE3_REFINERY_CONTROLLER = register("he3_refinery_controller", p -> new ResonanceControllerBlock(ResonanceKind.HE3_REFINERY, p), machine());
    public static final BatterySocketBlock BATTERY_SOCKET = register("battery_socket", BatterySocketBlock::new, machine());
    /**
     * The vault controller is registered ahead of VAULT_CASING, VAULT_GLASS and VAULT_PORT further
     * down. That order is harmless because no initialiser here reads another block field. An
     * initialiser that read a field declared below it would see null, since that field is not yet
     * assigned during class initialisation.
     */
    public static final VaultControllerBlock VAULT_CONTROLLER = register("vault_controller", VaultControllerBlock::new, machine());
    /**
     * The sun v2 family repeats the cell assembler layout. Fuel and power ports are the casing
     * class with a different SunV2Geometry.Part constant, and all three use solid().
     */
    public static final SunV2PartBlock SUN_V2_CASING = register("sun_v2_casing", p -> new SunV2PartBlock(SunV2Geometry.Part.CASING, p), solid());
    public static final SunV2GlassBlock SUN_V2_GLASS = register("sun_v2_glass", SunV2GlassBlock::new, machine());
    public static final SunV2PartBlock SUN_V2_FUEL_PORT = register("sun_v2_fuel_port", p -> new SunV2PartBlock(SunV2Geometry.Part.FUEL_PORT, p), solid());
    public static final SunV2PartBlock SUN_V2_POWER_PORT = register("sun_v2_power_port", p -> new SunV2PartBlock(SunV2Geometry.Part.POWER_PORT, p), solid());
    public static final SunV2ControllerBlock SUN_V2_CONTROLLER = register("sun_v2_controller", SunV2ControllerBlock::new, machine());
    /**
     * The stellar reactor parts follow the same casing, glass, fuel port, power port and
     * controller pattern, here keyed by StellarGeometry.Part.
     */
    public static final StellarPartBlock STELLAR_REACTOR_CASING = register("stellar_reactor_casing", p -> new StellarPartBlock(StellarGeometry.Part.CASING, p), solid());
    public static final StellarGlassBlock STELLAR_REACTOR_GLASS = register("stellar_reactor_glass", StellarGlassBlock::new, machine());
    public static final StellarPartBlock STELLAR_REACTOR_FUEL_PORT = register("stellar_reactor_fuel_port", p -> new StellarPartBlock(StellarGeometry.Part.FUEL_PORT, p), solid());
    public static final StellarPartBlock STELLAR_REACTOR_POWER_PORT = register("stellar_reactor_power_port", p -> new StellarPartBlock(StellarGeometry.Part.POWER_PORT, p), solid());
    public static final StellarControllerBlock STELLAR_REACTOR_CONTROLLER = register("stellar_reactor_controller", StellarControllerBlock::new, machine());
    /**
     * VaultPattern.Part is used with CASING and a single PORT. Only one port block is registered
     * for the vault, unlike the separate input and output ports of other families.
     */
    public static final VaultPartBlock VAULT_CASING = register("vault_casing", p -> new VaultPartBlock(VaultPattern.Part.CASING, p), solid());
    public static final VaultGlassBlock VAULT_GLASS = register("vault_glass", VaultGlassBlock::new, machine());
    public static final VaultPartBlock VAULT_PORT = register("vault_port", p -> new VaultPartBlock(VaultPattern.Part.PORT, p), solid());
    public static final VaultIoBusBlock VAULT_IO_BUS = register("vault_io_bus", VaultIoBusBlock::new, machine());
    /**
     * The silo registers its controller before its casing, glass and port, unlike the families
     * above. These four lines set the order in which their entries are added to the registry.
     */
    public static final SiloControllerBlock SUBSPACE_SILO_CONTROLLER = register("subspace_silo_controller", SiloControllerBlock::new, machine());
    public static final SiloPartBlock SUBSPACE_SILO_CASING = register("subspace_silo_casing", p -> new SiloPartBlock(SiloPattern.Part.CASING, p), solid());
    public static final SiloGlassBlock SUBSPACE_SILO_GLASS = register("subspace_silo_glass", SiloGlassBlock::new, machine());
    public static final SiloPartBlock SUBSPACE_SILO_PORT = register("subspace_silo_port", p -> new SiloPartBlock(SiloPattern.Part.PORT, p), solid());
    /**
     * Each hopper takes its registry path from tier.id(), not from the field name. Renaming the
     * constant leaves the id as it is, while changing a tier's id changes the registry name.
     * hopper() also files the block into HYPER_IMPULSE_HOPPERS, which exists by now because that
     * map is declared above these fields.
     */
    public static final HyperImpulseHopperBlock HYPER_IMPULSE_HOPPER = hopper(HopperTier.BASE);
    public static final HyperImpulseHopperBlock HYPER_IMPULSE_HOPPER_MAX = hopper(HopperTier.MAX);
    public static final HyperImpulseHopperBlock HYPER_IMPULSE_HOPPER_ULTRA = hopper(HopperTier.ULTRA);
    public static final HyperImpulseHopperBlock HYPER_IMPULSE_HOPPER_ULTRAFAST = hopper(HopperTier.ULTRAFAST);
    public static final HyperImpulseHopperBlock HYPER_IMPULSE_HOPPER_ULTRACORE = hopper(HopperTier.ULTRACORE);
    public static final HyperImpulseHopperBlock HYPER_IMPULSE_HOPPER_ULTIMATE = hopper(HopperTier.ULTIMATE);
    /**
     * WONDER_FULL sits between ULTIMATE and PREMIUM in both the hopper and SMES lists. These lines
     * register in that order, and each map iterates by enum ordinal.
     */
    public static final HyperImpulseHopperBlock HYPER_IMPULSE_HOPPER_WONDER_FULL = hopper(HopperTier.WONDER_FULL);
    public static final HyperImpulseHopperBlock HYPER_IMPULSE_HOPPER_PREMIUM = hopper(HopperTier.PREMIUM);
    /**
     * A HopperTier value without a line here is never registered and has no entry in
     * HYPER_IMPULSE_HOPPERS, so a get for it returns null. The nine calls run from BASE to MYTHOS.
     */
    public static final HyperImpulseHopperBlock HYPER_IMPULSE_HOPPER_MYTHOS = hopper(HopperTier.MYTHOS);

    /**
     * LITE registers first. SMES_BATTERIES still iterates in SmesTier ordinal order, because an
     * EnumMap orders its entries by ordinal and not by when they were put.
     */
    public static final SmesBatteryBlock SMES_BATTERY_LITE = smes(SmesTier.LITE);
    /**
     * The field name drops the tier word, but the registry path still comes from
     * SmesTier.STANDARD.id() through smes().
     */
    public static final SmesBatteryBlock SMES_BATTERY = smes(SmesTier.STANDARD);
    public static final SmesBatteryBlock SMES_BATTERY_PLUS = smes(SmesTier.PLUS);
    public static final SmesBatteryBlock SMES_BATTERY_SUPER = smes(SmesTier.SUPER);
    public static final SmesBatteryBlock SMES_BATTERY_MAX = smes(SmesTier.MAX);
    public static final SmesBatteryBlock SMES_BATTERY_ULTRA = smes(SmesTier.ULTRA);
    public static final SmesBatteryBlock SMES_BATTERY_ULTRAFAST = smes(SmesTier.ULTRAFAST);
    public static final SmesBatteryBlock SMES_BATTERY_ULTRACORE = smes(SmesTier.ULTRACORE);
    public static final SmesBatteryBlock SMES_BATTERY_ULTIMATE = smes(SmesTier.ULTIMATE);
    public static final SmesBatteryBlock SMES_BATTERY_WONDER_FULL = smes(SmesTier.WONDER_FULL);
    public static final SmesBatteryBlock SMES_BATTERY_PREMIUM = smes(SmesTier.PREMIUM);
    /**
     * The SMES list registers twelve tiers, three more than the hopper list above. The two sets of
     * tier names are not matched one to one.
     */
    public static final SmesBatteryBlock SMES_BATTERY_MYTHOS = smes(SmesTier.MYTHOS);

    /**
     * From here on most machines are a single register call with a constructor reference.
     * register's type parameter is inferred from that constructor, so each field gets its exact
     * subclass type with no cast.
     */
    public static final CobblestoneSynthesizerBlock COBBLESTONE_SYNTHESIZER = register("cobblestone_synthesizer", CobblestoneSynthesizerBlock::new, machine());
    public static final MolecularCrafterBlock MOLECULAR_MICRO_CRAFTER = register("molecular_micro_crafter", MolecularCrafterBlock::new, machine());
    public static final TachyonAcceleratorBlock TACHYON_ACCELERATOR = register("tachyon_accelerator", TachyonAcceleratorBlock::new, machine());
    public static final TachyonOverdriveBlock TACHYON_OVERDRIVE = register("tachyon_overdrive", TachyonOverdriveBlock::new, machine());
    public static final AtomicLatticeCrafterBlock ATOMIC_LATTICE_CRAFTER = register("atomic_lattice_crafter", AtomicLatticeCrafterBlock::new, machine());
    /**
     * The pump and the pipe are separate classes under separate ids. Both use machine() and so do
     * not occlude their neighbours.
     */
    public static final CryoFluidPumpBlock CRYO_FLUID_PUMP = register("cryo_fluid_pump", CryoFluidPumpBlock::new, machine());
    public static final CryoFluidPipeBlock CRYO_FLUID_PIPE = register("cryo_fluid_pipe", CryoFluidPipeBlock::new, machine());
    public static final KineticStasisGrinderBlock KINETIC_STASIS_GRINDER = register("kinetic_stasis_grinder", KineticStasisGrinderBlock::new, machine());
    public static final StasisHarvesterBlock STASIS_HARVESTER = register("stasis_harvester", StasisHarvesterBlock::new, machine());
    public static final IsostaticPressBlock ISOSTATIC_PRESS = register("isostatic_press", IsostaticPressBlock::new, machine());
    public static final SuperconductingFractionatingTowerBlock SUPERCONDUCTING_FRACTIONATING_TOWER = register("superconducting_fractionating_tower", SuperconductingFractionatingTowerBlock::new, machine());
    public static final PlasmaArcGasifierBlock PLASMA_ARC_GASIFIER = register("plasma_arc_gasifier", PlasmaArcGasifierBlock::new, machine());
    public static final SyngasSynthesisReactorBlock SYNGAS_SYNTHESIS_REACTOR = register("syngas_synthesis_reactor", SyngasSynthesisReactorBlock::new, machine());
    public static final GasTurbineGeneratorBlock GAS_TURBINE_GENERATOR = register("gas_turbine_generator", GasTurbineGeneratorBlock::new, machine());
    public static final CombinedCycleTurbineBlock COMBINED_CYCLE_TURBINE = register("combined_cycle_turbine", CombinedCycleTurbineBlock::new, machine());
    public static final PipeInspectionDroneStationBlock PIPE_INSPECTION_DRONE_STATION = register("pipe_inspection_drone_station", PipeInspectionDroneStationBlock::new, machine());
    /**
     * The constant is CONVEYOR, but the registry path is maglev_conveyor. CENTRIFUGE, FOUNDRY,
     * DESALINATOR, QUARRY and others further down differ the same way. Renaming a constant changes
     * nothing on disk; editing the string changes the registry name.
     */
    public static final ConveyorBlock CONVEYOR = register("maglev_conveyor", ConveyorBlock::new, machine());
    public static final ConveyorV2Block CONVEYOR_V2 = register("maglev_conveyor_v2", ConveyorV2Block::new, machine());
    public static final SplitterBlock SPLITTER = register("maglev_splitter", SplitterBlock::new, machine());
    public static final SorterBlock SORTER = register("spectral_sorter", SorterBlock::new, machine());
    /**
     * The transceiver tiers write their paths as literal strings rather than through a tier id
     * helper. No map in this class collects them, unlike the hoppers and SMES batteries. The tier
     * goes to the constructor, captured by each lambda.
     */
    public static final MatterTransceiverBlock MATTER_TRANSCEIVER = register("matter_transceiver", p -> new MatterTransceiverBlock(TransceiverTier.NORMAL, p), machine());
    public static final MatterTransceiverBlock MATTER_TRANSCEIVER_MAX = register("matter_transceiver_max", p -> new MatterTransceiverBlock(TransceiverTier.MAX, p), machine());
    public static final MatterTransceiverBlock MATTER_TRANSCEIVER_ULTRA = register("matter_transceiver_ultra", p -> new MatterTransceiverBlock(TransceiverTier.ULTRA, p), machine());
    public static final MatterTransceiverBlock MATTER_TRANSCEIVER_ULTRAFAST = register("matter_transceiver_ultrafast", p -> new MatterTransceiverBlock(TransceiverTier.ULTRAFAST, p), machine());
    public static final MatterTransceiverBlock MATTER_TRANSCEIVER_ULTRACORE = register("matter_transceiver_ultracore", p -> new MatterTransceiverBlock(TransceiverTier.ULTRACORE, p), machine());
    public static final MatterTransceiverBlock MATTER_TRANSCEIVER_ULTIMATE = register("matter_transceiver_ultimate", p -> new MatterTransceiverBlock(TransceiverTier.ULTIMATE, p), machine());
    public static final MatterTransceiverBlock MATTER_TRANSCEIVER_WONDER_FULL = register("matter_transceiver_wonder_full", p -> new MatterTransceiverBlock(TransceiverTier.WONDER_FULL, p), machine());
    public static final MatterTransceiverBlock MATTER_TRANSCEIVER_PREMIUM = register("matter_transceiver_premium", p -> new MatterTransceiverBlock(TransceiverTier.PREMIUM, p), machine());
    /**
     * Nine transceiver tiers run from NORMAL to MYTHOS. A path typed here that does not match the
     * tier passed would register without complaint, because nothing ties the two.
     */
    public static final MatterTransceiverBlock MATTER_TRANSCEIVER_MYTHOS = register("matter_transceiver_mythos", p -> new MatterTransceiverBlock(TransceiverTier.MYTHOS, p), machine());
    public static final HydraulicCrusherBlock HYDRAULIC_CRUSHER = register("hydraulic_crusher", HydraulicCrusherBlock::new, machine());
    public static final CentrifugeBlock CENTRIFUGE = register("molecular_centrifuge", CentrifugeBlock::new, machine());
    public static final UltracentrifugeBlock ULTRACENTRIFUGE = register("ultracentrifuge", UltracentrifugeBlock::new, machine());
    /**
     * ASSEMBLY_LINE registers as precision_assembly_line. PRECISION_ASSEMBLY_CELL further down is
     * a different class under precision_assembly_cell, so the two names are easy to confuse.
     */
    public static final AssemblyLineBlock ASSEMBLY_LINE = register("precision_assembly_line", AssemblyLineBlock::new, machine());
    public static final WonderWorkbenchBlock WONDER_WORKBENCH = register("wonder_workbench", WonderWorkbenchBlock::new, machine());
    public static final AssemblyNgBlock ASSEMBLY_LINE_NG = register("assembly_line_ng", AssemblyNgBlock::new, machine());
    public static final PrecisionAssemblyCellBlock PRECISION_ASSEMBLY_CELL = register("precision_assembly_cell", PrecisionAssemblyCellBlock::new, machine());
    public static final FoundryBlock FOUNDRY = register("blast_arc_foundry", FoundryBlock::new, machine());
    public static final DesalinatorBlock DESALINATOR = register("hydro_vapor_desalinator", DesalinatorBlock::new, machine());
    public static final QuarryBlock QUARRY = register("sub_crustal_thermal_bore", QuarryBlock::new, machine());
    /**
     * The v2 bore adds _v2 to the first bore's path and has its own class. Both keep separate
     * entries.
     */
    public static final QuarryV2Block QUARRY_V2 = register("sub_crustal_thermal_bore_v2", QuarryV2Block::new, machine());
    public static final ResonantMinerBlock RESONANT_MINER_HEAD = register("resonant_miner_head", ResonantMinerBlock::new, machine());
    public static final PhaseResonanceMinerBlock PHASE_RESONANCE_MINER = register("phase_resonance_miner", PhaseResonanceMinerBlock::new, machine());
    public static final FissionCoreBlock FISSION_CORE = register("heavy_duty_fission_core", FissionCoreBlock::new, machine());
    public static final BioReactorBlock BIOREACTOR = register("bio_reactor_culture_vat", BioReactorBlock::new, machine());
    /**
     * The solar tower, heliostat, molten-salt tower and tracking heliostat are four classes under
     * four ids, all with machine() properties.
     */
    public static final SolarTowerBlock SOLAR_TOWER = register("solar_thermal_tower", SolarTowerBlock::new, machine());
    public static final HeliostatBlock HELIOSTAT = register("heliostat", HeliostatBlock::new, machine());
    public static final MoltenSaltTowerBlock MOLTEN_SALT_SOLAR_TOWER = register("molten_salt_solar_tower", MoltenSaltTowerBlock::new, machine());
    public static final TrackingHeliostatBlock TRACKING_HELIOSTAT = register("tracking_heliostat", TrackingHeliostatBlock::new, machine());
    public static final WindTurbineBlock WIND_TURBINE = register("wind_turbine", WindTurbineBlock::new, machine());
    public static final HayateBlock WIND_TURBINE_HAYATE = register("wind_turbine_hayate", HayateBlock::new, machine());
    public static final TimberMillBlock TIMBER_MILL = register("automated_timber_mill", TimberMillBlock::new, machine());
    public static final DronePortBlock DRONE_PORT = register("logistics_drone_port", DronePortBlock::new, machine());
    public static final SkyportBlock LOGISTICS_SKYPORT = register("logistics_skyport", SkyportBlock::new, machine());
    /**
     * The sigil mark sits among the machines but takes decor(). It breaks at strength 1.0 instead
     * of 3.5.
     */
    public static final SigilMarkBlock SIGIL_MARK = register("sigil_mark", SigilMarkBlock::new, decor());
    public static final ArtificialSunCoreBlock ARTIFICIAL_SUN_CORE = register("artificial_sun_core", ArtificialSunCoreBlock::new, machine());
    public static final MoltenSaltExchangerBlock MOLTEN_SALT_EXCHANGER = register("molten_salt_exchanger", MoltenSaltExchangerBlock::new, machine());
    public static final IndustrialFlywheelStorageBlock INDUSTRIAL_FLYWHEEL_STORAGE = register("industrial_flywheel_storage", IndustrialFlywheelStorageBlock::new, machine());
    public static final CoolingTowerBlock COOLING_TOWER = register("cooling_tower", CoolingTowerBlock::new, machine());
    public static final PlantControlConsoleBlock PLANT_CONTROL_CONSOLE = register("plant_control_console", PlantControlConsoleBlock::new, machine());
    public static final VacuumPumpBlock VACUUM_PUMP = register("vacuum_pump", VacuumPumpBlock::new, machine());
    public static final GasCompressorBlock GAS_COMPRESSOR = register("gas_compressor", GasCompressorBlock::new, machine());
    public static final CoolantCirculationPumpBlock COOLANT_CIRCULATION_PUMP = register("coolant_circulation_pump", CoolantCirculationPumpBlock::new, machine());
    public static final SupersonicJetMillBlock SUPERSONIC_JET_MILL = register("supersonic_jet_mill", SupersonicJetMillBlock::new, machine());
    public static final CryoOxygenExtractorBlock CRYO_OXYGEN_EXTRACTOR = register("cryo_oxygen_extractor", CryoOxygenExtractorBlock::new, machine());
    public static final CrystalPullingFurnaceBlock CRYSTAL_PULLING_FURNACE = register("crystal_pulling_furnace", CrystalPullingFurnaceBlock::new, machine());
    public static final LaserAblationBedBlock LASER_ABLATION_BED = register("laser_ablation_bed", LaserAblationBedBlock::new, machine());
    public static final HighPressureIonImplanterBlock HIGH_PRESSURE_ION_IMPLANTER = register("high_pressure_ion_implanter", HighPressureIonImplanterBlock::new, machine());
    public static final AutoCalibrationManipulatorBlock AUTO_CALIBRATION_MANIPULATOR = register("auto_calibration_manipulator", AutoCalibrationManipulatorBlock::new, machine());
    public static final CleanroomFilterUnitBlock CLEANROOM_FILTER_UNIT = register("cleanroom_filter_unit", CleanroomFilterUnitBlock::new, machine());
    public static final CatalyticSmeltingFurnaceBlock CATALYTIC_SMELTING_FURNACE = register("catalytic_smelting_furnace", CatalyticSmeltingFurnaceBlock::new, machine());
    /**
     * The hand crank and the dynamo crank are two classes in the same package, each with machine()
     * strength.
     */
    public static final HandCrankBlock HAND_CRANK_GENERATOR = register("hand_crank_generator", HandCrankBlock::new, machine());
    public static final DynamoCrankBlock DYNAMO_CRANK = register("dynamo_crank", DynamoCrankBlock::new, machine());
    public static final MhdMagmaChannelBlock MHD_MAGMA_CHANNEL = register("mhd_magma_channel", MhdMagmaChannelBlock::new, machine());
    public static final ThermoacousticResonatorBlock THERMOACOUSTIC_RESONATOR = register("thermoacoustic_resonator", ThermoacousticResonatorBlock::new, machine());
    public static final VacuumSinteringFurnaceBlock VACUUM_SINTERING_FURNACE = register("vacuum_sintering_furnace", VacuumSinteringFurnaceBlock::new, machine());
    public static final HotIsostaticPressBlock HOT_ISOSTATIC_PRESS = register("hot_isostatic_press", HotIsostaticPressBlock::new, machine());
    public static final RotaryCalcinerBlock ROTARY_CALCINER = register("rotary_calciner", RotaryCalcinerBlock::new, machine());
    public static final SuperconductingCoilWinderBlock SUPERCONDUCTING_COIL_WINDER = register("superconducting_coil_winder", SuperconductingCoilWinderBlock::new, machine());
    public static final CarbideForgeBlock CARBIDE_FORGE = register("carbide_forge", CarbideForgeBlock::new, machine());
    public static final GasCentrifugeTowerBlock GAS_CENTRIFUGE_TOWER = register("gas_centrifuge_tower", GasCentrifugeTowerBlock::new, machine());
    public static final HeavyWaterElectrolyserBlock HEAVY_WATER_ELECTROLYSER = register("heavy_water_electrolyser", HeavyWaterElectrolyserBlock::new, machine());
    public static final PyrolyticCarbonPressBlock PYROLYTIC_CARBON_PRESS = register("pyrolytic_carbon_press", PyrolyticCarbonPressBlock::new, machine());
    public static final ElectrolyticRefiningCellBlock ELECTROLYTIC_REFINING_CELL = register("electrolytic_refining_cell", ElectrolyticRefiningCellBlock::new, machine());
    public static final CatalystPelletiserBlock CATALYST_PELLETISER = register("catalyst_pelletiser", CatalystPelletiserBlock::new, machine());
    /**
     * The statue and the treasury door use machine(). They share the machines' 3.5 strength rather
     * than the 1.0 of the furnishings that start on the next line.
     */
    public static final WroughtIronStatueBlock WROUGHT_IRON_STATUE = register("wrought_iron_statue", WroughtIronStatueBlock::new, machine());
    public static final TreasuryDoorBlock TREASURY_DOOR = register("treasury_door", TreasuryDoorBlock::new, machine());
    /**
     * From here most entries use decor(). Its strength 1.0 applies to both hardness and blast
     * resistance, and noOcclusion is set.
     */
    public static final TatamiBlock IGUSA_TATAMI = register("igusa_tatami", TatamiBlock::new, decor());
    public static final CheckeredTatamiBlock CHECKERED_TATAMI = register("checkered_tatami", CheckeredTatamiBlock::new, decor());
    /**
     * Plain Block entries like this floor, ceiling and wall set take all their behaviour from
     * decor(). Because noOcclusion is set, they do not hide the faces of neighbouring blocks, even
     * where their model fills a whole cube.
     */
    public static final Block HINOKI_ENGAWA = register("hinoki_engawa", Block::new, decor());
    public static final Block SUGI_CEILING_PLANKS = register("sugi_ceiling_planks", Block::new, decor());
    public static final Block JURAKU_WALL = register("juraku_wall", Block::new, decor());
    public static final KamoiBlock KAMOI_LINTEL = register("kamoi_lintel", KamoiBlock::new, decor());
    public static final ShikiiSillBlock SHIKII_SILL = register("shikii_sill", ShikiiSillBlock::new, decor());
    /**
     * The guideway node is a plain Block but takes machine() strength, as do the stop coil and
     * dispatch console registered beside it with their own classes.
     */
    public static final Block RYUSEI_GUIDEWAY_NODE = register("ryusei_guideway_node", Block::new, machine());
    public static final StopCoilBlock RYUSEI_STOP_COIL = register("ryusei_stop_coil", StopCoilBlock::new, machine());
    public static final DispatchConsoleBlock RYUSEI_DISPATCH_CONSOLE = register("ryusei_dispatch_console", DispatchConsoleBlock::new, machine());
    public static final ShojiScreenBlock SHOJI_SCREEN = register("shoji_screen", ShojiScreenBlock::new, decor());
    public static final FusumaScreenBlock FUSUMA_SCREEN = register("fusuma_screen", FusumaScreenBlock::new, decor());
    public static final Block RANMA_TRANSOM = register("ranma_transom", Block::new, decor());
    public static final GoldLeafByobuBlock GOLD_LEAF_BYOBU = register("gold_leaf_byobu", GoldLeafByobuBlock::new, decor());
    public static final BambooSudareBlock BAMBOO_SUDARE = register("bamboo_sudare", BambooSudareBlock::new, decor());
    public static final IndigoNorenBlock INDIGO_NOREN = register("indigo_noren", IndigoNorenBlock::new, decor());
    public static final ZelkovaChabudaiBlock ZELKOVA_CHABUDAI = register("zelkova_chabudai", ZelkovaChabudaiBlock::new, decor());
    public static final BrocadeZabutonBlock BROCADE_ZABUTON = register("brocade_zabuton", BrocadeZabutonBlock::new, decor());
    public static final ZaisuKyosokuBlock ZAISU_KYOSOKU = register("zaisu_kyosoku", ZaisuKyosokuBlock::new, decor());
    public static final KiriTansuBlock KIRI_TANSU = register("kiri_tansu", KiriTansuBlock::new, decor());
    public static final MatchaSetBlock MATCHA_SET = register("matcha_set", MatchaSetBlock::new, decor());
    public static final UrushiJubakoBlock URUSHI_JUBAKO = register("urushi_jubako", UrushiJubakoBlock::new, decor());
    public static final Block SHIBORI_TOKOBASHIRA = register("shibori_tokobashira", Block::new, decor());
    public static final KakejikuScrollBlock KAKEJIKU_SCROLL = register("kakejiku_scroll", KakejikuScrollBlock::new, decor());
    public static final BambooIkebanaBlock BAMBOO_IKEBANA = register("bamboo_ikebana", BambooIkebanaBlock::new, decor());
    public static final KatanakakeStandBlock KATANAKAKE_STAND = register("katanakake_stand", KatanakakeStandBlock::new, decor());
    public static final CeladonKoroBlock CELADON_KORO = register("celadon_koro", CeladonKoroBlock::new, decor());
    public static final Block SUISEKI_STONE = register("suiseki_stone", Block::new, decor());
    /**
     * lightLevel takes a function from block state to light level. LitBlock.lightWhenLit is given
     * this block class's LIGHT value and returns that function, so the emitted level can change
     * with the state instead of being fixed.
     */
    public static final SquareAndonBlock SQUARE_ANDON = register("square_andon", SquareAndonBlock::new, decor().lightLevel(LitBlock.lightWhenLit(SquareAndonBlock.LIGHT)));
    /**
     * This one takes a static light method of RokkakuBonboriBlock that receives each state,
     * instead of the shared lightWhenLit helper. How it maps state to level lives in that method.
     */
    public static final RokkakuBonboriBlock ROKKAKU_BONBORI = register("rokkaku_bonbori", RokkakuBonboriBlock::new, decor().lightLevel(RokkakuBonboriBlock::light));
    /**
     * The same lightWhenLit pattern as the square andon, fed with YukimiToroBlock.LIGHT.
     */
    public static final YukimiToroBlock YUKIMI_TORO = register("yukimi_toro", YukimiToroBlock::new, decor().lightLevel(LitBlock.lightWhenLit(YukimiToroBlock.LIGHT)));
    public static final ShishiOdoshiBlock SHISHI_ODOSHI = register("shishi_odoshi", ShishiOdoshiBlock::new, decor());
    public static final Block SHIORI_GATE = register("shiori_gate", Block::new, decor());
    public static final TsukubaiBasinBlock TSUKUBAI_BASIN = register("tsukubai_basin", TsukubaiBasinBlock::new, decor());
    public static final Block KAKEI_SPOUT = register("kakei_spout", Block::new, decor());
    public static final SuikinkutsuBlock SUIKINKUTSU = register("suikinkutsu", SuikinkutsuBlock::new, decor());
    public static final Block IZUTSU_WELL = register("izutsu_well", Block::new, decor());
    public static final VermilionRailingBlock VERMILION_RAILING = register("vermilion_railing", VermilionRailingBlock::new, decor());
    public static final OkiDoroLanternBlock OKI_DORO_LANTERN = register("oki_doro_lantern", OkiDoroLanternBlock::new, decor().lightLevel(LitBlock.lightWhenLit(OkiDoroLanternBlock.LIGHT)));
    public static final IronFurinBlock IRON_FURIN = register("iron_furin", IronFurinBlock::new, decor());
    public static final KayaGoShogiBoardBlock KAYA_GO_SHOGI_BOARD = register("kaya_go_shogi_board", KayaGoShogiBoardBlock::new, decor());
    /**
     * The lambda ignores its state and returns ChochinLanternBlock.LIGHT. This lantern emits the
     * same level in every state, unlike the lanterns that go through lightWhenLit.
     */
    public static final ChochinLanternBlock CHOCHIN_LANTERN = register("chochin_lantern", ChochinLanternBlock::new, decor().lightLevel(state -> ChochinLanternBlock.LIGHT));
    public static final GlassFurinBlock GLASS_FURIN = register("glass_furin", GlassFurinBlock::new, decor());
    public static final Block TAIKO_DRUM = register("taiko_drum", Block::new, decor());
    public static final KotoZitherBlock KOTO_ZITHER = register("koto_zither", KotoZitherBlock::new, decor());
    public static final Block KADOMATSU_GATE_PINE = register("kadomatsu_gate_pine", Block::new, decor());
    public static final Block DARUMA_DOLL = register("daruma_doll", Block::new, decor());
    public static final KoinoboriPoleBlock KOINOBORI_POLE = register("koinobori_pole", KoinoboriPoleBlock::new, decor());
    public static final Block BONSAI_STAND = register("bonsai_stand", Block::new, decor());
    public static final Block FUTON_STACK = register("futon_stack", Block::new, decor());
    public static final HishiGoshiShojiBlock HISHI_GOSHI_SHOJI = register("hishi_goshi_shoji", HishiGoshiShojiBlock::new, decor());
    public static final YukimiShojiBlock YUKIMI_SHOJI = register("yukimi_shoji", YukimiShojiBlock::new, decor());
    public static final TaikoFusumaBlock TAIKO_FUSUMA = register("taiko_fusuma", TaikoFusumaBlock::new, decor());
    public static final MisuBlindBlock MISU_BLIND = register("misu_blind", MisuBlindBlock::new, decor());
    public static final SembonGoshiDoorBlock SEMBON_GOSHI_DOOR = register("sembon_goshi_door", SembonGoshiDoorBlock::new, decor());
    public static final AsanohaShojiBlock ASANOHA_SHOJI = register("asanoha_shoji", AsanohaShojiBlock::new, decor());
    public static final AmadoShutterBlock AMADO_SHUTTER = register("amado_shutter", AmadoShutterBlock::new, decor());
    public static final Block KOSHI_MADO = register("koshi_mado", Block::new, decor());
    public static final Block MARU_MADO = register("maru_mado", Block::new, decor());
    public static final TsuitateScreenBlock TSUITATE_SCREEN = register("tsuitate_screen", TsuitateScreenBlock::new, decor());
    public static final RadenBundaiBlock RADEN_BUNDAI = register("raden_bundai", RadenBundaiBlock::new, decor());
    public static final ChigaiDanaBlock CHIGAI_DANA = register("chigai_dana", ChigaiDanaBlock::new, decor());
    public static final KarinPlankStandBlock KARIN_PLANK_STAND = register("karin_plank_stand", KarinPlankStandBlock::new, decor());
    public static final GoldChagamaBlock GOLD_CHAGAMA = register("gold_chagama", GoldChagamaBlock::new, decor());
    /**
     * The bronze lantern follows the lightWhenLit pattern with its own class's LIGHT value.
     */
    public static final BronzeTsuriDoroBlock BRONZE_TSURI_DORO = register("bronze_tsuri_doro", BronzeTsuriDoroBlock::new, decor().lightLevel(LitBlock.lightWhenLit(BronzeTsuriDoroBlock.LIGHT)));
    public static final MakuraByobuBlock MAKURA_BYOBU = register("makura_byobu", MakuraByobuBlock::new, decor());
    public static final IkoGarmentRackBlock IKO_GARMENT_RACK = register("iko_garment_rack", IkoGarmentRackBlock::new, decor());
    public static final KendaiLecternBlock KENDAI_LECTERN = register("kendai_lectern", KendaiLecternBlock::new, decor());
    public static final OzenTrayBlock OZEN_TRAY = register("ozen_tray", OzenTrayBlock::new, decor());
    public static final TokkuriSetBlock TOKKURI_SET = register("tokkuri_set", TokkuriSetBlock::new, decor());
    public static final Block TOKOGAMACHI_STEP = register("tokogamachi_step", Block::new, decor());
    public static final ShoinDeskWindowBlock SHOIN_DESK_WINDOW = register("shoin_desk_window", ShoinDeskWindowBlock::new, decor());
    /**
     * The trailing {} declares an anonymous subclass of LitBlock, so the registered object's class
     * is an unnamed subclass. A getClass() == LitBlock.class test fails for it, while instanceof
     * LitBlock still holds. It is built with LitDecision.Control.FIRE and false.
     */
    public static final LitBlock IRORI_HEARTH = register("irori_hearth", p -> new LitBlock(p, LitDecision.Control.FIRE, false) {}, decor());
    public static final Block JIZAI_HOOK_POT = register("jizai_hook_pot", Block::new, decor());
    /**
     * Built the same way as IRORI_HEARTH, but this line declares its own anonymous class. The two
     * braziers are distinct classes, distinct instances and distinct ids, even though they take
     * the same arguments.
     */
    public static final LitBlock HIBACHI_BRAZIER = register("hibachi_brazier", p -> new LitBlock(p, LitDecision.Control.FIRE, false) {}, decor());
    public static final RakedGravelBlock RAKED_GRAVEL = register("raked_gravel", RakedGravelBlock::new, decor());
    public static final GravelCurbBlock GRAVEL_CURB = register("gravel_curb", GravelCurbBlock::new, decor());
    public static final SanzonStoneTriadBlock SANZON_STONE_TRIAD = register("sanzon_stone_triad", SanzonStoneTriadBlock::new, decor());
    public static final Block TALL_STANDING_STONE = register("tall_standing_stone", Block::new, decor());
    public static final Block TOBI_ISHI = register("tobi_ishi", Block::new, decor());
    public static final Block SHIKI_ISHI_PATH = register("shiki_ishi_path", Block::new, decor());
    public static final Block MOSS_MOUND = register("moss_mound", Block::new, decor());
    public static final BambooFenceCloseBlock BAMBOO_FENCE_CLOSE = register("bamboo_fence_close", BambooFenceCloseBlock::new, decor());
    public static final BambooFenceOpenBlock BAMBOO_FENCE_OPEN = register("bamboo_fence_open", BambooFenceOpenBlock::new, decor());
    /**
     * The only block here that uses barrier(). It is a plain Block, so all of its toughness comes
     * from those properties.
     */
    public static final Block DOMAIN_BARRIER = register("domain_barrier", Block::new, barrier());
    public static final CryoCompressorBlock CRYO_COMPRESSOR = register("cryo_compressor", CryoCompressorBlock::new, machine());
    public static final CryoSynthesizerBlock QUANTUM_CRYO_SYNTHESIZER = register("quantum_cryo_synthesizer", CryoSynthesizerBlock::new, machine());
    /**
     * The stabilised frosted ice has its own class but the same machine() properties as the
     * compressor and synthesiser above it.
     */
    public static final StabilisedFrostedIceBlock STABILISED_FROSTED_ICE = register("stabilised_frosted_ice", StabilisedFrostedIceBlock::new, machine());
    /**
     * These ice variants are plain Blocks under machine(). They share the machines' 3.5 strength
     * and non-occluding rendering, not solid()'s full-cube settings.
     */
    public static final Block DEUTERIUM_CRYO_ICE = register("deuterium_cryo_ice", Block::new, machine());
    public static final Block AMORPHOUS_GLASS_ICE = register("amorphous_glass_ice", Block::new, machine());
    public static final Block SUPERIONIC_ICE = register("superionic_ice", Block::new, machine());
    /**
     * Among the ice blocks, only the stabilised frosted ice and this one have their own classes;
     * the rest are plain Block.
     */
    public static final BecCryoIceBlock BEC_CRYO_ICE = register("bec_cryo_ice", BecCryoIceBlock::new, machine());
    public static final Block SAKURA_CHRONO_ICE = register("sakura_chrono_ice", Block::new, machine());
    public static final CryoThermalCoreBlock CRYO_THERMAL_CORE = register("cryo_thermal_core", CryoThermalCoreBlock::new, machine());
    public static final TpvThermalCellBlock TPV_THERMAL_CELL = register("tpv_thermal_cell", TpvThermalCellBlock::new, machine());
    /**
     * Both shelter blocks take their properties from ShelterGlassBlock.properties with
     * MapColor.NONE, not from this class's helpers. Their strength and other settings are defined
     * there, and register still writes the key onto whatever object that call returns.
     */
    public static final OperatingShelterBlock OPERATING_SHELTER_BLOCK = register("operating_shelter_block", OperatingShelterBlock::new, ShelterGlassBlock.properties(MapColor.NONE));
    public static final ShelterGlassBlock SHELTER_GLASS = register("shelter_glass", ShelterGlassBlock::new, ShelterGlassBlock.properties(MapColor.NONE));

    /**
     * Private, so the class cannot be instantiated from outside. It exists only for its static
     * fields and helpers.
     */
    private OukaBlocks() {}

    /** Forces class load so the blocks register during common init. */
    public static void init() {}

    /**
     * Registers one hopper for the tier under tier.id() with machine() properties and puts it into
     * HYPER_IMPULSE_HOPPERS before returning it, so the map entry and the field hold the same
     * instance. It is called from field initialisers, which run after the map field above is
     * assigned; called before that, put would throw a NullPointerException. Calling it twice for
     * one tier would register the same path twice.
     */
    private static HyperImpulseHopperBlock hopper(HopperTier tier) {
        // The lambda captures tier, so the constructor receives the same tier that named the
        // registry path.
        HyperImpulseHopperBlock block = register(tier.id(), p -> new HyperImpulseHopperBlock(tier, p), machine());
        // put runs only after register has returned. If registration throws, no map entry is left
        // behind and class initialisation fails with that exception.
        HYPER_IMPULSE_HOPPERS.put(tier, block);
        return block;
    }

    /**
     * The SMES counterpart of hopper(). It registers under tier.id() with machine() properties,
     * records the block in SMES_BATTERIES, and has the same need for that map to be assigned
     * before the first call.
     */
    private static SmesBatteryBlock smes(SmesTier tier) {
        SmesBatteryBlock block = register(tier.id(), p -> new SmesBatteryBlock(tier, p), machine());
        SMES_BATTERIES.put(tier, block);
        return block;
    }

    /** Machines: a model rather than a full cube. */
    private static BlockBehaviour.Properties machine() {
        // One-argument strength sets hardness and blast resistance both to 3.5. Each call builds a
        // new Properties object. This matters because register's setId writes the key into the
        // object it receives, so no two blocks share a properties object carrying one key.
        return BlockBehaviour.Properties.of().strength(3.5F).noOcclusion();
    }

    /** Furnishings and small pieces. */
    private static BlockBehaviour.Properties decor() {
        // Strength 1.0 for both values, a third of machine()'s 3.5. noOcclusion keeps neighbours'
        // faces drawn around small models.
        return BlockBehaviour.Properties.of().strength(1.0F).noOcclusion();
    }

    /** Full cubes: casings, ports, material blocks. */
    private static BlockBehaviour.Properties solid() {
        // Hardness 5.0 and blast resistance 6.0, with occlusion left on. These blocks hide the
        // faces of the blocks they touch, as a full cube does.
        return BlockBehaviour.Properties.of().strength(5.0F, 6.0F);
    }

    /** Cannot be broken. */
    private static BlockBehaviour.Properties barrier() {
        // Hardness -1 is the game's marker for a block that mining does not break. A blast
        // resistance of 3,600,000 is the same as vanilla bedrock's, so explosions do not remove it
        // either.
        return BlockBehaviour.Properties.of().strength(-1.0F, 3600000.0F).noOcclusion();
    }

    /**
     * The key is built once and set on the properties before the block is made, so the block's own
     * id always matches its registry entry.
     */
    private static <T extends Block> T register(String path, Function<BlockBehaviour.Properties, T> factory,
            BlockBehaviour.Properties properties) {
        // OukaMod.id(path) supplies the location, and the key ties it to the block registry. This
        // one key is used both for setId and for the registry entry.
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, OukaMod.id(path));
        // setId returns the same properties object it was called on, so the factory builds the
        // block from properties that already hold the key. Registry.register returns the block it
        // was given, typed as T, and that is what the calling field holds. Two calls with one path
        // would collide on the same key.
        return Registry.register(BuiltInRegistries.BLOCK, key, factory.apply(properties.setId(key)));
    }
}
