/*
 * Registers all the mod's menu types in the vanilla menu registry as static final fields. All of
 * them register once, in textual order, when the class is first initialized. Most are Fabric
 * extended menu types. When the server opens one, the given stream codec encodes an opening
 * payload. The client decodes it and passes it, with the sync id and player inventory, to the
 * lambda that builds the client copy of the menu. The payload is a BlockPos, a menu-specific
 * OpenData type or an uplink binding component; the one plain vanilla type carries no payload.
 */
package com.ralvivio.v1.common.registry;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.common.component.UplinkBindingComponent;
import com.ralvivio.v1.industry.accelerator.AcceleratorMenu;
import com.ralvivio.v1.industry.assembly.AssemblyMenu;
import com.ralvivio.v1.industry.assembly.AssemblyNgMenu;
import com.ralvivio.v1.industry.assembly.cell.PrecisionAssemblyCellMenu;
import com.ralvivio.v1.industry.crafter.CrafterMenu;
import com.ralvivio.v1.industry.grinder.GrinderMenu;
import com.ralvivio.v1.industry.harvester.StasisHarvesterMenu;
import com.ralvivio.v1.industry.hopper.HopperFilterMenu;
import com.ralvivio.v1.industry.iobus.IoBusMenu;
import com.ralvivio.v1.industry.lattice.AtomicLatticeCrafterMenu;
import com.ralvivio.v1.industry.miner.ResonantMinerMenu;
import com.ralvivio.v1.industry.overdrive.OverdriveMenu;
import com.ralvivio.v1.industry.phaseminer.PhaseResonanceMinerMenu;
import com.ralvivio.v1.industry.press.IsostaticPressMenu;
import com.ralvivio.v1.industry.silo.SubspaceSiloMenu;
import com.ralvivio.v1.industry.skyport.SkyportMenu;
import com.ralvivio.v1.industry.synthesizer.SynthesizerMenu;
import com.ralvivio.v1.industry.thermal.MhdMagmaChannelMenu;
import com.ralvivio.v1.industry.thermal.ThermoacousticResonatorMenu;
import com.ralvivio.v1.industry.ultracentrifuge.UltracentrifugeMenu;
import com.ralvivio.v1.industry.uplink.UplinkMenu;
import com.ralvivio.v1.industry.vault.VaultMenu;
import com.ralvivio.v1.industry.wind.HayateMenu;
import com.ralvivio.v1.washitsu.furniture.JubakoMenu;
import com.ralvivio.v1.wonder.workbench.WonderWorkbenchMenu;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;

/**
 * 集中登记模组的所有菜单类型。
 */
public final class OukaMenus {

    /**
     * The payload is VaultMenu.OpenData, so the code that opens this menu must supply that type,
     * and its STREAM_CODEC must read back exactly what it wrote or the client gets a wrong
     * payload.
     */
    public static final ExtendedMenuType<VaultMenu, VaultMenu.OpenData> VAULT = Registry.register(
            BuiltInRegistries.MENU,
            OukaMod.id("vault"),
            new ExtendedMenuType<>((id, inventory, data) -> new VaultMenu(id, inventory, data),
                    VaultMenu.OpenData.STREAM_CODEC));

    /**
     * Uses the same OpenData pattern as the vault, with SubspaceSiloMenu's own OpenData type and
     * codec.
     */
    public static final ExtendedMenuType<SubspaceSiloMenu, SubspaceSiloMenu.OpenData> SUBSPACE_SILO =
            Registry.register(
                    BuiltInRegistries.MENU,
                    OukaMod.id("subspace_silo"),
                    new ExtendedMenuType<>((id, inventory, data) -> new SubspaceSiloMenu(id, inventory, data),
                            SubspaceSiloMenu.OpenData.STREAM_CODEC));

    /**
     * The payload is only the block position, and the client menu is built through
     * HayateMenu.client rather than a constructor, so this lambda affects only the client-side
     * copy.
     */
    public static final ExtendedMenuType<HayateMenu, BlockPos> HAYATE = Registry.register(
            BuiltInRegistries.MENU,
            OukaMod.id("wind_turbine_hayate"),
            new ExtendedMenuType<>((id, inventory, pos) -> HayateMenu.client(id, inventory, pos),
                    BlockPos.STREAM_CODEC));

    /** 器物柜（重箱）菜单，不带打开数据。 */
    public static final MenuType<JubakoMenu> URUSHI_JUBAKO = Registry.register(
            BuiltInRegistries.MENU, OukaMod.id("urushi_jubako"),
            new MenuType<>(JubakoMenu::new, FeatureFlags.VANILLA_SET));

    /**
     * Only the position reaches the client constructor, so anything else the client copy needs
     * from the server must arrive after opening.
     */
    public static final ExtendedMenuType<UltracentrifugeMenu, BlockPos> ULTRACENTRIFUGE = Registry.register(
            BuiltInRegistries.MENU,
            OukaMod.id("ultracentrifuge"),
            new ExtendedMenuType<>((id, inventory, pos) -> new UltracentrifugeMenu(id, inventory, pos),
                    BlockPos.STREAM_CODEC));

    /**
     * The registry key comes only from the id string, not from the class or field name, so
     * renaming the Java class leaves the registered id unchanged.
     */
    public static final ExtendedMenuType<PhaseResonanceMinerMenu, BlockPos> PHASE_RESONANCE_MINER = Registry.register(
            BuiltInRegistries.MENU,
            OukaMod.id("phase_resonance_miner"),
            new ExtendedMenuType<>((id, inventory, pos) -> new PhaseResonanceMinerMenu(id, inventory, pos),
                    BlockPos.STREAM_CODEC));

    /**
     * Registered under logistics_skyport while the menu class is SkyportMenu; anything looking the
     * menu up by id uses that string.
     */
    public static final ExtendedMenuType<SkyportMenu, BlockPos> LOGISTICS_SKYPORT = Registry.register(
            BuiltInRegistries.MENU,
            OukaMod.id("logistics_skyport"),
            new ExtendedMenuType<>((id, inventory, pos) -> new SkyportMenu(id, inventory, pos),
                    BlockPos.STREAM_CODEC));

    /**
     * Built directly through the constructor, unlike Hayate and the two thermal menus, which go
     * through a static client factory.
     */
    public static final ExtendedMenuType<ResonantMinerMenu, BlockPos> RESONANT_MINER = Registry.register(
            BuiltInRegistries.MENU,
            OukaMod.id("resonant_miner"),
            new ExtendedMenuType<>((id, inventory, pos) -> new ResonantMinerMenu(id, inventory, pos),
                    BlockPos.STREAM_CODEC));

    /**
     * Carries IoBusMenu.OpenData rather than a bare position; the second generic parameter of the
     * field must match the codec's type, which the compiler checks.
     */
    public static final ExtendedMenuType<IoBusMenu, IoBusMenu.OpenData> VAULT_IO_BUS = Registry.register(
            BuiltInRegistries.MENU,
            OukaMod.id("vault_io_bus"),
            new ExtendedMenuType<>((id, inventory, data) -> new IoBusMenu(id, inventory, data),
                    IoBusMenu.OpenData.STREAM_CODEC));

    /**
     * The field and id name a hopper, but the menu built here is HopperFilterMenu, opened with a
     * block position.
     */
    public static final ExtendedMenuType<HopperFilterMenu, BlockPos> HYPER_IMPULSE_HOPPER = Registry.register(
            BuiltInRegistries.MENU,
            OukaMod.id("hyper_impulse_hopper"),
            new ExtendedMenuType<>((id, inventory, pos) -> new HopperFilterMenu(id, inventory, pos),
                    BlockPos.STREAM_CODEC));

    /**
     * The three lambda arguments are the container sync id, the opening player's inventory and the
     * decoded position, passed straight through unchanged.
     */
    public static final ExtendedMenuType<SynthesizerMenu, BlockPos> COBBLESTONE_SYNTHESIZER = Registry.register(
            BuiltInRegistries.MENU,
            OukaMod.id("cobblestone_synthesizer"),
            new ExtendedMenuType<>((id, inventory, pos) -> new SynthesizerMenu(id, inventory, pos),
                    BlockPos.STREAM_CODEC));

    /**
     * Registers CrafterMenu under molecular_micro_crafter; each id may be registered only once in
     * the menu registry.
     */
    public static final ExtendedMenuType<CrafterMenu, BlockPos> MOLECULAR_MICRO_CRAFTER = Registry.register(
            BuiltInRegistries.MENU,
            OukaMod.id("molecular_micro_crafter"),
            new ExtendedMenuType<>((id, inventory, pos) -> new CrafterMenu(id, inventory, pos),
                    BlockPos.STREAM_CODEC));

    /**
     * The accelerator and the overdrive below are separate menu types with separate ids, each
     * opened by block position.
     */
    public static final ExtendedMenuType<AcceleratorMenu, BlockPos> TACHYON_ACCELERATOR = Registry.register(
            BuiltInRegistries.MENU,
            OukaMod.id("tachyon_accelerator"),
            new ExtendedMenuType<>((id, inventory, pos) -> new AcceleratorMenu(id, inventory, pos),
                    BlockPos.STREAM_CODEC));

    /**
     * Uses the same BlockPos codec as the other machine menus; the decoded position is the only
     * server data the constructor receives.
     */
    public static final ExtendedMenuType<OverdriveMenu, BlockPos> TACHYON_OVERDRIVE = Registry.register(
            BuiltInRegistries.MENU,
            OukaMod.id("tachyon_overdrive"),
            new ExtendedMenuType<>((id, inventory, pos) -> new OverdriveMenu(id, inventory, pos),
                    BlockPos.STREAM_CODEC));

    /**
     * Follows the BlockPos pattern; a different payload type would need a different codec here and
     * a different second type parameter.
     */
    public static final ExtendedMenuType<AtomicLatticeCrafterMenu, BlockPos> ATOMIC_LATTICE_CRAFTER = Registry.register(
            BuiltInRegistries.MENU,
            OukaMod.id("atomic_lattice_crafter"),
            new ExtendedMenuType<>((id, inventory, pos) -> new AtomicLatticeCrafterMenu(id, inventory, pos),
                    BlockPos.STREAM_CODEC));

    /**
     * Registers GrinderMenu under kinetic_stasis_grinder, opened by block position.
     */
    public static final ExtendedMenuType<GrinderMenu, BlockPos> KINETIC_STASIS_GRINDER = Registry.register(
            BuiltInRegistries.MENU,
            OukaMod.id("kinetic_stasis_grinder"),
            new ExtendedMenuType<>((id, inventory, pos) -> new GrinderMenu(id, inventory, pos),
                    BlockPos.STREAM_CODEC));

    /**
     * Registers StasisHarvesterMenu under stasis_harvester, opened by block position.
     */
    public static final ExtendedMenuType<StasisHarvesterMenu, BlockPos> STASIS_HARVESTER = Registry.register(
            BuiltInRegistries.MENU,
            OukaMod.id("stasis_harvester"),
            new ExtendedMenuType<>((id, inventory, pos) -> new StasisHarvesterMenu(id, inventory, pos),
                    BlockPos.STREAM_CODEC));

    /**
     * The last of the position-only machine menus built by constructor; the thermal menus later in
     * the class use client factories instead.
     */
    public static final ExtendedMenuType<IsostaticPressMenu, BlockPos> ISOSTATIC_PRESS = Registry.register(
            BuiltInRegistries.MENU,
            OukaMod.id("isostatic_press"),
            new ExtendedMenuType<>((id, inventory, pos) -> new IsostaticPressMenu(id, inventory, pos),
                    BlockPos.STREAM_CODEC));

    /** 打开数据为 UplinkBindingComponent，不需 BlockPos。 */
    public static final ExtendedMenuType<UplinkMenu, UplinkBindingComponent> DIMENSIONAL_UPLINK_PDA = Registry.register(
            BuiltInRegistries.MENU,
            OukaMod.id("dimensional_uplink_pda"),
            new ExtendedMenuType<>((id, inventory, binding) -> new UplinkMenu(id, inventory, binding),
                    UplinkBindingComponent.STREAM_CODEC));

    /**
     * The three assembly menus each carry their own OpenData type and are distinct registrations,
     * even though their ids share the assembly prefix.
     */
    public static final ExtendedMenuType<AssemblyNgMenu, AssemblyNgMenu.OpenData> ASSEMBLY_LINE_NG = Registry.register(
            BuiltInRegistries.MENU,
            OukaMod.id("assembly_line_ng"),
            new ExtendedMenuType<>((id, inventory, data) -> new AssemblyNgMenu(id, inventory, data),
                    AssemblyNgMenu.OpenData.STREAM_CODEC));

    /**
     * PrecisionAssemblyCellMenu.OpenData and its codec travel together; changing one without the
     * other breaks decoding on the client.
     */
    public static final ExtendedMenuType<PrecisionAssemblyCellMenu, PrecisionAssemblyCellMenu.OpenData> PRECISION_ASSEMBLY_CELL = Registry.register(
            BuiltInRegistries.MENU,
            OukaMod.id("precision_assembly_cell"),
            new ExtendedMenuType<>((id, inventory, data) -> new PrecisionAssemblyCellMenu(id, inventory, data),
                    PrecisionAssemblyCellMenu.OpenData.STREAM_CODEC));

    /**
     * The precision assembly line uses AssemblyMenu.OpenData, separate from the NG line's payload
     * above.
     */
    public static final ExtendedMenuType<AssemblyMenu, AssemblyMenu.OpenData> PRECISION_ASSEMBLY_LINE = Registry.register(
            BuiltInRegistries.MENU,
            OukaMod.id("precision_assembly_line"),
            new ExtendedMenuType<>((id, inventory, data) -> new AssemblyMenu(id, inventory, data),
                    AssemblyMenu.OpenData.STREAM_CODEC));

    /**
     * Same OpenData pattern; the lambda is only a constructor reference written out with explicit
     * arguments.
     */
    public static final ExtendedMenuType<WonderWorkbenchMenu, WonderWorkbenchMenu.OpenData> WONDER_WORKBENCH =
            Registry.register(
                    BuiltInRegistries.MENU,
                    OukaMod.id("wonder_workbench"),
                    new ExtendedMenuType<>(
                            (id, inventory, data) -> new WonderWorkbenchMenu(id, inventory, data),
                            WonderWorkbenchMenu.OpenData.STREAM_CODEC));

    /**
     * Blocks instantiation. Its place between fields has no effect, because the fields after it
     * still register during the same class initialization, in textual order.
     */
    private OukaMenus() {
    }

    /** BlockPos 打开的菜单，客户端经 {@code client(id, inv, pos)} 工厂构造。 */
    public static final ExtendedMenuType<MhdMagmaChannelMenu, BlockPos> MHD_MAGMA_CHANNEL = Registry.register(
            BuiltInRegistries.MENU,
            OukaMod.id("mhd_magma_channel"),
            new ExtendedMenuType<>((id, inventory, pos) -> MhdMagmaChannelMenu.client(id, inventory, pos),
                    BlockPos.STREAM_CODEC));

    /** BlockPos 打开的菜单。 */
    public static final ExtendedMenuType<ThermoacousticResonatorMenu, BlockPos> THERMOACOUSTIC_RESONATOR = Registry.register(
            BuiltInRegistries.MENU,
            OukaMod.id("thermoacoustic_resonator"),
            new ExtendedMenuType<>((id, inventory, pos) -> ThermoacousticResonatorMenu.client(id, inventory, pos),
                    BlockPos.STREAM_CODEC));

    /** Touch the class to force static init + menu registration. */
    public static void init() {
    }
}
