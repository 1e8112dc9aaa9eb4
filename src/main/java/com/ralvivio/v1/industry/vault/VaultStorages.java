package com.ralvivio.v1.industry.vault;

import com.ralvivio.v1.common.net.VaultEntriesPayload;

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
 * The handles the ports and menus share, and the broadcasting of changes to watching menus.
 *
 * <p>Changed kinds are collected and sent to watchers at most every {@value #FLUSH_INTERVAL} ticks, in slices of up
 * to 256 entries.</p>
 */
public final class VaultStorages {
    /** Ticks between change broadcasts. */
    public static final int FLUSH_INTERVAL = 5;

    /** Per-vault handle; all handles are dropped when the server stops. */
    public static final class Handle {
        final UUID id;
        final VaultData data;
        final VaultPortStorage storage;
        final Set<VaultWatcher> watchers = new LinkedHashSet<>();
        boolean changed;

        Handle(UUID id, VaultData data) {
            this.id = id;
            this.data = data;
            this.storage = new VaultPortStorage(data.inventory(), this::onCommit);
        }

        private void onCommit() {
            data.setDirty();
            // The change is only flagged here, and the broadcast is left to the next flush tick.
            changed = true;
        }

        public VaultPortStorage storage() {
            return storage;
        }

        public VaultInventory<ItemVariant> inventory() {
            return data.inventory();
        }

        public UUID id() {
            return id;
        }
    }

    /**
     * This map is not synchronised, so handles are only safe to reach from the server thread.
     */
    private static final Map<UUID, Handle> HANDLES = new HashMap<>();

    private VaultStorages() {
    }

    public static void init() {
        ServerTickEvents.END_SERVER_TICK.register(VaultStorages::flush);
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> HANDLES.clear());
    }

    public static Handle of(MinecraftServer server, UUID id) {
        // One handle per vault id, so every port and menu of a vault shares one storage and one
        // set of watchers.
        return HANDLES.computeIfAbsent(id, uuid -> new Handle(uuid, VaultData.get(server, uuid)));
    }

    /**
     * Registers the menu as a watcher and sends the player everything the vault holds, in slices of up to 256
     * entries. The first slice is marked as the start of the list, and at least one slice is always sent.
     */
    public static void watch(Handle handle, VaultWatcher menu, ServerPlayer player) {
        handle.watchers.add(menu);
        List<VaultEntriesPayload.Entry> all = new ArrayList<>(handle.inventory().kinds());
        handle.inventory().forEach((variant, count) -> all.add(new VaultEntriesPayload.Entry(variant, count)));
        boolean first = true;
        // The first flag forces a single empty start slice for an empty vault, so the client still
        // clears its list.
        for (int from = 0; from < all.size() || first; from += 256, first = false) {
            List<VaultEntriesPayload.Entry> part = all.subList(from, Math.min(all.size(), from + 256));
            ServerPlayNetworking.send(player, new VaultEntriesPayload(menu.containerId(), first, List.copyOf(part)));
        }
    }

    public static void unwatch(Handle handle, VaultWatcher menu) {
        handle.watchers.remove(menu);
    }

    private static void flush(MinecraftServer server) {
        // Ticks that are not a multiple of the interval skip the work. A change made in between
        // waits at most four ticks.
        if (server.getTickCount() % FLUSH_INTERVAL != 0) return;
        for (Handle handle : HANDLES.values()) {
            if (!handle.changed) continue;
            // The flag is cleared before draining, so a commit made during the send is picked up
            // next time.
            handle.changed = false;
            // Drained even with no watchers, so the touched set does not keep growing.
            List<ItemVariant> touched = handle.inventory().drainTouched();
            if (handle.watchers.isEmpty() || touched.isEmpty()) continue;
            List<VaultEntriesPayload.Entry> delta = new ArrayList<>(touched.size());
            for (ItemVariant variant : touched) {
                // The amount is read now, so a drained kind is sent with 0 and the client can drop
                // it.
                delta.add(new VaultEntriesPayload.Entry(variant, handle.inventory().amount(variant)));
            }
            for (VaultWatcher menu : handle.watchers) {
                // Deltas are sent as continuation slices, to be merged into the list the client already holds.
                for (int from = 0; from < delta.size(); from += 256) {
                    List<VaultEntriesPayload.Entry> part = delta.subList(from, Math.min(delta.size(), from + 256));
                    ServerPlayNetworking.send(menu.player(), new VaultEntriesPayload(menu.containerId(), false, List.copyOf(part)));
                }
            }
        }
    }
}
