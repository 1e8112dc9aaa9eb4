/*
 * Runs the mod's common startup as a single long sequence of init calls that register content,
 * services, menus, recipes and networking. It adds one sided item-storage lookup for the battery
 * socket block entity, and a chunk-load listener that brings seven per-level ledgers in line with
 * each loaded chunk. It also holds the mod id and the shared logger, and id() turns a bare path
 * into an identifier in that namespace for callers that need one. Calls run strictly in source
 * order, and only the chunk listener does work after startup.
 */
package com.ralvivio.v1;

import com.ralvivio.v1.common.OukaRootCommands;
import com.ralvivio.v1.common.aura.AuraEngine;
import com.ralvivio.v1.common.beacon.BeaconLedger;
import com.ralvivio.v1.common.component.OukaDataComponents;
import com.ralvivio.v1.common.gift.GiftCommand;
import com.ralvivio.v1.common.net.OukaServerNetworking;
import com.ralvivio.v1.common.registry.OukaAttachments;
import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.common.registry.OukaBlocks;
import com.ralvivio.v1.common.registry.OukaCreativeTab;
import com.ralvivio.v1.common.registry.OukaEffects;
import com.ralvivio.v1.common.registry.OukaEntities;
import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.common.registry.OukaMenus;
import com.ralvivio.v1.common.registry.OukaParticles;
import com.ralvivio.v1.common.registry.OukaRecipes;
import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.common.shelter.ShelterEvents;
import com.ralvivio.v1.firearm.OukaWeaponComponents;
import com.ralvivio.v1.firearm.ballistics.RoundFlights;
import com.ralvivio.v1.firearm.net.FirearmNetworking;
import com.ralvivio.v1.firearm.server.GunService;
import com.ralvivio.v1.gear.HazardExoskeleton;
import com.ralvivio.v1.gear.OmniWrench;
import com.ralvivio.v1.gear.ThermalDemolitionLaser;
import com.ralvivio.v1.industry.accelerator.TachyonAcceleratorBlock;
import com.ralvivio.v1.industry.assembly.AssemblyNgRecipes;
import com.ralvivio.v1.industry.assembly.AssemblyPorts;
import com.ralvivio.v1.industry.assembly.AssemblyRecipes;
import com.ralvivio.v1.industry.assembly.cell.PrecisionAssemblyCellPorts;
import com.ralvivio.v1.industry.bioreactor.BioReactorPorts;
import com.ralvivio.v1.industry.centrifuge.CentrifugePorts;
import com.ralvivio.v1.industry.conveyor.ConveyorPorts;
import com.ralvivio.v1.industry.conveyor.ConveyorService;
import com.ralvivio.v1.industry.crafter.CrafterPorts;
import com.ralvivio.v1.industry.crafter.CrafterRecipes;
import com.ralvivio.v1.industry.crafter.MolecularCrafterBlock;
import com.ralvivio.v1.industry.crusher.CrusherPorts;
import com.ralvivio.v1.industry.cryo.CryoIceIndex;
import com.ralvivio.v1.industry.cryo.SuperionicBridges;
import com.ralvivio.v1.industry.desalinator.DesalinatorPorts;
import com.ralvivio.v1.industry.drone.DronePorts;
import com.ralvivio.v1.industry.energy.GridService;
import com.ralvivio.v1.industry.energy.PylonLedger;
import com.ralvivio.v1.industry.fission.FissionPorts;
import com.ralvivio.v1.industry.foundry.FoundryPorts;
import com.ralvivio.v1.industry.grinder.GrinderPorts;
import com.ralvivio.v1.industry.grinder.KineticStasisGrinderBlock;
import com.ralvivio.v1.industry.harvester.StasisHarvesterBlock;
import com.ralvivio.v1.industry.harvester.StasisHarvesterPorts;
import com.ralvivio.v1.industry.heavy.cellassembler.CellAssemblerLedger;
import com.ralvivio.v1.industry.heavy.cellassembler.CellAssemblerMenus;
import com.ralvivio.v1.industry.heavy.cellassembler.CellAssemblerPorts;
import com.ralvivio.v1.industry.heavy.cellassembler.CellAssemblyRecipes;
import com.ralvivio.v1.industry.heavy.cryo.CryoBlockEntities;
import com.ralvivio.v1.industry.heavy.resonance.ResonanceLedger;
import com.ralvivio.v1.industry.heavy.resonance.ResonanceMenus;
import com.ralvivio.v1.industry.heavy.resonance.ResonancePorts;
import com.ralvivio.v1.industry.heavy.resonance.ResonanceRecipes;
import com.ralvivio.v1.industry.heavy.stellar.StellarFuelPorts;
import com.ralvivio.v1.industry.heavy.stellar.StellarLedger;
import com.ralvivio.v1.industry.heavy.stellar.StellarMenus;
import com.ralvivio.v1.industry.heavy.sunv2.SunV2FuelPorts;
import com.ralvivio.v1.industry.heavy.sunv2.SunV2Ledger;
import com.ralvivio.v1.industry.heavy.sunv2.SunV2Menus;
import com.ralvivio.v1.industry.heavy.tier3.Tier3;
import com.ralvivio.v1.industry.heavy.tier3b6.Tier3B6;
import com.ralvivio.v1.industry.hopper.HopperPorts;
import com.ralvivio.v1.industry.hopper.HyperImpulseHopperBlock;
import com.ralvivio.v1.industry.lattice.AtomicLatticeCrafterBlock;
import com.ralvivio.v1.industry.miner.MinerPorts;
import com.ralvivio.v1.industry.phaseminer.PhaseResonanceMinerPorts;
import com.ralvivio.v1.industry.pipeline.PipeNetworks;
import com.ralvivio.v1.industry.press.IsostaticPressPorts;
import com.ralvivio.v1.industry.pylon.PylonV2Bridges;
import com.ralvivio.v1.industry.pylon.TeslaPylonBlock;
import com.ralvivio.v1.industry.quarry.QuarryPorts;
import com.ralvivio.v1.industry.silo.SiloPorts;
import com.ralvivio.v1.industry.silo.SiloStorages;
import com.ralvivio.v1.industry.socket.SocketMenus;
import com.ralvivio.v1.industry.solar.MoltenSaltMenus;
import com.ralvivio.v1.industry.synthesizer.SynthesizerPorts;
import com.ralvivio.v1.industry.thermal.ThermalMenus;
import com.ralvivio.v1.industry.timber.TimberMillPorts;
import com.ralvivio.v1.industry.ultracentrifuge.UltracentrifugePorts;
import com.ralvivio.v1.industry.vault.VaultLedger;
import com.ralvivio.v1.industry.vault.VaultPorts;
import com.ralvivio.v1.industry.vault.VaultStorages;
import com.ralvivio.v1.limitless.InfiniteVoid;
import com.ralvivio.v1.limitless.Limitless;
import com.ralvivio.v1.limitless.SukunaShrine;
import com.ralvivio.v1.limitless.net.LimitlessNetworking;
import com.ralvivio.v1.maglev.Ryusei;
import com.ralvivio.v1.sorcery.Sorcery;
import com.ralvivio.v1.sovereign.SovereignNetworking;
import com.ralvivio.v1.sovereign.item.SovereignBattleaxeItem;
import com.ralvivio.v1.washitsu.Washitsu;
import com.ralvivio.v1.wonder.WonderSounds;
import com.ralvivio.v1.wonder.data.WonderAttachmentDefinitions;
import com.ralvivio.v1.wonder.data.WonderDefinitions;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.transfer.v1.item.ContainerStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class OukaMod implements ModInitializer {
    /**
     * Namespace half of every identifier that id() builds. Changing it renames everything built
     * through id(), which would then no longer match names recorded under the old namespace.
     */
    public static final String MOD_ID = "ouka";
    /**
     * Shared logger; the client entry point logs through this same instance, so messages from both
     * sides appear under the "OUKA" name.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger("OUKA");

    /**
     * Prepends the fixed namespace, so id("steam") gives the identifier ouka:steam.
     * Identifier.fromNamespaceAndPath validates the path and throws on characters it does not
     * allow, such as upper-case letters or spaces.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    /**
     * Fabric calls this once per game instance on both the dedicated server and the client, before
     * any client entrypoint, so everything registered here exists before OukaClient reads it.
     */
    @Override
    public void onInitialize() {
        OukaDataComponents.init();
        OukaRootCommands.init();
        GiftCommand.init();
        OukaWeaponComponents.init();
        WonderAttachmentDefinitions.init();
        FirearmNetworking.init();
        GunService.init();
        RoundFlights.init();
        WonderDefinitions.init();
        OukaBlocks.init();
        // BATTERY_SOCKET, used by the sided ItemStorage lookup registered further down, comes from
        // this class. That lookup builds a ContainerStorage over the socket itself for each
        // queried side, so item transfers go straight to the socket's own container with no
        // separate storage object to keep in step.
        OukaBlockEntities.init();
        OukaEntities.init();
        OukaItems.init();
        OukaRecipes.init();
        OukaCreativeTab.init();
        OukaEffects.init();
        OukaSounds.init();
        WonderSounds.init();
        // Particle types come from here, and OukaClient binds its providers to the same
        // OukaParticles fields. This works because this method finishes before any client
        // entrypoint runs.
        OukaParticles.init();
        ShelterEvents.init();
        OukaAttachments.init();
        OukaServerNetworking.init();
        SovereignNetworking.init();
        LimitlessNetworking.init();
        Limitless.init();
        InfiniteVoid.init();
        SukunaShrine.init();
        AuraEngine.init();
        GridService.init();
        CryoIceIndex.init();
        SuperionicBridges.init();
        PylonV2Bridges.init();
        OukaMenus.init();
        VaultStorages.init();
        VaultPorts.init();
        SiloStorages.init();
        SiloPorts.init();
        SunV2FuelPorts.init();
        StellarFuelPorts.init();
        StellarMenus.init();
        SunV2Menus.init();
        SocketMenus.init();
        // Battery Sockets expose a standard sided ItemStorage.
        ItemStorage.SIDED.registerForBlockEntity(
                (socket, side) -> ContainerStorage.of(socket, side), OukaBlockEntities.BATTERY_SOCKET);
        // Cell assembler and resonance, like sun v2 and stellar above, are set up through separate
        // ports, menus and recipe inits, and each also has a ledger reconciled in the chunk-load
        // listener below.
        CellAssemblerPorts.init();
        CellAssemblerMenus.init();
        CellAssemblyRecipes.init();
        ResonancePorts.init();
        ResonanceMenus.init();
        MoltenSaltMenus.init();
        ThermalMenus.init();
        ResonanceRecipes.init();
        ConveyorService.init();
        ConveyorPorts.init();
        CrusherPorts.init();
        CentrifugePorts.init();
        UltracentrifugePorts.init();
        AssemblyPorts.init();
        AssemblyRecipes.init();
        AssemblyNgRecipes.init();
        FoundryPorts.init();
        DesalinatorPorts.init();
        QuarryPorts.init();
        FissionPorts.init();
        BioReactorPorts.init();
        TimberMillPorts.init();
        DronePorts.init();
        // Tier3B6 runs before Tier3, whose init keeps the other batches in their fixed order (B5,
        // B4, the first batch, B3, B7) rather than in numeric order. Keep this order when adding
        // or moving entries.
        Tier3B6.init();
        Tier3.init();
        CryoBlockEntities.init();
        MinerPorts.init();
        PhaseResonanceMinerPorts.init();
        HopperPorts.init();
        HyperImpulseHopperBlock.init();
        SynthesizerPorts.init();
        CrafterPorts.init();
        MolecularCrafterBlock.init();
        CrafterRecipes.init();
        GrinderPorts.init();
        PrecisionAssemblyCellPorts.init();
        KineticStasisGrinderBlock.init();
        StasisHarvesterPorts.init();
        StasisHarvesterBlock.init();
        IsostaticPressPorts.init();
        TachyonAcceleratorBlock.init();
        AtomicLatticeCrafterBlock.init();
        PipeNetworks.init();
        Sorcery.init();
        HazardExoskeleton.init();
        OmniWrench.init();
        ThermalDemolitionLaser.init();
        SovereignBattleaxeItem.init();
        Washitsu.init();
        Ryusei.init();
        // Reconcile the per-level ledgers with each chunk as it loads.
        ServerChunkEvents.CHUNK_LOAD.register((level, chunk, generated) -> {
            // The generated flag is ignored, so freshly generated chunks and chunks read back from
            // disk are reconciled the same way. Each ledger is fetched with get(level), which keys
            // it to the chunk's own level. The seven reconcile calls run one after another, so if
            // one throws, the ones after it are skipped for that chunk.
            BeaconLedger.get(level).reconcile(chunk);
            // Only the pylon ledger receives a second reconcile argument, the predicate
            // TeslaPylonBlock::isBase; the other six pass just the chunk.
            PylonLedger.get(level).reconcile(chunk, TeslaPylonBlock::isBase);
            VaultLedger.get(level).reconcile(chunk);
            SunV2Ledger.get(level).reconcile(chunk);
            StellarLedger.get(level).reconcile(chunk);
            CellAssemblerLedger.get(level).reconcile(chunk);
            ResonanceLedger.get(level).reconcile(chunk);
        });
        // Reached only when every init call and listener registration above has returned. The
        // listener itself runs later, on chunk loads, so this message says nothing about whether
        // its reconciles succeed.
        LOGGER.info("OUKA initialised");
    }
}
