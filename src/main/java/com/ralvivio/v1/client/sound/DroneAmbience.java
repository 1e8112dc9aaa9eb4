/*
 * Keeps one looping rotor sound per loaded logistics drone on the client. Entity load and unload
 * events start and stop the loops. An end-of-tick pass replaces any loop that LoopSounds judges
 * lost with a fresh instance, as long as its drone is still present. Each RotorSound moves with
 * its drone and fades in. When its drone is removed, it calls back into stop, which drops the map
 * entry. Nothing happens until init registers the three handlers.
 */
package com.ralvivio.v1.client.sound;

import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.industry.drone.LogisticsDroneEntity;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.sounds.SoundSource;

/**
 * The drones' voices. Each loaded drone carries one rotor loop bound to
 * the entity, so it follows the drone; the pitch rises with the drone's
 * tilt.
 */
public final class DroneAmbience {

    /**
     * Keys are matched by reference, not equals. The map holds at most one sound per drone until
     * stop removes it.
     */
    private static final Map<LogisticsDroneEntity, RotorSound> SOUNDS = new IdentityHashMap<>();

    private DroneAmbience() {}

    public static void init() {
        ClientEntityEvents.ENTITY_LOAD.register((entity, level) -> {
            if (entity instanceof LogisticsDroneEntity drone) start(drone);
        });
        ClientEntityEvents.ENTITY_UNLOAD.register((entity, level) -> {
            if (entity instanceof LogisticsDroneEntity drone) stop(drone);
        });
        ClientTickEvents.END_CLIENT_TICK.register(DroneAmbience::tick);
    }

    /**
     * Restarts the loops of drones that are still present but whose sound
     * {@link LoopSounds} reports as lost.
     */
    static void tick(Minecraft minecraft) {
        if (minecraft.level == null) {
            return;
        }
        // Quick exit, so no list is built when no drones are tracked.
        if (SOUNDS.isEmpty()) return;
        SoundManager manager = minecraft.getSoundManager();
        // Lost drones are collected first and replaced after the loop, so the map is not written
        // while its entry set is being iterated.
        List<LogisticsDroneEntity> lost = new ArrayList<>();
        for (var entry : SOUNDS.entrySet()) {
            // A removed drone is left alone: its RotorSound.tick calls stop, which removes the
            // entry and ends the sound.
            if (entry.getKey().isRemoved()) continue;   // stop() owns this one
            if (LoopSounds.lost(entry.getValue(), manager)) lost.add(entry.getKey());
        }
        for (var drone : lost) {
            // A fresh instance replaces the lost one.
            var sound = new RotorSound(drone);
            // This overwrites the lost instance under the same drone key.
            SOUNDS.put(drone, sound);
            LoopSounds.play(manager, sound);
        }
    }

    static void start(LogisticsDroneEntity drone) {
        // A repeated load event for the same drone does not start a second loop.
        if (!SOUNDS.containsKey(drone)) {
            var sound = new RotorSound(drone);
            SOUNDS.put(drone, sound);
            LoopSounds.play(Minecraft.getInstance().getSoundManager(), sound);
        }
    }

    static void stop(LogisticsDroneEntity drone) {
        // If the drone was never started or was already stopped, remove returns null and nothing
        // else happens.
        var sound = SOUNDS.remove(drone);
        if (sound != null) sound.finish();
    }

    /** Is any drone's loop currently playing? */
    public static boolean playing() {
        var minecraft = Minecraft.getInstance();
        // Returns true as soon as one sound is both not stopped and active in the sound manager;
        // an empty map gives false.
        for (var sound : SOUNDS.values()) {
            if (!sound.isStopped() && minecraft.getSoundManager().isActive(sound)) {
                return true;
            }
        }
        return false;
    }

    static final class RotorSound extends AbstractTickableSoundInstance {

        private final LogisticsDroneEntity drone;

        RotorSound(LogisticsDroneEntity drone) {
            super(OukaSounds.DRONE_ROTOR, SoundSource.NEUTRAL, SoundInstance.createUnseededRandom());
            this.drone = drone;
            this.looping = true;
            this.delay = 0;
            volume = 0.02F;
            pitch = 1.15F;
            x = drone.getX();
            y = drone.getY();
            z = drone.getZ();
        }

        @Override
        public boolean canStartSilent() {
            // Starts while still too quiet to hear, then fades in.
            return true;
        }

        @Override
        public void tick() {
            if (drone.isRemoved()) {
                DroneAmbience.stop(drone);
                return;
            }
            x = drone.getX();
            y = drone.getY();
            z = drone.getZ();
            // Each tick closes 12% of the gap to 0.6. From the starting 0.02, the first tick gives
            // 0.02 + 0.58 × 0.12 ≈ 0.09.
            volume += (0.6F - volume) * 0.12F;
            double tilt = drone.flight().tiltDegrees(drone.level().getGameTime());
            // There is no clamp here: a tilt of 0° gives pitch 1.15, 25° gives 1.25, and a
            // negative tilt lowers the pitch.
            pitch = (float) (1.15D + 0.1D * tilt / 25.0D);
        }

        void finish() {
            // This exposes the inherited stop() to DroneAmbience, which is not a subclass and
            // cannot call it directly.
            stop();
        }
    }
}
