package com.ralvivio.v1.client.firearm;

import com.ralvivio.v1.client.wonder.ClientWonderDefs;
import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.firearm.ArsenalSounds;
import com.ralvivio.v1.firearm.acoustics.AcousticProbe;
import com.ralvivio.v1.firearm.acoustics.Environment;
import com.ralvivio.v1.firearm.acoustics.LevelCells;
import com.ralvivio.v1.firearm.data.GunDefinition;
import com.ralvivio.v1.firearm.data.WeaponSet;
import com.ralvivio.v1.firearm.part.LoadoutExtras;
import com.ralvivio.v1.firearm.server.HeldGun;

import java.util.Arrays;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;

import org.jspecify.annotations.Nullable;

/**
 * The gun's sounds, played locally at the player's eye position.
 */
public final class GunSoundsClient {

    // The handling clips are indexed by position in ArsenalSounds.HANDLING — each index is resolved
    // by the name the table itself uses, and a table that lacks one fails on class load.
    public static final int DRAW = handling("draw");
    public static final int RELOAD_TACTICAL = handling("reload_tactical");
    public static final int RELOAD_EMPTY = handling("reload_empty");
    public static final int INSPECT = handling("inspect");
    public static final int DRY_FIRE = handling("dry_fire");
    public static final int MODE = handling("mode");

    private static int handling(String name) {
        // Runs during static initialisation, so a missing name throws there and the class fails to
        // load.
        int index = Arrays.asList(ArsenalSounds.HANDLING).indexOf(name);
        if (index < 0) {
            throw new IllegalStateException("ArsenalSounds.HANDLING has no '" + name + "'");
        }
        return index;
    }

    /** Ticks after which the {@link AcousticProbe} is re-run even in the same cell. */
    static final long PROBE_TICKS = 20;

    // Slide start and end volumes.
    static final float SLIDE_VOLUME = 0.9f;
    static final float SLIDE_END_VOLUME = 0.7f;

    private static Environment environment = Environment.OPEN;
    /**
     * Half of Long.MIN_VALUE keeps tick - probedTick from overflowing, so the first call re-probes
     * because of the elapsed time.
     */
    private static long probedTick = Long.MIN_VALUE / 2;
    /**
     * No packed cell equals this value, since y keeps only 12 bits, so the first call always
     * differs.
     */
    private static long probedCell = Long.MIN_VALUE;

    private GunSoundsClient() {
    }

    /** The sound set of the held gun's definition. */
    static ArsenalSounds.GunSoundSet soundsOf(HeldGun gun) {
        return ArsenalSounds.of(ClientWonderDefs.gun(gun.wonder().id()));
    }

    /** The blast layer of a shot. */
    static @Nullable Holder<SoundEvent> blastSound(WeaponSet set, ArsenalSounds.GunSoundSet sounds, HeldGun gun, LoadoutExtras extras) {
        return sounds.blast();
    }

    /** Plays a shot: mechanical and blast layers, then the environment tail where selected. */
    static void shot(LocalPlayer player, HeldGun gun, int burstIndex) {
        WeaponSet set = ClientWonderDefs.weapons();
        ArsenalSounds.GunSoundSet sounds = soundsOf(gun);
        float pitchScale = LocalGun.shotPitch();
        LoadoutExtras extras = LoadoutExtras.NONE;
        play(player, sounds.mechanical(), extras.mechanicalVolume(), pitchScale);
        play(player, blastSound(set, sounds, gun, extras), extras.blastVolume(), pitchScale);

        // The tail is chosen by the surrounding environment; whether this shot gets one is up to ArsenalSounds.
        GunDefinition def = LocalGun.definition();
        // Without a loaded definition the burst-index-only rule decides whether a tail plays.
        if (def == null ? ArsenalSounds.tailOnShot(burstIndex) : ArsenalSounds.tailOnShot(def, burstIndex)) {
            Environment here = environment(player);
            if (extras.suppressed()) {
                play(player, ArsenalSounds.suppressedTail(here), extras.tailVolume(), 1.0F);
            } else if (sounds.tails() != null && here.ordinal() < sounds.tails().length) {
                play(player, sounds.tails()[here.ordinal()], extras.tailVolume(), 1.0F);
            }
        }
    }

    /**
     * The spin-down on trigger release; its pitch follows the remaining spin level.
     */
    static void spinDown(LocalPlayer player, HeldGun gun, float level) {
        spinDownAt(player, gun, level);
    }

    public static void spinDownAt(AbstractClientPlayer shooter, HeldGun gun, float level) {
        var sound = spinSound(gun, 1);
        if (sound == null) {
            return;
        }
        // Spin level is clamped to 0..1 before the pitch mapping.
        float spin = Math.max(0f, Math.min(1f, level));
        shooter.level().playLocalSound(shooter.getX(), shooter.getEyeY(), shooter.getZ(), sound.value(), SoundSource.PLAYERS, 0.8f, spinDownPitch(spin), false);
    }

    /** Spin-down pitch for a spin level in 0..1, never below 0.5. */
    public static float spinDownPitch(float spin) {
        // Example: spin 0 gives 0.4, raised to 0.5; spin 0.5 gives 0.8; spin 1 gives 1.2.
        return Math.max(0.5f, 0.4f + 0.8f * spin);
    }

    static @Nullable Holder<SoundEvent> spinSound(HeldGun gun, int phase) {
        var spin = soundsOf(gun).spin();
        // Phase 1 is the spin-down clip here; a missing array or an out-of-range phase plays
        // nothing.
        return spin == null || phase < 0 || phase >= spin.length ? null : spin[phase];
    }

    static void handling(LocalPlayer player, HeldGun gun, int index) {
        handling(player, gun, index, 1f);
    }

    /**
     * Plays a handling clip by index; the dry fire is quieter than the rest.
     */
    static void handling(LocalPlayer player, HeldGun gun, int index, float pitchScale) {
        var sounds = soundsOf(gun);
        if (sounds.handling() == null || index < 0 || index >= sounds.handling().length) {
            return;
        }
        play(player, sounds.handling()[index], index == DRY_FIRE ? 0.6f : 0.8f, pitchScale);
    }

    /**
     * A shell sound: the second clip for the last shell, the first otherwise.
     */
    static void shell(LocalPlayer player, HeldGun gun, boolean last) {
        var sounds = soundsOf(gun);
        if (sounds.shell() == null || (last ? 1 : 0) >= sounds.shell().length) {
            return;
        }
        play(player, sounds.shell()[last ? 1 : 0], 0.7f, 1f);
    }

    /**
     * The heat vent, the first heat clip.
     */
    static void vent(LocalPlayer player, HeldGun gun) {
        var sounds = soundsOf(gun);
        if (sounds.heat() == null || 0 >= sounds.heat().length) {
            return;
        }
        play(player, sounds.heat()[0], 0.9f, 1f);
    }

    /** The first calibre clip. */
    static void calibre(LocalPlayer player, HeldGun gun) {
        var sounds = soundsOf(gun);
        if (sounds.calibre() == null || 0 >= sounds.calibre().length) {
            return;
        }
        play(player, sounds.calibre()[0], 0.8f, 1f);
    }

    /**
     * An amp clip by index; clip 0 plays quieter than the others.
     */
    static void amp(LocalPlayer player, HeldGun gun, int which) {
        var sounds = soundsOf(gun);
        if (sounds.amp() == null || which < 0 || which >= sounds.amp().length) {
            return;
        }
        float ratio = which == 0 ? 0.8f : 2.0f;
        // The 2.0 ratio is capped to 1, so clips other than 0 play at full volume.
        play(player, sounds.amp()[which], Math.min(1f, ratio), 1f);
    }

    /** The first anti clip at full volume. */
    static void boom(LocalPlayer player, HeldGun gun) {
        var sounds = soundsOf(gun);
        if (sounds.anti() == null || 0 >= sounds.anti().length) {
            return;
        }
        play(player, sounds.anti()[0], 1f, 1f);
    }

    /**
     * The first triple clip.
     */
    static void align(LocalPlayer player, HeldGun gun) {
        var sounds = soundsOf(gun);
        if (sounds.triple() == null || 0 >= sounds.triple().length) {
            return;
        }
        play(player, sounds.triple()[0], 0.7f, 1f);
    }

    static void slide(LocalPlayer player, boolean end) {
        // Small random pitch jitter around 1.0.
        float pitch = 0.96F + player.getRandom().nextFloat() * 0.08F;
        player.level().playLocalSound(player.getX(), player.getEyeY(), player.getZ(), end ? OukaSounds.GUN_SLIDE_END : OukaSounds.GUN_SLIDE, SoundSource.PLAYERS, end ? SLIDE_END_VOLUME : SLIDE_VOLUME, pitch, false);
    }

    /**
     * Plays a sound at the player's eye with a small random pitch jitter, scaled by {@code pitchScale}.
     */
    private static void play(LocalPlayer player, @Nullable Holder<SoundEvent> sound, float volume, float pitchScale) {
        if (sound == null) {
            return;
        }
        // Jitter 0.96 to 1.04, then scaled: a scale of 1.1 gives 1.056 to 1.144.
        float pitch = (0.96F + player.getRandom().nextFloat() * 0.08F) * pitchScale;
        player.level().playLocalSound(player.getX(), player.getEyeY(), player.getZ(), sound.value(), SoundSource.PLAYERS, volume, pitch, false);
    }

    /** The acoustic environment at the player's eye, cached per block cell. */
    static Environment environment(LocalPlayer player) {
        long tick = player.level().getGameTime();
        int x = Mth.floor(player.getX());
        int y = Mth.floor(player.getEyeY());
        int z = Mth.floor(player.getZ());
        // Re-probe on a cell change, after PROBE_TICKS, or when the game time went backwards.
        long cell = ((long) (x & 0x3FFFFFF) << 38) | ((long) (z & 0x3FFFFFF) << 12) | (y & 0xFFF);
        // The backwards check covers a game time reset, which would otherwise keep a stale result
        // until the elapsed time catches up.
        if (cell != probedCell || tick - probedTick >= PROBE_TICKS || tick < probedTick) {
            // A new LevelCells is bound for each probe, so probes are limited to cell changes and
            // once every PROBE_TICKS.
            environment = AcousticProbe.classify(new LevelCells().bind(player.level()), player.getX(), player.getEyeY(), player.getZ());
            probedCell = cell;
            probedTick = tick;
        }
        return environment;
    }

}
