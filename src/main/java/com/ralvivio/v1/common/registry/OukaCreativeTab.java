/*
 * Registers five creative-mode tabs in the game's built-in creative tab registry, one per public
 * static final field, each built with Fabric's tab builder and registered under an OukaMod.id key.
 * Registration runs once, when the class is initialized, in field order; init() exists only to
 * trigger that initialization, so it must be called during mod setup before the built-in
 * registries freeze. Each tab's title is a translation key and its icon a supplier. Its contents
 * come from a displayItems callback that reads OukaItems. The game runs these callbacks later,
 * when it builds tab contents, so OukaItems is read then and not at registration, and the order of
 * accept calls is the order the entries appear in the tab.
 */
package com.ralvivio.v1.common.registry;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.common.metallurgy.OukaAlloyTier;
import com.ralvivio.v1.industry.hopper.HopperTier;
import com.ralvivio.v1.industry.smes.SmesTier;

import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTab;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Creative tabs for Ouka items.
 */
public final class OukaCreativeTab {

    /** The main Ouka creative tab. */
    public static final CreativeModeTab OUKA = Registry.register(
            BuiltInRegistries.CREATIVE_MODE_TAB,
            OukaMod.id("ouka"),
            FabricCreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.ouka"))
                    .icon(() -> new ItemStack(OukaItems.OUKA_BEACON))
                    .displayItems((parameters, output) -> {
                        // Beacons
                        output.accept(OukaItems.OUKA_BEACON);
                        // Each accept call appends one entry, so this pair leads the main tab.
                        // Vanilla's display builder throws if the same item is accepted twice
                        // within one tab's callback, so any item should appear only once per tab.
                        output.accept(OukaItems.HALO_BEACON);

                        // Alloy ingots and blocks
                        for (OukaAlloyTier tier : OukaAlloyTier.values()) {
                            // values() returns constants in declaration order, so ingots appear in
                            // enum order. A new OukaAlloyTier constant adds an entry here without
                            // editing this file, as long as alloyIngot returns an item for it.
                            output.accept(OukaItems.alloyIngot(tier));
                        }
                        // A second loop instead of one combined loop keeps all ingots ahead of all
                        // blocks. With three tiers the tab gets ingot, ingot, ingot, block, block,
                        // block rather than three alternating ingot-block pairs.
                        for (OukaAlloyTier tier : OukaAlloyTier.values()) {
                            // Called once per tier, so n tiers give n block entries here and 2n
                            // alloy entries in total with the ingot loop above.
                            output.accept(OukaItems.alloyBlockItem(tier));
                        }

                        // Heavy Core
                        output.accept(OukaItems.HEAVY_CORE_BLOCK);
                        // The block precedes the ingot here, the reverse of the alloy groups
                        // above; swapping these two lines only swaps their tab positions.
                        output.accept(OukaItems.HEAVY_CORE_INGOT);

                        // Caster
                        output.accept(OukaItems.OUKA_CASTER);
                        // Listed directly after the caster; both are hand-placed lines, so their
                        // relative order is fixed by these calls alone.
                        output.accept(OukaItems.DANMAKU_FOCUS);

                        // Pylons
                        output.accept(OukaItems.TESLA_PYLON);
                        // Both pylon entries are listed explicitly, not from an enum, so another
                        // pylon variant would need its own line here.
                        output.accept(OukaItems.TESLA_PYLON_V2);

                        // SMES batteries
                        for (SmesTier tier : SmesTier.values()) {
                            // One battery per SmesTier constant in declaration order; smesBattery
                            // is called for every constant, so every tier needs an item.
                            output.accept(OukaItems.smesBattery(tier));
                        }

                        // Multiblock parts and controllers
                        output.accept(OukaItems.CELL_ASSEMBLER_CASING);
                        // Each multiblock here is listed as casing, glass, then ports, followed by
                        // a controller where the structure has one in this run.
                        output.accept(OukaItems.CELL_ASSEMBLER_GLASS);
                        output.accept(OukaItems.CELL_ASSEMBLER_INPUT_PORT);
                        output.accept(OukaItems.CELL_ASSEMBLER_OUTPUT_PORT);
                        output.accept(OukaItems.CELL_ASSEMBLER_CONTROLLER);
                        output.accept(OukaItems.RESONANCE_CASING);
                        output.accept(OukaItems.RESONANCE_GLASS);
                        output.accept(OukaItems.RESONANCE_INPUT_PORT);
                        output.accept(OukaItems.RESONANCE_OUTPUT_PORT);
                        // These controllers follow the resonance parts with no casing lines of
                        // their own in this block. VAULT_CONTROLLER sits here while the vault
                        // casing, glass, port and IO bus come later under the V2 heading, so vault
                        // entries are split across two places in the tab.
                        output.accept(OukaItems.ECHO_EXCAVATOR_CONTROLLER);
                        output.accept(OukaItems.HE3_REFINERY_CONTROLLER);
                        output.accept(OukaItems.BATTERY_SOCKET);
                        output.accept(OukaItems.VAULT_CONTROLLER);

                        // V2 multiblocks
                        output.accept(OukaItems.SUN_V2_CASING);
                        // Each V2 structure runs casing, glass, fuel port, power port, controller;
                        // the silo below instead puts its controller first.
                        output.accept(OukaItems.SUN_V2_GLASS);
                        output.accept(OukaItems.SUN_V2_FUEL_PORT);
                        output.accept(OukaItems.SUN_V2_POWER_PORT);
                        output.accept(OukaItems.SUN_V2_CONTROLLER);
                        output.accept(OukaItems.STELLAR_REACTOR_CASING);
                        output.accept(OukaItems.STELLAR_REACTOR_GLASS);
                        output.accept(OukaItems.STELLAR_REACTOR_FUEL_PORT);
                        output.accept(OukaItems.STELLAR_REACTOR_POWER_PORT);
                        output.accept(OukaItems.STELLAR_REACTOR_CONTROLLER);
                        output.accept(OukaItems.VAULT_CASING);
                        output.accept(OukaItems.VAULT_GLASS);
                        output.accept(OukaItems.VAULT_PORT);
                        output.accept(OukaItems.VAULT_IO_BUS);
                        // Controller leads its casing, glass and port here, unlike the sun and
                        // reactor groups above.
                        output.accept(OukaItems.SUBSPACE_SILO_CONTROLLER);
                        output.accept(OukaItems.SUBSPACE_SILO_CASING);
                        output.accept(OukaItems.SUBSPACE_SILO_GLASS);
                        output.accept(OukaItems.SUBSPACE_SILO_PORT);

                        // Hyper-Impulse Hoppers (base hopper first, then every non-base tier)
                        output.accept(OukaItems.HYPER_IMPULSE_HOPPER);
                        // Tiers whose isBase() is true are skipped because the base hopper entry
                        // comes from the line above. With tiers declared BASE, A, B the tab gets
                        // the base hopper, then A's item, then B's item.
                        for (HopperTier t : HopperTier.values()) {
                            // hyperImpulseHopperItem is only reached for non-base tiers, so this
                            // loop never asks it for a base-tier item.
                            if (!t.isBase()) output.accept(OukaItems.hyperImpulseHopperItem(t));
                        }

                        // Zero-Waste Industrial Machines
                        output.accept(OukaItems.COBBLESTONE_SYNTHESIZER);
                        // From here down, placement follows the headings, and that order exists
                        // only in the sequence of these calls.
                        output.accept(OukaItems.MOLECULAR_MICRO_CRAFTER);
                        output.accept(OukaItems.TACHYON_ACCELERATOR);
                        output.accept(OukaItems.TACHYON_OVERDRIVE);
                        output.accept(OukaItems.ATOMIC_LATTICE_CRAFTER);
                        output.accept(OukaItems.CRYO_FLUID_PUMP);
                        output.accept(OukaItems.CRYO_FLUID_PIPE);
                        output.accept(OukaItems.KINETIC_STASIS_GRINDER);
                        output.accept(OukaItems.STASIS_HARVESTER);

                        // Material & Power Industry
                        output.accept(OukaItems.ISOSTATIC_PRESS);
                        // The remaining plants in this group follow the press in a fixed
                        // hand-written sequence.
                        output.accept(OukaItems.SUPERCONDUCTING_FRACTIONATING_TOWER);
                        output.accept(OukaItems.PLASMA_ARC_GASIFIER);
                        output.accept(OukaItems.SYNGAS_SYNTHESIS_REACTOR);
                        output.accept(OukaItems.GAS_TURBINE_GENERATOR);
                        output.accept(OukaItems.COMBINED_CYCLE_TURBINE);
                        output.accept(OukaItems.PIPE_INSPECTION_DRONE_STATION);

                        // Ouka Aura & Endgame
                        output.accept(OukaItems.AURA_CAPSULE);
                        // Only these two entries sit under this heading; the next group starts
                        // with the conveyors.
                        output.accept(OukaItems.DIMENSIONAL_UPLINK_PDA);

                        // Conveyor Belts
                        output.accept(OukaItems.CONVEYOR);
                        // The two belt entries are adjacent, so the second follows the first
                        // directly in the tab.
                        output.accept(OukaItems.CONVEYOR_V2);

                        // Logistics: Splitter / Sorter
                        output.accept(OukaItems.SPLITTER);
                        // The sorter follows the splitter, and the transceiver family comes right
                        // after with no blank line between.
                        output.accept(OukaItems.SORTER);
                        // Matter Transceiver and its tiers
                        output.accept(OukaItems.MATTER_TRANSCEIVER);
                        // Tier variants follow the plain transceiver in this hand-written sequence
                        // rather than coming from an enum, so a new tier needs its own line, and
                        // its position sets where it shows among the others.
                        output.accept(OukaItems.MATTER_TRANSCEIVER_MAX);
                        output.accept(OukaItems.MATTER_TRANSCEIVER_ULTRA);
                        output.accept(OukaItems.MATTER_TRANSCEIVER_ULTRAFAST);
                        output.accept(OukaItems.MATTER_TRANSCEIVER_ULTRACORE);
                        output.accept(OukaItems.MATTER_TRANSCEIVER_ULTIMATE);
                        output.accept(OukaItems.MATTER_TRANSCEIVER_WONDER_FULL);
                        output.accept(OukaItems.MATTER_TRANSCEIVER_PREMIUM);
                        output.accept(OukaItems.MATTER_TRANSCEIVER_MYTHOS);
                        // Cross-Dimensional Logistics Linker
                        output.accept(OukaItems.RESONANCE_LINKER);

                        // Advanced Multiblock Plants
                        output.accept(OukaItems.HYDRAULIC_CRUSHER);
                        // Plants in this group are hand-ordered; inserting one between lines
                        // shifts every later entry in the tab by one slot.
                        output.accept(OukaItems.CENTRIFUGE);
                        output.accept(OukaItems.ULTRACENTRIFUGE);
                        output.accept(OukaItems.ASSEMBLY_LINE);
                        output.accept(OukaItems.WONDER_WORKBENCH);
                        output.accept(OukaItems.ASSEMBLY_LINE_NG);
                        output.accept(OukaItems.PRECISION_ASSEMBLY_CELL);
                        output.accept(OukaItems.FOUNDRY);

                        // Advanced Resource Extraction Nodes
                        output.accept(OukaItems.DESALINATOR);
                        // Extraction nodes in call order; the miner head precedes the phase miner.
                        output.accept(OukaItems.QUARRY);
                        output.accept(OukaItems.QUARRY_V2);
                        output.accept(OukaItems.RESONANT_MINER_HEAD);
                        output.accept(OukaItems.PHASE_RESONANCE_MINER);

                        // Listed on its own after the extraction nodes and before the biological
                        // heading; its tab position is set only by this line's place in the
                        // callback.
                        output.accept(OukaItems.FISSION_CORE);
                        // Biological Processing
                        output.accept(OukaItems.BIOREACTOR);

                        // Clean Energy (Solar / Wind)
                        output.accept(OukaItems.SOLAR_TOWER);
                        // Solar and wind entries alternate base and advanced variants: tower,
                        // heliostat, molten-salt tower, tracking heliostat, then the two turbines.
                        output.accept(OukaItems.HELIOSTAT);
                        output.accept(OukaItems.MOLTEN_SALT_SOLAR_TOWER);
                        output.accept(OukaItems.TRACKING_HELIOSTAT);
                        output.accept(OukaItems.WIND_TURBINE);
                        output.accept(OukaItems.WIND_TURBINE_HAYATE);

                        // Material Reforming
                        output.accept(OukaItems.TIMBER_MILL);



                        // Drone logistics
                        output.accept(OukaItems.DRONE_PORT);
                        // Drone entries run port, skyport, then the route card.
                        output.accept(OukaItems.LOGISTICS_SKYPORT);
                        output.accept(OukaItems.DRONE_ROUTE_CARD);

                        // Hazard Exoskeleton (4 pieces)
                        output.accept(OukaItems.HAZARD_EXOSKELETON_HELMET);
                        // Head-to-feet order, the same order the wrought plate armour set uses
                        // near the end of this callback.
                        output.accept(OukaItems.HAZARD_EXOSKELETON_CHESTPLATE);
                        output.accept(OukaItems.HAZARD_EXOSKELETON_LEGGINGS);
                        output.accept(OukaItems.HAZARD_EXOSKELETON_BOOTS);

                // Tools
                output.accept(OukaItems.OMNI_WRENCH);
                // Still inside the same displayItems callback despite the shallower indentation,
                // so these tools follow the exoskeleton boots in the main tab.
                output.accept(OukaItems.THERMAL_DEMOLITION_LASER);
                output.accept(OukaItems.CIRCUIT_BLUEPRINT);

                // Silver Rites tools
                output.accept(OukaItems.SILVER_RITE_DAGGER);
                // Four Silver Rites entries in fixed order, right after the tools.
                output.accept(OukaItems.SIGIL_FOCUS);
                output.accept(OukaItems.SIGHT_LENS);
                output.accept(OukaItems.WARD_CHALK);

                        // Dusts
                        output.accept(OukaItems.IRON_DUST);
                        // Titanium and lithium dusts follow the three metal dusts; titanium also
                        // appears later under its own heading, so its entries are spread across
                        // the tab.
                        output.accept(OukaItems.GOLD_DUST);
                        output.accept(OukaItems.COPPER_DUST);
                        output.accept(OukaItems.TITANIUM_DUST);
                        output.accept(OukaItems.LITHIUM_DUST);

                        // Ingots
                        output.accept(OukaItems.TITANIUM_INGOT);

                        // Industrial Materials
                        output.accept(OukaItems.IRON_PLATE);
                        // Plates first, then the canister, circuit, composite plate and frame, all
                        // in one run under this heading.
                        output.accept(OukaItems.GOLD_PLATE);
                        output.accept(OukaItems.COPPER_PLATE);
                        output.accept(OukaItems.OUKA_ALLOY_PLATE);
                        output.accept(OukaItems.HELIUM_3_CANISTER);
                        output.accept(OukaItems.ELECTRONIC_CIRCUIT);
                        output.accept(OukaItems.COMPOSITE_PLATE);
                        output.accept(OukaItems.MACHINE_FRAME);

                        // Nuclear Industry
                        output.accept(OukaItems.RAW_URANIUM);
                        // Uranium and thorium alternate at each stage (raw, dust) before
                        // enrichment and the two fuel rods, rather than being grouped per element.
                        output.accept(OukaItems.RAW_THORIUM);
                        output.accept(OukaItems.URANIUM_DUST);
                        output.accept(OukaItems.THORIUM_DUST);
                        output.accept(OukaItems.ENRICHED_URANIUM);
                        output.accept(OukaItems.URANIUM_FUEL_ROD);
                        output.accept(OukaItems.THORIUM_FUEL_ROD);

                        // Crude Oil Industry
                        output.accept(OukaItems.CRUDE_OIL_CANISTER);
                        // The plastic and lubricant sit between the crude oil canister and the
                        // serum, all under the crude oil heading.
                        output.accept(OukaItems.INDUSTRIAL_PLASTIC);
                        output.accept(OukaItems.LUBRICANT_CANISTER);
                        output.accept(OukaItems.STAMINA_SERUM);
                        // Artificial Sun / Molten Salt / Storage / Supporting Infrastructure
                        output.accept(OukaItems.ARTIFICIAL_SUN_CORE);
                        // Core, exchanger, storage and support machines share one heading and one
                        // run of calls in this sequence.
                        output.accept(OukaItems.MOLTEN_SALT_EXCHANGER);
                        output.accept(OukaItems.INDUSTRIAL_FLYWHEEL_STORAGE);
                        output.accept(OukaItems.COOLING_TOWER);
                        output.accept(OukaItems.PLANT_CONTROL_CONSOLE);
                        output.accept(OukaItems.VACUUM_PUMP);
                        output.accept(OukaItems.GAS_COMPRESSOR);
                        output.accept(OukaItems.COOLANT_CIRCULATION_PUMP);
                        output.accept(OukaItems.SUPERSONIC_JET_MILL);
                        output.accept(OukaItems.CRYO_OXYGEN_EXTRACTOR);


                        // Tungsten
                        output.accept(OukaItems.RAW_TUNGSTEN);
                        // Four tungsten entries run raw, dust, ingot, plate; ultrafine and carbide
                        // tungsten entries come later under their own headings.
                        output.accept(OukaItems.TUNGSTEN_DUST);
                        output.accept(OukaItems.TUNGSTEN_INGOT);
                        output.accept(OukaItems.TUNGSTEN_PLATE);

                        // Titanium
                        output.accept(OukaItems.PURE_TITANIUM_INGOT);
                        // TITANIUM_DUST and TITANIUM_INGOT are listed earlier under Dusts and
                        // Ingots, so only the pure ingot and plate appear at this spot.
                        output.accept(OukaItems.TITANIUM_PLATE);
                        // Ultrafine powders
                        output.accept(OukaItems.ULTRAFINE_IRON_POWDER);
                        // Five ultrafine powders, one per metal, in the order iron, copper, gold,
                        // titanium, tungsten.
                        output.accept(OukaItems.ULTRAFINE_COPPER_POWDER);
                        output.accept(OukaItems.ULTRAFINE_GOLD_POWDER);
                        output.accept(OukaItems.ULTRAFINE_TITANIUM_POWDER);
                        output.accept(OukaItems.ULTRAFINE_TUNGSTEN_POWDER);
                        // Carbon + Tungsten Carbide

                        output.accept(OukaItems.GRAPHENE_SHEET);
                        // Carbon entries precede the carbide billet and plate under the same
                        // heading.
                        output.accept(OukaItems.CARBON_PLATE);
                        output.accept(OukaItems.TUNGSTEN_CARBIDE_BILLET);
                        output.accept(OukaItems.TUNGSTEN_CARBIDE_PLATE);

                        // Atmospheric gases
                        output.accept(OukaItems.LIQUID_OXYGEN_CANISTER);
                        // Three gas canisters, listed just before the fusion fuel group.
                        output.accept(OukaItems.RARE_GAS_CANISTER);
                        output.accept(OukaItems.ARGON_CANISTER);
                        // Fusion fuel
                        output.accept(OukaItems.DEUTERIUM_CELL);
                        // The cell, compressed cell and deuterium fusion core stay together ahead
                        // of the helium-3 pair below.
                        output.accept(OukaItems.COMPRESSED_CELL_25);
                        output.accept(OukaItems.FUSION_CORE_DEUTERIUM);

                        // A blank line separates this pair from the deuterium entries, but there
                        // is no new heading, so both stay under fusion fuel in the tab.
                        output.accept(OukaItems.COMPRESSED_CANISTER_25);
                        output.accept(OukaItems.FUSION_CORE_HELIUM3);
                        // Syngas Synthesis
                        output.accept(OukaItems.SYNTHESIS_GAS_CANISTER);
                        // Fuel canisters follow the synthesis gas canister in this order.
                        output.accept(OukaItems.KEROSENE_CANISTER);
                        output.accept(OukaItems.GASOLINE_CANISTER);
                        // Super-Alloy Metallurgy
                        output.accept(OukaItems.REFRACTORY_BRICK);
                        // Four metallurgy entries in fixed order after the syngas group.
                        output.accept(OukaItems.CATALYST_PELLET);
                        output.accept(OukaItems.SLAG);
                        output.accept(OukaItems.NITRATE_SALT);
                        // Electronics Manufacturing

                        output.accept(OukaItems.SILICON_WAFER);
                        // Electronics listed from wafer to finished parts in call order, ending
                        // with the electrolytic copper plate.
                        output.accept(OukaItems.MICRO_CIRCUIT_BOARD);
                        output.accept(OukaItems.QUANTUM_CHIP);
                        output.accept(OukaItems.PRECISION_MODULE);
                        output.accept(OukaItems.SUPERCONDUCTING_COIL);
                        output.accept(OukaItems.ELECTROLYTIC_COPPER_PLATE);

                        // Machine blocks

                        output.accept(OukaItems.CRYSTAL_PULLING_FURNACE);
                        // Long run of machine blocks in one group; inserting a new machine
                        // anywhere shifts every later entry in the tab.
                        output.accept(OukaItems.LASER_ABLATION_BED);
                        output.accept(OukaItems.HIGH_PRESSURE_ION_IMPLANTER);
                        output.accept(OukaItems.AUTO_CALIBRATION_MANIPULATOR);
                        output.accept(OukaItems.CLEANROOM_FILTER_UNIT);
                        output.accept(OukaItems.CATALYTIC_SMELTING_FURNACE);
                        // The two crank entries sit in the middle of the machine run, not in a
                        // group of their own.
                        output.accept(OukaItems.HAND_CRANK_GENERATOR);
                        output.accept(OukaItems.DYNAMO_CRANK);
                        output.accept(OukaItems.MHD_MAGMA_CHANNEL);
                        output.accept(OukaItems.THERMOACOUSTIC_RESONATOR);
                        output.accept(OukaItems.VACUUM_SINTERING_FURNACE);
                        output.accept(OukaItems.HOT_ISOSTATIC_PRESS);
                        output.accept(OukaItems.ROTARY_CALCINER);
                        output.accept(OukaItems.SUPERCONDUCTING_COIL_WINDER);
                        output.accept(OukaItems.CARBIDE_FORGE);
                        output.accept(OukaItems.GAS_CENTRIFUGE_TOWER);
                        output.accept(OukaItems.HEAVY_WATER_ELECTROLYSER);
                        output.accept(OukaItems.PYROLYTIC_CARBON_PRESS);
                        output.accept(OukaItems.ELECTROLYTIC_REFINING_CELL);
                        // Last machine block; the treasury group starts on the next lines.
                        output.accept(OukaItems.CATALYST_PELLETISER);
                        // Golem Treasury
                        output.accept(OukaItems.WROUGHT_IRON_STATUE);
                        // Door and master key follow the statue, with the battleaxe last in this
                        // group.
                        output.accept(OukaItems.TREASURY_DOOR);
                        output.accept(OukaItems.TREASURY_MASTER_KEY);
                        output.accept(OukaItems.SOVEREIGN_BATTLEAXE);
                        // Wrought Plate Armour
                        output.accept(OukaItems.WROUGHT_PLATE_INGOT);
                        // Ingot first, then the four armour pieces head to feet.
                        output.accept(OukaItems.WROUGHT_PLATE_HELMET);
                        output.accept(OukaItems.WROUGHT_PLATE_CHESTPLATE);
                        output.accept(OukaItems.WROUGHT_PLATE_LEGGINGS);
                        output.accept(OukaItems.WROUGHT_PLATE_BOOTS);
                        // The spawn egg is the final entry of the main tab because it is the last
                        // accept in this callback.
                        output.accept(OukaItems.WROUGHT_IRON_SOVEREIGN_SPAWN_EGG);
                    })
                    .build());

    /** Washitsu (Japanese room) creative tab. */
    public static final CreativeModeTab WASHITSU = Registry.register(
            BuiltInRegistries.CREATIVE_MODE_TAB,
            OukaMod.id("washitsu"),
            FabricCreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.ouka.washitsu"))
                    .icon(() -> new ItemStack(OukaItems.IGUSA_TATAMI))
                    .displayItems((parameters, output) -> {
                        // Tatami pair leads the tab
                        output.accept(OukaItems.IGUSA_TATAMI);
                        // Follows IGUSA_TATAMI, which is both this tab's first entry and, through
                        // the icon supplier, its icon.
                        output.accept(OukaItems.CHECKERED_TATAMI);
                        output.accept(OukaItems.HINOKI_ENGAWA);
                        output.accept(OukaItems.SUGI_CEILING_PLANKS);
                        // Ceremonial wall + lintel + sill
                        output.accept(OukaItems.JURAKU_WALL);
                        // Lintel and sill follow the wall in a fixed three-entry run.
                        output.accept(OukaItems.KAMOI_LINTEL);
                        output.accept(OukaItems.SHIKII_SILL);
                        // 龍星 Ryusei Maglev
                        output.accept(OukaItems.RYUSEI_GUIDEWAY_NODE);
                        // The maglev entries sit inside this furnishing tab between the
                        // architectural pieces and the room screens; moving them only changes
                        // where they appear, not their registration.
                        output.accept(OukaItems.RYUSEI_STOP_COIL);
                        output.accept(OukaItems.RYUSEI_DISPATCH_CONSOLE);
                        output.accept(OukaItems.RYUSEI_SURVEY_TRANSIT);
                        output.accept(OukaItems.RYUSEI_HEAD_CAR);
                        output.accept(OukaItems.RYUSEI_PASSENGER_CAR);
                        output.accept(OukaItems.RYUSEI_OBSERVATION_CAR);
                        output.accept(OukaItems.RYUSEI_POWER_CAR);
                        output.accept(OukaItems.RYUSEI_CONSIST_CARD);
                        // Room
                        output.accept(OukaItems.SHOJI_SCREEN);
                        // Screens and hangings in fixed order under the room heading.
                        output.accept(OukaItems.FUSUMA_SCREEN);
                        output.accept(OukaItems.RANMA_TRANSOM);
                        output.accept(OukaItems.GOLD_LEAF_BYOBU);
                        output.accept(OukaItems.BAMBOO_SUDARE);
                        output.accept(OukaItems.INDIGO_NOREN);
                        // Tea
                        output.accept(OukaItems.ZELKOVA_CHABUDAI);
                        // A long run of twelve entries under the tea heading, from the table to
                        // the stone, each placed only by its line.
                        output.accept(OukaItems.BROCADE_ZABUTON);
                        output.accept(OukaItems.ZAISU_KYOSOKU);
                        output.accept(OukaItems.KIRI_TANSU);
                        output.accept(OukaItems.MATCHA_SET);
                        output.accept(OukaItems.URUSHI_JUBAKO);
                        output.accept(OukaItems.SHIBORI_TOKOBASHIRA);
                        output.accept(OukaItems.KAKEJIKU_SCROLL);
                        output.accept(OukaItems.BAMBOO_IKEBANA);
                        output.accept(OukaItems.KATANAKAKE_STAND);
                        output.accept(OukaItems.CELADON_KORO);
                        output.accept(OukaItems.SUISEKI_STONE);
                        // Lighting
                        output.accept(OukaItems.SQUARE_ANDON);
                        // Lanterns are followed by water features under the same heading.
                        output.accept(OukaItems.ROKKAKU_BONBORI);
                        output.accept(OukaItems.YUKIMI_TORO);
                        output.accept(OukaItems.SHISHI_ODOSHI);
                        output.accept(OukaItems.SHIORI_GATE);
                        output.accept(OukaItems.TSUKUBAI_BASIN);
                        output.accept(OukaItems.KAKEI_SPOUT);
                        output.accept(OukaItems.SUIKINKUTSU);
                        output.accept(OukaItems.IZUTSU_WELL);
                        // Temple
                        output.accept(OukaItems.VERMILION_RAILING);
                        // Thirteen entries under the temple heading, from the railing to the futon
                        // stack.
                        output.accept(OukaItems.OKI_DORO_LANTERN);
                        output.accept(OukaItems.IRON_FURIN);
                        output.accept(OukaItems.KAYA_GO_SHOGI_BOARD);
                        output.accept(OukaItems.CHOCHIN_LANTERN);
                        output.accept(OukaItems.GLASS_FURIN);
                        output.accept(OukaItems.TAIKO_DRUM);
                        output.accept(OukaItems.KOTO_ZITHER);
                        output.accept(OukaItems.KADOMATSU_GATE_PINE);
                        output.accept(OukaItems.DARUMA_DOLL);
                        output.accept(OukaItems.KOINOBORI_POLE);
                        output.accept(OukaItems.BONSAI_STAND);
                        output.accept(OukaItems.FUTON_STACK);
                        // Screens, shutters and windows
                        output.accept(OukaItems.HISHI_GOSHI_SHOJI);
                        // Ten screen, shutter and window entries in fixed call order.
                        output.accept(OukaItems.YUKIMI_SHOJI);
                        output.accept(OukaItems.TAIKO_FUSUMA);
                        output.accept(OukaItems.MISU_BLIND);
                        output.accept(OukaItems.SEMBON_GOSHI_DOOR);
                        output.accept(OukaItems.ASANOHA_SHOJI);
                        output.accept(OukaItems.AMADO_SHUTTER);
                        output.accept(OukaItems.KOSHI_MADO);
                        output.accept(OukaItems.MARU_MADO);
                        output.accept(OukaItems.TSUITATE_SCREEN);
                        // Alcove display furniture
                        output.accept(OukaItems.RADEN_BUNDAI);
                        // Three alcove display pieces, listed after the screen group.
                        output.accept(OukaItems.CHIGAI_DANA);
                        output.accept(OukaItems.KARIN_PLANK_STAND);
                        // Floor amenities
                        output.accept(OukaItems.GOLD_CHAGAMA);
                        // Floor amenities run chagama, hanging lantern, folding screen, garment
                        // rack.
                        output.accept(OukaItems.BRONZE_TSURI_DORO);
                        output.accept(OukaItems.MAKURA_BYOBU);
                        output.accept(OukaItems.IKO_GARMENT_RACK);
                        // Formal parlor furniture
                        output.accept(OukaItems.KENDAI_LECTERN);
                        // Four formal parlor pieces in fixed order.
                        output.accept(OukaItems.OZEN_TRAY);
                        output.accept(OukaItems.TOKKURI_SET);
                        output.accept(OukaItems.TOKOGAMACHI_STEP);
                        // Scholar's desk bay
                        output.accept(OukaItems.SHOIN_DESK_WINDOW);
                        // 居間/縁側 living room furniture
                        output.accept(OukaItems.IRORI_HEARTH);
                        // Hook pot and brazier follow the hearth under the living room heading.
                        output.accept(OukaItems.JIZAI_HOOK_POT);
                        output.accept(OukaItems.HIBACHI_BRAZIER);
                        // Garden exterior furniture
                        output.accept(OukaItems.RAKED_GRAVEL);
                        // Seven garden entries in call order, from raked gravel to the moss mound.
                        output.accept(OukaItems.GRAVEL_CURB);
                        output.accept(OukaItems.SANZON_STONE_TRIAD);
                        output.accept(OukaItems.TALL_STANDING_STONE);
                        output.accept(OukaItems.TOBI_ISHI);
                        output.accept(OukaItems.SHIKI_ISHI_PATH);
                        output.accept(OukaItems.MOSS_MOUND);
                        // Bamboo fences (close + open)
                        output.accept(OukaItems.BAMBOO_FENCE_CLOSE);
                        // Open fence follows the closed one and is the last entry of this tab.
                        output.accept(OukaItems.BAMBOO_FENCE_OPEN);
                    })
                    .build());

    /** 無限 Limitless creative tab — 首席 + 師父 + 領域產物. */
    public static final CreativeModeTab LIMITLESS = Registry.register(
            BuiltInRegistries.CREATIVE_MODE_TAB,
            OukaMod.id("limitless"),
            FabricCreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.ouka.limitless"))
                    .icon(() -> new ItemStack(OukaItems.HITEN))
                    .displayItems((parameters, output) -> {
                        // 首席 — apex
                        output.accept(OukaItems.KAMUTOKE);
                        // Cleaved Velocity Blade
                        output.accept(OukaItems.HITEN);

                        // 師父 — self
                        output.accept(OukaItems.GOJO_GUIDE);

                        // 領域產物
                        output.accept(OukaItems.BLINDFOLD);
                        // Follows BLINDFOLD in the same group; the tab icon is HITEN, the second
                        // entry, not KAMUTOKE at the top.
                        output.accept(OukaItems.DOMAIN_BARRIER);

                        // Cursed Technique spawn eggs
                        output.accept(OukaItems.LAPSE_BLUE_SPAWN_EGG);
                        // Six spawn eggs close this tab in fixed order, after the items above.
                        output.accept(OukaItems.REVERSAL_RED_SPAWN_EGG);
                        output.accept(OukaItems.HOLLOW_PURPLE_SPAWN_EGG);
                        output.accept(OukaItems.DOMAIN_EXPANSION_SPAWN_EGG);
                        output.accept(OukaItems.DISMANTLE_SPAWN_EGG);
                        output.accept(OukaItems.OPEN_SPAWN_EGG);
                    })
                    .build());

    /** Wonder (怪力乱神) creative tab — guns, ammo and parts. */
    public static final CreativeModeTab WONDER = Registry.register(
            BuiltInRegistries.CREATIVE_MODE_TAB,
            OukaMod.id("wonder"),
            FabricCreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.ouka.wonder"))
                    .icon(() -> new ItemStack(OukaItems.WONDER_GUNS.get(0)))
                    .displayItems((parameters, output) -> {
                        // Each collection is iterated in its own order, so every gun comes before
                        // any ammo and every piece of ammo before any part. The icon supplier
                        // reads WONDER_GUNS.get(0), so the gun collection must not be empty for
                        // the icon to be built.
                        for (var gun : OukaItems.WONDER_GUNS) output.accept(gun);
                        // Ammo entries follow all guns, in the collection's own iteration order.
                        for (var ammo : OukaItems.WONDER_AMMO) output.accept(ammo);
                        // Parts come last; adding a part only requires adding it to WONDER_PARTS,
                        // not a line here.
                        for (var part : OukaItems.WONDER_PARTS) output.accept(part);
                    })
                    .build());

    /** 冷蔵 Cryo-Industry creative tab. */
    public static final CreativeModeTab CRYO_INDUSTRY = Registry.register(
            BuiltInRegistries.CREATIVE_MODE_TAB,
            OukaMod.id("cryo_industry"),
            FabricCreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.ouka.cryo_industry"))
                    .icon(() -> new ItemStack(Items.BLUE_ICE))
                    .displayItems((parameters, output) -> {
                        // The icon is vanilla blue ice rather than one of these items, so it does
                        // not depend on any OukaItems field.
                        output.accept(OukaItems.CRYO_COMPRESSOR);
                        output.accept(OukaItems.QUANTUM_CRYO_SYNTHESIZER);
                        output.accept(OukaItems.STABILISED_FROSTED_ICE);
                        output.accept(OukaItems.SINGULARITY_CATALYST);
                        output.accept(OukaItems.DEUTERIUM_CRYO_ICE);
                        output.accept(OukaItems.AMORPHOUS_GLASS_ICE);
                        output.accept(OukaItems.SUPERIONIC_ICE);
                        output.accept(OukaItems.BEC_CRYO_ICE);
                        output.accept(OukaItems.SAKURA_CHRONO_ICE);
                        output.accept(OukaItems.CRYO_THERMAL_CORE);
                        // Last entry of the cryo tab; entries appear in exactly this call order.
                        output.accept(OukaItems.TPV_THERMAL_CELL);
                    })
                    .build());

    /**
     * Private constructor keeps the class from being instantiated; it only holds static tabs, and
     * referencing any field or calling init() is what triggers registration.
     */
    private OukaCreativeTab() {}

    /** Ensures the class is loaded and the creative tabs are registered. */
    public static void init() {
        // no-op: static init registers the tabs
    }
}
