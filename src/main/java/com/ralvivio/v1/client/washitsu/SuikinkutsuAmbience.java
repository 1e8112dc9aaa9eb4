package com.ralvivio.v1.client.washitsu;

import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.washitsu.block.SuikinkutsuBlock;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Client-only drip sounds for the suikinkutsu. Plates are tracked once sighted; while a plate is
 * watered it drops on the schedule {@link SuikinkutsuCycle} derives from its position, and a drop
 * is played only when the player is close enough to hear it.
 */
public final class SuikinkutsuAmbience {
    // Tracked plates, as parallel arrays.
    private static final int CAPACITY = 64;
    /**
     * Slot i of every array below describes the same plate. Only indices below size are live.
     */
    private static final long[] KEYS = new long[CAPACITY];
    private static final BlockPos[] POSITIONS = new BlockPos[CAPACITY];

    /**
     * Game tick of the next drop.
     */
    private static final long[] NEXT_AT = new long[CAPACITY];
    /**
     * Drops so far, heard or not; feeds gap and pitch.
     */
    private static final long[] COUNTS = new long[CAPACITY];
    /**
     * Game tick the watering was last read into {@link #WET}.
     */
    private static final long[] CHECKED_AT = new long[CAPACITY];
    private static final boolean[] WET = new boolean[CAPACITY];
    private static int size;
    private static @Nullable ClientLevel tracked;
    private static final BlockPos.MutableBlockPos SCRATCH = new BlockPos.MutableBlockPos();

    /**
     * Client-lifetime count of drops played.
     */
    private static long drops;

    private SuikinkutsuAmbience() {
    }

    public static void init() {
        SuikinkutsuBlock.onSighted(SuikinkutsuAmbience::sighted);
        ClientTickEvents.END_CLIENT_TICK.register(SuikinkutsuAmbience::tick);
    }

    /**
     * Drops played since the client started.
     */
    public static long drops() {
        return drops;
    }

    /**
     * Plates tracked right now.
     */
    public static int knownPlates() {
        return size;
    }

    /**
     * Only the positions are reset, to drop the references. The other arrays are overwritten when
     * their slot is next filled.
     */
    private static void forget() {
        for (int i = 0; i < size; i++) POSITIONS[i] = BlockPos.ZERO;
        size = 0;
    }

    /**
     * Swap-remove: the last slot moves into the hole, so order is not preserved. This is why tick
     * walks the slots backwards.
     */
    private static void remove(int index) {
        final int last = size - 1;
        KEYS[index] = KEYS[last];
        POSITIONS[index] = POSITIONS[last];
        NEXT_AT[index] = NEXT_AT[last];
        COUNTS[index] = COUNTS[last];
        CHECKED_AT[index] = CHECKED_AT[last];
        WET[index] = WET[last];
        POSITIONS[last] = BlockPos.ZERO;
        size = last;
    }

    static void sighted(Level level, BlockPos pos) {
        // Sightings from any level other than the one the player is in are ignored, including
        // server-side ones.
        if (!(level instanceof ClientLevel client) || client != Minecraft.getInstance().level) return;
        if (tracked != client) {
            // A different level: drop the old one's plates.
            forget();
            tracked = client;
        }
        final long key = pos.asLong();
        for (int i = 0; i < size; i++) {
            // A plate already tracked keeps its schedule. A repeat sighting does not reset it.
            if (KEYS[i] == key) return;
        }
        // When the table is full, new plates are silently dropped until a slot frees up.
        if (size >= CAPACITY) return;
        KEYS[size] = key;
        POSITIONS[size] = pos.immutable();
        NEXT_AT[size] = 0L;
        COUNTS[size] = 0L;
        // The check time is backdated by one interval, so the first tick after sighting reads the
        // watering at once.
        CHECKED_AT[size] = client.getGameTime() - SuikinkutsuCycle.WATER_CHECK_TICKS;
        WET[size] = false;
        size++;
    }

    private static void tick(Minecraft client) {
        final ClientLevel level = client.level;
        // On a level change or disconnect, stale plates are cleared before anything else runs.
        if (level != tracked) {
            forget();
            tracked = level;
        }
        if (level == null || client.player == null || client.isPaused() || size == 0) return;
        final Vec3 ear = client.player.getEyePosition();
        final long now = level.getGameTime();
        final double forgetSq = SuikinkutsuCycle.FORGET_BLOCKS * SuikinkutsuCycle.FORGET_BLOCKS;
        // Iterating backwards lets remove(i) move the last slot into i without skipping any plate.
        for (int i = size - 1; i >= 0; i--) {
            final BlockPos pos = POSITIONS[i];
            // Unloaded, too far, or no longer a suikinkutsu: forget.
            if (!level.isLoaded(pos) || pos.distToCenterSqr(ear) > forgetSq
                || !(level.getBlockState(pos).getBlock() instanceof SuikinkutsuBlock)) {
                remove(i);
                continue;
            }
            // Re-read the watering at most once per WATER_CHECK_TICKS.
            final long since = now - CHECKED_AT[i];
            // since < 0 covers the game time moving backwards, for example after a time reset, so
            // a plate cannot stall.
            if (since >= SuikinkutsuCycle.WATER_CHECK_TICKS || since < 0L) {
                CHECKED_AT[i] = now;
                final boolean wet = SuikinkutsuBlock.watered(level, pos, SCRATCH);
                // Newly watered: the first drop comes after its own delay.
                if (wet && !WET[i]) NEXT_AT[i] = now + SuikinkutsuCycle.firstDelay(KEYS[i]);
                WET[i] = wet;
            }
            if (!WET[i] || !SuikinkutsuCycle.due(now, NEXT_AT[i])) continue;
            // A drop you cannot hear is skipped but still counted: the ones you come back in time
            // for fall on schedule.
            if (SuikinkutsuCycle.heard(pos.distToCenterSqr(ear))) {
                playDrop(level, pos, SuikinkutsuCycle.pitch(KEYS[i], COUNTS[i]));
            }
            // The count feeds the next gap and pitch, so heard and skipped drops advance the same
            // sequence.
            COUNTS[i]++;
            NEXT_AT[i] = now + SuikinkutsuCycle.nextDelay(KEYS[i], COUNTS[i]);
        }
    }

    /**
     * One drop, played at the block's horizontal centre, just above its base.
     */
    static void playDrop(ClientLevel level, BlockPos pos, float pitch) {
        level.playLocalSound(
            pos.getX() + 0.5, pos.getY() + 0.1, pos.getZ() + 0.5,
            OukaSounds.AMBIENT_SUIKINKUTSU, SoundSource.AMBIENT,
            0.9f, pitch, false);
        drops++;
    }
}
