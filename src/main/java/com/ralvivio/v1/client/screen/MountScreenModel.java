package com.ralvivio.v1.client.screen;

import com.ralvivio.v1.firearm.Socket;
import com.ralvivio.v1.firearm.data.GunDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jspecify.annotations.Nullable;

/**
 * The data behind the mount panel — its rows, the reasons a mount or removal is
 * allowed or refused, the verdict messages and the before/after statistics —
 * kept free of rendering.
 */
public final class MountScreenModel {

    /** The panel title's key. */
    public static final String TITLE = "ouka.firearm.mount.title";
    /**
     * Translation keys the panel uses for its fixed text.
     */
    public static final String EMPTY = "ouka.firearm.mount.empty";
    public static final String REMOVE = "ouka.firearm.mount.remove";
    public static final String CARRIED = "ouka.firearm.mount.carried";
    public static final String HINT = "ouka.firearm.mount.hint";
    public static final String WAITING = "ouka.firearm.mount.waiting";

    public static final String SOUND_NORMAL = "ouka.firearm.mount.sound.normal";
    public static final String SOUND_SUPPRESSED = "ouka.firearm.mount.sound.suppressed";

    // The statistic lines.
    public static final String STAT_MAGAZINE = "ouka.firearm.mount.stat.magazine";
    public static final String STAT_RELOAD = "ouka.firearm.mount.stat.reload";
    public static final String STAT_AIM = "ouka.firearm.mount.stat.aim";
    public static final String STAT_RECOIL = "ouka.firearm.mount.stat.recoil";
    public static final String STAT_SPREAD = "ouka.firearm.mount.stat.spread";
    public static final String STAT_SPEED = "ouka.firearm.mount.stat.speed";
    public static final String STAT_SOUND = "ouka.firearm.mount.stat.sound";

    /** The number of statistic lines {@link #stats} produces. */
    public static final int STAT_COUNT = 7;

    /** Why a mount or removal is allowed ({@code OK}) or not. */
    public enum Reason {
        OK, NOT_CARRIED, MOUNTED, BUSY, WAITING, NOTHING_TO_REMOVE
    }

    private MountScreenModel() {
    }

    /** Every socket of the definition, in the definition's order, empty ones included. */
    public static List<Socket> rows(GunDefinition definition) {
        // List.copyOf returns an unmodifiable copy, so callers cannot change the definition's
        // sockets through the rows.
        return List.copyOf(definition.sockets());
    }

    /** The translation key naming a socket. */
    public static String socketKey(Socket socket) {
        // The switch covers every Socket value with no default, so a new socket fails to compile
        // until it gets a key.
        return switch (socket) {
            case OPTIC -> "ouka.firearm.mount.socket.optic";
            case MUZZLE -> "ouka.firearm.mount.socket.muzzle";
            case UNDERBARREL -> "ouka.firearm.mount.socket.underbarrel";
            case MAGAZINE -> "ouka.firearm.mount.socket.magazine";
            case STOCK -> "ouka.firearm.mount.socket.stock";
            case RAIL -> "ouka.firearm.mount.socket.rail";
        };
    }

    // Pulls the model designation (e.g. "AB-12") out of an item name starting with "OUKA ".
    private static final Pattern DESIGNATION = Pattern.compile("^OUKA ([A-Z]+-[0-9]+)");

    /**
     * Only a name starting with "OUKA " followed by capitals, a dash and digits is shortened; any
     * other name comes back whole.
     */
    public static String designation(String itemName) {
        Matcher matcher = DESIGNATION.matcher(itemName);
        return matcher.find() ? matcher.group(1) : itemName;
    }

    /**
     * Whether a socket can take the carried part, and if not, why. Waiting for a
     * response wins over busy, busy over already mounted, and a part must be carried
     * unless supply is infinite.
     */
    public static Reason reason(boolean infinite, int carriedCount, boolean mounted,
                                boolean carrierBusy, boolean responsePending) {
        // The checks run in priority order, so only the first blocking reason is reported even
        // when several apply.
        if (responsePending) {
            return Reason.WAITING;
        }
        if (carrierBusy) {
            return Reason.BUSY;
        }
        if (mounted) {
            return Reason.MOUNTED;
        }
        // An infinite supply lets the mount go ahead with nothing carried.
        return infinite || carriedCount >= 1 ? Reason.OK : Reason.NOT_CARRIED;
    }

    /**
     * Same priority as reason: waiting, then busy, then whether anything is mounted.
     */
    public static Reason removeReason(boolean hasMounted, boolean carrierBusy,
                                      boolean responsePending) {
        if (responsePending) {
            return Reason.WAITING;
        }
        if (carrierBusy) {
            return Reason.BUSY;
        }
        return hasMounted ? Reason.OK : Reason.NOTHING_TO_REMOVE;
    }

    /** How many ticks the panel keeps showing the waiting state after a request. */
    public static final int WAIT_TICKS = 20;

    /** Whether a request started at {@code startedTick} is still awaited; false for a negative start. */
    public static boolean waiting(long startedTick, long nowTick) {
        // With WAIT_TICKS = 20, a request at tick 100 is awaited through tick 119 and not at 120.
        return startedTick >= 0 && nowTick - startedTick < WAIT_TICKS;
    }

    /** The verdict code for a successful mount. */
    public static final int VERDICT_MOUNTED = 0;
    /** The verdict code for a successful removal. */
    public static final int VERDICT_UNMOUNTED = 1;

    /** Message keys indexed by verdict code; {@code null} where a verdict has no message. */
    public static final String[] STATUS_KEYS = {
            "ouka.firearm.mount.ok.mounted",
            "ouka.firearm.mount.ok.unmounted",
            "ouka.firearm.mount.ok.unchanged",
            // no message for this verdict
            null,
            "ouka.firearm.mount.refused.no_gun",
            "ouka.firearm.mount.refused.wrong_slot",
            "ouka.firearm.mount.refused.cannot_use",
            "ouka.firearm.mount.refused.no_definition",
            "ouka.firearm.mount.refused.bad_request",
            "ouka.firearm.mount.refused.unknown_part",
            "ouka.firearm.mount.refused.no_socket",
            "ouka.firearm.mount.refused.refused_by_gun",
            "ouka.firearm.mount.refused.busy",
            "ouka.firearm.mount.refused.not_carried",
    };

    /** The message key for a verdict, or {@code null} when it is out of range or has none. */
    public static @Nullable String statusKey(int verdict) {
        // Out-of-range codes give null rather than throwing, like a verdict that has no message.
        return verdict >= 0 && verdict < STATUS_KEYS.length ? STATUS_KEYS[verdict] : null;
    }

    /**
     * The panel's seven statistic lines for {@code current}, with percentages
     * relative to {@code base}.
     */
    public static List<Stat> stats(GunDefinition base, GunDefinition current, boolean suppressed) {
        // Sized for the seven lines added below; STAT_COUNT has to change with them.
        List<Stat> lines = new ArrayList<>(STAT_COUNT);

        int magazine = current.magazine().size();
        // Magazine shows the size with its percentage of the base, e.g. 40 rounds against 30 reads
        // "40 (133%)".
        lines.add(new Stat(STAT_MAGAZINE, new String[]{magazine + " (" + percent(magazine, base.magazine().size()) + "%)"},
                null, magazine, true));

        // The reload metric is the sum of both reload times, so lower is better.
        float reload = current.magazine().tacticalReload() + current.magazine().emptyReload();
        lines.add(new Stat(STAT_RELOAD, new String[]{seconds(current.magazine().tacticalReload()),
                seconds(current.magazine().emptyReload())}, null, reload, false));

        lines.add(new Stat(STAT_AIM, new String[]{seconds(current.ads().time())}, null,
                current.ads().time(), false));

        // The recoil line's metric adds vertical and horizontal recoil; its text shows each as a
        // percentage of the base.
        lines.add(new Stat(STAT_RECOIL, new String[]{percent(current.recoil().vertical(), base.recoil().vertical()) + "%",
                percent(current.recoil().horizontal(), base.recoil().horizontal()) + "%"}, null,
                current.recoil().vertical() + current.recoil().horizontal(), false));

        lines.add(new Stat(STAT_SPREAD, new String[]{percent(current.spread().hip(), base.spread().hip()) + "%"},
                null, current.spread().hip(), false));

        lines.add(new Stat(STAT_SPEED, new String[]{percent(current.handling().moveSpeed(), base.handling().moveSpeed()) + "%"},
                null, current.handling().moveSpeed(), true));

        // No number: the sound line only says whether the weapon is suppressed.
        lines.add(new Stat(STAT_SOUND, new String[0],
                suppressed ? SOUND_SUPPRESSED : SOUND_NORMAL, suppressed ? 1 : 0, true));

        return lines;
    }

    /** Whether the preview's metric is better, worse or (within 1e-4) the same. */
    public static Change compare(Stat before, Stat after) {
        // The epsilon keeps float rounding from showing as a change between equal stats.
        double delta = after.metric() - before.metric();
        if (Math.abs(delta) < 1.0e-4) {
            return Change.SAME;
        }
        // A rise counts as better only when higher is better; a fall is better otherwise.
        return delta > 0 == before.higherIsBetter() ? Change.BETTER : Change.WORSE;
    }

    /** {@code value} as a rounded percentage of {@code base}. */
    public static int percent(double value, double base) {
        // A non-positive base has nothing to compare against; show 100 %.
        return base <= 0.0 ? 100 : (int) Math.round(value / base * 100.0);
    }

    public static String seconds(float value) {
        // Two decimals with Locale.ROOT, so 1.5 shows as "1.50" on every client.
        return String.format(Locale.ROOT, "%.2f", value);
    }

    public enum Change {BETTER, WORSE, SAME}

    /**
     * One statistic in its display form.
     *
     * @param key            the line's translation key
     * @param args           its format arguments, already formatted
     * @param argKey         an argument that is itself a translation key (sound), or {@code null}
     * @param metric         the number {@link #compare} compares by
     * @param higherIsBetter whether a larger metric is an improvement
     */
    public record Stat(String key, String[] args, @Nullable String argKey,
                       double metric, boolean higherIsBetter) {
    }
}
