package com.ralvivio.v1.client.transceiver;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.client.render.TransceiverBeams;
import com.ralvivio.v1.industry.transceiver.MatterTransceiverBlockEntity;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientBlockEntityEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

import org.jspecify.annotations.Nullable;

/**
 * Client registry of loaded transceivers, kept by Fabric block-entity
 * load and unload events. Any change marks the list dirty; it is
 * rebuilt lazily on the next read. The per-tick path allocates nothing.
 */
public final class TransceiverClient {

    /** One transceiver's draw record. */
    static final class Slot {
        final MatterTransceiverBlockEntity be;
        final TransceiverBeams.Live end;
        /**
         * Clock and spin state belong to the slot, so they survive list rebuilds and are dropped
         * only with the block entity.
         */
        final TransceiverClock.State clock = new TransceiverClock.State();
        final TransceiverSpin.State spin = new TransceiverSpin.State();

        Slot(MatterTransceiverBlockEntity be) {
            this.be = be;
            this.end = new TransceiverBeams.Live(be);
        }
    }

    /**
     * Identity keys: block entities are matched by reference, never by equals.
     */
    private static final Map<MatterTransceiverBlockEntity, Slot> SLOTS =
            new IdentityHashMap<>();
    /**
     * Rebuilt only in refresh; it always holds the same slots, in the same order, as view.
     */
    private static Slot[] slots = new Slot[0];
    private static int size;
    private static List<MatterTransceiverBlockEntity> view = List.of();
    private static boolean dirty;
    private static @Nullable ClientLevel level;

    private TransceiverClient() {}

    public static void init() {
        ResourceLoader.get(PackType.CLIENT_RESOURCES)
                .registerReloadListener(OukaMod.id("transceiver_rigs"),
                        (ResourceManagerReloadListener) TransceiverRigs::reload);
        ClientBlockEntityEvents.BLOCK_ENTITY_LOAD.register((be, lvl) -> {
            if (be instanceof MatterTransceiverBlockEntity tbe) {
                // computeIfAbsent keeps the existing Slot and its animation state when a load
                // event repeats for the same entity.
                SLOTS.computeIfAbsent(tbe, Slot::new);
                dirty = true;
            }
        });
        ClientBlockEntityEvents.BLOCK_ENTITY_UNLOAD.register((be, lvl) -> {
            if (be instanceof MatterTransceiverBlockEntity tbe) {
                SLOTS.remove(tbe);
                dirty = true;
            }
        });
        LevelRenderEvents.COLLECT_SUBMITS.register(TransceiverDraw::collect);
        ClientTickEvents.END_CLIENT_TICK.register(TransceiverClient::tick);
    }

    /** The current loaded transceivers, rebuilt lazily when dirty. */
    public static List<MatterTransceiverBlockEntity> loaded() {
        refresh();
        return view;
    }

    static Slot slot(int index) {
        // No refresh here: callers must call size() first so that the index lies within the
        // current array.
        return slots[index];
    }

    static int size() {
        refresh();
        return size;
    }

    /** Steps the spin timeline of a transceiver whose tier spins and returns
     *  its activity; -1 when the tier does not spin or the transceiver is
     *  not tracked. */
    public static double spinActivity(MatterTransceiverBlockEntity be, double now) {
        // The tier check comes first, so a non-spinning tier returns -1 even for a tracked entity.
        if (!TransceiverDraw.spins(be.tier())) return -1.0;
        Slot slot = SLOTS.get(be);
        if (slot == null) return -1.0;
        // Stepping happens here, so the spin advances only while something asks for its activity.
        TransceiverSpin.step(slot.spin, be.moving(), now);
        return TransceiverSpin.activity(slot.spin, now);
    }

    static @Nullable Slot slotOf(MatterTransceiverBlockEntity be) {
        return SLOTS.get(be);
    }

    private static void refresh() {
        if (!dirty) return;
        // The flag is cleared before rebuilding; a change made during the rebuild marks it dirty
        // again.
        dirty = false;
        ClientLevel current = Minecraft.getInstance().level;
        List<MatterTransceiverBlockEntity> alive = new ArrayList<>(SLOTS.size());
        List<Slot> kept = new ArrayList<>(SLOTS.size());
        List<MatterTransceiverBlockEntity> gone = new ArrayList<>();
        // Removals are collected first; SLOTS cannot be modified while iterating.
        for (Map.Entry<MatterTransceiverBlockEntity, Slot> e : SLOTS.entrySet()) {
            MatterTransceiverBlockEntity be = e.getKey();
            // Entities from another level are also dropped, which clears leftovers after a level
            // change that had no unload event.
            if (be.isRemoved() || be.getLevel() != current) {
                gone.add(be);
                continue;
            }
            alive.add(be);
            kept.add(e.getValue());
        }
        for (MatterTransceiverBlockEntity be : gone) SLOTS.remove(be);
        slots = kept.toArray(new Slot[0]);
        size = slots.length;
        // An immutable copy is handed out, so callers cannot alter the registry through loaded().
        view = List.copyOf(alive);
    }

    private static void tick(Minecraft client) {
        // Marks the list dirty on a level change or on a removal the
        // unload callback did not report.
        ClientLevel now = client.level;
        // Comparing by reference also catches leaving to no level, where client.level is null.
        if (now != level) {
            level = now;
            dirty = true;
        }
        // This scan reads the last built array and allocates nothing; the first removed entity is
        // enough to schedule a rebuild.
        for (int i = 0; i < size; i++) {
            if (slots[i].be.isRemoved()) {
                dirty = true;
                return;
            }
        }
    }
}
