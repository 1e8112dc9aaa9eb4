/*
 * Registers each payload codec of the package in its direction, then binds a receiver for each of
 * the 25 server-bound types. Receivers fall into three groups. Some forward the sender and payload
 * to a feature class. Some act only on the menu the sender has open. The rest check here, through
 * near, a held omni wrench or mayTune, before changing a block entity or held item. Client-bound
 * types get codecs only and have no receiver here.
 */
package com.ralvivio.v1.common.net;

import com.ralvivio.v1.common.beacon.OukaBeaconBlockEntity;
import com.ralvivio.v1.common.component.AuraChannel;
import com.ralvivio.v1.common.component.BeaconTuningComponent;
import com.ralvivio.v1.common.component.OukaDataComponents;
import com.ralvivio.v1.common.item.CircleCastingItem;
import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.industry.accelerator.AcceleratorConfig;
import com.ralvivio.v1.industry.assembly.AssemblyNgQueueRequest;
import com.ralvivio.v1.industry.assembly.AssemblySelect;
import com.ralvivio.v1.industry.assembly.cell.PrecisionAssemblyCellRequest;
import com.ralvivio.v1.industry.conveyor.SorterBlockEntity;
import com.ralvivio.v1.industry.crafter.CrafterConfig;
import com.ralvivio.v1.industry.heavy.stellar.StellarControllerBlockEntity;
import com.ralvivio.v1.industry.heavy.sunv2.SunV2ControllerBlockEntity;
import com.ralvivio.v1.industry.hopper.HopperFilterConfig;
import com.ralvivio.v1.industry.iobus.IoBusConfig;
import com.ralvivio.v1.industry.lattice.LatticeConfig;
import com.ralvivio.v1.industry.machine.Overclock;
import com.ralvivio.v1.industry.miner.MinerConfig;
import com.ralvivio.v1.industry.overdrive.OverdriveConfig;
import com.ralvivio.v1.industry.silo.SubspaceSiloMenu;
import com.ralvivio.v1.industry.silo.SubspaceSiloMigration;
import com.ralvivio.v1.industry.synthesizer.SynthesizerConfig;
import com.ralvivio.v1.industry.transceiver.TransceiverConfig;
import com.ralvivio.v1.industry.uplink.UplinkMenu;
import com.ralvivio.v1.industry.vault.VaultMenu;
import com.ralvivio.v1.wonder.workbench.WonderWorkbenchMenu;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Registers the payloads of {@code common.net} in their direction, and hands every server-bound one
 * to the server code that checks and applies it.
 */
public final class OukaServerNetworking {
    private OukaServerNetworking() {}

    /**
     * Registers 25 server-bound and 11 client-bound codecs, then the 25 server receivers. The
     * codecs are registered ahead of the receivers so that each type is known before a handler is
     * bound to it.
     */
    public static void init() {
        // Client to server.
        PayloadTypeRegistry.serverboundPlay().register(AcceleratorConfigPayload.TYPE, AcceleratorConfigPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(AssemblyNgQueuePayload.TYPE, AssemblyNgQueuePayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(AssemblySelectPayload.TYPE, AssemblySelectPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(BeaconTuningPayload.TYPE, BeaconTuningPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(CasterSelectPayload.TYPE, CasterSelectPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(CrafterConfigPayload.TYPE, CrafterConfigPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(HopperFilterPayload.TYPE, HopperFilterPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(IoBusConfigPayload.TYPE, IoBusConfigPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(LatticeClearPayload.TYPE, LatticeClearPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(MinerConfigPayload.TYPE, MinerConfigPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(OverclockPayload.TYPE, OverclockPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(OverdriveConfigPayload.TYPE, OverdriveConfigPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(PrecisionAssemblyCellPayload.TYPE, PrecisionAssemblyCellPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(SiloActionPayload.TYPE, SiloActionPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(SiloMigratePayload.TYPE, SiloMigratePayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(SiloOpenPayload.TYPE, SiloOpenPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(SorterRulePayload.TYPE, SorterRulePayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(StellarLimitPayload.TYPE, StellarLimitPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(SunV2LimitPayload.TYPE, SunV2LimitPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(SynthesizerConfigPayload.TYPE, SynthesizerConfigPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(TransceiverConfigPayload.TYPE, TransceiverConfigPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(UplinkActionPayload.TYPE, UplinkActionPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(VaultActionPayload.TYPE, VaultActionPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(WorkbenchCraftPayload.TYPE, WorkbenchCraftPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(WorkbenchFitPayload.TYPE, WorkbenchFitPayload.STREAM_CODEC);
        // Server to client.
        PayloadTypeRegistry.clientboundPlay().register(ConveyorSyncPayload.TYPE, ConveyorSyncPayload.STREAM_CODEC);
        // These types only get a codec here. None of them has a receiver bound on this side below.
        PayloadTypeRegistry.clientboundPlay().register(OpenOverclockPayload.TYPE, OpenOverclockPayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(OpenSelectorPayload.TYPE, OpenSelectorPayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(OpenSorterPayload.TYPE, OpenSorterPayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(OpenTerminalPayload.TYPE, OpenTerminalPayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(OpenTransceiverPayload.TYPE, OpenTransceiverPayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(SiloEntriesPayload.TYPE, SiloEntriesPayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(SiloManualPayload.TYPE, SiloManualPayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(SiloMigrateOfferPayload.TYPE, SiloMigrateOfferPayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(SiloStatePayload.TYPE, SiloStatePayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(VaultEntriesPayload.TYPE, VaultEntriesPayload.STREAM_CODEC);

        // Each receiver hands the payload and its sender to the code that checks and applies it.
        ServerPlayNetworking.registerGlobalReceiver(AcceleratorConfigPayload.TYPE, (p, ctx) -> AcceleratorConfig.receive(ctx.player(), p));
        // Forwarded receivers hand over the sender as well as the payload, so the receiving class
        // can judge who sent it.
        ServerPlayNetworking.registerGlobalReceiver(AssemblyNgQueuePayload.TYPE, (p, ctx) -> AssemblyNgQueueRequest.receive(ctx.player(), p));
        ServerPlayNetworking.registerGlobalReceiver(AssemblySelectPayload.TYPE, (p, ctx) -> AssemblySelect.receive(ctx.player(), p));
        ServerPlayNetworking.registerGlobalReceiver(CrafterConfigPayload.TYPE, (p, ctx) -> CrafterConfig.receive(ctx.player(), p));
        ServerPlayNetworking.registerGlobalReceiver(HopperFilterPayload.TYPE, (p, ctx) -> HopperFilterConfig.receive(ctx.player(), p));
        ServerPlayNetworking.registerGlobalReceiver(IoBusConfigPayload.TYPE, (p, ctx) -> IoBusConfig.receive(ctx.player(), p));
        ServerPlayNetworking.registerGlobalReceiver(LatticeClearPayload.TYPE, (p, ctx) -> LatticeConfig.receive(ctx.player(), p));
        ServerPlayNetworking.registerGlobalReceiver(MinerConfigPayload.TYPE, (p, ctx) -> MinerConfig.receive(ctx.player(), p));
        ServerPlayNetworking.registerGlobalReceiver(OverdriveConfigPayload.TYPE, (p, ctx) -> OverdriveConfig.receive(ctx.player(), p));
        ServerPlayNetworking.registerGlobalReceiver(PrecisionAssemblyCellPayload.TYPE, (p, ctx) -> PrecisionAssemblyCellRequest.receive(ctx.player(), p));
        ServerPlayNetworking.registerGlobalReceiver(SynthesizerConfigPayload.TYPE, (p, ctx) -> SynthesizerConfig.receive(ctx.player(), p));
        ServerPlayNetworking.registerGlobalReceiver(TransceiverConfigPayload.TYPE, (p, ctx) -> TransceiverConfig.receive(ctx.player(), p));
        // Only the silo and vault fields of the payload reach confirm, together with the sender.
        ServerPlayNetworking.registerGlobalReceiver(SiloMigratePayload.TYPE, (p, ctx) -> SubspaceSiloMigration.confirm(ctx.player(), p.silo(), p.vault()));
        // The payload's contents are not read; the sender alone decides which linked silo opens.
        ServerPlayNetworking.registerGlobalReceiver(SiloOpenPayload.TYPE, (p, ctx) -> SubspaceSiloMenu.openLinked(ctx.player()));
        // Menu actions go to the menu the sender has open; the menu checks the container id itself.
        ServerPlayNetworking.registerGlobalReceiver(VaultActionPayload.TYPE, (p, ctx) -> {
            // If the sender's open menu is of any other type, the pattern match fails and the
            // payload is dropped without effect.
            if (ctx.player().containerMenu instanceof VaultMenu menu) menu.handle(p);
        });
        ServerPlayNetworking.registerGlobalReceiver(UplinkActionPayload.TYPE, (p, ctx) -> {
            if (ctx.player().containerMenu instanceof UplinkMenu menu) menu.handle(p);
        });
        ServerPlayNetworking.registerGlobalReceiver(SiloActionPayload.TYPE, (p, ctx) -> {
            if (ctx.player().containerMenu instanceof SubspaceSiloMenu menu) menu.handle(p);
        });
        ServerPlayNetworking.registerGlobalReceiver(WorkbenchCraftPayload.TYPE, (p, ctx) -> {
            // Besides the menu type, the open workbench's position must equal the payload's. A
            // craft aimed at one workbench is then not applied to another that the player has
            // open.
            if (ctx.player().containerMenu instanceof WonderWorkbenchMenu menu && menu.pos().equals(p.pos())) menu.craft(ctx.player(), p.recipe());
        });
        ServerPlayNetworking.registerGlobalReceiver(WorkbenchFitPayload.TYPE, (p, ctx) -> {
            if (ctx.player().containerMenu instanceof WonderWorkbenchMenu menu && menu.pos().equals(p.pos())) menu.fit(ctx.player(), p.socket(), p.part());
        });
        // Beacon tuning goes through tune below, which checks reach, block type and ownership.
        ServerPlayNetworking.registerGlobalReceiver(BeaconTuningPayload.TYPE, (p, ctx) -> tune(ctx.player(), p));
        ServerPlayNetworking.registerGlobalReceiver(CasterSelectPayload.TYPE, (p, ctx) -> {
            // p.hand() chooses the main hand or the off hand. Only that stack is looked at.
            ItemStack stack = ctx.player().getItemInHand(p.hand());
            // The projectile data is written only when the held item is a CircleCastingItem; any
            // other stack is left as it is.
            if (stack.getItem() instanceof CircleCastingItem) stack.set(OukaDataComponents.CIRCLE_PROJECTILE_DATA, p.data());
        });
        ServerPlayNetworking.registerGlobalReceiver(OverclockPayload.TYPE, (p, ctx) -> {
            ServerPlayer player = ctx.player();
            // An omni wrench in either hand is enough.
            boolean wrench = player.getMainHandItem().is(OukaItems.OMNI_WRENCH) || player.getOffhandItem().is(OukaItems.OMNI_WRENCH);
            // The && chain short-circuits: the block entity is read only after near has confirmed
            // the position is loaded and in reach, and after isValid has accepted the quarters
            // value.
            if (wrench && near(player, p.pos()) && Overclock.isValid(p.quarters())
                    && player.level().getBlockEntity(p.pos()) instanceof Overclock.Holder machine) {
                // overclockChanged runs after setQuarters, so it sees the new value.
                machine.overclock().setQuarters(p.quarters());
                machine.overclockChanged();
            }
        });
        ServerPlayNetworking.registerGlobalReceiver(SorterRulePayload.TYPE, (p, ctx) -> {
            if (near(ctx.player(), p.pos()) && ctx.player().level().getBlockEntity(p.pos()) instanceof SorterBlockEntity sorter) {
                // An empty rule is passed to withRule as null. The filter that withRule returns is
                // then stored through setFilter.
                sorter.setFilter(sorter.filter().withRule(p.side(), p.slot(), p.rule().orElse(null)));
            }
        });
        ServerPlayNetworking.registerGlobalReceiver(StellarLimitPayload.TYPE, (p, ctx) -> {
            if (near(ctx.player(), p.pos()) && ctx.player().level().getBlockEntity(p.pos()) instanceof StellarControllerBlockEntity reactor) {
                // Both reactor controllers take the same checks and the same setLimitPermille
                // call; only the block entity type differs.
                reactor.setLimitPermille(p.permille());
            }
        });
        ServerPlayNetworking.registerGlobalReceiver(SunV2LimitPayload.TYPE, (p, ctx) -> {
            if (near(ctx.player(), p.pos()) && ctx.player().level().getBlockEntity(p.pos()) instanceof SunV2ControllerBlockEntity reactor) {
                reactor.setLimitPermille(p.permille());
            }
        });
    }

    /**
     * Whether the player may tune the beacon: its owner, anyone when it has none, or a player with
     * the game-master permission.
     */
    public static boolean mayTune(ServerPlayer player, OukaBeaconBlockEntity beacon) {
        // An empty owner maps to true, so an unowned beacon may be tuned by anyone. With owner A
        // and sender B, the result is false unless B holds the game-master permission.
        return beacon.owner().map(player.getUUID()::equals).orElse(true)
                || player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
    }

    /** Applies the terminal's channel steps to the beacon at the payload's centre, if the sender may tune it. */
    private static void tune(ServerPlayer player, BeaconTuningPayload payload) {
        // The reach check comes first, so the block entity is only read at a loaded position. The
        // type match then binds the beacon that mayTune needs.
        if (!near(player, payload.centre())
                || !(player.level().getBlockEntity(payload.centre()) instanceof OukaBeaconBlockEntity beacon)
                || !mayTune(player, beacon)) {
            return;
        }
        BeaconTuningComponent tuning = beacon.tuning();
        for (AuraChannel channel : AuraChannel.values()) {
            // If the payload's steps array is shorter than the channel count, the missing channels
            // get 0. Extra entries past the last channel are ignored.
            int steps = channel.ordinal() < payload.steps().length ? payload.steps()[channel.ordinal()] : 0;
            // The float cast makes this a true division, so steps short of a whole level keep
            // their fraction and are not truncated. Every channel is written on each pass, so the
            // new tuning depends only on the payload.
            tuning = tuning.withLevel(channel, steps / (float) BeaconTuningComponent.STEPS_PER_LEVEL);
        }
        // The beacon is retuned once, with the tuning already built for all channels.
        beacon.retune(tuning);
    }

    /** A living, building player within 8 blocks of the block's centre, in a loaded chunk. */
    private static boolean near(ServerPlayer player, BlockPos pos) {
        // Squared distance is compared with 64, that is 8 squared, so no square root is taken. An
        // eye 6 blocks across and 5 up from the centre gives 36 + 25 = 61 and passes; 6 and 6
        // gives 72 and fails.
        return !player.isSpectator() && !player.isDeadOrDying() && player.mayBuild() && player.level().isLoaded(pos)
                && player.getEyePosition().distanceToSqr(Vec3.atCenterOf(pos)) <= 64.0;
    }
}
