package com.ralvivio.v1.firearm;

import com.google.common.collect.MapMaker;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.firearm.acoustics.Environment;
import com.ralvivio.v1.firearm.data.AmmoDefinition;
import com.ralvivio.v1.firearm.data.GunDefinition;
import com.ralvivio.v1.firearm.data.WeaponSet;
import com.ralvivio.v1.wonder.WonderRoster;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

import org.jspecify.annotations.Nullable;

/**
 * Per-gun sound resolution: the {@link GunDefinition.Sounds} groups expand to
 * sub-sound ids, resolved through the sound-event registry.
 *
 * <p>Resolution is cached per weapon set; the cache is weak-keyed so a reload
 * orphans stale entries instead of leaking. Missing sounds never throw:
 * unregistered ids resolve to {@code null}, the caller skips them, and a warning
 * logs once per id.
 */
public final class ArsenalSounds {
    /** Index order of the handling sub-sounds. */
    public static final String[] HANDLING = {"draw", "reload_tactical", "reload_empty", "inspect", "dry_fire", "mode"};
    /** Index order of the tail scenes. */
    public static final String[] TAILS = {"open", "canyon", "indoor"};
    /** Index order of the spin sub-sounds. */
    public static final String[] SPIN = {"spin", "spin_down"};
    public static final String[] HEAT = {"vent"};
    public static final String[] CALIBRE = {"switch"};
    public static final String[] SHELL = {"shell", "shell_end"};
    public static final String[] AMP = {"charge", "discharge"};
    public static final String[] ANTI = {"boom"};
    public static final String[] TRIPLE = {"align"};
    public static final String[] SUPPRESSED = {"suppressed"};
    public static final String SUPPRESSED_TAIL = "item.gun.tail.suppressed";
    public static final int HANDLING_DRAW = 0;
    public static final int HANDLING_RELOAD_TACTICAL = 1;
    public static final int HANDLING_RELOAD_EMPTY = 2;
    public static final int HANDLING_INSPECT = 3;
    public static final int HANDLING_DRY_FIRE = 4;
    public static final int HANDLING_MODE = 5;
    public static final int SPIN_LOOP = 0;
    public static final int SPIN_DOWN = 1;
    public static final int HEAT_VENT = 0;
    public static final int CALIBRE_SWITCH = 0;
    public static final int SHELL_LOAD = 0;
    public static final int SHELL_END = 1;
    public static final int AMP_CHARGE = 0;
    public static final int AMP_DISCHARGE = 1;
    public static final int ANTI_BOOM = 0;
    public static final int TRIPLE_ALIGN = 0;
    // Playback volumes. Handling sounds play at 0.8; the dry fire stays just
    // beneath them.
    public static final float MECHANICAL_VOLUME = 1.0F;
    public static final float BLAST_VOLUME = 6.0F;
    public static final float TAIL_VOLUME = 8.0F;
    public static final float CRACK_VOLUME = 1.0F;
    public static final float HANDLING_VOLUME = 0.8F;
    public static final float DRY_FIRE_VOLUME = 0.6F;
    public static final float SPIN_VOLUME = 0.8F;
    public static final float SPIN_DOWN_VOLUME = 0.8F;
    public static final float VENT_VOLUME = 0.9F;
    public static final float CALIBRE_VOLUME = 0.8F;
    public static final float SHELL_VOLUME = 0.7F;
    public static final float AMP_CHARGE_VOLUME = 0.8F;
    public static final float AMP_DISCHARGE_VOLUME = 2.0F;
    public static final float ANTI_BOOM_VOLUME = 16.0F;
    public static final float TRIPLE_ALIGN_VOLUME = 0.7F;
    /** Tail on shot one, then every fourth. */
    public static final int TAIL_EVERY = 4;

    // High-rate guns play the tail less often, so tails do not pile up.
    /** rpm at and above which bursts throttle the tail to every eighth shot. */
    public static final int HIGH_RATE_RPM = 1000;
    /** Tail cadence for high-rate guns (shot 0 of every 8-shot group). */
    public static final int TAIL_EVERY_HIGH_RATE = 8;
    /** A burst splits at a silence at least this many ticks long. */
    public static final int BURST_GAP_TICKS = 6;

    private ArsenalSounds() {}

    /**
     * The burst gap for a gun: automatic guns use one and a half shot intervals,
     * never less than {@link #BURST_GAP_TICKS}.
     */
    public static int burstGapTicks(GunDefinition def) {
        // Worked example: 3 ticks per shot gives ceil(4.5) = 5, below 6, so the gap is 6; 6 ticks
        // per shot gives 9.
        return def.firing().modes().contains(FireMode.AUTO)
            ? Math.max(BURST_GAP_TICKS, (int) Math.ceil(def.ticksPerShot() * 1.5F)) : BURST_GAP_TICKS;
    }

    // Resolved sound holders of one gun.
    public record GunSoundSet(@Nullable Holder<SoundEvent> mechanical,
                              @Nullable Holder<SoundEvent> blast,
                              @Nullable Holder<SoundEvent>[] handling,
                              @Nullable Holder<SoundEvent>[] tails,
                              @Nullable Holder<SoundEvent>[] spin,
                              @Nullable Holder<SoundEvent>[] heat,
                              @Nullable Holder<SoundEvent>[] calibre,
                              @Nullable Holder<SoundEvent>[] shell,
                              @Nullable Holder<SoundEvent>[] amp,
                              @Nullable Holder<SoundEvent>[] anti,
                              @Nullable Holder<SoundEvent>[] triple,
                              /** Null unless the gun has a {@link Socket#MUZZLE} socket. */
                              @Nullable Holder<SoundEvent> suppressed) {}

    /**
     * Per-weapon-set resolution memo, indexed by {@link WonderRoster} and
     * {@link AmmoType} ordinals.
     */
    private static final class Cached {
        /**
         * Slots stay null until first use; a null means not yet resolved.
         */
        final @Nullable GunSoundSet[] guns = new GunSoundSet[WonderRoster.COUNT];
        final @Nullable Holder<SoundEvent>[] cracks = new Holder[AmmoType.COUNT];
        /**
         * A separate flag is needed because a resolved crack can legitimately be null, and without
         * it the lookup would repeat every call.
         */
        final boolean[] crackResolved = new boolean[AmmoType.COUNT];
    }

    /**
     * Weak keys compare by identity, so a reloaded WeaponSet starts a fresh cache and the old
     * entry can be collected.
     */
    private static final Map<WeaponSet, Cached> CACHE = new MapMaker().weakKeys().makeMap();
    /**
     * Keeps the warning to one per missing id across all threads.
     */
    private static final Set<Identifier> WARNED = ConcurrentHashMap.newKeySet();
    /**
     * Shared fallback with all slots empty; callers must treat each slot as possibly null.
     */
    private static final GunSoundSet SILENT = new GunSoundSet(null, null,
        holders(HANDLING.length), holders(TAILS.length),
        holders(SPIN.length), holders(HEAT.length), holders(CALIBRE.length),
        holders(SHELL.length), holders(AMP.length), holders(ANTI.length),
        holders(TRIPLE.length), null);
    // The suppressed tail holders, one per scene, resolved on first use.
    private static @Nullable Holder<SoundEvent>[] suppressedTails;

    /** Resolves the sounds of a definition; {@code null} gives the silent set. */
    public static GunSoundSet of(@Nullable GunDefinition def) {
        return resolve(def);
    }

    /** Cached resolution for a gun of the given weapon set. */
    public static GunSoundSet of(WeaponSet set, WonderRoster gun) {
        Cached cached = cached(set);
        GunSoundSet sounds = cached.guns[gun.ordinal()];
        // Two threads may resolve at the same time; both results are equal, so the last write wins
        // harmlessly.
        if (sounds == null) {
            sounds = resolve(set.gun(gun));
            cached.guns[gun.ordinal()] = sounds;
        }
        return sounds;
    }

    /** The suppressed blast of a gun, or null if it has none. */
    public static @Nullable Holder<SoundEvent> suppressedBlast(WeaponSet set, WonderRoster gun) {
        return of(set, gun).suppressed();
    }

    /** The suppressed tail for one scene, or null if that sound is not registered. */
    public static @Nullable Holder<SoundEvent> suppressedTail(Environment env) {
        // Read once into a local so a concurrent first call cannot observe a half-filled array.
        Holder<SoundEvent>[] tails = suppressedTails;
        if (tails == null) {
            tails = holders(TAILS.length);
            for (int i = 0; i < TAILS.length; i++) {
                tails[i] = holder(Identifier.fromNamespaceAndPath("ouka",
                    SUPPRESSED_TAIL + "." + TAILS[i]));
            }
            suppressedTails = tails;
        }
        // Relies on the Environment ordinal order matching TAILS order: open, canyon, indoor.
        return tails[env.ordinal()];
    }

    public static @Nullable Holder<SoundEvent> crack(WeaponSet set, AmmoType type) {
        Cached cached = cached(set);
        int index = type.ordinal();
        if (!cached.crackResolved[index]) {
            AmmoDefinition def = set.ammo(type);
            // A set with no ammo definition for this type caches a null crack.
            cached.cracks[index] = def == null ? null : holder(def.crack());
            cached.crackResolved[index] = true;
        }
        return cached.cracks[index];
    }

    /** Tail cadence: every fourth shot. */
    public static boolean tailOnShot(int burstIndex) {
        // burstIndex counts from 0, so shots 0, 4, 8 and so on play the tail.
        return burstIndex % TAIL_EVERY == 0;
    }

    /** Tail cadence of a gun: every eighth shot at or above {@link #HIGH_RATE_RPM}, else every fourth. */
    public static int tailEvery(GunDefinition def) {
        // Worked example: 1000 rpm or more plays tails on shots 0, 8, 16; 999 rpm on 0, 4, 8.
        return def.firing().rpm() >= HIGH_RATE_RPM ? TAIL_EVERY_HIGH_RATE : TAIL_EVERY;
    }

    public static boolean tailOnShot(GunDefinition def, int burstIndex) {
        return burstIndex % tailEvery(def) == 0;
    }

    private static Cached cached(WeaponSet set) {
        Cached cached = CACHE.get(set);
        if (cached == null) {
            cached = new Cached();
            // putIfAbsent keeps the first Cached object stored when two threads race, so both end
            // up sharing one entry.
            Cached raced = CACHE.putIfAbsent(set, cached);
            if (raced != null) {
                cached = raced;
            }
        }
        return cached;
    }

    @SuppressWarnings("unchecked")
    private static GunSoundSet resolve(@Nullable GunDefinition def) {
        if (def == null) {
            return SILENT;
        }
        GunDefinition.Sounds ids = def.sounds();
        Holder<SoundEvent>[] handling = holders(HANDLING.length);
        for (int i = 0; i < HANDLING.length; i++) {
            // Sub-sound ids derive from the group, for example ouka:x.handling plus draw gives
            // ouka:x.handling.draw.
            handling[i] = holder(child(ids.handling(), HANDLING[i]));
        }
        Holder<SoundEvent>[] tails = holders(TAILS.length);
        for (int i = 0; i < TAILS.length; i++) {
            tails[i] = holder(child(ids.tail(), TAILS[i]));
        }
        // Mechanic-specific sounds resolve only for guns with that mechanic.
        Holder<SoundEvent>[] spin = holders(SPIN.length);
        if (SpinClock.spins(def)) {
            for (int i = 0; i < SPIN.length; i++) {
                spin[i] = holder(child(ids.handling(), SPIN[i]));
            }
        }
        Holder<SoundEvent>[] heat = holders(HEAT.length);
        if (def.mechanics().heat().isPresent()) {
            for (int i = 0; i < HEAT.length; i++) {
                heat[i] = holder(child(ids.handling(), HEAT[i]));
            }
        }
        Holder<SoundEvent>[] calibre = holders(CALIBRE.length);
        if (def.mechanics().dualCalibre()) {
            for (int i = 0; i < CALIBRE.length; i++) {
                calibre[i] = holder(child(ids.handling(), CALIBRE[i]));
            }
        }
        // Shell-by-shell reloading guns get the shell sounds.
        Holder<SoundEvent>[] shell = holders(SHELL.length);
        if (def.magazine().shellByShell()) {
            for (int i = 0; i < SHELL.length; i++) {
                shell[i] = holder(child(ids.handling(), SHELL[i]));
            }
        }
        Holder<SoundEvent>[] amp = holders(AMP.length);
        if (def.mechanics().amp().isPresent()) {
            for (int i = 0; i < AMP.length; i++) {
                amp[i] = holder(child(ids.handling(), AMP[i]));
            }
        }
        Holder<SoundEvent>[] anti = holders(ANTI.length);
        if (def.mechanics().antiMateriel()) {
            for (int i = 0; i < ANTI.length; i++) {
                anti[i] = holder(child(ids.handling(), ANTI[i]));
            }
        }
        // Triple stays null even though a TRIPLE sound list exists, so readers of triple() must
        // handle null.
        Holder<SoundEvent>[] triple = null;
        // A gun with a muzzle socket gets the suppressed blast.
        Holder<SoundEvent> suppressed = def.hasSocket(Socket.MUZZLE)
            ? holder(child(ids.blast(), SUPPRESSED[0])) : null;
        return new GunSoundSet(holder(ids.mechanical()), holder(ids.blast()), handling, tails, spin, heat, calibre, shell, amp, anti, triple, suppressed);
    }

    /** {@code <namespace>:<path>.<name>} from {@code <namespace>:<path>}. */
    public static Identifier child(Identifier group, String name) {
        return Identifier.fromNamespaceAndPath(group.getNamespace(), group.getPath() + "." + name);
    }

    /**
     * Unregistered ids give null rather than throwing, so each caller must skip a null holder.
     */
    private static @Nullable Holder<SoundEvent> holder(Identifier id) {
        Optional<SoundEvent> event = BuiltInRegistries.SOUND_EVENT.getOptional(id);
        if (event.isEmpty()) {
            if (WARNED.add(id)) {
                OukaMod.LOGGER.warn("OUKA firearm: sound {} is not registered", id);
            }
            return null;
        }
        return BuiltInRegistries.SOUND_EVENT.wrapAsHolder(event.get());
    }

    @SuppressWarnings("unchecked")
    private static Holder<SoundEvent>[] holders(int length) {
        // Generic arrays cannot be created directly; this unchecked cast is the usual workaround.
        return (Holder<SoundEvent>[]) new Holder<?>[length];
    }
}
