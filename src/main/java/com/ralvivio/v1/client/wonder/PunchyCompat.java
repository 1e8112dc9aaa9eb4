package com.ralvivio.v1.client.wonder;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.wonder.WonderRoster;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Stops Punchy drawing the Wonder guns in its own hand drawing, so they are not
 * drawn twice.
 * <p>
 * The Wonder guns are added to Punchy's item blacklist at runtime, through
 * reflection, and re-applied periodically. {@code -Douka.punchyCompatOff=true}
 * turns it off.
 */
public final class PunchyCompat {

    static final String MOD_ID = "punchy";
    /** Re-applied every this many client ticks. */
    static final int RECHECK_TICKS = 20;

    private PunchyCompat() {
    }

    public static void install() {
        if (!FabricLoader.getInstance().isModLoaded(MOD_ID)) {
            return;
        }
        if (Boolean.getBoolean("ouka.punchyCompatOff")) {
            OukaMod.LOGGER.warn("OUKA Wonder: the Punchy compatibility is switched off by the test "
                    + "control; Wonder guns may be drawn twice");
            return;
        }
        apply();
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // With 20 ticks between checks, Punchy's list is checked about once a second;
            // tickCount wraps after about 2^31 ticks, which only shifts the phase.
            if (++tickCount % RECHECK_TICKS == 0) {
                apply();
            }
        });
    }

    private static int tickCount;

    /** Add the Wonder guns to Punchy's blacklist for the session (runtime only). */
    static void apply() {
        try {
            final Class<?> config = Class.forName("punchy.config.PunchyConfig");
            final Class<?> data = Class.forName("punchy.config.PunchyConfig$Data");
            // snapshot() is static, so it is invoked with a null receiver.
            final Object snapshot = config.getMethod("snapshot").invoke(null);
            final Field field = data.getField("itemBlacklist");
            final List<String> current = (List<String>) field.get(snapshot);
            // A null blacklist counts as empty, so the Wonder ids are still added.
            final List<String> list = current == null ? List.of() : current;
            // A LinkedHashSet keeps Punchy's entries in order, puts new ids after them and drops
            // duplicates.
            final Set<String> want = new LinkedHashSet<>(list);
            for (final WonderRoster roster : WonderRoster.values()) {
                want.add("ouka:wonder_" + roster.codename());
            }
            // The check skips the write and the log when nothing is missing, so the periodic
            // recheck stays quiet.
            if (list.containsAll(want)) {
                return; // already applied
            }
            field.set(snapshot, new ArrayList<>(want));
            // The change goes through applyRuntime with the edited snapshot, so Punchy's saved
            // config is not written.
            config.getMethod("applyRuntime", data).invoke(null, snapshot);
            OukaMod.LOGGER.info("OUKA Wonder: Punchy is loaded; {} Wonder gun(s) excluded from its hand "
                    + "drawing (runtime only)", WonderRoster.values().length);
        } catch (ReflectiveOperationException | RuntimeException e) {
            OukaMod.LOGGER.warn("OUKA Wonder: could not exclude the Wonder guns from Punchy ({}): "
                    + "both would be drawn", e.toString());
        }
    }
}
