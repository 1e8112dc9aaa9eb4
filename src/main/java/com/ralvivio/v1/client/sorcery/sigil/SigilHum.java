package com.ralvivio.v1.client.sorcery.sigil;

import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.sorcery.sigil.SigilStyle;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.sounds.SoundSource;

/**
 * Sounds of the sigil field:
 *
 * <ul>
 *   <li><b>The hum.</b> The nearest live sigil with enough intensity, within
 *       {@link #HUM_RANGE}, hums once every {@link #HUM_EVERY} ticks.</li>
 *   <li><b>Open and close.</b> A warding sigil that appears within {@link #CUE_RANGE} sounds an
 *       open cue; when its row no longer holds that sigil, a close cue sounds at its last known
 *       place. The close cue is derived from the field itself, not from a packet.</li>
 * </ul>
 */
public final class SigilHum {

    /** Ticks between hums. */
    public static final int HUM_EVERY = 40;

    /** Distance (blocks, as measured by {@link #gap}) within which the hum can be heard. */
    public static final double HUM_RANGE = 16.0;

    /** Sigils below this intensity do not hum. */
    public static final float HUM_MIN_INTENSITY = 0.2F;

    /** Distance (blocks, as measured by {@link #gap}) within which open/close are heard. */
    public static final double CUE_RANGE = 32.0;

    private static final int[] HEARD = new int[SigilField.TABLE];
    private static final double[] HEARD_X = new double[SigilField.TABLE];
    private static final double[] HEARD_Y = new double[SigilField.TABLE];
    private static final double[] HEARD_Z = new double[SigilField.TABLE];
    private static final float[] HEARD_RADIUS = new float[SigilField.TABLE];
    private static long lastHum = Long.MIN_VALUE;
    private static long played;

    private SigilHum() {
    }

    static void reset() {
        // 0 means no sigil heard in this row; field serials start at 1.
        for (int row = 0; row < SigilField.TABLE; row++) {
            HEARD[row] = 0;
        }
        lastHum = Long.MIN_VALUE;
    }

    /** Number of sounds played so far. */
    public static long cuesPlayed() {
        return played;
    }

    static void tick(Minecraft client, ClientLevel level) {
        // With the path off nothing is drawn, so no sounds play either, and HEARD state pauses as
        // it is.
        if (client.player == null || SigilConfig.path() == SigilPath.OFF) {
            return;
        }
        // Distances are measured from the player's eyes.
        double earX = client.player.getX();
        double earY = client.player.getEyeY();
        double earZ = client.player.getZ();

        int nearest = -1;
        double nearestDistance = HUM_RANGE;
        for (int row = 0; row < SigilField.TABLE; row++) {
            boolean live = SigilField.live(row);
            int serial = live ? SigilField.serial(row) : 0;
            // Serials differ even when a row is reused at once, so a swap still yields a close cue
            // for the old sigil.
            if (HEARD[row] != 0 && HEARD[row] != serial) {
                // This row's previous sigil has withered (or was reassigned).
                if (gap(earX, earY, earZ, HEARD_X[row], HEARD_Y[row], HEARD_Z[row], HEARD_RADIUS[row])
                        <= CUE_RANGE) {
                    level.playLocalSound(HEARD_X[row], HEARD_Y[row], HEARD_Z[row],
                            OukaSounds.SORCERY_SIGIL_CLOSE, SoundSource.BLOCKS, 0.7F, 1.0F, false);
                    played++;
                }
                // Cleared even when out of cue range, so a far close is dropped, not queued.
                HEARD[row] = 0;
            }
            if (!live) {
                continue;
            }
            double x = SigilField.x(row);
            double y = SigilField.y(row);
            double z = SigilField.z(row);
            float radius = SigilField.radius(row);
            double distance = gap(earX, earY, earZ, x, y, z, radius);
            // Only warding styles are tracked, so only they get open and close cues.
            if (HEARD[row] == 0) {
                // Non-ward rows stay at 0 and are re-checked each tick; a style change later can
                // still open.
                if (wardStyle(SigilField.style(row))) {
                    HEARD[row] = serial;
                    HEARD_X[row] = x;
                    HEARD_Y[row] = y;
                    HEARD_Z[row] = z;
                    HEARD_RADIUS[row] = radius;
                    if (distance <= CUE_RANGE) {
                        level.playLocalSound(x, y, z, OukaSounds.SORCERY_SIGIL_OPEN, SoundSource.BLOCKS,
                                0.8F, 1.0F, false);
                        played++;
                    }
                }
            }
            // Ties go to the later row because of less-than-or-equal; HUM_RANGE itself is still in
            // range.
            if (SigilField.intensity(row) >= HUM_MIN_INTENSITY && distance <= nearestDistance) {
                nearestDistance = distance;
                nearest = row;
            }
        }

        long now = level.getGameTime();
        // Hums only on game ticks divisible by 40, and lastHum stops a repeat within the same
        // tick.
        if (nearest >= 0 && now != lastHum && Math.floorMod(now, (long) HUM_EVERY) == 0L) {
            lastHum = now;
            double hx = SigilField.x(nearest);
            double hy = SigilField.y(nearest);
            double hz = SigilField.z(nearest);
            // Louder beside the sigil, fainter towards the edge of the hum range.
            float volume = humVolume(nearestDistance);
            level.playLocalSound(hx, hy, hz, OukaSounds.SORCERY_SIGIL_HUM, SoundSource.BLOCKS,
                    volume, 1.0F, false);
            played++;
        }
    }

    /**
     * Whether a style counts as a ward and gets open/close cues.
     */
    static boolean wardStyle(int style) {
        return style == SigilStyle.ALARM.ordinal()
                || style == SigilStyle.SIPHON.ordinal()
                || style == SigilStyle.BULWARK.ordinal();
    }

    /** Horizontal distance minus the ward's own radius, floored at zero, combined with the vertical. */
    static double gap(double earX, double earY, double earZ, double x, double y, double z, float radius) {
        double dx = earX - x;
        double dz = earZ - z;
        // Standing inside a ward's radius counts as zero horizontal gap, leaving only the height
        // difference.
        double ground = Math.max(0.0, Math.sqrt(dx * dx + dz * dz) - radius);
        double dy = earY - y;
        return Math.sqrt(ground * ground + dy * dy);
    }

    /** Hum volume at {@code distance}: loudest beside the sigil, faintest at the edge of {@link #HUM_RANGE}. */
    static float humVolume(double distance) {
        // 0.35 at distance 0, 0.225 at 8 blocks, 0.1 at 16 blocks and beyond.
        return 0.35F - 0.25F * (float) Math.clamp(distance / HUM_RANGE, 0.0, 1.0);
    }
}
