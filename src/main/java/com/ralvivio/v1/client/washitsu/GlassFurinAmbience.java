package com.ralvivio.v1.client.washitsu;

import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.washitsu.garden.FurinSway;
import com.ralvivio.v1.washitsu.garden.GlassFurinBlockEntity;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientBlockEntityEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/**
 * Plays the chime of glass furin bells on the client.
 *
 * <p>Every loaded {@link GlassFurinBlockEntity} is tracked here. At the end of each client tick
 * each bell is asked for its pending strikes via {@link GlassFurinBlockEntity#takeChimes()};
 * if it rang and lies within {@link #HEAR_DISTANCE} of the player's eyes, a local chime
 * sound is played at the bell.</p>
 */
public final class GlassFurinAmbience {

    /** Bells are heard up to this many blocks away. */
    public static final double HEAR_DISTANCE = 18.0;
    /**
     * Squared once so the per-bell distance test needs no square root.
     */
    private static final double HEAR_DISTANCE_SQR = HEAR_DISTANCE * HEAR_DISTANCE;

    private static final List<GlassFurinBlockEntity> BELLS = new ArrayList<>();

    /** Total number of chimes played this session. */
    private static long chimes;

    private GlassFurinAmbience() {
    }

    /** Registers the block entity and tick listeners. */
    public static void init() {
        ClientBlockEntityEvents.BLOCK_ENTITY_LOAD.register((blockEntity, level) -> {
            // The contains check keeps a bell that loads twice from being listed, and so polled,
            // twice.
            if (blockEntity instanceof GlassFurinBlockEntity bell && !BELLS.contains(bell)) {
                BELLS.add(bell);
            }
        });
        ClientBlockEntityEvents.BLOCK_ENTITY_UNLOAD.register((blockEntity, level) -> BELLS.remove(blockEntity));
        ClientTickEvents.END_CLIENT_TICK.register(GlassFurinAmbience::tick);
    }

    /** Total number of chimes played this session. */
    public static long chimes() {
        return chimes;
    }

    private static void tick(Minecraft client) {
        ClientLevel level = client.level;
        // While paused or without a level or player, nothing is polled, so strikes stay with the
        // bell until play resumes.
        if (level == null || client.player == null || client.isPaused() || BELLS.isEmpty()) {
            return;
        }

        Vec3 ear = null; // resolved lazily, only once a bell has rung

        // Walks backwards so removing index i leaves the entries still to visit in place.
        for (int i = BELLS.size() - 1; i >= 0; i--) {
            GlassFurinBlockEntity bell = BELLS.get(i);
            if (bell.isRemoved() || bell.getLevel() != level) {
                // Drop bells that were removed or belong to another level.
                BELLS.remove(i);
                continue;
            }

            // Taking the chimes clears them on the bell, so a bell out of hearing range loses its
            // strikes rather than saving them up.
            long chimesThisWait = bell.takeChimes();
            if (chimesThisWait <= 0L) {
                continue;
            }

            if (ear == null) {
                // Looked up only once per tick, and only if some bell actually rang.
                ear = client.player.getEyePosition();
            }
            BlockPos pos = bell.getBlockPos();
            if (pos.distToCenterSqr(ear) <= HEAR_DISTANCE_SQR) {
                // Plays one sound however many strikes were pending; the pitch depends on the
                // bell's position and its sway's chime value.
                playChime(level, pos, FurinSway.pitch(pos.asLong(), bell.sway().chimes()));
            }
        }
    }

    /**
     * Plays one chime at the bell's position and counts it.
     */
    static void playChime(ClientLevel level, BlockPos pos, float pitch) {
        level.playLocalSound(
                pos.getX() + 0.5, pos.getY() + 0.6, pos.getZ() + 0.5,
                OukaSounds.GLASS_FURIN_CHIME, SoundSource.AMBIENT, 1.0F, pitch, false);
        // Counts chimes that were played, not strikes that were taken.
        chimes++;
    }
}
