package com.ralvivio.v1.client.sorcery.ward;

import com.ralvivio.v1.client.sorcery.sigil.SigilField;
import com.ralvivio.v1.sorcery.sigil.SigilStyle;
import com.ralvivio.v1.sorcery.ward.WardType;
import com.ralvivio.v1.sorcery.ward.net.WardSigilPayload;

import net.minecraft.core.BlockPos;

/**
 * Client-side state of the ward sigil system: the halo shown over each
 * known sigil, fed by {@link WardSigilPayload}.
 */
public final class WardClient {

    /** Bit in the control mask that suppresses sigil halos. */
    public static final int CONTROL_RING_OFF = 1;

    // An active ward shows a steady, longer-lived halo; an alarmed or
    // tripped one flashes brighter for a short time.
    static final float ACTIVE_INTENSITY = 0.7F;
    static final float FLASH_INTENSITY = 1.0F;
    static final int ACTIVE_LIFE = 60;
    static final int FLASH_LIFE = 10;

    /**
     * Volatile so a control change is seen by the thread that applies sigil payloads.
     */
    private static volatile int control = 0;

    private WardClient() {}

    public static void init() {
    }

    /** The server's control bitmask applied to our halos. */
    public static void setControl(int bits) {
        control = bits;
    }

    /** Applies a sigil's state: shows, flashes or clears its halo. */
    public static void sigil(WardSigilPayload p) {
        // Malformed payloads are dropped whole, leaving any existing halo untouched rather than
        // clearing it.
        if (!p.wellFormed()) {
            return;
        }
        switch (p.state()) {
            case 1 -> put(p, ACTIVE_INTENSITY, ACTIVE_LIFE);
            // States 2 and 3 share the short bright flash; any state other than 1, 2 or 3 clears
            // the halo.
            case 2, 3 ->
                    put(p, FLASH_INTENSITY, FLASH_LIFE);
            default -> SigilField.remove(p.pos());
        }
    }

    private static void put(WardSigilPayload p, float intensity, int life) {
        WardType type = WardType.byOrdinal(p.kind());
        // An unknown kind or a radius of zero or less is ignored, which also leaves any existing
        // halo in place.
        if (type == null || p.radius() <= 0) {
            return;
        }
        // Halos are suppressed: clear any existing one instead of drawing.
        if ((control & CONTROL_RING_OFF) != 0) {
            SigilField.remove(p.pos());
            return;
        }
        BlockPos mark = BlockPos.of(p.pos());
        // The halo is centred on the top face of the block's column: x and z are offset by half a
        // block, y is not.
        SigilField.put(p.pos(), mark.getX() + 0.5, mark.getY(), mark.getZ() + 0.5,
                p.radius(), style(type), intensity, life);
    }

    static SigilStyle style(WardType type) {
        // No default branch, so adding a WardType without a SigilStyle here fails to compile.
        return switch (type) {
            case BULWARK -> SigilStyle.BULWARK;
            case ALARM -> SigilStyle.ALARM;
            case SIPHON -> SigilStyle.SIPHON;
        };
    }
}
