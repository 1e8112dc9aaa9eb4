package com.ralvivio.v1.industry.silo;

import com.ralvivio.v1.common.net.SiloEntriesPayload;
import com.ralvivio.v1.common.net.SiloManualPayload;
import com.ralvivio.v1.common.net.SiloStatePayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * The handles the silo's ports and menus share, the broadcasting of changes to watching menus, and
 * when each silo last moved anything (which its controller animates).
 *
 * <p>Changed kinds are collected and sent to watchers at most every {@value #FLUSH_INTERVAL} ticks, in slices of up
 * to {@value SiloEntriesPayload#MAX_PER_PAYLOAD} entries.</p>
 */
public final class SiloStorages {
    /** Ticks between change broadcasts. */
    public static final int FLUSH_INTERVAL = 5;

    /** Per-silo handle; all handles are dropped when the server stops. */
    public static final class Handle {
        final UUID id;
        final SiloData data;
        final SiloPortStorage storage;
        final Set<SubspaceSiloMenu> watchers = new LinkedHashSet<>();
        /**
         * Set by every commit and cleared by the next flush that sees it.
         */
        boolean changed;
        /**
         * Zero means no move since the server started.
         */
        long movedAt;

        Handle(UUID id, SiloData data) {
            this.id = id;
            this.data = data;
            // Every committed insert or extract through the ports and menus goes through onCommit.
            this.storage = new SiloPortStorage(data.inventory(), this::onCommit);
        }

        private void onCommit() {
            data.markChanged();
            changed = true;
            // Floored at 1 so a commit made while the clock still reads 0 is not mistaken for
            // "never moved".
            movedAt = Math.max(1L, clock);
        }

        public SiloPortStorage storage() {
            return storage;
        }

        public SiloInventory<ItemVariant> inventory() {
            return data.inventory();
        }

        public SiloData data() {
            return data;
        }

        public UUID id() {
            return id;
        }
    }

    /** Not synchronised: handles are only reached from the server thread. */
    private static final Map<UUID, Handle> HANDLES = new HashMap<>();

    /** The game time stamped onto moves and touched kinds. */
    private static long clock;

    private SiloStorages() {
    }

    public static void init() {
        ServerTickEvents.END_SERVER_TICK.register(SiloStorages::flush);
        // Cleared when the server stops, so a later server in the same process builds fresh
        // handles over its own data.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> HANDLES.clear());
    }

    public static Handle of(MinecraftServer server, UUID id) {
        // One handle per silo id, so every port and menu of a silo shares one storage and one set
        // of watchers.
        return HANDLES.computeIfAbsent(id, uuid -> new Handle(uuid, SiloData.get(server, uuid)));
    }

    /** When the silo last committed a move, or 0 if it has not since the server started. */
    public static long movedAt(UUID silo) {
        Handle handle = HANDLES.get(silo);
        return handle == null ? 0L : handle.movedAt;
    }

    /**
     * Registers the menu as a watcher and sends the player everything the silo holds, its manual
     * order and the player's view state. The first slice of each list resets the client's copy.
     */
    public static void watch(Handle handle, SubspaceSiloMenu menu, ServerPlayer player) {
        handle.watchers.add(menu);
        List<SiloEntriesPayload.Entry> all = new ArrayList<>(handle.inventory().kinds());
        handle.inventory().forEach((variant, count) ->
                all.add(new SiloEntriesPayload.Entry(variant, count, handle.inventory().touchedAt(variant))));
        // Sent as a reset, so the client drops whatever it held before.
        sendEntries(player, menu.containerId(), true, all);
        sendManual(handle, menu, player);
        SiloData.Pref pref = handle.data.pref(player.getUUID());
        // The view state follows the entries, and carries whether the silo is still formed.
        ServerPlayNetworking.send(player, new SiloStatePayload(menu.containerId(), pref.sort(), pref.reversed(), handle.data.formed()));
    }

    public static void unwatch(Handle handle, SubspaceSiloMenu menu) {
        handle.watchers.remove(menu);
    }

    /** Sends the silo's manual order to one watching menu. */
    static void sendManual(Handle handle, SubspaceSiloMenu menu, ServerPlayer player) {
        List<ItemVariant> order = handle.data.manual();
        boolean first = true;
        // "|| first" sends one empty reset slice when the order is empty, so the client's list
        // still clears. With MAX_PER_PAYLOAD + 1 kinds this sends two slices.
        for (int from = 0; from < order.size() || first; from += SiloManualPayload.MAX_PER_PAYLOAD, first = false) {
            List<ItemVariant> part = order.subList(from, Math.min(order.size(), from + SiloManualPayload.MAX_PER_PAYLOAD));
            // Copied because subList is a live view of the order.
            ServerPlayNetworking.send(player, new SiloManualPayload(menu.containerId(), first, List.copyOf(part)));
        }
    }

    /** Sends entries in slices; a reset list always sends at least one (possibly empty) slice. */
    private static void sendEntries(ServerPlayer player, int containerId, boolean reset, List<SiloEntriesPayload.Entry> entries) {
        boolean first = reset;
        // A non-reset call with no entries sends nothing. A reset always sends at least one slice.
        for (int from = 0; from < entries.size() || first; from += SiloEntriesPayload.MAX_PER_PAYLOAD) {
            List<SiloEntriesPayload.Entry> part = entries.subList(from, Math.min(entries.size(), from + SiloEntriesPayload.MAX_PER_PAYLOAD));
            ServerPlayNetworking.send(player, new SiloEntriesPayload(containerId, first, List.copyOf(part)));
            first = false;
        }
    }

    private static void flush(MinecraftServer server) {
        // Runs every tick, before the interval check, so kinds touched between broadcasts still
        // get the current game time.
        clock = server.overworld().getGameTime();
        for (Handle handle : HANDLES.values()) {
            handle.inventory().setClock(clock);
        }
        // With an interval of 5, broadcasts go out on ticks 0, 5, 10 and so on.
        if (server.getTickCount() % FLUSH_INTERVAL != 0) return;
        for (Handle handle : HANDLES.values()) {
            if (!handle.changed) continue;
            handle.changed = false;
            // Drained even with no watchers, so the touched set does not keep growing.
            List<ItemVariant> touched = handle.inventory().drainTouched();
            if (handle.watchers.isEmpty() || touched.isEmpty()) continue;
            List<SiloEntriesPayload.Entry> delta = new ArrayList<>(touched.size());
            for (ItemVariant variant : touched) {
                // A drained kind is sent with 0 so the client drops it.
                delta.add(new SiloEntriesPayload.Entry(variant, handle.inventory().amount(variant), handle.inventory().touchedAt(variant)));
            }
            for (SubspaceSiloMenu menu : handle.watchers) {
                // Watchers are server-side menus created with their player, so the player is
                // present.
                sendEntries(menu.player(), menu.containerId(), false, delta);
            }
        }
    }
}
