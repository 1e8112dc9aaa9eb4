/*
 * Keeps the client's set of turbine block entities in step with block-entity load and unload
 * events, and plays hum and whoosh sounds for them on each client tick. init wires the rig reload
 * listener, the load and unload handlers, the draw collector and the tick handler, so it must run
 * before any of them can fire. Load and unload only mark the set dirty. loaded() rebuilds a
 * snapshot array on its next call, and both the tick here and HayateDraw read that snapshot; the
 * rebuild also prunes stale phase entries.
 */
package com.ralvivio.v1.client.wind;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.industry.wind.HayateBlockEntity;
import com.ralvivio.v1.industry.wind.WindStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientBlockEntityEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.sounds.SoundSource;

/**
 * Client-side turbine tracking and ambience.
 *
 * <p>Tracking runs on {@link ClientBlockEntityEvents} load/unload, so the tracked set
 * follows the block entities the client has loaded.
 */
public final class HayateClient {

    /**
     * Membership is by reference, because the backing map is an IdentityHashMap.
     */
    private static final Set<HayateBlockEntity> TURBINES = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Starts empty, so callers get a zero-length array before any load event; each rebuild
     * replaces it with a new array.
     */
    private static HayateBlockEntity[] loaded = new HayateBlockEntity[0];
    /**
     * Set by the load and unload handlers and cleared at the start of rebuild.
     */
    private static boolean dirty;

    // Previous phase per turbine, for whoosh edges.
    private static final Map<HayateBlockEntity, Double> LAST_PHASE = new IdentityHashMap<>();
    /**
     * Advances only on unpaused ticks with a level and player. Every turbine in range hums on the
     * same tick, once per HUM_EVERY of those ticks.
     */
    private static long humTick;

    static final int HUM_EVERY = 60;
    static final float HUM_VOLUME = 0.5f;

    static final float WHOOSH_VOLUME = 0.35f;
    /**
     * Squared so it can be compared with a squared distance, with no square root.
     */
    static final double HEAR_SQUARED = 48.0 * 48.0;

    private HayateClient() {
    }

    public static void init() {
        ResourceLoader.get(PackType.CLIENT_RESOURCES).registerReloadListener(
                OukaMod.id("hayate_rigs"), (ResourceManagerReloadListener) HayateRigs::reload
        );
        ClientBlockEntityEvents.BLOCK_ENTITY_LOAD.register((blockEntity, world) -> {
            if (blockEntity instanceof HayateBlockEntity turbine) {
                TURBINES.add(turbine);
                dirty = true;
            }
        });
        ClientBlockEntityEvents.BLOCK_ENTITY_UNLOAD.register((blockEntity, world) -> {
            if (blockEntity instanceof HayateBlockEntity turbine) {
                TURBINES.remove(turbine);
                dirty = true;
            }
        });
        LevelRenderEvents.COLLECT_SUBMITS.register(HayateDraw::collect);
        ClientTickEvents.END_CLIENT_TICK.register(HayateClient::tick);
    }

    /** Turbines loaded in the current client level, rebuilt lazily after load/unload
     *  events. Shared by the tick and the draw. */
    public static HayateBlockEntity[] loaded() {
        if (dirty) rebuild();
        return loaded;
    }

    private static void rebuild() {
        dirty = false;
        ClientLevel level = Minecraft.getInstance().level;

        List<HayateBlockEntity> alive = new ArrayList<>(TURBINES.size());
        for (HayateBlockEntity turbine : TURBINES) {
            // If level is null, every turbine with a non-null level is dropped.
            if (turbine.isRemoved() || turbine.getLevel() != level) continue;
            alive.add(turbine);
        }
        // Prunes the set and the phase map to the same survivors, so neither keeps turbines that
        // were dropped.
        TURBINES.retainAll(alive);
        LAST_PHASE.keySet().retainAll(alive);
        loaded = alive.toArray(new HayateBlockEntity[0]);
    }

    private static void tick(Minecraft minecraft) {
        ClientLevel level = minecraft.level;
        LocalPlayer player = minecraft.player;
        // While paused, humTick does not advance and phases are not sampled.
        if (level == null || player == null || minecraft.isPaused()) return;
        humTick++;

        for (HayateBlockEntity turbine : loaded()) {
            // The snapshot is rebuilt only after load or unload events, so it can still hold a
            // turbine that has since been removed or that belongs to another level.
            if (turbine.isRemoved() || turbine.getLevel() != level) continue;

            double x = turbine.getBlockPos().getX() + 0.5;
            double y = turbine.hubY();
            double z = turbine.getBlockPos().getZ() + 0.5;
            double dx = x - player.getX();
            double dy = y - player.getEyeY();
            double dz = z - player.getZ();
            boolean running = turbine.state() == WindStatus.RUNNING
                    && turbine.rotor().rpm > 0.5;
            // Only running turbines within hearing range make sound.
            if (!running || dx * dx + dy * dy + dz * dz > HEAR_SQUARED) {
                // Forgetting the phase means the first tick back in range only records a phase and
                // plays no whoosh.
                LAST_PHASE.remove(turbine);
                continue;
            }

            // For example, rpm 5 gives 0.7 + 0.1 = 0.8, and from rpm 12.5 up the pitch is capped
            // at 0.95.
            float pitch = (float) Math.clamp(0.7 + 0.02 * turbine.rotor().rpm, 0.7, 0.95);
            if (humTick % HUM_EVERY == 0) {
                level.playLocalSound(x, y, z, OukaSounds.WIND_HUM, SoundSource.BLOCKS,
                        HUM_VOLUME, pitch, false);
            }

            // A whoosh each time the rotor phase crosses a 120-degree boundary.
            double phase = turbine.rotor().phase;
            // put returns the prior sample, or null on the first tick the turbine is tracked.
            Double previous = LAST_PHASE.put(turbine, phase);
            // For example, previous 110 and phase 125 fall in bands 0 and 1, so one whoosh plays.
            // Crossing several bands in one tick still plays only one.
            if (previous != null
                    && Math.floor(previous / 120.0) != Math.floor(phase / 120.0)) {
                level.playLocalSound(x, y, z, OukaSounds.WIND_WHOOSH, SoundSource.BLOCKS,
                        WHOOSH_VOLUME, pitch, false);
            }
        }
    }
}
