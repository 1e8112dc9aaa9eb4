package com.ralvivio.v1.client.maglev;

import com.ralvivio.v1.client.sound.LoopSounds;
import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.maglev.aboard.Aboard;
import com.ralvivio.v1.maglev.aboard.AboardRegistry;
import com.ralvivio.v1.maglev.cab.CabGauges;
import com.ralvivio.v1.maglev.car.RyuseiCarEntity;
import com.ralvivio.v1.maglev.car.RyuseiSeatEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;

import org.jspecify.annotations.Nullable;

/**
 * Cab sound loops for the car the local player rides: three whine bands and the cabin wind.
 * Target volumes and pitches come from {@link CabGauges}; each loop follows the player's eye and
 * eases toward its targets every tick, stopping once muted and below {@link #SILENT}.
 */
public final class RyuseiLoops {
    /** Fraction of the remaining gap to the target closed per client tick. */
    public static final float EASE = 0.25F;
    /** Volumes below this count as silence: a muted loop stops. */
    public static final float SILENT = 0.01F;

    /**
     * Index of the wind loop; indices 0 to 2 are the whine bands from low to high.
     */
    private static final int WIND = 3;
    private static final @Nullable Loop[] LOOPS = new Loop[4];
    private static final float[] WANT_VOLUME = new float[4];
    private static final float[] WANT_PITCH = new float[4];

    private RyuseiLoops() {
    }

    /**
     * The car this client should hear: the one the player sits in, or otherwise the host the
     * player is aboard, if it is still present. Null for anything else.
     */
    static @Nullable RyuseiCarEntity ownCar(Minecraft minecraft) {
        LocalPlayer player = minecraft.player;
        if (player == null || minecraft.level == null) {
            return null;
        }
        RyuseiSeatEntity seat = CabHud.seatOf(player);
        if (seat != null) {
            // A seat whose frame no longer resolves to a car yields null, without falling back to
            // the aboard host.
            return AboardRegistry.host(minecraft.level, seat.frame()) instanceof RyuseiCarEntity car
                    ? car : null;
        }
        Aboard aboard = AboardRegistry.aboard(player);
        if (aboard == null) {
            return null;
        }
        Entity host = aboard.host();
        return host instanceof RyuseiCarEntity car && !car.isRemoved() ? car : null;
    }

    /** Computes the targets (zero when paused or not aboard), then restarts any loop that should sound. */
    static void tick(Minecraft minecraft) {
        // Pausing zeroes the targets, so live loops fade out and then stop instead of cutting off.
        RyuseiCarEntity car = minecraft.isPaused() ? null : ownCar(minecraft);
        if (car == null) {
            for (int i = 0; i < WANT_VOLUME.length; i++) {
                WANT_VOLUME[i] = 0.0F;
            }
        } else {
            double s = car.speedNow();
            double octaves = CabGauges.whineOctaves(s);
            double master = CabGauges.whineMaster(s, car.accelNow());
            for (int band = 0; band < 3; band++) {
                WANT_VOLUME[band] = (float) (master * CabGauges.whineGain(band, octaves));
                WANT_PITCH[band] = (float) CabGauges.whinePitch(band, octaves);
            }
            WANT_VOLUME[WIND] = (float) CabGauges.windGain(s);
            WANT_PITCH[WIND] = (float) CabGauges.windPitch(s);
        }
        // Targets are still written with no player, so loops that survive fade toward them; no new
        // loop starts.
        if (minecraft.player == null) {
            return;
        }

        // A loop is replaced and played in the same step, only when it is wanted and has gone.
        SoundManager manager = minecraft.getSoundManager();
        for (int i = 0; i < LOOPS.length; i++) {
            Loop loop = LOOPS[i];
            // A loop is only created when its target is above zero; a fading loop is never
            // restarted, and a missing or stopped one is replaced.
            if (WANT_VOLUME[i] > 0.0F && LoopSounds.lost(loop, manager)) {
                loop = new Loop(event(i), i);
                LOOPS[i] = loop;
                LoopSounds.play(manager, loop);
            }
        }
    }

    private static SoundEvent event(int index) {
        return switch (index) {
            case 0 -> OukaSounds.RYUSEI_WHINE_LOW;
            case 1 -> OukaSounds.RYUSEI_WHINE_MID;
            case 2 -> OukaSounds.RYUSEI_WHINE_HIGH;
            default -> OukaSounds.RYUSEI_WIND_CABIN;
        };
    }

    /** How many whine bands are audible right now. */
    public static int whinesPlaying() {
        int count = 0;
        for (int i = 0; i < 3; i++) {
            Loop loop = LOOPS[i];
            if (loop != null && !loop.isStopped() && loop.level() >= SILENT) {
                count++;
            }
        }
        return count;
    }

    public static boolean windPlaying() {
        Loop loop = LOOPS[WIND];
        return loop != null && !loop.isStopped() && loop.level() >= SILENT;
    }

    private static final class Loop extends AbstractTickableSoundInstance {
        private final int index;

        Loop(SoundEvent event, int index) {
            super(event, SoundSource.BLOCKS, SoundInstance.createUnseededRandom());
            this.index = index;
            this.looping = true;
            this.delay = 0;
            // Starts just above SILENT so a new loop counts as audible and eases up from near
            // silence, avoiding a jump to full volume.
            this.volume = 0.02F;
            // Pitch is held to 0.5 to 2.0 both at start and while easing.
            this.pitch = Math.clamp(WANT_PITCH[index], 0.5F, 2.0F);
            follow();
        }

        float level() {
            return volume;
        }

        /** Keeps the sound at the player's eye. */
        private void follow() {
            LocalPlayer player = Minecraft.getInstance().player;
            if (player != null) {
                this.x = player.getX();
                this.y = player.getEyeY();
                this.z = player.getZ();
            }
        }

        @Override
        public void tick() {
            if (Minecraft.getInstance().player == null) {
                stop();
                return;
            }
            follow();
            float targetVolume = Math.max(0.0F, WANT_VOLUME[index]);
            float targetPitch = Math.clamp(WANT_PITCH[index], 0.5F, 2.0F);
            // With EASE 0.25 each tick closes a quarter of the gap; from 0.02 toward 1.0 the
            // volume is about 0.265 after one tick and 0.45 after two.
            volume += (targetVolume - volume) * EASE;
            pitch += (targetPitch - pitch) * EASE;
            // Stops only when the loop is both muted and quiet, so a briefly zero target during a
            // fade does not end the loop early.
            if (targetVolume <= 0.0F && volume < SILENT) {
                stop();
            }
        }

        @Override
        public boolean canStartSilent() {
            return true;
        }
    }
}
