package com.ralvivio.v1.client.sound;

import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.common.registry.OukaSounds;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

/**
 * The laser beam's hum: one positioned loop per firing player, heard from
 * where that player stands.
 */
public final class LaserHum {

    /**
     * Keyed by entity id, so one hum per player id at a time.
     */
    private static final Map<Integer, Hum> HUMS = new HashMap<>();

    private LaserHum() {}

    public static void init() {
        ClientTickEvents.END_CLIENT_TICK.register(LaserHum::tick);
    }

    /** Is {@code player} currently firing the laser? */
    static boolean firing(Player player) {
        return player.isAlive() && player.isUsingItem()
                && player.getUseItem().is(OukaItems.THERMAL_DEMOLITION_LASER);
    }

    /**
     * Starts a hum for every firing player that lacks a live one, and
     * drops the hums that are lost.
     */
    static void tick(Minecraft minecraft) {
        // Clearing without stopping relies on the sound manager having already dropped sounds from
        // the world that was left.
        if (minecraft.level == null) {
            // No world: forget all hums.
            HUMS.clear();
            return;
        }
        var manager = minecraft.getSoundManager();
        for (var player : minecraft.level.players()) {
            if (!firing(player)) continue;
            // A missing entry counts as lost, so the first firing tick starts a hum.
            if (LoopSounds.lost(HUMS.get(player.getId()), manager)) {
                // A fresh instance replaces the lost one.
                var hum = new Hum(player);
                HUMS.put(player.getId(), hum);
                LoopSounds.play(manager, hum);
            }
        }
        // Runs after the restarts so that hums that faded out, or whose player left, are dropped
        // from the map.
        HUMS.values().removeIf(hum -> LoopSounds.lost(hum, manager));
    }

    /** Is any hum currently playing? */
    public static boolean playing() {
        var manager = Minecraft.getInstance().getSoundManager();
        for (var hum : HUMS.values()) {
            if (!hum.isStopped() && manager.isActive(hum)) {
                return true;
            }
        }
        return false;
    }

    static final class Hum extends AbstractTickableSoundInstance {

        private final Player player;

        Hum(Player player) {
            super(OukaSounds.LASER_BEAM, SoundSource.PLAYERS, SoundInstance.createUnseededRandom());
            this.player = player;
            this.looping = true;
            this.delay = 0;
            volume = 0.02F;
            pitch = 1.0F;
            x = player.getX();
            y = player.getEyeY();
            z = player.getZ();
        }

        @Override
        public boolean canStartSilent() {
            // Starts while still too quiet to hear, then fades in.
            return true;
        }

        @Override
        public void tick() {
            if (player.isRemoved()) {
                stop();
                return;
            }
            boolean firing = LaserHum.firing(player);
            // Ease the volume toward the firing state rather than snapping.
            float want = firing ? 0.7F : 0.0F;
            // 35% of the gap per tick, quicker than the other loops, so the hum follows the
            // trigger closely.
            volume += (want - volume) * 0.35F;
            x = player.getX();
            y = player.getEyeY();
            z = player.getZ();
            // A hum that faded out stops itself; tick then removes it, and a new one starts if the
            // player fires again.
            if (want == 0.0F && volume < 0.01F) {
                stop();
            }
        }
    }
}
