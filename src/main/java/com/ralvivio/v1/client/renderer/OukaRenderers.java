/*
 * Registers the client-side visuals for the mod's content in one pass. init gives Minecraft's
 * BlockEntityRenderers, EntityRenderers and MenuScreens a factory for each listed block entity
 * type, entity type and menu type, so the game can build the matching renderer or screen later.
 * The types come from several registry holders: OukaBlockEntities, OukaEntities and OukaMenus,
 * plus per-machine holders such as PowerBlockEntities, HeavyBlockEntitiesB4, CryoBlockEntities and
 * SunV2Menus. The class keeps no state, and init is its only entry point. Apart from one call to
 * SubspaceSiloButtons.init, every statement in init is a register call.
 */
package com.ralvivio.v1.client.renderer;

import com.ralvivio.v1.client.screen.AcceleratorScreen;
import com.ralvivio.v1.client.screen.AssemblyLineScreen;
import com.ralvivio.v1.client.screen.AssemblyNgScreen;
import com.ralvivio.v1.client.screen.AtomicLatticeCrafterScreen;
import com.ralvivio.v1.client.screen.CellAssemblerScreen;
import com.ralvivio.v1.client.screen.CombinedCycleTurbineScreen;
import com.ralvivio.v1.client.screen.CrafterScreen;
import com.ralvivio.v1.client.screen.DroneStationScreen;
import com.ralvivio.v1.client.screen.GrinderScreen;
import com.ralvivio.v1.client.screen.HayateScreen;
import com.ralvivio.v1.client.screen.HeavyScreen;
import com.ralvivio.v1.client.screen.HopperFilterScreen;
import com.ralvivio.v1.client.screen.IsostaticPressScreen;
import com.ralvivio.v1.client.screen.MhdMagmaChannelScreen;
import com.ralvivio.v1.client.screen.MoltenSaltScreen;
import com.ralvivio.v1.client.screen.PhaseResonanceMinerScreen;
import com.ralvivio.v1.client.screen.PlantConsoleScreen;
import com.ralvivio.v1.client.screen.PrecisionAssemblyCellScreen;
import com.ralvivio.v1.client.screen.ResonanceScreen;
import com.ralvivio.v1.client.screen.ResonantMinerScreen;
import com.ralvivio.v1.client.screen.SkyportScreen;
import com.ralvivio.v1.client.screen.SocketScreen;
import com.ralvivio.v1.client.screen.StasisHarvesterScreen;
import com.ralvivio.v1.client.screen.StellarScreen;
import com.ralvivio.v1.client.screen.SubspaceSiloButtons;
import com.ralvivio.v1.client.screen.SubspaceSiloScreen;
import com.ralvivio.v1.client.screen.SunScreen;
import com.ralvivio.v1.client.screen.SunV2Screen;
import com.ralvivio.v1.client.screen.SynthesizerScreen;
import com.ralvivio.v1.client.screen.TachyonOverdriveScreen;
import com.ralvivio.v1.client.screen.ThermalGeneratorScreen;
import com.ralvivio.v1.client.screen.ThermoacousticResonatorScreen;
import com.ralvivio.v1.client.screen.UltracentrifugeScreen;
import com.ralvivio.v1.client.screen.UplinkScreen;
import com.ralvivio.v1.client.screen.VaultIoBusScreen;
import com.ralvivio.v1.client.screen.VaultScreen;
import com.ralvivio.v1.client.screen.WorkbenchScreen;
import com.ralvivio.v1.client.sorcery.ward.SigilMarkRenderer;
import com.ralvivio.v1.client.washitsu.AmadoShutterRenderer;
import com.ralvivio.v1.client.washitsu.AsanohaShojiRenderer;
import com.ralvivio.v1.client.washitsu.BambooSudareRenderer;
import com.ralvivio.v1.client.washitsu.BrocadeZabutonRenderer;
import com.ralvivio.v1.client.washitsu.ChabudaiRenderer;
import com.ralvivio.v1.client.washitsu.DisplaySlotsRenderer;
import com.ralvivio.v1.client.washitsu.FusumaScreenRenderer;
import com.ralvivio.v1.client.washitsu.GlassFurinRenderer;
import com.ralvivio.v1.client.washitsu.GoBoardRenderer;
import com.ralvivio.v1.client.washitsu.GoldChagamaRenderer;
import com.ralvivio.v1.client.washitsu.HishiGoshiShojiRenderer;
import com.ralvivio.v1.client.washitsu.IndigoNorenRenderer;
import com.ralvivio.v1.client.washitsu.IronFurinRenderer;
import com.ralvivio.v1.client.washitsu.KatanakakeRenderer;
import com.ralvivio.v1.client.washitsu.KiriTansuRenderer;
import com.ralvivio.v1.client.washitsu.KoinoboriPoleRenderer;
import com.ralvivio.v1.client.washitsu.MatchaSetRenderer;
import com.ralvivio.v1.client.washitsu.MisuBlindRenderer;
import com.ralvivio.v1.client.washitsu.OzenTrayRenderer;
import com.ralvivio.v1.client.washitsu.RokkakuBonboriRenderer;
import com.ralvivio.v1.client.washitsu.SembonGoshiDoorRenderer;
import com.ralvivio.v1.client.washitsu.ShishiOdoshiRenderer;
import com.ralvivio.v1.client.washitsu.ShojiScreenRenderer;
import com.ralvivio.v1.client.washitsu.SquareAndonRenderer;
import com.ralvivio.v1.client.washitsu.TaikoFusumaRenderer;
import com.ralvivio.v1.client.washitsu.TokkuriSetRenderer;
import com.ralvivio.v1.client.washitsu.UrushiJubakoRenderer;
import com.ralvivio.v1.client.washitsu.UrushiJubakoScreen;
import com.ralvivio.v1.client.washitsu.YukimiShojiRenderer;
import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.common.registry.OukaEntities;
import com.ralvivio.v1.common.registry.OukaMenus;
import com.ralvivio.v1.industry.heavy.HeavyMenus;
import com.ralvivio.v1.industry.heavy.cellassembler.CellAssemblerMenus;
import com.ralvivio.v1.industry.heavy.cryo.CryoBlockEntities;
import com.ralvivio.v1.industry.heavy.resonance.ResonanceMenus;
import com.ralvivio.v1.industry.heavy.stellar.StellarMenus;
import com.ralvivio.v1.industry.heavy.sunv2.SunV2Menus;
import com.ralvivio.v1.industry.heavy.tier3.CombinedCycleTurbineMenus;
import com.ralvivio.v1.industry.heavy.tier3.DroneStationMenus;
import com.ralvivio.v1.industry.heavy.tier3.HeavyBlockEntities;
import com.ralvivio.v1.industry.heavy.tier3.HeavyBlockEntitiesB4;
import com.ralvivio.v1.industry.heavy.tier3.HeavyBlockEntitiesB5;
import com.ralvivio.v1.industry.heavy.tier3b6.PowerBlockEntities;
import com.ralvivio.v1.industry.heavy.tier3b6.PowerMenus;
import com.ralvivio.v1.industry.socket.SocketMenus;
import com.ralvivio.v1.industry.solar.MoltenSaltMenus;
import com.ralvivio.v1.industry.thermal.ThermalMenus;
import com.ralvivio.v1.sorcery.ward.WardBlockEntities;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.entity.NoopRenderer;

public final class OukaRenderers {

    /**
     * The constructor is private, so the class cannot be instantiated and is used only through the
     * static init.
     */
    private OukaRenderers() {
    }

    /**
     * Each register call only stores a factory against its type. No renderer or screen is
     * constructed here; the game calls the stored factory when it needs one. Block entity
     * factories receive a block entity renderer context, and entity factories receive an entity
     * renderer context. Screen factories receive the menu, the player's inventory and the title.
     * Related registrations are not always adjacent: a machine's renderer and its screen are
     * sometimes far apart, so search by type name before changing or removing one.
     */
    public static void init() {
        // Renderer classes used without an import, such as OukaBeaconRenderer, resolve from this
        // class's own package, com.ralvivio.v1.client.renderer.
        BlockEntityRenderers.register(OukaBlockEntities.OUKA_BEACON, OukaBeaconRenderer::new);
        BlockEntityRenderers.register(OukaBlockEntities.CRYO_THERMAL_CORE, CryoThermalCoreRenderer::new);
        BlockEntityRenderers.register(OukaBlockEntities.TPV_THERMAL_CELL, TpvThermalCellRenderer::new);
        BlockEntityRenderers.register(OukaBlockEntities.HALO_BEACON, OukaHaloBeaconRenderer::new);
        BlockEntityRenderers.register(OukaBlockEntities.DYNAMO_CRANK, DynamoCrankRenderer::new);

        // Entities go through EntityRenderers rather than BlockEntityRenderers, because the key
        // here is an entity type, not a block entity type.
        EntityRenderers.register(OukaEntities.CIRCLE_PROJECTILE, CircleProjectileRenderer::new);
        EntityRenderers.register(OukaEntities.CIRCLE_IMPACT, CircleImpactRenderer::new);
        EntityRenderers.register(OukaEntities.SHELTER_FIELD, ShelterFieldRenderer::new);

        // Tesla pylon.
        BlockEntityRenderers.register(OukaBlockEntities.TESLA_PYLON, TeslaPylonRenderer::new);
        // TeslaPylonRenderer::v2 refers to a static factory that takes the renderer context, not
        // to the constructor. Both pylon types therefore share one renderer class, and the second
        // type is built through v2.
        BlockEntityRenderers.register(OukaBlockEntities.TESLA_PYLON_V2, TeslaPylonRenderer::v2);

        BlockEntityRenderers.register(OukaBlockEntities.HAND_CRANK_GENERATOR, HandCrankRenderer::new);
        BlockEntityRenderers.register(OukaBlockEntities.HYDRAULIC_CRUSHER, HydraulicCrusherRenderer::new);
        BlockEntityRenderers.register(OukaBlockEntities.CENTRIFUGE, CentrifugeRenderer::new);
        // The ultracentrifuge's screen is registered much further down in init, with
        // OukaMenus.ULTRACENTRIFUGE.
        BlockEntityRenderers.register(OukaBlockEntities.ULTRACENTRIFUGE, UltracentrifugeRenderer::new);
        BlockEntityRenderers.register(OukaBlockEntities.ASSEMBLY_LINE, AssemblyLineRenderer::new);
        BlockEntityRenderers.register(OukaBlockEntities.ASSEMBLY_LINE_NG, AssemblyNgRenderer::new);
        BlockEntityRenderers.register(OukaBlockEntities.PRECISION_ASSEMBLY_CELL, PrecisionAssemblyCellRenderer::new);

        BlockEntityRenderers.register(OukaBlockEntities.FOUNDRY, FoundryRenderer::new);
        BlockEntityRenderers.register(OukaBlockEntities.DESALINATOR, DesalinatorRenderer::new);
        BlockEntityRenderers.register(OukaBlockEntities.QUARRY, QuarryRenderer::new);
        // Unlike the two Tesla pylons, the two quarry types use two separate renderer classes.
        BlockEntityRenderers.register(OukaBlockEntities.QUARRY_V2, QuarryV2Renderer::new);
        BlockEntityRenderers.register(OukaBlockEntities.FISSION_CORE, FissionCoreRenderer::new);
        BlockEntityRenderers.register(OukaBlockEntities.BIOREACTOR, BioReactorRenderer::new);
        BlockEntityRenderers.register(OukaBlockEntities.SOLAR_TOWER, SolarTowerRenderer::new);

        // Wind turbine models.
        BlockEntityRenderers.register(OukaBlockEntities.WIND_TURBINE, WindTurbineRenderer::new);
        BlockEntityRenderers.register(OukaBlockEntities.WIND_TURBINE_HAYATE, HayateRenderer::new);
        // This lambda passes the menu, inventory and title straight to the constructor, so it
        // behaves the same as HayateScreen::new. Either form works for these registrations, and
        // both appear throughout init.
        MenuScreens.register(OukaMenus.HAYATE,
                (menu, inv, title) -> new HayateScreen(menu, inv, title));

        // Concentrating solar plant models + GUI.
        BlockEntityRenderers.register(OukaBlockEntities.HELIOSTAT, HeliostatRenderer::new);
        BlockEntityRenderers.register(OukaBlockEntities.MOLTEN_SALT_TOWER, MoltenSaltTowerRenderer::new);
        BlockEntityRenderers.register(OukaBlockEntities.TRACKING_HELIOSTAT, TrackingHeliostatRenderer::new);
        // The molten salt menu type lives in MoltenSaltMenus rather than OukaMenus.
        MenuScreens.register(MoltenSaltMenus.MOLTEN_SALT,
                (menu, inv, title) -> new MoltenSaltScreen(menu, inv, title));
        // ThermalMenus is another holder outside OukaMenus. It is registered with a plain
        // constructor reference, where the molten salt screen above uses a lambda.
        MenuScreens.register(ThermalMenus.THERMAL, ThermalGeneratorScreen::new);

        BlockEntityRenderers.register(OukaBlockEntities.WROUGHT_IRON_STATUE, WroughtIronStatueRenderer::new);
        BlockEntityRenderers.register(OukaBlockEntities.TIMBER_MILL, TimberMillRenderer::new);

        // Drone port and its drone.
        BlockEntityRenderers.register(OukaBlockEntities.DRONE_PORT, DronePortRenderer::new);
        EntityRenderers.register(OukaEntities.LOGISTICS_DRONE, LogisticsDroneRenderer::new);

        // Logistics skyport and its drone.
        BlockEntityRenderers.register(OukaBlockEntities.LOGISTICS_SKYPORT, SkyportRenderer::new);
        EntityRenderers.register(OukaEntities.SKYPORT_DRONE, SkyportDroneRenderer::new);

        EntityRenderers.register(OukaEntities.WROUGHT_IRON_SOVEREIGN, SovereignRenderer::new);

        BlockEntityRenderers.register(OukaBlockEntities.SMES_BATTERY, SmesBatteryRenderer::new);
        BlockEntityRenderers.register(OukaBlockEntities.BATTERY_SOCKET, BatterySocketRenderer::new);
        // The vault controller's screen is registered later through OukaMenus.VAULT.
        BlockEntityRenderers.register(OukaBlockEntities.VAULT_CONTROLLER, VaultControllerRenderer::new);
        BlockEntityRenderers.register(OukaBlockEntities.SUN_V2_CONTROLLER, SunV2ControllerRenderer::new);
        BlockEntityRenderers.register(OukaBlockEntities.STELLAR_REACTOR_CONTROLLER, StellarControllerRenderer::new);
        BlockEntityRenderers.register(OukaBlockEntities.CELL_ASSEMBLER_CONTROLLER, CellAssemblerRenderer::new);
        // ResonanceInteriorRenderer exposes two static factories, echo and he3. Through them, two
        // block entity types share one renderer class while each keeps its own factory.
        BlockEntityRenderers.register(OukaBlockEntities.ECHO_EXCAVATOR, ResonanceInteriorRenderer::echo);
        BlockEntityRenderers.register(OukaBlockEntities.HE3_REFINERY, ResonanceInteriorRenderer::he3);
        // Subspace silo interior.
        BlockEntityRenderers.register(OukaBlockEntities.SUBSPACE_SILO_CONTROLLER,
                SubspaceSiloInteriorRenderer::new);
        // SunV2Screen serves the menu in SunV2Menus. It is a different class from SunScreen, which
        // PowerMenus.SUN opens further down.
        MenuScreens.register(SunV2Menus.CONTROLLER,
                (menu, inv, title) -> new SunV2Screen(menu, inv, title));
        MenuScreens.register(SocketMenus.SOCKET, SocketScreen::new);
        MenuScreens.register(StellarMenus.CONTROLLER,
                (menu, inv, title) -> new StellarScreen(menu, inv, title));
        MenuScreens.register(CellAssemblerMenus.CONTROLLER,
                (menu, inv, title) -> new CellAssemblerScreen(menu, inv, title));
        // Two distinct menu types map to the same ResonanceScreen class. The registration passes
        // nothing to tell them apart except the menu instance itself.
        MenuScreens.register(ResonanceMenus.ECHO_EXCAVATOR,
                (menu, inv, title) -> new ResonanceScreen(menu, inv, title));
        MenuScreens.register(ResonanceMenus.HE3_REFINERY,
                (menu, inv, title) -> new ResonanceScreen(menu, inv, title));

        BlockEntityRenderers.register(OukaBlockEntities.CONVEYOR, ConveyorRenderer::new);
        // SPLITTER and SORTER share RoutingNodeRenderer::new. The stored factory is called for
        // each type, so each type gets a renderer built by the same constructor.
        BlockEntityRenderers.register(OukaBlockEntities.SPLITTER, RoutingNodeRenderer::new);
        BlockEntityRenderers.register(OukaBlockEntities.SORTER, RoutingNodeRenderer::new);

        // Washitsu furnishings.
        BlockEntityRenderers.register(OukaBlockEntities.SHOJI_SCREEN, ShojiScreenRenderer::new);
        BlockEntityRenderers.register(OukaBlockEntities.FUSUMA_SCREEN, FusumaScreenRenderer::new);
        BlockEntityRenderers.register(OukaBlockEntities.BAMBOO_SUDARE, BambooSudareRenderer::new);
        BlockEntityRenderers.register(OukaBlockEntities.INDIGO_NOREN, IndigoNorenRenderer::new);
        BlockEntityRenderers.register(OukaBlockEntities.ZELKOVA_CHABUDAI, ChabudaiRenderer::new);
        BlockEntityRenderers.register(OukaBlockEntities.BROCADE_ZABUTON, BrocadeZabutonRenderer::new);
        BlockEntityRenderers.register(OukaBlockEntities.KIRI_TANSU, KiriTansuRenderer::new);
        BlockEntityRenderers.register(OukaBlockEntities.MATCHA_SET, MatchaSetRenderer::new);
        BlockEntityRenderers.register(OukaBlockEntities.URUSHI_JUBAKO, UrushiJubakoRenderer::new);
        BlockEntityRenderers.register(OukaBlockEntities.KATANAKAKE_STAND, KatanakakeRenderer::new);
        BlockEntityRenderers.register(OukaBlockEntities.SQUARE_ANDON, SquareAndonRenderer::new);
        BlockEntityRenderers.register(OukaBlockEntities.ROKKAKU_BONBORI, RokkakuBonboriRenderer::new);
        BlockEntityRenderers.register(OukaBlockEntities.SHISHI_ODOSHI, ShishiOdoshiRenderer::new);
        BlockEntityRenderers.register(OukaBlockEntities.IRON_FURIN, IronFurinRenderer::new);
        BlockEntityRenderers.register(OukaBlockEntities.GLASS_FURIN, GlassFurinRenderer::new);
        BlockEntityRenderers.register(OukaBlockEntities.KOINOBORI_POLE, KoinoboriPoleRenderer::new);
        BlockEntityRenderers.register(OukaBlockEntities.KAYA_GO_SHOGI_BOARD, GoBoardRenderer::new);
        BlockEntityRenderers.register(OukaBlockEntities.HISHI_GOSHI_SHOJI, HishiGoshiShojiRenderer::new);
        BlockEntityRenderers.register(OukaBlockEntities.YUKIMI_SHOJI, YukimiShojiRenderer::new);
        BlockEntityRenderers.register(OukaBlockEntities.TAIKO_FUSUMA, TaikoFusumaRenderer::new);
        BlockEntityRenderers.register(OukaBlockEntities.SEMBON_GOSHI_DOOR, SembonGoshiDoorRenderer::new);
        BlockEntityRenderers.register(OukaBlockEntities.ASANOHA_SHOJI, AsanohaShojiRenderer::new);
        BlockEntityRenderers.register(OukaBlockEntities.AMADO_SHUTTER, AmadoShutterRenderer::new);
        BlockEntityRenderers.register(OukaBlockEntities.MISU_BLIND, MisuBlindRenderer::new);
        // RADEN_BUNDAI, CHIGAI_DANA, KARIN_PLANK_STAND and KENDAI_LECTERN all use
        // DisplaySlotsRenderer. A change to that one class changes how all four types draw.
        BlockEntityRenderers.register(OukaBlockEntities.RADEN_BUNDAI, DisplaySlotsRenderer::new);
        BlockEntityRenderers.register(OukaBlockEntities.CHIGAI_DANA, DisplaySlotsRenderer::new);
        BlockEntityRenderers.register(OukaBlockEntities.KARIN_PLANK_STAND, DisplaySlotsRenderer::new);
        BlockEntityRenderers.register(OukaBlockEntities.KENDAI_LECTERN, DisplaySlotsRenderer::new);

        BlockEntityRenderers.register(OukaBlockEntities.GOLD_CHAGAMA, GoldChagamaRenderer::new);
        BlockEntityRenderers.register(OukaBlockEntities.OZEN_TRAY, OzenTrayRenderer::new);
        BlockEntityRenderers.register(OukaBlockEntities.TOKKURI_SET, TokkuriSetRenderer::new);
        // Seat and car entities have no visible body, so their renderers draw nothing.
        EntityRenderers.register(OukaEntities.SEAT, NoopRenderer::new);
        // RYUSEI_CAR is an entity type like the seats. The same NoopRenderer factory is reused for
        // all three entries.
        EntityRenderers.register(OukaEntities.RYUSEI_CAR, NoopRenderer::new);
        EntityRenderers.register(OukaEntities.RYUSEI_SEAT, NoopRenderer::new);

        // Renderers for these six entity types come from this package, since none of them is
        // imported.
        EntityRenderers.register(OukaEntities.LAPSE_BLUE, LapseBlueRenderer::new);
        EntityRenderers.register(OukaEntities.REVERSAL_RED, ReversalRedRenderer::new);
        EntityRenderers.register(OukaEntities.HOLLOW_PURPLE, HollowPurpleRenderer::new);
        EntityRenderers.register(OukaEntities.DOMAIN_EXPANSION, DomainExpansionRenderer::new);
        EntityRenderers.register(OukaEntities.DISMANTLE, DismantleRenderer::new);
        EntityRenderers.register(OukaEntities.OPEN, OpenRenderer::new);

        // UrushiJubakoScreen is imported from the washitsu package, like the renderer for the same
        // furnishing registered in the group above. Its menu type comes from OukaMenus.
        MenuScreens.register(OukaMenus.URUSHI_JUBAKO, UrushiJubakoScreen::new);
        BlockEntityRenderers.register(OukaBlockEntities.MATTER_TRANSCEIVER, MatterTransceiverRenderer::new);

        // The resonant miner's screen is registered further down, with OukaMenus.RESONANT_MINER.
        BlockEntityRenderers.register(OukaBlockEntities.RESONANT_MINER, ResonantMinerRenderer::new);

        // The screens for these four machines are registered later in init, each under an
        // OukaMenus field of the same name. The hopper's menu opens HopperFilterScreen, and the
        // synthesizer's opens SynthesizerScreen.
        BlockEntityRenderers.register(OukaBlockEntities.VAULT_IO_BUS, VaultIoBusRenderer::new);
        BlockEntityRenderers.register(OukaBlockEntities.HYPER_IMPULSE_HOPPER, HyperImpulseHopperRenderer::new);
        BlockEntityRenderers.register(OukaBlockEntities.COBBLESTONE_SYNTHESIZER, CobblestoneSynthesizerRenderer::new);
        BlockEntityRenderers.register(OukaBlockEntities.MOLECULAR_MICRO_CRAFTER, MolecularCrafterRenderer::new);

        // The tachyon accelerator, overdrive and lattice crafter also get their screens further
        // down, through OukaMenus.
        BlockEntityRenderers.register(OukaBlockEntities.TACHYON_ACCELERATOR, TachyonAcceleratorRenderer::new);
        BlockEntityRenderers.register(OukaBlockEntities.TACHYON_OVERDRIVE, TachyonOverdriveRenderer::new);
        BlockEntityRenderers.register(OukaBlockEntities.ATOMIC_LATTICE_CRAFTER, AtomicLatticeCrafterRenderer::new);

        BlockEntityRenderers.register(OukaBlockEntities.CRYO_FLUID_PIPE, CryoFluidPipeRenderer::new);
        BlockEntityRenderers.register(OukaBlockEntities.CRYO_FLUID_PUMP, CryoFluidPumpRenderer::new);
        // The kinetic stasis grinder's screen is GrinderScreen, registered later with
        // OukaMenus.KINETIC_STASIS_GRINDER.
        BlockEntityRenderers.register(OukaBlockEntities.KINETIC_STASIS_GRINDER, KineticStasisGrinderRenderer::new);

        BlockEntityRenderers.register(OukaBlockEntities.STASIS_HARVESTER, StasisHarvesterRenderer::new);
        // This is OukaBlockEntities.ISOSTATIC_PRESS. The HeavyBlockEntities type of the same name
        // is registered near the end of init with a different renderer.
        BlockEntityRenderers.register(OukaBlockEntities.ISOSTATIC_PRESS, IsostaticPressRenderer::new);
        MenuScreens.register(OukaMenus.VAULT, VaultScreen::new);
        MenuScreens.register(OukaMenus.SUBSPACE_SILO, SubspaceSiloScreen::new);
        MenuScreens.register(OukaMenus.LOGISTICS_SKYPORT, SkyportScreen::new);
        // This is the only statement in init that is not a register call. It runs right after the
        // subspace silo screen is registered and before the resonant miner screens.
        SubspaceSiloButtons.init();
        MenuScreens.register(OukaMenus.RESONANT_MINER, ResonantMinerScreen::new);
        // This miner's screen is registered before its renderer. Order across the three registries
        // does not matter, because each register call only stores a factory against its own type
        // in its own registry.
        MenuScreens.register(OukaMenus.PHASE_RESONANCE_MINER, PhaseResonanceMinerScreen::new);
        BlockEntityRenderers.register(OukaBlockEntities.PHASE_RESONANCE_MINER,
                PhaseResonanceMinerRenderer::new);
        MenuScreens.register(OukaMenus.ULTRACENTRIFUGE, UltracentrifugeScreen::new);
        MenuScreens.register(OukaMenus.VAULT_IO_BUS, VaultIoBusScreen::new);
        MenuScreens.register(OukaMenus.HYPER_IMPULSE_HOPPER, HopperFilterScreen::new);
        MenuScreens.register(OukaMenus.COBBLESTONE_SYNTHESIZER,
                (menu, inv, title) -> new SynthesizerScreen(menu, inv, title));
        MenuScreens.register(OukaMenus.MOLECULAR_MICRO_CRAFTER, CrafterScreen::new);
        MenuScreens.register(OukaMenus.TACHYON_ACCELERATOR,
                (menu, inv, title) -> new AcceleratorScreen(menu, inv, title));
        // The tachyon overdrive screen takes an OverdriveMenu, a class whose name differs from the
        // screen's.
        MenuScreens.register(OukaMenus.TACHYON_OVERDRIVE,
                (menu, inv, title) -> new TachyonOverdriveScreen(menu, inv, title));
        MenuScreens.register(OukaMenus.ATOMIC_LATTICE_CRAFTER, AtomicLatticeCrafterScreen::new);
        MenuScreens.register(OukaMenus.KINETIC_STASIS_GRINDER,
                (menu, inv, title) -> new GrinderScreen(menu, inv, title));
        MenuScreens.register(OukaMenus.STASIS_HARVESTER, StasisHarvesterScreen::new);
        MenuScreens.register(OukaMenus.ISOSTATIC_PRESS, IsostaticPressScreen::new);

        // DIMENSIONAL_UPLINK_PDA gets a screen only; init registers no renderer under this name.
        MenuScreens.register(OukaMenus.DIMENSIONAL_UPLINK_PDA, UplinkScreen::new);

        // PowerBlockEntities and PowerMenus are a separate holder pair. Of the five renderers
        // here, only SUN_CORE and CONSOLE have screens registered, through PowerMenus.SUN and
        // PowerMenus.CONSOLE just below.
        BlockEntityRenderers.register(PowerBlockEntities.SUN_CORE, ArtificialSunCoreRenderer::new);
        BlockEntityRenderers.register(PowerBlockEntities.SALT_EXCHANGER, MoltenSaltExchangerRenderer::new);
        BlockEntityRenderers.register(PowerBlockEntities.FLYWHEEL, IndustrialFlywheelStorageRenderer::new);
        BlockEntityRenderers.register(PowerBlockEntities.COOLING_TOWER, CoolingTowerRenderer::new);
        BlockEntityRenderers.register(PowerBlockEntities.CONSOLE, PlantControlConsoleRenderer::new);
        // SunScreen is not SunV2Screen; the two are registered under different menu holders.
        MenuScreens.register(PowerMenus.SUN,
                (menu, inv, title) -> new SunScreen(menu, inv, title));
        MenuScreens.register(PowerMenus.CONSOLE,
                (menu, inv, title) -> new PlantConsoleScreen(menu, inv, title));

        // Heavy machines. Each type must be referenced from the registry holder that
        // declares it (HeavyBlockEntities, B4 or B5); the similar names do not mean the
        // holders are interchangeable.
        BlockEntityRenderers.register(HeavyBlockEntitiesB4.FRACTIONATING_TOWER, SuperconductingFractionatingTowerRenderer::new);
        BlockEntityRenderers.register(HeavyBlockEntitiesB4.GASIFIER, PlasmaArcGasifierRenderer::new);

        BlockEntityRenderers.register(HeavyBlockEntitiesB4.SYNGAS_REACTOR, SyngasSynthesisReactorRenderer::new);
        BlockEntityRenderers.register(HeavyBlockEntitiesB4.GAS_TURBINE, GasTurbineGeneratorRenderer::new);

        // The combined cycle type comes from HeavyBlockEntitiesB4, while its screen is keyed by a
        // menu type held in CombinedCycleTurbineMenus.
        BlockEntityRenderers.register(HeavyBlockEntitiesB4.COMBINED_CYCLE, CombinedCycleTurbineRenderer::new);
        // The field is named STATION here and in DroneStationMenus below. The holder class prefix
        // is what tells the two menu types apart, so it must be kept when editing.
        MenuScreens.register(CombinedCycleTurbineMenus.STATION,
                (menu, inv, title) -> new CombinedCycleTurbineScreen(menu, inv, title));

        // The drone station is also a B4 type. Its screen is registered with
        // DroneStationMenus.STATION, not with the combined cycle holder's STATION.
        BlockEntityRenderers.register(HeavyBlockEntitiesB4.DRONE_STATION, PipeInspectionDroneStationRenderer::new);
        MenuScreens.register(DroneStationMenus.STATION,
                (menu, inv, title) -> new DroneStationScreen(menu, inv, title));

        BlockEntityRenderers.register(HeavyBlockEntities.VACUUM_PUMP, VacuumPumpRenderer::new);
        BlockEntityRenderers.register(HeavyBlockEntities.GAS_COMPRESSOR, GasCompressorRenderer::new);
        BlockEntityRenderers.register(HeavyBlockEntities.COOLANT_PUMP, CoolantCirculationPumpRenderer::new);
        BlockEntityRenderers.register(HeavyBlockEntities.JET_MILL, SupersonicJetMillRenderer::new);
        BlockEntityRenderers.register(HeavyBlockEntities.CRYO_EXTRACTOR, CryoOxygenExtractorRenderer::new);
        // These five B5 types sit between HeavyBlockEntities registrations. Check the holder
        // prefix on each line rather than going by the surrounding group.
        BlockEntityRenderers.register(HeavyBlockEntitiesB5.CRYSTAL_FURNACE, CrystalPullingFurnaceRenderer::new);
        BlockEntityRenderers.register(HeavyBlockEntitiesB5.LASER_BED, LaserAblationBedRenderer::new);
        BlockEntityRenderers.register(HeavyBlockEntitiesB5.ION_IMPLANTER, HighPressureIonImplanterRenderer::new);
        BlockEntityRenderers.register(HeavyBlockEntitiesB5.MANIPULATOR, AutoCalibrationManipulatorRenderer::new);
        BlockEntityRenderers.register(HeavyBlockEntitiesB5.CLEANROOM, CleanroomFilterUnitRenderer::new);
        BlockEntityRenderers.register(HeavyBlockEntities.GAS_CENTRIFUGE, GasCentrifugeTowerRenderer::new);
        BlockEntityRenderers.register(HeavyBlockEntities.ELECTROLYSER, HeavyWaterElectrolyserRenderer::new);
        BlockEntityRenderers.register(HeavyBlockEntities.CARBON_PRESS, PyrolyticCarbonPressRenderer::new);
        BlockEntityRenderers.register(HeavyBlockEntities.REFINING_CELL, ElectrolyticRefiningCellRenderer::new);
        BlockEntityRenderers.register(HeavyBlockEntities.PELLETISER, CatalystPelletiserRenderer::new);
        // One menu type, HeavyMenus.PROCESS, serves every basic heavy process machine above. All
        // of them open HeavyScreen.
        MenuScreens.register(HeavyMenus.PROCESS,
                (menu, inv, title) -> new HeavyScreen(menu, inv, title));
        // These furnaces are registered after the shared HeavyMenus.PROCESS screen. Registration
        // order does not link a renderer to a menu type.
        BlockEntityRenderers.register(HeavyBlockEntities.SMELTING_FURNACE, CatalyticSmeltingFurnaceRenderer::new);
        BlockEntityRenderers.register(HeavyBlockEntities.SINTERING_FURNACE, VacuumSinteringFurnaceRenderer::new);
        // HeavyBlockEntities.ISOSTATIC_PRESS is a different type from
        // OukaBlockEntities.ISOSTATIC_PRESS, which is registered earlier with
        // IsostaticPressRenderer. Each gets its own renderer.
        BlockEntityRenderers.register(HeavyBlockEntities.ISOSTATIC_PRESS, HotIsostaticPressRenderer::new);

        // The carbide forge comes from HeavyBlockEntities, as do the calciner and coil winder
        // below.
        BlockEntityRenderers.register(HeavyBlockEntities.CARBIDE_FORGE, CarbideForgeRenderer::new);

        // The cryo compressor and synthesizer share one renderer, told apart by model name.
        BlockEntityRenderers.register(CryoBlockEntities.COMPRESSOR,
                ctx -> new CryoRenderer<>(ctx, "cryo_compressor"));
        // Each lambda passes the context straight through and adds only the string. The diamond
        // lets the compiler infer CryoRenderer's type argument from each block entity type, so one
        // generic class serves both.
        BlockEntityRenderers.register(CryoBlockEntities.SYNTHESIZER,
                ctx -> new CryoRenderer<>(ctx, "quantum_cryo_synthesizer"));

        // Both of these types come from HeavyBlockEntities and have no screen registered in init
        // under their own names.
        BlockEntityRenderers.register(HeavyBlockEntities.CALCINER, RotaryCalcinerRenderer::new);
        BlockEntityRenderers.register(HeavyBlockEntities.COIL_WINDER, SuperconductingCoilWinderRenderer::new);

        // The menu named PRECISION_ASSEMBLY_LINE opens AssemblyLineScreen. PRECISION_ASSEMBLY_CELL
        // is a separate menu type with its own PrecisionAssemblyCellScreen, registered two lines
        // down.
        MenuScreens.register(OukaMenus.PRECISION_ASSEMBLY_LINE, AssemblyLineScreen::new);
        MenuScreens.register(OukaMenus.WONDER_WORKBENCH, WorkbenchScreen::new);
        MenuScreens.register(OukaMenus.ASSEMBLY_LINE_NG, AssemblyNgScreen::new);
        MenuScreens.register(OukaMenus.PRECISION_ASSEMBLY_CELL, (menu, inv, title) -> new PrecisionAssemblyCellScreen(menu, inv, title));

        // The sigil mark's type comes from WardBlockEntities, and its renderer from the client
        // sorcery ward package. Unlike the OukaBlockEntities types, no screen is registered for
        // it.
        BlockEntityRenderers.register(
                WardBlockEntities.SIGIL_MARK,
                SigilMarkRenderer::new);

        // MHD magma channel and thermoacoustic resonator.
        BlockEntityRenderers.register(OukaBlockEntities.MHD_MAGMA_CHANNEL, MhdMagmaChannelRenderer::new);
        BlockEntityRenderers.register(OukaBlockEntities.THERMOACOUSTIC_RESONATOR, ThermoacousticResonatorRenderer::new);
        // These two screens are registered directly after their renderers, unlike most machines
        // earlier in init. Both use OukaMenus fields that share the block entity fields' names.
        MenuScreens.register(OukaMenus.MHD_MAGMA_CHANNEL, MhdMagmaChannelScreen::new);
        MenuScreens.register(OukaMenus.THERMOACOUSTIC_RESONATOR, ThermoacousticResonatorScreen::new);
    }
}
