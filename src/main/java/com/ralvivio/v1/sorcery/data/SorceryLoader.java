/*
 * Decodes the five sorcery data files into one SorcerySet and decides whether that set replaces
 * the live one. load sends each file's JSON through the shared file helper, with that file's
 * reader and its default taken from SorcerySet.DEFAULTS. Each reader pulls band-checked values
 * through SorceryFields and then runs cross-field checks. Any problem recorded makes file return
 * the default instead of the reader's value. Errors from all five files are added after the
 * caller's read errors in one list, and choose adopts the decoded set only when that list is
 * empty.
 */
package com.ralvivio.v1.sorcery.data;

import com.google.gson.JsonElement;
import com.ralvivio.v1.OukaMod;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.resources.Identifier;

/**
 * Turns the five reagent files into a {@link SorcerySet}, file by file.
 *
 * <p>Each file is a full document. One that fails to read, or carries a value
 * outside its band, falls back WHOLE to the shipped default for that one file —
 * the other files still take effect. The fall-back is reported in the errors,
 * never silent.
 */
public final class SorceryLoader {
    /**
     * Used only as the folder prefix in the missing-file message, giving for example
     * sorcery/vein.json.
     */
    public static final String DIRECTORY = "sorcery";

    /** The five documents, in the order they are read. */
    public static final String[] FILES = {
            "vein", "blade_rain", "blade_classes", "wards", "sight"};

    private SorceryLoader() {}

    /** What a load produced, and every problem met on the way. */
    public record Result(SorcerySet set, List<String> errors) {
        /**
         * The list starts with the caller's read errors, so a read error makes the result dirty
         * even if all five files parsed and stayed inside their bands.
         */
        public boolean clean() { return errors.isEmpty(); }
    }

    /** Parses all five files. Missing or malformed files fall back to defaults. */
    public static Result load(Map<Identifier, JsonElement> files, List<String> readErrors) {
        // Copied so that per-file problems go after the caller's read errors without changing the
        // caller's list.
        List<String> errors = new ArrayList<>(readErrors);
        SorcerySet d = SorcerySet.DEFAULTS;
        // Each file is read against its own default, so a bad vein.json falls back to the vein
        // default while a good blade_rain.json still takes effect.
        VeinRules vein = file(files, "vein", errors, d.vein(), SorceryLoader::vein);
        BladeRainRules rain = file(files, "blade_rain", errors, d.rain(), SorceryLoader::rain);
        List<BladeClassRules> classes = file(files, "blade_classes", errors, d.classes(),
                SorceryLoader::classes);
        WardRules wards = file(files, "wards", errors, d.wards(), SorceryLoader::wards);
        SightRules sight = file(files, "sight", errors, d.sight(), SorceryLoader::sight);
        return new Result(new SorcerySet(vein, rain, classes, wards, sight), errors);
    }

    /**
     * A clean read becomes the live set, and a dirty one keeps the set that was
     * live — the errors say what to fix. Only when there is no previous set does
     * a dirty read fall back to {@link SorcerySet#DEFAULTS}.
     */
    public static SorcerySet choose(SorcerySet previous, boolean hasPrevious, Result result) {
        // With a clean result, the new set is returned even when a previous set exists. With a
        // dirty result and a previous set, previous is returned, which drops even the files that
        // did parse. With a dirty result and hasPrevious false or previous null, DEFAULTS is
        // returned rather than result.set().
        if (result.clean()) return result.set();
        return hasPrevious && previous != null ? previous : SorcerySet.DEFAULTS;
    }

    /**
     * Looks up the file and runs reader on a root SorceryFields that collects problems into a list
     * of its own. Returns the reader's value, or fallback if the file is absent or anything was
     * recorded.
     */
    private static <T> T file(Map<Identifier, JsonElement> files, String name, List<String> errors,
                               T fallback, Function<SorceryFields, T> reader) {
        String shown = name + ".json";
        // The map must be keyed in this same OukaMod.id(name) form, or the file is reported
        // missing.
        Identifier id = OukaMod.id(name);
        if (!files.containsKey(id)) {
            errors.add(DIRECTORY + "/" + shown + ": missing (the shipped default is used for this file)");
            return fallback;
        }
        JsonElement json = files.get(id);
        if (json == null) return fallback;
        // A fresh list per file keeps one file's problems from retiring another file. The problems
        // are copied into errors only after the reader finishes.
        List<String> own = new ArrayList<>();
        SorceryFields root = SorceryFields.root(shown, json, own);
        T value = reader.apply(root);
        // Closed after the reader and before own is checked, so anything close adds to own also
        // retires the file.
        root.close();
        if (!own.isEmpty()) {
            // any problem retires the whole file, and the shipped default is used
            errors.addAll(own);
            return fallback;
        }
        return value;
    }

    // -- vein ----------------------------------------------------------------

    static VeinRules vein(SorceryFields s) {
        s.notes();
        int initial = s.integer("initial_capacity", 1, 1_000_000);
        int capacityMax = s.integer("capacity_max", 100, 1_000_000);
        SorceryFields regen = s.child("regen");
        float flat = regen.number("flat_per_second", 0, 1_000);
        float perCapacity = regen.number("per_capacity_per_second", 0, 1);
        regen.close();
        SorceryFields growth = s.child("growth");
        int growthFlat = growth.integer("flat", 0, 100_000);
        float fraction = growth.number("fraction", 0, 1);
        // The high band (0.5 to 1) and the low band (0 to 0.5) meet at 0.5. Setting both to 0.5
        // passes each band and is rejected only by the cross-field check below.
        float high = growth.number("high_fraction", 0.5, 1);
        float low = growth.number("low_fraction", 0, 0.5);
        int window = growth.integer("window_ticks", 20, 72_000);
        int gap = growth.integer("min_gap_ticks", 0, 72_000);
        growth.close();
        SorceryFields rite = s.child("rite");
        float cost = rite.number("cost_health", 0, 20);
        float margin = rite.number("health_margin", 0, 20);
        int cooldown = rite.integer("cooldown_ticks", 0, 1200);
        rite.close();
        SorceryFields tiers = s.child("tiers");
        List<Integer> thresholds = tiers.integers("capacity_thresholds", 4, 1, 1_000_000);
        tiers.close();
        SorceryFields sync = s.child("sync");
        int interval = sync.integer("min_interval_ticks", 1, 200);
        float step = sync.number("fraction_step", 0.0001, 1);
        sync.close();
        // The cross-field checks run only when s.sound() is true. A problem recorded here, like a
        // band failure, makes file return the vein default for the whole file.
        if (s.sound()) {
            // Each value can pass its own band and still fail here: initial_capacity 500 with
            // capacity_max 200 is rejected.
            if (initial > capacityMax)
                s.problem("initial_capacity must not be above capacity_max");
            if (high <= low)
                s.problem("growth.high_fraction must be above growth.low_fraction");
            // Compares each threshold with the one before it. With 1000, 5000, 5000, 60000 the
            // check fails at i = 2, and the break keeps it to a single message.
            for (int i = 1; i < thresholds.size(); i++)
                if (thresholds.get(i) <= thresholds.get(i - 1)) {
                    s.problem("tiers.capacity_thresholds must be strictly ascending");
                    break;
                }
        }
        return new VeinRules(initial, capacityMax, flat, perCapacity, growthFlat, fraction,
                high, low, window, gap, cost, margin, cooldown, thresholds, interval, step);
    }

    // -- blade_rain ----------------------------------------------------------

    static BladeRainRules rain(SorceryFields s) {
        s.notes();
        List<BladeRainRules.Tier> tiers = new ArrayList<>();
        // Each tier object becomes one Tier, kept in file order. Each object is closed after its
        // two fields are read.
        for (SorceryFields t : s.objects("tiers", 5)) {
            int blades = t.integer("blades_per_second", 1, 80);
            int gates = t.integer("gates", 1, 24);
            t.close();
            tiers.add(new BladeRainRules.Tier(blades, gates));
        }
        SorceryFields blade = s.child("blade");
        float speed = blade.number("speed", 0.5, 10);
        float range = blade.number("range", 8, 256);
        int flight = blade.integer("flight_ticks", 1, 200);
        float damage = blade.number("damage", 0, 100);
        float spread = blade.number("spread_degrees", 0, 15);
        float cost = blade.number("cost", 0, 1000);
        blade.close();
        SorceryFields blast = s.child("blast");
        int delay = blast.integer("delay_ticks", 1, 200);
        int jitter = blast.integer("delay_jitter_ticks", 0, 100);
        float radius = blast.number("radius", 0.5, 8);
        float blastDamage = blast.number("damage", 0, 100);
        float rim = blast.number("rim_fraction", 0, 1);
        blast.close();
        SorceryFields caps = s.child("caps");
        int perCaster = caps.integer("per_caster", 1, 256);
        int perLevel = caps.integer("per_level", 1, 256);
        int blastsPerTick = caps.integer("blasts_per_tick", 1, 64);
        int lease = caps.integer("lease_ticks", 2, 40);
        int hold = caps.integer("hold_max_ticks", 20, 2400);
        int refractory = caps.integer("refractory_ticks", 0, 1200);
        caps.close();
        // Jitter must stay below delay. delay_ticks 5 with jitter 5 fails, and jitter 4 passes,
        // even though both bands allow 5 on its own.
        if (s.sound() && jitter >= delay)
            s.problem("blast.delay_jitter_ticks must be less than blast.delay_ticks");
        return new BladeRainRules(tiers, speed, range, flight, damage, spread, cost, delay, jitter,
                radius, blastDamage, rim, perCaster, perLevel, blastsPerTick, lease, hold, refractory);
    }

    // -- blade_classes -------------------------------------------------------

    static List<BladeClassRules> classes(SorceryFields s) {
        s.notes();
        List<BladeClassRules> out = new ArrayList<>();
        // The number of objects asked for is the size of BladeClassRules.IDS, and the entry at
        // position i is matched against IDS.get(i).
        List<SorceryFields> items = s.objects("classes", BladeClassRules.IDS.size());
        for (int i = 0; i < items.size(); i++) {
            SorceryFields item = items.get(i);
            String id = item.text("id");
            float pitch = item.number("pitch", 0.5, 2);
            item.close();
            // An empty id skips this check and is stored as it is. A non-empty id must equal the
            // fixed id at its own position, so naming the id expected at index 0 in classes[1] is
            // rejected. The problem is raised on the root, after the item has been closed.
            if (!id.isEmpty() && !id.equals(BladeClassRules.IDS.get(i)))
                s.problem("classes[" + i + "].id must be " + BladeClassRules.IDS.get(i)
                        + " (the order is fixed)");
            out.add(new BladeClassRules(id, pitch));
        }
        return out;
    }

    // -- wards ---------------------------------------------------------------

    static WardRules wards(SorceryFields s) {
        s.notes();
        // Three radii, each from 2 to 32. Their order is checked below, unlike radius_tiers, which
        // has only its 1 to 5 band.
        List<Integer> radii = s.integers("radii", 3, 2, 32);
        List<Integer> radiusTiers = s.integers("radius_tiers", 3, 1, 5);
        int perOwner = s.integer("per_owner", 1, 16);
        int perOwnerHigh = s.integer("per_owner_high", 1, 16);
        int perOwnerHighTier = s.integer("per_owner_high_tier", 1, 5);
        float tank = s.number("tank", 1, 100_000);
        float fill = s.number("fill_per_use", 1, 100_000);
        SorceryFields upkeep = s.child("upkeep_per_second");
        float alarm = upkeep.number("alarm", 0, 1000);
        float siphon = upkeep.number("siphon", 0, 1000);
        float bulwark = upkeep.number("bulwark", 0, 1000);
        upkeep.close();
        SorceryFields alarmSection = s.child("alarm");
        int alarmScan = alarmSection.integer("scan_ticks", 1, 100);
        alarmSection.close();
        SorceryFields siphonSection = s.child("siphon");
        int pulse = siphonSection.integer("pulse_ticks", 1, 200);
        float health = siphonSection.number("health", 0, 20);
        float perHealth = siphonSection.number("spirit_per_health", 0, 100);
        int targets = siphonSection.integer("targets", 1, 32);
        float perWard = siphonSection.number("spirit_per_second_per_ward", 0, 1000);
        float perOwnerSpirit = siphonSection.number("spirit_per_second_per_owner", 0, 1000);
        siphonSection.close();
        SorceryFields bulwarkSection = s.child("bulwark");
        float costProjectile = bulwarkSection.number("cost_projectile", 0, 1000);
        float costTrace = bulwarkSection.number("cost_trace", 0, 1000);
        float costExplosion = bulwarkSection.number("cost_explosion_fraction", 0, 10);
        bulwarkSection.close();
        int trusted = s.integer("trusted_max", 0, 8);
        if (s.sound()) {
            // Same strictly ascending check as the vein thresholds: 6, 12, 12 fails at i = 2 and
            // reports once.
            for (int i = 1; i < radii.size(); i++)
                if (radii.get(i) <= radii.get(i - 1)) {
                    s.problem("radii must be strictly ascending");
                    break;
                }
        }
        return new WardRules(radii, radiusTiers, perOwner, perOwnerHigh, perOwnerHighTier, tank,
                fill, alarm, siphon, bulwark, alarmScan, pulse, health, perHealth, targets,
                perWard, perOwnerSpirit, costProjectile, costTrace, costExplosion, trusted);
    }

    // -- sight ---------------------------------------------------------------

    static SightRules sight(SorceryFields s) {
        s.notes();
        SorceryFields stillness = s.child("stillness");
        float range = stillness.number("range", 1, 64);
        float cone = stillness.number("cone_degrees", 0.5, 45);
        int targets = stillness.integer("targets", 1, 8);
        int scan = stillness.integer("scan_ticks", 1, 20);
        int lease = stillness.integer("lease_ticks", 2, 40);
        float upkeep = stillness.number("upkeep_per_second", 0, 1000);
        float upkeepPerTarget = stillness.number("upkeep_per_target_per_second", 0, 1000);
        int playerMax = stillness.integer("player_max_ticks", 0, 200);
        int playerImmune = stillness.integer("player_immune_ticks", 0, 2400);
        stillness.close();
        SorceryFields keen = s.child("keen");
        float keenRange = keen.number("range_shown", 8, 96);
        float keenUpkeep = keen.number("upkeep_per_second", 0, 1000);
        float strike = keen.number("strike_cost", 0, 1000);
        float multiplier = keen.number("multiplier", 1, 100);
        boolean players = keen.flag("players");
        float boss = keen.number("boss_fraction", 0.01, 1);
        keen.close();
        // scan_ticks (1 to 20) and lease_ticks (2 to 40) overlap, so scan 10 with lease 10 passes
        // both bands but fails here. Lease must be at least scan + 1.
        if (s.sound() && lease <= scan)
            s.problem("stillness.lease_ticks must be above stillness.scan_ticks");
        return new SightRules(range, cone, targets, scan, lease, upkeep, upkeepPerTarget,
                playerMax, playerImmune, keenRange, keenUpkeep, strike, multiplier, players,
                boss);
    }
}
