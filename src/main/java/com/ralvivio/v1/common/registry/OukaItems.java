/*
 * Creates the mod's items and registers them in the game's item registry while this class
 * initialises, keeping each one as a public static field or as an entry in a tier map or list.
 * Java runs static initialisers in source order, so the static block fills the tier maps first,
 * each later field then registers one item, and the gun, ammo and part lists register last from
 * their rosters. Every entry goes through the two register overloads, which build the resource
 * key, set it on the properties and hand the finished item to the registry. A private helper turns
 * a heavy machine's process spec into hint lines, and four lookups read the tier maps.
 */
package com.ralvivio.v1.common.registry;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.common.beacon.OukaBeaconItem;
import com.ralvivio.v1.common.item.DanmakuFocusItem;
import com.ralvivio.v1.common.item.MaterialItem;
import com.ralvivio.v1.common.item.OukaCasterItem;
import com.ralvivio.v1.common.metallurgy.OukaAlloyTier;
import com.ralvivio.v1.firearm.AmmoType;
import com.ralvivio.v1.gear.HazardExoskeleton;
import com.ralvivio.v1.gear.OmniWrench;
import com.ralvivio.v1.gear.ThermalDemolitionLaser;
import com.ralvivio.v1.gear.blueprint.CircuitBlueprintItem;
import com.ralvivio.v1.industry.assembly.AssemblyLineItem;
import com.ralvivio.v1.industry.assembly.AssemblyNgItem;
import com.ralvivio.v1.industry.assembly.cell.PrecisionAssemblyCellItem;
import com.ralvivio.v1.industry.desalinator.DesalinatorItem;
import com.ralvivio.v1.industry.drone.DroneRouteCardItem;
import com.ralvivio.v1.industry.foundry.FoundryItem;
import com.ralvivio.v1.industry.grinder.AuraCapsuleItem;
import com.ralvivio.v1.industry.grinder.KineticStasisGrinderItem;
import com.ralvivio.v1.industry.heavy.HeavyHints;
import com.ralvivio.v1.industry.heavy.ProcessSpec;
import com.ralvivio.v1.industry.heavy.Utility;
import com.ralvivio.v1.industry.heavy.power.FusionCore;
import com.ralvivio.v1.industry.heavy.power.PowerHints;
import com.ralvivio.v1.industry.heavy.power.WaterRecycle;
import com.ralvivio.v1.industry.heavy.tier3.Tier3B4Hints;
import com.ralvivio.v1.industry.heavy.tier3.Tier3Numbers;
import com.ralvivio.v1.industry.heavy.tier3b6.Tier3B6Numbers;
import com.ralvivio.v1.industry.hopper.HopperTier;
import com.ralvivio.v1.industry.hopper.HyperImpulseHopperItem;
import com.ralvivio.v1.industry.iobus.VaultIoBusItem;
import com.ralvivio.v1.industry.machine.PartMachineItem;
import com.ralvivio.v1.industry.miner.ResonantMinerItem;
import com.ralvivio.v1.industry.phaseminer.PhaseResonanceMinerItem;
import com.ralvivio.v1.industry.smes.SmesBatteryItem;
import com.ralvivio.v1.industry.smes.SmesTier;
import com.ralvivio.v1.industry.socket.BatterySocketItem;
import com.ralvivio.v1.industry.synthesizer.CobblestoneSynthesizerItem;
import com.ralvivio.v1.industry.transceiver.ResonanceLinkerItem;
import com.ralvivio.v1.industry.uplink.DimensionalUplinkPdaItem;
import com.ralvivio.v1.industry.vault.VaultControllerItem;
import com.ralvivio.v1.limitless.item.BlindfoldItem;
import com.ralvivio.v1.limitless.item.HitenItem;
import com.ralvivio.v1.limitless.item.LimitlessGuideItem;
import com.ralvivio.v1.maglev.car.ConsistCardItem;
import com.ralvivio.v1.maglev.track.RyuseiHints;
import com.ralvivio.v1.maglev.track.RyuseiItem;
import com.ralvivio.v1.maglev.track.SurveyTransitItem;
import com.ralvivio.v1.sorcery.sight.SightLensItem;
import com.ralvivio.v1.sorcery.vein.SorceryHints;
import com.ralvivio.v1.sorcery.ward.WardChalkItem;
import com.ralvivio.v1.sovereign.SovereignSpawnEggItem;
import com.ralvivio.v1.sovereign.door.TreasuryDoorItem;
import com.ralvivio.v1.sovereign.item.SovereignBattleaxeItem;
import com.ralvivio.v1.sovereign.item.TreasuryMasterKeyItem;
import com.ralvivio.v1.sovereign.item.WroughtPlateArmor;
import com.ralvivio.v1.sovereign.statue.WroughtIronStatueItem;
import com.ralvivio.v1.washitsu.WashitsuBlockItem;
import com.ralvivio.v1.washitsu.furnishing.FurnishingHints;
import com.ralvivio.v1.washitsu.furnishing.GardenHints;
import com.ralvivio.v1.washitsu.placement.FurnitureCellsItem;
import com.ralvivio.v1.wonder.WonderAmmoItem;
import com.ralvivio.v1.wonder.WonderAttachmentItem;
import com.ralvivio.v1.wonder.WonderFit;
import com.ralvivio.v1.wonder.WonderGunItem;
import com.ralvivio.v1.wonder.WonderPartHints;
import com.ralvivio.v1.wonder.WonderRoster;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.equipment.ArmorType;

/**
 * The mod's items. Registration order follows field order at class load; block items take the id
 * of their block in {@link OukaBlocks}, which registers first.
 */
public final class OukaItems {

    /** One ingot per alloy tier, under {@link OukaAlloyTier#ingotId()}. */
    public static final Map<OukaAlloyTier, MaterialItem> ALLOY_INGOTS = new EnumMap<>(OukaAlloyTier.class);
    /** One block item per alloy tier, for {@link OukaBlocks#ALLOY_BLOCKS}. */
    public static final Map<OukaAlloyTier, BlockItem> ALLOY_BLOCK_ITEMS = new EnumMap<>(OukaAlloyTier.class);
    /**
     * Filled in the static block below by walking OukaBlocks.SMES_BATTERIES, not
     * SmesTier.values(). It therefore holds an item only for the tiers that map holds when this
     * class initialises, and a tier absent there has no entry here.
     */
    public static final Map<SmesTier, SmesBatteryItem> SMES_BATTERIES = new EnumMap<>(SmesTier.class);
    /**
     * Filled the same way from OukaBlocks.HYPER_IMPULSE_HOPPERS. Its keys are exactly that map's
     * keys at the moment the loop runs, so a hopper tier without a block has no item.
     */
    public static final Map<HopperTier, HyperImpulseHopperItem> HYPER_IMPULSE_HOPPERS = new EnumMap<>(HopperTier.class);

    static {
        // This block must stay above OUKA_ALLOY_INGOT and HYPER_IMPULSE_HOPPER, which read the
        // maps it fills. Moved below them, those two fields would see an empty map and hold null.
        // Looping over values() gives every alloy tier both an ingot and a block item, registered
        // as a pair with the ingot first.
        for (OukaAlloyTier tier : OukaAlloyTier.values()) {
            // The lambda passes the same properties object either way, adding fireResistant() only
            // when the tier's isFireproof() is true, so the dropped item resists fire damage.
            // ingotId() must differ between tiers, because a repeated path would produce the same
            // registry key twice.
            ALLOY_INGOTS.put(tier, register(tier.ingotId(), p -> new MaterialItem(tier.isFireproof() ? p.fireResistant() : p)));
            // The block item wraps the same tier's block from OukaBlocks.ALLOY_BLOCKS and uses
            // blockId() as its path. It applies the same fireproof test as the ingot, so a tier's
            // ingot and block item always agree on fire resistance.
            ALLOY_BLOCK_ITEMS.put(tier, register(tier.blockId(),
                    p -> new BlockItem(OukaBlocks.ALLOY_BLOCKS.get(tier), tier.isFireproof() ? p.fireResistant() : p)));
        }
        // The item map mirrors the block map's tiers and follows its iteration order. Each tier's
        // id() becomes the item path, and the item receives the block it places.
        OukaBlocks.SMES_BATTERIES.forEach((tier, block) ->
                SMES_BATTERIES.put(tier, register(tier.id(), p -> new SmesBatteryItem(block, p))));
        // Same pattern as the SMES loop, except that HyperImpulseHopperItem also receives the tier
        // itself, so the item can know its tier without looking it up from the block.
        OukaBlocks.HYPER_IMPULSE_HOPPERS.forEach((tier, block) ->
                HYPER_IMPULSE_HOPPERS.put(tier, register(tier.id(), p -> new HyperImpulseHopperItem(tier, block, p))));
    }

    /**
     * Shortcut to the STANDARD alloy ingot. It is the same object
     * alloyIngot(OukaAlloyTier.STANDARD) returns, and it is read only after the static block has
     * filled ALLOY_INGOTS.
     */
    public static final MaterialItem OUKA_ALLOY_INGOT = ALLOY_INGOTS.get(OukaAlloyTier.STANDARD);
    /**
     * Shortcut to the BASE hopper item. It holds null if OukaBlocks.HYPER_IMPULSE_HOPPERS had no
     * BASE entry when the loop above ran, since EnumMap.get returns null for an absent key.
     */
    public static final HyperImpulseHopperItem HYPER_IMPULSE_HOPPER = HYPER_IMPULSE_HOPPERS.get(HopperTier.BASE);

    /**
     * From here on, each field registers exactly one item the moment its initialiser runs. Both
     * beacon items use OukaBeaconItem and differ only in the block they place.
     */
    public static final OukaBeaconItem OUKA_BEACON = register("ouka_beacon", p -> new OukaBeaconItem(OukaBlocks.OUKA_BEACON, p));
    /**
     * Same item class as OUKA_BEACON, paired with the halo beacon block and registered under its
     * own path.
     */
    public static final OukaBeaconItem HALO_BEACON = register("halo_beacon", p -> new OukaBeaconItem(OukaBlocks.HALO_BEACON, p));
    /**
     * A plain BlockItem places its block and adds no hint lines. Most multiblock casings, glass,
     * ports and controllers below take this form.
     */
    public static final BlockItem HEAVY_CORE_BLOCK = register("heavy_core_block", p -> new BlockItem(OukaBlocks.HEAVY_CORE_BLOCK, p));
    /**
     * The two pylon versions are separate blocks with separate ids, so each needs its own item.
     */
    public static final BlockItem TESLA_PYLON = register("tesla_pylon", p -> new BlockItem(OukaBlocks.TESLA_PYLON, p));
    public static final BlockItem TESLA_PYLON_V2 = register("tesla_pylon_v2", p -> new BlockItem(OukaBlocks.TESLA_PYLON_V2, p));
    /**
     * The cell assembler parts register as a run: casing, glass, input port, output port and
     * controller, each a plain BlockItem for its own block.
     */
    public static final BlockItem CELL_ASSEMBLER_CASING = register("cell_assembler_casing", p -> new BlockItem(OukaBlocks.CELL_ASSEMBLER_CASING, p));
    public static final BlockItem CELL_ASSEMBLER_GLASS = register("cell_assembler_glass", p -> new BlockItem(OukaBlocks.CELL_ASSEMBLER_GLASS, p));
    public static final BlockItem CELL_ASSEMBLER_INPUT_PORT = register("cell_assembler_input_port", p -> new BlockItem(OukaBlocks.CELL_ASSEMBLER_INPUT_PORT, p));
    public static final BlockItem CELL_ASSEMBLER_OUTPUT_PORT = register("cell_assembler_output_port", p -> new BlockItem(OukaBlocks.CELL_ASSEMBLER_OUTPUT_PORT, p));
    public static final BlockItem CELL_ASSEMBLER_CONTROLLER = register("cell_assembler_controller", p -> new BlockItem(OukaBlocks.CELL_ASSEMBLER_CONTROLLER, p));
    /**
     * The resonance parts follow the same casing, glass and port layout. The echo excavator and
     * refinery controllers come right after them as plain block items.
     */
    public static final BlockItem RESONANCE_CASING = register("resonance_casing", p -> new BlockItem(OukaBlocks.RESONANCE_CASING, p));
    public static final BlockItem RESONANCE_GLASS = register("resonance_glass", p -> new BlockItem(OukaBlocks.RESONANCE_GLASS, p));
    public static final BlockItem RESONANCE_INPUT_PORT = register("resonance_input_port", p -> new BlockItem(OukaBlocks.RESONANCE_INPUT_PORT, p));
    public static final BlockItem RESONANCE_OUTPUT_PORT = register("resonance_output_port", p -> new BlockItem(OukaBlocks.RESONANCE_OUTPUT_PORT, p));
    public static final BlockItem ECHO_EXCAVATOR_CONTROLLER = register("echo_excavator_controller", p -> new BlockItem(OukaBlocks.ECHO_EXCAVATOR_CONTROLLER, p));
    public static final BlockItem HE3_REFINERY_CONTROLLER = register("he3_refinery_controller", p -> new BlockItem(OukaBlocks.HE3_REFINERY_CONTROLLER, p));
    /**
     * A typed wrapper stands in for BlockItem here. The field keeps the subtype, so callers can
     * reach BatterySocketItem members without a cast, and the same holds for the vault controller
     * below.
     */
    public static final BatterySocketItem BATTERY_SOCKET = register("battery_socket", p -> new BatterySocketItem(OukaBlocks.BATTERY_SOCKET, p));
    public static final VaultControllerItem VAULT_CONTROLLER = register("vault_controller", p -> new VaultControllerItem(OukaBlocks.VAULT_CONTROLLER, p));
    /**
     * The sun v2 and stellar reactor sets each register casing, glass, fuel port, power port and
     * controller, five plain block items per set.
     */
    public static final BlockItem SUN_V2_CASING = register("sun_v2_casing", p -> new BlockItem(OukaBlocks.SUN_V2_CASING, p));
    public static final BlockItem SUN_V2_GLASS = register("sun_v2_glass", p -> new BlockItem(OukaBlocks.SUN_V2_GLASS, p));
    public static final BlockItem SUN_V2_FUEL_PORT = register("sun_v2_fuel_port", p -> new BlockItem(OukaBlocks.SUN_V2_FUEL_PORT, p));
    public static final BlockItem SUN_V2_POWER_PORT = register("sun_v2_power_port", p -> new BlockItem(OukaBlocks.SUN_V2_POWER_PORT, p));
    public static final BlockItem SUN_V2_CONTROLLER = register("sun_v2_controller", p -> new BlockItem(OukaBlocks.SUN_V2_CONTROLLER, p));
    public static final BlockItem STELLAR_REACTOR_CASING = register("stellar_reactor_casing", p -> new BlockItem(OukaBlocks.STELLAR_REACTOR_CASING, p));
    public static final BlockItem STELLAR_REACTOR_GLASS = register("stellar_reactor_glass", p -> new BlockItem(OukaBlocks.STELLAR_REACTOR_GLASS, p));
    public static final BlockItem STELLAR_REACTOR_FUEL_PORT = register("stellar_reactor_fuel_port", p -> new BlockItem(OukaBlocks.STELLAR_REACTOR_FUEL_PORT, p));
    public static final BlockItem STELLAR_REACTOR_POWER_PORT = register("stellar_reactor_power_port", p -> new BlockItem(OukaBlocks.STELLAR_REACTOR_POWER_PORT, p));
    public static final BlockItem STELLAR_REACTOR_CONTROLLER = register("stellar_reactor_controller", p -> new BlockItem(OukaBlocks.STELLAR_REACTOR_CONTROLLER, p));
    /**
     * Vault casing, glass and port are plain block items. The IO bus just after them uses its own
     * item class.
     */
    public static final BlockItem VAULT_CASING = register("vault_casing", p -> new BlockItem(OukaBlocks.VAULT_CASING, p));
    public static final BlockItem VAULT_GLASS = register("vault_glass", p -> new BlockItem(OukaBlocks.VAULT_GLASS, p));
    public static final BlockItem VAULT_PORT = register("vault_port", p -> new BlockItem(OukaBlocks.VAULT_PORT, p));
    public static final VaultIoBusItem VAULT_IO_BUS = register("vault_io_bus", p -> new VaultIoBusItem(OukaBlocks.VAULT_IO_BUS, p));
    /**
     * The subspace silo registers its controller first, then casing, glass and port, all as plain
     * block items.
     */
    public static final BlockItem SUBSPACE_SILO_CONTROLLER = register("subspace_silo_controller", p -> new BlockItem(OukaBlocks.SUBSPACE_SILO_CONTROLLER, p));
    public static final BlockItem SUBSPACE_SILO_CASING = register("subspace_silo_casing", p -> new BlockItem(OukaBlocks.SUBSPACE_SILO_CASING, p));
    public static final BlockItem SUBSPACE_SILO_GLASS = register("subspace_silo_glass", p -> new BlockItem(OukaBlocks.SUBSPACE_SILO_GLASS, p));
    public static final BlockItem SUBSPACE_SILO_PORT = register("subspace_silo_port", p -> new BlockItem(OukaBlocks.SUBSPACE_SILO_PORT, p));
    /**
     * CobblestoneSynthesizerItem, like the other typed block items, takes the same
     * block-and-properties pair a plain BlockItem would.
     */
    public static final CobblestoneSynthesizerItem COBBLESTONE_SYNTHESIZER = register("cobblestone_synthesizer", p -> new CobblestoneSynthesizerItem(OukaBlocks.COBBLESTONE_SYNTHESIZER, p));
    public static final BlockItem MOLECULAR_MICRO_CRAFTER = register("molecular_micro_crafter", p -> new BlockItem(OukaBlocks.MOLECULAR_MICRO_CRAFTER, p));
    public static final BlockItem TACHYON_ACCELERATOR = register("tachyon_accelerator", p -> new BlockItem(OukaBlocks.TACHYON_ACCELERATOR, p));
    public static final BlockItem TACHYON_OVERDRIVE = register("tachyon_overdrive", p -> new BlockItem(OukaBlocks.TACHYON_OVERDRIVE, p));
    public static final BlockItem ATOMIC_LATTICE_CRAFTER = register("atomic_lattice_crafter", p -> new BlockItem(OukaBlocks.ATOMIC_LATTICE_CRAFTER, p));
    public static final BlockItem CRYO_FLUID_PUMP = register("cryo_fluid_pump", p -> new BlockItem(OukaBlocks.CRYO_FLUID_PUMP, p));
    public static final BlockItem CRYO_FLUID_PIPE = register("cryo_fluid_pipe", p -> new BlockItem(OukaBlocks.CRYO_FLUID_PIPE, p));
    /**
     * The grinder uses its own item class, while the stasis harvester and isostatic press after it
     * stay plain.
     */
    public static final KineticStasisGrinderItem KINETIC_STASIS_GRINDER = register("kinetic_stasis_grinder", p -> new KineticStasisGrinderItem(OukaBlocks.KINETIC_STASIS_GRINDER, p));
    public static final BlockItem STASIS_HARVESTER = register("stasis_harvester", p -> new BlockItem(OukaBlocks.STASIS_HARVESTER, p));
    public static final BlockItem ISOSTATIC_PRESS = register("isostatic_press", p -> new BlockItem(OukaBlocks.ISOSTATIC_PRESS, p));
    /**
     * PartMachineItem appears in two forms: block and properties only, as here, or with hint
     * components after the properties, as for the gasifier on the next line.
     */
    public static final PartMachineItem SUPERCONDUCTING_FRACTIONATING_TOWER = register("superconducting_fractionating_tower", p -> new PartMachineItem(OukaBlocks.SUPERCONDUCTING_FRACTIONATING_TOWER, p));
    /**
     * hints(spec) builds the lines from the block's own ProcessSpec, so editing that spec changes
     * the hover text without touching this line. With no extras, a spec that needs nothing, is not
     * a provider and uses no water gives an empty array.
     */
    public static final PartMachineItem PLASMA_ARC_GASIFIER = register("plasma_arc_gasifier", p -> new PartMachineItem(OukaBlocks.PLASMA_ARC_GASIFIER, p, hints(OukaBlocks.PLASMA_ARC_GASIFIER.spec())));
    public static final PartMachineItem SYNGAS_SYNTHESIS_REACTOR = register("syngas_synthesis_reactor", p -> new PartMachineItem(OukaBlocks.SYNGAS_SYNTHESIS_REACTOR, p));
    public static final PartMachineItem PIPE_INSPECTION_DRONE_STATION = register("pipe_inspection_drone_station", p -> new PartMachineItem(OukaBlocks.PIPE_INSPECTION_DRONE_STATION, p));
    /**
     * Field names and registry paths do not always match: CONVEYOR is maglev_conveyor, CENTRIFUGE
     * is molecular_centrifuge, FOUNDRY is blast_arc_foundry. A field can be renamed freely, but a
     * new path is a new item id, and saved stacks, recipes, models and translation keys all follow
     * the id.
     */
    public static final BlockItem CONVEYOR = register("maglev_conveyor", p -> new BlockItem(OukaBlocks.CONVEYOR, p));
    public static final BlockItem CONVEYOR_V2 = register("maglev_conveyor_v2", p -> new BlockItem(OukaBlocks.CONVEYOR_V2, p));
    public static final BlockItem SPLITTER = register("maglev_splitter", p -> new BlockItem(OukaBlocks.SPLITTER, p));
    public static final BlockItem SORTER = register("spectral_sorter", p -> new BlockItem(OukaBlocks.SORTER, p));
    /**
     * Each transceiver variant is its own block with its own item and path. In this class they
     * differ only in the block passed in.
     */
    public static final BlockItem MATTER_TRANSCEIVER = register("matter_transceiver", p -> new BlockItem(OukaBlocks.MATTER_TRANSCEIVER, p));
    public static final BlockItem MATTER_TRANSCEIVER_MAX = register("matter_transceiver_max", p -> new BlockItem(OukaBlocks.MATTER_TRANSCEIVER_MAX, p));
    public static final BlockItem MATTER_TRANSCEIVER_ULTRA = register("matter_transceiver_ultra", p -> new BlockItem(OukaBlocks.MATTER_TRANSCEIVER_ULTRA, p));
    public static final BlockItem MATTER_TRANSCEIVER_ULTRAFAST = register("matter_transceiver_ultrafast", p -> new BlockItem(OukaBlocks.MATTER_TRANSCEIVER_ULTRAFAST, p));
    public static final BlockItem MATTER_TRANSCEIVER_ULTRACORE = register("matter_transceiver_ultracore", p -> new BlockItem(OukaBlocks.MATTER_TRANSCEIVER_ULTRACORE, p));
    public static final BlockItem MATTER_TRANSCEIVER_ULTIMATE = register("matter_transceiver_ultimate", p -> new BlockItem(OukaBlocks.MATTER_TRANSCEIVER_ULTIMATE, p));
    public static final BlockItem MATTER_TRANSCEIVER_WONDER_FULL = register("matter_transceiver_wonder_full", p -> new BlockItem(OukaBlocks.MATTER_TRANSCEIVER_WONDER_FULL, p));
    public static final BlockItem MATTER_TRANSCEIVER_PREMIUM = register("matter_transceiver_premium", p -> new BlockItem(OukaBlocks.MATTER_TRANSCEIVER_PREMIUM, p));
    public static final BlockItem MATTER_TRANSCEIVER_MYTHOS = register("matter_transceiver_mythos", p -> new BlockItem(OukaBlocks.MATTER_TRANSCEIVER_MYTHOS, p));
    /**
     * The crusher and both centrifuges are plain block items despite being processing machines.
     * Any extra behaviour they have lives with their blocks.
     */
    public static final BlockItem HYDRAULIC_CRUSHER = register("hydraulic_crusher", p -> new BlockItem(OukaBlocks.HYDRAULIC_CRUSHER, p));
    public static final BlockItem CENTRIFUGE = register("molecular_centrifuge", p -> new BlockItem(OukaBlocks.CENTRIFUGE, p));
    public static final BlockItem ULTRACENTRIFUGE = register("ultracentrifuge", p -> new BlockItem(OukaBlocks.ULTRACENTRIFUGE, p));
    /**
     * ASSEMBLY_LINE registers as precision_assembly_line and is distinct from
     * precision_assembly_cell two lines down. The two paths must stay different to avoid a key
     * collision.
     */
    public static final AssemblyLineItem ASSEMBLY_LINE = register("precision_assembly_line", p -> new AssemblyLineItem(OukaBlocks.ASSEMBLY_LINE, p));
    public static final BlockItem WONDER_WORKBENCH = register("wonder_workbench", p -> new BlockItem(OukaBlocks.WONDER_WORKBENCH, p));
    public static final AssemblyNgItem ASSEMBLY_LINE_NG = register("assembly_line_ng", p -> new AssemblyNgItem(OukaBlocks.ASSEMBLY_LINE_NG, p));
    public static final PrecisionAssemblyCellItem PRECISION_ASSEMBLY_CELL = register("precision_assembly_cell", p -> new PrecisionAssemblyCellItem(OukaBlocks.PRECISION_ASSEMBLY_CELL, p));
    /**
     * Foundry and desalinator each use a dedicated item class, registered under blast_arc_foundry
     * and hydro_vapor_desalinator.
     */
    public static final FoundryItem FOUNDRY = register("blast_arc_foundry", p -> new FoundryItem(OukaBlocks.FOUNDRY, p));
    public static final DesalinatorItem DESALINATOR = register("hydro_vapor_desalinator", p -> new DesalinatorItem(OukaBlocks.DESALINATOR, p));
    /**
     * Both bore versions register as two-argument PartMachineItems, so no hint lines are passed
     * here for either one.
     */
    public static final PartMachineItem QUARRY = register("sub_crustal_thermal_bore", p -> new PartMachineItem(OukaBlocks.QUARRY, p));
    public static final PartMachineItem QUARRY_V2 = register("sub_crustal_thermal_bore_v2", p -> new PartMachineItem(OukaBlocks.QUARRY_V2, p));
    /**
     * The two miners use their own item classes rather than PartMachineItem.
     */
    public static final ResonantMinerItem RESONANT_MINER_HEAD = register("resonant_miner_head", p -> new ResonantMinerItem(OukaBlocks.RESONANT_MINER_HEAD, p));
    public static final PhaseResonanceMinerItem PHASE_RESONANCE_MINER = register("phase_resonance_miner", p -> new PhaseResonanceMinerItem(OukaBlocks.PHASE_RESONANCE_MINER, p));
    /**
     * The machines from here to LOGISTICS_SKYPORT all use the two-argument PartMachineItem
     * constructor and pass no hint lines from this class.
     */
    public static final PartMachineItem FISSION_CORE = register("heavy_duty_fission_core", p -> new PartMachineItem(OukaBlocks.FISSION_CORE, p));
    public static final PartMachineItem BIOREACTOR = register("bio_reactor_culture_vat", p -> new PartMachineItem(OukaBlocks.BIOREACTOR, p));
    public static final PartMachineItem SOLAR_TOWER = register("solar_thermal_tower", p -> new PartMachineItem(OukaBlocks.SOLAR_TOWER, p));
    public static final PartMachineItem HELIOSTAT = register("heliostat", p -> new PartMachineItem(OukaBlocks.HELIOSTAT, p));
    public static final PartMachineItem MOLTEN_SALT_SOLAR_TOWER = register("molten_salt_solar_tower", p -> new PartMachineItem(OukaBlocks.MOLTEN_SALT_SOLAR_TOWER, p));
    public static final PartMachineItem TRACKING_HELIOSTAT = register("tracking_heliostat", p -> new PartMachineItem(OukaBlocks.TRACKING_HELIOSTAT, p));
    public static final PartMachineItem WIND_TURBINE = register("wind_turbine", p -> new PartMachineItem(OukaBlocks.WIND_TURBINE, p));
    public static final PartMachineItem WIND_TURBINE_HAYATE = register("wind_turbine_hayate", p -> new PartMachineItem(OukaBlocks.WIND_TURBINE_HAYATE, p));
    public static final PartMachineItem TIMBER_MILL = register("automated_timber_mill", p -> new PartMachineItem(OukaBlocks.TIMBER_MILL, p));
    public static final PartMachineItem DRONE_PORT = register("logistics_drone_port", p -> new PartMachineItem(OukaBlocks.DRONE_PORT, p));
    public static final PartMachineItem LOGISTICS_SKYPORT = register("logistics_skyport", p -> new PartMachineItem(OukaBlocks.LOGISTICS_SKYPORT, p));
    /**
     * Capacity and rate come from Tier3B6Numbers rather than literals, so changing those constants
     * also changes this storage hint. The flywheel on the next line follows the same pattern with
     * its own pair.
     */
    public static final PartMachineItem MOLTEN_SALT_EXCHANGER = register("molten_salt_exchanger", p -> new PartMachineItem(OukaBlocks.MOLTEN_SALT_EXCHANGER, p, PowerHints.stores(Tier3B6Numbers.SALT_CAPACITY, Tier3B6Numbers.SALT_RATE)));
    public static final PartMachineItem INDUSTRIAL_FLYWHEEL_STORAGE = register("industrial_flywheel_storage", p -> new PartMachineItem(OukaBlocks.INDUSTRIAL_FLYWHEEL_STORAGE, p, PowerHints.stores(Tier3B6Numbers.FLYWHEEL_CAPACITY, Tier3B6Numbers.FLYWHEEL_RATE)));
    /**
     * The cooling tower's single hint carries WaterRecycle.MAX_OFFER through
     * PowerHints.offersWater. The console after it shows Tier3B6Numbers.CONSOLE_RANGE.
     */
    public static final PartMachineItem COOLING_TOWER = register("cooling_tower", p -> new PartMachineItem(OukaBlocks.COOLING_TOWER, p, PowerHints.offersWater(WaterRecycle.MAX_OFFER)));
    public static final PartMachineItem PLANT_CONTROL_CONSOLE = register("plant_control_console", p -> new PartMachineItem(OukaBlocks.PLANT_CONTROL_CONSOLE, p, PowerHints.lists(Tier3B6Numbers.CONSOLE_RANGE)));
    /**
     * From here to CATALYTIC_SMELTING_FURNACE, each machine passes its own block's spec to
     * hints(...). Every hint line therefore tracks that block's ProcessSpec, and no extra lines
     * are appended.
     */
    public static final PartMachineItem VACUUM_PUMP = register("vacuum_pump", p -> new PartMachineItem(OukaBlocks.VACUUM_PUMP, p, hints(OukaBlocks.VACUUM_PUMP.spec())));
    public static final PartMachineItem GAS_COMPRESSOR = register("gas_compressor", p -> new PartMachineItem(OukaBlocks.GAS_COMPRESSOR, p, hints(OukaBlocks.GAS_COMPRESSOR.spec())));
    public static final PartMachineItem COOLANT_CIRCULATION_PUMP = register("coolant_circulation_pump", p -> new PartMachineItem(OukaBlocks.COOLANT_CIRCULATION_PUMP, p, hints(OukaBlocks.COOLANT_CIRCULATION_PUMP.spec())));
    public static final PartMachineItem SUPERSONIC_JET_MILL = register("supersonic_jet_mill", p -> new PartMachineItem(OukaBlocks.SUPERSONIC_JET_MILL, p, hints(OukaBlocks.SUPERSONIC_JET_MILL.spec())));
    public static final PartMachineItem CRYO_OXYGEN_EXTRACTOR = register("cryo_oxygen_extractor", p -> new PartMachineItem(OukaBlocks.CRYO_OXYGEN_EXTRACTOR, p, hints(OukaBlocks.CRYO_OXYGEN_EXTRACTOR.spec())));
    public static final PartMachineItem CRYSTAL_PULLING_FURNACE = register("crystal_pulling_furnace", p -> new PartMachineItem(OukaBlocks.CRYSTAL_PULLING_FURNACE, p, hints(OukaBlocks.CRYSTAL_PULLING_FURNACE.spec())));
    public static final PartMachineItem LASER_ABLATION_BED = register("laser_ablation_bed", p -> new PartMachineItem(OukaBlocks.LASER_ABLATION_BED, p, hints(OukaBlocks.LASER_ABLATION_BED.spec())));
    public static final PartMachineItem HIGH_PRESSURE_ION_IMPLANTER = register("high_pressure_ion_implanter", p -> new PartMachineItem(OukaBlocks.HIGH_PRESSURE_ION_IMPLANTER, p, hints(OukaBlocks.HIGH_PRESSURE_ION_IMPLANTER.spec())));
    public static final PartMachineItem AUTO_CALIBRATION_MANIPULATOR = register("auto_calibration_manipulator", p -> new PartMachineItem(OukaBlocks.AUTO_CALIBRATION_MANIPULATOR, p, hints(OukaBlocks.AUTO_CALIBRATION_MANIPULATOR.spec())));
    public static final PartMachineItem CLEANROOM_FILTER_UNIT = register("cleanroom_filter_unit", p -> new PartMachineItem(OukaBlocks.CLEANROOM_FILTER_UNIT, p, hints(OukaBlocks.CLEANROOM_FILTER_UNIT.spec())));
    public static final PartMachineItem CATALYTIC_SMELTING_FURNACE = register("catalytic_smelting_furnace", p -> new PartMachineItem(OukaBlocks.CATALYTIC_SMELTING_FURNACE, p, hints(OukaBlocks.CATALYTIC_SMELTING_FURNACE.spec())));
    /**
     * The crank, dynamo, MHD channel and thermoacoustic generators are plain block items with no
     * spec hints.
     */
    public static final BlockItem HAND_CRANK_GENERATOR = register("hand_crank_generator", p -> new BlockItem(OukaBlocks.HAND_CRANK_GENERATOR, p));
    public static final BlockItem DYNAMO_CRANK = register("dynamo_crank", p -> new BlockItem(OukaBlocks.DYNAMO_CRANK, p));
    public static final BlockItem MHD_MAGMA_CHANNEL = register("mhd_magma_channel", p -> new BlockItem(OukaBlocks.MHD_MAGMA_CHANNEL, p));
    public static final BlockItem THERMOACOUSTIC_RESONATOR = register("thermoacoustic_resonator", p -> new BlockItem(OukaBlocks.THERMOACOUSTIC_RESONATOR, p));
    public static final PartMachineItem VACUUM_SINTERING_FURNACE = register("vacuum_sintering_furnace", p -> new PartMachineItem(OukaBlocks.VACUUM_SINTERING_FURNACE, p, hints(OukaBlocks.VACUUM_SINTERING_FURNACE.spec())));
    /**
     * The hot isostatic press, rotary calciner, coil winder, pyrolytic carbon press and catalyst
     * pelletiser use the two-argument form. They carry no hint lines from here, even though later
     * materials name them in madeBy.
     */
    public static final PartMachineItem HOT_ISOSTATIC_PRESS = register("hot_isostatic_press", p -> new PartMachineItem(OukaBlocks.HOT_ISOSTATIC_PRESS, p));
    public static final PartMachineItem ROTARY_CALCINER = register("rotary_calciner", p -> new PartMachineItem(OukaBlocks.ROTARY_CALCINER, p));
    public static final PartMachineItem SUPERCONDUCTING_COIL_WINDER = register("superconducting_coil_winder", p -> new PartMachineItem(OukaBlocks.SUPERCONDUCTING_COIL_WINDER, p));
    /**
     * The carbide forge, gas centrifuge tower, heavy water electrolyser and electrolytic refining
     * cell take spec hints. The presses in between do not.
     */
    public static final PartMachineItem CARBIDE_FORGE = register("carbide_forge", p -> new PartMachineItem(OukaBlocks.CARBIDE_FORGE, p, hints(OukaBlocks.CARBIDE_FORGE.spec())));
    public static final PartMachineItem GAS_CENTRIFUGE_TOWER = register("gas_centrifuge_tower", p -> new PartMachineItem(OukaBlocks.GAS_CENTRIFUGE_TOWER, p, hints(OukaBlocks.GAS_CENTRIFUGE_TOWER.spec())));
    public static final PartMachineItem HEAVY_WATER_ELECTROLYSER = register("heavy_water_electrolyser", p -> new PartMachineItem(OukaBlocks.HEAVY_WATER_ELECTROLYSER, p, hints(OukaBlocks.HEAVY_WATER_ELECTROLYSER.spec())));
    public static final PartMachineItem PYROLYTIC_CARBON_PRESS = register("pyrolytic_carbon_press", p -> new PartMachineItem(OukaBlocks.PYROLYTIC_CARBON_PRESS, p));
    public static final PartMachineItem ELECTROLYTIC_REFINING_CELL = register("electrolytic_refining_cell", p -> new PartMachineItem(OukaBlocks.ELECTROLYTIC_REFINING_CELL, p, hints(OukaBlocks.ELECTROLYTIC_REFINING_CELL.spec())));
    public static final PartMachineItem CATALYST_PELLETISER = register("catalyst_pelletiser", p -> new PartMachineItem(OukaBlocks.CATALYST_PELLETISER, p));
    /**
     * The statue item carries WroughtIronStatueItem.USE as its only hint line.
     */
    public static final WroughtIronStatueItem WROUGHT_IRON_STATUE = register("wrought_iron_statue", p -> new WroughtIronStatueItem(OukaBlocks.WROUGHT_IRON_STATUE, p, WroughtIronStatueItem.USE));
    public static final TreasuryDoorItem TREASURY_DOOR = register("treasury_door", p -> new TreasuryDoorItem(OukaBlocks.TREASURY_DOOR, p));
    /**
     * Three furnishings use FurnitureCellsItem: igusa tatami, gold leaf byobu and koto zither. The
     * rest of the set uses WashitsuBlockItem, and both take any number of trailing hint components
     * in the order listed.
     */
    public static final FurnitureCellsItem IGUSA_TATAMI = register("igusa_tatami", p -> new FurnitureCellsItem(OukaBlocks.IGUSA_TATAMI, p, WashitsuBlockItem.HINT_HERI, WashitsuBlockItem.HINT_ROOM));
    public static final WashitsuBlockItem CHECKERED_TATAMI = register("checkered_tatami", p -> new WashitsuBlockItem(OukaBlocks.CHECKERED_TATAMI, p, WashitsuBlockItem.HINT_CHECKERED, WashitsuBlockItem.HINT_ROOM));
    /**
     * Hints are optional. HINOKI_ENGAWA, JURAKU_WALL, KAMOI_LINTEL, SHIBORI_TOKOBASHIRA and
     * SUISEKI_STONE register with none.
     */
    public static final WashitsuBlockItem HINOKI_ENGAWA = register("hinoki_engawa", p -> new WashitsuBlockItem(OukaBlocks.HINOKI_ENGAWA, p));
    public static final WashitsuBlockItem SUGI_CEILING_PLANKS = register("sugi_ceiling_planks", p -> new WashitsuBlockItem(OukaBlocks.SUGI_CEILING_PLANKS, p, WashitsuBlockItem.HINT_CEILING));
    public static final WashitsuBlockItem JURAKU_WALL = register("juraku_wall", p -> new WashitsuBlockItem(OukaBlocks.JURAKU_WALL, p));
    public static final WashitsuBlockItem KAMOI_LINTEL = register("kamoi_lintel", p -> new WashitsuBlockItem(OukaBlocks.KAMOI_LINTEL, p));
    /**
     * The garden and threshold pieces take their single hint from GardenHints instead of the
     * WashitsuBlockItem constants.
     */
    public static final WashitsuBlockItem SHIKII_SILL = register("shikii_sill", p -> new WashitsuBlockItem(OukaBlocks.SHIKII_SILL, p, GardenHints.SHIKII_SILL));
    /**
     * The Ryusei guideway, stop coil and dispatch console blocks also register through
     * WashitsuBlockItem, each with two lines from RyuseiHints.
     */
    public static final WashitsuBlockItem RYUSEI_GUIDEWAY_NODE = register("ryusei_guideway_node", p -> new WashitsuBlockItem(OukaBlocks.RYUSEI_GUIDEWAY_NODE, p, RyuseiHints.GUIDEWAY_NODE, RyuseiHints.GUIDEWAY_LIMITS));
    public static final WashitsuBlockItem RYUSEI_STOP_COIL = register("ryusei_stop_coil", p -> new WashitsuBlockItem(OukaBlocks.RYUSEI_STOP_COIL, p, RyuseiHints.STOP_COIL, RyuseiHints.STOP_COIL_PLATFORM));
    public static final WashitsuBlockItem RYUSEI_DISPATCH_CONSOLE = register("ryusei_dispatch_console", p -> new WashitsuBlockItem(OukaBlocks.RYUSEI_DISPATCH_CONSOLE, p, RyuseiHints.DISPATCH_CONSOLE, RyuseiHints.DISPATCH_RECALL));
    /**
     * Sliding screens pair HINT_SLIDE with a second line. Shoji puts HINT_SLIDE first, while
     * fusuma puts its own line first.
     */
    public static final WashitsuBlockItem SHOJI_SCREEN = register("shoji_screen", p -> new WashitsuBlockItem(OukaBlocks.SHOJI_SCREEN, p, WashitsuBlockItem.HINT_SLIDE, WashitsuBlockItem.HINT_PAIR));
    public static final WashitsuBlockItem FUSUMA_SCREEN = register("fusuma_screen", p -> new WashitsuBlockItem(OukaBlocks.FUSUMA_SCREEN, p, WashitsuBlockItem.HINT_FUSUMA, WashitsuBlockItem.HINT_SLIDE));
    public static final WashitsuBlockItem RANMA_TRANSOM = register("ranma_transom", p -> new WashitsuBlockItem(OukaBlocks.RANMA_TRANSOM, p, WashitsuBlockItem.HINT_RANMA));
    public static final FurnitureCellsItem GOLD_LEAF_BYOBU = register("gold_leaf_byobu", p -> new FurnitureCellsItem(OukaBlocks.GOLD_LEAF_BYOBU, p, WashitsuBlockItem.HINT_BYOBU));
    /**
     * Hanging items share HINT_HANG as the first line and add a line of their own, so sudare and
     * misu blind end up with identical hints.
     */
    public static final WashitsuBlockItem BAMBOO_SUDARE = register("bamboo_sudare", p -> new WashitsuBlockItem(OukaBlocks.BAMBOO_SUDARE, p, WashitsuBlockItem.HINT_HANG, WashitsuBlockItem.HINT_SUDARE));
    public static final WashitsuBlockItem INDIGO_NOREN = register("indigo_noren", p -> new WashitsuBlockItem(OukaBlocks.INDIGO_NOREN, p, WashitsuBlockItem.HINT_HANG, WashitsuBlockItem.HINT_NOREN));
    public static final WashitsuBlockItem ZELKOVA_CHABUDAI = register("zelkova_chabudai", p -> new WashitsuBlockItem(OukaBlocks.ZELKOVA_CHABUDAI, p, WashitsuBlockItem.HINT_TABLE));
    public static final WashitsuBlockItem BROCADE_ZABUTON = register("brocade_zabuton", p -> new WashitsuBlockItem(OukaBlocks.BROCADE_ZABUTON, p, WashitsuBlockItem.HINT_SIT));
    public static final WashitsuBlockItem ZAISU_KYOSOKU = register("zaisu_kyosoku", p -> new WashitsuBlockItem(OukaBlocks.ZAISU_KYOSOKU, p, WashitsuBlockItem.HINT_SIT, WashitsuBlockItem.HINT_ZAISU));
    public static final WashitsuBlockItem KIRI_TANSU = register("kiri_tansu", p -> new WashitsuBlockItem(OukaBlocks.KIRI_TANSU, p, WashitsuBlockItem.HINT_TANSU));
    /**
     * Tabletop pieces lead with HINT_ON_TABLE, then one line for the specific piece.
     */
    public static final WashitsuBlockItem MATCHA_SET = register("matcha_set", p -> new WashitsuBlockItem(OukaBlocks.MATCHA_SET, p, WashitsuBlockItem.HINT_ON_TABLE, WashitsuBlockItem.HINT_MATCHA));
    public static final WashitsuBlockItem URUSHI_JUBAKO = register("urushi_jubako", p -> new WashitsuBlockItem(OukaBlocks.URUSHI_JUBAKO, p, WashitsuBlockItem.HINT_ON_TABLE, WashitsuBlockItem.HINT_JUBAKO));
    public static final WashitsuBlockItem SHIBORI_TOKOBASHIRA = register("shibori_tokobashira", p -> new WashitsuBlockItem(OukaBlocks.SHIBORI_TOKOBASHIRA, p));
    public static final WashitsuBlockItem KAKEJIKU_SCROLL = register("kakejiku_scroll", p -> new WashitsuBlockItem(OukaBlocks.KAKEJIKU_SCROLL, p, WashitsuBlockItem.HINT_KAKEJIKU, WashitsuBlockItem.HINT_SEASONS));
    public static final WashitsuBlockItem BAMBOO_IKEBANA = register("bamboo_ikebana", p -> new WashitsuBlockItem(OukaBlocks.BAMBOO_IKEBANA, p, WashitsuBlockItem.HINT_SEASONS));
    public static final WashitsuBlockItem KATANAKAKE_STAND = register("katanakake_stand", p -> new WashitsuBlockItem(OukaBlocks.KATANAKAKE_STAND, p, WashitsuBlockItem.HINT_KATANAKAKE, WashitsuBlockItem.HINT_KATANAKAKE_MOUNT));
    public static final WashitsuBlockItem CELADON_KORO = register("celadon_koro", p -> new WashitsuBlockItem(OukaBlocks.CELADON_KORO, p, WashitsuBlockItem.HINT_KORO));
    public static final WashitsuBlockItem SUISEKI_STONE = register("suiseki_stone", p -> new WashitsuBlockItem(OukaBlocks.SUISEKI_STONE, p));
    /**
     * Lamps share HINT_LAMP. ROKKAKU_BONBORI adds a second line, and BRONZE_TSURI_DORO puts
     * HINT_HANG before HINT_LAMP.
     */
    public static final WashitsuBlockItem SQUARE_ANDON = register("square_andon", p -> new WashitsuBlockItem(OukaBlocks.SQUARE_ANDON, p, WashitsuBlockItem.HINT_LAMP));
    public static final WashitsuBlockItem ROKKAKU_BONBORI = register("rokkaku_bonbori", p -> new WashitsuBlockItem(OukaBlocks.ROKKAKU_BONBORI, p, WashitsuBlockItem.HINT_LAMP, WashitsuBlockItem.HINT_BONBORI));
    public static final WashitsuBlockItem YUKIMI_TORO = register("yukimi_toro", p -> new WashitsuBlockItem(OukaBlocks.YUKIMI_TORO, p, WashitsuBlockItem.HINT_TORO));
    public static final WashitsuBlockItem SHISHI_ODOSHI = register("shishi_odoshi", p -> new WashitsuBlockItem(OukaBlocks.SHISHI_ODOSHI, p, WashitsuBlockItem.HINT_SHISHI_ODOSHI));
    public static final WashitsuBlockItem SHIORI_GATE = register("shiori_gate", p -> new WashitsuBlockItem(OukaBlocks.SHIORI_GATE, p, GardenHints.SHIORI_GATE));
    public static final WashitsuBlockItem TSUKUBAI_BASIN = register("tsukubai_basin", p -> new WashitsuBlockItem(OukaBlocks.TSUKUBAI_BASIN, p, GardenHints.TSUKUBAI));
    public static final WashitsuBlockItem KAKEI_SPOUT = register("kakei_spout", p -> new WashitsuBlockItem(OukaBlocks.KAKEI_SPOUT, p, GardenHints.KAKEI));
    public static final WashitsuBlockItem SUIKINKUTSU = register("suikinkutsu", p -> new WashitsuBlockItem(OukaBlocks.SUIKINKUTSU, p, GardenHints.SUIKINKUTSU));
    public static final WashitsuBlockItem IZUTSU_WELL = register("izutsu_well", p -> new WashitsuBlockItem(OukaBlocks.IZUTSU_WELL, p, GardenHints.IZUTSU_WELL));
    public static final WashitsuBlockItem VERMILION_RAILING = register("vermilion_railing", p -> new WashitsuBlockItem(OukaBlocks.VERMILION_RAILING, p, GardenHints.RAILING));
    public static final WashitsuBlockItem OKI_DORO_LANTERN = register("oki_doro_lantern", p -> new WashitsuBlockItem(OukaBlocks.OKI_DORO_LANTERN, p, WashitsuBlockItem.HINT_LAMP));
    public static final WashitsuBlockItem IRON_FURIN = register("iron_furin", p -> new WashitsuBlockItem(OukaBlocks.IRON_FURIN, p, WashitsuBlockItem.HINT_HANG, WashitsuBlockItem.HINT_FURIN));
    public static final WashitsuBlockItem KAYA_GO_SHOGI_BOARD = register("kaya_go_shogi_board", p -> new WashitsuBlockItem(OukaBlocks.KAYA_GO_SHOGI_BOARD, p, WashitsuBlockItem.HINT_GO, WashitsuBlockItem.HINT_GO_TURN));
    /**
     * From here most furnishings draw their line from FurnishingHints, one constant per piece.
     */
    public static final WashitsuBlockItem CHOCHIN_LANTERN = register("chochin_lantern", p -> new WashitsuBlockItem(OukaBlocks.CHOCHIN_LANTERN, p, FurnishingHints.CHOCHIN));
    public static final WashitsuBlockItem GLASS_FURIN = register("glass_furin", p -> new WashitsuBlockItem(OukaBlocks.GLASS_FURIN, p, FurnishingHints.GLASS_FURIN));
    public static final WashitsuBlockItem TAIKO_DRUM = register("taiko_drum", p -> new WashitsuBlockItem(OukaBlocks.TAIKO_DRUM, p, FurnishingHints.TAIKO_DRUM));
    public static final FurnitureCellsItem KOTO_ZITHER = register("koto_zither", p -> new FurnitureCellsItem(OukaBlocks.KOTO_ZITHER, p, FurnishingHints.KOTO));
    public static final WashitsuBlockItem KADOMATSU_GATE_PINE = register("kadomatsu_gate_pine", p -> new WashitsuBlockItem(OukaBlocks.KADOMATSU_GATE_PINE, p, GardenHints.KADOMATSU));
    public static final WashitsuBlockItem DARUMA_DOLL = register("daruma_doll", p -> new WashitsuBlockItem(OukaBlocks.DARUMA_DOLL, p, FurnishingHints.DARUMA));
    public static final WashitsuBlockItem KOINOBORI_POLE = register("koinobori_pole", p -> new WashitsuBlockItem(OukaBlocks.KOINOBORI_POLE, p, FurnishingHints.KOINOBORI));
    public static final WashitsuBlockItem BONSAI_STAND = register("bonsai_stand", p -> new WashitsuBlockItem(OukaBlocks.BONSAI_STAND, p, FurnishingHints.BONSAI));
    public static final WashitsuBlockItem FUTON_STACK = register("futon_stack", p -> new WashitsuBlockItem(OukaBlocks.FUTON_STACK, p, FurnishingHints.FUTON));
    /**
     * HISHI_GOSHI_SHOJI and ASANOHA_SHOJI share the same two lines, HINT_SLIDE then HINT_MOTIF.
     */
    public static final WashitsuBlockItem HISHI_GOSHI_SHOJI = register("hishi_goshi_shoji", p -> new WashitsuBlockItem(OukaBlocks.HISHI_GOSHI_SHOJI, p, WashitsuBlockItem.HINT_SLIDE, WashitsuBlockItem.HINT_MOTIF));
    public static final WashitsuBlockItem YUKIMI_SHOJI = register("yukimi_shoji", p -> new WashitsuBlockItem(OukaBlocks.YUKIMI_SHOJI, p, WashitsuBlockItem.HINT_SLIDE, FurnishingHints.YUKIMI));
    public static final WashitsuBlockItem TAIKO_FUSUMA = register("taiko_fusuma", p -> new WashitsuBlockItem(OukaBlocks.TAIKO_FUSUMA, p, WashitsuBlockItem.HINT_SLIDE, FurnishingHints.TAIKO));
    public static final WashitsuBlockItem MISU_BLIND = register("misu_blind", p -> new WashitsuBlockItem(OukaBlocks.MISU_BLIND, p, WashitsuBlockItem.HINT_HANG, WashitsuBlockItem.HINT_SUDARE));
    public static final WashitsuBlockItem SEMBON_GOSHI_DOOR = register("sembon_goshi_door", p -> new WashitsuBlockItem(OukaBlocks.SEMBON_GOSHI_DOOR, p, WashitsuBlockItem.HINT_SLIDE, FurnishingHints.LATTICE_DOOR));
    public static final WashitsuBlockItem ASANOHA_SHOJI = register("asanoha_shoji", p -> new WashitsuBlockItem(OukaBlocks.ASANOHA_SHOJI, p, WashitsuBlockItem.HINT_SLIDE, WashitsuBlockItem.HINT_MOTIF));
    public static final WashitsuBlockItem AMADO_SHUTTER = register("amado_shutter", p -> new WashitsuBlockItem(OukaBlocks.AMADO_SHUTTER, p, WashitsuBlockItem.HINT_SLIDE, FurnishingHints.AMADO));
    public static final WashitsuBlockItem KOSHI_MADO = register("koshi_mado", p -> new WashitsuBlockItem(OukaBlocks.KOSHI_MADO, p, FurnishingHints.WINDOW));
    public static final WashitsuBlockItem MARU_MADO = register("maru_mado", p -> new WashitsuBlockItem(OukaBlocks.MARU_MADO, p, FurnishingHints.ROUND_WINDOW));
    public static final WashitsuBlockItem TSUITATE_SCREEN = register("tsuitate_screen", p -> new WashitsuBlockItem(OukaBlocks.TSUITATE_SCREEN, p, FurnishingHints.TSUITATE));
    public static final WashitsuBlockItem RADEN_BUNDAI = register("raden_bundai", p -> new WashitsuBlockItem(OukaBlocks.RADEN_BUNDAI, p, FurnishingHints.BUNDAI));
    public static final WashitsuBlockItem CHIGAI_DANA = register("chigai_dana", p -> new WashitsuBlockItem(OukaBlocks.CHIGAI_DANA, p, FurnishingHints.CHIGAI));
    public static final WashitsuBlockItem KARIN_PLANK_STAND = register("karin_plank_stand", p -> new WashitsuBlockItem(OukaBlocks.KARIN_PLANK_STAND, p, FurnishingHints.PLANK_STAND));
    public static final WashitsuBlockItem GOLD_CHAGAMA = register("gold_chagama", p -> new WashitsuBlockItem(OukaBlocks.GOLD_CHAGAMA, p, FurnishingHints.KETTLE));
    public static final WashitsuBlockItem BRONZE_TSURI_DORO = register("bronze_tsuri_doro", p -> new WashitsuBlockItem(OukaBlocks.BRONZE_TSURI_DORO, p, WashitsuBlockItem.HINT_HANG, WashitsuBlockItem.HINT_LAMP));
    public static final WashitsuBlockItem MAKURA_BYOBU = register("makura_byobu", p -> new WashitsuBlockItem(OukaBlocks.MAKURA_BYOBU, p, FurnishingHints.MAKURA));
    public static final WashitsuBlockItem IKO_GARMENT_RACK = register("iko_garment_rack", p -> new WashitsuBlockItem(OukaBlocks.IKO_GARMENT_RACK, p, FurnishingHints.IKO));
    public static final WashitsuBlockItem KENDAI_LECTERN = register("kendai_lectern", p -> new WashitsuBlockItem(OukaBlocks.KENDAI_LECTERN, p, FurnishingHints.KENDAI));
    public static final WashitsuBlockItem OZEN_TRAY = register("ozen_tray", p -> new WashitsuBlockItem(OukaBlocks.OZEN_TRAY, p, WashitsuBlockItem.HINT_ON_TABLE, FurnishingHints.OZEN));
    public static final WashitsuBlockItem TOKKURI_SET = register("tokkuri_set", p -> new WashitsuBlockItem(OukaBlocks.TOKKURI_SET, p, WashitsuBlockItem.HINT_ON_TABLE, FurnishingHints.TOKKURI));
    public static final WashitsuBlockItem TOKOGAMACHI_STEP = register("tokogamachi_step", p -> new WashitsuBlockItem(OukaBlocks.TOKOGAMACHI_STEP, p, FurnishingHints.STEP));
    public static final WashitsuBlockItem SHOIN_DESK_WINDOW = register("shoin_desk_window", p -> new WashitsuBlockItem(OukaBlocks.SHOIN_DESK_WINDOW, p, FurnishingHints.SHOIN));
    public static final WashitsuBlockItem IRORI_HEARTH = register("irori_hearth", p -> new WashitsuBlockItem(OukaBlocks.IRORI_HEARTH, p, FurnishingHints.IRORI));
    public static final WashitsuBlockItem JIZAI_HOOK_POT = register("jizai_hook_pot", p -> new WashitsuBlockItem(OukaBlocks.JIZAI_HOOK_POT, p, FurnishingHints.POT));
    public static final WashitsuBlockItem HIBACHI_BRAZIER = register("hibachi_brazier", p -> new WashitsuBlockItem(OukaBlocks.HIBACHI_BRAZIER, p, FurnishingHints.HIBACHI));
    /**
     * The garden ground and stone pieces each take a single FurnishingHints line.
     */
    public static final WashitsuBlockItem RAKED_GRAVEL = register("raked_gravel", p -> new WashitsuBlockItem(OukaBlocks.RAKED_GRAVEL, p, FurnishingHints.RAKED_GRAVEL));
    public static final WashitsuBlockItem GRAVEL_CURB = register("gravel_curb", p -> new WashitsuBlockItem(OukaBlocks.GRAVEL_CURB, p, FurnishingHints.GRAVEL_CURB));
    public static final WashitsuBlockItem SANZON_STONE_TRIAD = register("sanzon_stone_triad", p -> new WashitsuBlockItem(OukaBlocks.SANZON_STONE_TRIAD, p, FurnishingHints.TRIAD));
    public static final WashitsuBlockItem TALL_STANDING_STONE = register("tall_standing_stone", p -> new WashitsuBlockItem(OukaBlocks.TALL_STANDING_STONE, p, FurnishingHints.TALL_STONE));
    public static final WashitsuBlockItem TOBI_ISHI = register("tobi_ishi", p -> new WashitsuBlockItem(OukaBlocks.TOBI_ISHI, p, FurnishingHints.TOBI));
    public static final WashitsuBlockItem SHIKI_ISHI_PATH = register("shiki_ishi_path", p -> new WashitsuBlockItem(OukaBlocks.SHIKI_ISHI_PATH, p, FurnishingHints.SHIKI));
    public static final WashitsuBlockItem MOSS_MOUND = register("moss_mound", p -> new WashitsuBlockItem(OukaBlocks.MOSS_MOUND, p, FurnishingHints.MOUND));
    public static final WashitsuBlockItem BAMBOO_FENCE_CLOSE = register("bamboo_fence_close", p -> new WashitsuBlockItem(OukaBlocks.BAMBOO_FENCE_CLOSE, p, FurnishingHints.BAMBOO_CLOSE));
    public static final WashitsuBlockItem BAMBOO_FENCE_OPEN = register("bamboo_fence_open", p -> new WashitsuBlockItem(OukaBlocks.BAMBOO_FENCE_OPEN, p, FurnishingHints.BAMBOO_OPEN));
    /**
     * The domain barrier registers as a plain block item among the furnishings, with no hints.
     */
    public static final BlockItem DOMAIN_BARRIER = register("domain_barrier", p -> new BlockItem(OukaBlocks.DOMAIN_BARRIER, p));
    /**
     * The cryo compressor takes spec hints, while the quantum cryo synthesizer after it uses the
     * two-argument form.
     */
    public static final PartMachineItem CRYO_COMPRESSOR = register("cryo_compressor", p -> new PartMachineItem(OukaBlocks.CRYO_COMPRESSOR, p, hints(OukaBlocks.CRYO_COMPRESSOR.spec())));
    public static final PartMachineItem QUANTUM_CRYO_SYNTHESIZER = register("quantum_cryo_synthesizer", p -> new PartMachineItem(OukaBlocks.QUANTUM_CRYO_SYNTHESIZER, p));
    /**
     * Each cryo ice variant and the two thermal blocks are plain block items, one per block.
     */
    public static final BlockItem STABILISED_FROSTED_ICE = register("stabilised_frosted_ice", p -> new BlockItem(OukaBlocks.STABILISED_FROSTED_ICE, p));
    public static final BlockItem DEUTERIUM_CRYO_ICE = register("deuterium_cryo_ice", p -> new BlockItem(OukaBlocks.DEUTERIUM_CRYO_ICE, p));
    public static final BlockItem AMORPHOUS_GLASS_ICE = register("amorphous_glass_ice", p -> new BlockItem(OukaBlocks.AMORPHOUS_GLASS_ICE, p));
    public static final BlockItem SUPERIONIC_ICE = register("superionic_ice", p -> new BlockItem(OukaBlocks.SUPERIONIC_ICE, p));
    public static final BlockItem BEC_CRYO_ICE = register("bec_cryo_ice", p -> new BlockItem(OukaBlocks.BEC_CRYO_ICE, p));
    public static final BlockItem SAKURA_CHRONO_ICE = register("sakura_chrono_ice", p -> new BlockItem(OukaBlocks.SAKURA_CHRONO_ICE, p));
    public static final BlockItem CRYO_THERMAL_CORE = register("cryo_thermal_core", p -> new BlockItem(OukaBlocks.CRYO_THERMAL_CORE, p));
    public static final BlockItem TPV_THERMAL_CELL = register("tpv_thermal_cell", p -> new BlockItem(OukaBlocks.TPV_THERMAL_CELL, p));
    /**
     * Items below are mostly standalone items with no block. HEAVY_CORE_INGOT is a MaterialItem
     * with no hint lines, separate from the heavy_core_block block item above.
     */
    public static final MaterialItem HEAVY_CORE_INGOT = register("heavy_core_ingot", p -> new MaterialItem(p));
    /**
     * stacksTo(1) limits a stack to one item. Tools, cards and devices below use it, while
     * materials keep the default stack size.
     */
    public static final OukaCasterItem OUKA_CASTER = register("ouka_caster", p -> new OukaCasterItem(p.stacksTo(1)));
    public static final DanmakuFocusItem DANMAKU_FOCUS = register("danmaku_focus", p -> new DanmakuFocusItem(p.stacksTo(1)));
    public static final AuraCapsuleItem AURA_CAPSULE = register("aura_capsule", p -> new AuraCapsuleItem(p));
    public static final DimensionalUplinkPdaItem DIMENSIONAL_UPLINK_PDA = register("dimensional_uplink_pda", p -> new DimensionalUplinkPdaItem(p.stacksTo(1)));
    public static final ResonanceLinkerItem RESONANCE_LINKER = register("resonance_linker", p -> new ResonanceLinkerItem(p.stacksTo(1)));
    public static final DroneRouteCardItem DRONE_ROUTE_CARD = register("drone_route_card", p -> new DroneRouteCardItem(p.stacksTo(1)));
    /**
     * Armour is built as MaterialItem. humanoidArmor(material, type) adds the armour setup to the
     * properties before construction, every piece carries the FULL_SET hint, and the four pieces
     * differ only in ArmorType.
     */
    public static final MaterialItem HAZARD_EXOSKELETON_HELMET = register("hazard_exoskeleton_helmet", p -> new MaterialItem(p.humanoidArmor(HazardExoskeleton.MATERIAL, ArmorType.HELMET), HazardExoskeleton.FULL_SET));
    public static final MaterialItem HAZARD_EXOSKELETON_CHESTPLATE = register("hazard_exoskeleton_chestplate", p -> new MaterialItem(p.humanoidArmor(HazardExoskeleton.MATERIAL, ArmorType.CHESTPLATE), HazardExoskeleton.FULL_SET));
    public static final MaterialItem HAZARD_EXOSKELETON_LEGGINGS = register("hazard_exoskeleton_leggings", p -> new MaterialItem(p.humanoidArmor(HazardExoskeleton.MATERIAL, ArmorType.LEGGINGS), HazardExoskeleton.FULL_SET));
    public static final MaterialItem HAZARD_EXOSKELETON_BOOTS = register("hazard_exoskeleton_boots", p -> new MaterialItem(p.humanoidArmor(HazardExoskeleton.MATERIAL, ArmorType.BOOTS), HazardExoskeleton.FULL_SET));
    /**
     * The wrench is a MaterialItem limited to one per stack, with the two OmniWrench hint lines.
     */
    public static final MaterialItem OMNI_WRENCH = register("omni_wrench", p -> new MaterialItem(p.stacksTo(1), OmniWrench.HINT_SNEAK, OmniWrench.HINT_USE));
    public static final ThermalDemolitionLaser THERMAL_DEMOLITION_LASER = register("thermal_demolition_laser", p -> new ThermalDemolitionLaser(p.stacksTo(1), ThermalDemolitionLaser.HINT));
    /**
     * The blueprint carries two lines, HINT_RECORD then HINT_PLACE.
     */
    public static final CircuitBlueprintItem CIRCUIT_BLUEPRINT = register("circuit_blueprint", p -> new CircuitBlueprintItem(p.stacksTo(1), CircuitBlueprintItem.HINT_RECORD, CircuitBlueprintItem.HINT_PLACE));
    /**
     * The dagger and sigil focus are MaterialItems whose hints all come from SorceryHints: three
     * lines for the dagger, four for the focus.
     */
    public static final MaterialItem SILVER_RITE_DAGGER = register("silver_rite_dagger", p -> new MaterialItem(p.stacksTo(1), SorceryHints.DAGGER_RITE, SorceryHints.DAGGER_TIER, SorceryHints.DAGGER_SAFE));
    public static final MaterialItem SIGIL_FOCUS = register("sigil_focus", p -> new MaterialItem(p.stacksTo(1), SorceryHints.FOCUS_RAIN, SorceryHints.FOCUS_STATUS, SorceryHints.FOCUS_FILL, SorceryHints.NEEDS_VEIN));
    /**
     * SightLensItem takes three SorceryHints lines and is limited to one per stack.
     */
    public static final SightLensItem SIGHT_LENS = register("sight_lens", p -> new SightLensItem(p.stacksTo(1), SorceryHints.LENS_HOLD, SorceryHints.LENS_MODE, SorceryHints.LENS_COST));
    /**
     * WardChalkItem takes OukaBlocks.SIGIL_MARK ahead of the properties, plus four hint lines from
     * SorceryHints.
     */
    public static final WardChalkItem WARD_CHALK = register("ward_chalk", p -> new WardChalkItem(OukaBlocks.SIGIL_MARK, p, SorceryHints.CHALK_PLACE, SorceryHints.CHALK_TYPES, SorceryHints.CHALK_SIPHON, SorceryHints.CHALK_ERASE));
    /**
     * Dusts lead with CRUSHED_FROM_ORE and SMELTS_TO_INGOT. Plates carry PRESSED_FROM_INGOT and
     * PLATE_USES.
     */
    public static final MaterialItem IRON_DUST = register("iron_dust", p -> new MaterialItem(p, MaterialItem.CRUSHED_FROM_ORE, MaterialItem.SMELTS_TO_INGOT));
    /**
     * madeBy receives machine paths as plain strings, and the matching machine here,
     * electrolytic_refining_cell, is registered above under that same path. Renaming a machine's
     * path means updating every such string.
     */
    public static final MaterialItem GOLD_DUST = register("gold_dust", p -> new MaterialItem(p, MaterialItem.CRUSHED_FROM_ORE, MaterialItem.SMELTS_TO_INGOT, HeavyHints.madeBy("electrolytic_refining_cell")));
    public static final MaterialItem COPPER_DUST = register("copper_dust", p -> new MaterialItem(p, MaterialItem.CRUSHED_FROM_ORE, MaterialItem.SMELTS_TO_INGOT));
    public static final MaterialItem TITANIUM_DUST = register("titanium_dust", p -> new MaterialItem(p, MaterialItem.CRUSHED_FROM_ORE, MaterialItem.SMELTS_TO_INGOT));
    /**
     * Lithium dust has only the FROM_CENTRIFUGE line, unlike the crushed dusts around it.
     */
    public static final MaterialItem LITHIUM_DUST = register("lithium_dust", p -> new MaterialItem(p, MaterialItem.FROM_CENTRIFUGE));
    public static final MaterialItem TITANIUM_INGOT = register("titanium_ingot", p -> new MaterialItem(p));
    public static final MaterialItem IRON_PLATE = register("iron_plate", p -> new MaterialItem(p, MaterialItem.PRESSED_FROM_INGOT, MaterialItem.PLATE_USES));
    public static final MaterialItem GOLD_PLATE = register("gold_plate", p -> new MaterialItem(p, MaterialItem.PRESSED_FROM_INGOT, MaterialItem.PLATE_USES));
    public static final MaterialItem COPPER_PLATE = register("copper_plate", p -> new MaterialItem(p, MaterialItem.PRESSED_FROM_INGOT, MaterialItem.PLATE_USES));
    public static final MaterialItem OUKA_ALLOY_PLATE = register("ouka_alloy_plate", p -> new MaterialItem(p, MaterialItem.PRESSED_FROM_INGOT, MaterialItem.PLATE_USES));
    /**
     * HELIUM_3_CANISTER is read later as a fuel by ARTIFICIAL_SUN_CORE, so it must stay above that
     * field.
     */
    public static final MaterialItem HELIUM_3_CANISTER = register("helium_3_canister", p -> new MaterialItem(p, MaterialItem.FROM_REGOLITH));
    public static final MaterialItem ELECTRONIC_CIRCUIT = register("electronic_circuit", p -> new MaterialItem(p));
    public static final MaterialItem COMPOSITE_PLATE = register("composite_plate", p -> new MaterialItem(p));
    public static final MaterialItem MACHINE_FRAME = register("machine_frame", p -> new MaterialItem(p));
    /**
     * Raw ores from the quarry carry FROM_QUARRY. Their dusts carry CRUSHED_FROM_ORE, and only
     * tungsten dust adds SMELTS_TO_INGOT.
     */
    public static final MaterialItem RAW_URANIUM = register("raw_uranium", p -> new MaterialItem(p, MaterialItem.FROM_QUARRY));
    public static final MaterialItem RAW_THORIUM = register("raw_thorium", p -> new MaterialItem(p, MaterialItem.FROM_QUARRY));
    public static final MaterialItem URANIUM_DUST = register("uranium_dust", p -> new MaterialItem(p, MaterialItem.CRUSHED_FROM_ORE));
    public static final MaterialItem THORIUM_DUST = register("thorium_dust", p -> new MaterialItem(p, MaterialItem.CRUSHED_FROM_ORE));
    /**
     * Enriched uranium carries two lines: the ENRICHED constant, then madeBy for
     * gas_centrifuge_tower.
     */
    public static final MaterialItem ENRICHED_URANIUM = register("enriched_uranium", p -> new MaterialItem(p, MaterialItem.ENRICHED, HeavyHints.madeBy("gas_centrifuge_tower")));
    public static final MaterialItem URANIUM_FUEL_ROD = register("uranium_fuel_rod", p -> new MaterialItem(p));
    public static final MaterialItem THORIUM_FUEL_ROD = register("thorium_fuel_rod", p -> new MaterialItem(p));
    public static final MaterialItem CRUDE_OIL_CANISTER = register("crude_oil_canister", p -> new MaterialItem(p));
    public static final MaterialItem INDUSTRIAL_PLASTIC = register("industrial_plastic", p -> new MaterialItem(p));
    /**
     * Lubricant has only a madeBy line, unlike its neighbours crude oil and plastic, which have
     * none.
     */
    public static final MaterialItem LUBRICANT_CANISTER = register("lubricant_canister", p -> new MaterialItem(p, HeavyHints.madeBy("superconducting_fractionating_tower")));
    public static final MaterialItem STAMINA_SERUM = register("stamina_serum", p -> new MaterialItem(p, MaterialItem.FROM_BIOREACTOR));
    public static final MaterialItem RAW_TUNGSTEN = register("raw_tungsten", p -> new MaterialItem(p, MaterialItem.FROM_QUARRY));
    public static final MaterialItem TUNGSTEN_DUST = register("tungsten_dust", p -> new MaterialItem(p, MaterialItem.CRUSHED_FROM_ORE, MaterialItem.SMELTS_TO_INGOT));
    /**
     * Tungsten ingot and pure titanium ingot each name one producer, catalytic_smelting_furnace
     * and vacuum_sintering_furnace, both registered above.
     */
    public static final MaterialItem TUNGSTEN_INGOT = register("tungsten_ingot", p -> new MaterialItem(p, HeavyHints.madeBy("catalytic_smelting_furnace")));
    public static final MaterialItem TUNGSTEN_PLATE = register("tungsten_plate", p -> new MaterialItem(p, MaterialItem.PRESSED_FROM_INGOT, MaterialItem.PLATE_USES));
    public static final MaterialItem PURE_TITANIUM_INGOT = register("pure_titanium_ingot", p -> new MaterialItem(p, HeavyHints.madeBy("vacuum_sintering_furnace")));
    public static final MaterialItem TITANIUM_PLATE = register("titanium_plate", p -> new MaterialItem(p, MaterialItem.PRESSED_FROM_INGOT, MaterialItem.PLATE_USES));
    /**
     * All five ultrafine powders name supersonic_jet_mill, so a change to that machine's path
     * touches five lines here.
     */
    public static final MaterialItem ULTRAFINE_IRON_POWDER = register("ultrafine_iron_powder", p -> new MaterialItem(p, HeavyHints.madeBy("supersonic_jet_mill")));
    public static final MaterialItem ULTRAFINE_COPPER_POWDER = register("ultrafine_copper_powder", p -> new MaterialItem(p, HeavyHints.madeBy("supersonic_jet_mill")));
    public static final MaterialItem ULTRAFINE_GOLD_POWDER = register("ultrafine_gold_powder", p -> new MaterialItem(p, HeavyHints.madeBy("supersonic_jet_mill")));
    public static final MaterialItem ULTRAFINE_TITANIUM_POWDER = register("ultrafine_titanium_powder", p -> new MaterialItem(p, HeavyHints.madeBy("supersonic_jet_mill")));
    public static final MaterialItem ULTRAFINE_TUNGSTEN_POWDER = register("ultrafine_tungsten_powder", p -> new MaterialItem(p, HeavyHints.madeBy("supersonic_jet_mill")));
    public static final MaterialItem GRAPHENE_SHEET = register("graphene_sheet", p -> new MaterialItem(p, HeavyHints.madeBy("pyrolytic_carbon_press")));
    public static final MaterialItem CARBON_PLATE = register("carbon_plate", p -> new MaterialItem(p, HeavyHints.madeBy("pyrolytic_carbon_press")));
    /**
     * madeBy accepts more than one path. The billet lists vacuum_sintering_furnace and
     * carbide_forge, and the plate lists hot_isostatic_press and carbide_forge, all registered
     * above.
     */
    public static final MaterialItem TUNGSTEN_CARBIDE_BILLET = register("tungsten_carbide_billet", p -> new MaterialItem(p, HeavyHints.madeBy("vacuum_sintering_furnace", "carbide_forge")));
    public static final MaterialItem TUNGSTEN_CARBIDE_PLATE = register("tungsten_carbide_plate", p -> new MaterialItem(p, HeavyHints.madeBy("hot_isostatic_press", "carbide_forge")));
    /**
     * The cryo extractor's two products, liquid oxygen and rare gas, name the same producer.
     */
    public static final MaterialItem LIQUID_OXYGEN_CANISTER = register("liquid_oxygen_canister", p -> new MaterialItem(p, HeavyHints.madeBy("cryo_oxygen_extractor")));
    public static final MaterialItem RARE_GAS_CANISTER = register("rare_gas_canister", p -> new MaterialItem(p, HeavyHints.madeBy("cryo_oxygen_extractor")));
    public static final MaterialItem ARGON_CANISTER = register("argon_canister", p -> new MaterialItem(p, HeavyHints.madeBy("gas_centrifuge_tower")));
    /**
     * DEUTERIUM_CELL is read as a fuel by ARTIFICIAL_SUN_CORE below, so it must be initialised
     * before that field.
     */
    public static final MaterialItem DEUTERIUM_CELL = register("deuterium_cell", p -> new MaterialItem(p, HeavyHints.madeBy("heavy_water_electrolyser")));
    /**
     * The compressed cells and fusion cores register with no hint lines.
     */
    public static final MaterialItem COMPRESSED_CELL_25 = register("compressed_cell_25", p -> new MaterialItem(p));
    public static final MaterialItem FUSION_CORE_DEUTERIUM = register("fusion_core_deuterium", p -> new MaterialItem(p));
    public static final MaterialItem COMPRESSED_CANISTER_25 = register("compressed_canister_25", p -> new MaterialItem(p));
    public static final MaterialItem FUSION_CORE_HELIUM3 = register("fusion_core_helium3", p -> new MaterialItem(p));
    /**
     * The synthesis gas canister is a turbine fuel read below, so it must stay above the turbines.
     */
    public static final MaterialItem SYNTHESIS_GAS_CANISTER = register("synthesis_gas_canister", p -> new MaterialItem(p, HeavyHints.madeBy("plasma_arc_gasifier")));
    /**
     * Kerosene names two producers and, with gasoline, is read by both turbines below.
     */
    public static final MaterialItem KEROSENE_CANISTER = register("kerosene_canister", p -> new MaterialItem(p, HeavyHints.madeBy("superconducting_fractionating_tower", "syngas_synthesis_reactor")));
    public static final MaterialItem GASOLINE_CANISTER = register("gasoline_canister", p -> new MaterialItem(p, HeavyHints.madeBy("superconducting_fractionating_tower")));
    // These name fuels in their hints, so they register after them.
    public static final PartMachineItem GAS_TURBINE_GENERATOR = register("gas_turbine_generator", p -> new PartMachineItem(OukaBlocks.GAS_TURBINE_GENERATOR, p,
            Tier3B4Hints.produces(Tier3Numbers.GAS_TURBINE_RATED), HeavyHints.fuel(KEROSENE_CANISTER), HeavyHints.fuel(GASOLINE_CANISTER), HeavyHints.fuel(SYNTHESIS_GAS_CANISTER)));
    /**
     * Same three fuels as the gas turbine. Only the rated output differs, taken from
     * Tier3Numbers.COMBINED_CYCLE_RATED.
     */
    public static final PartMachineItem COMBINED_CYCLE_TURBINE = register("combined_cycle_turbine", p -> new PartMachineItem(OukaBlocks.COMBINED_CYCLE_TURBINE, p,
            Tier3B4Hints.produces(Tier3Numbers.COMBINED_CYCLE_RATED), HeavyHints.fuel(KEROSENE_CANISTER), HeavyHints.fuel(GASOLINE_CANISTER), HeavyHints.fuel(SYNTHESIS_GAS_CANISTER)));
    /**
     * hints(...) merges both sources: spec lines first, then the FusionCore.NAMEPLATE power line
     * and the two fuel lines. For example, a spec with a requirement, no provider and no water
     * gives four lines: needs, produces, deuterium fuel, helium-3 fuel.
     */
    public static final PartMachineItem ARTIFICIAL_SUN_CORE = register("artificial_sun_core", p -> new PartMachineItem(OukaBlocks.ARTIFICIAL_SUN_CORE, p,
            hints(OukaBlocks.ARTIFICIAL_SUN_CORE.spec(), PowerHints.produces(FusionCore.NAMEPLATE), HeavyHints.fuel(DEUTERIUM_CELL), HeavyHints.fuel(HELIUM_3_CANISTER))));
    /**
     * The heavy-chain materials resume after the turbines. Each names its producer by path, and
     * every path named from here to the copper plate is registered above.
     */
    public static final MaterialItem REFRACTORY_BRICK = register("refractory_brick", p -> new MaterialItem(p, HeavyHints.madeBy("rotary_calciner")));
    public static final MaterialItem CATALYST_PELLET = register("catalyst_pellet", p -> new MaterialItem(p, HeavyHints.madeBy("catalyst_pelletiser")));
    public static final MaterialItem SLAG = register("slag", p -> new MaterialItem(p, HeavyHints.madeBy("plasma_arc_gasifier")));
    public static final MaterialItem NITRATE_SALT = register("nitrate_salt", p -> new MaterialItem(p, HeavyHints.madeBy("rotary_calciner")));
    public static final MaterialItem SILICON_WAFER = register("silicon_wafer", p -> new MaterialItem(p, HeavyHints.madeBy("crystal_pulling_furnace")));
    public static final MaterialItem MICRO_CIRCUIT_BOARD = register("micro_circuit_board", p -> new MaterialItem(p, HeavyHints.madeBy("laser_ablation_bed")));
    public static final MaterialItem QUANTUM_CHIP = register("quantum_chip", p -> new MaterialItem(p, HeavyHints.madeBy("high_pressure_ion_implanter")));
    public static final MaterialItem PRECISION_MODULE = register("precision_module", p -> new MaterialItem(p, HeavyHints.madeBy("auto_calibration_manipulator")));
    public static final MaterialItem SUPERCONDUCTING_COIL = register("superconducting_coil", p -> new MaterialItem(p, HeavyHints.madeBy("superconducting_coil_winder")));
    public static final MaterialItem ELECTROLYTIC_COPPER_PLATE = register("electrolytic_copper_plate", p -> new MaterialItem(p, HeavyHints.madeBy("electrolytic_refining_cell")));
    /**
     * The master key carries one hint and is limited to one per stack.
     */
    public static final TreasuryMasterKeyItem TREASURY_MASTER_KEY = register("treasury_master_key", p -> new TreasuryMasterKeyItem(p.stacksTo(1), TreasuryMasterKeyItem.HINT));
    /**
     * durability(...) gives the axe SovereignBattleaxeItem.DURABILITY as its maximum damage, set
     * in place of the stacksTo(1) the other single-use items use.
     */
    public static final SovereignBattleaxeItem SOVEREIGN_BATTLEAXE = register("sovereign_battleaxe", p -> new SovereignBattleaxeItem(p.durability(SovereignBattleaxeItem.DURABILITY), SovereignBattleaxeItem.HINT));
    /**
     * The ingot carries FROM_SOVEREIGN, and the armour after it adds MADE after FULL_SET on each
     * piece.
     */
    public static final MaterialItem WROUGHT_PLATE_INGOT = register("wrought_plate_ingot", p -> new MaterialItem(p, MaterialItem.FROM_SOVEREIGN));
    public static final MaterialItem WROUGHT_PLATE_HELMET = register("wrought_plate_helmet", p -> new MaterialItem(p.humanoidArmor(WroughtPlateArmor.MATERIAL, ArmorType.HELMET), WroughtPlateArmor.FULL_SET, WroughtPlateArmor.MADE));
    public static final MaterialItem WROUGHT_PLATE_CHESTPLATE = register("wrought_plate_chestplate", p -> new MaterialItem(p.humanoidArmor(WroughtPlateArmor.MATERIAL, ArmorType.CHESTPLATE), WroughtPlateArmor.FULL_SET, WroughtPlateArmor.MADE));
    public static final MaterialItem WROUGHT_PLATE_LEGGINGS = register("wrought_plate_leggings", p -> new MaterialItem(p.humanoidArmor(WroughtPlateArmor.MATERIAL, ArmorType.LEGGINGS), WroughtPlateArmor.FULL_SET, WroughtPlateArmor.MADE));
    public static final MaterialItem WROUGHT_PLATE_BOOTS = register("wrought_plate_boots", p -> new MaterialItem(p.humanoidArmor(WroughtPlateArmor.MATERIAL, ArmorType.BOOTS), WroughtPlateArmor.FULL_SET, WroughtPlateArmor.MADE));
    /**
     * spawnEgg(...) ties the egg to OukaEntities.WROUGHT_IRON_SOVEREIGN, so reading that field
     * initialises OukaEntities if it has not run yet. The egg adds PLACE and FIGHT lines.
     */
    public static final SovereignSpawnEggItem WROUGHT_IRON_SOVEREIGN_SPAWN_EGG = register("wrought_iron_sovereign_spawn_egg", p -> new SovereignSpawnEggItem(p.spawnEgg(OukaEntities.WROUGHT_IRON_SOVEREIGN), SovereignSpawnEggItem.PLACE, SovereignSpawnEggItem.FIGHT));
    /**
     * The survey transit is limited to one per stack and carries two RyuseiHints lines.
     */
    public static final SurveyTransitItem RYUSEI_SURVEY_TRANSIT = register("ryusei_survey_transit", p -> new SurveyTransitItem(p.stacksTo(1), RyuseiHints.SURVEY_TRANSIT, RyuseiHints.SURVEY_REPORT));
    /**
     * The four car items share CAR_TO_CARD as their second line and differ only in the first.
     */
    public static final RyuseiItem RYUSEI_HEAD_CAR = register("ryusei_head_car", p -> new RyuseiItem(p, RyuseiHints.HEAD_CAR, RyuseiHints.CAR_TO_CARD));
    public static final RyuseiItem RYUSEI_PASSENGER_CAR = register("ryusei_passenger_car", p -> new RyuseiItem(p, RyuseiHints.PASSENGER_CAR, RyuseiHints.CAR_TO_CARD));
    public static final RyuseiItem RYUSEI_OBSERVATION_CAR = register("ryusei_observation_car", p -> new RyuseiItem(p, RyuseiHints.OBSERVATION_CAR, RyuseiHints.CAR_TO_CARD));
    public static final RyuseiItem RYUSEI_POWER_CAR = register("ryusei_power_car", p -> new RyuseiItem(p, RyuseiHints.POWER_CAR, RyuseiHints.CAR_TO_CARD));
    /**
     * The consist card carries three RyuseiHints lines.
     */
    public static final ConsistCardItem RYUSEI_CONSIST_CARD = register("ryusei_consist_card", p -> new ConsistCardItem(p.stacksTo(1), RyuseiHints.CONSIST_CARD, RyuseiHints.OPERATION, RyuseiHints.GAUGES));
    /**
     * KAMUTOKE is a bare Item limited to one per stack, with no behaviour beyond its properties.
     */
    public static final Item KAMUTOKE = register("kamutoke", p -> new Item(p.stacksTo(1)));
    public static final HitenItem HITEN = register("hiten", p -> new HitenItem(p.stacksTo(1)));
    /**
     * The field is typed Item while the object is a LimitlessGuideItem, so code using the field
     * sees only Item members unless it casts.
     */
    public static final Item GOJO_GUIDE = register("gojo_guide", p -> new LimitlessGuideItem(p.stacksTo(1)));
    /**
     * equippable(EquipmentSlot.HEAD) is chained onto the same properties after stacksTo(1),
     * letting the blindfold be worn in the head slot.
     */
    public static final BlindfoldItem BLINDFOLD = register("blindfold", p -> new BlindfoldItem(p.stacksTo(1).equippable(EquipmentSlot.HEAD)));
    /**
     * Each of these eggs is a vanilla SpawnEggItem bound to an OukaEntities type. Unlike the
     * sovereign egg, none carries hint lines.
     */
    public static final SpawnEggItem LAPSE_BLUE_SPAWN_EGG = register("lapse_blue_spawn_egg", p -> new SpawnEggItem(p.spawnEgg(OukaEntities.LAPSE_BLUE)));
    public static final SpawnEggItem REVERSAL_RED_SPAWN_EGG = register("reversal_red_spawn_egg", p -> new SpawnEggItem(p.spawnEgg(OukaEntities.REVERSAL_RED)));
    public static final SpawnEggItem HOLLOW_PURPLE_SPAWN_EGG = register("hollow_purple_spawn_egg", p -> new SpawnEggItem(p.spawnEgg(OukaEntities.HOLLOW_PURPLE)));
    public static final SpawnEggItem DOMAIN_EXPANSION_SPAWN_EGG = register("domain_expansion_spawn_egg", p -> new SpawnEggItem(p.spawnEgg(OukaEntities.DOMAIN_EXPANSION)));
    public static final SpawnEggItem DISMANTLE_SPAWN_EGG = register("dismantle_spawn_egg", p -> new SpawnEggItem(p.spawnEgg(OukaEntities.DISMANTLE)));
    public static final SpawnEggItem OPEN_SPAWN_EGG = register("open_spawn_egg", p -> new SpawnEggItem(p.spawnEgg(OukaEntities.OPEN)));
    /**
     * The last single field. After it, the gun, ammo and part lists register in their own stream
     * order.
     */
    public static final MaterialItem SINGULARITY_CATALYST = register("singularity_catalyst", p -> new MaterialItem(p));

    /** One gun per roster entry, under the id the gun loader gives its codename. */
    public static final List<WonderGunItem> WONDER_GUNS = WonderRoster.all().stream()
            .map(roster -> register(roster.id().getPath(), p -> new WonderGunItem(p, roster),
                    WonderGunItem.properties(roster.adsMoveSpeed())))
            .toList();
    /** One round per ammo type, under its wonder id. */
    public static final List<WonderAmmoItem> WONDER_AMMO = Arrays.stream(AmmoType.values())
            .map(type -> register(type.wonderId().getPath(), p -> new WonderAmmoItem(p, type)))
            .toList();
    /** One item per part code that {@link WonderPartHints} lists materials for, under {@link WonderFit#partItemId}. */
    public static final List<WonderAttachmentItem> WONDER_PARTS = WonderPartHints.codes().stream()
            .map(code -> register(WonderFit.partItemId(code).getPath(), p -> new WonderAttachmentItem(p, code)))
            .toList();

    /**
     * No instances are made. Everything here is static and filled during class initialisation.
     */
    private OukaItems() {}

    /** Forces class load so the items register during common init. */
    public static void init() {}

    /**
     * The static loop gives every OukaAlloyTier an entry, so this returns a registered ingot for
     * any non-null tier, typed as plain Item.
     */
    public static Item alloyIngot(OukaAlloyTier tier) {
        return ALLOY_INGOTS.get(tier);
    }

    /**
     * Covers every tier, like alloyIngot, and returns the block item rather than the block.
     */
    public static Item alloyBlockItem(OukaAlloyTier tier) {
        return ALLOY_BLOCK_ITEMS.get(tier);
    }

    /**
     * Returns null for a tier that OukaBlocks.SMES_BATTERIES lacked when this class initialised,
     * since the map is filled only from that map.
     */
    public static SmesBatteryItem smesBattery(SmesTier tier) {
        return SMES_BATTERIES.get(tier);
    }

    /**
     * Same rule as smesBattery: only tiers present in the block map have an item.
     */
    public static HyperImpulseHopperItem hyperImpulseHopperItem(HopperTier tier) {
        return HYPER_IMPULSE_HOPPERS.get(tier);
    }

    /** The hover lines a heavy machine's spec holds (the utilities it needs or provides, its water per cycle), then {@code more}. */
    private static Component[] hints(ProcessSpec spec, Component... more) {
        // Lines are collected in a fixed order: needs, provides, water, then the caller's extras.
        // For example, a spec needing a utility, not a provider and with zero water, called with
        // one extra, gives two lines.
        List<Component> lines = new ArrayList<>();
        // A spec whose requires() is Utility.NONE adds no needs line.
        if (spec.requires() != Utility.NONE) {
            lines.add(HeavyHints.needs(spec.requires()));
        }
        // provides() holds a bit value that Utility.byBit turns back into a Utility. It is only
        // converted when isProvider() is true.
        if (spec.isProvider()) {
            lines.add(HeavyHints.provides(Utility.byBit(spec.provides())));
        }
        // A zero or negative amount per cycle adds no line; only a positive amount appears.
        if (spec.waterPerCycle() > 0) {
            lines.add(HeavyHints.water(spec.waterPerCycle()));
        }
        // Extras always come after the spec lines. List.of rejects null elements, so every extra
        // passed in must be non-null, and an empty array adds nothing.
        lines.addAll(List.of(more));
        // The result is a new array of exactly lines.size() elements, empty when nothing applied.
        return lines.toArray(Component[]::new);
    }

    /**
     * Starts each item from a new default Item.Properties. Only the wonder guns call the
     * three-argument form directly, to supply their own base.
     */
    private static <T extends Item> T register(String path, Function<Item.Properties, T> factory) {
        return register(path, factory, new Item.Properties());
    }

    /**
     * The key is built once and set on the properties before the item is made, so the item's own
     * id always matches its registry entry.
     */
    private static <T extends Item> T register(String path, Function<Item.Properties, T> factory,
            Item.Properties properties) {
        // Every path must be unique, since a repeated path gives the same key and collides in the
        // item registry.
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, OukaMod.id(path));
        // factory.apply runs only after setId, so builder calls such as stacksTo, fireResistant or
        // humanoidArmor act on properties that already carry the key. Registry.register returns
        // the item it stored, so each field holds the registered object itself.
        return Registry.register(BuiltInRegistries.ITEM, key, factory.apply(properties.setId(key)));
    }
}
