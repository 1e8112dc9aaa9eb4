/*
 * Registers the client's receivers for server payloads; nothing is handled until init runs. Screen
 * payloads build a screen from their fields and replace the current one. Silo and vault sync
 * payloads apply only when the player's open menu has the matching type and the payload's
 * container id. Shrine, six-eyes and conveyor payloads update client-side render or world state
 * instead.
 */
package com.ralvivio.v1.client;

import com.ralvivio.v1.client.limitless.SixEyesTargetClient;
import com.ralvivio.v1.client.render.MalevolentShrineVisual;
import com.ralvivio.v1.client.screen.MatterTransceiverScreen;
import com.ralvivio.v1.client.screen.OukaTerminalScreen;
import com.ralvivio.v1.client.screen.OverclockScreen;
import com.ralvivio.v1.client.screen.SorterScreen;
import com.ralvivio.v1.client.screen.SubspaceMigrationScreen;
import com.ralvivio.v1.common.net.ConveyorSyncPayload;
import com.ralvivio.v1.common.net.OpenOverclockPayload;
import com.ralvivio.v1.common.net.OpenSorterPayload;
import com.ralvivio.v1.common.net.OpenTerminalPayload;
import com.ralvivio.v1.common.net.OpenTransceiverPayload;
import com.ralvivio.v1.common.net.SiloEntriesPayload;
import com.ralvivio.v1.common.net.SiloManualPayload;
import com.ralvivio.v1.common.net.SiloMigrateOfferPayload;
import com.ralvivio.v1.common.net.SiloStatePayload;
import com.ralvivio.v1.common.net.VaultEntriesPayload;
import com.ralvivio.v1.industry.conveyor.ConveyorBlockEntity;
import com.ralvivio.v1.industry.conveyor.ConveyorLane;
import com.ralvivio.v1.industry.silo.SubspaceSiloMenu;
import com.ralvivio.v1.industry.vault.VaultEntriesView;
import com.ralvivio.v1.limitless.net.SixEyesTargetSyncPayload;
import com.ralvivio.v1.limitless.net.SukunaShrineVisualPayload;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * All client payload handlers, registered together.
 */
public final class OukaClientNetworking {
    private OukaClientNetworking() {}

    public static void init() {
        // The terminal screen gets the centre position and the edit permission exactly as sent.
        ClientPlayNetworking.registerGlobalReceiver(OpenTerminalPayload.TYPE,
                (payload, ctx) -> ctx.client().gui.setScreen(new OukaTerminalScreen(payload.centre(), payload.canEdit())));
        ClientPlayNetworking.registerGlobalReceiver(OpenSorterPayload.TYPE,
                (payload, ctx) -> ctx.client().gui.setScreen(new SorterScreen(payload.pos(), payload.filter())));
        // Delegated so the screen title can be looked up from the client level.
        ClientPlayNetworking.registerGlobalReceiver(OpenOverclockPayload.TYPE,
                (payload, ctx) -> openOverclock(ctx.client(), payload));
        // Unlike the screen handlers, this one queues its work through client.execute; every
        // payload field reaches the shrine visual unchanged.
        ClientPlayNetworking.registerGlobalReceiver(SukunaShrineVisualPayload.TYPE, (payload, ctx) -> ctx.client()
                .execute(() -> MalevolentShrineVisual.update(
                        payload.owner(), payload.active(), payload.popup(),
                        payload.center(), payload.radius(), payload.yaw(), payload.seed())));
        ClientPlayNetworking.registerGlobalReceiver(SixEyesTargetSyncPayload.TYPE,
                (payload, ctx) -> SixEyesTargetClient.accept(payload));
        ClientPlayNetworking.registerGlobalReceiver(OpenTransceiverPayload.TYPE,
                (payload, ctx) -> ctx.client().gui.setScreen(new MatterTransceiverScreen(payload.pos())));
        ClientPlayNetworking.registerGlobalReceiver(SiloMigrateOfferPayload.TYPE,
                (payload, ctx) -> ctx.client().gui.setScreen(new SubspaceMigrationScreen(payload)));
        // Entries are matched to a menu by container id: if the open silo menu has id 7 but the
        // payload carries 6, from a menu since closed, the payload is silently dropped. The reset
        // flag is forwarded for acceptEntries to interpret.
        ClientPlayNetworking.registerGlobalReceiver(SiloEntriesPayload.TYPE, (payload, ctx) -> {
            if (ctx.player().containerMenu instanceof SubspaceSiloMenu silo
                    && silo.containerId == payload.containerId()) {
                silo.acceptEntries(payload.reset(), payload.entries());
            }
        });
        // Same id guard as the entries handler, forwarding the manual order with its reset flag.
        ClientPlayNetworking.registerGlobalReceiver(SiloManualPayload.TYPE, (payload, ctx) -> {
            if (ctx.player().containerMenu instanceof SubspaceSiloMenu silo
                    && silo.containerId == payload.containerId()) {
                silo.acceptManual(payload.reset(), payload.order());
            }
        });
        // Same id guard; sort mode, direction and formed flag are applied together.
        ClientPlayNetworking.registerGlobalReceiver(SiloStatePayload.TYPE, (payload, ctx) -> {
            if (ctx.player().containerMenu instanceof SubspaceSiloMenu silo
                    && silo.containerId == payload.containerId()) {
                silo.acceptState(payload.sort(), payload.reversed(), payload.formed());
            }
        });
        // The vault check is on the VaultEntriesView type and reads the id through containerId()
        // rather than a field.
        ClientPlayNetworking.registerGlobalReceiver(VaultEntriesPayload.TYPE, (payload, ctx) -> {
            if (ctx.player().containerMenu instanceof VaultEntriesView view
                    && view.containerId() == payload.containerId()) {
                view.acceptEntries(payload.reset(), payload.entries());
            }
        });
        ClientPlayNetworking.registerGlobalReceiver(ConveyorSyncPayload.TYPE, (payload, ctx) -> {
            ClientLevel level = ctx.client().level;
            // With no level loaded, such as before joining a world, the whole sync is discarded.
            if (level == null) {
                return;
            }
            for (ConveyorSyncPayload.Lane lane : payload.lanes()) {
                // Each lane is applied on its own; a position without a conveyor block entity
                // skips only that lane.
                if (level.getBlockEntity(lane.pos()) instanceof ConveyorBlockEntity conveyor) {
                    // Network cargo is copied into ConveyorLane.Cargo records in payload order,
                    // keeping item, position and previous value; the list is presized to the
                    // lane's count.
                    List<ConveyorLane.Cargo<ItemStack>> cargo = new ArrayList<>(lane.cargo().size());
                    for (ConveyorSyncPayload.Cargo c : lane.cargo()) {
                        cargo.add(new ConveyorLane.Cargo<>(c.item(), c.position(), c.previous()));
                    }
                    conveyor.applySync(cargo);
                }
            }
        });
    }

    /** Opens the overclock dial, titled with the block's name when a level is loaded. */
    static void openOverclock(Minecraft client, OpenOverclockPayload payload) {
        ClientLevel level = client.level;
        // Without a level the title falls back to an empty component; otherwise it is the name of
        // whatever block the client currently sees at that position, not a name sent in the
        // payload.
        Component name = level == null
                ? Component.empty() : level.getBlockState(payload.pos()).getBlock().getName();
        client.gui.setScreen(
                new OverclockScreen(payload.pos(), payload.quarters(), payload.baseDraw(), name));
    }
}
